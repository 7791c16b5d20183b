/*
 * Keeps a reminder notification scheduled on the chosen weekdays at the chosen time of day. A
 * "refresh" intent, or one with no action, sets an exact RTC_WAKEUP alarm whose PendingIntent
 * restarts this service with "remind". Handling "remind" shows the notification unless the app is
 * in the foreground, then schedules the next alarm, so each reminder arms the following one.
 */
package com.brivirel.sleeptimer.service;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;

import com.brivirel.relaxing.sounds.sleep.timer.R;
import com.brivirel.sleeptimer.App;
import com.brivirel.sleeptimer.activity.BaseActivity;
import com.brivirel.sleeptimer.activity.MainActivity;
import com.brivirel.sleeptimer.data.WeekDays;
import com.brivirel.sleeptimer.receiver.TimeChangesReceiver;
import com.brivirel.sleeptimer.util.AlarmHelper;
import com.brivirel.sleeptimer.util.AppPreferences;
import com.brivirel.sleeptimer.util.NotificationHelper;
import com.brivirel.sleeptimer.util.SettingsPrefs;

import timber.log.Timber;

import java.util.Calendar;

public class ReminderService extends IntentService {
	
	public ReminderService() {
		super(ReminderService.class.getSimpleName());
	}
	
	public static Intent createRefreshIntent() {
		Intent intent = new Intent(App.getInstance(), ReminderService.class);
		intent.setAction("refresh");
		return intent;
	}
	
	/**
	 * Runs the first refresh only once: the preference flag is set before starting, so later calls
	 * do nothing.
	 */
	public static void scheduleIfNeeded() {
		if (!AppPreferences.getInstance().isFirstReminder()) {
			AppPreferences.getInstance().setFirstReminder(true);
			startRefresh();
		}
	}
	
	public static void startRefresh() {
		App.getInstance().startService(createRefreshIntent());
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String action;
		if (intent != null && intent.getAction() != null) {
			action = intent.getAction();
		}
		else {
			action = "refresh";
		}
		
		Timber.d("Action : %s", action);
		if (action.equals("refresh")) {
			scheduleAlarm();
		}
		else if (action.equals("remind")) {
			showReminderNotification();
		}
		
		// Release the wakelock
	    TimeChangesReceiver.completeWakefulIntent(intent);
	}

	/**
	 * Reschedules from the saved settings each time; a zero days mask cancels the alarm instead of
	 * setting one.
	 */
	private void scheduleAlarm() {
		PendingIntent pendingIntent = createRemindIntent();
		AlarmManager am = (AlarmManager)App.getInstance().getSystemService(Context.ALARM_SERVICE);
		
		if (SettingsPrefs.hasReminderDays()) {
			long triggerAtMillis = computeNextReminderTime();
			AlarmHelper.setExactAlarm(am, AlarmManager.RTC_WAKEUP, triggerAtMillis, pendingIntent);
			Timber.d("Reminder is registered: %d", triggerAtMillis);
		}
		else {
			am.cancel(pendingIntent);
			Timber.d("Reminder is unregistered");
		}
	}

	private void showReminderNotification() {
		if (!BaseActivity.isAppInForeground()) {
			NotificationCompat.Builder nb = new NotificationCompat.Builder(getApplicationContext());
			nb.setContentTitle(getString(R.string.notif_reminder_title));
			nb.setContentText(getString(R.string.notif_reminder_text));
			nb.setDefaults(5);
			nb.setContentIntent(createContentIntent());
			nb.setAutoCancel(true);
			nb.setSmallIcon(R.drawable.notification_reminder_icn);
			nb.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher));
			
			Notification n = nb.build();

			NotificationHelper.hideRightIcon(n);

			NotificationManager nm = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
			nm.notify(555, n);
		}
		
		scheduleAlarm();
	}
	
	/**
	 * Request code 1000 with FLAG_UPDATE_CURRENT yields the same PendingIntent on every call,
	 * which is what lets am.cancel in scheduleAlarm match the one set earlier.
	 */
	private PendingIntent createRemindIntent() {
		Intent intent = new Intent(App.getInstance(), ReminderService.class);
		intent.setAction("remind");
		return PendingIntent.getService(App.getInstance(), 1000, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}
	
	private PendingIntent createContentIntent() {
		Intent intent = new Intent(App.getInstance(), MainActivity.class);
		intent.putExtra("start_from", 1);
		return PendingIntent.getActivity(App.getInstance(), 1001, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}
	
	/**
	 * Reminder time is minutes since midnight, so 1350 gives 22:30 today. If that moment has
	 * passed or today's weekday is disabled, the loop moves forward a day at a time; at 23:00 on
	 * Tuesday it tries Wednesday 22:30, then Thursday, until it reaches an enabled day. A time
	 * equal to now is kept. scheduleAlarm only calls this when the mask is nonzero.
	 */
	private long computeNextReminderTime() {
		int time = SettingsPrefs.getReminderTime();
		WeekDays days = SettingsPrefs.getReminderWeekDays();
		
		long currentTime = System.currentTimeMillis();
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);

		calendar.set(Calendar.HOUR_OF_DAY, time/60);
		calendar.set(Calendar.MINUTE, time%60);
		
		long newTime = calendar.getTimeInMillis();
		while (newTime < currentTime || !days.isDayEnabled(calendar.get(Calendar.DAY_OF_WEEK))) {
			calendar.add(Calendar.DAY_OF_MONTH, 1);
			newTime = calendar.getTimeInMillis();
		}
		
		return newTime;
	}
	
}
