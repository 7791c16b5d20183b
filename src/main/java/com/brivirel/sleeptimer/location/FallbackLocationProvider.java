/*
 * Implements two smartlocation interfaces by forwarding each provider call to an inner provider
 * that the constructor picks. a(Context, listener) stores the context and listener, and the start
 * call stores the request, mode and one-fix flag. When a(int) or a(ConnectionResult) is called
 * back, fallBackToLocationManager replaces the inner provider with a new LocationManagerProvider.
 * It then repeats the stored start if updates were running.
 */
package com.brivirel.sleeptimer.location;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import io.nlopez.smartlocation.d_2;

// Uses the Google Play Services provider when available and switches to the LocationManager one when it fails.
public class FallbackLocationProvider implements io.nlopez.smartlocation.a.a_2, io.nlopez.smartlocation.b.a_2 {
    /**
     * This is the inner provider that every call goes to. fallBackToLocationManager replaces it.
     */
    private io.nlopez.smartlocation.a.a_2 provider;
    private d_2 request;
    private Context context;
    private io.nlopez.smartlocation.b.b_2 listener;
    private io.nlopez.smartlocation.a.a.b_2 mode;
    /**
     * This flag is true from a start call until a() stops updates, and it decides whether a
     * fallback restarts them.
     */
    private boolean started = false;
    private boolean oneShot = false;

    public FallbackLocationProvider(Context context) {
        // A result of 0 (ConnectionResult.SUCCESS) picks the provider that receives this object as
        // its callback. Any other code goes straight to LocationManagerProvider.
        if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(context) == 0) {
            provider = new io.nlopez.smartlocation.a.b.a_2(this);
        } else {
            provider = new LocationManagerProvider();
        }
    }

    @Override
    public void a(Context context, io.nlopez.smartlocation.b.b_2 listener) {
        this.listener = listener;
        this.context = context;
        // Logs which provider class is in use through the listener before passing the setup on.
        listener.a("Currently selected provider = " + provider.getClass().getSimpleName());
        provider.a(context, listener);
    }

    @Override
    public void a(d_2 request, io.nlopez.smartlocation.a.a.b_2 mode, boolean oneFix) {
        // The start arguments are kept so that a later fallback can repeat the same request on the
        // new provider.
        started = true;
        this.request = request;
        this.mode = mode;
        this.oneShot = oneFix;
        this.provider.a(request, mode, oneFix);
    }

    @Override
    public void a() {
        // Stops whichever provider is current. After a fallback, that is the
        // LocationManagerProvider.
        provider.a();
        started = false;
    }

    @Override
    public Location b() {
        return provider.b();
    }

    /**
     * Takes no action. Only the two callbacks below switch providers.
     */
    @Override
    public void a(Bundle bundle) {

    }

    @Override
    public void a(int stringId) {
        fallBackToLocationManager();
    }

    @Override
    public void a(ConnectionResult connectionResult) {
        fallBackToLocationManager();
    }

    // Replaces the current provider and restarts updates if they were running.
    private void fallBackToLocationManager() {
        listener.a("FusedLocationProvider not working, falling back and using LocationManager");
        provider = new LocationManagerProvider();
        provider.a(context, listener);
        if (started) provider.a(request, mode, oneShot);
    }
}
