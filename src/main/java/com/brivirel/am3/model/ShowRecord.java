/*
 * A plain bean for one history entry: which spot was shown to which user, when, and the show count
 * and session number at that moment. Every field is set through a setter and defaults to zero or
 * null.
 */
package com.brivirel.am3.model;

/**
 * One show of a spot, kept for a while in the show history.
 */
public class ShowRecord {
	private String spotId;
	private String userId;
	private long time;
	private int showCount;
	private int sessionNumber;

	public String getSpotId() {
		return spotId;
	}

	public void setSpotId(String spotId) {
		this.spotId = spotId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public int getShowCount() {
		return showCount;
	}

	public void setShowCount(int showCount) {
		this.showCount = showCount;
	}

	public int getSessionNumber() {
		return sessionNumber;
	}

	public void setSessionNumber(int sessionNumber) {
		this.sessionNumber = sessionNumber;
	}
}
