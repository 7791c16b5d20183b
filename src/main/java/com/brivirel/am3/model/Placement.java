/*
 * Maps the config's lower-case campaign kind names to enum constants, and back again through
 * getValue.
 */
package com.brivirel.am3.model;

/**
 * The kind of a campaign, as the server config names it; placement groups are lists of these.
 */
public enum Placement {
	Internal("internal"),
	CrossPromo("crosspromo"),
	Ads("ads");

	private final String value;

	Placement(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}

	/**
	 * @return the placement with this value, or null if unknown
	 */
	public static Placement fromString(String value) {
		// A linear scan over the three constants; equals is called on the constant's value, so a
		// null or unmatched argument returns null instead of throwing.
		for (Placement placement : values()) {
			if (placement.value.equals(value)) {
				return placement;
			}
		}
		return null;
	}
}
