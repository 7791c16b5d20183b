/*
 * Keeps the interstitial configuration and the session's show statistics behind one shared
 * instance. The constructor restores the last config from default SharedPreferences as JSON, or
 * starts with an empty InterConfig. loadConfig asks AppSettings for a fresh copy, and this object
 * receives the result as its callback. A successful result replaces and persists the config before
 * listeners hear onConfigLoaded; a not-modified result keeps the config and still reports loaded;
 * a failure reports onConfigLoadFailed. canShowInter combines the config limits with the in-memory
 * show count and last show time, which are never persisted.
 */
package com.brivirel.ads.advertiser.interhelper;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.brivirel.ads.advertiser.core.AdLogger;
import com.brivirel.ads.advertiser.interhelper.data.InterConfig;
import com.brivirel.settings.AppSettings;
import com.brivirel.settings.ConfigRequest;
import com.brivirel.settings.ConfigResult;
import com.google.gson.Gson;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.TimeUnit;

public class InterConfigManager implements ConfigRequest.Callback<InterConfig> {

    private static final String logTag = InterConfig.class.getSimpleName();

    /**
     * Volatile so that the double-checked locking in getInstance hands other threads a fully
     * constructed object.
     */
    private static volatile InterConfigManager instance;
    private Context context;

    /**
     * A copy-on-write set lets the callback loops iterate while listeners are added or removed,
     * and a listener added twice is held once.
     */
    private Set<InterConfigListener> listeners = new CopyOnWriteArraySet<>();

    private InterConfig config;

    /**
     * The show count and last show time (epoch milliseconds) live only in memory;
     * InterstitialHelper resets them at session start.
     */
    private int showedTimes;
    private long lastShowTime;

    /**
     * Only the first call's context is used; later calls ignore the argument and return the same
     * instance.
     */
    public static InterConfigManager getInstance(@NonNull Context context) {
        // Double check locker
        InterConfigManager localInstance = instance;
        if (localInstance == null) {
            synchronized (InterConfigManager.class) {
                localInstance = instance;
                if (localInstance == null) {
                    localInstance = new InterConfigManager(context);
                    instance = localInstance;
                }
            }
        }
        return localInstance;
    }

    @Nullable
    public static InterConfigManager getInstanceOrNull() {
        return instance;
    }

    private InterConfigManager(@NonNull Context context) {
        this.context = context.getApplicationContext();

        // config
        SharedPreferences sPref = PreferenceManager.getDefaultSharedPreferences(context);
        // This is the same key that saveConfig writes, so a config saved earlier is in place
        // before any loadConfig result arrives.
        String jsonConfig = sPref.getString("optimizer_inter_config", null);
        if (jsonConfig != null) {
            config = new Gson().fromJson(jsonConfig, InterConfig.class);
        } else {
            config = new InterConfig();
        }
    }

    public void addListener(@NonNull InterConfigListener listener) {
        listeners.add(listener);
    }

    public void removeListener(@NonNull InterConfigListener listener) {
        listeners.remove(listener);
    }

    void loadConfig(@NonNull String configKey) {
        AppSettings.get(context)
                .load(configKey, InterConfig.class, this);
    }

    /**
     * The in-memory config is swapped first and its JSON is then stored through apply(), so reads
     * see the new values at once.
     */
    private void saveConfig(@NonNull InterConfig config) {
        this.config = config;
        String jsonConfig = new Gson().toJson(this.config);
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putString("optimizer_inter_config", jsonConfig)
                .apply();
    }

    /**
     * All three checks must hold: ads enabled, fewer shows than the maximum, and a last show older
     * than the interval. For example, with an interval of 60, a max of 3, showedTimes 2 and a show
     * 30 seconds ago, the time check fails; after a reset to 0 it passes.
     */
    public boolean canShowInter() {
        return isInterAdEnabled() && getShowedTimes() < getMaxInterAdShows()
                && getLastShowTime() < System.currentTimeMillis() - TimeUnit.SECONDS.toMillis(getInterInterval());
    }

    public void incrementShowedTimes() {
        setShowedTimes(getShowedTimes() + 1);
    }

    public void resetShowedTimes() {
        setShowedTimes(0);
    }

    public void setShowedTimes(int showedTimes) {
        this.showedTimes = showedTimes;
        AdLogger.debug("InterHelper", logTag + " - Inter Showed times: " + this.showedTimes);
    }

    public int getShowedTimes() {
        return showedTimes;
    }

    public void setLastShowTime(long lastShowTime) {
        // Logs the seconds between the previous and the new value before overwriting; after a
        // reset to 0 this is the time since the epoch.
        AdLogger.debug("InterHelper", logTag + " - Time from last Inter show: " + (lastShowTime - this.lastShowTime) / 1000 + " seconds");
        this.lastShowTime = lastShowTime;
    }

    public long getLastShowTime() {
        return lastShowTime;
    }

    public boolean isInterAdEnabled() {
        return config.isInterAdEnabled();
    }

    public boolean hasAnyEventEnabled() {
        return config.hasAnyEventEnabled();
    }

    public int getInterInterval() {
        return config.getInterInterval();
    }

    public int getMaxInterAdShows() {
        return config.getMaxInterAdShows();
    }

    public String getEventConfig(String event) {
        return config.get(event);
    }

    /**
     * Saving before the loop means listeners that read this manager already see the new values.
     */
    @Override
    public void onSuccess(@NonNull ConfigResult<InterConfig> result) {
        AdLogger.debug("InterHelper", "config updated");
        //config was updated, local config must be updated too
        saveConfig(result.getConfig());

        for (InterConfigListener listener : listeners) {
            listener.onConfigLoaded();
        }
    }

    /**
     * The current config is kept, but listeners are still told it loaded so that waiting code can
     * proceed.
     */
    @Override
    public void onNotModified() {
        AdLogger.debug("InterHelper", "config has no updates");
        for (InterConfigListener listener : listeners) {
            listener.onConfigLoaded();
        }
    }

    @Override
    public void onFailure(ConfigRequest<InterConfig> request, Throwable throwable) {
        AdLogger.debug("InterHelper", "config loading failed");
        for (InterConfigListener listener : listeners) {
            listener.onConfigLoadFailed();
        }
    }

    public interface InterConfigListener {
        void onConfigLoaded();

        void onConfigLoadFailed();
    }
}
