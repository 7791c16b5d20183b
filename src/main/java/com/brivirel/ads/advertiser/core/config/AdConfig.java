/*
 * String map of ad settings: a missing banner_ads enables banners; otherwise only a
 * case-insensitive "true" does, so "yes" disables them.
 */
package com.brivirel.ads.advertiser.core.config;

import java.util.HashMap;

public class AdConfig extends HashMap<String, String> {

    public boolean isBannerAdsEnabled() {
        return Boolean.valueOf(getStringOr("banner_ads", String.valueOf(true)));
    }

    public String getStringOr(Object key, String defaultValue) {
        String value = get(key);
        return value == null ? defaultValue : value;
    }

}
