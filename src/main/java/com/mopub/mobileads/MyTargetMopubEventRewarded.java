/*
 * Adapts a myTarget InterstitialAd to the MoPub rewarded-video custom event contract.
 * loadWithSdkInitialized reads a numeric slot id from the server extras, builds the ad with a
 * RewardedAdListener and starts an asynchronous load. The listener turns each ad callback into a
 * MoPubRewardedVideoManager report keyed by the slot id as a string. It also sets the shared
 * mIsReady flag that hasVideoAvailable returns. showVideo needs a prior load, and onInvalidate
 * destroys the ad and clears readiness.
 */
package com.mopub.mobileads;

import android.app.Activity;
import android.support.annotation.Keep;

import com.brivirel.ads.advertiser.core.AdLogger;
import com.mopub.common.LifecycleListener;
import com.mopub.common.MoPubReward;
import com.my.target.ads.InterstitialAd;

import java.util.Locale;
import java.util.Map;

@Keep
public class MyTargetMopubEventRewarded extends CustomEventRewardedVideo {

    private static final String LOG_TAG = "MyTargetRewarded";
    /**
     * Server-extras key that must hold the slot id; if it is absent or not a decimal int, loading
     * fails with ADAPTER_CONFIGURATION_ERROR.
     */
    private static final String SLOT_ID = "slotId";

    /**
     * Set only by a successful parse in loadWithSdkInitialized; it stays 0 before that, so
     * getAdNetworkId and every listener report use "0" until then.
     */
    private int mSlotId;
    /**
     * True from onLoad until onDismiss or onInvalidate; hasVideoAvailable returns exactly this
     * flag.
     */
    private boolean mIsReady;

    private InterstitialAd mInterAd;

    @Override
    protected LifecycleListener getLifecycleListener() {
        // No lifecycle listener is supplied, so this adapter gets no activity lifecycle callbacks.
        return null;
    }

    @Override
    protected String getAdNetworkId() {
        return String.valueOf(mSlotId);
    }

    @Override
    protected void onInvalidate() {
        // Readiness is cleared first so hasVideoAvailable cannot report true once the ad is
        // destroyed.
        mIsReady = false;
        if (mInterAd != null) {
            mInterAd.destroy();
            mInterAd = null;
        }
    }

    @Override
    protected boolean checkAndInitializeSdk(Activity launcherActivity, Map<String, Object> localExtras, Map<String, String> serverExtras) {
        // No separate SDK setup is done here; every call returns false.
        return false;
    }

    @Override
    protected void loadWithSdkInitialized(Activity activity, Map<String, Object> localExtras, Map<String, String> serverExtras) {
        if (serverExtras.containsKey(SLOT_ID)) {
            // The value must parse as a decimal int; anything else is a configuration error.
            try {
                mSlotId = Integer.parseInt(serverExtras.get(SLOT_ID));
            } catch (NumberFormatException e) {
                // No slot id parsed, so the failure is keyed by the simple class name rather than
                // a slot id.
                MoPubRewardedVideoManager.onRewardedVideoLoadFailure(MyTargetMopubEventRewarded.class, MyTargetMopubEventRewarded.class.getSimpleName(), MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
                return;
            }
            AdLogger.debug(LOG_TAG, String.format(Locale.ENGLISH, "received valid server extras - [slotId = %d]", mSlotId));
            // The ad is built with the passed activity; results arrive later through
            // RewardedAdListener, not from this method.
            mInterAd = new InterstitialAd(mSlotId, activity);
            mInterAd.setListener(new RewardedAdListener());
            mInterAd.load();
        } else {
            AdLogger.debug(LOG_TAG, "received invalid server extras");
            // A missing slotId key gets the same configuration error as an unparsable one.
            MoPubRewardedVideoManager.onRewardedVideoLoadFailure(MyTargetMopubEventRewarded.class, MyTargetMopubEventRewarded.class.getSimpleName(), MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
        }
    }

    @Override
    protected boolean hasVideoAvailable() {
        return mIsReady;
    }

    @Override
    protected void showVideo() {
        // Does nothing if no load was started or the ad was invalidated, so callers should check
        // hasVideoAvailable first.
        if (mInterAd != null) {
            mInterAd.show();
        }
    }

    /**
     * An inner (non-static) class, so its callbacks read mSlotId and write mIsReady on the
     * enclosing adapter.
     */
    private class RewardedAdListener implements InterstitialAd.InterstitialAdListener {

        @Override
        public void onLoad(InterstitialAd ad) {
            AdLogger.debug(LOG_TAG,"rewarded ad - loaded");
            // Set before the success report, so a hasVideoAvailable call made from that report
            // already sees true.
            mIsReady = true;
            MoPubRewardedVideoManager.onRewardedVideoLoadSuccess(MyTargetMopubEventRewarded.class, String.valueOf(mSlotId));
        }

        @Override
        public void onNoAd(String reason, InterstitialAd ad) {
            AdLogger.debug(LOG_TAG,"rewarded ad - failed to load with reason: " + reason);

            // A no-fill leaves mIsReady untouched; it reports NETWORK_NO_FILL keyed by the slot
            // id.
            MoPubRewardedVideoManager.onRewardedVideoLoadFailure(MyTargetMopubEventRewarded.class, String.valueOf(mSlotId), MoPubErrorCode.NETWORK_NO_FILL);
        }

        @Override
        public void onClick(InterstitialAd interstitialAd) {
            AdLogger.debug(LOG_TAG, "rewarded ad - real click");
            MoPubRewardedVideoManager.onRewardedVideoClicked(MyTargetMopubEventRewarded.class, String.valueOf(mSlotId));
        }

        @Override
        public void onDismiss(InterstitialAd ad) {
            AdLogger.debug(LOG_TAG,"rewarded ad - dismiss");
            // A shown ad is used up.
            mIsReady = false;
            MoPubRewardedVideoManager.onRewardedVideoClosed(MyTargetMopubEventRewarded.class, String.valueOf(mSlotId));
        }

        @Override
        public void onVideoCompleted(InterstitialAd ad) {
            AdLogger.debug(LOG_TAG,"rewarded ad - video completed");
            // Completion grants the reward; its label is the slot id string and the amount is the
            // constant passed as is.
            MoPubRewardedVideoManager.onRewardedVideoCompleted(
                    MyTargetMopubEventRewarded.class,
                    String.valueOf(mSlotId),
                    MoPubReward.success(String.valueOf(mSlotId), -123));
        }

        @Override
        public void onDisplay(InterstitialAd ad) {
            AdLogger.debug(LOG_TAG,"rewarded ad - display");
            // Display is reported as the video having started.
            MoPubRewardedVideoManager.onRewardedVideoStarted(MyTargetMopubEventRewarded.class, String.valueOf(mSlotId));
        }

    }
}
