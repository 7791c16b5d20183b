/*
 * Turns a JSON configuration response body into a SessionConfig by streaming it through a lenient
 * JsonReader. parse creates a fresh config and stores the country first, from a response header or
 * the device locale. It then walks the top-level object and hands each recognised key to a helper
 * for the settings block or the event list, skipping unknown keys. Every helper writes into the
 * shared settings field, and per-country weights and eCPM values are resolved against the country
 * already stored there. Sub-objects that model classes parse themselves are first copied into
 * org.json objects, and any exception makes the whole result null.
 */
package com.brivirel.am3.config;

import android.text.TextUtils;
import android.util.JsonReader;
import android.util.JsonToken;

import okhttp3.Response;

import com.brivirel.am3.model.Action;
import com.brivirel.am3.model.ConditionParams;
import com.brivirel.am3.model.Event;
import com.brivirel.am3.model.Placement;
import com.brivirel.am3.model.SessionConfig;
import com.brivirel.am3.model.SpotType;
import com.brivirel.am3.model.action.ActionType;
import com.brivirel.am3.model.creative.ActionRule;
import com.brivirel.am3.model.creative.Creative;
import com.brivirel.am3.rule.Condition;
import com.brivirel.am3.rule.FilterComparator;
import com.brivirel.am3.rule.experiment.Experiment;
import com.brivirel.am3.util.DeviceInfo;
import com.brivirel.am3.util.Logger;

import java.io.IOException;
import java.io.Reader;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps no state between calls except the last built config; each call to parse starts over with a
 * new SessionConfig.
 */
public class ConfigParser {

	/**
	 * The config being filled by the current parse call; every private helper reads or writes it,
	 * so they are only meaningful while parse is running.
	 */
	private SessionConfig settings;

	/**
	 * Returns the fully read config, or null if anything threw; a partly filled config is never
	 * returned.
	 */
	public SessionConfig parse(Response response, Reader source) {
		SessionConfig result;
		try {

			JsonReader reader = new JsonReader(source);
			// Lenient mode lets the stream accept relaxed JSON syntax instead of failing on it.
			reader.setLenient(true);

			settings = new SessionConfig();
			// The country must be stored before the body is read, because parseCountryValue looks
			// it up while actions are parsed.
			settings.setCountry(readCountryCode(response));

			// If the body is not an object, beginObject throws, and the catch below turns that
			// into a null result.
			reader.beginObject();
			while (reader.hasNext()) {
				switch (reader.nextName()) {
				case "_f7447be0c05d68e1efdd483c8da3b73b":
					parseSettings(reader);
					break;
				// This key is also used inside the settings block, where it means the list of
				// disabled spots; which parser runs depends only on the nesting level.
				case "_dd667cb7231638b8c78779457d1b7fbf":
					parseEvents(reader);
					break;
				default:
					reader.skipValue();
					break;
				}
			}
			reader.endObject();
			result = settings;
		} catch (Exception e) {
			Logger.logException(e);
			result = null;
		}

		return result;
	}

	/**
	 * A country code in the response header wins; if it is null or empty, the device locale's
	 * country is used.
	 */
	private String readCountryCode(Response response) {
		String code = response.header("APP3GIPCOUNTRYCODE");
		if (TextUtils.isEmpty(code)) {
			code = Locale.getDefault().getCountry();
		}

		return code;
	}

	/**
	 * Reads the settings object and passes each known key to its own helper; a non-object value is
	 * skipped with a warning and leaves the settings at their defaults.
	 */
	private void parseSettings(JsonReader reader) throws IOException,
			JSONException {
		if (reader.peek() != JsonToken.BEGIN_OBJECT) {
			reader.skipValue();
			Logger.warn("Unexpected JSON element");
			return;
		}

		reader.beginObject();
		while (reader.hasNext()) {
			switch (reader.nextName()) {
			case "_49536651f6a04377f1c7b5fd245aa540":
				parseLimits(reader);
				break;
			case "_dd667cb7231638b8c78779457d1b7fbf":
				parseDisabledSpots(reader);
				break;
			case "_180c0bd50cd753a776e01a94304823b9":
				parseExperiments(reader);
				break;
			case "_883845f5e259daac8e92ed9536c6aee3":
				parseTtl(reader);
				break;
			default:
				reader.skipValue();
				break;
			}
		}

		reader.endObject();
	}

