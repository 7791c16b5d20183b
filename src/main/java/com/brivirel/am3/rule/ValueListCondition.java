/*
 * Generic base for conditions that compare one current value with a list of configured values.
 * Subclasses supply the list through setValues and implement load, which captures the current
 * value, and compareValue, which returns its sign relative to one listed value. matches calls load
 * once. It then searches the list for IN and NOT_IN, or requires every entry to pass for the
 * ordering operators.
 */
package com.brivirel.am3.rule;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import com.brivirel.am3.model.Action;

public abstract class ValueListCondition<VALUE> extends Condition {

    /**
     * Read with getString, so a missing operator key throws JSONException at construction; an
     * unknown symbol leaves it null.
     */
    private Operator operator;
    private List<VALUE> values;

    public ValueListCondition(JSONObject json, int order) throws JSONException {
        super(json, order);

        setOperator(Operator.fromSymbol(json.getString("_773419e7e1142599f1f098c6c11ccfc1")));
    }

    @Override
    public boolean matches(Action action, RuleContext context) {
        // An absent or empty list fails without calling load.
        if (values == null || values.isEmpty()) {
            return false;
        }

        load(context);

        switch (operator) {
        case NOT_IN:
        case IN:
            return containsValue(operator);
        case GREATER:
        case GREATER_OR_EQUAL:
        case LESS:
        case LESS_OR_EQUAL:
            return compareAll(operator);
        }

        return false;
    }

    /**
     * Every entry must satisfy the operator. For example, a current value of 5 with GREATER passes
     * against [3, 4] but fails against [3, 6].
     */
    private boolean compareAll(Operator op) {
        for (VALUE value : values) {
            int result = compareValue(value);

            switch (op) {
            case GREATER:
                if (!(result > 0)) {
                    return false;
                }
                break;
            case GREATER_OR_EQUAL:
                if (!(result >= 0)) {
                    return false;
                }
                break;
            case LESS:
                if (!(result < 0)) {
                    return false;
                }
                break;
            case LESS_OR_EQUAL:
                if (!(result <= 0)) {
                    return false;
                }
                break;
            }
        }

        return true;
    }

    /**
     * IN returns true on the first entry that compares equal, and NOT_IN returns false on it. If
     * no entry is equal, only NOT_IN holds.
     */
    private boolean containsValue(Operator op) {
        for (VALUE value : values) {
            int result = compareValue(value);
            if (result != 0) {
                continue;
            }

            if (op == Operator.IN) {
                return true;
            } else if (op == Operator.NOT_IN) {
                return false;
            }
        }

        return op == Operator.NOT_IN;
    }

    protected abstract void load(RuleContext context);

    /**
     * Must return zero when equal, a positive number when the current value is greater and a
     * negative number when it is smaller.
     */
    protected abstract int compareValue(VALUE value);

    protected void setOperator(Operator operator) {
        this.operator = operator;
    }

    protected void setValues(List<VALUE> values) {
        this.values = values;
    }

}
