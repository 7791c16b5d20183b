/*
 * Common base of text and graphic messages. It is an Action of type Creative, so trackers and
 * statistics are read from the creative's own JSON; it adds the subtype and a weight. parse
 * dispatches on the type name to TextMessage or GraphicCreative.
 */
package com.brivirel.am3.model.creative;

import com.brivirel.am3.model.action.Action;
import com.brivirel.am3.model.action.ActionType;

import org.json.JSONObject;

/**
 * A message that can be shown: a text or a graphic creative, picked by weight.
 */
public abstract class Creative extends Action {
	private final CreativeType creativeType;
	private final double weight;

	protected Creative(CreativeType creativeType, JSONObject json) {
		super(ActionType.Creative, json);
		this.creativeType = creativeType;
		// A missing weight reads as 1.0, the same as an explicit 1.0.
		weight = json.optDouble("_b68478de4269c9a9e13c882fef61115f", 1.0);
	}

	/**
	 * @return the creative named by the type key, or null if it names no creative type
	 */
	public static Creative parse(JSONObject json) {
		// fromName returns null for an unknown or missing name, and null matches neither branch.
		CreativeType type = CreativeType.fromName(json.optString(TYPE_KEY));
		if (type == CreativeType.Text) {
			return new TextMessage(json);
		} else if (type == CreativeType.Graphic) {
			return new GraphicCreative(json);
		}
		return null;
	}

	private static final String TYPE_KEY = "_8038afedb5daa222b23f6be0b6f00b95";

	public CreativeType getCreativeType() {
		return creativeType;
	}

	public double getWeight() {
		return weight;
	}
}
