/*
 * Shows SoundRepository.loadedSounds in a grid and keeps the rows in step with the sleep timer,
 * preview playback and sound events. onViewCreated binds the views, sets the current playlist,
 * attaches the adapter and then registers with SleepTimerController, PlaybackController and
 * EventBus. onDestroyView undoes all three registrations before unbinding. Timer callbacks replace
 * the playlist and redraw all rows, a stopped preview unchecks its row, and reload or download
 * events redraw all rows or only the matching ones.
 */
package com.brivirel.sleeptimer.fragment;

import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.brivirel.relaxing.sounds.sleep.timer.R;
import com.brivirel.sleeptimer.data.Playlist;
import com.brivirel.sleeptimer.data.Sound;
import com.brivirel.sleeptimer.data.SoundRepository;
import com.brivirel.sleeptimer.holders.SoundsReloadedEvent;
import com.brivirel.sleeptimer.holders.NamedFlag;
import com.brivirel.sleeptimer.manager.PlaybackController;
import com.brivirel.sleeptimer.manager.SleepTimerController;
import com.brivirel.sleeptimer.ui.GridSpacingItemDecoration;
import com.brivirel.sleeptimer.util.DisplayUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Store fragment
 */
public class StoreFragment extends BaseStoreFragment implements SleepTimerController.Listener, PlaybackController.Listener
{
    /**
     * Both search loops take a sound's index in SoundRepository.loadedSounds as its adapter
     * position, so the adapter must list those sounds in that order.
     */
    private StoreSoundsAdapter adapter;

    @Bind(R.id.recyclerView)
    RecyclerView recyclerView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_store, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);

        setCurrentPlaylist(SleepTimerController.getInstance().getCurrentTimer());

        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), DisplayUtils.getColumnCount()));
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(getActivity(), R.dimen.padding_x0_5));

        adapter = new StoreSoundsAdapter(SoundRepository.loadedSounds);
        recyclerView.setAdapter(adapter);

        // Registered only after the adapter exists, because the callbacks below use adapter and
        // recyclerView.
        SleepTimerController.getInstance().addListener(this);
        PlaybackController.getInstance().addListener(this);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Unregistering comes before unbind, so no callback reaches recyclerView after Butter
        // Knife clears it.
        SleepTimerController.getInstance().removeListener(this);
        PlaybackController.getInstance().removeListener(this);
        EventBus.getDefault().unregister(this);
        ButterKnife.unbind(this);
    }

    @Override
    public void onStop()
    {
        super.onStop();
        // The preview stops when the screen goes away, but not for a rotation.
        if (getActivity() == null || !getActivity().isChangingConfigurations())
            PlaybackController.getInstance().stop();
    }

    private void refreshPlaylist(Playlist playlist)
    {
        setCurrentPlaylist(playlist);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onTimerLoaded(Playlist playlist)
    {
        refreshPlaylist(playlist);
    }

    @Override
    public void onNoTimer()
    {
        // No timer means no playlist, so null is stored.
        refreshPlaylist(null);
    }

    @Override
    public void onTimerStateChanged(Playlist playlist)
    {
    }

    @Override
    public void onItemAdded(Playlist playlist, long prevItemId)
    {
        refreshPlaylist(playlist);
    }

    @Override
    public void onItemRemoved(Playlist playlist, long prevItemId, int direction)
    {
        refreshPlaylist(playlist);
    }

    /**
     * A stopped preview unchecks its row.
     */
    private void updateItemState(Sound sound)
    {
        // position starts at -1 and is raised before each compare, so on a match it equals the
        // index: a match on the first sound leaves 0. Without a match it ends at size minus one,
        // which is why isFound is checked.
        boolean isFound = false;
        int position = -1;
        for (Sound sound1 : SoundRepository.loadedSounds)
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
            // A visible row is unchecked at once; a row with no view holder is marked changed so
            // it rebinds when shown.
            RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(position);
            if (holder != null)
            {
                ((StoreSoundViewHolder) holder).playPauseBtn.setChecked(false);
            }
            else
            {
                adapter.notifyItemChanged(position);
            }
        }
    }

    @Override
    public void onPlayingChanged(Sound sound, boolean isPlaying)
    {
        // Only a stop needs a row update here.
        if (!isPlaying) updateItemState(sound);
    }

    /**
     * The sounds were reloaded: every row shows them again.
     */
    @Keep
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSoundsReloaded(SoundsReloadedEvent event)
    {
        // ThreadMode.MAIN delivers on the main thread, so the adapter is touched there whatever
        // thread posted the event.
        adapter.notifyDataSetChanged();
    }

    /**
     * A download ended: the sound's row shows its new state.
     */
    @Keep
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSoundDownloaded(NamedFlag result)
    {
        // Here position rises after the compare, so the first sound is 0. The loop doesn't break,
        // so every sound whose id equals result.label gets its row refreshed.
        int position = 0;
        for (Sound sound : SoundRepository.loadedSounds)
        {
            if (sound.getId().equals(result.label))
            {
                adapter.notifyItemChanged(position);
            }
            ++position;
        }
    }
}
