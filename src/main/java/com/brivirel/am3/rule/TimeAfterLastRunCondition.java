/*
 * Compares the whole seconds elapsed since the last recorded session against the listed values. A
 * last-session time of 0 fails the condition before load or any comparison runs.
 */
package com.brivirel.am3.rule;

import org.json.JSONException;
import org.json.JSONObject;

import com.brivirel.am3.model.Action;
import com.brivirel.am3.util.LongCompare;
import com.brivirel.am3.util.SummaryLogger;

/**
 * Time after very last app run.
 *
 * <p/>
 * Condition uses **seconds** in all it's calculations.
 */
public class TimeAfterLastRunCondition extends LongListCondition {

    private long elapsedSeconds;

    public TimeAfterLastRunCondition(JSONObject json, int order) throws JSONException {
        super(json, order);
    }

    @Override
    public boolean matches(Action action, RuleContext context) {
        // A last-session time of 0 fails the condition instead of measuring from the epoch.
        if (context.getSession().getSessionStats().getLastSessionTime() == 0) {
            return false;
        }

        return super.matches(action, context);
    }

    @Override
    protected void load(RuleContext context) {
        long prev = context.getSession().getSessionStats().getLastSessionTime();

        if (prev > 0) {
            elapsedSeconds = System.currentTimeMillis() - prev;
            // Truncated to whole seconds, so 59999 ms counts as 59.
            elapsedSeconds /= 1000;

            SummaryLogger.log(getType(), "time after last session = %ds", elapsedSeconds);
        }
    }

    @Override
    protected int compareValue(Long value) {
        return LongCompare.compare(elapsedSeconds, value);
    }

}
