/*
 * Realm change listener that casts each reported result to v and forwards it, with the change set,
 * to FavoritesFragment.access$3800 for the captured fragment.
 */
package com.brivirel.sleeptimer.fragment;

import io.realm.v;

final class FavoritesChangeListener implements io.realm.g {

  private final FavoritesFragment fragment;

  private FavoritesChangeListener(FavoritesFragment fragment) {
    this.fragment = fragment;
  }

  public static io.realm.g create(FavoritesFragment fragment) {
    return new FavoritesChangeListener(fragment);
  }

  @Override
  public void a(Object result, io.realm.f changeSet) {
    FavoritesFragment.access$3800(fragment, (v) result, changeSet);
  }
}
