/*
 * Stand-in for MoPub (com.mopub): the adapter that hosts a mediated interstitial. The stand-in
 * interstitial never has one.
 */
package com.mopub.mobileads;

public class CustomEventInterstitialAdapter {
}
