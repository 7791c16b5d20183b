/*
 * Shows the playlists returned by Playlist.findFavorites in a grid, backed by live Realm results.
 * A change listener on those results updates the empty view and tells the adapter which rows were
 * inserted, removed or changed. The adapter reads rows straight from the results, caches joined
 * sound names for playlists without a name, and loads up to four artwork thumbnails per row with
 * Glide. Tapping a row makes that playlist the current timer and opens the player page of the
 * parent MainFragment. The more button offers rename and delete through a popup menu.
 */
package com.brivirel.sleeptimer.fragment;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.LongSparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.brivirel.relaxing.sounds.sleep.timer.R;
import com.brivirel.sleeptimer.data.ImagePreloader;
import com.brivirel.sleeptimer.data.Playlist;
import com.brivirel.sleeptimer.data.Sound;
import com.brivirel.sleeptimer.data.TimerEntry;
import com.brivirel.sleeptimer.manager.PlaybackService;
import com.brivirel.sleeptimer.manager.SleepTimerController;
import com.brivirel.sleeptimer.ui.GridSpacingItemDecoration;
import com.brivirel.sleeptimer.util.DisplayUtils;
import com.brivirel.sleeptimer.util.SoundNameFormatter;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import io.realm.OrderedCollectionChangeSet;
import io.realm.RealmList;
import io.realm.RealmResults;

import java.util.List;

public class FavoritesFragment extends LifecycleLogFragment {

  @Bind(R.id.recyclerView) RecyclerView recyclerView;
  @Bind(R.id.empty) View emptyView;

