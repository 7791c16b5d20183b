/*
 * Reports cross-promotion clicks to Adjust from links that carry a datatag query parameter.
 * trackUrl works on Am3Sdk's cached executor. It Base64-decodes datatag into JSON, reads
 * adjust_url and adjust_click_event_token, and builds a campaign name with CampaignNames.build,
 * passing the link's campaign parameter first and the saved source second. It then sends an Adjust
 * event carrying that name and requests adjust_url again with the campaign replaced and
 * tracker_limit added. setSource stores the source used in every later campaign name.
 */
package com.brivirel.am3.util;

import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import okhttp3.Request;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.brivirel.am3.core.Am3Sdk;

import java.io.UnsupportedEncodingException;
import java.util.concurrent.Callable;

import bolts.Task;

import org.json.JSONException;
import org.json.JSONObject;

public class AdjustTracker {

    private final static String USER_AGENT = "Mozilla/5.0 (Linux; Android " + Build.VERSION.RELEASE + "; " +
            Build.MANUFACTURER + "; " + Build.MODEL + "; Build/" + System.getProperty("os.version") + ")";

    public static void setSource(String source) {
        // A null or empty source is stored as "organic".
        AdjustPrefs.setSource(TextUtils.isEmpty(source) ? "organic" : source);
    }

    public static void trackUrl(final String url) {
        if (url != null) {
            // Exceptions from the callable, such as bad Base64 or malformed JSON, end up in the
            // returned bolts Task and are not rethrown to the caller.
            Task.call(new Callable<Object>() {
                @Override
                public Object call() throws UnsupportedEncodingException, JSONException {
                    Uri uri = Uri.parse(url);
                    String dataTag = uri.getQueryParameter("datatag");
                    if (dataTag != null) {
                        byte[] decode = Base64.decode(dataTag.getBytes("UTF-8"), Base64.DEFAULT);
                        String jsonStr = new String(decode, "UTF-8");
                        JSONObject data = new JSONObject(jsonStr);

                        // optString gives an empty string instead of null for a missing key, so
                        // the steps below still run.
                        String adjustUrl = data.optString("adjust_url");
                        String eventToken = data.optString("adjust_click_event_token");

                        // The campaign name is computed once and the same value goes into both the
                        // event and the rewritten link.
                        String campaignName = extractCampaignName(adjustUrl);
                        trackClick(eventToken, campaignName);
                        appendCampaign(adjustUrl, campaignName);
                    }
                    return null;
                }
            }, Am3Sdk.getCachedExecutor());
        }
    }

    private static String extractCampaignName(String adjustUrl) {
        String campaign;
        try {
            Uri uri = Uri.parse(adjustUrl);
            campaign = CampaignNames.build(uri.getQueryParameter("campaign"), AdjustPrefs.getSource());
        } catch (Exception e) {
            e.printStackTrace();
            campaign = null;
        }
        return campaign;
    }

    private static void appendCampaign(String adjustUrl, String campaign) {
        try {
            Uri uri = Uri.parse(adjustUrl);
            // Rebuilds the same URL with its query cleared and adds the parameters back in their
            // parsed order, replacing only campaign. A repeated parameter keeps just its first
            // value, because getQueryParameter returns the first.
            Uri.Builder builder = Uri.parse(adjustUrl).buildUpon().clearQuery();
            for (String param : uri.getQueryParameterNames()) {
                if (param.equals("campaign")) {
                    builder.appendQueryParameter(param, campaign);
                } else {
                    builder.appendQueryParameter(param, uri.getQueryParameter(param));
                }
            }
            // tracker_limit comes from saved prefs, 100000 by default, and is always added after
            // the original parameters.
            long trackerLimit = AdjustPrefs.getTrackerLimit(100000L);
            builder.appendQueryParameter("tracker_limit", String.valueOf(trackerLimit));
            String url = builder.build().toString();

            Request request = new Request.Builder().url(url)
                    .header("User-Agent", USER_AGENT)
                    .header("Content-Type", "application/x-www-form-urlencoded").build();
            Am3Sdk.getConfigLoader().send(request);
            Logger.debug("Adjust link is tracked");
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    private static void trackClick(String eventToken, String campaign) {
        AdjustEvent event = new AdjustEvent(eventToken);
        event.addCallbackParameter("campaign_name", campaign);
        Adjust.trackEvent(event);
        Logger.debug("Adjust click is tracked");
    }
}
