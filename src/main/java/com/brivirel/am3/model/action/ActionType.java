/*
 * Names of the action types as they appear in JSON. fromName matches exactly, so a name in another
 * case, such as "URL", returns null, and so does null.
 */
package com.brivirel.am3.model.action;

public enum ActionType {
	Close("close"),
	Url("url"),
	Email("email"),
	Blocking("blocking"),
	Creative("creative");

	private final String name;

	ActionType(String name) {
		this.name = name;
	}

	/**
	 * @return the type with this name, or null if unknown
	 */
	public static ActionType fromName(String name) {
		for (ActionType type : values()) {
			if (type.name.equals(name)) {
				return type;
			}
		}
		return null;
	}
}
