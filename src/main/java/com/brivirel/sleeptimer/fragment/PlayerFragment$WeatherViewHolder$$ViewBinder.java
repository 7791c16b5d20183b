/*
 * ButterKnife binder for the weather row holder: bind pulls six required views from the source
 * into the holder's fields, and unbind nulls all six. There are no click bindings. Any missing id
 * makes findRequiredView throw, so the layout must include every one.
 */
package com.brivirel.sleeptimer.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.brivirel.relaxing.sounds.sleep.timer.R;

public class PlayerFragment$WeatherViewHolder$$ViewBinder<T extends PlayerFragment.WeatherViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Field and id names differ here, weatherIcon against txtNowState, so renaming either side
    // must keep this pairing.
    view = finder.findRequiredView(source, R.id.txtNowState, "field 'weatherIcon'");
    target.weatherIcon = finder.castView(view, R.id.txtNowState, "field 'weatherIcon'");
    view = finder.findRequiredView(source, R.id.txtNowTemp, "field 'temp'");
    target.temp = finder.castView(view, R.id.txtNowTemp, "field 'temp'");
    view = finder.findRequiredView(source, R.id.txtNowTempUnit, "field 'tempUnit'");
    target.tempUnit = finder.castView(view, R.id.txtNowTempUnit, "field 'tempUnit'");
    view = finder.findRequiredView(source, R.id.txtNowWindSpeed, "field 'wind'");
    target.wind = finder.castView(view, R.id.txtNowWindSpeed, "field 'wind'");
    view = finder.findRequiredView(source, R.id.txtNowWindSpeedUnit, "field 'windUnit'");
    target.windUnit = finder.castView(view, R.id.txtNowWindSpeedUnit, "field 'windUnit'");
    // contentView takes the found View without a cast, so any view type carrying the content id
    // fits.
    view = finder.findRequiredView(source, R.id.content, "field 'contentView'");
    target.contentView = (View) view;
  }

  @Override
  public void unbind(final T target) {
    target.weatherIcon = null;
    target.temp = null;
    target.tempUnit = null;
    target.wind = null;
    target.windUnit = null;
    target.contentView = null;
  }
}
