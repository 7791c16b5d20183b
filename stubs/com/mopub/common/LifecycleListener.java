/*
 * Stand-in for MoPub (com.mopub): the activity lifecycle hooks a custom event may hand MoPub.
 */
package com.mopub.common;

/**
 * Declares nothing, while MoPub's declares the activity lifecycle callbacks.
 */
public interface LifecycleListener {
}