	/**
	 * The whole value is copied into a JSONObject first because it is then read twice, once for
	 * the disabled-spot lists and once for the placement groups.
	 */
	private void parseDisabledSpots(JsonReader reader) throws IOException,
			JSONException {
		JSONObject jsonObject = readJsonObject(reader);
		if (jsonObject == null) {
			// A non-object value yields null, so in that case neither disabled spots nor groups
			// are read.
			return;
		}

		JSONObject disabledSpotsObject = jsonObject
				.optJSONObject("_88c478da17a7ea5969cf2a891b018458");
		if (disabledSpotsObject != null) {
			// The list is chosen by the app's short version: it holds the spots disabled for
			// that version.
			JSONArray list = disabledSpotsObject.optJSONArray(DeviceInfo
					.getInstance().getShortAppVersion());
			// The list is replaced only when the matching list has entries; otherwise the
			// earlier value is kept.
			if (list != null && list.length() > 0) {
				List<String> spots = new LinkedList<String>();
				for (int i = 0; i < list.length(); ++i) {
					String spot = list.optString(i);
					if (spot != null) {
						spots.add(spot);
					}
				}

				settings.setDisabledSpots(spots);
			}
		}

		// Groups are read even when the disabled-spot object is missing.
		parseGroups(jsonObject);
	}

	/**
	 * Reads a default weight and a list of placement groups; each group holds a placement list and
	 * one ratio that applies to every placement in it.
	 */
	private void parseGroups(JSONObject object) throws JSONException {
		// optDouble yields NaN when the key is missing or not numeric, so the default weight can
		// be NaN.
		settings.setDefaultWeight(object.optDouble("_c0e260f4f1f0389c7a67016fcd5c93b3"));

		JSONArray array = object.optJSONArray("_0c07ce6d49a502148fbaae997095dd8d");
		if (array != null && array.length() > 0) {
			List<List<Placement>> groups = new LinkedList<List<Placement>>();
			Map<Placement, Double> ratios = new EnumMap<Placement, Double>(
					Placement.class);

			for (int i = 0; i < array.length(); ++i) {
				// getJSONObject and getJSONArray throw when an entry has the wrong shape, which
				// aborts the whole parse rather than skipping the group.
				JSONObject groupObject = array.getJSONObject(i);
				JSONArray placementsJsonArray = groupObject
						.getJSONArray("_e9b613892c898a12d578b0686dc052b1");
				final double ratio = groupObject.optDouble("_c0e260f4f1f0389c7a67016fcd5c93b3");
				List<Placement> groupList = new LinkedList<Placement>();
				groups.add(groupList);

				for (int j = 0; j < placementsJsonArray.length(); ++j) {
					// Unknown placement names come back as null and are dropped, so a group can
					// end up empty while still being added.
					Placement placement = Placement.fromString(placementsJsonArray.getString(j));
					if(placement != null){
						groupList.add(placement);
						// The weights map has one slot per placement, so a placement listed in two
						// groups keeps the ratio of the later group.
						ratios.put(placement, ratio);
					}
				}
			}

			// Groups and weights are only replaced when the array has entries; an empty or missing
			// array keeps the earlier values.
			settings.setPlacementGroups(groups);
			settings.setPlacementWeights(ratios);
		}
	}

