/*
 * Gives the range check the current wall-clock time in whole seconds, read afresh on every call.
 */
package com.brivirel.am3.rule;

import org.json.JSONObject;

import com.brivirel.am3.model.Action;

/**
 * The current time, in seconds, within the range.
 */
public class SchedulerCondition extends LongRangeCondition {

    public SchedulerCondition(JSONObject json, int order) {
        super(json, order);
    }

    @Override
    protected long value(Action action, RuleContext context) {
        return System.currentTimeMillis() / 1000;
    }

}
