/*
 * Stand-in for myTarget (com.my.target), an ad network SDK that is not rebuilt here: a native ad
 * that never fills; a load answers onNoAd on the main looper and nothing is fetched.
 */
package com.my.target.nativeads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.my.target.nativeads.banners.NativePromoBanner;

public class NativeAd {

    public interface NativeAdListener {
        void onLoad(NativeAd ad);

        void onNoAd(String reason, NativeAd ad);

        void onClick(NativeAd ad);
    }

    private NativeAdListener listener;

    public NativeAd(int slotId, Context context) {
    }

    public void setListener(NativeAdListener listener) {
        this.listener = listener;
    }

    public void load() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.onNoAd("No ad", this);
            }
        });
    }

    /** Only a loaded ad has a banner. */
    public NativePromoBanner getBanner() {
        return null;
    }

    /**
     * Registers nothing here, where myTarget tracks the view's impressions and clicks.
     */
    public void registerView(View view) {
    }

    public void handleShow() {
    }

    public void handleClick() {
    }
}
