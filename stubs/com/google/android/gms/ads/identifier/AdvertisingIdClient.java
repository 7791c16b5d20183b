/*
 * Stand-in for Google Play services' advertising id client: this host has no Play services, so
 * asking for the id always fails with GooglePlayServicesNotAvailableException, as on a device
 * without them.
 */
package com.google.android.gms.ads.identifier;

import android.content.Context;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;

public class AdvertisingIdClient {

    /**
     * Declares only this exception, while the Play services method also declares IOException and
     * GooglePlayServicesRepairableException.
     */
    public static Info getAdvertisingIdInfo(Context context) throws GooglePlayServicesNotAvailableException {
        throw new GooglePlayServicesNotAvailableException(1);
    }

    public static final class Info {
        private final String id;
        private final boolean limitAdTracking;

        public Info(String id, boolean limitAdTracking) {
            this.id = id;
            this.limitAdTracking = limitAdTracking;
        }

        public String getId() {
            return id;
        }

        public boolean isLimitAdTrackingEnabled() {
            return limitAdTracking;
        }
    }
}
