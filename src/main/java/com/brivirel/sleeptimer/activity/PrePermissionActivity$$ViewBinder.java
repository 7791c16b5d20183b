/*
 * Binds PrePermissionActivity's two text views by id and wires the OK button, which no field
 * keeps, to onOkButtonClicked through a debouncing click listener; a missing id stops binding with
 * the quoted description. unbind nulls the two text fields and leaves the listener in place.
 */
package com.brivirel.sleeptimer.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.brivirel.relaxing.sounds.sleep.timer.R;

public class PrePermissionActivity$$ViewBinder<T extends PrePermissionActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.text1, "field 'text1'");
    target.text1 = finder.castView(view, R.id.text1, "field 'text1'");
    view = finder.findRequiredView(source, R.id.text2, "field 'text2'");
    target.text2 = finder.castView(view, R.id.text2, "field 'text2'");
    view = finder.findRequiredView(source, com.brivirel.relaxing.sounds.sleep.timer.R.id.okBtn, "method 'onOkButtonClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onOkButtonClicked();
      }
    });
  }

  @Override public void unbind(T target) {
    target.text1 = null;
    target.text2 = null;
  }
}
