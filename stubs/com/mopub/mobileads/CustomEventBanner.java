/*
 * Stand-in for MoPub (com.mopub), an ad network SDK that is not rebuilt here: the base of a banner
 * custom event, which MoPub's mediation creates by class name and drives.
 */
package com.mopub.mobileads;

import android.content.Context;
import android.view.View;

import java.util.Map;

public abstract class CustomEventBanner {

    /**
     * Three callbacks only, while MoPub's listener also declares expanded, collapsed and
     * left-application callbacks.
     */
    public interface CustomEventBannerListener {
        void onBannerLoaded(View bannerView);

        void onBannerFailed(MoPubErrorCode errorCode);

        void onBannerClicked();
    }

    protected abstract void loadBanner(Context context, CustomEventBannerListener listener,
                                       Map<String, Object> localExtras, Map<String, String> serverExtras);

    protected abstract void onInvalidate();
}
