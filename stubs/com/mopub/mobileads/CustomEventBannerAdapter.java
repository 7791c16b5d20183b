/*
 * Stand-in for MoPub (com.mopub.mobileads): hosts one mediated banner network. The stand-in loads
 * none: a load reports the network's no-fill to the banner view on the main looper.
 */
package com.mopub.mobileads;

import android.os.Handler;
import android.os.Looper;

public class CustomEventBannerAdapter {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MoPubView moPubView;

    public CustomEventBannerAdapter(MoPubView moPubView) {
        this.moPubView = moPubView;
    }

    public void loadAd() {
        handler.post(() -> {
            if (moPubView != null) {
                moPubView.loadFailUrl(MoPubErrorCode.NETWORK_NO_FILL);
            }
        });
    }

    public void invalidate() {
        handler.removeCallbacksAndMessages(null);
        moPubView = null;
    }
}