  /**
   * Live query results shared by the listener, the adapter and updateEmptyView. They stay null
   * until loadFavorites runs, and getItemCount and updateEmptyView treat null or invalid results
   * as an empty list.
   */
  private RealmResults<Playlist> entries;
  FavoritesAdapter adapter;

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_favorites, container, false);
  }

  @Override public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    ButterKnife.bind(this, view);

    recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), DisplayUtils.getColumnCount()));
    // The grid's own size does not depend on its contents, so adapter updates do not force the
    // parent to lay out again.
    recyclerView.setHasFixedSize(true);
    recyclerView.addItemDecoration(new GridSpacingItemDecoration(getActivity(), R.dimen.padding_x0_5));

    adapter = new FavoritesAdapter();
    recyclerView.setAdapter(adapter);

    // Runs after the adapter is set, because the change listener calls adapter methods as soon as
    // results arrive.
    loadFavorites();
  }

  @Override public void onDestroyView() {
    super.onDestroyView();
    if (entries != null) {
      // Stops Realm from calling the listener after the view is gone, since the listener touches
      // emptyView and the adapter.
      entries.removeAllChangeListeners();
    }
  }

  private void loadFavorites() {
    entries = Playlist.findFavorites(getRealm());
    entries.addChangeListener((results, changeSet) -> {
      updateEmptyView();
      // A null change set is handled as a full reload.
      if (changeSet == null) {
        adapter.notifyDataSetChanged();
      } else if (changeSet.getInsertions().length > 0) {
        adapter.notifyDataSetChanged();
      } else {
        OrderedCollectionChangeSet.Range[] removedRanges = changeSet.getDeletionRanges();
        // removed from the end so the earlier positions stay valid
        for (int i = removedRanges.length - 1; i >= 0; i--) {
          // Example: with deletions at [1, 2) and [5, 7), rows 5 to 6 are notified first, so index
          // 1 is still correct; going forward would first shift the second range to start at 4.
          OrderedCollectionChangeSet.Range range = removedRanges[i];
          adapter.notifyItemRangeRemoved(range.startIndex, range.length);
        }
        // Modified rows are rebound in place; these notifications do not change the row count.
        for (OrderedCollectionChangeSet.Range range : changeSet.getChangeRanges()) {
          adapter.notifyItemRangeChanged(range.startIndex, range.length);
        }
      }
    });
  }

  /**
   * Shows empty view if the favorites are not available or the list is empty
   */
  final void updateEmptyView() {
    int visibility;
    // Results become invalid, for example once their Realm is closed, and they are then shown as
    // empty like a null or empty list.
    if (entries == null || !entries.isValid() || entries.isEmpty()) {
      visibility = View.VISIBLE;
    } else {
      visibility = View.GONE;
    }
    this.emptyView.setVisibility(visibility);
  }

  private void playFavorite(Playlist entry) {
    SleepTimerController timerController = SleepTimerController.getInstance();
    PlaybackService playbackService = PlaybackService.getInstance();

    Playlist currentTimer = timerController.getCurrentTimer();
    // The timer is swapped only when the tapped playlist's id differs from the current one, so
    // tapping the favorite that is already current just reopens the player without restarting
    // playback.
    if (currentTimer == null || currentTimer.getId() != entry.getId()) {
      // release playback before switching timer
      playbackService.release();
      // copyFromRealm gives the controller an unmanaged copy that can outlive this fragment's
      // Realm instance.
      timerController.setCurrentTimer(getRealm().copyFromRealm(entry));
    }

    ((MainFragment) getParentFragment()).openPlayerPage(1);
  }

  private void showPopupMenu(FavoritesViewHolder holder) {
    PopupMenu popupMenu = new PopupMenu(getActivity(), holder.moreBtn);
    popupMenu.inflate(R.menu.popup_favorite);
    // The id and name are captured now, so the menu actions use the row that was clicked even if
    // the holder is bound to another playlist before an item is chosen.
    final long entryId = holder.entry.getId();
    final String entryName = holder.entry.getName();
    popupMenu.setOnMenuItemClickListener(item -> {
      if (item.getItemId() == R.id.menu_rename) {
        RenamePlaylistDialogFragment.show(getFragmentManager(), entryId, entryName);
      } else if (item.getItemId() == R.id.menu_delete) {
        SleepTimerController.getInstance().stopTimer(entryId);
      }
      // Returning true marks every menu click as handled, including items that match neither id.
      return true;
    });

    popupMenu.show();
  }

  /**
   * Row holder. bindHolder sets entry, and the click handlers read it, so it refers to the
   * playlist most recently bound to this row.
   */
  public class FavoritesViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    @Bind(R.id.image1) ImageView image1;
    @Bind(R.id.image2) ImageView image2;
    @Bind(R.id.image3) ImageView image3;
    @Bind(R.id.image4) ImageView image4;
    @Bind(R.id.txtName) TextView name;
    @Bind(R.id.btnMore) ImageButton moreBtn;

    Playlist entry;


    public FavoritesViewHolder(View itemView) {
      super(itemView);
      ButterKnife.bind(this, itemView);
      // A click anywhere on the row plays the favorite. The more button has its own listener from
      // the binder, so its clicks go to the popup instead.
      itemView.setOnClickListener(this);
    }

    @OnClick(R.id.btnMore)
    void onMoreButtonClick() {
      showPopupMenu(this);
    }

    @Override public void onClick(View view) {
      playFavorite(entry);
    }
  }

  public class FavoritesAdapter extends RecyclerView.Adapter<FavoritesViewHolder> {
    /**
     * Caches labels built from sound names for playlists with no name of their own, keyed by
     * playlist id. dataObserver clears the cache on every full refresh, so labels are rebuilt
     * after any notifyDataSetChanged.
     */
    private LongSparseArray<String> nameCache = new LongSparseArray<>();
    private RecyclerView.AdapterDataObserver dataObserver = new RecyclerView.AdapterDataObserver() {
      @Override public void onChanged() {
        nameCache.clear();
      }
    };


    @Override public void onBindViewHolder(FavoritesViewHolder holder, int position) {
      bindHolder(holder, position);
    }

    @Override public FavoritesViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      return createHolder(parent, viewType);
    }

    @Override public void onAttachedToRecyclerView(RecyclerView recyclerView) {
      super.onAttachedToRecyclerView(recyclerView);
      // Pairs with the unregister on detach, so the observer is registered only while a
      // RecyclerView holds the adapter.
      registerAdapterDataObserver(dataObserver);
    }

    @Override public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
      super.onDetachedFromRecyclerView(recyclerView);
      unregisterAdapterDataObserver(dataObserver);
    }

    public FavoritesViewHolder createHolder(ViewGroup parent, int viewType) {
      View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.li_favorites, parent, false);
      return new FavoritesViewHolder(view);
    }

    public void bindHolder(FavoritesViewHolder holder, int position) {
      // The position is in range because getItemCount reports 0 while entries is null, not loaded
      // or invalid.
      Playlist entry = entries.get(position);
      String name = entry.getName();
      // Example: an unnamed playlist with id 7 builds its label from its sounds once; later binds
      // of id 7 take it from the cache until the next full refresh.
      if (name == null) {
        name = nameCache.get(entry.getId());
        if (name == null) {
          name = SoundNameFormatter.joinSoundNames(entry);
          nameCache.put(entry.getId(), name);
        }
      }
      holder.name.setText(name);

      holder.entry = entry;

      RealmList<TimerEntry> sounds = entry.getSounds();
      // A playlist with two sounds shows image1 and image2 and hides image3 and image4.
      loadArtwork(holder.image1, sounds, 0);
      loadArtwork(holder.image2, sounds, 1);
      loadArtwork(holder.image3, sounds, 2);
      loadArtwork(holder.image4, sounds, 3);
    }

    @Override public long getItemId(int position) {
      return entries.get(position).getId();
    }

    private void loadArtwork(ImageView imageView, List<TimerEntry> sounds, int idx) {
      if (sounds.size() > idx) {
        imageView.setVisibility(View.VISIBLE);

        Sound sound = sounds.get(idx).getSound();
        // Loading through the fragment ties the Glide request to the fragment's lifecycle. The
        // image view's parent is passed to pickImageUrl along with the sound, and the stub
        // drawable shows while loading and on failure.
        Glide.with(FavoritesFragment.this)
            .load(ImagePreloader.pickImageUrl(sound, (View) imageView.getParent()))
            .centerCrop()
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .placeholder(R.drawable.player_stub)
            .error(R.drawable.player_stub)
            .into(imageView);
      } else {
        imageView.setVisibility(View.GONE);
      }
    }

    @Override public int getItemCount() {
      // Reports 0 until the query has loaded, and while the results are null or invalid, so no row
      // is bound from unusable results.
      return entries != null && entries.isLoaded() && entries.isValid() ? entries.size() : 0;
    }
  }

  public void scrollToLatest() {
    // Does nothing before the view is created or when the list is empty; otherwise it jumps to the
    // last row, for example row 4 when there are five favorites.
    if (recyclerView != null && adapter != null && adapter.getItemCount() > 0) {
      recyclerView.scrollToPosition(adapter.getItemCount() - 1);
    }
  }
}