	/**
	 * Reads the active flag and the interval; a missing or null field leaves or sets defaults
	 * through the read helpers.
	 */
	private void parseLimits(JsonReader reader) throws IOException {
		if (reader.peek() != JsonToken.BEGIN_OBJECT) {
			reader.skipValue();
			Logger.warn("Unexpected JSON element");
			return;
		}

		reader.beginObject();
		while (reader.hasNext()) {
			switch (reader.nextName()) {
			case "_a8eea4a6ca3029719c9daa2c84ad5276":
				settings.setActive(readBoolean(reader));
				break;
			case "_c4c4be212b5089582d8dcbd7110ae70a":
				// The value arrives in seconds; multiplying by a long keeps the product from
				// overflowing an int, e.g. 30 becomes 30000 ms.
				settings.setIntervalMillis(readInt(reader) * 1000L);
				break;
			default:
				reader.skipValue();
				break;
			}
		}

		reader.endObject();
	}

	/**
	 * Builds the event map keyed by event name; events whose value is not an object are skipped.
	 */
	private void parseEvents(JsonReader reader) throws IOException,
			JSONException {
		if (reader.peek() != JsonToken.BEGIN_ARRAY) {
			reader.skipValue();
			Logger.warn("Unexpected JSON element");
			return;
		}

		reader.beginArray();
		// A new map replaces any earlier one, so only the last event list in the body survives.
		settings.setEvents(new HashMap<String, Event>());
		while (reader.hasNext()) {
			Event event = parseEvent(reader);
			if (event != null) {
				// Two events with the same name leave only the later one; an event without a name
				// is stored under a null key.
				settings.getEvents().put(event.getName(), event);
			}
		}

		reader.endArray();
	}

	/**
	 * Returns null only when the value is not an object; otherwise an event is returned even if
	 * none of its fields were present.
	 */
	private Event parseEvent(JsonReader reader) throws IOException,
			JSONException {

		if (reader.peek() != JsonToken.BEGIN_OBJECT) {
			reader.skipValue();
			Logger.warn("Unexpected JSON element");
			return null;
		}

		Event event = new Event();

		reader.beginObject();

		while (reader.hasNext()) {
			switch (reader.nextName()) {
			case "_a4fea73c3bf1e267ebe8cbbba0944582":
				event.setName(readString(reader));
				break;
			case "_7a8c798fc71d99c3854e4ac842af3e9e":
				event.setEnabled(readBoolean(reader));
				break;
			case "_8038afedb5daa222b23f6be0b6f00b95":
				// Reuses the same key that names an action's placement, but here it is read as a
				// spot type.
				event.setSpotType(SpotType.fromString(readString(reader)));
				break;
			case "_47616d45a4af9cd594bd0f3ef4ffe8ee":
				final JSONObject paramsObj = readJsonObject(reader);
				if (paramsObj != null) {
					event.setConditionParams(ConditionParams.parse(paramsObj));
				}
				break;
			case "_bb332f92d5051947bd89a521c079b580":
				parseActions(reader, event);
				break;

			default:
				reader.skipValue();
				break;
			}
		}

		reader.endObject();
		return event;
	}

	/**
	 * Replaces the event's action list with a new one and appends each parsed action in body
	 * order.
	 */
	private void parseActions(JsonReader reader, Event event)
			throws IOException, JSONException {
		if (reader.peek() != JsonToken.BEGIN_ARRAY) {
			reader.skipValue();
			Logger.warn("Unexpected JSON element");
			return;
		}

		reader.beginArray();
		event.setActions(new LinkedList<Action>());
		while (reader.hasNext()) {
			Action action = parseAction(reader);
			if (action != null) {
				event.getActions().add(action);
			}
		}

		reader.endArray();
	}

