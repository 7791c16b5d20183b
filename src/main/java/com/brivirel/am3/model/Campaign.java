/*
 * Mirrors one row of the campaigns table: the campaign and user ids, the placement, the promoted
 * app, and two counter groups for impressions and actions. Each group has an all-time count, a
 * count within one version, that version's code and the last time. CampaignDao fills it from a row
 * or writes it back, and create starts a new record from a config Action.
 */
package com.brivirel.am3.model;

/**
 * The stored counters of a campaign for one user: impressions and actions (clicks), in all and in
 * the version they were last counted in.
 */
public class Campaign {
	private String id;
	private String userId;
	/**
	 * Stored as the placement's string value in action_type and restored with
	 * Placement.fromString.
	 */
	private Placement actionType;
	private String recipientAppId;
	private int impressionCount;
	private int versionImpressionCount;
	/**
	 * The version in which versionImpressionCount was counted; versionActionCount keeps its own
	 * code.
	 */
	private int impressionVersionCode;
	private long lastImpressionTime;
	private int actionCount;
	private int versionActionCount;
	private int actionVersionCode;
	private long lastActionTime;

	/**
	 * All counts and times start at 0 and both version codes start at the current version, so the
	 * first impression or action counts toward this version without a reset. Example: create(u, a,
	 * 12) gives impression and action version codes of 12 with every count at 0.
	 */
	public static Campaign create(String userId, Action action, int versionCode) {
		Campaign campaign = new Campaign();
		campaign.id = action.getId();
		campaign.userId = userId;
		campaign.actionType = action.getPlacement();
		campaign.recipientAppId = action.getApplicationId();
		campaign.impressionVersionCode = versionCode;
		campaign.actionVersionCode = versionCode;
		return campaign;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public Placement getActionType() {
		return actionType;
	}

	public void setActionType(Placement actionType) {
		this.actionType = actionType;
	}

	public String getRecipientAppId() {
		return recipientAppId;
	}

	public void setRecipientAppId(String recipientAppId) {
		this.recipientAppId = recipientAppId;
	}

	public int getImpressionCount() {
		return impressionCount;
	}

	public void setImpressionCount(int impressionCount) {
		this.impressionCount = impressionCount;
	}

	public int getVersionImpressionCount() {
		return versionImpressionCount;
	}

	public void setVersionImpressionCount(int versionImpressionCount) {
		this.versionImpressionCount = versionImpressionCount;
	}

	public int getImpressionVersionCode() {
		return impressionVersionCode;
	}

	public void setImpressionVersionCode(int impressionVersionCode) {
		this.impressionVersionCode = impressionVersionCode;
	}

	public long getLastImpressionTime() {
		return lastImpressionTime;
	}

	public void setLastImpressionTime(long lastImpressionTime) {
		this.lastImpressionTime = lastImpressionTime;
	}

	public int getActionCount() {
		return actionCount;
	}

	public void setActionCount(int actionCount) {
		this.actionCount = actionCount;
	}

	public int getVersionActionCount() {
		return versionActionCount;
	}

	public void setVersionActionCount(int versionActionCount) {
		this.versionActionCount = versionActionCount;
	}

	public int getActionVersionCode() {
		return actionVersionCode;
	}

	public void setActionVersionCode(int actionVersionCode) {
		this.actionVersionCode = actionVersionCode;
	}

	public long getLastActionTime() {
		return lastActionTime;
	}

	public void setLastActionTime(long lastActionTime) {
		this.lastActionTime = lastActionTime;
	}
}
