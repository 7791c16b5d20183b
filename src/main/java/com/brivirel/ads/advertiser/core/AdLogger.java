/*
 * Gates android Log output behind one static level shared by all callers: error and
 * errorWithException need at least 1, warning 2, info 3 and debug 4.
 */
package com.brivirel.ads.advertiser.core;

import android.util.Log;

/**
 *         Logger for Advertiser modules
 */
public final class AdLogger {

    // -1 disables all output; higher levels enable more verbose output
    private static int level = -1;

    /**
     * For example, setLevel(2) lets warnings and errors through and drops info and debug, while 0
     * or any negative value silences everything.
     */
    public static void setLevel(int val) {
        level = val;
    }

    public static void debug(String tag, String msg) {
        if (level >= 4) {
            Log.d(tag, msg);
        }
    }

    public static void info(String tag, String msg) {
        if (level >= 3) {
            Log.i(tag, msg);
        }
    }

    public static void warning(String tag, String msg) {
        if (level >= 2) {
            Log.w(tag, msg);
        }
    }

    public static void error(String tag, String msg) {
        if (level >= 1) {
            Log.e(tag, msg);
        }
    }

    public static void errorWithException(String tag, String msg, Throwable exception) {
        if (level >= 1) {
            Log.e(tag, msg, exception);
        }
    }

}
