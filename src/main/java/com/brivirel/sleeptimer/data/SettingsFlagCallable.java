/*
 * Shared Callable that runs ServerSync.fetchLists and returns its result, letting
 * SoundDownloads.reloadSounds start that fetch on a Bolts background thread.
 */
package com.brivirel.sleeptimer.data;

import com.brivirel.sleeptimer.network.ServerSync;

import java.util.concurrent.Callable;

final class SettingsFlagCallable implements Callable<Boolean> {
    private static final SettingsFlagCallable INSTANCE = new SettingsFlagCallable();

    private SettingsFlagCallable() {}

    public static Callable<Boolean> getInstance() {
        return INSTANCE;
    }

    @Override
    public Boolean call() {
        return ServerSync.fetchLists();
    }
}
