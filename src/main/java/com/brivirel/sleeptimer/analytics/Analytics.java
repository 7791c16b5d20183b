/*
 * Static helpers that each report one named event to FlurryLogger with at most one parameter. log
 * leaves the parameter map empty when the key is null; otherwise it stores the value even when the
 * value is null.
 */
package com.brivirel.sleeptimer.analytics;

import android.content.Intent;

import com.brivirel.ads.advertiser.core.FlurryLogger;
import com.brivirel.sleeptimer.data.Playlist;
import com.brivirel.sleeptimer.util.SoundNameFormatter;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's analytics: each call reports one event with its parameters.
 */
public class Analytics {

    private static void log(String event, String key, String value) {
        Map<String, String> params = new HashMap<>();
        if (key != null) {
            params.put(key, value);
        }
        FlurryLogger.logEvent(event, params);
    }

    /**
     * The app was opened from a notification; its "start_from" extra names which.
     */
    public static void logAppStart(Intent intent) {
        // getExtras is read with no null check, so the intent must carry extras; a missing
        // "start_from" is sent as the text "null".
        log("App_Start_From", "start_from", String.valueOf(intent.getExtras().get("start_from")));
    }

    /**
     * The location permission flow ended.
     */
    public static void logLocationPermissionAnswered() {
        log("Location_Permission_Answered", null, null);
    }

    public static void logNightStandOpened() {
        log("Night_Stand_Opened", null, null);
    }

    public static void logNightStandIdle(int orientation) {
        // The orientation int is sent as its decimal text.
        log("Night_Stand_Idle", "orientation", String.valueOf(orientation));
    }

    public static void logFavoriteAdded(Playlist playlist) {
        // The playlist's sound names are joined into one value by SoundNameFormatter.
        log("Favorite_Added", "sounds", SoundNameFormatter.joinSoundNames(playlist));
    }

    public static void logTimerSet(String timer) {
        log("Timer_Set", "timer", timer);
    }

    public static void logSoundAdded(String sound) {
        log("Sound_Added", "sound", sound);
    }

    public static void logSoundPlayed(String sound) {
        log("Sound_Played", "sound", sound);
    }
}