	/**
	 * Fills one Action field by field; weight and eCPM are reduced to the single value for the
	 * stored country while reading.
	 */
	private Action parseAction(JsonReader reader) throws IOException,
			JSONException {
		if (reader.peek() != JsonToken.BEGIN_OBJECT) {
			reader.skipValue();
			Logger.warn("Unexpected JSON element");
			return null;
		}

		reader.beginObject();
		final Action action = new Action();
		while (reader.hasNext()) {
			switch (reader.nextName()) {
			case "_8038afedb5daa222b23f6be0b6f00b95":
				action.setPlacement(Placement.fromString(readString(reader)));
				break;
			case "_30b3768f62d6f3c6b528734dbacaabaa":
				action.setCampaignId(readString(reader));
				break;
			case "_7532090c9121b6a1029caaca1364b805":
				action.setName(readString(reader));
				break;
			case "_965a992a35ca6e409f4094562bc61fb6":
				action.setDefaultUrl(readString(reader));
				break;
			case "_9b07293293de22e1e1f6e9996188acbf":
				action.setApplicationKey(readString(reader));
				break;
			case "_b68478de4269c9a9e13c882fef61115f":
				// The per-country map is not kept; only the chosen number, or NaN, is stored.
				action.setWeight(parseCountryValue(reader));
				break;
			case "_f826394a3af6aeba1d305fe450b7ec5f":
				action.setEcpm(parseCountryValue(reader));
				break;
			case "_c72f12dff264d5aae66637b3bf171cca":
				parseSubRules(reader, action);
				break;
			case "_180c0bd50cd753a776e01a94304823b9":
				final List<Condition> conditions = parseFilters(reader);
				action.setConditions(conditions);
				break;
			case "_7c3ed1a4e1832bc31c1447eb3af7bb2c":
				// The model Action type here is the separate per-type class, not the Action being
				// filled.
				final Map<ActionType, com.brivirel.am3.model.action.Action> conditionsMap = parseConditions(reader);
				action.setActionsByType(conditionsMap);
				break;
			default:
				reader.skipValue();
				break;
			}
		}

		reader.endObject();
		return action;
	}

	/**
	 * Maps each key through ActionType.fromName and parses its object into a typed action; returns
	 * null when nothing parsed, not an empty map.
	 */
	private Map<ActionType, com.brivirel.am3.model.action.Action> parseConditions(JsonReader reader) throws IOException, JSONException {
		Map<ActionType, com.brivirel.am3.model.action.Action> conditionMap = null;
		if (reader.peek() != JsonToken.BEGIN_OBJECT) {
			reader.skipValue();
			Logger.warn("Unexpected JSON element");
		} else {
			reader.beginObject();
			while (reader.hasNext()) {
				String nextTag = reader.nextName();

				JSONObject jsonObject = readJsonObject(reader);
				if (jsonObject != null) {

					// The key is used as given even when fromName finds no match; whether the
					// model parse accepts that decides if it is kept.
					ActionType action = ActionType.fromName(nextTag);
					com.brivirel.am3.model.action.Action conditionAction = com.brivirel.am3.model.action.Action.parse(action, jsonObject);

					if (conditionAction != null) {

						if (conditionMap == null) {
							conditionMap = new EnumMap<ActionType, com.brivirel.am3.model.action.Action>(ActionType.class);
						}
						conditionMap.put(action, conditionAction);
					}
				}
			}
			reader.endObject();
		}

		return conditionMap;
	}

	/**
	 * Sets a new rule list on the action, then fills it only from the one recognised key, whose
	 * value must be an array.
	 */
	private void parseSubRules(JsonReader reader, Action action)
			throws IOException, JSONException {
		if (reader.peek() != JsonToken.BEGIN_OBJECT) {
			reader.skipValue();
			Logger.warn("Unexpected JSON element");
			return;
		}

		reader.beginObject();
		action.setRules(new LinkedList<ActionRule>());
		while (reader.hasNext()) {
			if ("_107d3e3b6298ce0c7d7a408cdbae2529".equals(reader.nextName())) {
				reader.beginArray();
				while (reader.hasNext()) {
					ActionRule rule = parseSubRule(reader);
					if (rule != null) {
						action.getRules().add(rule);
					}
				}

				reader.endArray();
			} else {
				reader.skipValue();
			}
		}

		reader.endObject();
	}

