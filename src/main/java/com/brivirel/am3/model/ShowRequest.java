/*
 * Carries the state of one chosen creative while it is on display. Setters record its progress
 * (impression recorded, nested, processed), and the copy constructor lets a second request start
 * from the same state.
 */
package com.brivirel.am3.model;

import com.brivirel.am3.model.creative.Creative;

/**
 * A creative chosen for a spot call, with the campaign it belongs to and its display state.
 */
public class ShowRequest {
	private MessageInfo messageInfo;
	private Action action;
	private Creative creative;
	private int orientation;
	private boolean impressionRecorded;
	private boolean nested;
	private boolean processed;
	private boolean skipLimits;
	private ImageResult imageResult;

	/**
	 * Every flag starts false, orientation starts at 0 and every reference starts null until a
	 * setter fills it.
	 */
	public ShowRequest() {
	}

	/**
	 * A shallow copy: the message info, action, creative and image result are shared with the
	 * original, while the flags and orientation are copied by value, so changing a flag on the
	 * copy leaves the original as it was. Any new field must be added here too, or copies will
	 * lose it.
	 */
	public ShowRequest(ShowRequest other) {
		messageInfo = other.messageInfo;
		action = other.action;
		creative = other.creative;
		orientation = other.orientation;
		impressionRecorded = other.impressionRecorded;
		nested = other.nested;
		processed = other.processed;
		skipLimits = other.skipLimits;
		imageResult = other.imageResult;
	}

	public MessageInfo getMessageInfo() {
		return messageInfo;
	}

	public void setMessageInfo(MessageInfo messageInfo) {
		this.messageInfo = messageInfo;
	}

	public Action getAction() {
		return action;
	}

	public void setAction(Action action) {
		this.action = action;
	}

	public Creative getCreative() {
		return creative;
	}

	public void setCreative(Creative creative) {
		this.creative = creative;
	}

	public int getOrientation() {
		return orientation;
	}

	public void setOrientation(int orientation) {
		this.orientation = orientation;
	}

	public boolean isImpressionRecorded() {
		return impressionRecorded;
	}

	public void setImpressionRecorded(boolean impressionRecorded) {
		this.impressionRecorded = impressionRecorded;
	}

	public boolean isNested() {
		return nested;
	}

	public void setNested(boolean nested) {
		this.nested = nested;
	}

	public boolean isProcessed() {
		return processed;
	}

	public void setProcessed(boolean processed) {
		this.processed = processed;
	}

	public void setSkipLimits(boolean skipLimits) {
		this.skipLimits = skipLimits;
	}

	public void setImageResult(ImageResult imageResult) {
		this.imageResult = imageResult;
	}
}
