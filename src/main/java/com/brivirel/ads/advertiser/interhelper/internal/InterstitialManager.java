/*
 * Keeps one process-wide MoPub interstitial, loads it on demand and forwards each of its ad
 * callbacks to every registered listener. Callers take the singleton, call loadInterstitial with a
 * context and ad code, and check isInterstitialReady before showInterstitial. Each successful load
 * restarts a two-hour timer whose task releases the interstitial on the main thread. destroy
 * cancels that timer, releases the interstitial and drops all listeners, but the singleton itself
 * stays.
 */
package com.brivirel.ads.advertiser.interhelper.internal;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.brivirel.ads.advertiser.core.AdLogger;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;

import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Interstitial manager
 */
public class InterstitialManager implements MoPubInterstitial.InterstitialAdListener {
    /**
     * Volatile is what makes the double-checked locking in getInstance correct: other threads
     * cannot see a partly constructed instance.
     */
    private static volatile InterstitialManager instance;
    private MoPubInterstitial interstitial;
    /**
     * A new Timer replaces this one on every load callback, because a cancelled Timer cannot
     * schedule tasks again.
     */
    private Timer timer = new Timer();
    /**
     * As a copy-on-write set, the callback loops can iterate while listeners are added or removed
     * from another thread, and adding the same listener twice keeps one entry.
     */
    private Set<MoPubInterstitial.InterstitialAdListener> listeners;

    private InterstitialManager() {
        listeners = new CopyOnWriteArraySet<>();
    }

    /**
     * Get instance of interstitial manager
     */
    public static InterstitialManager getInstance() {
        // The first check skips the lock once the instance exists; the second check inside the
        // lock stops two racing threads from each creating one.
        if (instance == null) {
            synchronized (InterstitialManager.class) {
                if (instance == null) {
                    instance = new InterstitialManager();
                }
            }
        }
        return instance;
    }

    /**
     * Check if interstitial exist
     *
     * @return true if exist
     */
    public boolean hasInterstitial() {
        return interstitial != null;
    }

    /**
     * Check is interstitial is ready for display.
     *
     * @return true if exist and ready
     */
    public boolean isInterstitialReady() {
        return hasInterstitial() && interstitial.isReady();
    }

    /**
     * Load interstitial with provided ad code
     */
    public void loadInterstitial(Context context, String adCode) {
        AdLogger.debug("InterHelper", "InterstitialManager - loadInterstitial");
        // An existing interstitial keeps the ad code it was built with, so a different adCode
        // passed here has no effect until the interstitial is released.
        if (interstitial != null) {
            AdLogger.info("InterHelper", "InterstitialManager - Interstitial != null. Do not recreate");
            // Only an unready interstitial is loaded again; a ready one is left untouched.
            if (!interstitial.isReady()) {
                interstitial.load();
            } else {
                AdLogger.info("InterHelper", "InterstitialManager - Interstitial is ready. Do not reload");
            }
        } else {
            // The application context keeps the long-lived singleton from holding an activity;
            // registering this manager routes every MoPub callback through the fan-out methods
            // below.
            interstitial = new MoPubInterstitial(context.getApplicationContext(), adCode);
            interstitial.setInterstitialAdListener(this);
            interstitial.load();
        }
    }

    /**
     * Reload interstitial
     */
    public void reloadInterstitial() {
        if (interstitial != null) {
            interstitial.load();
        }
    }

    /**
     * Register interstitial listener
     */
    public void addListener(MoPubInterstitial.InterstitialAdListener listener) {
        listeners.add(listener);
    }

    /**
     * Unregister interstitial listener
     */
    public void removeListener(MoPubInterstitial.InterstitialAdListener listener) {
        listeners.remove(listener);
    }

    /**
     * Show interstitial
     *
     * @return is successfully shown
     */
    public boolean showInterstitial() {
        return interstitial != null && interstitial.show();
    }

    /**
     * Release internal interstitial resources
     */
    public void destroy() {
        AdLogger.info("InterHelper", "InterstitialManager - destroy");
        if (timer != null) {
            // Cancelling here stops a pending timeout from firing after destroy.
            timer.cancel();
        }
        releaseInterstitial();
        // Listeners must be registered again before a later loadInterstitial if callbacks are
        // still wanted.
        listeners.clear();
    }

    @Override
    public void onInterstitialLoaded(MoPubInterstitial interstitial) {
        if (listeners != null) {
            for (MoPubInterstitial.InterstitialAdListener listener : listeners) {
                listener.onInterstitialLoaded(interstitial);
            }
        }

        // reschedule interstitial killer
        if (timer != null) {
            timer.cancel();
        }

        // Each load pushes the deadline out again: 1000 * 60 * 60 * 2 = 7,200,000 ms, so a load at
        // minute 0 followed by another at minute 60 moves the release to minute 180.
        timer = new Timer();
        timer.schedule(new InterstitialTimeoutTask(), 1000 * 60 * 60 * 2);//2 hours
    }

    @Override
    public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {
        // Failures are only forwarded; nothing here retries, so a caller must call
        // loadInterstitial or reloadInterstitial to try again.
        if (listeners != null) {
            for (MoPubInterstitial.InterstitialAdListener listener : listeners) {
                listener.onInterstitialFailed(interstitial, errorCode);
            }
        }
    }

    @Override
    public void onInterstitialShown(MoPubInterstitial interstitial) {
        if (listeners != null) {
            for (MoPubInterstitial.InterstitialAdListener listener : listeners) {
                listener.onInterstitialShown(interstitial);
            }
        }
    }

    @Override
    public void onInterstitialClicked(MoPubInterstitial interstitial) {
        if (listeners != null) {
            for (MoPubInterstitial.InterstitialAdListener listener : listeners) {
                listener.onInterstitialClicked(interstitial);
            }
        }
    }

    @Override
    public void onInterstitialDismissed(MoPubInterstitial interstitial) {
        if (listeners != null) {
            for (MoPubInterstitial.InterstitialAdListener listener : listeners) {
                listener.onInterstitialDismissed(interstitial);
            }
        }
    }

    /**
     * Release internal interstitial resources
     */
    private void releaseInterstitial() {
        // A second call finds the field null and does nothing, so the timeout task and destroy can
        // both reach this.
        if (interstitial != null) {
            interstitial.destroy();
            interstitial = null;
        }
    }

    /**
     * Task that destroys the loaded interstitial when the timer expires.
     */
    private static class InterstitialTimeoutTask extends TimerTask {

        @Override
        public void run() {
            AdLogger.info("InterHelper", "InterstitialManager - Time is over. Need to destroy interstitial");
            // Runs on the Timer's background thread, so the release is handed to the main thread,
            // where the interstitial is shown and checked. It nulls the field, so the next
            // loadInterstitial builds a new interstitial instead of reusing this one.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // The task class is static, so it reaches the manager through getInstance
                    // rather than an outer reference.
                    InterstitialManager.getInstance().releaseInterstitial();
                }
            });
        }
    }
}
