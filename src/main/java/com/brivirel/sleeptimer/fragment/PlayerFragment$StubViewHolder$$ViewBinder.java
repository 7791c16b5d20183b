/*
 * ButterKnife binder for a placeholder row holder: it stores the required image view and routes
 * debounced clicks on btnAdd to the holder's onAddClick, which takes no view argument.
 */
package com.brivirel.sleeptimer.fragment;

import com.brivirel.relaxing.sounds.sleep.timer.R;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

public class PlayerFragment$StubViewHolder$$ViewBinder<T extends PlayerFragment.StubViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.image, "field 'image'");
    target.image = finder.castView(view, R.id.image, "field 'image'");
    view = finder.findRequiredView(source, com.brivirel.relaxing.sounds.sleep.timer.R.id.btnAdd, "method 'onAddClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onAddClick();
      }
    });
  }

  /**
   * Only image is cleared; the btnAdd listener remains on its view.
   */
  @Override
  public void unbind(final T target) {
    target.image = null;
  }
}
