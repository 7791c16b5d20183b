package com.brivirel.sleeptimer.holders;

/**
 * Mutable holder for one boolean, which can change after construction.
 */
public class FlagHolder {

	public boolean enabled;

	public FlagHolder(boolean enabled) {
		this.enabled = enabled;
	}
}
