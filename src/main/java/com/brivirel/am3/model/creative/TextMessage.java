/*
 * Reads a text creative's title, body, buttons and optional negative button once, in the
 * constructor; each MessageButton parses its own action.
 */
package com.brivirel.am3.model.creative;

import com.brivirel.am3.model.MessageButton;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TextMessage extends Creative {
	private final String title;
	private final String text;
	private final List<MessageButton> buttons = new LinkedList<>();
	private final MessageButton negativeButton;

	TextMessage(JSONObject json) {
		super(CreativeType.Text, json);
		title = json.optString("_30b3768f62d6f3c6b528734dbacaabaa");
		text = json.optString("text");
		JSONArray buttonsJson = json.optJSONArray("buttons");
		if (buttonsJson != null) {
			// Buttons keep array order. Entries that are not objects are skipped, so the list can
			// be shorter than the array but is never null.
			for (int i = 0; i < buttonsJson.length(); i++) {
				JSONObject button = buttonsJson.optJSONObject(i);
				if (button != null) {
					buttons.add(new MessageButton(button));
				}
			}
		}
		JSONObject negative = json.optJSONObject("negative");
		// Null when the JSON has no negative object.
		negativeButton = negative == null ? null : new MessageButton(negative);
	}

	public String getTitle() {
		return title;
	}

	public String getText() {
		return text;
	}

	public List<MessageButton> getButtons() {
		return buttons;
	}

	public MessageButton getNegativeButton() {
		return negativeButton;
	}
}
