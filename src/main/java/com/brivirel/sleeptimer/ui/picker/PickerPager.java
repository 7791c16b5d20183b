/*
 * Concrete ScaledPager used by the minute picker; its own setup step adds nothing to the inherited
 * configuration.
 */
package com.brivirel.sleeptimer.ui.picker;

import android.content.Context;

public class PickerPager extends ScaledPager {
    public PickerPager(Context context) {
        super(context);
        setupPager();
    }

    private void setupPager() {
    }
}
