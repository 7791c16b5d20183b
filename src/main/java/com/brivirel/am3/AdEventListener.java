package com.brivirel.am3;

import com.brivirel.am3.model.SpotType;

/**
 * Callback interface which is intended for tracking callbacks from AM3 SDK
 * 
 */
public interface AdEventListener 
{
	/**
	 * Called when the spot shows no message
	 * 
	 * @param type type of spot
	 * @param spot id of spot (may be null)
	 */
	public void onSpotSkipped(SpotType type, String spot);		
	
	/**
	 * Called when a message is ready, before shouldShow is asked
	 * 
	 * @param type type of spot
	 * @param spot id of spot (may be null)
	 */
	@Deprecated
	void onMessageReady(SpotType type, String spot);
	
	/**
	 * Called when the message is closed
	 */
	void onMessageClosed(SpotType type, String spot);

	/**
	 * Called when a queued spot request is dropped because the session finished
	 */
	void onSpotCancelled(SpotType type, String spot);

	/**
	 * Called when the message is shown
	 */
	void onMessageShown(SpotType type, String spot);

	/**
	 * Called before the ad is presented
	 * 
	 * @param type type of spot
	 * @param spot id of spot (may be null)
	 * @return whether a SDK can show ad
	 */
	boolean shouldShow(SpotType type,String spot);

}
