/*
 * Static entry point that starts the SDK and routes spot and value requests to the session
 * tracker. init must run first: it initializes the SDK with the config and then the tracker with
 * the settings. Direct tracking calls need a current session, while the queueing call and
 * trackAdValue pass the request straight to the tracker.
 */
package com.brivirel.am3;

import android.app.Application;

import com.brivirel.am3.core.AdSettings;
import com.brivirel.am3.core.AmConfig;
import com.brivirel.am3.core.Am3Sdk;
import com.brivirel.am3.core.SessionManager;
import com.brivirel.am3.core.SessionTracker;
import com.brivirel.am3.model.SpotType;
import com.brivirel.am3.util.AdjustTracker;
import com.brivirel.am3.util.Logger;

public class Am3Facade {
	
	public static void init(Application app, AmConfig config, AdSettings settings) {
		Am3Sdk.initialize(app, config);
		
		SessionTracker.getInstance().init(settings);
	}
	
	public static SessionState getCurrentSession() {
		SessionManager session = SessionTracker.getInstance().getSession();
		// Without a session this returns SessionState.EMPTY rather than null.
		return session != null ? session.getState() : SessionState.EMPTY;
	}
	
	public static void trackAdEvent(String spotId, AdEventListener notifier) {
		dispatchSpot(SpotType.AD, spotId, notifier);
	}
	
	public static void trackCustomEvent(String spotId, AdEventListener notifier) {
		dispatchSpot(SpotType.CUSTOM, spotId, notifier);
	}	
	
	public static void trackCustomEventOrQueue(String spotId, AdEventListener notifier) {
		// Unlike trackCustomEvent, no session check happens here, so the request reaches the
		// tracker even when no session exists.
		dispatchStatistic(SpotType.CUSTOM, spotId, notifier);
	}

	public static void removeEventListener(AdEventListener notifier) {
		SessionTracker.getInstance().cancelPendingSpots(notifier);
	}
	
	public static void setSource(String source) {
		AdjustTracker.setSource(source);
	}
	
	
	public static void enableSdk(){
        // Both switches only toggle the messages flag of the session or of the next one.
        SessionTracker.getInstance().setMessagesEnabled(true);
	}
	
	public static void disableSdk(){
        SessionTracker.getInstance().setMessagesEnabled(false);
	}
	
	public static void trackAdValue(String spotId, ValueListener holder) {
		dispatchValue(SpotType.AD, spotId, holder);
	}	

	private static void dispatchSpot(SpotType type, String spotId, AdEventListener notifier){
		SessionManager session = SessionTracker.getInstance().getSession();
		
		// With no session the notifier gets no callback at all; only the error is logged.
		if (session != null) {
			session.showSpot(type, spotId, notifier);
		} else {
			Logger.error("No active session");
		}
	}

	private static void dispatchStatistic(SpotType type, String spotId, AdEventListener notifier){
		SessionTracker.getInstance().showOrQueueSpot(type, spotId, notifier);
	}
	
	private static void dispatchValue(SpotType type, String spotId, ValueListener holder){
		// trackAdValue is the only caller, so values are always requested with SpotType.AD.
		SessionTracker.getInstance().obtainEcpmOrQueue(type, spotId, holder);
	}
}
