/*
 * Three-way comparison of two longs, returning -1, 0 or 1.
 */
package com.brivirel.am3.util;

public class LongCompare {

    public static int compare(long lhs, long rhs) {
        return lhs < rhs ? -1 : (lhs == rhs ? 0 : 1);
    }

}
