/*
 * Reacts to session events from SessionTracker. A start clears the permission-request flag,
 * recomputes the static sessionActive flag, loads default settings and the sleep timer, notifies
 * AdManager and, for MainActivity, refreshes its RewardedManager; a stop releases playback and
 * saves the current timer id; a finish notifies AdManager.
 */
package com.brivirel.sleeptimer.session;

import android.app.Activity;

import com.brivirel.sleeptimer.activity.MainActivity;
import com.brivirel.sleeptimer.ads.AdManager;
import com.brivirel.sleeptimer.ads.RewardedManager;
import com.brivirel.sleeptimer.manager.PlaybackService;
import com.brivirel.sleeptimer.manager.SleepTimerController;
import com.brivirel.sleeptimer.util.AppPreferences;
import com.brivirel.sleeptimer.util.DefaultSettingsLoader;
import com.brivirel.sleeptimer.util.PermissionUtils;
import com.brivirel.sleeptimer.util.SessionTracker;

import timber.log.Timber;

public class SessionCallbacks implements SessionTracker.SessionListener {

    /**
     * Static, so the value is shared by all instances and lasts between sessions until the next
     * start overwrites it.
     */
    private static boolean sessionActive = false;

    @Override
    public void onSessionStarted(Activity activity) {
        Timber.d("SESSION_LOG onSessionStart " + activity.getClass().getSimpleName());

        PermissionUtils.permissionRequested = false;
        // True only when checkLocationPermission returns false and the location pre-permission has
        // not been shown; recomputed at every start and read through isSessionActive.
        sessionActive = !PermissionUtils.checkLocationPermission(activity) && !AppPreferences.getInstance().isLocationPrepermissionShown();

        DefaultSettingsLoader.getInstance().loadDefaults();
        SleepTimerController.getInstance().load();
        AdManager.getInstance().onSessionStart();

        // Only MainActivity supplies a RewardedManager. It is refreshed, and any pending load
        // callback is dropped.
        if (activity instanceof MainActivity) {
            RewardedManager rewardedManager = RewardedManager.from(activity);
            if (rewardedManager != null) {
                rewardedManager.refresh();
                rewardedManager.setLoadCallback(null);
            }
        }

    }

    @Override
    public void onSessionStopped(Activity activity) {
        Timber.d("SESSION_LOG onSessionMayStop " + activity.getClass().getSimpleName());
        PlaybackService.getInstance().release();
        SleepTimerController.getInstance().saveCurrentTimerId();
    }

    @Override
    public void onSessionFinished() {
        Timber.d("SESSION_LOG onSessionStop");
        AdManager.getInstance().onSessionStop();
    }

    public static boolean isSessionActive() {
        return sessionActive;
    }
}
