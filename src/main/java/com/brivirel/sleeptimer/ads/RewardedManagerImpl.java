/*
 * Implements RewardedManager on MoPub rewarded videos. load starts a request only while an
 * unviewed reward exists, and MoPub's callbacks then move the inherited state between LOADING,
 * LOADED, SHOWING, IDLE and ERROR while notifying each listener that is still referenced. Starting
 * a video pauses the app's other ads through AdManager; a close or a playback error resumes them.
 * The key passed to show is kept so that a confirmed reward can be marked viewed on Sound, and
 * each close starts preloading the next video.
 */
package com.brivirel.sleeptimer.ads;

import android.app.Activity;
import android.os.Bundle;

import com.brivirel.ads.advertiser.amvsinter.InterstitialManager;
import com.brivirel.sleeptimer.data.Sound;
import com.mopub.common.MoPubReward;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubRewardedVideoListener;
import com.mopub.mobileads.MoPubRewardedVideos;

import timber.log.Timber;

import java.lang.ref.WeakReference;
import java.util.Set;

/**
 * Bridges MoPub rewarded-video callbacks to the RewardedManager state and its weakly held
 * listeners. The lifecycle hooks are intentionally empty.
 */
public class RewardedManagerImpl extends RewardedManager implements MoPubRewardedVideoListener {

    private Activity         activity;
    private LoadCallback     loadCallback;

    public RewardedManagerImpl(Activity activity) {
        this.activity = activity;
        MoPubRewardedVideos.initializeRewardedVideo(activity);
        // Registers this object as MoPub's rewarded-video listener, so the callbacks below arrive
        // here.
        MoPubRewardedVideos.setRewardedVideoListener(this);
    }

    @Override
    public void load(LoadCallback callback) {
        // Returns before storing the callback, so the callback is never called when no reward is
        // left to watch.
        if (!Sound.hasUnviewedReward())
            return;

        // Replaced even while a load is in flight, so only the latest caller hears about success.
        loadCallback = callback;
        // Skipping while LOADING stops repeated calls from issuing duplicate requests; state
        // changes only after the listeners are told.
        if (state != State.LOADING) {
            MoPubRewardedVideos.loadRewardedVideo(getAdUnitId());
            for (WeakReference<Listener> ref : listeners) {
                if (ref.get() != null)
                    ref.get().onLoadStart();
            }

            state = State.LOADING;
            Timber.d("RewardedManagerImpl onRewardedVideoStartLoading");
        }
    }

    @Override
    public void show(String key) {
        // Stored before showing so onRewardedVideoCompleted knows which key to mark; availability
        // is not checked here.
        this.key = key;
        MoPubRewardedVideos.showRewardedVideo(getAdUnitId());
    }

    @Override
    public void onSaveState(Bundle outState) {
        // do nothing
    }

    @Override
    public void onResume() {
        // do nothing
    }

    @Override
    public void onPause() {
        // do nothing
    }

    @Override
    public void onStart() {
        // do nothing
    }

    @Override
    public void onStop() {
        // do nothing
    }

    @Override
    public void onDestroy() {
        // do nothing
    }

    @Override
    public boolean isReady() {
        return MoPubRewardedVideos.hasRewardedVideo(getAdUnitId());
    }


    @Override
    public void onRewardedVideoLoadSuccess(String adUnitId) {
        state = State.LOADED;
        for (WeakReference<Listener> ref : listeners) {
            if (ref.get() != null)
                ref.get().onLoadSuccess();
        }

        // Not cleared afterwards, so it stays until a later load call replaces it.
        if (loadCallback != null)
            loadCallback.onLoaded();

        Timber.d("RewardedManagerImpl onRewardedVideoLoadSuccess");
    }

    @Override
    public void onRewardedVideoLoadFailure(String adUnitId, MoPubErrorCode errorCode) {
        // ERROR rather than LOADING lets a later load call issue a fresh request; the load
        // callback is not called on failure.
        state = State.ERROR;
        Timber.d("RewardedManagerImpl " + errorCode.getMessage() + " KEY: " + adUnitId);

        for (WeakReference<Listener> ref : listeners) {
            if (ref.get() != null)
                ref.get().onLoadFailed(errorCode);
        }
    }

    @Override
    public void onRewardedVideoStarted(String adUnitId) {
        state = State.SHOWING;
        AdManager.getInstance().pauseAds();

        for (WeakReference<Listener> ref : listeners) {
            if (ref.get() != null)
                ref.get().onShowStart();
        }
        Timber.d("RewardedManagerImpl onRewardedVideoStarted");
    }

    @Override
    public void onRewardedVideoPlaybackError(String adUnitId, MoPubErrorCode errorCode) {
        state = State.ERROR;
        for (WeakReference<Listener> ref : listeners) {
            if (ref.get() != null)
                ref.get().onPlaybackError(errorCode);
        }

        AdManager.getInstance().resumeAds();
        Timber.d("RewardedManagerImpl onRewardedVideoPlaybackError");
    }

    @Override
    public void onRewardedVideoClosed(String adUnitId) {
        state = State.IDLE;
        for (WeakReference<Listener> ref : listeners) {
            if (ref.get() != null)
                ref.get().onClosed();
        }

        // Preloads the next video. When an unviewed reward remains, this also replaces any earlier
        // callback with null; otherwise nothing happens.
        load(null);

        AdManager.getInstance().resumeAds();
        // The interstitial is shown only while its auction is not yet completed.
        if (!InterstitialManager.getInstance().isAuctionCompleted())
            AdManager.getInstance().showInterstitial();

        Timber.d("RewardedManagerImpl onRewardedVideoClosed");
    }

    @Override
    public void onRewardedVideoCompleted(Set<String> adUnitIds,
                                         MoPubReward reward) {
        // IDLE whether or not the reward is confirmed; an unconfirmed reward notifies no listener
        // and marks nothing.
        state = State.IDLE;
        if (reward.isSuccessful()) {
            for(WeakReference<Listener> ref : listeners) {
                if(ref.get() != null)
                    ref.get().onRewarded();
            }

            // key is not cleared, so it stays set until the next show call.
            if(key != null)
                Sound.markRewardViewed(key);
            Timber.d("RewardedManagerImpl onRewardedVideoCompleted");

        } else {
            Timber.d("RewardedManagerImpl onRewardedVideoCompleted !!!Unconfirmed!!!");
        }
    }

}
