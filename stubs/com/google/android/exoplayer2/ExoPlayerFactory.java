/*
 * Stand-in for ExoPlayer 2 (com.google.android.exoplayer2), which Maven Central does not serve:
 * only the members the app calls. The player keeps its state and volume and checks that its
 * source can be opened; it decodes and plays no sound.
 */
package com.google.android.exoplayer2;

import android.content.Context;

import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;

public final class ExoPlayerFactory {

    /**
     * Ignores its context, track selector and load control, which ExoPlayer uses to build the
     * player's renderers.
     */
    public static SimpleExoPlayer newSimpleInstance(Context context, DefaultTrackSelector trackSelector,
                                                    DefaultLoadControl loadControl) {
        return new SimpleExoPlayer();
    }
}
