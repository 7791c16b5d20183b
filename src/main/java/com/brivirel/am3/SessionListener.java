/*
 * Declares a callback that receives each session state change, with the new state passed first.
 */
package com.brivirel.am3;

/**
 * Callback interface which is intended for tracking session state changes
 *
 */
public interface SessionListener
{
	void onStateChanged(SessionState newState, SessionState oldState);
}
