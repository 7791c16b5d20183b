/*
 * Sends an event and its parameters to FlurryAgent, echoing them to logcat only when the
 * Advertiser tag is loggable at DEBUG.
 */
package com.brivirel.ads.advertiser.core;

import android.util.Log;

import com.flurry.android.FlurryAgent;

import java.util.Map;

public class FlurryLogger {

    public static void logEvent(String name, Map<String, String> values) {
        if (Log.isLoggable("Advertiser", Log.DEBUG)) {
            Log.d("Advertiser", "FlurryLogger - Ready to log Flurry event " + name + " with params: " + values.toString());
        }
        FlurryAgent.logEvent(name, values);
    }

}
