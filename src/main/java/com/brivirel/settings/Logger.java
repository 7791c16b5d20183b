/*
 * Gates Android logging on a static level: debug needs 4 or more, info 3 or more and error 1 or
 * more, so at the initial -1 nothing is logged.
 */
package com.brivirel.settings;

import android.util.Log;

public class Logger {

    private static int level = -1;

    public static void debug(String tag, String message) {
        if (level >= 4) {
            Log.d(tag, message);
        }
    }

    public static void info(String tag, String message) {
        if (level >= 3) {
            Log.i(tag, message);
        }
    }

    public static void error(String tag, String detailMessage, Throwable throwable) {
        if (level >= 1) {
            Log.e(tag, detailMessage, throwable);
        }
    }

}
