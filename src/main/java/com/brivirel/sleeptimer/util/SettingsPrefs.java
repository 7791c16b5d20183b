/*
 * Static accessors for app settings in the default SharedPreferences, with keys taken from string
 * resources. Most getters fall back through a chain: the user's value, then a separately stored
 * default, then a resource or hard-coded value. Locking timeouts are kept as strings. migrate()
 * copies the stored locking-on-power default into the user key once, tracked by settings_version.
 */
package com.brivirel.sleeptimer.util;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.brivirel.relaxing.sounds.sleep.timer.R;
import com.brivirel.sleeptimer.App;
import com.brivirel.sleeptimer.data.WeekDays;

import java.util.Locale;

public class SettingsPrefs {

	
	/**
	 * When no version is stored it reads as 0, which triggers the one-time locking migration. Any
	 * other mismatch only rewrites the version as 1, and once it is 1 nothing runs.
	 */
	public static void migrate() {
		int version = prefs().getInt("settings_version", 0);
		int current = 1;
		
		if (current != version) {
			if (version == 0) 
				migrateLockingDefault();
			prefs().edit().putInt("settings_version", current).apply();
			
			
		}
	}

	/**
	 * Writes the stored int default as the user's string value, which getLockingOnPower reads
	 * first.
	 */
	private static void migrateLockingDefault() {
		int defaultValue = getLockingOnPowerDefault();
		setLockingOnPower(defaultValue);
	}

	public static String getString2(int strId) {
		return App.getInstance().getString(strId);
	}
	
