/*
 * Shows the current timer's sounds in a RecyclerView whose rows are worked out afresh from
 * SleepTimerController on every adapter call: the sound rows first, then the add row, then the
 * weather row. The fragment registers with the timer controller, the playback service and
 * WeatherLoader when its view is made, and unregisters when the view goes. Most callbacks refresh
 * the whole list; a player change refreshes only the row of that sound. A volume drag is played at
 * once but saved through a delayed handler message, so only the settled value reaches the
 * controller.
 */
package com.brivirel.sleeptimer.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.brivirel.relaxing.sounds.sleep.timer.R;
import com.brivirel.sleeptimer.data.ImagePreloader;
import com.brivirel.sleeptimer.data.Playlist;
import com.brivirel.sleeptimer.data.TimerEntry;
import com.brivirel.sleeptimer.manager.AudioMixer;
import com.brivirel.sleeptimer.manager.PlaybackService;
import com.brivirel.sleeptimer.manager.SleepTimerController;
import com.brivirel.sleeptimer.ui.CheckableImageButton;
import com.brivirel.sleeptimer.util.SettingsPrefs;
import com.brivirel.sleeptimer.weather.WeatherLoader;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.Collections;
import java.util.List;

/**
 * The Player tab: a row per sound of the current mix (play or pause it, its volume, delete it),
 * an "add" row while the mix has room, and the weather row when there is weather to show.
 */
public class PlayerFragment extends LifecycleLogFragment implements SleepTimerController.Listener, AudioMixer.PlayerListener {

    /**
     * getItemViewType picks the view type from the position alone, so the rows must keep this
     * order: sounds, then the stub, then weather.
     */
    private static final int TYPE_SOUND = 0;
    private static final int TYPE_STUB = 1;
    private static final int TYPE_WEATHER = 2;
    /**
     * A volume is saved once the bar has been still for this long.
     */
    private static final int SAVE_VOLUME_DELAY = 500;
    /**
     * The what of a delayed volume save: arg1 carries the volume and obj the mix entry's id.
     */
    private static final int MSG_SAVE_VOLUME = 1;

    @Bind(R.id.recyclerView)
    RecyclerView recyclerView;

