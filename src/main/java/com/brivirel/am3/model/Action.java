/*
 * Holds one campaign of a spot as parsed from the config: its placement, ids, default URL, weight
 * and eCPM, creative rules, filter conditions, and message actions keyed by ActionType. It is
 * plain mutable state with no validation. getId and getApplicationId are aliases that
 * Campaign.create uses to read the campaign id and the promoted application key.
 */
package com.brivirel.am3.model;

import com.brivirel.am3.model.action.ActionType;
import com.brivirel.am3.model.creative.ActionRule;
import com.brivirel.am3.rule.Condition;

import java.util.List;
import java.util.Map;

/**
 * A campaign of a spot: its filters, its weight and eCPM for the user's country, its creative
 * variants and the message actions it offers.
 */
public class Action {
	private Placement placement;
	private String campaignId;
	private String name;
	private String defaultUrl;
	private String applicationKey;
	/**
	 * NaN marks a weight or eCPM that was never set. Every comparison with NaN is false, so
	 * Double.isNaN is the way to detect it.
	 */
	private double weight = Double.NaN;
	private double ecpm = Double.NaN;
	private List<ActionRule> rules;
	private List<Condition> conditions;
	/**
	 * The value type is the other Action class, from the action package, hence the fully qualified
	 * name; each ActionType key holds a single action.
	 */
	private Map<ActionType, com.brivirel.am3.model.action.Action> actionsByType;

	public String getCampaignId() {
		return campaignId;
	}

	public String getId() {
		return getCampaignId();
	}

	public String getApplicationKey() {
		return applicationKey;
	}

	public String getApplicationId() {
		return getApplicationKey();
	}

	public Placement getPlacement() {
		return placement;
	}

	public void setPlacement(Placement placement) {
		this.placement = placement;
	}

	public void setCampaignId(String campaignId) {
		this.campaignId = campaignId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDefaultUrl() {
		return defaultUrl;
	}

	public void setDefaultUrl(String defaultUrl) {
		this.defaultUrl = defaultUrl;
	}

	public void setApplicationKey(String applicationKey) {
		this.applicationKey = applicationKey;
	}

	public double getWeight() {
		return weight;
	}

	public void setWeight(double weight) {
		this.weight = weight;
	}

	public double getEcpm() {
		return ecpm;
	}

	public void setEcpm(double ecpm) {
		this.ecpm = ecpm;
	}

	public List<ActionRule> getRules() {
		return rules;
	}

	public void setRules(List<ActionRule> rules) {
		this.rules = rules;
	}

	public List<Condition> getConditions() {
		return conditions;
	}

	public void setConditions(List<Condition> conditions) {
		this.conditions = conditions;
	}

	public Map<ActionType, com.brivirel.am3.model.action.Action> getActionsByType() {
		return actionsByType;
	}

	public void setActionsByType(Map<ActionType, com.brivirel.am3.model.action.Action> actionsByType) {
		this.actionsByType = actionsByType;
	}
}
