/*
 * A mail action whose recipient, subject and body are read once from its JSON. The constructor is
 * package-private, so only Action.parse creates one, always with the Email type.
 */
package com.brivirel.am3.model.action;

import org.json.JSONObject;

public class EmailAction extends Action {
	private final String recipient;
	private final String subject;
	private final String body;

	EmailAction(JSONObject json) {
		super(ActionType.Email, json);
		recipient = json.optString("recipient");
		subject = json.optString("subject");
		body = json.optString("body");
	}

	public String getRecipient() {
		return recipient;
	}

	public String getSubject() {
		return subject;
	}

	public String getBody() {
		return body;
	}
}
