/*
 * Base for conditions that test a single long, produced by the subclass's value method, against
 * the inclusive range min to max with IN or NOT_IN. Any other operator, or an unknown symbol,
 * makes matches return false.
 */
package com.brivirel.am3.rule;

import org.json.JSONObject;

import com.brivirel.am3.model.Action;

public abstract class LongRangeCondition extends Condition {

    private long min;
    private long max;
    private Operator operator;

    public LongRangeCondition(JSONObject json, int order) {
        super(json, order);

        min = json.optLong("_7c4c31217c8fd271792fb0207da0cefd");
        max = json.optLong("_468ab91def30b21de820b03e8b94c1de", Long.MAX_VALUE);

        // An absent max defaults to Long.MAX_VALUE, and an explicit 0 is treated the same way,
        // leaving the range open above.
        if (max == 0) {
            max = Long.MAX_VALUE;
        }

        operator = Operator.fromSymbol(json.optString("_773419e7e1142599f1f098c6c11ccfc1"));
    }

    @Override
    public boolean matches(Action action, RuleContext context) {
        boolean value = false;
        long x = value(action, context);

        if (operator == Operator.IN) {
            // Example: min 10 and max 20 match 10 through 20 under IN, while NOT_IN matches 9 or
            // 21.
            value = (x >= min && x <= max);
        } else if (operator == Operator.NOT_IN) {
            value |= (x < min || x > max);
        }

        return value;
    }

    protected abstract long value(Action action, RuleContext context);

}
