/*
 * Applies defaults downloaded from the server to local preferences. loadDefaults runs
 * LoadDefaultsCallable on a background thread, and that callable passes the parsed JSON to the
 * apply methods here. Each method except applyBurnProtection writes only when the matching local
 * setting is still unset. Lock values must also appear in the screen_locking_entry_values resource
 * array before they are stored.
 */
package com.brivirel.sleeptimer.util;

import com.brivirel.relaxing.sounds.sleep.timer.R;
import com.brivirel.sleeptimer.App;

import org.json.JSONObject;

import bolts.Task;
import timber.log.Timber;

public class DefaultSettingsLoader {

    /**
     * Where the defaults JSON is downloaded from.
     */
    public static String defaultsUrl = "https://settings.example/uploads/defaults.json";

    private DefaultSettingsLoader() {

    }

    public static DefaultSettingsLoader getInstance() {
        return InstanceHolder.instance;
    }

    private static class InstanceHolder {
        public static final DefaultSettingsLoader instance = new DefaultSettingsLoader();
    }

    public void loadDefaults() {
        Task.callInBackground(LoadDefaultsCallable.create(this));
    }

    void applyOnBatteryLock(JSONObject obj) {
        if (SettingsPrefs.isLockingOnBatteryUnset()) {
            // A missing key or 0 becomes -10, and negative values are ignored; for example, 5 is
            // stored only if "5" is in the resource array.
            int value = obj.optInt("on_battery_lock", 0);
            if (value >= 0) {
                if (value == 0) {
                    value = -10;
                }
                if (isValidLockValue(value)) {
                    SettingsPrefs.setLockingOnBatteryDefault(value);
                }
            }
        }

    }

    final void applyPluggedInLock(JSONObject obj) {
        if (SettingsPrefs.isLockingOnPowerUnset()) {
            // Uses the same mapping as the battery lock: missing or 0 becomes -10, negative values
            // are skipped, and the result must be a listed entry value.
            int value = obj.optInt("plugged_in_lock", 0);

            if (value >= 0) {
                if (value == 0) {
                    value = -10;
                }
                if (isValidLockValue(value)) {
                    SettingsPrefs.setLockingOnPowerDefault(value);
                }
            }

        }
    }


    private boolean isValidLockValue(int value) {
        // Compares the value as a string against the resource entries, so 5 matches only the exact
        // text "5".
        final String[] values = App.getInstance().getResources()
                .getStringArray(R.array.screen_locking_entry_values);
        final String valueS = String.valueOf(value);
        boolean isValid = false;
        for (String s : values) {
            if (s.equals(valueS)) {
                isValid = true;
                break;
            }
        }

        return isValid;
    }

    final void applyGoToSleepTime(JSONObject obj) {
        if (SettingsPrefs.isReminderTimeNotSet()) {
            String value = obj.optString("go_to_sleep_time");
            if (value != null) {
                try {
                    // "HH:MM" becomes minutes since midnight, for example 22:30 gives 22*60+30 =
                    // 1350. A value that does not split into two numbers throws, and it is logged
                    // and skipped.
                    String[] time = value.split(":");
                    int hour = Integer.valueOf(time[0]);
                    int minute = Integer.valueOf(time[1]);

                    int inMinutes = hour * 60 + minute;
                    SettingsPrefs.setReminderTimeDefault(inMinutes);
                } catch (Exception e) {
                    Timber.e(e, e.getMessage());
                }
            }
        }
    }

    final void applyDefaultTimer(JSONObject obj) {
        int duration = obj.optInt("default_timer_duration", -1);
        // A missing key yields -1 and is skipped. A 0 passes this check but is then ignored by
        // setDefaultTimer.
        if (duration >= 0 && AppPreferences.getInstance().isDefaultTimerUnset()) {
            AppPreferences.getInstance().setDefaultTimer(duration);
        }
    }

    final void applyBurnProtection(JSONObject obj) {
        // This always overwrites the local value, and a missing key counts as true.
        boolean state = obj.optBoolean("burn_protection", true);
        AppPreferences.getInstance().setDefaultBurnInProtection(state);
    }


}
