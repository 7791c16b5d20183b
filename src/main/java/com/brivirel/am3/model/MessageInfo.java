/*
 * Holds, read-only, the spot call's name and type together with the event found for it; the
 * constructor sets all three and the getters only read them.
 */
package com.brivirel.am3.model;

/**
 * The spot call a message answers: the name it was called with, its type and the spot found.
 */
public class MessageInfo {
	private final String spotName;
	private final SpotType spotType;
	private final Event event;

	public MessageInfo(String spotName, SpotType spotType, Event event) {
		this.spotName = spotName;
		this.spotType = spotType;
		this.event = event;
	}

	public String getSpotName() {
		return spotName;
	}

	public SpotType getSpotType() {
		return spotType;
	}

	public Event getEvent() {
		return event;
	}
}
