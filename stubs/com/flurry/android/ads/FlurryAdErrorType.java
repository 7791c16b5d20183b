/*
 * Stand-in for Flurry ads (com.flurry.android.ads): the step an ad failed at.
 */
package com.flurry.android.ads;

/**
 * Flurry's enum also has CLICK, which is missing here.
 */
public enum FlurryAdErrorType {
    FETCH,
    RENDER
}
