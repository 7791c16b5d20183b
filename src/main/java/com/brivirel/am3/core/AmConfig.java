/*
 * Settings object whose fields start with defaults and can be changed only through Builder, since
 * the class has no setters. Am3Sdk.initialize reads logging enabled and log level from it to
 * configure Logger.
 */
package com.brivirel.am3.core;

public class AmConfig {
    private boolean loggingEnabled;
    /**
     * Lowest android.util.Log priority that is logged, passed to Logger.configure by
     * Am3Sdk.initialize.
     */
    private int logLevel = android.util.Log.INFO;
    /**
     * Default dialog theme is the AppCompat light alert-dialog style resource id, returned by
     * getThemeResId unless Builder.setTheme replaces it.
     */
    private int theme = android.support.v7.appcompat.R.style.Theme_AppCompat_Light_Dialog_Alert;
    /**
     * The pattern contains two %s placeholders, so a caller must supply two values when formatting
     * it.
     */
    private String dataUrlPattern = "https://io.service.example/uploads/messages/live/%s/crypted/%s.data";
    private String frontendUrl = "https://io.service.example/frontend";
    private boolean summaryEnabled;

    public boolean isLoggingEnabled() {
        return loggingEnabled;
    }

    public int getLogLevel() {
        return logLevel;
    }

    public int getThemeResId() {
        return theme;
    }

    public String getDataUrlPattern() {
        return dataUrlPattern;
    }

    public String getFrontendUrl() {
        return frontendUrl;
    }

    public boolean isSummaryEnabled() {
        return summaryEnabled;
    }

    public static class Builder {
        /**
         * The builder creates one AmConfig up front, and each setter writes that instance's
         * private fields directly, which a nested class is allowed to do.
         */
        private AmConfig config = new AmConfig();

        public Builder setLoggingEnabled(boolean loggingEnabled) {
            config.loggingEnabled = loggingEnabled;
            return this;
        }

        public Builder setLogLevel(int logLevel) {
            config.logLevel = logLevel;
            return this;
        }

        public Builder setTheme(int theme) {
            config.theme = theme;
            return this;
        }

        public Builder setDataUrlPattern(String dataUrlPattern) {
            config.dataUrlPattern = dataUrlPattern;
            return this;
        }

        public Builder setFrontendUrl(String frontendUrl) {
            config.frontendUrl = frontendUrl;
            return this;
        }

        /**
         * Returns the builder's own instance, not a copy, so setter calls made after build still
         * change the config already handed out, and calling build twice gives the same object.
         */
        public AmConfig build() {
            return config;
        }

    }


}
