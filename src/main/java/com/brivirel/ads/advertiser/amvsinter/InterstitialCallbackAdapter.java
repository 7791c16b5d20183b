/*
 * Gives each InterstitialManager.InterstitialCallback method an empty body, so a subclass
 * overrides only the events it cares about. InterstitialManager calls these from its spot, auction
 * and interstitial listeners on every registered callback.
 */
package com.brivirel.ads.advertiser.amvsinter;

import com.brivirel.ads.advertiser.AdNetwork;

/**
 * Adapter for {@link InterstitialManager.InterstitialCallback} to avoid implement unnecessary methods
 */
public abstract class InterstitialCallbackAdapter implements InterstitialManager.InterstitialCallback {
    @Override
    public void onSpotShown(String spotName) {
    }

    @Override
    public void onSpotFailed(String spotName) {
    }

    @Override
    public void onSpotClosed(String spotName) {
    }

    @Override
    public void onAdShown() {
    }

    @Override
    public void onAdClicked(AdNetwork network) {
    }

    @Override
    public void onAdDismissed() {
    }

    @Override
    public void onAdFailed() {
    }
}
