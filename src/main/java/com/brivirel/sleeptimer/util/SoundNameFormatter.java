/*
 * Joins the display names of a playlist's sounds with ", ", for example Rain and Wind give "Rain,
 * Wind". A null or empty sound list yields null rather than an empty string.
 */
package com.brivirel.sleeptimer.util;

import com.brivirel.sleeptimer.data.Playlist;
import com.brivirel.sleeptimer.data.Sound;
import com.brivirel.sleeptimer.data.TimerEntry;

public class SoundNameFormatter {

    public static String joinSoundNames(Playlist playlist) {
        if (playlist.getSounds() == null || playlist.getSounds().isEmpty()) {
            return null;
        }

        StringBuilder sb = new StringBuilder();
        for (TimerEntry entry : playlist.getSounds()) {
            Sound sound = entry.getSound();

            if (sb.length() != 0) {
                sb.append(", ");
            }
            sb.append(sound.getDisplayName());
        }
        return sb.toString();
    }
}
