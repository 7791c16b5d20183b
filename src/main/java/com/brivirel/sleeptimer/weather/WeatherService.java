package com.brivirel.sleeptimer.weather;

import android.content.Context;

/**
 * Keeps the stored weather for the Player tab. No forecast source is joined yet, so nothing is
 * fetched.
 */
public class WeatherService {

    public static void startIfForecastExpired(Context context) {
    }
}
