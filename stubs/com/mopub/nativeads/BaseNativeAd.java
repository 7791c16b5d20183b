/*
 * Stand-in for MoPub (com.mopub), an ad network SDK that is not rebuilt here: a loaded native ad,
 * which tells its event listener of impressions and clicks.
 */
package com.mopub.nativeads;

import android.view.View;

public abstract class BaseNativeAd {

    public interface NativeEventListener {
        void onAdImpressed();

        void onAdClicked();
    }

    private NativeEventListener listener;

    public void setNativeEventListener(NativeEventListener listener) {
        this.listener = listener;
    }

    protected void notifyAdImpressed() {
        if (listener != null) listener.onAdImpressed();
    }

    protected void notifyAdClicked() {
        if (listener != null) listener.onAdClicked();
    }

    public abstract void prepare(View view);

    public abstract void clear(View view);

    public abstract void destroy();
}
