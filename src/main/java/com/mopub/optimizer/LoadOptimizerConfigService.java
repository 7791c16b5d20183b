/*
 * Fetches a JSON optimizer configuration over HTTP on an IntentService worker thread. It merges
 * the result with values cached in the default SharedPreferences and pushes everything into the
 * OptimizerConfig singleton. loadConfig starts the service with the URL and a start time, and
 * onHandleIntent passes them to loadConfigFromUrl. That method reads the cached values, sends a
 * conditional request keyed on the stored ETag, and on a fresh 200 response overlays and saves
 * whichever fields are present. It then applies every value to OptimizerConfig and sends a local
 * broadcast reporting how long the load took.
 */
package com.mopub.optimizer;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoadOptimizerConfigService extends IntentService {

    /**
     * The only action onHandleIntent acts on; intents carrying any other action are ignored.
     */
    public static final String ACTION_LOAD_AD_CONFIG = "com.brivirel.ads.advertiser.base.LOAD_AD_CONFIG";
    public static final String AD_CONFIG_URL = "AD_CONFIG_URL";
    public static final String CALL_START_TIMESTAMP = "CALL_START_TIMESTAMP";

    /**
     * Broadcast through LocalBroadcastManager at the end of every load, whether the network step
     * succeeded, was skipped or failed.
     */
    public static final String OPTIMIZER_CONFIG_LOADED_ACTION = "com.brivirel.ads.advertiser.base.OPTIMIZER_CONFIG_LOADED_ACTION";
    /**
     * Extra on the completion broadcast holding the elapsed milliseconds since loadConfig was
     * called.
     */
    public static final String DURATION_PARAM = "loadingDuration";

    /**
     * Copied from each intent before its load runs, so the completion broadcast can report elapsed
     * time for that request.
     */
    private long callStartTimestamp;

    /**
     * Stamps the intent with the current wall-clock time, so the reported duration includes any
     * time the intent waited in the service queue.
     */
    public static void loadConfig(Context context, String configUrl) {
        Intent intent = new Intent(context, LoadOptimizerConfigService.class);
        intent.setAction(ACTION_LOAD_AD_CONFIG);
        intent.putExtra(AD_CONFIG_URL, configUrl);
        intent.putExtra(CALL_START_TIMESTAMP, System.currentTimeMillis());
        context.startService(intent);
    }

    public LoadOptimizerConfigService() {
        super("LoadOptimizerConfigService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if(Log.isLoggable("Optimizer", Log.DEBUG)) {
            Log.d("Optimizer", "LoadConfigService - onCreate");
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if(Log.isLoggable("Optimizer", Log.DEBUG)) {
            Log.d("Optimizer", "LoadConfigService - onHandleIntent");
        }
        if (intent != null) {
            final String action = intent.getAction();
            switch (action) {
                case ACTION_LOAD_AD_CONFIG:
                    // Falls back to 0 when the extra is absent, in which case the reported
                    // duration equals the current epoch time.
                    callStartTimestamp = intent.getLongExtra(CALL_START_TIMESTAMP, 0);
                    loadConfigFromUrl(intent.getStringExtra(AD_CONFIG_URL));
                    break;
            }
        }
    }

    @Override
    public void onDestroy() {
        if(Log.isLoggable("Optimizer", Log.DEBUG)) {
            Log.d("Optimizer", "LoadConfigService - onDestroy");
        }
        super.onDestroy();
    }

    private void loadConfigFromUrl(String configUrl) {
        // Cached values from an earlier successful load form the baseline, and the OptimizerConfig
        // constants fill in when nothing is cached, so a failed or skipped request still produces
        // a complete configuration.
        final SharedPreferences defaultPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        boolean isEnabled = defaultPreferences.getBoolean("is_enabled",
                OptimizerConfig.IS_OPTIMIZING_ENABLED);
        long defaultPreCacheInterval = defaultPreferences.getLong("default_banner_preload_interval",
                OptimizerConfig.PRE_CACHE_TIME_MILLISECONDS);
        String countryIntervals = defaultPreferences.getString("banner_preload_interval_by_country",
                null);

        boolean isQuickBannerEnabled = defaultPreferences.getBoolean("qb_is_enabled",
                OptimizerConfig.IS_QUICK_BANNER_ENABLED);
        String quickBannerPhoneKey = defaultPreferences.getString("qb_phone_adunit",
                null);
        String quickBannerTabletKey = defaultPreferences.getString("qb_tablet_adunit",
                null);
        long defaultQuickBannerTimeLimit = defaultPreferences.getLong("qb_default_loading_time_limit",
                OptimizerConfig.QUICK_BANNER_TIME_LIMIT_MILLISECONDS);
        String countryQuickBannerLimitsString = defaultPreferences.getString("qb_loading_time_limit_by_country",
                null);

        // These stay null when no country JSON is cached, and OptimizerConfig then uses the
        // default interval or limit.
        Map<String, Long> preCacheIntervals = null;
        Map<String, Long> quickBannerLimits = null;
        // Cached country strings are parsed first so they still apply after a 304, a skipped body
        // or a network error; a parse error here leaves the affected map null and the load
        // continues.
        try {
            if (countryIntervals != null) {
                preCacheIntervals = jsonIntervalsToMap(new JSONObject(countryIntervals));
            }
            if (countryQuickBannerLimitsString != null) {
                quickBannerLimits = jsonIntervalsToMap(new JSONObject(countryQuickBannerLimitsString));
            }
        } catch (JSONException e) {
            if(Log.isLoggable("Optimizer", Log.ERROR)) {
                Log.e("Optimizer", e.getMessage(), e);
            }
        }

        // ETag saved from the last 200 response, sent as If-None-Match so the server can answer
        // 304 Not Modified.
        String lastETag = defaultPreferences.getString("ETag", null);
        try {
            final URL adConfigURL = new URL(configUrl);
            final HttpURLConnection urlConnection = (HttpURLConnection) adConfigURL.openConnection();
            if (lastETag != null) {
                urlConnection.setRequestProperty("If-None-Match", lastETag);
            }
            // Reading a header sends the request, so the If-None-Match property has to be set
            // before this call.
            final String receivedETag = urlConnection.getHeaderField("ETag");
            if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                // Handles servers that return 200 with an unchanged tag: the body is read only
                // when either tag is missing or they differ, e.g. stored "abc" and received "abc"
                // skips the body and keeps the cached values.
                if (lastETag == null || receivedETag == null || !receivedETag.equals(lastETag)) {
                    final SharedPreferences.Editor editor = defaultPreferences.edit();
                    // The new tag goes through the same editor as the parsed fields, and all of
                    // them are written together by apply below.
                    editor.putString("ETag", receivedETag);

                    BufferedReader in  = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                    StringBuilder builder = new StringBuilder();
                    String newLine;
                    // readLine strips line breaks, which is harmless for JSON because newlines
                    // there are only whitespace.
                    while ((newLine = in.readLine()) != null) {
                        builder.append(newLine);
                    }
                    in.close();
                    try {
                        final JSONObject jsonObject = new JSONObject(builder.toString());
                        if(Log.isLoggable("Optimizer", Log.DEBUG)) {
                            Log.d("Optimizer", "LoadConfigService - Config: " + jsonObject);
                        }
                        // Each key overlays its value only when present; absent keys keep the
                        // cached or default value.
                        if (jsonObject.has("is_enabled")) {
                            // Flags are encoded as integers where 1 means on and any other number
                            // means off.
                            isEnabled = jsonObject.getInt("is_enabled") == 1;
                            editor.putBoolean("is_enabled", isEnabled);
                        }
                        // e.g. 2.5 seconds becomes 2500 ms, and any fraction below a millisecond
                        // is truncated by the long cast.
                        if (jsonObject.has("default_banner_preload_interval")) {
                            //seconds in config
                            defaultPreCacheInterval = (long)(jsonObject.getDouble("default_banner_preload_interval") * 1000);
                            editor.putLong("default_banner_preload_interval", defaultPreCacheInterval);
                        }
                        if (jsonObject.has("banner_preload_interval_by_country")) {
                            // Stored as the raw JSON string, the same form read from the cache
                            // above, so the next load can parse it again.
                            countryIntervals = jsonObject.getString("banner_preload_interval_by_country");
                            editor.putString("banner_preload_interval_by_country", countryIntervals);
                        }
                        // Parsed again after the overlay so the map reflects a new value; without
                        // the key, the cached string is simply parsed a second time.
                        if (countryIntervals != null) {
                            preCacheIntervals = jsonIntervalsToMap(new JSONObject(countryIntervals));
                        }

                        // Quick banner settings sit in a nested object and follow the same
                        // presence-only overlay and seconds-to-milliseconds rules.
                        if (jsonObject.has("quick_banner")) {
                            final JSONObject quickBanner = jsonObject.getJSONObject("quick_banner");
                            if (quickBanner.has("qb_is_enabled")) {
                                isQuickBannerEnabled = quickBanner.getInt("qb_is_enabled") == 1;
                                editor.putBoolean("qb_is_enabled", isQuickBannerEnabled);
                            }
                            if (quickBanner.has("qb_phone_adunit")) {
                                quickBannerPhoneKey = quickBanner.getString("qb_phone_adunit");
                                editor.putString("qb_phone_adunit", quickBannerPhoneKey);
                            }
                            if (quickBanner.has("qb_tablet_adunit")) {
                                quickBannerTabletKey = quickBanner.getString("qb_tablet_adunit");
                                editor.putString("qb_tablet_adunit", quickBannerTabletKey);
                            }
                            if (quickBanner.has("qb_default_loading_time_limit")) {
                                //seconds in config
                                defaultQuickBannerTimeLimit = (long)(quickBanner.getDouble("qb_default_loading_time_limit") * 1000);
                                editor.putLong("qb_default_loading_time_limit", defaultQuickBannerTimeLimit);
                            }

                            if (quickBanner.has("qb_loading_time_limit_by_country")) {
                                countryQuickBannerLimitsString = quickBanner.getString("qb_loading_time_limit_by_country");
                                editor.putString("qb_loading_time_limit_by_country", countryQuickBannerLimitsString);
                            }
                            if (countryQuickBannerLimitsString != null) {
                                quickBannerLimits = jsonIntervalsToMap(new JSONObject(countryQuickBannerLimitsString));
                            }
                        }
                    } catch (JSONException e) {
                        // A malformed body stops the overlay at the failing key, but fields
                        // assigned before the error stay in the locals and in the editor, which is
                        // still applied.
                        if(Log.isLoggable("Optimizer", Log.ERROR)) {
                            Log.e("Optimizer", e.getMessage(), e);
                        }
                    }
                    // apply persists asynchronously, so this worker does not wait for the disk
                    // write.
                    editor.apply();
                } else {
                    if(Log.isLoggable("Optimizer", Log.DEBUG)) {
                        Log.d("Optimizer", "LoadConfigService - skip same ETag: " + receivedETag);
                    }
                }
            }  else if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_NOT_MODIFIED){
                // A 304 keeps the cached values loaded at the start; any other status code also
                // falls through with those values.
                if(Log.isLoggable("Optimizer", Log.DEBUG)) {
                    Log.d("Optimizer", "LoadConfigService - skip. Config not modified");
                }
            }
            urlConnection.disconnect();
        } catch (IOException e) {
            // A network or URL error falls through with cached or default values, so the singleton
            // is still updated and the broadcast still sent.
            if(Log.isLoggable("Optimizer", Log.ERROR)) {
                Log.e("Optimizer", e.getMessage(), e);
            }
        }

        // Runs after every outcome, so the singleton always reflects the latest merged values,
        // including nulls for maps that could not be built.
        final OptimizerConfig optimizerConfig = OptimizerConfig.getInstance();
        optimizerConfig.setOptimizingEnabled(isEnabled);
        optimizerConfig.setDefaultPreCacheInterval(defaultPreCacheInterval);
        optimizerConfig.setCountryIntervals(preCacheIntervals);

        optimizerConfig.setQuickBannerEnabled(isQuickBannerEnabled);
        optimizerConfig.setQuickBannerPhoneKey(quickBannerPhoneKey);
        optimizerConfig.setQuickBannerTabletKey(quickBannerTabletKey);
        optimizerConfig.setDefaultQuickBannerLimit(defaultQuickBannerTimeLimit);
        optimizerConfig.setCountryQuickBannerLimits(quickBannerLimits);

        if(Log.isLoggable("Optimizer", Log.DEBUG)) {
            Log.d("Optimizer", "LoadConfigService - result: " + optimizerConfig.toString());
        }
        final Intent intent = new Intent(OPTIMIZER_CONFIG_LOADED_ACTION);
        // Elapsed time from the loadConfig stamp, e.g. a start at 1000 and the current time at
        // 1750 report 750 ms.
        intent.putExtra(DURATION_PARAM, System.currentTimeMillis() - callStartTimestamp);
        final LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * Returns an empty map when given JSONObject.NULL and otherwise delegates to toMap; a
     * JSONException from toMap propagates to the caller.
     */
    public Map<String, Long> jsonIntervalsToMap(JSONObject jsonObject) throws JSONException {
        Map<String, Long> intervalMap = new HashMap<>();
        if (jsonObject != JSONObject.NULL) {
            intervalMap = toMap(jsonObject);
        }
        return intervalMap;
    }

    /**
     * Converts each value from seconds to milliseconds, e.g. {"US": 3} gives US→3000. A value that
     * isn't numeric throws, and the whole map is discarded at the caller.
     */
    public Map<String, Long> toMap(JSONObject object) throws JSONException {
        Map<String, Long> map = new HashMap<>();
        Iterator keysItr = object.keys();
        while(keysItr.hasNext()) {
            // keys() is used as a raw Iterator here, so each key needs a cast to String.
            String country = (String) keysItr.next();
            long interval = (long)(object.getDouble(country) * 1000);
            map.put(country, interval);
        }
        return map;
    }
}
