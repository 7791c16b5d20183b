/*
 * Reuses OrCondition's parsing of the sub-filters and negates its result.
 */
package com.brivirel.am3.rule;

import org.json.JSONException;
import org.json.JSONObject;

import com.brivirel.am3.model.Action;

/**
 * Matches when none of its sub-filters matches.
 */
public class NotCondition extends OrCondition {

    public NotCondition(JSONObject json, int order) throws JSONException {
        super(json, order);
    }

    @Override
    public boolean matches(Action action, RuleContext context) {
        // With no sub-filters the OR is false, so this condition then matches.
        return !super.matches(action, context);
    }

}
