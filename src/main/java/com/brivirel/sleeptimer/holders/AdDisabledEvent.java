/*
 * An empty marker type, so its class alone carries the message.
 */
package com.brivirel.sleeptimer.holders;

/**
 * Posted when ads are switched off; holds no fields.
 */
public class AdDisabledEvent {

    public AdDisabledEvent() {}
}
