/*
 * Base for the main screen's rewarded video. Subclasses implement loading, showing and the
 * lifecycle calls, while this class holds the shared state, the id of the sound being unlocked and
 * the listeners. Listeners are kept as weak references, so one nobody else holds can be collected.
 * from returns null for any activity but MainActivity, so callers must check for it.
 */
package com.brivirel.sleeptimer.ads;

import android.app.Activity;
import android.os.Bundle;

import com.brivirel.sleeptimer.activity.MainActivity;
import com.mopub.mobileads.MoPubErrorCode;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The rewarded video of the main screen: its load state, and listeners held weakly so a screen
 * that goes away is not kept.
 */
public abstract class RewardedManager {

    public enum State {
        IDLE, LOADING, LOADED, SHOWING, ERROR
    }

    public interface Listener {
        void onLoadStart();

        void onLoadSuccess();

        void onLoadFailed(MoPubErrorCode errorCode);

        void onShowStart();

        void onPlaybackError(MoPubErrorCode errorCode);

        void onClosed();

        void onRewarded();
    }

    public interface LoadCallback {
        void onLoaded();
    }

    protected State state = State.IDLE;
    /**
     * Copy-on-write iterators walk a snapshot, so removeListener may remove entries while it
     * iterates.
     */
    protected List<WeakReference<Listener>> listeners = new CopyOnWriteArrayList<>();
    /**
     * The id of the sound whose reward the video being shown unlocks.
     */
    protected String key;

    /**
     * @return the main screen's rewarded manager, or null for another screen
     */
    public static RewardedManager from(Activity activity) {
        return activity instanceof MainActivity ? ((MainActivity) activity).getRewardedManager() : null;
    }

    public abstract void load(LoadCallback callback);

    public abstract void show(String key);

    public abstract void onSaveState(Bundle outState);

    public abstract void onResume();

    public abstract void onPause();

    public abstract void onStart();

    public abstract void onStop();

    public abstract void onDestroy();

    public abstract boolean isReady();

    /**
     * Loads the next video.
     */
    public void refresh() {
        // No callback is passed, so nobody is told when this load finishes.
        load(null);
    }

    /**
     * Replaces the callback told when a video has loaded; null drops it.
     */
    public void setLoadCallback(LoadCallback callback) {
        // Goes through load, so setting a callback also starts a load.
        load(callback);
    }

    public void addListener(Listener listener) {
        // Adding the same listener twice holds it twice.
        listeners.add(new WeakReference<>(listener));
    }

    public void removeListener(Listener listener) {
        Iterator<WeakReference<Listener>> it = listeners.iterator();
        while (it.hasNext()) {
            WeakReference<Listener> ref = it.next();
            // Also drops entries whose listener has been collected; every matching entry is
            // removed, duplicates included.
            if (ref.get() == null || ref.get() == listener) {
                listeners.remove(ref);
            }
        }
    }

    protected String getAdUnitId() {
        return "rewarded-video";
    }
}
