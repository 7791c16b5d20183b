/*
 * Reads one button from its JSON, a label and an optional action, once in the constructor; after
 * that the button is read-only for the code that shows and runs it.
 */
package com.brivirel.am3.model;

import com.brivirel.am3.model.action.Action;

import org.json.JSONObject;

/**
 * A button of a text message: its label and the action it runs (null closes the message).
 */
public class MessageButton {
	private final String text;
	private final Action action;

	public MessageButton(JSONObject json) {
		text = json.optString("text");
		JSONObject actionJson = json.optJSONObject("action");
		// The action is null both when there is no "action" object and when Action.parse rejects
		// its type name, so callers cannot tell these two cases apart.
		action = actionJson == null ? null : Action.parse(actionJson);
	}

	public String getText() {
		return text;
	}

	public Action getAction() {
		return action;
	}
}
