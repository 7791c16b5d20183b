/*
 * Butter Knife view binder for StoreFragment: bind finds the required recyclerView in source,
 * casts it and stores it in the fragment's field, and unbind clears that field once the view is
 * gone.
 */
package com.brivirel.sleeptimer.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.brivirel.relaxing.sounds.sleep.timer.R;

public class StoreFragment$$ViewBinder<T extends StoreFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.recyclerView, "field 'recyclerView'");
    target.recyclerView = finder.castView(view, R.id.recyclerView, "field 'recyclerView'");
  }

  @Override public void unbind(T target) {
    target.recyclerView = null;
  }
}
