/*
 * Extends the support SwitchPreferenceCompat without changes, adding only the constructor used
 * when it is inflated from XML.
 */
package com.brivirel.sleeptimer.view.prefs.base;

import android.content.Context;
import android.support.v7.preference.SwitchPreferenceCompat;
import android.util.AttributeSet;

/**
 * The settings screen's switch preference.
 */
public class TrueSwitchPreferenceCompat extends SwitchPreferenceCompat {

    public TrueSwitchPreferenceCompat(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