    private final SoundsAdapter adapter = new SoundsAdapter();
    /**
     * Built without a Looper, so it posts to the looper of the thread that creates the fragment;
     * the delayed volume saves arrive there.
     */
    private final Handler handler = new Handler(PlayerMessageCallback.create(this));
    private final WeatherLoader.Listener weatherListener = PlayerWeatherListener.create(this);
    /**
     * Empty until weather arrives and never null, because showWeather maps null to an empty list;
     * hasWeather can call isEmpty without meeting null.
     */
    private List weather = Collections.emptyList();
    private boolean timerAreaOpen;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_player, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
        // The listeners are added only after the adapter is set, because their callbacks refresh
        // it. WeatherLoader also calls its listener straight away with the stored weather.
        SleepTimerController.getInstance().addListener(this);
        PlaybackService.getInstance().addListener(this);
        WeatherLoader.addListener(weatherListener);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pending volume saves are dropped here, so a drag that ended less than SAVE_VOLUME_DELAY
        // ago is not saved. The listeners are removed before ButterKnife unbinds the views they
        // would refresh.
        handler.removeCallbacksAndMessages(null);
        SleepTimerController.getInstance().removeListener(this);
        PlaybackService.getInstance().removeListener(this);
        WeatherLoader.removeListener(weatherListener);
        ButterKnife.unbind(this);
    }

    /**
     * Shows the weather row.
     */
    public void expand() {
        // When the weather row is shown, it is always last: with 3 sounds, the add row and
        // weather, getItemCount is 5 and this scrolls to position 4.
        recyclerView.smoothScrollToPosition(adapter.getItemCount() - 1);
    }

    /**
     * Goes back to the first sound.
     */
    public void collapse() {
        recyclerView.smoothScrollToPosition(0);
    }

    public void setTimerAreaOpen(boolean open) {
        timerAreaOpen = open;
    }

    /**
     * A volume message saves the volume of its mix row.
     */
    static boolean handlePlayerMessage(PlayerFragment fragment, Message msg) {
        // onProgressChanged queues the boxed entry id in msg.obj and the volume in arg1; returning
        // false leaves any other message to the Handler.
        if (msg.what == MSG_SAVE_VOLUME) {
            SleepTimerController.getInstance().setItemVolume((Long) msg.obj, msg.arg1);
            return true;
        }
        return false;
    }

    /**
     * The weather arrived: its row shows it.
     */
    static void showWeather(PlayerFragment fragment, List list) {
        fragment.weather = list == null ? Collections.emptyList() : list;
        fragment.adapter.notifyDataSetChanged();
    }

    /**
     * Read from the controller on every call, so the rows always follow the current timer; a
     * missing timer or a missing sound list reads as empty.
     */
    private List<TimerEntry> sounds() {
        Playlist timer = SleepTimerController.getInstance().getCurrentTimer();
        return timer == null || timer.getSounds() == null ? Collections.<TimerEntry>emptyList() : timer.getSounds();
    }

    private boolean hasStub() {
        // The add row shows only while a timer exists and holds fewer than 6 sounds; the sixth
        // sound removes it.
        return SleepTimerController.getInstance().getCurrentTimer() != null && sounds().size() < 6;
    }

    private boolean hasWeather() {
        // Checked on every getItemCount, so a change to the weather setting shows at the next
        // refresh.
        return !weather.isEmpty() && SettingsPrefs.isWeatherEnabled();
    }

    /**
     * Sound rows start at position 0 in list order, so the list index is also the adapter
     * position; it returns -1 when the sound is not in the mix.
     */
    private int positionOf(String soundId) {
        List<TimerEntry> sounds = sounds();
        for (int i = 0; i < sounds.size(); i++) {
            if (sounds.get(i).getSound().getId().equals(soundId)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void onTimerLoaded(Playlist timer) {
        // Timer-level changes can change how many sound rows there are and whether the add row
        // exists, so these callbacks redraw the whole list instead of one row.
        adapter.notifyDataSetChanged();
    }

    /**
     * A sound added while the mix plays gets its player, silent until started from its row.
     */
    @Override
    public void onItemAdded(Playlist timer, long itemId) {
        for (TimerEntry entry : sounds()) {
            // Matches the mix entry's id, not the sound id.
            if (entry.getId() == itemId) {
                PlaybackService.getInstance().applySettings(entry);
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemRemoved(Playlist timer, long itemId, int position) {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onTimerStateChanged(Playlist timer) {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onNoTimer() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onPlayerStateChanged(String soundId, boolean isPlaying) {
        // A sound that is not in the mix gives -1 and is ignored; otherwise only its row rebinds,
        // which resets its play button.
        int position = positionOf(soundId);
        if (position >= 0) {
            adapter.notifyItemChanged(position);
        }
    }

    @Override
    public void onMixerStateChanged(boolean state) {
        adapter.notifyDataSetChanged();
    }

    private class SoundsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public int getItemViewType(int position) {
            if (position < sounds().size()) {
                return TYPE_SOUND;
            }
            // Example: 3 sounds with room to add give sounds at positions 0 to 2, the stub at 3
            // and weather at 4; with 6 sounds there is no stub, so position 6 is weather.
            return position == sounds().size() && hasStub() ? TYPE_STUB : TYPE_WEATHER;
        }

        @Override
        public int getItemCount() {
            // Must agree with getItemViewType: the sound rows, then at most one stub, then at most
            // one weather row.
            return sounds().size() + (hasStub() ? 1 : 0) + (hasWeather() ? 1 : 0);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            if (viewType == TYPE_SOUND) {
                return new SoundViewHolder(inflater.inflate(R.layout.li_player_sound, parent, false));
            } else if (viewType == TYPE_STUB) {
                return new StubViewHolder(inflater.inflate(R.layout.li_player_stub, parent, false));
            }
            return new WeatherViewHolder(inflater.inflate(R.layout.li_player_weather, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Stub rows take no data and are not bound; the position indexes sounds() directly,
            // which works because the sound rows come first.
            if (holder instanceof SoundViewHolder) {
                ((SoundViewHolder) holder).bind(sounds().get(position));
            } else if (holder instanceof WeatherViewHolder) {
                ((WeatherViewHolder) holder).bind(weather);
            }
        }
    }

    public class SoundViewHolder extends RecyclerView.ViewHolder implements SeekBar.OnSeekBarChangeListener {
        @Bind(R.id.image)
        ImageView image;
        @Bind(R.id.txtName)
        TextView name;
        @Bind(R.id.btnPlayPause)
        CheckableImageButton playPauseBtn;
        @Bind(R.id.sbVolume)
        SeekBar volumeBar;
        @Bind(R.id.lt_volume)
        View volumePanel;

        private TimerEntry entry;

        public SoundViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            // The bar runs from 0 to 100, and that progress is the value passed to playWithVolume
            // and setItemVolume.
            volumeBar.setMax(100);
            volumeBar.setOnSeekBarChangeListener(this);
        }

        void bind(TimerEntry entry) {
            this.entry = entry;
            name.setText(entry.getSound().getDisplayName());
            // Because this progress is set from code, onProgressChanged gets fromUser false, so
            // binding neither plays nor saves a volume.
            volumeBar.setProgress(entry.getVolume());
            playPauseBtn.setChecked(PlaybackService.getInstance().isLoaded(entry.getSound().getId()));
            // Glide.with(fragment) ties the load to the fragment's lifecycle; the stub drawable
            // shows while the image loads and if it fails.
            Glide.with(PlayerFragment.this)
                    .load(ImagePreloader.pickImageUrl(entry.getSound(), image))
                    .centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.player_stub)
                    .error(R.drawable.player_stub)
                    .into(image);
        }

        @OnClick(R.id.btnPlayPause)
        void onPlayPauseClick(View view) {
            String soundId = entry.getSound().getId();
            // The button is checked while the sound is loaded, so a checked button pauses and an
            // unchecked one plays.
            if (playPauseBtn.isChecked()) {
                PlaybackService.getInstance().pauseUrl(soundId);
            } else {
                PlaybackService.getInstance().playUrl(soundId);
            }
            // The state is read back from the service instead of toggled, so the button matches
            // what the service did even if the call changed nothing.
            playPauseBtn.setChecked(PlaybackService.getInstance().isLoaded(soundId));
        }

        @OnClick(R.id.btnDelete)
        void onDeleteClick(View view) {
            // Playback stops first, while this row's entry still supplies the sound id, and only
            // then does the entry leave the mix.
            PlaybackService.getInstance().stopUrl(entry.getSound().getId());
            SleepTimerController.getInstance().removeItem(entry.getId());
        }

        @OnClick(R.id.btnVolume)
        void onVolumeClick(View view) {
            volumePanel.setVisibility(volumePanel.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // entry stays null until the first bind.
            if (fromUser && entry != null) {
                PlaybackService.getInstance().playWithVolume(entry.getSound().getId(), progress);
                // Removing the queued message restarts the delay on every move, so only a value
                // held for SAVE_VOLUME_DELAY ms is saved. For example, moves to 40, 45 and 50
                // within half a second save only 50. The long entry id is boxed to the Long that
                // handlePlayerMessage casts back.
                handler.removeMessages(MSG_SAVE_VOLUME);
                handler.sendMessageDelayed(handler.obtainMessage(MSG_SAVE_VOLUME, progress, 0, entry.getId()),
                        SAVE_VOLUME_DELAY);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    }

    public class StubViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.image)
        ImageView image;

        public StubViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        /**
         * The cast needs this fragment to be a child of MainFragment; any other parent throws
         * ClassCastException.
         */
        @OnClick(R.id.btnAdd)
        void onAddClick() {
            ((MainFragment) getParentFragment()).showStoreTab();
        }
    }

    public class WeatherViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.txtNowState)
        TextView weatherIcon;
        @Bind(R.id.txtNowTemp)
        TextView temp;
        @Bind(R.id.txtNowTempUnit)
        TextView tempUnit;
        @Bind(R.id.txtNowWindSpeed)
        TextView wind;
        @Bind(R.id.txtNowWindSpeedUnit)
        TextView windUnit;
        @Bind(R.id.content)
        View contentView;

        public WeatherViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        /**
         * The list holds the state, the temperature and its unit, the wind speed and its unit.
         */
        void bind(List list) {
            // The order must match the list from WeatherLoader.load; a missing item blanks its
            // view, so an empty list clears all five.
            TextView[] views = {weatherIcon, temp, tempUnit, wind, windUnit};
            for (int i = 0; i < views.length; i++) {
                views[i].setText(i < list.size() ? String.valueOf(list.get(i)) : "");
            }
        }
    }
}
