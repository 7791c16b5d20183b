/*
 * An empty marker type, so its class alone carries the message.
 */
package com.brivirel.sleeptimer.holders;

/**
 * Posted when the location permission is granted; holds no fields.
 */
public class LocationPermissionGrantedEvent {

    public LocationPermissionGrantedEvent() {}
}
