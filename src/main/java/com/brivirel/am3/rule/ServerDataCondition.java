/*
 * Compares a value stored in ServerPrefs for the user, under a key named in the rule JSON, against
 * the listed strings. matches checks the key first, then defers to ValueListCondition, which calls
 * load and compareValue.
 */
package com.brivirel.am3.rule;

import org.json.JSONException;
import org.json.JSONObject;

import com.brivirel.am3.model.Action;
import com.brivirel.am3.util.ServerPrefs;
import com.brivirel.am3.util.SummaryLogger;

public class ServerDataCondition extends StringListCondition {

    private String key;
    private String value;

    public ServerDataCondition(JSONObject json, int order) throws JSONException {
        super(json, order);

        // The null fallback leaves key null when the JSON lacks this key, and matches then fails.
        key = json.optString("_f5c58832b596454074cd654d0a1a79a9", null);
    }

    @Override
    public boolean matches(Action action, RuleContext context) {
        if (key == null) {
            SummaryLogger.log(getType(), "key = null");
            return false;
        }

        return super.matches(action, context);
    }

    @Override
    protected void load(RuleContext context) {
        value = ServerPrefs.getInstance(context.getUserId()).getString(key);
        SummaryLogger.log(getType(), "%s : %s", key, value != null ? value : "null");
    }

    @Override
    protected int compareValue(String value) {
        // A missing stored value compares as -1 against every entry. Otherwise ordering follows
        // String.compareTo, so "10" sorts below "9".
        return this.value == null ? -1 : this.value.compareTo(value);
    }

}