	/**
	 * Reads a rule's target string and its per-country creative lists; a missing creatives entry
	 * leaves whatever the ActionRule starts with.
	 */
	private ActionRule parseSubRule(JsonReader reader) throws IOException,
			JSONException {
		if (reader.peek() != JsonToken.BEGIN_OBJECT) {
			reader.skipValue();
			Logger.warn("Unexpected JSON element");
			return null;
		}

		reader.beginObject();
		ActionRule rule = new ActionRule();
		while (reader.hasNext()) {
			switch (reader.nextName()) {
			case "_10b04ba054d027fe01ecc238853a758f":
				rule.setTarget(readString(reader));
				break;
			case "_a2fee7ddc664885f256991226cb96ed0":
				Map<String, List<Creative>> validMap = parseLocalizedMap(reader);
				if (validMap != null) {
					rule.setCreatives(validMap);
				}

				break;

			default:
				reader.skipValue();
				break;
			}
		}

		reader.endObject();
		return rule;
	}

	/**
	 * Builds a map from lowercase country key to the creatives parsed for that country; returns
	 * null when the value is not an object.
	 */
	private Map<String, List<Creative>> parseLocalizedMap(JsonReader reader) throws IOException, JSONException {
		Map<String, List<Creative>> locMap = null;
		if (reader.peek() != JsonToken.BEGIN_OBJECT) {
			reader.skipValue();
			Logger.warn("Unexpected JSON element");
		} else {
			reader.beginObject();
			locMap = new HashMap<String, List<Creative>>();
			while (reader.hasNext()) {
				String country = reader.nextName();
				List<Creative> list = new LinkedList<Creative>();
				// Keys are lowercased, so "US" and "us" land in one slot, and the later list
				// replaces the earlier one.
				locMap.put(country.toLowerCase(), list);
				reader.beginArray();
				while (reader.hasNext()) {
					JSONObject jsonObject = readJsonObject(reader);
					if (jsonObject != null) {
						// Each creative object goes through the model parser and is cast to
						// Creative; objects it rejects are dropped.
						Creative creative = (Creative) com.brivirel.am3.model.action.Action.parse(jsonObject);
						if (creative != null) {
							list.add(creative);
						}
					}
				}
				reader.endArray();
			}

			reader.endObject();
		}

		return locMap;
	}

	/**
	 * Reads an object of numbers keyed by name; a JSON null value is stored as 0.0 by readDouble.
	 */
	private Map<String, Double> parseDoubleMap(JsonReader reader)
			throws IOException {
		Map<String, Double> valueMap = null;
		if (reader.peek() != JsonToken.BEGIN_OBJECT) {
			reader.skipValue();
			Logger.warn("Unexpected JSON element");
		} else {
			reader.beginObject();
			valueMap = new HashMap<String, Double>();
			while (reader.hasNext()) {
				String nextTag = reader.nextName();
				valueMap.put(nextTag, readDouble(reader));
			}
			reader.endObject();
		}

		return valueMap;
	}

	/**
	 * The read helpers consume a JSON null and return the default value, so a present-but-null
	 * field acts like a missing one.
	 */
	private String readString(JsonReader reader) throws IOException {
		String str = null;
		if (reader.peek() != JsonToken.NULL) {
			str = reader.nextString();
		} else {
			reader.skipValue();
		}

		return str;
	}

	private int readInt(JsonReader reader) throws IOException {
		int val = 0;
		if (reader.peek() != JsonToken.NULL) {
			val = reader.nextInt();
		} else {
			reader.skipValue();
		}

		return val;
	}

	private long readLong(JsonReader reader) throws IOException {
		long val = 0;
		if (reader.peek() != JsonToken.NULL) {
			val = reader.nextLong();
		} else {
			reader.skipValue();
		}

		return val;
	}

	private double readDouble(JsonReader reader) throws IOException {
		double val = 0.0;
		if (reader.peek() != JsonToken.NULL) {
			val = reader.nextDouble();
		} else {
			reader.skipValue();
		}

		return val;
	}

	private boolean readBoolean(JsonReader reader) throws IOException {
		boolean val = false;
		if (reader.peek() != JsonToken.NULL) {
			val = reader.nextBoolean();
		} else {
			reader.skipValue();
		}

		return val;
	}

