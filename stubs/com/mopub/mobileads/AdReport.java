/*
 * Stand-in for MoPub (com.mopub.mobileads): the report of the ad on screen, handed to custom
 * events.
 */
package com.mopub.mobileads;

/**
 * Holds nothing, unlike MoPub's, which describes the ad response on screen.
 */
public class AdReport {
}
