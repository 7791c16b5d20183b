/*
 * Maps the spot type names "ad", "custom" and "auto" to constants; fromString scans them in
 * declaration order and returns null for a null or unknown name.
 */
package com.brivirel.am3.model;

public enum SpotType {
	AD("ad"),
	CUSTOM("custom"),
	AUTO("auto");

	private final String typeName;

	SpotType(String typeName) {
		this.typeName = typeName;
	}

	public String getTypeName() {
		return typeName;
	}

	/**
	 * @return the type with this name, or null if unknown
	 */
	public static SpotType fromString(String name) {
		for (SpotType type : values()) {
			if (type.typeName.equals(name)) {
				return type;
			}
		}
		return null;
	}
}
