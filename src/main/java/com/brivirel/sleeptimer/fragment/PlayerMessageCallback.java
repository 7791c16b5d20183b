/*
 * Handler callback that routes each message, with the captured PlayerFragment, to
 * PlayerFragment.handlePlayerMessage. Returning false lets the Handler's own handleMessage run as
 * well.
 */
package com.brivirel.sleeptimer.fragment;

import android.os.Handler;
import android.os.Message;

final class PlayerMessageCallback implements Handler.Callback {

  private final PlayerFragment fragment;

  private PlayerMessageCallback(PlayerFragment fragment) {
    this.fragment = fragment;
  }

  public static Handler.Callback create(PlayerFragment fragment) {
    return new PlayerMessageCallback(fragment);
  }

  @Override
  public boolean handleMessage(Message msg) {
    return PlayerFragment.handlePlayerMessage(fragment, msg);
  }
}
