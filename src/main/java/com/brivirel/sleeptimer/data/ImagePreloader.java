/*
 * Picks a sound's small or large image URL from the longer side of a view or of the default
 * display, with 1024 pixels as the cut-off, and asks Glide to download every loaded sound's images
 * ahead of use. preloadIfNeeded checks the preloaded flag in AppPreferences, runs preloadAll when
 * the flag is unset and then sets it, so later calls skip the work while the flag stays set.
 */
package com.brivirel.sleeptimer.data;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import com.brivirel.sleeptimer.App;
import com.brivirel.sleeptimer.util.AppPreferences;
import com.bumptech.glide.Glide;

public class ImagePreloader {

    public static String pickImageUrl(Sound sound, View view) {
        // Measured sizes are 0 before the view's first measure pass, which yields the small URL.
        // Example: 1080 by 1920 gives 1920, above 1024, so the large URL; 768 by 1024 gives 1024
        // and the small one.
        int maxSide = Math.max(view.getMeasuredHeight(), view.getMeasuredWidth());
        if (maxSide <= 1024) {
            return sound.getSmallImageUrl();
        } else {
            return sound.getLargeImageUrl();
        }
    }

    public static String pickImageUrl(Sound sound) {
        DisplayMetrics displayMetrics = getDisplayMetrics();
        int maxSide = Math.max(displayMetrics.heightPixels, displayMetrics.widthPixels);
        if (maxSide <= 1024) {
            return sound.getSmallImageUrl();
        } else {
            return sound.getLargeImageUrl();
        }
    }

    private static DisplayMetrics getDisplayMetrics() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager)App.getInstance().getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        display.getMetrics(displayMetrics);
        return displayMetrics;
    }

    private static void preloadAll() {
        DisplayMetrics displayMetrics = getDisplayMetrics();
        int maxSide = Math.max(displayMetrics.heightPixels, displayMetrics.widthPixels);
        if (SoundRepository.loadedSounds != null) {
            for (Sound sound : SoundRepository.loadedSounds) {
                // Both image sizes are requested at a maxSide square, small images for all sounds
                // first and then large ones; with loadedSounds null nothing is requested.
                Glide.with(App.getInstance()).load(sound.getSmallImageUrl()).downloadOnly(maxSide, maxSide);
            }
            for (Sound sound : SoundRepository.loadedSounds) {
                Glide.with(App.getInstance()).load(sound.getLargeImageUrl()).downloadOnly(maxSide, maxSide);
            }
        }
    }

    public static void preloadIfNeeded() {
        if (!AppPreferences.getInstance().isPreloaded()) {
            preloadAll();
            AppPreferences.getInstance().setPreloaded(true);
        }
    }
}
