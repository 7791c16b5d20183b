/*
 * Parses a list of nested conditions through Condition.parse and matches as soon as any one of
 * them does.
 */
package com.brivirel.am3.rule;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.brivirel.am3.model.Action;

/**
 * Matches when any of its sub-filters matches.
 */
public class OrCondition extends Condition {

    private final List<Condition> filters = new LinkedList<>();

    public OrCondition(JSONObject json, int order) throws JSONException {
        super(json, order);

        // A missing list leaves filters empty, so matches returns false. An entry that is not an
        // object makes getJSONObject throw, while entries that Condition.parse returns as null are
        // skipped.
        JSONArray array = json.optJSONArray("_180c0bd50cd753a776e01a94304823b9");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                Condition condition = Condition.parse(array.getJSONObject(i));
                if (condition != null) {
                    filters.add(condition);
                }
            }
        }
    }

    @Override
    public boolean matches(Action action, RuleContext context) {
        // Sub-filters run in list order, not sorted by order number, and the ones after a match
        // are not evaluated.
        for (Condition condition : filters) {
            if (condition.matches(action, context)) {
                return true;
            }
        }
        return false;
    }

}