	/**
	 * Copies one streamed object into a JSONObject, recursing into nested objects and arrays;
	 * returns null with a warning when the value is not an object.
	 */
	private JSONObject readJsonObject(JsonReader reader) throws IOException,
			JSONException {
		JSONObject jsonObject = null;
		JsonToken nextToken = reader.peek();
		if (reader.peek() != JsonToken.BEGIN_OBJECT) {
			reader.skipValue();
			Logger.warn("Unexpected JSON element");
		} else {
			if (nextToken != JsonToken.BEGIN_OBJECT) {
				throw new JSONException("No object");
			}

			jsonObject = new JSONObject();
			reader.beginObject();
			while (reader.hasNext()) {
				String nextTag = reader.nextName();
				nextToken = reader.peek();
				switch (nextToken) {
				case NUMBER:
					putNumber(jsonObject, null, nextTag, reader.nextString());
					break;
				case BOOLEAN:
					jsonObject.put(nextTag, reader.nextBoolean());
					break;

				case STRING:
					jsonObject.put(nextTag, reader.nextString());
					break;
				case BEGIN_OBJECT:
					JSONObject childObject = readJsonObject(reader);
					if (childObject != null) {
						jsonObject.put(nextTag, childObject);
					}

					break;
				case BEGIN_ARRAY:
					JSONArray jsonArray = readJsonArray(reader);
					if (jsonArray != null) {
						jsonObject.put(nextTag, jsonArray);
					}

					break;

				// JSON null values land here and are skipped, so such keys are absent from the
				// copied object.
				default:
					reader.skipValue();
					break;
				}
			}

			reader.endObject();
		}

		return jsonObject;
	}

	/**
	 * Array counterpart of readJsonObject with the same per-token handling; returns null with a
	 * warning for a non-array value.
	 */
	private JSONArray readJsonArray(JsonReader reader) throws IOException,
			JSONException {
		JSONArray jsonArray = null;
		if (reader.peek() != JsonToken.BEGIN_ARRAY) {
			reader.skipValue();
			Logger.warn("Unexpected JSON element");
		} else {
			jsonArray = new JSONArray();
			reader.beginArray();
			JsonToken nextToken;
			while (reader.hasNext()) {
				nextToken = reader.peek();
				switch (nextToken) {
				case NUMBER:
					putNumber(null, jsonArray, null, reader.nextString());
					break;
				case BOOLEAN:
					jsonArray.put(reader.nextBoolean());
					break;
				case STRING:
					jsonArray.put(reader.nextString());
					break;
				case BEGIN_OBJECT:
					JSONObject jsonObject = readJsonObject(reader);
					if (jsonObject != null) {
						jsonArray.put(jsonObject);
					}
					break;
				case BEGIN_ARRAY:
					JSONArray childArray = readJsonArray(reader);
					if (childArray != null) {
						jsonArray.put(childArray);
					}

					break;

				default:
					reader.skipValue();
					break;
				}
			}

			reader.endArray();
		}

		return jsonArray;
	}

	// Stores the number into the object under the tag, or appends it to the array;
	// integral values that fit are kept as int.
	private void putNumber(JSONObject jsonObject, JSONArray jsonArray,
			String tag, String number) throws JSONException {
		// Only the presence of a dot decides the type: "1.5" becomes a double, "15" goes down the
		// integral path.
		if (number.indexOf('.') != -1) {
			double value = Double.parseDouble(number);
			if (jsonObject != null) {
				jsonObject.put(tag, value);
			} else {
				jsonArray.put(value);
			}
		} else {
			// Integral text is parsed as a long and narrowed only when it fits in an int, e.g.
			// "42" becomes int 42, while "3000000000" is above 2147483647 and is stored as
			// a long.
			long value = Long.parseLong(number);
			if (value <= Integer.MAX_VALUE && value >= Integer.MIN_VALUE) {
				if (jsonObject != null) {
					jsonObject.put(tag, (int) value);
				} else {
					jsonArray.put((int) value);
				}
			} else {
				if (jsonObject != null) {
					jsonObject.put(tag, value);
				} else {
					jsonArray.put(value);
				}
			}
		}
	}

