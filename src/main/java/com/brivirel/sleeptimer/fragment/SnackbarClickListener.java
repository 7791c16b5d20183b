/*
 * Click listener that holds one Snackbar for its whole life. It is built only through create, and
 * each click goes to BaseStoreFragment.dismissSnackbar.
 */
package com.brivirel.sleeptimer.fragment;

import android.support.design.widget.Snackbar;
import android.view.View;

/**
 * Forwards the captured snackbar and the clicked view to BaseStoreFragment.dismissSnackbar.
 */
final class SnackbarClickListener implements View.OnClickListener {

  /**
   * Held strongly, so the snackbar stays reachable while any view keeps this listener.
   */
  private final Snackbar snackbar;

  private SnackbarClickListener(Snackbar snackbar) {
    this.snackbar = snackbar;
  }

  public static View.OnClickListener create(Snackbar snackbar) {
    return new SnackbarClickListener(snackbar);
  }

  @Override
  public void onClick(View v) {
    BaseStoreFragment.dismissSnackbar(snackbar, v);
  }
}
