/*
 * Process-wide singleton that owns at most one AudioMixer and forwards the app's playback commands
 * to it. start and playUrl create the mixer lazily, and release or removing the last playing URL
 * drops it. A newly created mixer is loaded with the sounds of the SleepTimerController's current
 * timer. The service is the mixer's listener and passes every mixer-level and per-URL state change
 * to each registered listener in the order they were added. Commands that need a mixer do nothing
 * when none exists.
 */
package com.brivirel.sleeptimer.manager;

import android.annotation.SuppressLint;
import android.content.Context;

import com.brivirel.sleeptimer.App;
import com.brivirel.sleeptimer.data.Playlist;
import com.brivirel.sleeptimer.data.PlaylistPlayStat;
import com.brivirel.sleeptimer.data.TimerEntry;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class PlaybackService implements AudioMixer.PlayerListener {

	private Context context;
	private List<AudioMixer.PlayerListener> listeners;
	private AudioMixer player;

	private PlaybackService() {
		listeners = new LinkedList<>();
		context = App.getInstance();
	}

	public static PlaybackService getInstance() {
		return InstanceHolder.INSTANCE;
	}

	public boolean isAnyPlaying() {
		return player != null && player.isAnyPlaying();
	}

	public boolean isPaused() {
		return player != null && player.isAllPlaying();
	}

	public boolean isLoaded(String url) {
		return player != null && player.isPlaying(url);
	}

	/**
	 * The mixer is created lazily, preloaded with the current timer's sounds, and then started.
	 * Each start counts a play of the current mix.
	 */
	public void start() {
		if (player == null) {
			initPlayer();
		}
		player.play();
		Playlist playlist = SleepTimerController.getInstance().getCurrentTimer();
		if (playlist != null) {
			PlaylistPlayStat.logPlaylistPlay(String.valueOf(playlist.getId()));
		}
	}

	public void pause() {
		if (player != null) {
			player.pause();
		}
	}

	/**
	 * The mixer is created if needed, but unlike start this plays a single URL and records no play
	 * of the mix.
	 */
	public void playUrl(String url) {
		if (player == null) {
			initPlayer();
		}
		player.playPlayer(url);
	}

	public void pauseUrl(String url) {
		if (player != null) {
			player.stopPlayer(url);
		}
	}

	public void release() {
		if (player != null) {
			player.abandonFocusAndStop();
			player = null;
		}
	}

	public void applySettings(TimerEntry settings) {
		if (player != null) {
			player.updatePlayer(settings);
		}
	}

	/**
	 * When the removed URL was the last one playing, the whole mixer is released, so the next
	 * start or playUrl builds a new one and reloads the timer's sounds.
	 */
	public void stopUrl(String url) {
		if (player != null) {
			player.removePlayer(url);
			if (!player.isAnyPlaying()) {
				release();
			}
		}
	}

	public void addListener(AudioMixer.PlayerListener listener) {
		this.listeners.add(listener);
	}

	/**
	 * Matches by identity and removes every occurrence, since addListener accepts the same
	 * listener more than once.
	 */
	public void removeListener(AudioMixer.PlayerListener listener) {
		Iterator<AudioMixer.PlayerListener> iterator = listeners.iterator();
		while (iterator.hasNext()) {
			if (iterator.next() == listener) {
				iterator.remove();
			}
		}
	}

	/**
	 * Only changes the volume of an existing mixer; nothing starts playing, and the call is
	 * ignored when there is no mixer or its state is Stopped.
	 */
	public void playWithVolume(String url, int volume) {
		if (player != null && player.getState() != AudioMixer.PlaybackState.Stopped) {
			player.setVolume(url, volume);
		}
	}

	private void initPlayer() {
		if (player == null) {
			player = new AudioMixer(context, this);
		}
		SleepTimerController controller = SleepTimerController.getInstance();
		Playlist entry = controller.getCurrentTimer();
		if (entry != null) {
			player.load(entry.getSounds());
		}
	}

	@Override
	public void onMixerStateChanged(boolean isPlaying) {
		// A listener that adds or removes listeners during this loop makes the LinkedList iterator
		// throw ConcurrentModificationException.
		for (AudioMixer.PlayerListener listener : listeners) {
			listener.onMixerStateChanged(isPlaying);
		}
	}

	@Override
	public void onPlayerStateChanged(String url, boolean isPlaying) {
		for (AudioMixer.PlayerListener listener : listeners) {
			listener.onPlayerStateChanged(url, isPlaying);
		}
	}

	/**
	 * The holder class is initialised on the first getInstance call, and JVM class initialisation
	 * builds the instance exactly once.
	 */
	private static final class InstanceHolder {
		@SuppressLint("StaticFieldLeak")
		private final static PlaybackService INSTANCE = new PlaybackService();
	}
}
