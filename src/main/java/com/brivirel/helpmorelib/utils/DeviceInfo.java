/*
 * Builds the device summary that fills a support message. Three leading newlines leave blank lines
 * above it for the user's own text; then come the app's version name, the Android release, and the
 * maker and model.
 */
package com.brivirel.helpmorelib.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * The body of a support mail: the app's version, the Android version and the device.
 */
public final class DeviceInfo {

    public static String getInfo(Context context) {
        String version;
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // An unknown package name yields "?" instead of an exception, so the summary is still
            // built.
            version = "?";
        }
        return "\n\n\nApp version: " + version
                + "\nAndroid version: " + Build.VERSION.RELEASE
                + "\nDevice: " + Build.MANUFACTURER + " " + Build.MODEL;
    }
}
