/*
 * Fetches the current weather in the background for the weather row. startIfForecastExpired
 * decides whether to start this IntentService, and onHandleIntent then runs on the service's
 * worker thread: it takes a cached location, queries the forecast, parses three fields and posts
 * WeatherLoader.save to the main thread. Every failure is only logged and leaves the stored
 * weather as it was.
 */
package com.brivirel.sleeptimer.weather;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.brivirel.sleeptimer.util.PermissionUtils;
import com.brivirel.sleeptimer.util.SettingsPrefs;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import timber.log.Timber;

/**
 * Fetches the current weather for the device's last known coarse location and stores it for the
 * Player tab's weather row. The forecast answers a GET with lat and lon with
 * {"state": text, "temp": °C, "wind": m/s}.
 */
public class WeatherService extends IntentService {

    /**
     * The forecast's address.
     */
    public static String forecastUrl = "https://weather.example/current";
    /**
     * Stored weather is fetched again after this long.
     */
    private static final long FORECAST_EXPIRY = 60 * 60 * 1000L;

    public WeatherService() {
        super("WeatherService");
    }

    public static void startIfForecastExpired(Context context) {
        // A missing save time reads as 0, so the first call after install always counts as
        // expired.
        long stored = WeatherLoader.prefs().getLong("time", 0);
        // The age test is strict. If the save was at 10:00:00.000, a call at exactly 11:00:00.000
        // is 3,600,000 ms later and starts nothing, while one a millisecond later starts the
        // service.
        if (SettingsPrefs.isWeatherEnabled() && PermissionUtils.checkLocationPermission(context)
                && System.currentTimeMillis() - stored > FORECAST_EXPIRY) {
            context.startService(new Intent(context, WeatherService.class));
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        // Only the network provider's cached fix is used and no new location is requested, so a
        // device with no such fix gets no weather.
        Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        if (location == null) {
            Timber.d("Weather: no known location");
            return;
        }
        HttpUrl url = HttpUrl.parse(forecastUrl).newBuilder()
                .addQueryParameter("lat", String.valueOf(location.getLatitude()))
                .addQueryParameter("lon", String.valueOf(location.getLongitude()))
                .build();
        // The try-with-resources closes the response on every path, including the early return for
        // a non-2xx reply.
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            if (!response.isSuccessful()) {
                Timber.d("Weather: %s", response);
                return;
            }
            JSONObject json = new JSONObject(response.body().string());
            // All three fields are read before anything is posted, so a reply that lacks one of
            // them throws JSONException and nothing partial is saved.
            String state = json.getString("state");
            double temperature = json.getDouble("temp");
            double wind = json.getDouble("wind");
            // Posting to the main looper makes WeatherLoader.save run on the main thread rather
            // than on this worker thread.
            new Handler(Looper.getMainLooper()).post(() -> WeatherLoader.save(state, temperature, wind));
        } catch (IOException | JSONException e) {
            Timber.d(e, "Weather: no forecast");
        }
    }
}
