/*
 * Stand-in for MoPub (com.mopub), an ad network SDK that is not rebuilt here: the error codes its
 * callbacks carry.
 */
package com.mopub.mobileads;

public enum MoPubErrorCode {
    NETWORK_NO_FILL("No ads found.", 3),
    ADAPTER_NOT_FOUND("Unable to find Native Network or Custom Event adapter.", 10),
    QUICK_BANNER_TIMEOUT("Quick banner did not load in time.", 21);

    private final String message;
    private final int errorCode;

    MoPubErrorCode(String message, int errorCode) {
        this.message = message;
        this.errorCode = errorCode;
    }

    public String getMessage() {
        return message;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
