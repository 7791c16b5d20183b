/*
 * Gives the range check the session stats' first session time, turned into whole seconds by
 * dividing by 1000, which truncates.
 */
package com.brivirel.am3.rule;

import org.json.JSONObject;

import com.brivirel.am3.model.Action;

/**
 * The time of the first session, in seconds, within the range.
 */
public class LaunchDateCondition extends LongRangeCondition {

    public LaunchDateCondition(JSONObject json, int order) {
        super(json, order);
    }

    @Override
    protected long value(Action action, RuleContext context) {
        return context.getSession().getSessionStats().getFirstSessionTime() / 1000;
    }

}
