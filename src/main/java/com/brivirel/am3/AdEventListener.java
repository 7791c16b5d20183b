package com.brivirel.am3;

import com.brivirel.am3.model.SpotType;

/**
 * Callback interface which is intended for tracking callbacks from AM3 SDK
 * 
 */
public interface AdEventListener 
{
	/**
	 * Called when the ad is shown
	 * 
	 * @param type type of spot
	 * @param spot id of spot (may be null)
	 */
	public void onAdShown(SpotType type, String spot);		
	
	/**
	 * Called on error occured
	 * 
	 * @param type type of spot
	 * @param spot id of spot (may be null)
	 */
	@Deprecated
	void onAdFailed(SpotType type, String spot);
	
	/**
	 * Called when the ad is loaded
	 */
	void onAdLoaded(SpotType type, String spot);

	/**
	 * Called when an ad is tapped
	 */
	void onAdClicked(SpotType type, String spot);

	/**
	 * Called when the ad is closed
	 */
	void onAdClosed(SpotType type, String spot);

	/**
	 * Called before the ad is presented
	 * 
	 * @param type type of spot
	 * @param spot id of spot (may be null)
	 * @return whether a SDK can show ad
	 */
	boolean shouldShow(SpotType type,String spot);

}
