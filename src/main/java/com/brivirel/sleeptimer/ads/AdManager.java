/*
 * Singleton that switches the session-start interstitial of InterstitialManager off and on around
 * the app's own screens and dialogs. A screen starting or a dialog showing disables it, and their
 * stopping or closing enables it; closing a screen also forces the starting ad. Each session start
 * reloads the shipped ad config and, when Initializer reports the app ad-free, posts an
 * AdDisabledEvent on the default EventBus.
 */
package com.brivirel.sleeptimer.ads;

import com.brivirel.ads.advertiser.amvsinter.InterstitialManager;
import com.brivirel.ads.advertiser.core.AdvertiserManager;
import com.brivirel.sleeptimer.App;
import com.brivirel.sleeptimer.holders.AdDisabledEvent;
import com.brivirel.sleeptimer.util.Initializer;

import org.greenrobot.eventbus.EventBus;

/**
 * The app's switch for its ads: pauses the session-start interstitial while a screen or dialog of
 * its own is in front, shows it when one closes, and tells the screens when ads are off.
 */
public class AdManager {

    private static final class InstanceHolder {
        /**
         * The holder class makes the instance lazily and thread-safely on the first getInstance.
         */
        private static final AdManager instance = new AdManager();
    }

    public static AdManager getInstance() {
        return InstanceHolder.instance;
    }

    private AdManager() {
    }

    /**
     * @return true while the app shows ads (the app is not ad-free)
     */
    public boolean isPremium() {
        // True exactly when Initializer.isAdFree reports false, so onSessionStart posts its event
        // only for an ad-free app.
        return !Initializer.isAdFree(App.getInstance());
    }

    public void pauseAds() {
        InterstitialManager.getInstance().setEnabled(false);
    }

    public void resumeAds() {
        InterstitialManager.getInstance().setEnabled(true);
    }

    /**
     * Shows the session's starting interstitial now, unless its auction is already over.
     */
    public void showInterstitial() {
        InterstitialManager.getInstance().forceShowStartingAd();
    }

    public void onDialogShown() {
        pauseAds();
    }

    public void onDialogClosed() {
        resumeAds();
    }

    /**
     * The starting interstitial is not wanted now.
     */
    public void cancelAd() {
        pauseAds();
    }

    public void onScreenStarted() {
        pauseAds();
    }

    public void onScreenStopped() {
        resumeAds();
    }

    public void onScreenClosed() {
        showInterstitial();
    }

    /**
     * Each session refreshes the ad config; screens are told when ads are off.
     */
    public void onSessionStart() {
        AdvertiserManager.getInstance(App.getInstance()).loadConfig(App.AD_CONFIG);
        if (!isPremium()) {
            EventBus.getDefault().post(new AdDisabledEvent());
        }
    }

    public void onSessionStop() {
        // Ending a session enables the interstitial again, so a pause left by a screen or dialog
        // does not carry over into the next session.
        resumeAds();
    }
}
