/*
 * Stand-in for LifeStreet's SDK (com.lifestreet.android.lsmsdk), short name kept: an interstitial
 * ad.
 */
package com.lifestreet.android.lsmsdk;

public class w<T> {
}
