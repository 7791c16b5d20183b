/*
 * Each intent, whatever it holds, triggers ServerSync.sendStatistics on the IntentService worker
 * thread, off the main thread.
 */
package com.brivirel.sleeptimer.service;

import android.app.IntentService;
import android.content.Intent;

import com.brivirel.sleeptimer.network.ServerSync;

public class ReportStatisticsService extends IntentService {

	public ReportStatisticsService() {
		super("ReportStatisticsService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		ServerSync.sendStatistics();
	}

}
