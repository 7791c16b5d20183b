package com.brivirel.sleeptimer.weather;

import java.util.List;

/**
 * Hands the stored weather to the Player tab's weather row.
 */
public class WeatherLoader {

    public interface Listener {
        void onWeatherLoaded(List list);
    }
}
