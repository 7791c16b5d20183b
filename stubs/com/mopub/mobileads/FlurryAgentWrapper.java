/*
 * Stand-in for MoPub's Flurry adapter helper (com.mopub.mobileads), not rebuilt here: it keeps
 * whether a Flurry session is open; nothing is sent.
 */
package com.mopub.mobileads;

import android.content.Context;

public final class FlurryAgentWrapper {
    private static final FlurryAgentWrapper INSTANCE = new FlurryAgentWrapper();

    private boolean sessionActive;

    public static FlurryAgentWrapper getInstance() {
        return INSTANCE;
    }

    public synchronized boolean isSessionActive() {
        return sessionActive;
    }

    public synchronized void startSession(Context context, String apiKey, Object listener) {
        sessionActive = true;
    }

    public synchronized void endSession(Context context) {
        sessionActive = false;
    }
}
