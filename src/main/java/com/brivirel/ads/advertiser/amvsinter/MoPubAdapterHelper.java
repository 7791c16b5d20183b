/*
 * Works out which ad network served a MoPub interstitial by reading two private fields through
 * reflection: first the interstitial's adapter, then the adapter's custom event object. The simple
 * class name of that object is mapped to an AdNetwork. Any exception along the way is logged, and
 * the method falls back to MOPUB.
 */
package com.brivirel.ads.advertiser.amvsinter;

import com.brivirel.ads.advertiser.AdNetwork;
import com.brivirel.ads.advertiser.core.AdLogger;
import com.mopub.mobileads.CustomEventInterstitialAdapter;
import com.mopub.mobileads.MoPubInterstitial;

import java.lang.reflect.Field;

/**
 * Resolves the ad network behind a MoPub interstitial by reading private adapter fields via reflection.
 */
final class MoPubAdapterHelper {

    static AdNetwork resolveNetwork(MoPubInterstitial interstitial) {
        AdNetwork result = AdNetwork.MOPUB;
        try {
            Field privateField = MoPubInterstitial.class.getDeclaredField("mCustomEventInterstitialAdapter");
            if (privateField != null) {
                privateField.setAccessible(true);
                Object adapterObject = privateField.get(interstitial);
                if (adapterObject instanceof CustomEventInterstitialAdapter) {
                    CustomEventInterstitialAdapter adapter = (CustomEventInterstitialAdapter) adapterObject;
                    // This looks only at the adapter's runtime class, so a field declared in a
                    // superclass throws NoSuchFieldException and ends in the MOPUB fallback.
                    privateField = adapter.getClass().getDeclaredField("mCustomEventInterstitial");
                    privateField.setAccessible(true);
                    Object customEventInterstitial = privateField.get(adapter);
                    String className = customEventInterstitial.getClass().getSimpleName();
                    result = AdNetwork.fromInterstitialClass(className);
                }
            }
        } catch (Exception e) {
            AdLogger.errorWithException("AdNetworkHelper", e.getMessage(), e);
        }

        return result;
    }


}
