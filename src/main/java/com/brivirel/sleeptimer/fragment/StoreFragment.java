package com.brivirel.sleeptimer.fragment;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.brivirel.relaxing.sounds.sleep.timer.R;
import com.brivirel.sleeptimer.analytics.Analytics;
import com.brivirel.sleeptimer.data.Playlist;
import com.brivirel.sleeptimer.data.PlaylistItem;
import com.brivirel.sleeptimer.data.Sound;
import com.brivirel.sleeptimer.data.SoundImages;
import com.brivirel.sleeptimer.data.SoundRepository;
import com.brivirel.sleeptimer.manager.PlayerManager;
import com.brivirel.sleeptimer.manager.PlaylistItemManager;
import com.brivirel.sleeptimer.manager.PlaylistManager;
import com.brivirel.sleeptimer.util.LayoutUtils;
import com.brivirel.sleeptimer.ui.CheckableImageButton;
import com.brivirel.sleeptimer.ui.GridSpacingDecoration;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.HashMap;
import java.util.Map;

/**
 * Store fragment
 */
public class StoreFragment extends BaseFragment implements PlaylistManager.Listener, PlayerManager.Listener
{
    private Playlist playlist;
    private StoreAdapter adapter;

    @Bind(R.id.recyclerView)
    RecyclerView recyclerView;

    /**
     * Maps a sound id to true for each sound in the current playlist; an absent id means not
     * added. refreshPlaylist rebuilds it from scratch each time.
     */
    private Map<String, Boolean> addedSoundIds = new HashMap<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_store, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // Bind views
        ButterKnife.bind(this, view);

        // Fill addedSoundIds before the adapter exists so the first bind shows the right added
        // state.
        refreshPlaylist(PlaylistManager.getInstance().getPlaylist());

