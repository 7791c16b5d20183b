/*
 * Carries three immutable strings, stored as given with no null or length checks. ConfigLoader
 * reads the API key and secret key, and puts the user id into requests and into the per-user
 * server preferences.
 */
package com.brivirel.am3.core;

/**
 * The app's credentials: the API key, the secret key (the AES key of the server data: 16, 24 or
 * 32 characters) and the user id that every counter is stored under.
 */
public class AdSettings {
    private final String apiKey;
    private final String secretKey;
    private final String userId;

    public AdSettings(String apiKey, String secretKey, String userId) {
        this.apiKey = apiKey;
        this.secretKey = secretKey;
        this.userId = userId;
    }

    public String getApiKey() {
        return apiKey;
    }

    public String getSecretKey() {
        return secretKey;
    }

    public String getUserId() {
        return userId;
    }
}
