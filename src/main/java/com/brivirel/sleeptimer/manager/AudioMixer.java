/*
 * Mixes several sound tracks, one MusicPlayer per sound id, and keeps them in step with system
 * audio focus. load builds the entries from a preset. play and playPlayer mark entries active,
 * request focus and call applyState, which starts or resumes each active player at a volume scaled
 * for the current focus; pause, stopPlayer and focus loss pause them again. Every start or stop
 * goes through updatePlayerState, which keeps playingCount and tells the PlayerListener when a
 * sound starts or stops and when the all-playing flag flips. Players are created lazily by play
 * and playPlayer, and releasePlayers, used by load and abandonFocusAndStop, stops and drops them.
 */
package com.brivirel.sleeptimer.manager;

import android.content.Context;
import android.media.AudioManager;

import com.brivirel.sleeptimer.data.Sound;
import com.brivirel.sleeptimer.data.SoundPlayStat;
import com.brivirel.sleeptimer.data.TimerEntry;
import com.brivirel.sleeptimer.manager.MusicPlayer.PlayerState;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

public class AudioMixer implements AudioManager.OnAudioFocusChangeListener,
        MusicPlayer.PlayerListener {

    private Context context;
    private AudioManager audioManager;
    private PlayerListener listener;
    /**
     * Entries are keyed by sound id, so a preset with a repeated id keeps only the last entry for
     * it.
     */
    private Map<String, PlayerEntry> players = new HashMap<>(6);
    private PlaybackState state = PlaybackState.Stopped;
    /**
     * Number of players counted as playing. Only updatePlayerState changes it, and it is clamped
     * at zero; it is compared with players.size() to tell whether all are playing.
     */
    private int playingCount;
    /**
     * Highest entry volume seen, used as the reference for ducking in getVolumeScale. setVolume
     * and updateMaxVolume raise it, and nothing lowers it, not even load.
     */
    private int maxVolume;
    /**
     * Only ever holds GAIN, NONE or LOSS_TRANSIENT_CAN_DUCK; NONE makes applyState pause instead
     * of play.
     */
    private int audioFocusState = AudioManager.AUDIOFOCUS_NONE;

    public enum PlaybackState {
        Playing, Paused, Stopped,
    }

    /**
     * onPlayerStateChanged fires for one sound when it starts or stops counting as playing;
     * onMixerStateChanged fires when the all-playing condition flips.
     */
    public interface PlayerListener {
        void onPlayerStateChanged(String soundId, boolean isPlaying);
        void onMixerStateChanged(boolean state);
    }

    public AudioMixer(Context context, PlayerListener listener) {
        this.context = context;
        this.listener = listener;
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * Initialize audio mixer with preset
     */
    public void load(List<TimerEntry> preset) {
        // Released first so listeners hear that the old sounds stopped, and playingCount drops,
        // before the map is emptied.
        releasePlayers();
        players.clear();
        setState(PlaybackState.Stopped);
        for (TimerEntry entry : preset) {
            PlayerEntry playerEntry = createEntry(entry);
            players.put(entry.getSound().getId(), playerEntry);
        }
    }

    public PlaybackState getState() {
        return state;
    }

    public boolean isAnyPlaying() {
        return playingCount > 0;
    }

    public boolean isAllPlaying() {
        // With no players this returns true, since a count of 0 equals a size of 0.
        return playingCount == players.size();
    }

    public boolean isPlaying(String id) {
        PlayerEntry entry = players.get(id);
        if (entry != null) {
            MusicPlayer player = entry.player;
            // Only the Playing state counts. A Paused, Stopped or Error player, or an entry whose
            // player is not yet created, reports false.
            return player != null && isPlayingState(player.getState());
        }

        return false;
    }

    /**
     * Play all tracks
     */
    public void play() {
        for(final Map.Entry<String, PlayerEntry> entry : players.entrySet()){
            PlayerEntry playerEntry = entry.getValue();
            // Entries that were never played, or whose players were released, get a fresh player
            // here.
            if (playerEntry.player == null){
                playerEntry.player = new MusicPlayer(context, this);
            }
            playerEntry.active = true;
        }
        // Focus is asked for before applyState because applyState pauses everything while the
        // focus state is NONE; if that happens while the mixer is Stopped or Paused, pause returns
        // at once and nothing starts.
        requestFocus();
        applyState();
    }

    /**
     * Pause all tracks
     */
    public void pause() {
        // An already paused or stopped mixer needs nothing, and focus is not abandoned a second
        // time.
        if (state == PlaybackState.Paused || state == PlaybackState.Stopped) {
            return;
        }

        for (final Map.Entry<String, PlayerEntry> entry : players.entrySet()) {
            PlayerEntry playerEntry = entry.getValue();
            deactivate(playerEntry);
        }
        // Players are paused, not released, so applyState can later resume them from the Paused
        // state.
        abandonFocus();

        setState(PlaybackState.Paused);
    }

    public void playPlayer(String id) {
        PlayerEntry entry = players.get(id);
        if (entry != null) {
            if (entry.player == null) {
                entry.player = new MusicPlayer(context, this);
            }
            entry.active = true;

            requestFocus();
            // Only this entry is newly activated, but applyState visits all entries, so any other
            // active entry that is paused or stopped starts as well.
            applyState();
        }
    }

    public void stopPlayer(String id) {
        PlayerEntry entry = players.get(id);
        if (entry != null) {
            // The player is paused rather than stopped, so a later playPlayer resumes it. Focus
            // and the mixer state stay unchanged even when this was the last playing sound.
            deactivate(entry);
        }
    }

    public void setVolume(String id, int volume) {
        PlayerEntry entry = players.get(id);
        if (entry != null) {
            entry.volume = volume;
            if (volume > maxVolume) {
                maxVolume = volume;
            }

            MusicPlayer player = entry.player;
            if (player != null) {
                // The new volume is applied at once with the current focus scale. For example,
                // while ducking with maxVolume 50 the scale is 20/50 = 0.4, so volume 40 is set as
                // 16.
                player.setVolume((int) (volume * getVolumeScale()));
            }
        }
    }

    /**
     * Updates player if its parameters got changed
     * @param entry new entry
     */
    public void updatePlayer(TimerEntry entry) {
        Sound sound = entry.getSound();

        PlayerEntry playerEntry = players.get(sound.getId());
        PlayerState playerState = null;
        if (playerEntry != null && playerEntry.player != null) {
            playerState = playerEntry.player.getState();
            // The old player is stopped and dropped along with its entry. The new entry has no
            // player and is inactive, so the updated sound stays silent until played again.
            playerEntry.player.stop();
        }

        PlayerEntry newEntry = createEntry(entry);
        players.put(sound.getId(), newEntry);
        // The state read before stop lets playingCount drop if the old player was playing; putting
        // on the same key keeps the map size unchanged.
        updatePlayerState(sound.getId(), playerState, false);
    }

    public void removePlayer(String id) {
        PlayerEntry playerEntry = players.get(id);
        if (playerEntry != null) {
            PlayerState playerState = null;
            MusicPlayer player = playerEntry.player;
            if (player != null) {
                playerState = player.getState();
                player.stop();
            }

            // Removed before updatePlayerState so the all-playing check runs against the reduced
            // size.
            players.remove(id);
            updatePlayerState(id, playerState, false);
        }
    }

    private void deactivate(PlayerEntry playerEntry){
        MusicPlayer player = playerEntry.player;
        PlayerState playerState = null;
        if (player != null) {
            // The state is read before pausing so updatePlayerState can tell whether this player
            // stops counting as playing.
            playerState = player.getState();
            player.pause();
        }
        updatePlayerState(playerEntry.soundId, playerState, false);

        playerEntry.active = false;
    }

    private void applyState() {
        // Without focus nothing may play, so control passes to pause.
        if (audioFocusState == AudioManager.AUDIOFOCUS_NONE) {
            pause();
            return;
        }

        // maxVolume is refreshed before the scale is taken, so ducking uses the highest entry
        // volume.
        updateMaxVolume();
        double volumeScale = getVolumeScale();
        for (Map.Entry<String, PlayerEntry> entry : players.entrySet()) {
            PlayerEntry playerEntry = entry.getValue();
            MusicPlayer player = playerEntry.player;
            if (player == null) {
                continue;
            }

            // Entry volume is stored unscaled and scaled here; for example, 30 at scale 0.4
            // becomes 12.
            int volume = (int) (playerEntry.volume * volumeScale);
            if (playerEntry.active){
                PlayerState playerState = player.getState();
                // Stopped or Error players start over from the local sound path. Paused ones get
                // the current volume before resuming, since the focus scale may have changed
                // meanwhile. Any other state, such as Playing, is left as is.
                switch (playerState) {
                    case Error:
                    case Stopped:
                        player.play(playerEntry.soundUrl, volume);
                        break;
                    case Paused:
                        player.setVolume(volume);
                        player.resume();
                        break;
                }
                // Uses the player's state from before the call, so a player that was already
                // Playing causes no count change.
                updatePlayerState(playerEntry.soundId, playerState, true);
            }
        }

        setState(PlaybackState.Playing);
    }

    public void abandonFocusAndStop() {
        // Players are stopped and set to null, but the entries and their active flags remain, so
        // play or playPlayer create new players for the same sounds.
        releasePlayers();
        setState(PlaybackState.Stopped);
        abandonFocus();
    }

    private void releasePlayers() {
        for (Map.Entry<String, PlayerEntry> entry : players.entrySet()) {
            PlayerEntry playerEntry = entry.getValue();
            PlayerState state = null;
            MusicPlayer player = playerEntry.player;
            if (player != null) {
                state = player.getState();
                player.stop();
                playerEntry.player = null;
            }
            updatePlayerState(playerEntry.soundId, state, false);
        }
    }

    private void requestFocus() {
        // The request is skipped when focus is already held. After a duck loss the state is
        // CAN_DUCK, so a new request is made. A refused request leaves the state unchanged.
        if (audioFocusState != AudioManager.AUDIOFOCUS_GAIN) {
            int res = audioManager.requestAudioFocus(
                    this,
                    AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN
            );

            if (res == AudioManager.AUDIOFOCUS_REQUEST_GRANTED){
                audioFocusState = AudioManager.AUDIOFOCUS_GAIN;
            }
        }
    }

    private void abandonFocus() {
        // Only a held GAIN is given up, and the state becomes NONE only when the system accepts.
        if (audioFocusState == AudioManager.AUDIOFOCUS_GAIN){
            int res = audioManager.abandonAudioFocus(this);
            if (res == AudioManager.AUDIOFOCUS_REQUEST_GRANTED){
                audioFocusState = AudioManager.AUDIOFOCUS_NONE;
            }
        }
    }

    /**
     * The new entry has no player and is inactive until play or playPlayer create and activate it.
     */
    private PlayerEntry createEntry(TimerEntry timerEntry) {
        PlayerEntry entry = new PlayerEntry();
        Sound sound = timerEntry.getSound();
        entry.soundId = sound.getId();
        entry.soundUrl = sound.getLocalPath();
        entry.volume = timerEntry.getVolume();
        return entry;
    }

    /**
     * Gets scale of audio volume depending on focus state.
     * Volume is reduced while ducking; with focus or without it the full scale is used
     * (without focus the mixer gets paused).
     */
    private double getVolumeScale() {
        if (audioFocusState == AudioManager.AUDIOFOCUS_GAIN || audioFocusState == AudioManager.AUDIOFOCUS_NONE){
            return 1;
        }

        // Caps the loudest entry at 20 and scales every other entry by the same ratio: maxVolume
        // 50 gives 0.4, while maxVolume 20 or less gives 1.
        return (double) Math.min(20, maxVolume) / maxVolume;
    }

    private void updateMaxVolume(){
        for (Map.Entry<String, PlayerEntry> entry : players.entrySet()) {
            PlayerEntry playerEntry = entry.getValue();
            // A maxVolume of zero is replaced by the first entry's volume; after that, only larger
            // volumes raise it.
            if (maxVolume == 0 || playerEntry.volume > maxVolume) {
                maxVolume = playerEntry.volume;
            }
        }
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        if (focusChange == AudioManager.AUDIOFOCUS_GAIN){
            audioFocusState = AudioManager.AUDIOFOCUS_GAIN;
        } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS                  //destructive
                || focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT        //temporally
                || focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK  //can use transient volume reduction

                ) {
            // LOSS and LOSS_TRANSIENT both become NONE; LOSS makes applyState pause. CAN_DUCK
            // keeps playing at the scaled volume.
            boolean canDuck = focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK;
            audioFocusState = canDuck ? AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK :
                    AudioManager.AUDIOFOCUS_NONE;
        }
        // Unlisted codes keep the previous focus state. A paused or stopped mixer stays so.
        if (state != PlaybackState.Playing) {
            return;
        }
        if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
            // The players pause but stay active, so the regain resumes them.
            for (PlayerEntry playerEntry : players.values()) {
                boolean active = playerEntry.active;
                deactivate(playerEntry);
                playerEntry.active = active;
            }
            // The mixer state stays Playing, which lets the later GAIN pass the state check above
            // and reach applyState.
            return;
        }
        // On GAIN this resumes, at full scale, the active players that a transient loss paused.
        applyState();
    }

    private void setState(PlaybackState state) {
        this.state = state;
        // This only logs; listeners learn of changes through updatePlayerState, not here.
        Timber.d("Mixer state : %s", state.name());
    }

    private void updatePlayerState(String soundId, PlayerState playerState, boolean isPlaying) {
        // Acts only on a real transition, where the prior state's playing flag differs from
        // isPlaying. Prior Paused with true adds one, prior Playing with false subtracts one, and
        // prior null with false does nothing.
        if (isPlayingState(playerState) != isPlaying) {
            // Taken before the count changes, so the listener hears only when the all-playing flag
            // flips, for example when 2 of 3 playing goes to 3 of 3.
            boolean wasAllPlaying = playingCount == players.size();
            if (isPlaying) {
                playingCount++;
            } else {
                playingCount--;
            }
            if (playingCount < 0) {
                playingCount = 0;
            }

            Timber.d("Player[%s] state : %s  count=%d", soundId, isPlaying, playingCount);
            listener.onPlayerStateChanged(soundId, isPlaying);

            boolean isAllPlaying = playingCount == players.size();
            if (wasAllPlaying != isAllPlaying) {
                Timber.d("Mixer state : %s", isAllPlaying);
                listener.onMixerStateChanged(isAllPlaying);
            }

            if (isPlaying) {
                // Each counted start is logged to the play statistics.
                SoundPlayStat.logPlay(soundId);
            }
        }
    }

    private boolean isPlayingState(PlayerState state) {
        // A null state means no player existed, and it counts as not playing.
        if (state != null) {
            switch (state) {
                case Playing:
                    return true;
            }
        }
        return false;
    }

    @Override
    public void onPlayerFailed(MusicPlayer player, String reason) {
        for (Map.Entry<String, PlayerEntry> entry : players.entrySet()) {
            PlayerEntry playerEntry = entry.getValue();
            // Matched by identity to find the entry that owns the failed player; only the first
            // match is used.
            if (playerEntry.player == player) {
                // Playing is passed as the prior state so the transition always counts, lowering
                // playingCount and telling the listener the sound stopped.
                updatePlayerState(playerEntry.soundId, PlayerState.Playing, false);
                break;
            }
        }
    }

    /**
     * A per-sound record. soundUrl is the local path given to MusicPlayer.play and volume is the
     * unscaled entry volume. player is null until played and after release, and active marks the
     * entries that applyState should start or resume.
     */
    private static class PlayerEntry {
        private String soundId;
        private String soundUrl;
        private int volume;
        private MusicPlayer player;
        private boolean active;
    }
}
