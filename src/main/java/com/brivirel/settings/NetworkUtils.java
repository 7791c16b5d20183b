/*
 * Tells whether the device has an active network that is connected. It answers false when the
 * connectivity service or an active network is missing.
 */
package com.brivirel.settings;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

final class NetworkUtils {

    private NetworkUtils() {
    }

    /**
     * @return true when the active network is connected
     */
    static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service is treated like having no network instead of throwing.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
