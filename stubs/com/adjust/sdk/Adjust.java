/*
 * Stand-in for the Adjust attribution SDK (com.adjust.sdk), which is not served here: only the
 * members the app calls. An attribution service is not rebuilt: events are taken and sent nowhere.
 */
package com.adjust.sdk;

public class Adjust {

    public static void trackEvent(AdjustEvent event) {
    }
}