	/**
	 * Parses each filter object into a Condition, then sorts the list with FilterComparator; an
	 * empty array returns null rather than an empty list.
	 */
	private List<Condition> parseFilters(JsonReader reader) throws IOException,
			JSONException {
		List<Condition> filters = null;

		if (reader.peek() != JsonToken.BEGIN_ARRAY) {
			reader.skipValue();
			Logger.warn("Unexpected JSON element");
		} else {
			reader.beginArray();
			while (reader.hasNext()) {
				JSONObject jsonObject = readJsonObject(reader);
				// A non-object entry throws here, which makes the outer parse return null instead
				// of skipping one filter.
				if (jsonObject == null) {
					throw new JSONException("Filter parsing is failed");
				}

				if (filters == null) {
					filters = new LinkedList<Condition>();
				}

				Condition condition = Condition.parse(jsonObject);
				if (condition != null) {
					// Entries that Condition.parse rejects are left out, but they still cause the
					// list to exist, so the result can be empty and non-null.
					filters.add(condition);
				}
			}

			if (filters != null) {
				Collections.sort(filters, new FilterComparator());
			}

			reader.endArray();
		}

		return filters;
	}

	/**
	 * Reads experiments keyed by name; the map is created only once one experiment parses.
	 */
	private void parseExperiments(JsonReader reader) throws IOException,
			JSONException {
		if (reader.peek() != JsonToken.BEGIN_OBJECT) {
			reader.skipValue();
			Logger.warn("Unexpected JSON element");
		} else {
			reader.beginObject();
			Map<String, Experiment> experiments = null;
			while (reader.hasNext()) {
				final String nextTag = reader.nextName();
				final JSONObject jsonObject = readJsonObject(reader);
				if (jsonObject != null) {
					Experiment experiment = Experiment.parse(jsonObject,
							nextTag);
					if (experiment != null) {
						if (experiments == null) {
							experiments = new HashMap<String, Experiment>();
						}

						experiments.put(nextTag, experiment);
					}
				}
			}

			reader.endObject();
			// Always overwrites the stored experiments, so an object with no valid entries sets
			// them to null.
			settings.setExperiments(experiments);
		}
	}

	// Picks the value for the user's country, falling back to the "WW" entry.
	private double parseCountryValue(JsonReader reader) throws IOException {
		// Lookup order for country "de": "DE", then "de", then the "WW" entry in upper and lower
		// case; if none is found, or the value was not an object, the result is NaN.
		Map<String, Double> localizedValues = parseDoubleMap(reader);
		if (localizedValues == null) {
			return Double.NaN;
		}

		String userCountry = settings.getCountry();
		Double value = localizedValues.get(userCountry.toUpperCase());
		if (value == null) {
			value = localizedValues.get(userCountry.toLowerCase());
			if (value == null) {
				value = localizedValues.get("WW"
						.toUpperCase());
				if (value == null) {
					value = localizedValues
							.get("WW".toLowerCase());
				}
			}
		}

		return value == null ? Double.NaN : value;
	}

	/**
	 * Reads the time-to-live as a long from its one known key; any other key is skipped, and a
	 * null value stores 0.
	 */
	private void parseTtl(JsonReader reader) throws IOException {
		if (reader.peek() != JsonToken.BEGIN_OBJECT) {
			reader.skipValue();
			Logger.warn("Unexpected JSON element");
		} else {
			reader.beginObject();
			while (reader.hasNext()) {
				String nextName = reader.nextName();
				if ("_caf087c75199f311d7c8e97b1a02cd5e".equals(nextName)) {
					settings.setTtl(readLong(reader));
				} else {
					reader.skipValue();
				}

			}

			reader.endObject();
		}
	}
}
