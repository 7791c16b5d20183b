/*
 * Serves rewarded video for MoPub through a Flurry interstitial. checkAndInitializeSdk starts a
 * Flurry session through the wrapper. loadWithSdkInitialized then builds an interstitial for the
 * ad space named in the server extras and fetches it. The inner listener relays Flurry events to
 * MoPubRewardedVideoManager, keyed by this class and the ad space name. showVideo displays the ad
 * only once it is ready. onInvalidate detaches and destroys the interstitial and ends the session
 * on the stored context. The context, ad space name and interstitial are fields shared across
 * these steps.
 */
package com.mopub.mobileads;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.Keep;

import com.brivirel.ads.advertiser.core.AdLogger;
import com.flurry.android.ads.FlurryAdErrorType;
import com.flurry.android.ads.FlurryAdInterstitial;
import com.flurry.android.ads.FlurryAdInterstitialListener;
import com.mopub.common.LifecycleListener;
import com.mopub.common.MoPubReward;

import java.util.Locale;
import java.util.Map;

@Keep  // Keep any code in this class from being obfuscated/removed by ProGuard
public class FlurryCustomEventRewarded extends CustomEventRewardedVideo {

    private static final String LOG_TAG = "FlurryRewarded";

    private FlurryAdInterstitial mInterstitial;
    private Context mContext;
    /**
     * Also the key for every manager callback; null until a load runs.
     */
    private String mAdSpaceName;

    @Override
    protected String getAdNetworkId() {
        return mAdSpaceName;
    }

    @Override
    protected void onInvalidate() {
        if (mInterstitial != null) {
            // The listener is cleared first so callbacks raised during destroy do not reach the
            // manager.
            mInterstitial.setListener(null);
            mInterstitial.destroy();
        }

        // Runs even if no interstitial was created; the session is ended on the context saved
        // during init or load.
        FlurryAgentWrapper.getInstance().endSession(mContext);
        mContext = null;
    }

    @Override
    protected boolean checkAndInitializeSdk(Activity launcherActivity, Map<String, Object> localExtras, Map<String, String> serverExtras) {
        // Saved even when a session is already active, so onInvalidate always has a context to end
        // the session on.
        mContext = launcherActivity;
        // Starts a session and returns true only when none is active yet; otherwise false.
        if (!FlurryAgentWrapper.getInstance().isSessionActive()) {
            // Map.get yields null if the server sent no apiKey.
            String apiKey = serverExtras.get("apiKey");
            FlurryAgentWrapper.getInstance().startSession(launcherActivity, apiKey, null);
            AdLogger.debug(LOG_TAG, "rewarded ad - checkAndInitializeSdk");
            return true;
        }
        return false;
    }

    @Override
    protected void loadWithSdkInitialized(Activity activity, Map<String, Object> localExtras, Map<String, String> serverExtras) {
        mContext = activity;
        // Must be set before fetchAd, because every listener callback reports with this name.
        mAdSpaceName = serverExtras.get("adSpaceName");
        AdLogger.debug(LOG_TAG, String.format(Locale.ENGLISH, "rewarded ad - fetch for [adSpaceName = %s]", mAdSpaceName));

        mInterstitial = new FlurryAdInterstitial(activity, mAdSpaceName);
        // The listener is attached before the fetch starts, so the fetch result has a receiver.
        mInterstitial.setListener(new FlurryAdListener());
        mInterstitial.fetchAd();
    }

    @Override
    protected boolean hasVideoAvailable() {
        // False until a fetch has completed and the ad is ready.
        return mInterstitial != null && mInterstitial.isReady();
    }

    @Override
    protected void showVideo() {
        // When no ad is ready this does nothing and reports no error.
        if (hasVideoAvailable()) {
            AdLogger.debug(LOG_TAG, "rewarded ad - show video");
            mInterstitial.displayAd();
        }
    }

    @Override
    protected LifecycleListener getLifecycleListener() {
        // No activity lifecycle hooks are forwarded for this network.
        return null;
    }

    private class FlurryAdListener implements FlurryAdInterstitialListener {

        @Override
        public void onFetched(FlurryAdInterstitial flurryAdInterstitial) {
            AdLogger.debug(LOG_TAG, "rewarded ad - fetched");
            // Marks the ad space as loaded, which makes showVideo usable.
            MoPubRewardedVideoManager.onRewardedVideoLoadSuccess(FlurryCustomEventRewarded.class, mAdSpaceName);
        }

        @Override
        public void onRendered(FlurryAdInterstitial flurryAdInterstitial) {
            AdLogger.debug(LOG_TAG, "rewarded ad - rendered");
            // no-op
        }

        @Override
        public void onDisplay(FlurryAdInterstitial flurryAdInterstitial) {
            AdLogger.debug(LOG_TAG, "rewarded ad - display");
            // Reported as the video start, which the manager uses for playback state.
            MoPubRewardedVideoManager.onRewardedVideoStarted(FlurryCustomEventRewarded.class, mAdSpaceName);
        }

        @Override
        public void onClose(FlurryAdInterstitial flurryAdInterstitial) {
            AdLogger.debug(LOG_TAG, "rewarded ad - close");
            MoPubRewardedVideoManager.onRewardedVideoClosed(FlurryCustomEventRewarded.class, mAdSpaceName);
        }

        @Override
        public void onAppExit(FlurryAdInterstitial flurryAdInterstitial) {
            AdLogger.debug(LOG_TAG, "rewarded ad - app exit");
            // no-op
        }

        @Override
        public void onClicked(FlurryAdInterstitial flurryAdInterstitial) {
            AdLogger.debug(LOG_TAG, "rewarded ad - real click");
            // no-op
        }

        @Override
        public void onVideoCompleted(FlurryAdInterstitial flurryAdInterstitial) {
            AdLogger.debug(LOG_TAG, "rewarded ad - completed");
            // A completed video is reported as a click and then as completion with a success
            // reward for the ad space.
            MoPubRewardedVideoManager.onRewardedVideoClicked(FlurryCustomEventRewarded.class, mAdSpaceName);
            MoPubRewardedVideoManager.onRewardedVideoCompleted(FlurryCustomEventRewarded.class, mAdSpaceName, MoPubReward.success(mAdSpaceName, -123));
        }

        @Override
        public void onError(FlurryAdInterstitial flurryAdInterstitial, FlurryAdErrorType flurryAdErrorType, int i) {
            AdLogger.debug(LOG_TAG, String.format(Locale.ENGLISH, "rewarded ad - failed [error = %s] and [code = %d]", flurryAdErrorType.name(), i));
            // Only FETCH maps to a load failure (NETWORK_NO_FILL) and only RENDER maps to a
            // playback error (VIDEO_PLAYBACK_ERROR); any other error type is just logged.
            if (FlurryAdErrorType.FETCH.equals(flurryAdErrorType)) {
                MoPubRewardedVideoManager.onRewardedVideoLoadFailure(
                        FlurryCustomEventRewarded.class, mAdSpaceName, MoPubErrorCode.NETWORK_NO_FILL
                );
            } else if (FlurryAdErrorType.RENDER.equals(flurryAdErrorType)) {
                MoPubRewardedVideoManager.onRewardedVideoPlaybackError(
                        FlurryCustomEventRewarded.class, mAdSpaceName, MoPubErrorCode.VIDEO_PLAYBACK_ERROR
                );
            }
        }
    }
}
