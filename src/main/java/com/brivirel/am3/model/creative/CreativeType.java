/*
 * Creative subtype names "text" and "graphic". fromName matches exactly and returns null for
 * anything else, which Creative.parse treats as not a creative.
 */
package com.brivirel.am3.model.creative;

public enum CreativeType {
	Text("text"),
	Graphic("graphic");

	private final String name;

	CreativeType(String name) {
		this.name = name;
	}

	/**
	 * @return the type with this name, or null if unknown
	 */
	public static CreativeType fromName(String name) {
		for (CreativeType type : values()) {
			if (type.name.equals(name)) {
				return type;
			}
		}
		return null;
	}
}
