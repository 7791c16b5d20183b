package com.brivirel.am3.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.brivirel.am3.core.Am3Sdk;

public class AdjustPrefs {

    private static SharedPreferences getPrefs() {
        return Am3Sdk.getApplication().getSharedPreferences("p2", Context.MODE_PRIVATE);
    }

    public static long getDelay() {
        return getPrefs().getLong("k2", 3000L);
    }

    public static void setDelay(long value) {
        getPrefs().edit().putLong("k2", value).apply();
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
        return getPrefs().getLong("k5", defaultValue);
    }

    public static void setTrackerLimit(long value) {
        getPrefs().edit().putLong("k5", value).apply();
    }

}
