/*
 * Adapts an InterstitialAd from the Millennial SDK to MoPub's rewarded-video custom event.
 * checkAndInitializeSdk performs SDK setup only while the SDK is uninitialized.
 * loadWithSdkInitialized creates an ad for the "adUnitID" server extra, attaches a fresh
 * MillennialRewardedListener and starts the load, after which hasVideoAvailable and showVideo act
 * on that ad. Every report to MoPubRewardedVideoManager is posted to the main looper and reads
 * mAdUnit when the runnable runs. The reward is granted on the first click rather than on playback
 * completion, and onInvalidate drops the context and the ad.
 */
package com.mopub.mobileads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Keep;

import com.brivirel.ads.advertiser.core.AdLogger;
import com.millennialmedia.AppInfo;
import com.millennialmedia.InterstitialAd;
import com.millennialmedia.MMException;
import com.millennialmedia.MMSDK;
import com.mopub.common.LifecycleListener;
import com.mopub.common.MoPubReward;

import java.util.Locale;
import java.util.Map;

@Keep
public class MillennialRewarded extends CustomEventRewardedVideo {
    private static final String LOG_TAG = "MillennialRewarded";

    /**
     * Shared by all instances. Posting through it runs each MoPub report on the main thread
     * whatever thread the SDK calls back on, and only after the current method has returned.
     */
    private static final Handler UI_THREAD_HANDLER = new Handler(Looper.getMainLooper());

    /**
     * DCN_KEY holds an optional site id; APID_KEY holds the placement id, which both init and load
     * require.
     */
    private static final String DCN_KEY = "dcn";
    private static final String APID_KEY = "adUnitID";

    /**
     * Set by both checkAndInitializeSdk and loadWithSdkInitialized, and used as the network id and
     * in every report. Runnables read the field when they run, not when they are posted.
     */
    private String mAdUnit;
    /**
     * The activity from the latest load, which showVideo passes to the ad; it is cleared on
     * invalidate.
     */
    private Context mContext;

    private InterstitialAd mMillennialInterstitial;

    @Override
    protected LifecycleListener getLifecycleListener() {
        // Returning null means the adapter registers no activity lifecycle hooks.
        return null;
    }

    @Override
    protected String getAdNetworkId() {
        // Null until init or a load has read the placement id.
        return mAdUnit;
    }

    @Override
    protected void onInvalidate() {
        mContext = null;
        // The listener is removed before the reference is dropped, so late SDK callbacks no longer
        // reach this adapter. Afterwards hasVideoAvailable returns false.
        if (mMillennialInterstitial != null) {
            mMillennialInterstitial.setListener(null);
            mMillennialInterstitial = null;
        }
    }

    @Override
    protected boolean checkAndInitializeSdk(Activity launcherActivity, Map<String, Object> localExtras, Map<String, String> serverExtras) {
        // Returns true only when this call sets up an uninitialized SDK and adUnitID is present.
        // It returns false when the SDK was already initialized or when the key is missing.
        if ((!MMSDK.isInitialized())) {
            try {
                MMSDK.initialize(launcherActivity.getApplication());
            } catch (Exception e) {
                AdLogger.errorWithException(LOG_TAG, "exception during SDK initialization", e);
                UI_THREAD_HANDLER.post(new Runnable() {
                    @Override
                    public void run() {
                        MoPubRewardedVideoManager.onRewardedVideoLoadFailure(MillennialRewarded.class, mAdUnit, MoPubErrorCode.INTERNAL_ERROR);
                    }
                });

            }
            // When the key is missing, mAdUnit has not yet been assigned on this path, so the
            // posted failure carries its earlier value, which is null on a fresh adapter.
            if (!serverExtras.containsKey(APID_KEY)) {
                AdLogger.debug(LOG_TAG, "Invalid extras - Be sure you have an placement ID specified");
                UI_THREAD_HANDLER.post(new Runnable() {
                    @Override
                    public void run() {
                        MoPubRewardedVideoManager.onRewardedVideoLoadFailure(MillennialRewarded.class, mAdUnit, MoPubErrorCode.INTERNAL_ERROR);
                    }
                });
                return false;
            }
            String siteId = serverExtras.get(DCN_KEY);
            mAdUnit = serverExtras.get(APID_KEY);
            try {
                AppInfo appInfo = new AppInfo().setMediator("mopubsdk");
                // A site id is set only when non-empty. An absent "dcn" and "dcn" = "" both end up
                // as a null site id.
                if (siteId != null && siteId.length() > 0) {
                    appInfo = appInfo.setSiteId(siteId);
                } else {
                    appInfo.setSiteId(null);
                }
                MMSDK.setAppInfo(appInfo);
            } catch (MMException e) {
                AdLogger.errorWithException(LOG_TAG, "exception during initialization", e);
            }
            try {
                // Location is enabled when localExtras holds any non-null "location" value; the
                // value itself is not read.
                MMSDK.setLocationEnabled(localExtras.get("location") != null);
            } catch (MMException e) {
                AdLogger.errorWithException(LOG_TAG, "exception during setting location option", e);
            }
            return true;
        }
        return false;
    }

