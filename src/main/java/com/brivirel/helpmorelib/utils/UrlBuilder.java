/*
 * Derives the help page's names from a language code: the file is help_<code>.html, and the web
 * address is the base with that file name appended as one more path segment.
 */
package com.brivirel.helpmorelib.utils;

import android.net.Uri;

import java.util.Locale;

/**
 * Names the help page of a language: the bundled file and its web address.
 */
public final class UrlBuilder {

    /**
     * @return the device's language, e.g. "en"
     */
    public static String getLocale() {
        return Locale.getDefault().getLanguage();
    }

    public static String getFileName(String locale) {
        return "help_" + locale + ".html";
    }

    public static String buildUrl(String base) {
        return buildUrl(base, getLocale());
    }

    public static String buildUrl(String base, String locale) {
        // For example, a base whose path is /help and the locale "en" give a path ending
        // /help/help_en.html; appendPath encodes the segment.
        return Uri.parse(base).buildUpon().appendPath(getFileName(locale)).build().toString();
    }
}
