/*
 * Returns the grid column count: 3 when the is_tablet resource is true, otherwise 2.
 */
package com.brivirel.sleeptimer.util;

import com.brivirel.relaxing.sounds.sleep.timer.R;
import com.brivirel.sleeptimer.App;

public class DisplayUtils {

    public static int getColumnCount() {
        return App.getInstance().getResources().getBoolean(R.bool.is_tablet) ? 3 : 2;
    }
}
