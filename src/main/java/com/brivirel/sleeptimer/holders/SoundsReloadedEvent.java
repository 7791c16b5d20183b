/*
 * An empty marker type, so its class alone carries the message.
 */
package com.brivirel.sleeptimer.holders;

/**
 * Posted when the sound list has been reloaded; it carries no data.
 */
public class SoundsReloadedEvent {

    public SoundsReloadedEvent() {}
}
