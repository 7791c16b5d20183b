/*
 * Builds a cross-promotion tag of the form "Crosspromo__<app>_<value>" with an optional
 * "_<params>" suffix. The incoming tag first goes through extractPayload, which keeps it whole or
 * cuts out a caret-delimited segment after "__"; buildTag then splits whatever follows the
 * "Crosspromo__" marker on underscores. For example "Crosspromo__p1_v1" with app "game" gives
 * "Crosspromo__game_v1_p1": the first piece becomes the trailing params, the second the value.
 */
package com.brivirel.crosspromo;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CrossPromoTags {

    public static String buildTag(String app, String tag) {
        // A null or empty tag becomes "unknown", giving "Crosspromo__<app>_unknown" since that
        // text has no marker.
        if (TextUtils.isEmpty(tag)) {
            tag = "unknown";
        } else {
            tag = extractPayload(tag);
        }

        String tagValue = tag;
        String tagParams = null;

        int index = tag.indexOf("Crosspromo__");
        if (index>=0) {
            String parValue = tag.substring(index + "Crosspromo__".length());
            // Because \w in the payload pattern also matches underscores, a caret segment
            // containing them is split here into more pieces; only the first two are used.
            String[] params = parValue.split("_");
            if (params != null && params.length >= 2) {
                tagParams = params[0];
                tagValue = params[1];
            } else {
                // With fewer than two pieces, no value is taken from the tag and no params are
                // appended.
                tagValue = null;
            }
        }

        StringBuilder builder = new StringBuilder();
        builder.append("Crosspromo__").append(app).append("_").append(tagValue);
        if (tagParams != null) {
            builder.append("_").append(tagParams);
        }
        return builder.toString();
    }

    private static String extractPayload(String payload) {
        String result;
        if (payload == null) {
            result = null;
        } else {
            // A payload where the marker is directly followed by the caret segment is kept
            // unchanged.
            Pattern pattern = Pattern.compile("Crosspromo__\\^\\w{3}\\^\\w+\\^{3}");
            Matcher matcher = pattern.matcher(payload);
            if (matcher.find()) {
                result = payload;
            } else {
                pattern = Pattern.compile("__" + "\\^\\w{3}\\^\\w+\\^{3}");
                matcher = pattern.matcher(payload);
                if (matcher.find()) {
                    // Otherwise only the first "__"-prefixed caret segment is kept, without its
                    // two underscores: "x__^abc^def^^^y" becomes "^abc^def^^^".
                    result = payload.substring(matcher.start() + "__".length(), matcher.end());
                } else {
                    result = payload;
                }
            }
        }
        return result;
    }

}
