package com.brivirel.am3;

import com.brivirel.am3.model.SpotType;

/**
 * Callback interface with empty implementation which is intended for tracking callbacks from AM3 SDK
 * 
 */
public abstract class EventListenerAdapter implements AdEventListener 
{
	/** {@inheritDoc} */
	@Override
	public void onSpotSkipped(SpotType type, String spotId) {
		//dummy
	}

	/** {@inheritDoc} */
	@Override
	public void onMessageReady(SpotType type, String spotId) {
		//dummy
	}

	/** {@inheritDoc} */
	@Override
	public boolean shouldShow(SpotType type, String spotId) {
		//dummy
		return true;
	}

	/** {@inheritDoc} */
	@Override
	public void onSpotCancelled(SpotType type, String spotId) {
		//dummy
	}

	/** {@inheritDoc} */
	@Override
	public void onMessageShown(SpotType type, String spotId) {
		//dummy
	}

	/** {@inheritDoc} */
	@Override
	public void onMessageClosed(SpotType type, String spotId) {
		//dummy
	}
}
