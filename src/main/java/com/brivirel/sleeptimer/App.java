package com.brivirel.sleeptimer;

import android.app.Application;

import timber.log.Timber;

/**
 * The application: the one instance, and the place where each part of the program is started.
 */
public class App extends Application {

    private static App instance;

    public static App getInstance() {
        return instance;
    }

    /**
     * The same accessor as {@link #getInstance()}, under the name most callers use.
     */
    public static App a() {
        return getInstance();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        if (Timber.treeCount() == 0) {
            Timber.plant(new Timber.DebugTree());
        }
    }
}
