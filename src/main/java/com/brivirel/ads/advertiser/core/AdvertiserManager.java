/*
 * Holds the advertiser config as a process-wide singleton. It starts from the JSON last saved in
 * default shared preferences, is refreshed by loadConfig through AppSettings, and on each outcome
 * notifies every registered listener. A successful load replaces and persists the config before
 * listeners run, so onConfigUpdated handlers read the new values.
 */
package com.brivirel.ads.advertiser.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.brivirel.ads.advertiser.core.config.AdConfig;
import com.brivirel.settings.AppSettings;
import com.brivirel.settings.ConfigRequest;
import com.brivirel.settings.ConfigResult;
import com.google.gson.Gson;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Manager of Advertiser modules. Controls callbacks and config.
 */

public class AdvertiserManager {

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully constructed manager
     * to other threads.
     */
    private static volatile AdvertiserManager instance;

    private Context context;

    private ConfigCallback callback;
    private Set<AdvertiserListener> listeners;

    private AdConfig config;

    /**
     * Only the first call's context is used; later calls return the existing instance and ignore
     * their argument.
     */
    public static AdvertiserManager getInstance(Context context) {

        AdvertiserManager localInstance = instance;

        if (localInstance == null) {
            synchronized (AdvertiserManager.class) {
                localInstance = instance;
                if (localInstance == null) {
                    instance = localInstance = new AdvertiserManager(context);
                }
            }
        }

        return localInstance;
    }

    private AdvertiserManager(Context context) {
        // The application context is kept so the singleton does not hold on to the caller's
        // activity.
        this.context = context.getApplicationContext();
        callback = new ConfigCallback();
        // A copy-on-write set lets listeners add or remove themselves while a callback loop is
        // iterating, and registering the same listener twice keeps a single entry.
        listeners = new CopyOnWriteArraySet<AdvertiserListener>();
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this.context);
        String jsonPref = sp.getString("advertiser_ad_config", null);

        if (jsonPref != null) {
            config = new Gson().fromJson(jsonPref, AdConfig.class);
        } else {
            // With nothing saved, the config is an empty map, so banner ads read as enabled.
            config = new AdConfig();
        }
    }

    public void addListener(AdvertiserListener advertiserListener) {
        listeners.add(advertiserListener);
    }

    public void removeListener(AdvertiserListener advertiserListener) {
        listeners.remove(advertiserListener);
    }

    public void loadConfig(String url) {
        AppSettings.get(context).load(url, AdConfig.class, callback);
    }

    private void saveConfig(AdConfig adConfig) {
        config = adConfig;
        String jsonString = new Gson().toJson(config);
        // apply() writes to disk asynchronously; the in-memory config has already been replaced
        // above.
        PreferenceManager
                .getDefaultSharedPreferences(context)
                .edit()
                .putString("advertiser_ad_config", jsonString)
                .apply();
    }


    public boolean isBannerAdsEnabled() {
        return config.isBannerAdsEnabled();
    }


    public interface AdvertiserListener {

        void onConfigUpdated();

        void onConfigFailed();

        void onConfigLoading();
    }

    private class ConfigCallback implements ConfigRequest.Callback<AdConfig> {

        @Override
        public void onSuccess(ConfigResult<AdConfig> result) {
            saveConfig(result.getConfig());
            for (AdvertiserListener listener : listeners) {
                listener.onConfigUpdated();
            }
            Log.d("CONFIG", "[Advertiser] callbacks size = " + listeners.size());
        }

        @Override
        public void onNotModified() {
            for (AdvertiserListener listener : listeners) {
                listener.onConfigLoading();
            }
        }

        @Override
        public void onFailure(ConfigRequest<AdConfig> request, Throwable e) {
            for (AdvertiserListener listener : listeners) {
                listener.onConfigFailed();
            }
        }

    }
}
