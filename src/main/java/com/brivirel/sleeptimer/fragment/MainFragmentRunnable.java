/*
 * Runnable that keeps one MainFragment and, each time it runs, calls MainFragment.access$3600 with
 * it.
 */
package com.brivirel.sleeptimer.fragment;

final class MainFragmentRunnable implements Runnable {

  private final MainFragment fragment;

  private MainFragmentRunnable(MainFragment fragment) {
    this.fragment = fragment;
  }

  public static Runnable create(MainFragment fragment) {
    return new MainFragmentRunnable(fragment);
  }

  @Override
  public void run() {
    MainFragment.access$3600(fragment);
  }
}
