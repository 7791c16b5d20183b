/*
 * Names the ad kinds; each constant carries the lowercase string that click tracking sends, which
 * getType returns.
 */
package com.brivirel.ads.advertiser;

/**
 * Kinds of ads, as click tracking reports them in the "adType" parameter.
 */
public enum AdType {
    BANNER("banner"),
    INTERSTITIAL("interstitial"),
    NATIVE("native"),
    REWARDED("rewarded");

    private final String type;

    AdType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
