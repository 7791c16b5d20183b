/*
 * Represents one spot from the session config: its name, enabled flag, type, inventory conditions
 * and candidate campaigns, plus helpers that build counter keys and display names.
 */
package com.brivirel.am3.model;

import java.util.List;

/**
 * A spot of the config: its conditions and the campaigns that may be shown there.
 */
public class Event {
	private String name;
	private boolean enabled;
	private SpotType spotType;
	private ConditionParams conditionParams;
	private List<Action> actions;

	/**
	 * The counter key of a spot; the name may be null (the automatic spot).
	 */
	public static String buildKey(SpotType type, String name) {
		// Joins the type name and the spot name with a colon; a null name leaves the part after
		// the colon empty, so an unnamed AUTO spot gets the type name followed by a colon.
		return type.getTypeName() + ":" + (name == null ? "" : name);
	}

	public static String formatSpotName(SpotType type, String name) {
		// Uses the enum constant's name, so AD with name menu reads AD "menu"; a null name prints
		// as null.
		return type + " \"" + name + "\"";
	}

	public String getId() {
		return name;
	}

	/**
	 * AD spots share one counter under "*".
	 */
	public String getKey() {
		// As a result every AD spot, whatever its name, maps to the AD type's counter key ending
		// in ":*".
		return spotType == SpotType.AD ? "*" : name;
	}

	public String getCounterKey() {
		return buildKey(spotType, getKey());
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public SpotType getSpotType() {
		return spotType;
	}

	public void setSpotType(SpotType spotType) {
		this.spotType = spotType;
	}

	public ConditionParams getConditionParams() {
		return conditionParams;
	}

	public void setConditionParams(ConditionParams conditionParams) {
		this.conditionParams = conditionParams;
	}

	public List<Action> getActions() {
		return actions;
	}

	public void setActions(List<Action> actions) {
		this.actions = actions;
	}
}
