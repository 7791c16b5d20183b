/*
 * Reports ad clicks as Adjust events. The format-specific methods turn an adapter class name into
 * an AdNetwork and pass it to trackClick, which builds an event from the configured event token
 * and tags it with the network key and ad type. The config lives on a lazily created singleton,
 * and setConfig must be called with an event token before any click, or trackClick throws
 * IllegalStateException.
 */
package com.brivirel.ads.advertiser;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;

public class ClickTracker {
    private static ClickTracker instance;

    /**
     * The first call creates the single instance; later calls return the same object.
     */
    public static ClickTracker getInstance() {
        if (instance == null) {
            synchronized (ClickTracker.class) {
                if (instance == null) {
                    instance = new ClickTracker();
                }
            }
        }
        return instance;
    }

    private TrackerConfig config;

    private ClickTracker() {
        // just to restrict instantiation from outside
    }

    /**
     * Static, yet it writes onto the singleton, so it can be called before any getInstance call
     * and creates the instance if needed.
     */
    public static void setConfig(TrackerConfig config) {
        ClickTracker.getInstance().config = config;
    }

    public void trackBannerClick(String className) {
        AdNetwork network = AdNetwork.fromBannerClass(className);
        trackClick(AdType.BANNER, network);
    }

    public void trackInterstitialClick(String className) {
        AdNetwork network = AdNetwork.fromInterstitialClass(className);
        trackClick(AdType.INTERSTITIAL, network);
    }

    public void trackNativeClick(String className) {
        AdNetwork network = AdNetwork.fromNativeClass(className);
        trackClick(AdType.NATIVE, network);
    }

    public void trackRewardedClick(String className) {
        AdNetwork network = AdNetwork.fromRewardedClass(className);
        trackClick(AdType.REWARDED, network);
    }

    public void trackClick(AdType adType, AdNetwork adNetwork) {
        System.out.println("Track Click " + adType + " : " + adNetwork);
        // Runs after the log line, so a click is printed even when a missing config makes this
        // throw.
        validateConfig();
        // A null network is reported as MOPUB, matching the fallback the class-name lookups use.
        final AdNetwork network = adNetwork != null ? adNetwork : AdNetwork.MOPUB;
        final AdjustEvent event = new AdjustEvent(config.getEventToken());
        event.addCallbackParameter("adNetwork", network.getKey());
        event.addCallbackParameter("adType", adType.getType());

        Adjust.trackEvent(event);
    }

    private void validateConfig() {
        if (config == null || config.getEventToken() == null) {
            throw new IllegalStateException("Don't you forget to call AnalyticsTracker.init(TrackerAdjustConfig config) with clickToken defined?");
        }
    }
}
