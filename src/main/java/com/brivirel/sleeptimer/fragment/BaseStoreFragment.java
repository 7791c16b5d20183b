/*
 * Base fragment for sound lists, with its own Realm instance open from onCreate to onDestroy. Its
 * adapter binds one row per Sound, and the row holder routes the clicks. Add puts an available
 * sound into the current timer through SleepTimerController, or downloads it first. Play toggles a
 * preview through PlaybackController, and the lock opens the main screen's rewarded video.
 * Downloads report through DownloadResultReceiver, which moves each result onto the UI thread to
 * update the row and, for a preview, start playback. setCurrentPlaylist must run before binding
 * for rows to show which sounds are already added.
 */
package com.brivirel.sleeptimer.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.brivirel.relaxing.sounds.sleep.timer.R;
import com.brivirel.sleeptimer.ads.RewardedManager;
import com.brivirel.sleeptimer.ads.RewardedManager.LoadCallback;
import com.brivirel.sleeptimer.activity.MainActivity;
import com.brivirel.sleeptimer.data.ImagePreloader;
import com.brivirel.sleeptimer.data.Playlist;
import com.brivirel.sleeptimer.data.Sound;
import com.brivirel.sleeptimer.data.SoundDownloads;
import com.brivirel.sleeptimer.data.TimerEntry;
import com.brivirel.sleeptimer.fragment.dialog.RewardedDialogFragment;
import com.brivirel.sleeptimer.analytics.Analytics;
import com.brivirel.sleeptimer.manager.PlaybackController;
import com.brivirel.sleeptimer.manager.SleepTimerController;
import com.brivirel.sleeptimer.service.DownloadOGGService;
import com.brivirel.sleeptimer.ui.CheckableImageButton;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import io.realm.Realm;

import timber.log.Timber;

/**
 * Base of the sound lists: a row per sound that adds it to the mix, previews it, downloads it
 * when it is not on the device yet, and unlocks it with a rewarded video.
 */
public abstract class BaseStoreFragment extends BaseToolbarFragment {

