/*
 * Parses a spot's filter list from JSON and matches a RuleContext only when every filter passes.
 */
package com.brivirel.am3.model;

import com.brivirel.am3.rule.Condition;
import com.brivirel.am3.rule.RuleContext;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The inventory rules of a spot: filters that must all match before the spot is served.
 */
public class ConditionParams {
	private final List<Condition> filters = new LinkedList<>();

	public static ConditionParams parse(JSONObject json) throws JSONException {
		ConditionParams params = new ConditionParams();
		// A missing array leaves no filters, and matches then always returns true.
		JSONArray array = json.optJSONArray("_180c0bd50cd753a776e01a94304823b9");
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				Condition condition = Condition.parse(array.getJSONObject(i));
				// Entries for which Condition.parse returns null are skipped rather than failing
				// the whole spot.
				if (condition != null) {
					params.filters.add(condition);
				}
			}
		}
		return params;
	}

	public boolean matches(RuleContext context) {
		for (Condition condition : filters) {
			// Stops at the first failing filter.
			if (!condition.matches(null, context)) {
				return false;
			}
		}
		return true;
	}
}
