/*
 * Stand-in for MoPub (com.mopub), an ad network SDK that is not rebuilt here: the error codes its
 * callbacks carry.
 */
package com.mopub.mobileads;

public enum MoPubErrorCode {
    NETWORK_NO_FILL("No ads found.");

    private final String message;

    MoPubErrorCode(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
