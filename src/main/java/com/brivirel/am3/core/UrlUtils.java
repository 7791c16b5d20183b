package com.brivirel.am3.core;

import android.net.Uri;
import android.text.TextUtils;

public class UrlUtils
{
	/**
	 * Process URL scheme for current session
	 * 
	 * @param url the url to dispatch
	 */
	public static void dispatchUrl(String url) {
		SessionTracker manager = SessionTracker.getInstance();
		// Without a message listener the URL is silently dropped.
		if (manager.getMessageListener() != null) {
			manager.getMessageListener().onMessage(url);
		}
	}
	
	/**
	 * Check if the following uri belongs to AM3 SDK ad activity. Uri should have correct state in case of session exists.
	 * 
	 * @param uri to check
	 * @return true if the uri is intended for SDK and false otherwise
	 */
	public static boolean isHandledUri(String uri) 
	{
		boolean result = false;
		
		if (uri != null) {
			SessionTracker tracker = SessionTracker.getInstance();
			if (tracker.getMessageListener() != null && !TextUtils.isEmpty(tracker.getSessionId())) {
				//check correct scheme for current session
				Uri u = Uri.parse(uri);
				// Matches only when the URI scheme equals the current session id exactly. With no
				// message listener, no session id or a null uri, the result is false.
				result = tracker.getSessionId().equals(u.getScheme());
			}
		}
		
		return result;
	}	
}
