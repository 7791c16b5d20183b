/*
 * Downloads the defaults JSON once on a background thread through the shared HttpClient and hands
 * each field to DefaultSettingsLoader. A successful network response is parsed and applied, a 304
 * only logs and closes, and any other response is logged as a failure. A body that is not a JSON
 * object throws before any field is applied.
 */
package com.brivirel.sleeptimer.util;

import java.io.IOException;
import java.util.concurrent.Callable;

import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.Request;
import okhttp3.Response;

import com.brivirel.sleeptimer.holders.AppConfigDownloadedEvent;
import com.brivirel.sleeptimer.network.HttpClient;

import org.greenrobot.eventbus.EventBus;

import timber.log.Timber;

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
        final Request.Builder builder = new Request.Builder().url(DefaultSettingsLoader.defaultsUrl);
        final Response response = HttpClient.getInstance().execute(builder.build());
        // networkResponse is null when OkHttp served the response from cache alone, so such a
        // response falls through to the failure branch.
        if (response.networkResponse() != null && response.networkResponse().isSuccessful()) {
            // string() reads the whole body and closes it, so this branch needs no explicit close.
            JSONObject result = new JSONObject(response.body().string());
            settings.applyOnBatteryLock(result);
            settings.applyPluggedInLock(result);
            settings.applyGoToSleepTime(result);
            settings.applyDefaultTimer(result);
            settings.applyBurnProtection(result);
            Timber.d("Default settings are downloaded");
            // AppConfigDownloadedEvent(true) is posted only after all fields are applied. The 304
            // branch posts AppConfigDownloadedEvent(false), and any other result posts nothing.
            EventBus.getDefault().post(new AppConfigDownloadedEvent(true));
        } else if (response.networkResponse() != null && response.networkResponse().code() == 304) {
            Timber.d("Default settings are not changed on server");
            response.close();
            EventBus.getDefault().post(new AppConfigDownloadedEvent(false));
        } else {
            Timber.d("Downloading of default settings are failed");
            response.close();
        }
        // The callable's result is unused; only the preference writes and the posted event matter.
        return null;
    }
}
