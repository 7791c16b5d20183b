/*
 * Stand-in for the Adjust attribution SDK (com.adjust.sdk), which is not served here: only the
 * members the app calls. An attribution service is not rebuilt: an event is logged and sent
 * nowhere.
 */
package com.adjust.sdk;

import android.util.Log;

public class Adjust {

    public static void trackEvent(AdjustEvent event) {
        Log.i("Adjust", "trackEvent " + event);
    }
}
