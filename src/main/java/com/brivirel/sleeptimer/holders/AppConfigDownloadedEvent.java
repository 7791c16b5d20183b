/*
 * An event with one field, a public flag that the constructor sets once.
 */
package com.brivirel.sleeptimer.holders;

/**
 * Posted when the remote defaults were loaded; updated tells whether they changed the settings.
 */
public class AppConfigDownloadedEvent {

	public boolean updated;

	public AppConfigDownloadedEvent(boolean updated) {
		this.updated = updated;
	}
}
