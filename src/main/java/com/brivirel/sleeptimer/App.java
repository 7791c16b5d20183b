package com.brivirel.sleeptimer;

import android.app.Application;

import com.brivirel.ads.advertiser.DeviceIds;
import com.brivirel.am3.Am3Facade;
import com.brivirel.am3.core.AdSettings;
import com.brivirel.am3.core.AmConfig;
import com.brivirel.relaxing.sounds.sleep.timer.R;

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
        Am3Facade.init(this, new AmConfig.Builder().build(), new AdSettings(getString(R.string.am3_api_key),
                getString(R.string.am3_secret_key), DeviceIds.getDeviceId(this)));
    }
}
