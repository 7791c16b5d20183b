/*
 * Lazily created singleton over the private "realm_prefs" SharedPreferences. It stores two long
 * counters, each reading 0 when never set; writes use apply, which commits asynchronously.
 */
package com.brivirel.sleeptimer.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.brivirel.sleeptimer.App;

public class RealmPreferences {

    private SharedPreferences prefs;

    private RealmPreferences() {
        prefs = App.getInstance().getSharedPreferences("realm_prefs", Context.MODE_PRIVATE);
    }

    public static RealmPreferences getInstance() {
        return InstanceHolder.instance;
    }

    private static class InstanceHolder {
        /**
         * The holder class builds the instance on the first getInstance call, under the JVM's
         * class-initialisation lock.
         */
        private static final RealmPreferences instance = new RealmPreferences();
    }

    public long getPlaylistLastId() {
        return prefs.getLong("playlist_last_id", 0);
    }

    public void setPlaylistLastId(long lastId) {
        prefs.edit().putLong("playlist_last_id", lastId).apply();
    }

    public long getSoundConfigLastId() {
        return prefs.getLong("sound_config_last_id", 0);
    }

    public void setSoundConfigLastId(long lastId) {
        prefs.edit().putLong("sound_config_last_id", lastId).apply();
    }
}
