/*
 * Lazily caches device and package facts as a process-wide singleton. Advertising info and
 * PackageInfo are each loaded on first use with double-checked locking. A volatile flag or field
 * is read without a lock, then checked again under a dedicated lock, so only one thread performs
 * the blocking lookup. The advertising id, limit flag and availability getters all trigger the
 * same single fetch. AdvertisingIdClient refuses to run on the main thread; such a call lands in
 * the generic catch and still counts as fetched.
 */
package com.brivirel.am3.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

import com.brivirel.am3.core.Am3Sdk;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;

import java.util.Locale;

public class DeviceInfo {

    private static class Holder {
        /**
         * Created by class initialisation on the first getInstance call, which the JVM makes
         * thread-safe.
         */
        private static final DeviceInfo INSTANCE = new DeviceInfo();
    }

    public static DeviceInfo getInstance() {
        return Holder.INSTANCE;
    }

    private volatile PackageInfo packageInfo;
    private final Object packageLock = new Object();

    private String advertisingId;
    private boolean limitAdTracking;
    private boolean adInfoAvailable;
    /**
     * The volatile write at the end of fetchAdInfo makes the three fields above visible to any
     * thread that then sees this flag as true.
     */
    private volatile boolean adInfoFetched;
    private final Object adLock = new Object();

    private DeviceInfo() {
    }

    public String getAdvertisingId() {
        fetchAdInfo();
        return advertisingId;
    }

    public boolean isAdTrackingLimited() {
        fetchAdInfo();
        return limitAdTracking;
    }

    public boolean isAdInfoAvailable() {
        fetchAdInfo();
        return adInfoAvailable;
    }

    private void fetchAdInfo() {
        if (!adInfoFetched) {
            synchronized (adLock) {
                if (!adInfoFetched) {
                    try {
                        AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(Am3Sdk.getApplication());
                        limitAdTracking = adInfo.isLimitAdTrackingEnabled();
                        // When ad tracking is limited, advertisingId is never assigned and stays
                        // null.
                        if (!limitAdTracking) {
                            advertisingId = adInfo.getId();
                        }
                        adInfoAvailable = true;
                    } catch (GooglePlayServicesNotAvailableException e) {
                        Logger.error("Google Play Services not available!");
                        adInfoAvailable = false;
                    } catch (Exception e) {
                        // Other failures are logged and leave adInfoAvailable at its previous
                        // value, false unless an earlier fetch set it.
                        Logger.logException(e);
                    }
                    // Set even after a failure, so a failed fetch is never retried in this
                    // process.
                    adInfoFetched = true;
                }
            }
        }
    }

    public String getReferrer() {
        return null;
    }

    public int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    public String getLocale() {
        Locale locale = Locale.getDefault();

        // Traditional Chinese (Taiwan) is reported as zt_TW
        if ("zh".equals(locale.getLanguage()) && locale.toString().contains("TW")) {
            return "zt_TW";
        } else {
            String country = locale.getCountry();
            if (country != null && country.length() != 0) {
                return locale.toString();
            }
        }
        return locale.getLanguage() + "_" + locale.getLanguage().toUpperCase();
    }

    public String getSdkVersionName() {
        return "1.1.14";
    }

    public String getVersionName() {
        loadPackageInfo();
        // When the package lookup has failed, packageInfo is null and this field access throws
        // NullPointerException. The next call tries the lookup again.
        return packageInfo.versionName;
    }

    public String getShortAppVersion() {
        // Drops everything from the first dash, for example "2.3.1-beta" becomes "2.3.1".
        return VersionUtils.stripSuffix(getVersionName());
    }

    public int getVersionCode() {
        loadPackageInfo();
        return packageInfo.versionCode;
    }

    public long getFirstInstallTime() {
        loadPackageInfo();
        return packageInfo.firstInstallTime;
    }

    public PackageInfo getPackageInfo() {
        loadPackageInfo();
        return packageInfo;
    }

    public String getPackageName() {
        return Am3Sdk.getApplication().getPackageName();
    }

    private void loadPackageInfo() {
        if (packageInfo == null) {
            synchronized (packageLock) {
                if (packageInfo == null) {
                    try {
                        Context context = Am3Sdk.getApplication();
                        packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }
            }
        }
    }

    public String getModel() {
        return Build.MODEL;
    }

}
