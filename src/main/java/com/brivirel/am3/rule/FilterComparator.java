/*
 * Sorts conditions by their order number, lowest first.
 */
package com.brivirel.am3.rule;

import java.util.Comparator;

/**
 * Orders conditions by ascending order, so cheap checks run first.
 */
public class FilterComparator implements Comparator<Condition> {

    @Override
    public int compare(Condition first, Condition second) {
        // Integer.compare avoids the overflow that subtracting two large order numbers could
        // cause.
        return Integer.compare(first.getOrder(), second.getOrder());
    }
}
