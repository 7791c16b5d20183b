/*
 * Derives a device identifier by MD5-hashing the Android secure ID into 32 uppercase hex digits.
 * When there is no content resolver, no ID, or the build device name starts with "generic", the
 * fixed string "emulator" is hashed instead, so all such devices share one value. isEnabled
 * reports a private flag that starts false and is not assigned anywhere in this class.
 */
package com.brivirel.ads.advertiser;

import android.content.ContentResolver;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

public class DeviceIds {
    private static boolean enabled = false;

    public static boolean isEnabled() {
        return enabled;
    }

    public static String getDeviceId(Context context) {
        ContentResolver resolver = context.getContentResolver();
        if (resolver == null) {
            return md5("emulator");
        }

        String id = Settings.Secure.getString(resolver, Settings.Secure.ANDROID_ID);

        if (id == null || Build.DEVICE.startsWith("generic")) {
            id = "emulator";
        }

        return md5(id);

    }

    private static String md5(String in) {
        // tries the digest twice before giving up
        for (int i = 0; i < 2; i++) {
            try {
                MessageDigest digest = MessageDigest.getInstance("MD5");
                digest.update(in.getBytes());
                // Signum 1 makes the digest a non-negative number, and %032X zero-pads it, so a
                // digest with a leading zero byte still gives exactly 32 hex digits.
                BigInteger bigInt = new BigInteger(1, digest.digest());
                return String.format(Locale.US, "%032X", bigInt);
            } catch (NoSuchAlgorithmException e) {
                // do nothing
            }
        }
        // Reached only when MD5 is unavailable on both attempts, so callers may get null.
        return null;
    }

}
