/*
 * Permission checks built on ContextCompat; location here means coarse location only.
 */
package com.brivirel.sleeptimer.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

public class PermissionUtils {

    public static boolean permissionRequested;

    public static boolean isPermissionGranted(Context context, String permission) {
        return (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED);
    }

    public static boolean hasLocationPermission(Context context) {
        return isPermissionGranted(context, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    public static boolean checkLocationPermission(Context context) {
        return hasLocationPermission(context);
    }

    public static boolean isGrantResult(int[] grantResults) {
        // Only the first result is checked, and an empty array, as for a cancelled request, counts
        // as not granted.
        return grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
    }
}
