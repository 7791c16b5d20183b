/*
 * Stand-in for myTarget (com.my.target), an ad network SDK that is not rebuilt here: an
 * interstitial that never fills; a load answers onNoAd on the main looper and nothing is fetched.
 */
package com.my.target.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {

    public interface InterstitialAdListener {
        void onLoad(InterstitialAd ad);

        void onNoAd(String reason, InterstitialAd ad);

        void onClick(InterstitialAd ad);

        void onDismiss(InterstitialAd ad);

        void onVideoCompleted(InterstitialAd ad);

        void onDisplay(InterstitialAd ad);
    }

    private InterstitialAdListener listener;

    public InterstitialAd(int slotId, Context context) {
    }

    public void setListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void load() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.onNoAd("No ad", this);
            }
        });
    }

    /**
     * Shows nothing here, where myTarget opens the loaded ad full screen.
     */
    public void show() {
    }

    public void destroy() {
        listener = null;
    }
}
