/*
 * ButterKnife binder for PlayerFragment: bind stores the required R.id.recyclerView view in the
 * fragment's recyclerView field, and unbind clears that reference.
 */
package com.brivirel.sleeptimer.fragment;

import butterknife.ButterKnife;

import com.brivirel.relaxing.sounds.sleep.timer.R;

public class PlayerFragment$$ViewBinder<T extends PlayerFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    target.recyclerView = finder.castView(finder.findRequiredView(source, R.id.recyclerView, "field 'recyclerView'"), R.id.recyclerView, "field 'recyclerView'");
  }

  @Override
  public void unbind(final T target) {
    target.recyclerView = null;
  }
}
