/*
 * Reads a graphic creative from its JSON into portrait and landscape image lists, a tap link and a
 * close action, all fixed when it is built.
 */
package com.brivirel.am3.model.creative;

import com.brivirel.am3.model.ImageResult;
import com.brivirel.am3.model.action.Action;
import com.brivirel.am3.model.action.ActionType;
import com.brivirel.am3.model.action.UrlAction;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * An image message: images for each orientation, a link run by a tap on the image and the action
 * of the close button (without one the close button stays hidden).
 */
public class GraphicCreative extends Creative {
	private final List<ImageResult> portraitImages;
	private final List<ImageResult> landscapeImages;
	private final UrlAction urlAction;
	private final Action action;

	GraphicCreative(JSONObject json) {
		super(CreativeType.Graphic, json);
		// Neither list is ever null: a missing array gives an empty list.
		portraitImages = readImages(json.optJSONArray("portrait"));
		landscapeImages = readImages(json.optJSONArray("landscape"));
		JSONObject tap = json.optJSONObject("tap");
		// The tap object is parsed with the Url type forced, not by its own type name, so
		// Action.parse always returns a UrlAction here and the cast cannot fail. Without a tap
		// object urlAction stays null.
		urlAction = tap == null ? null : (UrlAction) Action.parse(ActionType.Url, tap);
		JSONObject close = json.optJSONObject("close");
		// The close object is parsed by its own type name, so it can be any action or a nested
		// creative; an unknown type gives null, the same as having no close object.
		action = close == null ? null : Action.parse(close);
	}

	/**
	 * Keeps only object entries, in array order; for example, an array holding an object, a number
	 * and an object gives two images.
	 */
	private static List<ImageResult> readImages(JSONArray array) {
		List<ImageResult> images = new LinkedList<>();
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				JSONObject image = array.optJSONObject(i);
				if (image != null) {
					images.add(new ImageResult(image));
				}
			}
		}
		return images;
	}

	public List<ImageResult> getPortraitImages() {
		return portraitImages;
	}

	public List<ImageResult> getLandscapeImages() {
		return landscapeImages;
	}

	public UrlAction getUrlAction() {
		return urlAction;
	}

	public Action getAction() {
		return action;
	}
}