    @Override
    protected void loadWithSdkInitialized(Activity launcherActivity, Map<String, Object> localExtras, Map<String, String> serverExtras) {
        // The key check is repeated because this path also runs when the SDK was initialized
        // earlier and checkAndInitializeSdk skipped its own check.
        if (!serverExtras.containsKey(APID_KEY)) {
            UI_THREAD_HANDLER.post(new Runnable() {
                @Override
                public void run() {
                    MoPubRewardedVideoManager.onRewardedVideoLoadFailure(MillennialRewarded.class, mAdUnit, MoPubErrorCode.INTERNAL_ERROR);
                }
            });
            return;
        }
        mContext = launcherActivity;
        mAdUnit = serverExtras.get(APID_KEY);
        try {
            // Each load creates a new ad, replacing any earlier reference; a creation error posts
            // INTERNAL_ERROR and leaves no listener attached.
            mMillennialInterstitial = InterstitialAd.createInstance(mAdUnit);
        } catch (MMException e) {
            AdLogger.errorWithException(LOG_TAG, "exception during rewarded ad creation", e);
            UI_THREAD_HANDLER.post(new Runnable() {
                @Override
                public void run() {
                    MoPubRewardedVideoManager.onRewardedVideoLoadFailure(MillennialRewarded.class, mAdUnit, MoPubErrorCode.INTERNAL_ERROR);
                }
            });
            return;
        }
        // The listener is set before load so load results are received. A new listener per load
        // also resets hasClicked for each ad.
        mMillennialInterstitial.setListener(new MillennialRewardedListener());
        mMillennialInterstitial.load(launcherActivity, null);
    }

    @Override
    protected boolean hasVideoAvailable() {
        // False before any load, after onInvalidate, and until the SDK reports the ad ready.
        return mMillennialInterstitial != null && mMillennialInterstitial.isReady();
    }

    @Override
    protected void showVideo() {
        // Nothing is reported when no ad is ready. A show exception is reported as a load failure
        // with VIDEO_PLAYBACK_ERROR, the same as onShowFailed.
        if (hasVideoAvailable()) {
            try {
                mMillennialInterstitial.show(mContext);
            } catch (MMException e) {
                AdLogger.errorWithException(LOG_TAG, "exception while trying to show Rewarded", e);
                UI_THREAD_HANDLER.post(new Runnable() {
                    @Override
                    public void run() {
                        MoPubRewardedVideoManager.onRewardedVideoLoadFailure(MillennialRewarded.class, mAdUnit, MoPubErrorCode.VIDEO_PLAYBACK_ERROR);
                    }
                });
            }
        }
    }

    private class MillennialRewardedListener implements InterstitialAd.InterstitialListener {
        /**
         * Per listener, and therefore per loaded ad, so the reward logic below fires at most once
         * for each ad.
         */
        private boolean hasClicked;

        public MillennialRewardedListener() {
            hasClicked = false;
        }

        @Override
        public void onLoaded(InterstitialAd interstitialAd) {
            AdLogger.debug(LOG_TAG, "rewarded ad - loaded");
            UI_THREAD_HANDLER.post(new Runnable() {
                @Override
                public void run() {
                    MoPubRewardedVideoManager.onRewardedVideoLoadSuccess(MillennialRewarded.class, mAdUnit);
                }
            });
        }

