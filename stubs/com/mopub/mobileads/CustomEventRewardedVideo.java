/*
 * Stand-in for MoPub (com.mopub), an ad network SDK that is not rebuilt here: the base of a
 * rewarded-video custom event; it reports through MoPubRewardedVideoManager.
 */
package com.mopub.mobileads;

import android.app.Activity;

import com.mopub.common.LifecycleListener;

import java.util.Map;

public abstract class CustomEventRewardedVideo {

    protected abstract LifecycleListener getLifecycleListener();

    protected abstract String getAdNetworkId();

    protected abstract void onInvalidate();

    protected abstract boolean checkAndInitializeSdk(Activity launcherActivity, Map<String, Object> localExtras,
                                                     Map<String, String> serverExtras) throws Exception;

    protected abstract void loadWithSdkInitialized(Activity activity, Map<String, Object> localExtras,
                                                   Map<String, String> serverExtras) throws Exception;

    protected abstract boolean hasVideoAvailable();

    protected abstract void showVideo();
}
