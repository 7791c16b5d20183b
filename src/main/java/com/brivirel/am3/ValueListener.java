package com.brivirel.am3;

import com.brivirel.am3.model.SpotType;

/**
 * Callback interface which is intended for tracking callbacks from AM3 SDK
 *
 */
public interface ValueListener
{
	/**
	 * Called on value event
	 * 
	 * @param type type of spot
	 * @param spot id of spot (may be null)
	 * @param value value of event
	 */
	public void onValue(SpotType type, String spot, double value);
}