    /**
     * Opened in onCreate and closed in onDestroy, so subclasses may query through it only between
     * those calls.
     */
    protected Realm realm;
    /**
     * Ids of the sounds in the current mix, rebuilt by setCurrentPlaylist and read at bind time to
     * choose between the add button and the added icon.
     */
    private final Set<String> addedSoundIds = new HashSet<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        realm = Realm.getDefaultInstance();
    }

    @Override
    public void onDestroy() {
        realm.close();
        super.onDestroy();
    }

    /**
     * The rows of the playlist's sounds show them as added.
     */
    protected void setCurrentPlaylist(Playlist playlist) {
        // Cleared first so sounds taken out of the mix lose their added state; a null playlist or
        // sound list leaves the set empty.
        addedSoundIds.clear();
        if (playlist != null && playlist.getSounds() != null) {
            for (TimerEntry entry : playlist.getSounds()) {
                addedSoundIds.add(entry.getSound().getId());
            }
        }
    }

    private void addSound(StoreSoundViewHolder holder) {
        // A null result means the controller did not add the sound.
        TimerEntry added = SleepTimerController.getInstance().addItem(holder.sound);
        if (added == null) {
            Playlist timer = SleepTimerController.getInstance().getCurrentTimer();
            // Only a refusal while the mix already holds six or more sounds is reported as a full
            // mix; other refusals show nothing.
            if (timer != null && timer.getSounds() != null && timer.getSounds().size() >= 6) {
                showPlaylistFull(holder.itemView);
            }
        } else {
            // The set is rebuilt from the controller's timer so it now holds the new sound; only
            // this row's views change, not the whole list.
            setCurrentPlaylist(SleepTimerController.getInstance().getCurrentTimer());
            holder.addSoundBtn.setVisibility(View.INVISIBLE);
            holder.addedSoundIcon.setVisibility(View.VISIBLE);
            Analytics.logSoundAdded(holder.sound.getTitle());
        }
    }

    /**
     * The mix holds six sounds already: its action opens the Player tab, where a sound can go.
     */
    private void showPlaylistFull(View view) {
        final Snackbar snackbar = Snackbar.make(view, R.string.msg_playlist_is_full, Snackbar.LENGTH_LONG);
        snackbar.setAction(R.string.btn_open_mix, SnackbarClickListener.create(snackbar));
        snackbar.addCallback(new Snackbar.Callback() {
            @Override
            public void onDismissed(Snackbar bar, int event) {
                // Only a dismissal caused by the action button opens the mix, and only when the
                // parent fragment is a MainFragment.
                if (event == DISMISS_EVENT_ACTION && getParentFragment() instanceof MainFragment) {
                    // Posted to the view, so the page switch runs on a later pass of the message
                    // queue, after the dismissal callback returns.
                    view.post(BaseStoreRunnable.create(BaseStoreFragment.this, (MainFragment) getParentFragment()));
                }
            }
        });
        snackbar.show();
    }

    static void dismissSnackbar(Snackbar snackbar, View view) {
        snackbar.dismiss();
    }

    static void openMix(BaseStoreFragment fragment, MainFragment mainFragment) {
        // Checked because the posted call may run after the fragment has been removed; the player
        // page opens at position 0.
        if (fragment.isAdded()) {
            mainFragment.openPlayerPage(0);
        }
    }

    private void togglePreview(StoreSoundViewHolder holder) {
        PlaybackController preview = PlaybackController.getInstance();
        // A checked button means this row's preview is playing, so the click stops it.
        if (holder.playPauseBtn.isChecked()) {
            preview.stop();
            holder.playPauseBtn.setChecked(false);
        } else if (holder.sound.isAvailable()) {
            preview.play(holder.sound);
            holder.playPauseBtn.setChecked(true);
            Analytics.logSoundPlayed(holder.sound.getTitle());
        } else {
            // An unavailable sound is downloaded first; autoPlay true makes the receiver start the
            // preview once the download is done.
            SoundDownloads.startDownload(getActivity(), holder.sound.getId(),
                    new DownloadResultReceiver(this, new Handler(), holder, true));
        }
    }

    private void unlock(final StoreSoundViewHolder holder) {
        final RewardedManager rewarded =
                RewardedManager.from(getActivity());
        // Outside MainActivity there is no rewarded manager, and the tap does nothing.
        if (rewarded == null) {
            return;
        }
        if (rewarded.isReady()) {
            rewarded.show(holder.sound.getId());
        } else {
            // A dialog is shown while the video loads, and the callback plays the video for this
            // sound as soon as it has loaded.
            new RewardedDialogFragment().show(getChildFragmentManager(), "rewarded");
            rewarded.load(new LoadCallback() {
                @Override
                public void onLoaded() {
                    rewarded.show(holder.sound.getId());
                }
            });
        }
    }

    /**
     * Shows a download's progress in its row; a finished download makes the sound playable.
     */
    static void updateDownloadStatus(BaseStoreFragment fragment, StoreSoundViewHolder holder, int status) {
        // Only the downloading status shows the progress bar and disables the preview button; any
        // other status hides the bar and enables the button again.
        boolean downloading = status == DownloadOGGService.STATUS_DOWNLOADING;
        holder.progressDownload.setVisibility(downloading ? View.VISIBLE : View.GONE);
        holder.playPauseBtn.setEnabled(!downloading);
        if (status == DownloadOGGService.STATUS_DONE) {
            // Marks the bound Sound downloaded, which applyStatus checks before it auto-plays.
            holder.sound.setDownloaded(true);
        }
    }

    /**
     * An inner class, so binding can read the fragment's set of added sound ids.
     */
    public class StoreSoundsAdapter extends RecyclerView.Adapter<StoreSoundViewHolder> {
        private final List<Sound> sounds;

        public StoreSoundsAdapter(List<Sound> sounds) {
            this.sounds = sounds;
        }

        @Override
        public StoreSoundViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new StoreSoundViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.li_store, parent, false));
        }

        @Override
        public void onBindViewHolder(StoreSoundViewHolder holder, int position) {
            Sound sound = sounds.get(position);
            // The holder keeps the bound Sound for its click handlers.
            holder.sound = sound;
            holder.name.setText(sound.getDisplayName());
            // Glide is tied to the fragment, so its requests follow the fragment's lifecycle.
            Glide.with(BaseStoreFragment.this)
                    .load(ImagePreloader.pickImageUrl(sound, holder.image))
                    .centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.player_stub)
                    .error(R.drawable.player_stub)
                    .into(holder.image);
            boolean added = addedSoundIds.contains(sound.getId());
            holder.addSoundBtn.setVisibility(added ? View.INVISIBLE : View.VISIBLE);
            holder.addedSoundIcon.setVisibility(added ? View.VISIBLE : View.INVISIBLE);
            holder.imgLockedSound.setVisibility(sound.isRewardPending() ? View.VISIBLE : View.GONE);
            // Reset on every bind because a recycled holder may carry another row's download
            // state; a running download shows again only when its receiver next reports.
            holder.progressDownload.setVisibility(View.GONE);
            holder.playPauseBtn.setEnabled(true);
            Sound preview = PlaybackController.getInstance().getCurrentPreset();
            // Checked only when playback is on and the current preset is this sound, compared by
            // id.
            holder.playPauseBtn.setChecked(PlaybackController.getInstance().isPlaying()
                    && preview != null && preview.getId().equals(sound.getId()));
        }

        @Override
        public int getItemCount() {
            return sounds.size();
        }
    }

    public class StoreSoundViewHolder extends RecyclerView.ViewHolder {
        /**
         * Replaced on every bind, so the click handlers always act on the row's current sound.
         */
        Sound sound;
        @Bind(R.id.image)
        ImageView image;
        @Bind(R.id.imgAddedSound)
        ImageView addedSoundIcon;
        @Bind(R.id.imgLockedSound)
        ImageView imgLockedSound;
        @Bind(R.id.btnAddSound)
        ImageButton addSoundBtn;
        @Bind(R.id.btnPlayPause)
        CheckableImageButton playPauseBtn;
        @Bind(R.id.txtName)
        TextView name;
        @Bind(R.id.progressDownload)
        ProgressBar progressDownload;

        public StoreSoundViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        @OnClick(R.id.btnAddSound)
        void onAddClicked(View view) {
            // An unavailable sound is downloaded without autoPlay; the receiver never adds it, so
            // the user taps add again once the download is done.
            if (sound.isAvailable()) {
                addSound(this);
            } else {
                SoundDownloads.startDownload(getActivity(), sound.getId(),
                        new DownloadResultReceiver(BaseStoreFragment.this, new Handler(), this, false));
            }
        }

        @OnClick(R.id.imgLockedSound)
        void onRewardedClicked(View view) {
            unlock(this);
        }

        @OnClick(R.id.btnPlayPause)
        void onPlayPauseClicked() {
            togglePreview(this);
        }
    }

    /**
     * Receives download status results for one store row and applies them on the UI thread.
     */
    static class DownloadResultReceiver extends ResultReceiver {

        /**
         * Captured at click time; results apply to whatever sound the holder is bound to when they
         * arrive.
         */
        final BaseStoreFragment.StoreSoundViewHolder holder;
        final boolean autoPlay;
        final BaseStoreFragment fragment;

        DownloadResultReceiver(BaseStoreFragment baseStoreFragment, Handler handler, BaseStoreFragment.StoreSoundViewHolder holder, boolean autoPlay) {
            // The handler is made on the clicking thread, so onReceiveResult is delivered there.
            super(handler);
            this.fragment = baseStoreFragment;
            this.holder = holder;
            this.autoPlay = autoPlay;
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            // Only this result code carries a status bundle; other codes are ignored.
            if(resultCode == 32123) {
                Timber.d("RESULT_STATUS " + resultData.toString());
                // Skipped when the fragment is detached, so late results are dropped.
                if(fragment.getActivity() != null)
                    fragment.getActivity().runOnUiThread(StoreSoundRunnable.create(this, resultData, holder, autoPlay));
            }
        }

        // Shows the reported download status and starts playback once the download is complete.
        static void applyStatus(DownloadResultReceiver receiver, Bundle bundle, BaseStoreFragment.StoreSoundViewHolder holder, boolean autoPlay) {
            // A missing status reads as 0.
            int status = bundle.getInt("extra_status", 0);
            // The row is updated first, which marks the sound downloaded on STATUS_DONE, so the
            // isDownloaded check below passes for that same result.
            BaseStoreFragment.updateDownloadStatus(receiver.fragment, holder, status);
            // Playback starts only if the download completed, auto-play was requested and the sound
            // reports itself downloaded.
            if (status == DownloadOGGService.STATUS_DONE && autoPlay && holder.sound.isDownloaded()) {
                PlaybackController.getInstance().play(holder.sound);
                holder.playPauseBtn.setChecked(true);
            }
        }
    }
}
