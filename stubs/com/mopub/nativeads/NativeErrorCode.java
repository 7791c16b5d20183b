/*
 * Stand-in for MoPub (com.mopub), an ad network SDK that is not rebuilt here: the error codes of
 * native ads.
 */
package com.mopub.nativeads;

/**
 * Holds only four of MoPub's native error codes.
 */
public enum NativeErrorCode {
    EMPTY_AD_RESPONSE,
    NATIVE_ADAPTER_CONFIGURATION_ERROR,
    NETWORK_NO_FILL,
    UNSPECIFIED
}
