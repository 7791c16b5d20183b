/*
 * Reads the is_tablet boolean resource, so the result follows the resource qualifiers matched on
 * this device.
 */
package com.brivirel.sleeptimer.util;

import com.brivirel.relaxing.sounds.sleep.timer.R;
import com.brivirel.sleeptimer.App;

public class TabletUtils {
	public static boolean isTablet() {
		return App.getInstance().getResources().getBoolean(R.bool.is_tablet);
	}
}
