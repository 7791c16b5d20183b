package com.brivirel.sleeptimer.fragment;

/**
 * Captures both fragments and forwards them to BaseStoreFragment.openMix when run; holds them
 * until discarded.
 */
final class BaseStoreRunnable implements Runnable {

  private final BaseStoreFragment storeFragment;
  private final MainFragment mainFragment;

  private BaseStoreRunnable(BaseStoreFragment storeFragment, MainFragment mainFragment) {
    this.storeFragment = storeFragment;
    this.mainFragment = mainFragment;
  }

  public static Runnable create(BaseStoreFragment storeFragment, MainFragment mainFragment) {
    return new BaseStoreRunnable(storeFragment, mainFragment);
  }

  @Override
  public void run() {
    BaseStoreFragment.openMix(storeFragment, mainFragment);
  }
}
