/*
 * Writes a message to the debug log at debug level, always under the fixed tag "HelpMore".
 */
package com.brivirel.helpmorelib.utils;

import android.util.Log;

public final class DebugLog {

    public static void log(String message) {
        Log.d("HelpMore", message);
    }
}
