package com.brivirel.sleeptimer.fragment;

import android.support.design.R;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.brivirel.sleeptimer.ui.CheckableImageButton;

public class StoreFragment$StoreViewHolder$$ViewBinder<T extends StoreFragment.StoreViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // R here is the imported design library R, so image uses its id, while the other views use the
    // app's fully qualified R.
    view = finder.findRequiredView(source, R.id.image, "field 'image'");
    target.image = finder.castView(view, R.id.image, "field 'image'");
    view = finder.findRequiredView(source, com.brivirel.relaxing.sounds.sleep.timer.R.id.imgAddedSound, "field 'addedSoundIcon'");
    target.addedSoundIcon = finder.castView(view, com.brivirel.relaxing.sounds.sleep.timer.R.id.imgAddedSound, "field 'addedSoundIcon'");
    // The same view is stored in the field and given the click listener, so this id must stay on a
    // clickable ImageButton.
    view = finder.findRequiredView(source, com.brivirel.relaxing.sounds.sleep.timer.R.id.btnAddSound, "field 'addSoundBtn' and method 'onAddClicked'");
    target.addSoundBtn = finder.castView(view, com.brivirel.relaxing.sounds.sleep.timer.R.id.btnAddSound, "field 'addSoundBtn'");
    // DebouncingOnClickListener ignores further clicks until the main thread has handled this one,
    // which limits double adds from fast taps.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onAddClicked(v);
      }
    });
    view = finder.findRequiredView(source, com.brivirel.relaxing.sounds.sleep.timer.R.id.btnPlayPause, "field 'playPauseBtn' and method 'onPlayPauseClicked'");
    target.playPauseBtn = finder.castView(view, com.brivirel.relaxing.sounds.sleep.timer.R.id.btnPlayPause, "field 'playPauseBtn'");
    // Same debouncing as the add button, so rapid taps don't toggle playback twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onPlayPauseClicked();
      }
    });
    view = finder.findRequiredView(source, com.brivirel.relaxing.sounds.sleep.timer.R.id.txtName, "field 'name'");
    target.name = finder.castView(view, com.brivirel.relaxing.sounds.sleep.timer.R.id.txtName, "field 'name'");
  }

  /**
   * Only the view fields are cleared; the click listeners stay on the views.
   */
  @Override public void unbind(T target) {
    target.image = null;
    target.addedSoundIcon = null;
    target.addSoundBtn = null;
    target.playPauseBtn = null;
    target.name = null;
  }
}
