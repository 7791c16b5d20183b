/*
 * Any broadcast this receiver gets starts a ReminderService refresh under a wake lock, which
 * ReminderService releases once it has rescheduled the reminder alarm.
 */
package com.brivirel.sleeptimer.receiver;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.brivirel.sleeptimer.service.ReminderService;

public class TimeChangesReceiver extends WakefulBroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		startWakefulService(context, ReminderService.createRefreshIntent());
	}

}
