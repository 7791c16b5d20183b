/*
 * Lazily created singleton over the private "prefs" SharedPreferences of the App instance. Getters
 * fall back to fixed defaults, and setters write with apply, which commits asynchronously.
 */
package com.brivirel.sleeptimer.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.brivirel.sleeptimer.App;

public class AppPreferences {

    private SharedPreferences prefs;

    private AppPreferences() {
        prefs = App.getInstance().getSharedPreferences("prefs", Context.MODE_PRIVATE);
    }

    public static AppPreferences getInstance() {
        return InstanceHolder.instance;
    }

    private static class InstanceHolder {
        /**
         * The holder class is initialised on the first getInstance call, so the instance is built
         * once, lazily, under the JVM's class-initialisation lock.
         */
        private static final AppPreferences instance = new AppPreferences();
    }

    public long getLastPlaylistId() {
        return prefs.getLong("lastPlaylistId", 0);
    }

    public void setLastPlaylistId(long id) {
        prefs.edit().putLong("lastPlaylistId", id).apply();
    }

    public void setLocationPrepermissionShown(boolean value) {
        prefs.edit().putBoolean("location_prepermission_shown", value).apply();
    }

    public boolean isLocationPrepermissionShown() {
        return prefs.getBoolean("location_prepermission_shown", false);
    }

    public int getDefaultTimer() {
        return prefs.getInt("default_timer", 30);
    }

    public void setDefaultTimer(int duration) {
        // A zero duration is ignored, so a stored timer is never overwritten with 0.
        if(duration == 0) {
            return;
        }

        prefs.edit().putInt("default_timer", duration).apply();
    }

    public boolean isDefaultTimerUnset() {
        // Reads with -1 as a sentinel, so this is true only when no timer has been stored;
        // getDefaultTimer returns 30 in that case.
        return prefs.getInt("default_timer", -1) == -1;
    }

    public boolean isFirstReminder() {
        return prefs.getBoolean("first_reminder", false);
    }

    public void setFirstReminder(boolean firstReminder) {
        prefs.edit().putBoolean("first_reminder", firstReminder).apply();
    }

    public boolean isPreloaded() {
        return prefs.getBoolean("is_preloaded", false);
    }

    public void setPreloaded(boolean value) {
        prefs.edit().putBoolean("is_preloaded", value).apply();
    }

    public void setDefaultBurnInProtection(boolean isProtect) {
        prefs.edit().putBoolean("default_burn_in_protection", isProtect).apply();
    }

    public boolean isDefaultBurnInProtection() {
        return prefs.getBoolean("default_burn_in_protection", true);
    }
}
