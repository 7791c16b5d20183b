/*
 * Stateless tab decorator shared as a single instance. Each decorateTab call forwards the tab view
 * and its position to MainFragment.access$3500.
 */
package com.brivirel.sleeptimer.fragment;

import android.view.View;

import com.brivirel.sleeptimer.ui.SlidingTabLayout;

final class TabSelectionListener implements SlidingTabLayout.TabViewDecorator {

  private static final TabSelectionListener INSTANCE = new TabSelectionListener();

  private TabSelectionListener() {
  }

  public static SlidingTabLayout.TabViewDecorator getInstance() {
    return INSTANCE;
  }

  @Override
  public void decorateTab(View tabView, int position) {
    MainFragment.access$3500(tabView, position);
  }
}
