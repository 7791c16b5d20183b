/*
 * Pairs a parsed config with the raw JSON text it was parsed from.
 */
package com.brivirel.settings;

public class ConfigResult<T> {

    private T config;
    private String raw;

    ConfigResult(T config, String raw) {
        this.config = config;
        this.raw = raw;
    }

    public T getConfig() {
        return config;
    }
}
