/*
 * A bean filled through setters. getCreativesByLocale returns the map given to setCreatives, or
 * null if it was never set, with each language key mapped to a list of creatives.
 */
package com.brivirel.am3.model.creative;

import java.util.List;
import java.util.Map;

/**
 * A variant of a campaign: its creatives by language, for one bucket of users.
 */
public class ActionRule {
	private String target;
	private Map<String, List<Creative>> creatives;

	public void setTarget(String target) {
		this.target = target;
	}

	public void setCreatives(Map<String, List<Creative>> creatives) {
		this.creatives = creatives;
	}

	public Map<String, List<Creative>> getCreativesByLocale() {
		return creatives;
	}
}
