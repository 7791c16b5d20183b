/*
 * Formats times of day as zero-padded HH:MM text, switching to 12-hour with an am or pm suffix
 * when the system setting calls for it. It also converts hours between 12- and 24-hour form.
 */
package com.brivirel.sleeptimer.util;

import android.text.format.DateFormat;

import com.brivirel.relaxing.sounds.sleep.timer.R;
import com.brivirel.sleeptimer.App;

import java.util.Locale;

public class TimeFormat {

	private static Locale locale = Locale.getDefault();
	
	public static String padTwoDigits(int i) {
		if (i < 10) {
			return "0" + i;
		}
		else {
			return String.valueOf(i);
		}
	}
	
	/**
	 * 1350 minutes gives hours 22 and minutes 30, shown as "22:30", or as "10:30" followed by the
	 * pm string.
	 */
	public static String formatMinutesOfDay(int minutesOfDay) {
		return formatTime(minutesOfDay/60, minutesOfDay%60);
	}
	
	public static String formatTime(int hours, int minutes) {
        boolean is24 = DateFormat.is24HourFormat(App.getInstance());

        boolean am = true;

        if (!is24) {
            am = hours < 12;
            hours = TimeFormat.to12Hour(hours);
        }

        StringBuilder sb = new StringBuilder();

        if (hours < 10) sb.append(0);
        sb.append(hours);

        sb.append(":");

        if (minutes < 10) sb.append(0);
        sb.append(minutes);

        if (!is24) {
            int amPm = am ? R.string.am : R.string.pm;
            sb.append(App.getInstance().getResources().getString(amPm));
        }

        return sb.toString();
    }
	
	/**
	 * Both 0 and 12 map to 12, and hours 13 to 23 drop by 12.
	 */
	public static int to12Hour(int hour24) {
		if (hour24 == 0 || hour24 == 12)  return 12;
		if (hour24 > 12) return hour24 - 12;
		return hour24;
	}
	
	/**
	 * 12 am is midnight, hour 0; 12 pm stays 12; 3 pm gives 15.
	 */
	public static int to24Hour(int hour12, boolean am) {
		if (hour12 == 12) {
			return am ? 0 : 12;
		}
		else {
			return am ? hour12 : hour12 + 12;
		}
	}
	
	
}
