/*
 * Holds three strings for the interstitial session-start flow, filled through the nested Builder
 * and read back through plain getters. Unset fields stay null and nothing is checked or defaulted.
 * The Builder creates its one SpotConfig up front and writes each value straight into it, and
 * every setter returns the same builder so calls can be chained. build performs no validation, so
 * a config with a missing address or spot is handed out as is.
 */
package com.brivirel.ads.advertiser.amvsinter;

/**
 * Where the interstitial config comes from (a web address or an asset path) and the am3 spots of
 * the session-start flow. An empty custom spot skips it.
 */
public class SpotConfig {
    private String configUrl;
    private String adsSpot;
    private String customSpot;

    public String getConfigUrl() {
        return configUrl;
    }

    public String getAdsSpot() {
        return adsSpot;
    }

    public String getCustomSpot() {
        return customSpot;
    }

    /**
     * build() returns the same instance every time, so setters called after build still change
     * the built config.
     */
    public static class Builder {
        private SpotConfig config = new SpotConfig();

        public Builder setConfigUrl(String configUrl) {
            config.configUrl = configUrl;
            return this;
        }

        public Builder setAdsSpot(String adsSpot) {
            config.adsSpot = adsSpot;
            return this;
        }

        public Builder setCustomSpot(String customSpot) {
            config.customSpot = customSpot;
            return this;
        }

        public SpotConfig build() {
            return config;
        }
    }
}
