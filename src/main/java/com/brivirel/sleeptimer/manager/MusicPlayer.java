package com.brivirel.sleeptimer.manager;

import android.content.Context;
import android.net.Uri;

import com.google.android.exoplayer2.e_2;
import com.google.android.exoplayer2.f_2;

public class MusicPlayer implements e_2.a_2 {
    private com.google.android.exoplayer2.q exoPlayer;
    private Context context;
    private PlayerListener listener;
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
     * Each call discards the previous player and builds a new one, so only one source plays per
     * MusicPlayer.
     */
    public void play(String url, int volume) {

        if (exoPlayer != null) {
            exoPlayer.e();
        }

        currentUrl = url;

        com.google.android.exoplayer2.g.b_2 bandwidthMeter = new com.google.android.exoplayer2.g.b_2();
        com.google.android.exoplayer2.c_2 videoTrackSelectionFactory =
                new com.google.android.exoplayer2.c_2();
        exoPlayer = f_2.a(context, bandwidthMeter, videoTrackSelectionFactory);

        com.google.android.exoplayer2.h.l device = new com.google.android.exoplayer2.h.l(context, "user_agent");
        com.google.android.exoplayer2.c.c_2 extractorsFactory = new com.google.android.exoplayer2.c.c_2();

        com.google.android.exoplayer2.e.b_2 mediaSource = new com.google.android.exoplayer2.e.b_2(Uri.parse(url), device,
                extractorsFactory, null, null);
        com.google.android.exoplayer2.e.c_2 wrappedSource = new com.google.android.exoplayer2.e.c_2(mediaSource);

        // The listener is attached before the source is set, so errors raised while preparing are
        // delivered to a(error).
        exoPlayer.a(this);

        // Volume is a percentage: 100 maps to 1.0f and 50 to 0.5f.
        setVolume(volume);
        exoPlayer.a(wrappedSource);
        exoPlayer.a(true);

        setState(PlayerState.Playing);
    }

    public void resume() {
        // Acts only from Paused. After stop or an error, play(url, volume) is needed.
        if (state == PlayerState.Paused) {
            if (exoPlayer != null) {
                exoPlayer.a(true);
            }
            setState(PlayerState.Playing);
        }
    }

    public void pause() {
        if (state == PlayerState.Playing) {
            if (exoPlayer != null) {
                exoPlayer.a(false);
            }
            setState(PlayerState.Paused);
        }
    }

    public void stop() {
        if (exoPlayer != null) {
            exoPlayer.e();
            // Clearing the field makes setVolume, pause and resume touch no player until play is
            // called again.
            exoPlayer = null;
        }
        setState(PlayerState.Stopped);
    }

    public void setVolume(int volume) {
        if (exoPlayer != null) {
            exoPlayer.a(volume / 100f);
        }
    }

    private void setState(PlayerState state) {
        this.state = state;
        d.a.a_2.a("Player state : %s [%s]", state.name(), describeSource());
    }

    /**
     * The state becomes Error. The URL is kept so the listener can report which source failed.
     */
    private void handleError(com.google.android.exoplayer2.d_2 error) {
        if (error != null) {
            d.a.a_2.a(error, error.getMessage());
        }
        d.a.a_2.b("Music player error");
        exoPlayer.e();
        setState(PlayerState.Error);
    }

    @Override
    public void a(com.google.android.exoplayer2.e.j trackGroups, com.google.android.exoplayer2.g.f trackSelections) {

    }

    @Override
    public void a(com.google.android.exoplayer2.r timeline, Object manifest) {

    }

    @Override
    public void a(boolean isLoading) {

    }

    @Override
    public void a(boolean playWhenReady, int playbackState) {

    }

    @Override
    public void a(com.google.android.exoplayer2.d_2 error) {
        // The state is Error before the listener runs, so listeners that read getState see the
        // failure.
        handleError(error);
        if (listener != null) {
            listener.onPlayerFailed(this, currentUrl);
        }
    }

    @Override
    public void e() {

    }

    public enum PlayerState {
        Playing, Paused, Stopped, Error
    }

    private String describeSource() {
        // Logs the text "null" when no URL has been played yet.
        return currentUrl != null ? currentUrl : "null";
    }

    public interface PlayerListener {
        void onPlayerFailed(MusicPlayer player, String url);
    }
}
