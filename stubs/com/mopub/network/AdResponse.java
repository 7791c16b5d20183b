/*
 * Stand-in for MoPub (com.mopub.network): the ad server's answer for a banner. The stand-in's
 * server never answers with an ad, so nothing makes one.
 */
package com.mopub.network;

import java.util.Map;

public class AdResponse {
    private String customEventClassName;
    private Map<String, String> serverExtras;
    private String impressionTrackingUrl;
    private String clickTrackingUrl;

    /**
     * Every getter here returns null, as no field is ever assigned.
     */
    public String getCustomEventClassName() {
        return customEventClassName;
    }

    public Map<String, String> getServerExtras() {
        return serverExtras;
    }

    public String getImpressionTrackingUrl() {
        return impressionTrackingUrl;
    }

    public String getClickTrackingUrl() {
        return clickTrackingUrl;
    }
}
