/*
 * Parses and checks version names of the form major.minor.patch with an optional dash suffix.
 * parseVersion packs up to three parts into one int for numeric comparison. Any failure, including
 * a null input, is logged and gives 0.
 */
package com.brivirel.am3.util;

import java.util.regex.Pattern;

public class VersionUtils {

    public static int parseVersion(String version) {
        try {
            int semiColonIndex = version.indexOf('-');
            if (semiColonIndex != -1) {
                version = version.substring(0, semiColonIndex);
            }

            String[] parts = version.split("\\.");
            int length = parts.length;
            if (length <= 0 || length > 3) {
                return 0;
            }
            int result = 0;
            for (int i = 0; i < length; i++) {
                int value = Integer.parseInt(parts[i]);
                // Each part must fit in three digits, so "2.1000" throws here and returns 0.
                if (value >= 1000) {
                    throw new IllegalArgumentException();
                }
                // Each part takes three decimal digits, counted from major.minor.patch
                result += value * Math.pow(1000, 3 - i - 1);
            }

            return result;
        } catch (Throwable t) {
            Logger.logException(t);
            return 0;
        }
    }

    public static boolean isValidVersionName(String version) {
        return Pattern.matches("^(\\d{1,3})(\\.\\d{1,3})?(\\.\\d{1,3})?(-\\w+)?", version);
    }

    public static String stripSuffix(String appVersion) {
        // Unlike parseVersion, a null input throws here because nothing catches the exception.
        int semiColonIndex = appVersion.indexOf('-');
        if (semiColonIndex != -1) {
            appVersion = appVersion.substring(0, semiColonIndex);
        }
        return appVersion;
    }

}
