/*
 * Base activity that counts how many of the app's screens are started, which gives a static
 * foreground check. It also offers a keep-screen-on switch and empty playback hooks for
 * subclasses. The count is a plain static int, changed only in onStart and onStop.
 */
package com.brivirel.sleeptimer.activity;

import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;

/**
 * Base of the app's screens: counts the started screens, so services can tell whether the app is
 * in front, and gives playback screens their hooks.
 */
public class BaseActivity extends AppCompatActivity {

    private static int startedCount;

    /**
     * @return true while one of the app's screens is started
     */
    public static boolean isAppInForeground() {
        return startedCount > 0;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // When screen A opens screen B, B starts before A stops, so the count goes 1, 2, 1 and the
        // app stays in the foreground through the switch.
        startedCount++;
    }

    @Override
    protected void onStop() {
        // Clamped at zero, so an extra stop can never make the count negative.
        startedCount = Math.max(0, startedCount - 1);
        super.onStop();
    }

    /**
     * Whether the screen shows the banner; playback screens that fill the screen say no.
     */
    public boolean shouldShowBanner() {
        return true;
    }

    /**
     * Keeps the screen on while sounds play on it.
     */
    protected void setPlaybackActive(boolean active) {
        if (active) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * Hook for a screen whose playback starts; nothing by default.
     */
    protected void onPlaybackStarted() {
    }

    /**
     * Hook for a screen whose playback stops; nothing by default.
     */
    protected void onPlaybackStopped() {
    }
}
