package com.brivirel.ads.advertiser.interhelper.data;

import android.support.annotation.Keep;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Interstitial Configuration
 */
@Keep
public class InterConfig extends HashMap<String, String> {

    public static final String INTER_ADS = "inter_ads";
    public static final String INTER_ON_BACK = "inter_on_back";
    public static final String INTER_INTERVAL = "inter_interval";
    /**
     * The stored key is "int_per_session", which does not match the constant's name.
     */
    public static final String INTER_SHOWTIMES = "int_per_session";

    public static final int DEFAULT_INTER_INTERVAL = 30;
    public static final int DEFAULT_INTER_SHOWTIMES = 2;
    public static final boolean DEFAULT_INTER_ENABLED = true;

    public InterConfig(Map<? extends String, ? extends String> map) {
        super(map);
    }

    public InterConfig() {
    }

    /**
     * Is interstitial enabled?
     *
     * @return true if interstitial ads are available. False otherwise.
     */
    public boolean isInterAdEnabled() {
        // A missing key means enabled. Any present value other than "true" (case-insensitive)
        // means disabled.
        return Boolean.valueOf(get(INTER_ADS, String.valueOf(DEFAULT_INTER_ENABLED)));
    }

    /**
     * @return true if interstitial should be shown when back pressed. False otherwise
     */
    @Deprecated
    public boolean isInterOnBackEnabled() {
        // A missing key yields false.
        return Boolean.valueOf(get(INTER_ON_BACK));
    }

    /**
     * Time interval between interstitial ads showings.
     *
     * @return interval between showings.
     */
    public int getInterInterval() {
        String timesStr = get(INTER_INTERVAL);
        // A non-numeric or empty value throws NumberFormatException; only a missing key falls back
        // to the default.
        return timesStr != null ? Integer.valueOf(timesStr) : DEFAULT_INTER_INTERVAL;
    }

    /**
     * How many times interstitial ad can be shown within a session
     *
     * @return maximum show counts for a session
     */
    public int getMaxInterAdShows() {
        String timeStr = get(INTER_SHOWTIMES);
        return timeStr != null ? Integer.valueOf(timeStr) : DEFAULT_INTER_SHOWTIMES;
    }

    /**
     * Gets a value with the associated key.
     *
     * @param key The key for the desired value.
     * @param defaultValue The value returned when the key has no mapping.
     * @return a value or defaultValue if no mapping exists for the given key
     */
    public String get(Object key, String defaultValue) {
        // A key that is present but mapped to null also returns defaultValue.
        String value = get(key);
        if (value == null) {
            return defaultValue;
        } else {
            return value;
        }
    }

    /**
     * Check is any on this config values is true, ignoring the inter_ads key.
     *
     * @return true if any is true. False otherwise.
     */
    public boolean hasAnyEventEnabled() {
        boolean enable = false;
        Set<String> keys = keySet();
        for (String key : keys) {
            if (!INTER_ADS.equals(key)) {
                // Every other key is read as a boolean, so numeric entries such as inter_interval
                // count as false. An empty config returns false.
                enable |= Boolean.parseBoolean(get(key, String.valueOf(false)));
            }
        }
        return enable;
    }
}
