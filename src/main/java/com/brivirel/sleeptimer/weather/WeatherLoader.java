/*
 * save writes one set of conditions to the "weather" preferences in metric units and pushes them
 * to every registered listener. load reads them back and converts them into the temperature and
 * wind units chosen in the settings. Listeners are static, so they must be removed again, as the
 * Player tab does when its view goes.
 */
package com.brivirel.sleeptimer.weather;

import android.content.Context;
import android.content.SharedPreferences;

import com.brivirel.relaxing.sounds.sleep.timer.R;
import com.brivirel.sleeptimer.App;
import com.brivirel.sleeptimer.util.SettingsPrefs;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands the stored weather to the Player tab's weather row: the state, the temperature and its
 * unit, the wind speed and its unit, in the units chosen in the settings.
 */
public class WeatherLoader {

    public interface Listener {
        void onWeatherLoaded(List list);
    }

    /**
     * CopyOnWriteArrayList lets a listener be added or removed while save iterates, without a
     * ConcurrentModificationException; each loop sees a snapshot.
     */
    private static final List<Listener> listeners = new CopyOnWriteArrayList<>();

    /**
     * The listener gets the stored weather now, and again each time new weather is stored.
     */
    public static void addListener(Listener listener) {
        listeners.add(listener);
        // The new listener gets the current state at once: an empty list when nothing is stored
        // yet.
        listener.onWeatherLoaded(load());
    }

    public static void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    static SharedPreferences prefs() {
        return App.getInstance().getSharedPreferences("weather", Context.MODE_PRIVATE);
    }

    /**
     * Stores the current conditions (temperature in °C, wind in m/s) and tells the listeners; on
     * the main thread.
     */
    static void save(String state, double temperature, double wind) {
        prefs().edit().putString("state", state).putFloat("temperature", (float) temperature)
                .putFloat("wind", (float) wind).putLong("time", System.currentTimeMillis()).apply();
        List list = load();
        for (Listener listener : listeners) {
            listener.onWeatherLoaded(list);
        }
    }

    /**
     * @return the stored weather in the chosen units, or an empty list when none is stored
     */
    static List<String> load() {
        SharedPreferences prefs = prefs();
        // The other keys are read only once this one is present, so a missing time returns an
        // empty list.
        if (!prefs.contains("time")) {
            return Collections.emptyList();
        }
        // The units' values index their entries: temperature 0 °F, 1 °C; wind 0 mph, 1 m/s.
        int tempUnit = SettingsPrefs.getTempUnit();
        int windUnit = SettingsPrefs.getWindUnit();
        double temperature = prefs.getFloat("temperature", 0);
        double wind = prefs.getFloat("wind", 0);
        if (tempUnit == 0) {
            // Example: 20 °C becomes 20 × 9 / 5 + 32 = 68 °F.
            temperature = temperature * 9 / 5 + 32;
        }
        if (windUnit == 0) {
            // m/s to mph: 10 m/s is 36000 / 1609.344, about 22.37, which rounds to 22.
            wind = wind * 3600 / 1609.344;
        }
        // The five entries are in the order that the Player tab's weather row fills its views; the
        // numbers are rounded to whole units.
        return Arrays.asList(prefs.getString("state", ""),
                String.valueOf(Math.round(temperature)),
                App.getInstance().getResources().getStringArray(R.array.temp_unit_entries)[tempUnit],
                String.valueOf(Math.round(wind)),
                App.getInstance().getResources().getStringArray(R.array.wind_unit_entries)[windUnit]);
    }
}
