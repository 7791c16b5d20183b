/*
 * Stand-in for Millennial Media (com.millennialmedia), an ad network SDK that is not rebuilt here:
 * it keeps whether it was initialized; the app info and the location option go nowhere.
 */
package com.millennialmedia;

import android.app.Application;

public class MMSDK {
    private static boolean initialized;

    public static boolean isInitialized() {
        return initialized;
    }

    public static void initialize(Application application) {
        initialized = true;
    }

    public static void setAppInfo(AppInfo info) throws MMException {
    }

    public static void setLocationEnabled(boolean enabled) throws MMException {
    }
}
