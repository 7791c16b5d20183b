/*
 * Mutable holder for a timer's duration, elapsed amount, enabled flag and paused flag; the paused
 * flag has a setter but no getter.
 */
package com.brivirel.sleeptimer.model;

public class TimerState {
	private int duration;
	private int elapsed;
	private boolean enabled;
	private boolean paused;

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public int getElapsed() {
		return elapsed;
	}

	public void setElapsed(int elapsed) {
		this.elapsed = elapsed;
	}

	public boolean getEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void setPaused(boolean isPaused) {
		this.paused = isPaused;
	}
}
