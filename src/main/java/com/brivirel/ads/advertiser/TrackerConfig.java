/*
 * Holds the Adjust app token, event token and environment, filled through a fluent Builder; only
 * the event token has a getter, and ClickTracker requires it.
 */
package com.brivirel.ads.advertiser;

public class TrackerConfig {

    private String appToken;
    private String eventToken;
    private String environment;

    public String getEventToken() {
        return eventToken;
    }

    public static class Builder {

        /**
         * Every with* call mutates this one instance and build returns it, so setters called after
         * build change the config already handed out.
         */
        private TrackerConfig config = new TrackerConfig();

        public Builder withAppToken(String appToken) {
            config.appToken = appToken;
            return this;
        }

        public Builder withEventToken(String eventToken) {
            config.eventToken = eventToken;
            return this;
        }

        public Builder withEnvironment(String environment) {
            config.environment = environment;
            return this;
        }

        public TrackerConfig build() {
            return config;
        }
    }
}
