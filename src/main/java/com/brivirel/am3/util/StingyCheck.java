/*
 * Decides from a StingyRule whether the device counts as stingy by how many of the rule's package
 * bundles are installed. A bundle counts when any one of its packages is present. The device is
 * stingy when fewer bundles than the threshold are found. maxListSize chooses between one
 * PackageManager lookup per package and a single scan of the installed-package list.
 */
package com.brivirel.am3.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.brivirel.am3.rule.model.StingyRule;

import java.util.List;

public class StingyCheck {

    /* List Size threshold on lookups approach */
    public static int maxListSize = 50;

    public static boolean isStingy(Context context, StingyRule rule, DeviceInfo deviceInfo) {

        // A missing rule, a zero threshold or an empty bundle list never flags the device.
        if (rule == null || rule.getThreshold() == 0 || rule.getBundles() == null || rule.getBundles().size() == 0) {
            // No stingy rule configured
            return false;
        }

        // This applies only when ad info was actually obtained; if it is unavailable, the check
        // falls through to bundle counting.
        if (rule.isAdIdRequired() && deviceInfo.isAdInfoAvailable() && deviceInfo.isAdTrackingLimited()) {
            // Rule depends on the advertising id, but ad tracking is limited on this device
            return true;
        }

        long checkTime;
        if (Logger.isEnabled()) {
            checkTime = System.currentTimeMillis();
        } else {
            checkTime = 0;
        }

        int stingyCount = 0;
        PackageManager pm = context.getPackageManager();
        // Precompute installed packages for iteration
        List<PackageInfo> packages = null;
        // Compares the number of bundles, not packages. For example, 60 bundles fetch the
        // installed list once, while 10 bundles use individual lookups.
        if (rule.getBundles().size() > maxListSize) {
            // Search will be done in loop
            // retrieve an installed packages list now
            packages = pm.getInstalledPackages(PackageManager.GET_META_DATA);
        }

        for (List<String> bundle : rule.getBundles()) {
            if (isAnyInstalled(bundle, packages, pm)) {
                stingyCount++;
            }

            // Stops early once the threshold is reached. With threshold 2, the second found bundle
            // ends the loop and the result is false.
            if (stingyCount >= rule.getThreshold()) {
                break;
            }
        }

        if (Logger.isEnabled()) {
            checkTime = System.currentTimeMillis() - checkTime;
            Logger.debug("Stingy check is done [%dms]", checkTime);
        }

        // Example: threshold 3 with 2 bundles found returns true.
        return stingyCount < rule.getThreshold();
    }

    /**
     * Checks if some of @bundle's packages exists in @packageInfoList list
     *
     * @param bundle          package name list
     * @param packageInfoList list of all packages on device
     * @param pm              package manager
     *
     * @return true if some of the bundle packages found
     */
    private static boolean isAnyInstalled(List<String> bundle, List<PackageInfo> packageInfoList, PackageManager pm) {
        if (bundle == null || bundle.isEmpty()) {
            return false;
        }

        if (packageInfoList == null) {
            // Perform lookups
            for (String packageName : bundle) {
                try {
                    // getPackageInfo throws NameNotFoundException for a package that is not
                    // installed, so returning normally means the package is present.
                    pm.getPackageInfo(packageName, PackageManager.GET_META_DATA);
                    return true;
                } catch (PackageManager.NameNotFoundException ignored) {
                }
            }
            return false;
        } else {
            // Perform list scan
            for (PackageInfo info : packageInfoList) {
                if (bundle.contains(info.packageName)) {
                    return true;
                }
            }
            return false;
        }
    }
}
