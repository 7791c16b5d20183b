/*
 * Stand-in for MoPub (com.mopub), an ad network SDK that is not rebuilt here: the error codes its
 * callbacks carry.
 */
package com.mopub.mobileads;

/**
 * toString gives the constant's name here, while MoPub's gives its message.
 */
public enum MoPubErrorCode {
    NETWORK_NO_FILL("No ads found.", 3),
    NO_CONNECTION("No internet connection detected.", 4),
    UNSPECIFIED("Unspecified error.", 5),
    ADAPTER_NOT_FOUND("Unable to find Native Network or Custom Event adapter.", 10),
    ADAPTER_CONFIGURATION_ERROR("Native Network or Custom Event adapter was configured incorrectly.", 11),
    INTERNAL_ERROR("Unable to serve ad due to invalid internal state.", 13),
    VIDEO_NOT_AVAILABLE("No video loaded for ad unit.", 15),
    VIDEO_PLAYBACK_ERROR("Error playing a video.", 16),
    QUICK_BANNER_TIMEOUT("Quick banner did not load in time.", 21),
    CUSTOM("A network's own error.", -1);

    private String message;
    private int errorCode;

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

    public void setMessage(String message) {
        this.message = message;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }
}
