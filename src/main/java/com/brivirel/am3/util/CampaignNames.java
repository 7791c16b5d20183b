/*
 * Builds cross-promotion campaign names of the form Crosspromo__<recipient>_<campaign>, optionally
 * followed by _<slot>. The incoming campaign id is first narrowed by stripPrefix. If it still
 * contains Crosspromo__, the text after that marker is split on underscores and its second and
 * third pieces become the campaign and the slot.
 */
package com.brivirel.am3.util;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CampaignNames {

    /**
     * <pre>
     * Campaign name format:
     * "Crosspromo__" +
     * &lt;recipient_product_id&gt; +
     * "_" +
     * &lt;campaign_id&gt; +
     * optional "_" + &lt;slot&gt;
     * </pre>
     *
     * @param recipientProductId -- the id of the recipient product
     * @param campaignId         -- campaign id
     *
     * @return -- build name of campaign
     */
    public static String build(String recipientProductId, String campaignId) {

        final String KEY = "Crosspromo__";

        if (TextUtils.isEmpty(campaignId)) {
            // "unknown" does not contain the marker, so the parsing below leaves it as it is.
            campaignId = "unknown";
        } else {
            campaignId = stripPrefix(campaignId);
        }

        String slot = null;
        int idPos = campaignId.indexOf(KEY);
        // Example: "Crosspromo__app_42_top" gives the parts [app, 42, top], so the campaign is 42
        // and the slot is top; with recipient "r" the result is "Crosspromo__r_42_top".
        // "Crosspromo__app" has one part and falls back to "unknown".
        if (idPos >= 0) {
            String id = campaignId.substring(idPos + KEY.length());
            String[] parts = id.split("_");

            if (parts != null && parts.length >= 2) {
                slot = parts.length > 2 ? parts[2] : null;
                campaignId = parts[1];
            } else {
                campaignId = "unknown";
            }
        }

        StringBuilder name = new StringBuilder();
        name.append(KEY).append(recipientProductId).append("_").append(campaignId);
        if (slot != null) {
            name.append("_").append(slot);
        }
        return name.toString();
    }

    private static String stripPrefix(String str) {
        if (str == null)
            return null;

        // A string that already has Crosspromo__ before the caret-delimited token is kept whole.
        // Otherwise a "__" before that token is cut out along with everything around it. For
        // example, "abc__^xyz^foo^^^tail" becomes "^xyz^foo^^^", and a string with no match is
        // returned unchanged.
        if (Pattern.compile("Crosspromo__" + "\\^\\w{3}\\^\\w+\\^{3}").matcher(str).find())
            return str;

        Pattern p = Pattern.compile("__" + "\\^\\w{3}\\^\\w+\\^{3}");
        Matcher m = p.matcher(str);

        return m.find() ? str.substring(m.start() + "__".length(), m.end()) : str;
    }

}
