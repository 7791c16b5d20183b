/*
 * Stand-in for ExoPlayer 2 (com.google.android.exoplayer2), which Maven Central does not serve:
 * only the members the app calls. The player keeps its state and volume and checks that its
 * source can be opened; it decodes and plays no sound.
 */
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Events are posted to the main looper, as the real player posts them to the app's looper.
 */
public class SimpleExoPlayer implements ExoPlayer {
    private final List<EventListener> listeners = new CopyOnWriteArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private float volume = 1f;
    private boolean playWhenReady;
    private int playbackState = STATE_IDLE;

    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    public void setVolume(float volume) {
        this.volume = volume;
    }

    /**
     * Opens the source: a source that cannot be opened reports onPlayerError, any other becomes
     * ready.
     */
    public void prepare(MediaSource mediaSource) {
        // Checks the source at once on the caller's thread and posts only the ready state.
        // ExoPlayer loads in the background and also reports buffering.
        playbackState = STATE_BUFFERING;
        try {
            mediaSource.checkOpens();
            playbackState = STATE_READY;
            handler.post(() -> {
                for (EventListener listener : listeners) {
                    listener.onPlayerStateChanged(playWhenReady, playbackState);
                }
            });
        } catch (IOException e) {
            playbackState = STATE_IDLE;
            ExoPlaybackException error = ExoPlaybackException.createForSource(e);
            handler.post(() -> {
                for (EventListener listener : listeners) {
                    listener.onPlayerError(error);
                }
            });
        }
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady != playWhenReady) {
            this.playWhenReady = playWhenReady;
            // Reports only when ready, and only by a post. ExoPlayer tells its listeners at once,
            // in any state.
            if (playbackState == STATE_READY) {
                handler.post(() -> {
                    for (EventListener listener : listeners) {
                        listener.onPlayerStateChanged(playWhenReady, playbackState);
                    }
                });
            }
        }
    }

    /**
     * Only clears listeners and state, where ExoPlayer also stops playback and frees its
     * resources.
     */
    public void release() {
        listeners.clear();
        playbackState = STATE_IDLE;
    }
}
