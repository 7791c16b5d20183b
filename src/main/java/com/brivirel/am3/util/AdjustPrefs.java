/*
 * Static accessors over the private "p2" preferences file. It holds the session finish delay, a
 * tracking id, the install source, and the tracker limit that AdjustTracker appends to links.
 * Every call looks the file up through Am3Sdk's application.
 */
package com.brivirel.am3.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.brivirel.am3.core.Am3Sdk;
import com.brivirel.am3.model.SessionConfig;

public class AdjustPrefs {

    private static SharedPreferences getPrefs() {
        return Am3Sdk.getApplication().getSharedPreferences("p2", Context.MODE_PRIVATE);
    }

    public static long getDelay() {
        // Defaults to 3000 ms when nothing has been saved.
        return getPrefs().getLong("k2", 3000L);
    }

    public static void setDelay(long value) {
        getPrefs().edit().putLong("k2", value).apply();
    }

    /**
     * How long a session lasts after the last activity stops.
     */
    public static long getSessionFinishDelay() {
        return getDelay();
    }

    /**
     * Keeps the interval of the config's limits as the session finish delay.
     */
    public static void saveConfig(SessionConfig config) {
        // Non-positive intervals are ignored, so the previously saved delay, or the 3000 ms
        // default, stays in force.
        if (config.getIntervalMillis() > 0) {
            setDelay(config.getIntervalMillis());
        }
    }

    public static String getTrackingId() {
        return getPrefs().getString("k3", null);
    }

    public static void setTrackingId(String value) {
        getPrefs().edit().putString("k3", value).apply();
    }

    public static String getSource() {
        return getPrefs().getString("k4", null);
    }

    public static void setSource(String value) {
        getPrefs().edit().putString("k4", value).apply();
    }

    public static long getTrackerLimit(long defaultValue) {
        // The caller supplies the default; AdjustTracker passes 100000.
        return getPrefs().getLong("k5", defaultValue);
    }

    public static void setTrackerLimit(long value) {
        getPrefs().edit().putLong("k5", value).apply();
    }

}
