/*
 * Schedules a one-shot alarm at an exact time. Before KitKat, set already fires exactly; from
 * KitKat on, set may be batched, so setExact is used instead.
 */
package com.brivirel.sleeptimer.util;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.os.Build;

public class AlarmHelper {

    @SuppressLint("NewApi")
    public static void setExactAlarm(AlarmManager alarmManager,
                                     int type,
                                     long triggerAtMillis,
                                     PendingIntent operation) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            alarmManager.set(type, triggerAtMillis, operation);
        } else {
            alarmManager.setExact(type, triggerAtMillis, operation);
        }
    }
}
