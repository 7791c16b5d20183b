/*
 * Compares the number of sessions, either all of them or only those in the current version,
 * against the listed integers. The count mode is parsed in the constructor. load picks the
 * matching session counter before ValueListCondition compares.
 */
package com.brivirel.am3.rule;

import org.json.JSONException;
import org.json.JSONObject;

import com.brivirel.am3.model.Action;
import com.brivirel.am3.util.SummaryLogger;

public class SessionRunCondition extends IntegerListCondition {

    private CountMode mode;
    private int session;

    public SessionRunCondition(JSONObject json, int order) throws JSONException {
        super(json, order);

        mode = CountMode.parse(json.optString("_2ad44a4b687ec42628ef236d57eb5989"));
    }

    @Override
    public boolean matches(Action action, RuleContext context) {
        // With a null mode the condition fails without reading any session stats.
        if (mode == null) {
            return false;
        }

        return super.matches(action, context);
    }

    @Override
    protected void load(RuleContext context) {
        // Any non-null mode other than Absolute uses the per-version session count.
        if (mode == CountMode.Absolute) {
            session = context.getSession().getSessionStats().getSessionCount();
            SummaryLogger.log(getType(), "session = %d", session);
        } else {
            session = context.getSession().getSessionStats().getVersionSessionCount();
            SummaryLogger.log(getType(), "session in version = %d", session);
        }
    }

    @Override
    protected int compareValue(Integer value) {
        // Example: 5 sessions against the value 3 gives 2, so GREATER holds and LESS does not.
        return session - value.intValue();
    }

}
