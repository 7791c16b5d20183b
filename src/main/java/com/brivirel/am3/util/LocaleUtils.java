package com.brivirel.am3.util;

import java.util.Locale;

public class LocaleUtils {

    /**
     * @return the lower-case language, the key the creatives are stored under
     */
    public static String toLanguageKey(Locale locale) {
        // Lower-casing with Locale.ENGLISH keeps the result the same whatever the device locale
        // is, so "IT" becomes "it" even under Turkish casing rules.
        return locale.getLanguage().toLowerCase(Locale.ENGLISH);
    }
}
