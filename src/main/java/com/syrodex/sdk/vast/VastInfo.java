/*
 * Collects what a VAST ad chain yields: the inline ad, plus impression trackers, video clicks and
 * tracking events gathered from each wrapper and from the final inline response. VastXmlLoader
 * fills one instance through the package-private add and set methods as it handles each response,
 * then hands it on once the inline ad is reached. The lists grow in call order, and the getters
 * return them as they stand.
 */
package com.syrodex.sdk.vast;

import com.syrodex.util.Logger;
import com.syrodex.sdk.vast.model.ImpressionTracker;
import com.syrodex.sdk.vast.model.InlineAd;
import com.syrodex.sdk.vast.model.TrackingEvent;
import com.syrodex.sdk.vast.model.VideoClicks;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class VastInfo implements Serializable {

	private int minBitrate;
	private int maxBitrate;
	private List<ImpressionTracker> impressionTrackers;
	private List<VideoClicks> videoClicks;
	private List<TrackingEvent> trackingEvents;
	private InlineAd linear;
	private int depth;
	private final String logTag = "VASTXMLInfo";
	
	
	public VastInfo() {
		impressionTrackers = new ArrayList<ImpressionTracker>();
		videoClicks = new ArrayList<VideoClicks>();
		trackingEvents = new ArrayList<TrackingEvent>();
	}
	
	public int getMinBitrate() {
		return minBitrate;
	}

	public int getMaxBitrate() {
		return maxBitrate;
	}
	public List<ImpressionTracker> getImpressionTrackers() {		
		return impressionTrackers;		
	}
	/**
	 * Appends every element of imps; a null list changes nothing and is logged only in verbose
	 * mode.
	 */
	void addImpressionTrackers(List<ImpressionTracker> imps) {
		if(imps != null) {	
			this.impressionTrackers.addAll(imps);
		} else if(Logger.isVerbose()) {
			Logger.log(logTag, "adRequestStatus", "impressionTrackers cannot be null");
		}
	}	
	public List<VideoClicks> getVideoClicks() {
		return videoClicks;
	}
	void addVideoClick(VideoClicks linearVideoClick) {
		if(linearVideoClick != null) {	
			this.videoClicks.add(linearVideoClick);
		} else if(Logger.isVerbose()) {
			Logger.log(logTag, "adRequestStatus", "LinearVideoClick cannot be null");
		}
	}
	
	public List<TrackingEvent> getTrackingEvents() {
		return trackingEvents;
	}
	void addTrackingEvent(TrackingEvent linearTrackingEvent) {
		if(linearTrackingEvent != null) {	
			this.trackingEvents.add(linearTrackingEvent);
		} else if(Logger.isVerbose()) {
			Logger.log(logTag, "adRequestStatus", "linearTrackingEvents cannot be null");
		}
	}
	
	public InlineAd getLinear() {
		return linear;
	}

	void setLinear(InlineAd in) {
		linear = in;
	}

	

	/**
	 * Set from the loader's redirect count when the inline ad is reached.
	 */
	void setDepth(int depth) {
		this.depth = depth;
	}

	
}
