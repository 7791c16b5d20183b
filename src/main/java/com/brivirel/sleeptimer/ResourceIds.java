package com.brivirel.sleeptimer;

import com.brivirel.relaxing.sounds.sleep.timer.R;

/**
 * The styleables the pickers read by index.
 */
public final class ResourceIds {

    public static final class PreferenceStyleable {
        public static final int[] AlarmTimePicker = R.styleable.AlarmTimePicker;
        public static final int[] Picker = R.styleable.Picker;
    }
}