	private static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(App.getInstance());
	}
	
	/**
	 * Both arguments are resource ids: key names the preference, and valueResId supplies the text
	 * returned when nothing is stored.
	 */
	public static String getStringPref(int key, int valueResId) {
		String value = prefs().getString(getString2(key), null);
		if (value == null) 
			value = App.getInstance().getString(valueResId);
		return value;
	}
	

	
	/**
	 * Unit values are stored as strings and parsed here, so a non-numeric stored value throws
	 * NumberFormatException.
	 */
	public static int getTempUnit() {
		return Integer.parseInt(getStringPref(R.string.key_weather_temp_unit, R.string.def_temp_unit)); 
	}
	
	public static int getWindUnit() {
		return Integer.parseInt(getStringPref(R.string.key_weather_wind_unit, R.string.def_wind_unit)); 
	}
	
	
	/**
	 * Fills only keys that are unset, so user choices survive. Temperature takes array index 0 for
	 * the US country code, else index 1; wind takes index 0 for US or UK. Only the country is
	 * compared, so es_US counts as US.
	 */
	public static void initUnitDefaults() {
		if (prefs().getString(getString2(R.string.key_weather_temp_unit), null) == null) {
			Locale defaultLocale = Locale.getDefault();
			String value;
			if (defaultLocale != null && defaultLocale.getCountry().equals(Locale.US.getCountry()))
				value = App.getInstance().getResources().getStringArray(R.array.temp_unit_values)[0];
			else
				value = App.getInstance().getResources().getStringArray(R.array.temp_unit_values)[1];
			
			prefs().edit().putString(getString2(R.string.key_weather_temp_unit), value).apply();
			
		}
		
		if (prefs().getString(getString2(R.string.key_weather_wind_unit), null) == null) {
			Locale defaultLocale = Locale.getDefault();
			String value;
			if (defaultLocale != null && (defaultLocale.getCountry().equals(Locale.US.getCountry()) || defaultLocale.getCountry().equals(Locale.UK.getCountry())))
				value = App.getInstance().getResources().getStringArray(R.array.wind_unit_values)[0];
			else
				value = App.getInstance().getResources().getStringArray(R.array.wind_unit_values)[1];
			
			prefs().edit().putString(getString2(R.string.key_weather_wind_unit), value).apply();
		}
		
	}
	
	// WEATHER
	public static boolean isWeatherEnabled() {
		// Weather is on unless it has been turned off.
		return prefs().getBoolean(getString2(R.string.key_weather_enabled),true);
	}
	
	public static void setWeatherEnabled(boolean flag) {
		prefs().edit().putBoolean(getString2(R.string.key_weather_enabled), flag).apply();
	}
	
	

	// =============================================================================================
	// Tracking settings
	// =============================================================================================
	
	public static int getReminderTime() {
		// Returns minutes since midnight: the user's value, else the stored default, else 22*60 =
		// 1320, meaning 22:00. At each step -1 marks the value as unset.
		SharedPreferences prefs = prefs();
		int time = prefs.getInt(getString2(R.string.key_tracking_reminder_time), -1);
		if (time == -1) 
			time = prefs.getInt(getString2(R.string.key_tracking_reminder_time_default), -1);
		
		if (time == -1)
			time = 22*60;
		
		return time;
	}
	
	public static void setReminderTime(int hypnogramReminderTime) {
		prefs().edit().putInt(getString2(R.string.key_tracking_reminder_time), hypnogramReminderTime).apply();
	}
	
	public static void setReminderTimeDefault(int hypnogramReminderTime) {
		prefs().edit().putInt(getString2(R.string.key_tracking_reminder_time_default), hypnogramReminderTime).apply();
	}
	
	/**
	 * Checks only the user key, so this is true even when a default time is stored.
	 */
	public static boolean isReminderTimeNotSet() {
		return prefs().getInt(getString2(R.string.key_tracking_reminder_time), -1) == -1;
	}
	
	public static WeekDays getReminderWeekDays() {
		return new WeekDays(getReminderDaysMask());
	}
	
	public static WeekDays getReminderWeekDaysFresh() {
		return new WeekDays(getReminderDaysMask());
	}
	
	public static void setReminderDays(WeekDays days) {
		prefs().edit().putInt(getString2(R.string.key_tracking_reminder_days), days.toBitmask()).apply();
	}
	
	/**
	 * Bitmask of reminder days, 0x7F (seven low bits set) when nothing is stored; 0 means no days
	 * and disables the reminder.
	 */
	public static int getReminderDaysMask() {
		return prefs().getInt(getString2(R.string.key_tracking_reminder_days), 0x7F);
	}
	
	public static boolean hasReminderDays() {
		return getReminderDaysMask() != 0;
	}
	
	
	/**
	 * Reads the user's string value first. Otherwise it reads the int default key, and a missing
	 * or 0 default falls back to def_screen_locking_on_power from resources, so with nothing
	 * stored the resource value is returned.
	 */
	public static int getLockingOnPower() {
		SharedPreferences prefs = prefs();
		String valueStr = prefs.getString(getString2(R.string.key_locking_on_power), null);
		int value;
		if (valueStr != null) {
			value = Integer.parseInt(valueStr);
		}
		else {
			value = prefs.getInt(getString2(R.string.key_locking_on_power_default), 0);
			
			if (value == 0) {
				value = Integer.parseInt(App.getInstance().getResources().getString(R.string.def_screen_locking_on_power));
			}
		}
		
		return value;
	}
	

	/**
	 * Stored as text, which getLockingOnPower parses back with Integer.parseInt.
	 */
	public static void setLockingOnPower(int value) {
		prefs().edit().putString(getString2(R.string.key_locking_on_power), String.valueOf(value)).apply();
	}
	

	public static void setLockingOnPowerDefault(int value) {
		prefs().edit().putInt(getString2(R.string.key_locking_on_power_default), value).apply();
	}
	

	/**
	 * Returns -10 when absent, unlike getLockingOnPower, which treats 0 as missing.
	 */
	public static int getLockingOnPowerDefault() {
		return prefs().getInt(getString2(R.string.key_locking_on_power_default), -10);
	}
	

	public static boolean isLockingOnPowerUnset() {
		return prefs().getString(getString2(R.string.key_locking_on_power), null) == null;
	}
	

	/**
	 * Same chain as getLockingOnPower, using the battery keys and def_screen_locking_on_battery.
	 */
	public static int getLockingOnBattery() {
		SharedPreferences prefs = prefs();
		String valueStr = prefs.getString(getString2(R.string.key_locking_on_battery), null);
		int value;
		if (valueStr != null) {
			value = Integer.parseInt(valueStr);
		}
		else {
			value = prefs.getInt(getString2(R.string.key_locking_on_battery_default), 0);
			
			if (value == 0) {
				value = Integer.parseInt(App.getInstance().getResources().getString(R.string.def_screen_locking_on_battery));
			}
		}
		
		return value;
	}
	

	public static void setLockingOnBattery(int value) {
		prefs().edit().putString(getString2(R.string.key_locking_on_battery), String.valueOf(value)).apply();
	}
	

	public static void setLockingOnBatteryDefault(int value) {
		prefs().edit().putInt(getString2(R.string.key_locking_on_battery_default), value).apply();
	}
	

	/**
	 * Returns 0 when no default is stored.
	 */
	public static int getLockingOnBatteryDefault() {
		return prefs().getInt(getString2(R.string.key_locking_on_battery_default), 0);
	}
	

	public static boolean isLockingOnBatteryUnset() {
		return prefs().getString(getString2(R.string.key_locking_on_battery), null) == null;
	}

	public static boolean isBurnInProtectionEnabled() {
		// An unset key falls back to the default chosen in AppPreferences.
		return prefs().getBoolean(getString2(R.string.key_burn_in_protection), AppPreferences.getInstance().isDefaultBurnInProtection());
	}

	/**
	 * Writing -10 overwrites the last-load timestamp that markOptimizerLoadConfigs records in
	 * milliseconds.
	 */
	public static void resetOptimizerLoadConfigs() {
		prefs().edit().putLong(getString2(R.string.key_optimizer_load_configs), -10).apply();
	}

	public static void markOptimizerLoadConfigs() {
		prefs().edit().putLong(getString2(R.string.key_optimizer_load_configs), System.currentTimeMillis()).apply();
	}
}
