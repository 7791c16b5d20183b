package com.brivirel.sleeptimer.util;

import java.io.IOException;
import java.util.concurrent.Callable;

import org.json.JSONException;
import org.json.JSONObject;

import b.aa;
import b.y;

import com.brivirel.sleeptimer.holders.FlagHolder;
import com.brivirel.sleeptimer.network.HttpClient;

/**
 * Downloads the defaults JSON and applies each field through DefaultSettingsLoader. IOException
 * and JSONException are thrown to the caller.
 */
final class LoadDefaultsCallable implements Callable {

    private final DefaultSettingsLoader settings;

    private LoadDefaultsCallable(DefaultSettingsLoader settings) {
        this.settings = settings;
    }

    public static Callable create(DefaultSettingsLoader settings) {
        return new LoadDefaultsCallable(settings);
    }

    @Override
    public Object call() throws IOException, JSONException {
        final y.a_2 builder = new y.a_2().a("https://settings.example/uploads/defaults.json");
        final aa response = HttpClient.getInstance().execute(builder.a());
        if (response.j() != null && response.j().d()) {
            JSONObject result = new JSONObject(response.h().f());
            settings.applyOnBatteryLock(result);
            settings.applyPluggedInLock(result);
            settings.applyGoToSleepTime(result);
            settings.applyDefaultTimer(result);
            settings.applyBurnProtection(result);
            d.a.a_2.a("Default settings are downloaded");
            // FlagHolder(true) is posted only after all fields are applied. The 304 branch posts
            // FlagHolder(false), and any other result posts nothing.
            org.greenrobot.eventbus.c_2.a().c(new FlagHolder(true));
        } else if (response.j() != null && response.j().c() == 304) {
            d.a.a_2.a("Default settings are not changed on server");
            org.greenrobot.eventbus.c_2.a().c(new FlagHolder(false));
        } else {
            d.a.a_2.a("Downloading of default settings are failed");
        }
        return null;
    }
}
