/*
 * ButterKnife binder for a sound row holder. bind finds each view by id, casts it into the
 * holder's fields, and wires debounced clicks for the play/pause, delete and volume buttons to the
 * holder's handlers. unbind nulls the five stored fields. findRequiredView throws when an id is
 * absent, so the row layout must contain all seven ids.
 */
package com.brivirel.sleeptimer.fragment;

import com.brivirel.relaxing.sounds.sleep.timer.R;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

public class PlayerFragment$SoundViewHolder$$ViewBinder<T extends PlayerFragment.SoundViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.image, "field 'image'");
    target.image = finder.castView(view, R.id.image, "field 'image'");
    view = finder.findRequiredView(source, com.brivirel.relaxing.sounds.sleep.timer.R.id.txtName, "field 'name'");
    target.name = finder.castView(view, com.brivirel.relaxing.sounds.sleep.timer.R.id.txtName, "field 'name'");
    // One view is both stored as playPauseBtn and given a click listener, so its description names
    // the field and the method.
    view = finder.findRequiredView(source, com.brivirel.relaxing.sounds.sleep.timer.R.id.btnPlayPause, "field 'playPauseBtn' and method 'onPlayPauseClick'");
    target.playPauseBtn = finder.castView(view, com.brivirel.relaxing.sounds.sleep.timer.R.id.btnPlayPause, "field 'playPauseBtn'");
    ((View) view).setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onPlayPauseClick(v);
      }
    });
    view = finder.findRequiredView(source, com.brivirel.relaxing.sounds.sleep.timer.R.id.sbVolume, "field 'volumeBar'");
    target.volumeBar = finder.castView(view, com.brivirel.relaxing.sounds.sleep.timer.R.id.sbVolume, "field 'volumeBar'");
    view = finder.findRequiredView(source, com.brivirel.relaxing.sounds.sleep.timer.R.id.lt_volume, "field 'volumePanel'");
    // volumePanel is declared as a plain View, so no castView step is needed.
    target.volumePanel = (View) view;
    // The delete and volume buttons get listeners only and are not kept in fields, so unbind has
    // nothing to clear for them.
    view = finder.findRequiredView(source, com.brivirel.relaxing.sounds.sleep.timer.R.id.btnDelete, "method 'onDeleteClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onDeleteClick(v);
      }
    });
    view = finder.findRequiredView(source, com.brivirel.relaxing.sounds.sleep.timer.R.id.btnVolume, "method 'onVolumeClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onVolumeClick(v);
      }
    });
  }

  /**
   * Listeners set in bind stay on their views; only field references are dropped.
   */
  @Override
  public void unbind(final T target) {
    target.image = null;
    target.name = null;
    target.playPauseBtn = null;
    target.volumeBar = null;
    target.volumePanel = null;
  }
}
