/*
 * Loops a single audio URL through one ExoPlayer instance and keeps a simple
 * Playing/Paused/Stopped/Error state beside it. play() releases any earlier player, builds a new
 * one for the URL with an endlessly looping source, applies the volume and starts it. pause() and
 * resume() only toggle playWhenReady, and stop() releases and drops the player. Playback errors
 * arrive through the ExoPlayer callback, which logs them, releases the player, marks the state
 * Error and reports the URL to the PlayerListener.
 */
package com.brivirel.sleeptimer.manager;

import android.content.Context;
import android.net.Uri;

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.LoopingMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;

import timber.log.Timber;

public class MusicPlayer implements ExoPlayer.EventListener {
    private SimpleExoPlayer exoPlayer;
    private Context context;
    private PlayerListener listener;
    /**
     * Tracks only what this class's own calls have set; ExoPlayer's buffering and ended states are
     * not reflected here.
     */
    private PlayerState state = PlayerState.Stopped;
    private String currentUrl;

    public MusicPlayer(Context context, PlayerListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public PlayerState getState() {
        return state;
    }

    /**
     * Only one ExoPlayer exists at a time because any earlier one is released first. The state
     * becomes Playing as soon as prepare is requested, before any audio is actually heard.
     */
    public void play(String url, int volume) {

        if (exoPlayer != null) {
            exoPlayer.release();
        }

        currentUrl = url;

        DefaultTrackSelector bandwidthMeter = new DefaultTrackSelector();
        DefaultLoadControl videoTrackSelectionFactory =
                new DefaultLoadControl();
        exoPlayer = ExoPlayerFactory.newSimpleInstance(context, bandwidthMeter, videoTrackSelectionFactory);

        DefaultDataSourceFactory device = new DefaultDataSourceFactory(context, "user_agent");
        DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();

        // The two nulls mean no handler or listener for load events; loading failures still reach
        // onPlayerError.
        ExtractorMediaSource mediaSource = new ExtractorMediaSource(Uri.parse(url), device,
                extractorsFactory, null, null);
        // A LoopingMediaSource built without a count repeats the source indefinitely.
        LoopingMediaSource wrappedSource = new LoopingMediaSource(mediaSource);

        // The listener is attached before the source is set, so errors raised while preparing are
        // delivered to onPlayerError.
        exoPlayer.addListener(this);

        // This must follow the assignment of exoPlayer, since setVolume does nothing while the
        // player is null.
        setVolume(volume);
        exoPlayer.prepare(wrappedSource);
        exoPlayer.setPlayWhenReady(true);

        setState(PlayerState.Playing);
    }

    public void resume() {
        // Works only from Paused; in any other state the call does nothing.
        if (state == PlayerState.Paused) {
            if (exoPlayer != null) {
                exoPlayer.setPlayWhenReady(true);
            }
            setState(PlayerState.Playing);
        }
    }

    public void pause() {
        // Works only from Playing, so pausing twice or pausing after stop is a no-op.
        if (state == PlayerState.Playing) {
            if (exoPlayer != null) {
                exoPlayer.setPlayWhenReady(false);
            }
            setState(PlayerState.Paused);
        }
    }

    public void stop() {
        if (exoPlayer != null) {
            exoPlayer.release();
            exoPlayer = null;
        }
        setState(PlayerState.Stopped);
    }

    /**
     * Volume is a percentage mapped onto ExoPlayer's 0 to 1 scale, for example 40 becomes 0.4;
     * values are not clamped here.
     */
    public void setVolume(int volume) {
        if (exoPlayer != null) {
            exoPlayer.setVolume(volume / 100f);
        }
    }

    private void setState(PlayerState state) {
        this.state = state;
        Timber.d("Player state : %s [%s]", state.name(), describeSource());
    }

    /**
     * Once the state is Error, pause and resume do nothing, and only play or stop change it.
     */
    private void handleError(ExoPlaybackException error) {
        if (error != null) {
            Timber.e(error, error.getMessage());
        }
        Timber.e("Music player error");
        exoPlayer.release();
        setState(PlayerState.Error);
    }

    /**
     * The other EventListener callbacks are required by the interface and ignore their events.
     */
    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest) {

    }

    @Override
    public void onLoadingChanged(boolean isLoading) {

    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {

    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        // handleError runs first so the state is already Error when the listener hears of the
        // failure.
        handleError(error);
        if (listener != null) {
            listener.onPlayerFailed(this, currentUrl);
        }
    }

    @Override
    public void onPositionDiscontinuity() {

    }

    public enum PlayerState {
        Playing, Paused, Stopped, Error
    }

    /**
     * Used only for logging, and returns the text "null" before any URL has been played.
     */
    private String describeSource() {
        return currentUrl != null ? currentUrl : "null";
    }

    public interface PlayerListener {
        void onPlayerFailed(MusicPlayer player, String url);
    }
}
