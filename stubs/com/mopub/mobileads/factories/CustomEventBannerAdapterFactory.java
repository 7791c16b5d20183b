/*
 * Stand-in for MoPub (com.mopub.mobileads.factories): makes the adapter of a mediated banner.
 */
package com.mopub.mobileads.factories;

import com.mopub.mobileads.AdReport;
import com.mopub.mobileads.CustomEventBannerAdapter;
import com.mopub.mobileads.MoPubView;

import java.util.Map;

public class CustomEventBannerAdapterFactory {

    /**
     * Uses only the view, while MoPub's hands the class name and extras to the adapter it makes.
     */
    public static CustomEventBannerAdapter create(MoPubView moPubView, String className,
                                                  Map<String, String> serverExtras, long broadcastIdentifier,
                                                  AdReport adReport) {
        return new CustomEventBannerAdapter(moPubView);
    }
}
