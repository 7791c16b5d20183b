/*
 * Base of every parsed action. The constructor collects the trackers and statistics that all types
 * share, and the two parse methods choose UrlAction, EmailAction, a Creative or the plain class
 * from the type name. Creatives extend Action, so any field that holds an action can also hold a
 * nested creative.
 */
package com.brivirel.am3.model.action;

import com.brivirel.am3.model.creative.Creative;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * What a message does when the user acts on it: close, open a link, send a mail, open a link and
 * stay (blocking), or show a nested creative. It names the counters it reports ("click",
 * "impression") and maps statistic event ids to the statistics sent for them.
 */
public class Action {
	/**
	 * Key of the type name in action JSON; Creative reads its type name from a key holding the
	 * same string.
	 */
	static final String TYPE = "_8038afedb5daa222b23f6be0b6f00b95";

	private final ActionType type;
	private final List<String> trackers = new LinkedList<>();
	private final Map<String, String> statisticsMap = new HashMap<>();

	protected Action(ActionType type, JSONObject json) {
		this.type = type;
		// With no trackers array the list stays empty, never null; elements are taken in array
		// order.
		JSONArray trackersJson = json.optJSONArray("trackers");
		if (trackersJson != null) {
			for (int i = 0; i < trackersJson.length(); i++) {
				trackers.add(trackersJson.optString(i));
			}
		}
		JSONObject statistics = json.optJSONObject("statistics");
		if (statistics != null) {
			Iterator<String> ids = statistics.keys();
			while (ids.hasNext()) {
				String id = ids.next();
				// Only object values are kept, each stored as its JSON text; any other value under
				// an id is dropped. The HashMap does not keep the order of the JSON keys.
				JSONObject value = statistics.optJSONObject(id);
				if (value != null) {
					statisticsMap.put(id, value.toString());
				}
			}
		}
	}

	/**
	 * Parses an action or a creative by the name under the type key; null if it names neither.
	 */
	public static Action parse(JSONObject json) {
		String typeName = json.optString(TYPE);
		// The creative type is tried first, so JSON whose type names a creative becomes a Creative
		// and never reaches the action types. Otherwise the same name is matched as an ActionType,
		// and a missing or unknown name ends in null.
		Creative creative = Creative.parse(json);
		return creative != null ? creative : parse(ActionType.fromName(typeName), json);
	}

	/**
	 * @return the action of the given type, or null if the type is unknown or the data unusable
	 */
	public static Action parse(ActionType type, JSONObject json) {
		if (type == null) {
			return null;
		}
		switch (type) {
			// Url and Blocking share UrlAction; the type passed in is kept, so getType still tells
			// them apart.
			case Url:
			case Blocking:
				return new UrlAction(type, json);
			case Email:
				return new EmailAction(json);
			case Creative:
				// A creative action wraps its creative under the "creative" key; a missing object,
				// or one that names no creative type, gives null.
				JSONObject creative = json.optJSONObject("creative");
				return creative == null ? null : Creative.parse(creative);
			default:
				// Close, the only type left, needs just the shared trackers and statistics.
				return new Action(type, json);
		}
	}

	public ActionType getType() {
		return type;
	}

	public List<String> getTrackers() {
		return trackers;
	}

	public Map<String, String> getStatisticsMap() {
		return statisticsMap;
	}
}
