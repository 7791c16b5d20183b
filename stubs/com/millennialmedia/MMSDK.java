/*
 * Stand-in for Millennial Media (com.millennialmedia), an ad network SDK that is not rebuilt here:
 * it keeps its settings and whether it was initialized.
 */
package com.millennialmedia;

import android.app.Application;

public class MMSDK {
    private static boolean initialized;
    private static AppInfo appInfo;
    private static boolean locationEnabled;

    public static boolean isInitialized() {
        return initialized;
    }

    public static void initialize(Application application) {
        initialized = true;
    }

    public static void setAppInfo(AppInfo info) throws MMException {
        appInfo = info;
    }

    public static void setLocationEnabled(boolean enabled) throws MMException {
        locationEnabled = enabled;
    }
}
