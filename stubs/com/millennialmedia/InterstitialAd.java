/*
 * Stand-in for Millennial Media (com.millennialmedia), an ad network SDK that is not rebuilt here:
 * an interstitial that never fills; a load answers onLoadFailed with the no-ads status on the main
 * looper and nothing is fetched.
 */
package com.millennialmedia;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {

    public static class InterstitialErrorStatus {
        private final int errorCode;
        private final String description;

        InterstitialErrorStatus(int errorCode, String description) {
            this.errorCode = errorCode;
            this.description = description;
        }

        public int getErrorCode() {
            return errorCode;
        }

        public String getDescription() {
            return description;
        }
    }

    public interface InterstitialListener {
        void onLoaded(InterstitialAd ad);

        void onLoadFailed(InterstitialAd ad, InterstitialErrorStatus status);

        void onShown(InterstitialAd ad);

        void onShowFailed(InterstitialAd ad, InterstitialErrorStatus status);

        void onClicked(InterstitialAd ad);

        void onClosed(InterstitialAd ad);

        void onAdLeftApplication(InterstitialAd ad);

        void onExpired(InterstitialAd ad);
    }

    private static final int NO_ADS = 5;

    private InterstitialListener listener;

    private InterstitialAd() {
    }

    /**
     * Only a null or empty placement id fails here, while Millennial Media's createInstance also
     * throws MMException when the SDK has not been initialized.
     */
    public static InterstitialAd createInstance(String placementId) throws MMException {
        if (placementId == null || placementId.isEmpty()) {
            throw new MMException("No placement id");
        }
        return new InterstitialAd();
    }

    public void setListener(InterstitialListener listener) {
        this.listener = listener;
    }

    /**
     * The metadata is ignored and typed as any Object, where the SDK's load takes an
     * InterstitialAdMetadata.
     */
    public void load(Context context, Object metadata) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.onLoadFailed(this, new InterstitialErrorStatus(NO_ADS, "No ads"));
            }
        });
    }

    public boolean isReady() {
        return false;
    }

    public void show(Context context) throws MMException {
        throw new MMException("No ad loaded");
    }
}
