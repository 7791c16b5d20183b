package com.brivirel.am3.model;

import com.brivirel.am3.model.action.ActionType;
import com.brivirel.am3.model.creative.ActionRule;
import com.brivirel.am3.rule.Condition;

import java.util.List;
import java.util.Map;

/**
 * A campaign of a spot: its filters, its weight and eCPM for the user's country, its creative
 * variants and the message actions it offers. The title names the campaign and the tag the
 * promoted application.
 */
public class Action {
	private Placement placement;
	private String title;
	private String name;
	private String url;
	private String tag;
	private double weight = Double.NaN;
	private double ratio = Double.NaN;
	private List<ActionRule> rules;
	private List<Condition> filters;
	private Map<ActionType, com.brivirel.am3.model.action.Action> actionMap;

	public String getCampaignId() {
		return title;
	}

	public String getId() {
		return getCampaignId();
	}

	public String getApplicationKey() {
		return tag;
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

	public void setTitle(String title) {
		this.title = title;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDefaultUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public double getWeight() {
		return weight;
	}

	public void setWeight(double weight) {
		this.weight = weight;
	}

	public double getEcpm() {
		return ratio;
	}

	public void setRatio(double ratio) {
		this.ratio = ratio;
	}

	public List<ActionRule> getRules() {
		return rules;
	}

	public void setRules(List<ActionRule> rules) {
		this.rules = rules;
	}

	public List<Condition> getConditions() {
		return filters;
	}

	public void setFilters(List<Condition> filters) {
		this.filters = filters;
	}

	public Map<ActionType, com.brivirel.am3.model.action.Action> getActionsByType() {
		return actionMap;
	}

	public void setActionMap(Map<ActionType, com.brivirel.am3.model.action.Action> actionMap) {
		this.actionMap = actionMap;
	}
}
