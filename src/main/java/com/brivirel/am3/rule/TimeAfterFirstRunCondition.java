/*
 * Compares the whole seconds elapsed since the first recorded session against the listed values.
 * load computes the elapsed time just before ValueListCondition calls compareValue for each entry.
 */
package com.brivirel.am3.rule;

import org.json.JSONException;
import org.json.JSONObject;

import com.brivirel.am3.util.LongCompare;
import com.brivirel.am3.util.SummaryLogger;

/**
 * Time after very first app run.
 *
 * <p/>
 * Condition uses **seconds** in all it's calculations.
 */
public class TimeAfterFirstRunCondition extends LongListCondition {

    private long elapsedSeconds;

    public TimeAfterFirstRunCondition(JSONObject json, int order) throws JSONException {
        super(json, order);
    }

    @Override
    protected void load(RuleContext context) {
        elapsedSeconds = System.currentTimeMillis() - context.getSession().getSessionStats().getFirstSessionTime();
        // Integer division truncates: 90500 ms elapsed gives 90 seconds.
        elapsedSeconds /= 1000;

        SummaryLogger.log(getType(), "time after first session = %ds", elapsedSeconds);
    }

    @Override
    protected int compareValue(Long value) {
        return LongCompare.compare(elapsedSeconds, value);
    }

}
