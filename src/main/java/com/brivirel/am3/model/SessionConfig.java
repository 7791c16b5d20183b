package com.brivirel.am3.model;

import com.brivirel.am3.rule.experiment.Experiment;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The parsed server config of a session: limits, placement groups, experiments and spots.
 */
public class SessionConfig {
	private String country;
	private List<String> countries;
	private double ratio;
	private List<List<Placement>> placementGroups = Collections.emptyList();
	private Map<Placement, Double> placementRatios;
	private boolean enabled;
	private long intervalMillis;
	private Map<String, Event> events;
	private Map<String, Experiment> experiments;
	private long ttl;

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	/**
	 * @return the names of the spots disabled for this app version, or null
	 */
	public List<String> getCountries() {
		return countries;
	}

	public void setCountries(List<String> countries) {
		this.countries = countries;
	}

	public double getDefaultWeight() {
		return ratio;
	}

	public void setRatio(double ratio) {
		this.ratio = ratio;
	}

	public List<List<Placement>> getPlacementGroups() {
		return placementGroups;
	}

	public void setPlacementGroups(List<List<Placement>> placementGroups) {
		this.placementGroups = placementGroups;
	}

	public Map<Placement, Double> getPlacementWeights() {
		return placementRatios;
	}

	public void setPlacementRatios(Map<Placement, Double> placementRatios) {
		this.placementRatios = placementRatios;
	}

	public boolean isActive() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public long getIntervalMillis() {
		return intervalMillis;
	}

	public void setIntervalMillis(long intervalMillis) {
		this.intervalMillis = intervalMillis;
	}

	public Map<String, Event> getEvents() {
		return events;
	}

	public void setEvents(Map<String, Event> events) {
		this.events = events;
	}

	public Experiment getRule(String name) {
		return experiments == null ? null : experiments.get(name);
	}

	public void setExperiments(Map<String, Experiment> experiments) {
		this.experiments = experiments;
	}

	public void setTtl(long ttl) {
		this.ttl = ttl;
	}
}
