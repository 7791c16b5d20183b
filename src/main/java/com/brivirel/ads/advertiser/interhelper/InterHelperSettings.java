/*
 * Holds two keys: configKey, which InterstitialHelper passes to the config load, and secondaryKey,
 * which it passes when loading an interstitial.
 */
package com.brivirel.ads.advertiser.interhelper;

public class InterHelperSettings {

    private String configKey;
    private String secondaryKey;

    public String getConfigKey() {
        return configKey;
    }

    public String getSecondaryKey() {
        return secondaryKey;
    }

    /**
     * build returns the same object the setters write to, so calling a setter after build changes
     * settings that were already handed out.
     */
    public static class Builder {

        private InterHelperSettings settings = new InterHelperSettings();

        public Builder setConfigKey(String configKey) {
            settings.configKey = configKey;
            return this;
        }

        public Builder setSecondaryKey(String key) {
            settings.secondaryKey = key;
            return this;
        }

        public InterHelperSettings build() {
            return settings;
        }
    }
}