        // All sounds
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), LayoutUtils.getSpanCount()));
        // Adapter updates don't change the RecyclerView's own size, so it can skip relayout of
        // itself.
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new GridSpacingDecoration(getActivity(), R.dimen.padding_x0_5));
        adapter = new StoreAdapter();
        recyclerView.setAdapter(adapter);

        // Registered only after the adapter is set, since the callbacks call
        // adapter.notifyDataSetChanged(). They are removed in onDestroyView.
        PlaylistManager.getInstance().addListener(this);
        PlayerManager.getInstance().addListener(this);
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Unregister before unbinding so that no callback reaches the unbound recyclerView.
        PlaylistManager.getInstance().removeListener(this);
        PlayerManager.getInstance().removeListener(this);
        ButterKnife.unbind(this);
    }

    /**
     * A preview keeps playing through a rotation. Any other stop, or a detached fragment, stops
     * the player.
     */
    @Override
    public void onStop()
    {
        super.onStop();
        // Stop playing if leaving
        if (getActivity() == null || !getActivity().isChangingConfigurations())
            PlayerManager.getInstance().stop();
    }

    /**
     * A null playlist clears every added mark. Otherwise the map is rebuilt from the items, and a
     * sound that appears twice still gets one entry.
     */
    private void refreshPlaylist(Playlist playlist)
    {
        // Refresh playlist
        if (playlist == null)
        {
            this.playlist = null;
            addedSoundIds.clear();
        }
        else
        {
            this.playlist = playlist.copy();
            addedSoundIds.clear();

            for (PlaylistItem item : this.playlist.getItems())
            {
                addedSoundIds.put(item.getSound().getId(), true);
            }
        }
    }

    @Override
    public void onPlaylistChanged(Playlist playlist)
    {
        refreshPlaylist(playlist);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onPlaylistCleared()
    {
        refreshPlaylist(null);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onPlaylistUpdated(Playlist playlist)
    {
        // Do nothing
    }

    @Override
    public void onCurrentItemChanged(Playlist playlist, long prevItemId)
    {
        refreshPlaylist(playlist);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onCurrentItemSwitched(Playlist playlist, long prevItemId, int direction)
    {
        refreshPlaylist(playlist);
        adapter.notifyDataSetChanged();
    }

    private void addSound(Sound sound)
    {
        // The full message appears at 6 or more items. Whether the sound is added is left to
        // PlaylistManager.addSound; a null result skips the steps below.
        if (PlaylistManager.getInstance().getPlaylist().getItems().size() >= 6)
        {
            Toast.makeText(getActivity(), R.string.msg_playlist_is_full, Toast.LENGTH_SHORT).show();
        }

        PlaylistItem addedItem = PlaylistManager.getInstance().addSound(sound);
        if (addedItem != null)
        {
            PlaylistItemManager.getInstance().addItem(addedItem);
            PlaylistItemManager.getInstance().notifyAdded(sound.getId());

            // Posted so it runs after the current layout pass. The parent fragment must be a
            // MainFragment or the cast throws.
            recyclerView.post(() -> ((MainFragment) getParentFragment()).scrollPlaylistTo(-1));
        }

        Analytics.logSoundAdded(sound.getAnalyticsName());
    }

    /**
     * A checked button stops the player only when the player's current sound is this row's sound.
     * Otherwise the button is left as it is.
     */
    private void togglePlayback(StoreViewHolder holder)
    {
        PlayerManager manager = PlayerManager.getInstance();
        if (holder.playPauseBtn.isChecked())
        {
            Sound current = manager.getCurrentSound();
            if (current != null && current.getId().equals(holder.sound.getId()))
            {
                manager.stop();

                holder.playPauseBtn.setChecked(false);
            }
        }
        else
        {
            manager.play(holder.sound);

            holder.playPauseBtn.setChecked(true);
            Analytics.logSoundPlayed(holder.sound.getAnalyticsName());
        }
    }

    /**
     * position starts at -1 and is incremented before each compare, so a match on the third sound
     * gives 2. An unknown id changes nothing.
     */
    private void updateItemState(Sound sound)
    {
        boolean isFound = false;
        int position = -1;

        for (Sound sound1 : SoundRepository.sounds)
        {
            ++position;
            if (sound1.getId().equals(sound.getId()))
            {
                isFound = true;
                break;
            }
        }

        if (isFound)
        {
            // A visible holder is updated in place. Otherwise the position is marked changed, so
            // its next bind reads the player state.
            RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(position);
            if (holder != null)
            {
                StoreViewHolder viewHolder = (StoreViewHolder) holder;
                viewHolder.playPauseBtn.setChecked(false);
            }
            else
            {
                adapter.notifyItemChanged(position);
            }
        }
    }

    @Override
    public void onSoundPlayingChanged(Sound sound, boolean isPlaying)
    {
        // Only a stop needs the row reset here; togglePlayback sets the checked state itself when
        // playing.
        if (!isPlaying) updateItemState(sound);
    }

    private class StoreAdapter extends RecyclerView.Adapter<StoreViewHolder>
    {
        @Override
        public StoreViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.li_store, parent, false);
            return new StoreViewHolder(view);
        }

        @Override
        public void onBindViewHolder(StoreViewHolder holder, int position)
        {
            // Positions index SoundRepository.sounds directly, the same list that getItemCount
            // uses.
            Sound sound = SoundRepository.sounds.get(position);
            holder.sound = sound;

            holder.name.setText(sound.getTitle());

            // DiskCacheStrategy.ALL keeps both the source and the resized image in the disk cache.
            Glide.with(StoreFragment.this)
                    .load(SoundImages.create(sound, holder.image))
                    .a()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .a(R.drawable.player_stub)
                    .b(R.drawable.player_stub)
                    .into(holder.image);

            // The map holds Boolean, so a missing id yields null; it is checked before unboxing.
            Boolean isAdded = addedSoundIds.get(sound.getId());
            if (isAdded != null && isAdded)
            {
                // INVISIBLE rather than GONE keeps both views' space, so the row doesn't shift
                // when a sound is added.
                holder.addSoundBtn.setVisibility(View.INVISIBLE);
                holder.addedSoundIcon.setVisibility(View.VISIBLE);
            }
            else
            {
                holder.addSoundBtn.setVisibility(View.VISIBLE);
                holder.addedSoundIcon.setVisibility(View.INVISIBLE);
            }

            PlayerManager manager = PlayerManager.getInstance();
            // Every bind sets the button either way, because a recycled holder keeps the previous
            // row's state. getCurrentSound() is only read while isPlaying() is true.
            if (manager.isPlaying() && manager.getCurrentSound().getId().equals(sound.getId()))
            {
                holder.playPauseBtn.setChecked(true);
            }
            else
            {
                holder.playPauseBtn.setChecked(false);
            }
        }

        @Override
        public int getItemCount()
        {
            return SoundRepository.sounds.size();
        }
    }

    /**
     * Holds the bound sound so that click handlers act on the row's current item after recycling.
     */
    class StoreViewHolder extends RecyclerView.ViewHolder
    {
        Sound sound;

        /**
         * This id comes from the design library's R, as in the generated binder.
         */
        @Bind(android.support.design.R.id.image)
        ImageView image;

        @Bind(R.id.imgAddedSound)
        ImageView addedSoundIcon;

        @Bind(R.id.btnAddSound)
        ImageButton addSoundBtn;

        @OnClick(R.id.btnAddSound)
        void onAddClicked(View v)
        {
            addSound(sound);
        }

        @Bind(R.id.btnPlayPause)
        CheckableImageButton playPauseBtn;

        @OnClick(R.id.btnPlayPause)
        void onPlayPauseClicked()
        {
            togglePlayback(this);
        }

        @Bind(R.id.txtName)
        TextView name;

        public StoreViewHolder(View itemView)
        {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
