/*
 * Extends the support ListPreference without changes, adding only the constructor used when it is
 * inflated from XML.
 */
package com.brivirel.sleeptimer.view.prefs.base;

import android.content.Context;
import android.support.v7.preference.ListPreference;
import android.util.AttributeSet;

/**
 * The settings screen's list preference.
 */
public class TrueListPreference extends ListPreference {

    public TrueListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
