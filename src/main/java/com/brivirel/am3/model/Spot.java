/*
 * Keeps one user's counters for one spot, with totals over all app versions beside counts for the
 * current version code. create builds the record for a first call. The two-argument constructor
 * gives a record whose counters are all zero; they are then set one by one through the setters.
 */
package com.brivirel.am3.model;

import com.brivirel.am3.util.DeviceInfo;

/**
 * The stored counters of a spot for one user: calls and shows, in all and in the current version.
 */
public class Spot {
	private final String key;
	private final String userId;
	private int totalCount;
	private int versionCount;
	private int versionCode;
	private int initialVersionCode;
	private int showCount;
	private int versionShowCount;
	private int lastSessionNumber;
	private long lastShowTime;

	public Spot(String key, String userId) {
		this.key = key;
		this.userId = userId;
	}

	/**
	 * A spot called for the first time, in the current app version.
	 */
	public static Spot create(String key, String userId, DeviceInfo deviceInfo) {
		// The first call counts once in both the total and the version count. Show counts, last
		// session number and last show time stay 0, because nothing has been shown yet.
		Spot spot = new Spot(key, userId);
		spot.totalCount = 1;
		spot.versionCount = 1;
		spot.versionCode = deviceInfo.getVersionCode();
		// Both version fields start at the device's current version code, for example 42 and 42;
		// only setters change them afterwards.
		spot.initialVersionCode = spot.versionCode;
		return spot;
	}

	public String getKey() {
		return key;
	}

	public String getUserId() {
		return userId;
	}

	public int getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}

	public int getVersionCount() {
		return versionCount;
	}

	public void setVersionCount(int versionCount) {
		this.versionCount = versionCount;
	}

	public int getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	public int getInitialVersionCode() {
		return initialVersionCode;
	}

	public void setInitialVersionCode(int initialVersionCode) {
		this.initialVersionCode = initialVersionCode;
	}

	public int getShowCount() {
		return showCount;
	}

	public void setShowCount(int showCount) {
		this.showCount = showCount;
	}

	public int getVersionShowCount() {
		return versionShowCount;
	}

	public void setVersionShowCount(int versionShowCount) {
		this.versionShowCount = versionShowCount;
	}

	public int getLastSessionNumber() {
		return lastSessionNumber;
	}

	public void setLastSessionNumber(int lastSessionNumber) {
		this.lastSessionNumber = lastSessionNumber;
	}

	public long getLastShowTime() {
		return lastShowTime;
	}

	public void setLastShowTime(long lastShowTime) {
		this.lastShowTime = lastShowTime;
	}
}
