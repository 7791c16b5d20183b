/*
 * Config parsing fills this object through its setters and the session reads it through its
 * getters. It does no parsing or checking itself, so every value is whatever its setter last
 * received, and anything never set keeps its Java default (0, false or null).
 */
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
	private List<String> disabledSpots;
	/**
	 * Stays 0.0 until a config sets it.
	 */
	private double defaultWeight;
	/**
	 * Starts as an empty list, so a config without placement groups can be iterated without a null
	 * check; the other collections start as null until they are set.
	 */
	private List<List<Placement>> placementGroups = Collections.emptyList();
	private Map<Placement, Double> placementWeights;
	private boolean active;
	private long intervalMillis;
	private Map<String, Event> events;
	/**
	 * Read only through getExperiment, which returns null both when this map was never set and
	 * when the name is not in it.
	 */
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
	public List<String> getDisabledSpots() {
		return disabledSpots;
	}

	public void setDisabledSpots(List<String> disabledSpots) {
		this.disabledSpots = disabledSpots;
	}

	public double getDefaultWeight() {
		return defaultWeight;
	}

	public void setDefaultWeight(double defaultWeight) {
		this.defaultWeight = defaultWeight;
	}

	public List<List<Placement>> getPlacementGroups() {
		return placementGroups;
	}

	public void setPlacementGroups(List<List<Placement>> placementGroups) {
		this.placementGroups = placementGroups;
	}

	public Map<Placement, Double> getPlacementWeights() {
		return placementWeights;
	}

	public void setPlacementWeights(Map<Placement, Double> placementWeights) {
		this.placementWeights = placementWeights;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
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

	public Experiment getExperiment(String name) {
		return experiments == null ? null : experiments.get(name);
	}

	public void setExperiments(Map<String, Experiment> experiments) {
		this.experiments = experiments;
	}

	public void setTtl(long ttl) {
		this.ttl = ttl;
	}
}
