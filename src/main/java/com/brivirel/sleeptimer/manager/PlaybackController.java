/*
 * Keeps one shared player for one sound at a time and tells registered listeners when playback of
 * a sound starts or stops. play stops any running player, releases the shared PlaybackService,
 * starts a new MusicPlayer on the sound's local file and notifies listeners; stop tears the player
 * down and clears the current sound. The controller is also the player's own listener, so a failed
 * load is reported to the same listeners as a stop.
 */
package com.brivirel.sleeptimer.manager;

import android.content.Context;

import com.brivirel.sleeptimer.App;
import com.brivirel.sleeptimer.data.Sound;
import com.brivirel.sleeptimer.data.SoundPlayStat;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class PlaybackController implements MusicPlayer.PlayerListener {
    private static class InstanceHolder {
        private static PlaybackController instance = new PlaybackController();
    }

    public interface Listener {
        void onPlayingChanged(Sound sound, boolean playing);
    }

    public static PlaybackController getInstance() {
        return InstanceHolder.instance;
    }

    private MusicPlayer player;
    private Context context;
    private Sound currentPreset;
    private List<Listener> listeners = new LinkedList<>();

    private PlaybackController() {
        context = App.getInstance();
    }

    /**
     * Every call is logged by SoundPlayStat, but asking again for the sound instance already
     * loaded changes nothing else.
     */
    public void play(Sound sound){
        SoundPlayStat.logPlay(sound.getId());

        if(currentPreset != sound){
            if(player != null){
                player.stop();
                // Sent before currentPreset is reassigned, so listeners receive the sound that is
                // stopping rather than the new one.
                notifyStopped();
            }

            PlaybackService.getInstance().release();
            currentPreset = sound;
            player = new MusicPlayer(context, this);
            player.play(currentPreset.getLocalPath(), 100);
            notifyStarted();
        }

    }

    public void stop(){
        if(player != null){
            player.stop();
            player = null;
            // Listeners still receive the stopped sound, because currentPreset is cleared only
            // after they are notified.
            notifyStopped();
        }
        currentPreset = null;
    }

    public Sound getCurrentPreset() {
        return currentPreset;
    }

    public boolean isPlaying(){
        return player != null && player.getState() == MusicPlayer.PlayerState.Playing;
    }

    public void addListener(Listener l){
        listeners.add(l);
    }

    /**
     * Compares by identity and removes every registration of l, not just the first one.
     */
    public void removeListener(Listener l){
        Iterator<Listener> it = listeners.iterator();

        while (it.hasNext()){
            if(it.next() == l){
                it.remove();
            }
        }
    }

    private void notifyStopped(){
        for (Listener listener : listeners) {
            listener.onPlayingChanged(currentPreset, false);
        }
    }

    private void notifyStarted(){
        for (Listener listener : listeners) {
            listener.onPlayingChanged(currentPreset, true);
        }
    }

    @Override
    public void onPlayerFailed(MusicPlayer player, String url) {
        notifyStopped();
    }
}
