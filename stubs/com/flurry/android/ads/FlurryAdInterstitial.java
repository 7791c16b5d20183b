/*
 * Stand-in for Flurry ads (com.flurry.android.ads), an ad network SDK that is not rebuilt here: an
 * interstitial that never fills; a fetch answers a FETCH error on the main looper and nothing is
 * fetched.
 */
package com.flurry.android.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class FlurryAdInterstitial {
    /** Flurry's "no ad available" code. */
    private static final int NO_AD = 1;

    private FlurryAdInterstitialListener listener;

    /**
     * The context and ad space name are ignored here. Flurry's class keeps them to fetch ads for
     * that space.
     */
    public FlurryAdInterstitial(Context context, String adSpaceName) {
    }

    public void setListener(FlurryAdInterstitialListener listener) {
        this.listener = listener;
    }

    public void fetchAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.onError(this, FlurryAdErrorType.FETCH, NO_AD);
            }
        });
    }

    public boolean isReady() {
        return false;
    }

    public void displayAd() {
    }

    public void destroy() {
        listener = null;
    }
}
