package com.brivirel.sleeptimer.fragment;

import android.os.Bundle;

/**
 * Captures four values at creation and passes them to DownloadResultReceiver.applyStatus when
 * run. The bundle is held by reference, so later changes to it are seen.
 */
final class StoreSoundRunnable implements Runnable {

  private final BaseStoreFragment.DownloadResultReceiver receiver;
  private final Bundle bundle;
  private final BaseStoreFragment.StoreSoundViewHolder holder;
  private final boolean autoPlay;

  private StoreSoundRunnable(BaseStoreFragment.DownloadResultReceiver receiver, Bundle bundle,
                             BaseStoreFragment.StoreSoundViewHolder holder, boolean autoPlay) {
    this.receiver = receiver;
    this.bundle = bundle;
    this.holder = holder;
    this.autoPlay = autoPlay;
  }

  public static Runnable create(BaseStoreFragment.DownloadResultReceiver receiver, Bundle bundle,
                                BaseStoreFragment.StoreSoundViewHolder holder, boolean autoPlay) {
    return new StoreSoundRunnable(receiver, bundle, holder, autoPlay);
  }

  @Override
  public void run() {
    BaseStoreFragment.DownloadResultReceiver.applyStatus(receiver, bundle, holder, autoPlay);
  }
}
