/*
 * Holds the state of one VAST video ad as plain serializable fields: validity and enabled flags,
 * skip offset, duration, a parsed VastInfo, a message, a click flag and a free-form parameter map.
 * It does no work of its own; callers read and write each value through its getter and setter.
 */
package com.syrodex.sdk.vast;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class VastAdData implements Serializable{

	private boolean valid;
	private boolean enabled;
	private int skipOffset;
	private int duration;
	private VastInfo vastInfo;
	private String title;
	private Map<String, Object> customParams = new HashMap<String, Object>();	
	private boolean clicked = false;
	private String message;
	
	/**
	 * New instances start enabled, and valid stays false until setValid(true) is called.
	 */
	public VastAdData(){
		enabled = true;
	}
	public boolean getValid() {
		return valid;
	}
	public void setValid(boolean valid) {
		this.valid = valid;
	}

	public boolean getEnabled() {
		return enabled;
	}
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public int getSkipOffset() {
		return skipOffset;
	}
	public void setSkipOffset(int skipOffset) {
		this.skipOffset = skipOffset;
	}
	public int getDuration() {
		return duration;
	}
	public void setDuration(int duration) {
		this.duration = duration;
	}
	public void setVastInfo(VastInfo vastInfo) {
		this.vastInfo = vastInfo;
	}
	public VastInfo getVastInfo() {
		return vastInfo;
	}
	public Map<String, Object> getCustomParams() {
		return customParams;
	}
	/**
	 * Replaces the map reference, so later changes made through getCustomParams act on the map
	 * passed in here.
	 */
	public void setCustomParams(Map<String, Object> customParams) {
		this.customParams = customParams;
	}
	public boolean getClicked() {
		return clicked;
	}
	public void setClicked(boolean clicked) {
		this.clicked = clicked;
	}
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	public String getTitle() {
		return title;
	}
}
