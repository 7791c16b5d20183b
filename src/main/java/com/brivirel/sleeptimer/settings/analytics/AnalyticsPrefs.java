/*
 * Stores named boolean flags in the preferences file "analitycs", opened in private mode 0; a flag
 * never set reads as false.
 */
package com.brivirel.sleeptimer.settings.analytics;

import android.content.SharedPreferences;

import com.brivirel.sleeptimer.App;

public class AnalyticsPrefs {

	
	private static SharedPreferences prefs() {
		return App.getInstance().getSharedPreferences("analitycs", 0);
	}
	
	public static boolean getFlag(String name) {
		return prefs().getBoolean(name, false);
	}
	
	public static void setFlag(String name, boolean b) {
		prefs().edit().putBoolean(name, b).apply();
	}

}
