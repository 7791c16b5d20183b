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
	public void onAdShown(SpotType type, String spotId) {
		//dummy
	}

	/** {@inheritDoc} */
	@Override
	public void onAdFailed(SpotType type, String spotId) {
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
	public void onAdClicked(SpotType type, String spotId) {
		//dummy
	}

	/** {@inheritDoc} */
	@Override
	public void onAdClosed(SpotType type, String spotId) {
		//dummy
	}

	/** {@inheritDoc} */
	@Override
	public void onAdLoaded(SpotType type, String spotId) {
		//dummy
	}
}
