package com.brivirel.am3;

/**
 * Callback interface which is intended for tracking callbacks from AM3 SDK
 * 
 */
public interface MessageListener 
{
	/**
	 * Receives each SDK message as a plain string.
	 */
	public void onMessage(String msg);
}
