package com.brivirel.sleeptimer.fragment;

import android.os.Bundle;

/**
 * Captures four values at creation and passes them to BaseStoreFragment$1.applyStatus when run.
 * The bundle is held by reference, so later changes to it are seen.
 */
final class StoreSoundRunnable implements Runnable {

  private final BaseStoreFragment$1 storeFragment;
  private final Bundle bundle;
  private final BaseStoreFragment.StoreSoundViewHolder holder;
  private final boolean flag;

  private StoreSoundRunnable(BaseStoreFragment$1 storeFragment, Bundle bundle,
                             BaseStoreFragment.StoreSoundViewHolder holder, boolean flag) {
    this.storeFragment = storeFragment;
    this.bundle = bundle;
    this.holder = holder;
    this.flag = flag;
  }

  public static Runnable create(BaseStoreFragment$1 storeFragment, Bundle bundle,
                                BaseStoreFragment.StoreSoundViewHolder holder, boolean flag) {
    return new StoreSoundRunnable(storeFragment, bundle, holder, flag);
  }

  @Override
  public void run() {
    BaseStoreFragment$1.applyStatus(storeFragment, bundle, holder, flag);
  }
}
