/*
 * Builds a frontend link by appending the API key and the event id, as the spot parameter, to the
 * configured frontend URL.
 */
package com.brivirel.am3.api;

import com.brivirel.am3.core.Am3Sdk;

/**
 * Links to the frontend, for the summary log.
 */
public class UrlBuilder {

	public static String buildUrl(String eventId, String apiKey) {
		return Am3Sdk.getConfig().getFrontendUrl() + "?key=" + apiKey + "&spot=" + eventId;
	}
}
