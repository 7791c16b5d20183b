/*
 * Stand-in for LifeStreet's SDK (com.lifestreet.android.lsmsdk), short name kept: a banner ad.
 */
package com.lifestreet.android.lsmsdk;

public class p<T> {
}
