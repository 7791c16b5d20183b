/*
 * A link action, created only through Action.parse, including GraphicCreative's tap parsing.
 */
package com.brivirel.am3.model.action;

import org.json.JSONObject;

/**
 * Opens a link: tracked for Url, silently and without closing the message for Blocking.
 */
public class UrlAction extends Action {
	private final String url;

	UrlAction(ActionType type, JSONObject json) {
		super(type, json);
		// The null fallback makes a missing link key give null, so callers must check getUrl
		// before opening the link.
		url = json.optString("_965a992a35ca6e409f4094562bc61fb6", null);
	}

	public String getUrl() {
		return url;
	}
}
