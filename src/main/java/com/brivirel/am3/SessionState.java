/*
 * Lists the session lifecycle states that SessionListener callbacks report as new and old.
 */
package com.brivirel.am3;

/**
 * The states a session moves through, from EMPTY (no session) to FINISHED.
 */
public enum SessionState {
	EMPTY,
	INITIALIZATION,
	AUTO_SPOT_PROCESSING,
	DEACTIVATED,
	NO_DATA,
	READY,
	ON_SCREEN,
	FINISHED
}
