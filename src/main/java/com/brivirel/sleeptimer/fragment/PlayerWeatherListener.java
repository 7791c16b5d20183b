/*
 * WeatherLoader listener that passes each loaded list, with the captured PlayerFragment, to
 * PlayerFragment.showWeather.
 */
package com.brivirel.sleeptimer.fragment;

import com.brivirel.sleeptimer.weather.WeatherLoader;

import java.util.List;

final class PlayerWeatherListener implements WeatherLoader.Listener {

  private final PlayerFragment fragment;

  private PlayerWeatherListener(PlayerFragment fragment) {
    this.fragment = fragment;
  }

  public static WeatherLoader.Listener create(PlayerFragment fragment) {
    return new PlayerWeatherListener(fragment);
  }

  @Override
  public void onWeatherLoaded(List list) {
    PlayerFragment.showWeather(fragment, list);
  }
}
