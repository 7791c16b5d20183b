/*
 * Looks up the favorites fragment's list and empty views in a source view as required views, and
 * stores them on the fragment's fields, with the list cast to RecyclerView; unbind sets both
 * fields back to null.
 */
package com.brivirel.sleeptimer.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.brivirel.relaxing.sounds.sleep.timer.R;

public class FavoritesFragment$$ViewBinder<T extends FavoritesFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.recyclerView, "field 'recyclerView'");
    target.recyclerView = finder.castView(view, R.id.recyclerView, "field 'recyclerView'");
    view = finder.findRequiredView(source, R.id.empty, "field 'emptyView'");
    target.emptyView = view;
  }

  @Override public void unbind(T target) {
    target.recyclerView = null;
    target.emptyView = null;
  }
}
