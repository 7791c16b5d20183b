/*
 * Popup-menu click listener that binds a favorites fragment to one playlist's id and name. Each
 * clicked item is handed, with those captured values, to FavoritesFragment.access$3900, and its
 * result is returned as the handled flag.
 */
package com.brivirel.sleeptimer.fragment;

import android.view.MenuItem;
import android.widget.PopupMenu;

final class FavoritePopupMenuListener implements PopupMenu.OnMenuItemClickListener {

  private final FavoritesFragment fragment;
  private final long playlistId;
  private final String playlistName;

  private FavoritePopupMenuListener(FavoritesFragment fragment, long playlistId,
                                    String playlistName) {
    this.fragment = fragment;
    this.playlistId = playlistId;
    this.playlistName = playlistName;
  }

  public static PopupMenu.OnMenuItemClickListener create(FavoritesFragment fragment,
                                                         long playlistId, String playlistName) {
    return new FavoritePopupMenuListener(fragment, playlistId, playlistName);
  }

  @Override
  public boolean onMenuItemClick(MenuItem item) {
    // The boolean is passed through unchanged; PopupMenu treats true as the click having been
    // consumed.
    return FavoritesFragment.access$3900(fragment, playlistId, playlistName, item);
  }
}
