/*
 * Comparison operators that rule JSON names by symbol. fromSymbol scans every constant for an
 * exact, case-sensitive symbol match. It returns null for null or unknown input, so callers must
 * be ready for a null operator.
 */
package com.brivirel.am3.rule;

public enum Operator {

    GREATER(">"),
    GREATER_OR_EQUAL(">="),
    LESS("<"),
    LESS_OR_EQUAL("<="),
    IN("in"),
    NOT_IN("not-in");

    private String symbol;

    Operator(String symbol) {
        this.symbol = symbol;
    }

    public static Operator fromSymbol(String symbol) {
        if (symbol != null) {
            for (Operator value : Operator.values()) {
                if (value.symbol.equals(symbol)) {
                    return value;
                }
            }
        }

        return null;
    }

}