        @Override
        public void onLoadFailed(InterstitialAd interstitialAd, InterstitialAd.InterstitialErrorStatus errorStatus) {
            MoPubErrorCode mopubError;
            // Code 203 means an ad is already loaded; it is only logged, and no failure is
            // reported. Otherwise the code maps to a MoPub error: for example, 2 becomes
            // NO_CONNECTION, 7 becomes UNSPECIFIED, and an unlisted code such as 5 falls to
            // NETWORK_NO_FILL.
            switch (errorStatus.getErrorCode()) {
                case 203:
                    AdLogger.debug(LOG_TAG, "rewarded ad - Attempted to load ads when ads are already loaded");
                    return;

                case 1:
                case 3:
                case 4:
                case 201:
                    mopubError = MoPubErrorCode.INTERNAL_ERROR;
                    break;
                case 2:
                    mopubError = MoPubErrorCode.NO_CONNECTION;
                    break;
                case 7:
                    mopubError = MoPubErrorCode.UNSPECIFIED;
                    break;
                default:
                    mopubError = MoPubErrorCode.NETWORK_NO_FILL;
                    break;
            }
            AdLogger.debug(LOG_TAG, "rewarded ad failed to load - " + mopubError.getMessage());
            // Copied to a final local so the anonymous Runnable can capture the chosen error.
            final MoPubErrorCode failure = mopubError;
            UI_THREAD_HANDLER.post(new Runnable() {
                @Override
                public void run() {
                    MoPubRewardedVideoManager.onRewardedVideoLoadFailure(MillennialRewarded.class, mAdUnit, failure);
                }
            });
        }

        /**
         * MoPub is told about a show failure through the load-failure callback, with
         * VIDEO_PLAYBACK_ERROR.
         */
        @Override
        public void onShowFailed(InterstitialAd interstitialAd, InterstitialAd.InterstitialErrorStatus errorStatus) {
            AdLogger.debug(LOG_TAG, String.format(Locale.ENGLISH, "rewarded ad - show failed (%d): %s",
                    errorStatus.getErrorCode(), errorStatus.getDescription()));
            UI_THREAD_HANDLER.post(new Runnable() {
                @Override
                public void run() {
                    MoPubRewardedVideoManager.onRewardedVideoLoadFailure(MillennialRewarded.class, mAdUnit, MoPubErrorCode.VIDEO_PLAYBACK_ERROR);
                }
            });

        }

        /**
         * The SDK's shown event becomes MoPub's video-started event.
         */
        @Override
        public void onShown(InterstitialAd interstitialAd) {
            AdLogger.debug(LOG_TAG, "rewarded ad - shown");
            UI_THREAD_HANDLER.post(new Runnable() {
                @Override
                public void run() {
                    MoPubRewardedVideoManager.onRewardedVideoStarted(MillennialRewarded.class, mAdUnit);
                }
            });
        }

        @Override
        public void onClicked(InterstitialAd interstitialAd) {
            // Only the first click counts. It reports a click and then completion with a
            // successful reward of NO_REWARD_AMOUNT, labelled with mAdUnit. A viewer who never
            // clicks gets no completion from this adapter, and later clicks only log.
            if (hasClicked) {
                AdLogger.debug(LOG_TAG, "rewarded ad - already clicked! don't track redundant click events");
            } else {
                hasClicked = true;
                AdLogger.debug(LOG_TAG, "rewarded ad - clicked");
                UI_THREAD_HANDLER.post(new Runnable() {
                    @Override
                    public void run() {
                        MoPubRewardedVideoManager.onRewardedVideoClicked(MillennialRewarded.class, mAdUnit);
                        MoPubRewardedVideoManager.onRewardedVideoCompleted(MillennialRewarded.class,
                                mAdUnit,
                                MoPubReward.success(mAdUnit, MoPubReward.NO_REWARD_AMOUNT));
                    }
                });
            }
        }

        @Override
        public void onClosed(InterstitialAd interstitialAd) {
            AdLogger.debug(LOG_TAG, "rewarded ad - closed");
            UI_THREAD_HANDLER.post(new Runnable() {
                @Override
                public void run() {
                    MoPubRewardedVideoManager.onRewardedVideoClosed(MillennialRewarded.class, mAdUnit);
                }
            });
        }

        @Override
        public void onAdLeftApplication(InterstitialAd interstitialAd) {
            AdLogger.debug(LOG_TAG, "rewarded ad - leaving application");
        }

        /**
         * An expired ad is reported as a load failure with VIDEO_NOT_AVAILABLE; hasVideoAvailable
         * then depends on the SDK's isReady.
         */
        @Override
        public void onExpired(InterstitialAd interstitialAd) {
            AdLogger.debug(LOG_TAG, "rewarded ad - expired");
            UI_THREAD_HANDLER.post(new Runnable() {
                @Override
                public void run() {
                    MoPubRewardedVideoManager.onRewardedVideoLoadFailure(MillennialRewarded.class,
                            mAdUnit,
                            MoPubErrorCode.VIDEO_NOT_AVAILABLE);
                }
            });
        }
    }

}
