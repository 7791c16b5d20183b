/*
 * Stand-in for Google Play services (com.google.android.gms.common): the error that says Play
 * services are missing on this device.
 */
package com.google.android.gms.common;

public final class GooglePlayServicesNotAvailableException extends Exception {
    public final int errorCode;

    public GooglePlayServicesNotAvailableException(int errorCode) {
        this.errorCode = errorCode;
    }
}
