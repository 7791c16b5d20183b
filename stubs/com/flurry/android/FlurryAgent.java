/*
 * Stand-in for the Flurry analytics SDK (com.flurry.android), which is not served here: an
 * analytics service is not rebuilt: an event is logged and sent nowhere.
 */
package com.flurry.android;

import android.util.Log;

import java.util.Map;

public final class FlurryAgent {

    public static void logEvent(String eventId, Map<String, String> parameters) {
        Log.i("FlurryAgent", "logEvent " + eventId + " " + parameters);
    }
}
