/*
 * Forwards a local broadcast saying the optimizer config has loaded to one listener, passing along
 * the load duration. Registering stores the listener and subscribes this receiver through
 * LocalBroadcastManager, onReceive relays matching intents, and unregistering unsubscribes and
 * clears the listener so no further callbacks are delivered.
 */
package com.mopub;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

public class OptimizerConfigLoadedReceiver extends BroadcastReceiver {

    public interface OptimizerConfigLoadedListener {

        void onConfigLoaded(long duration);
    }

    private OptimizerConfigLoadedListener listener;
    private boolean registered;

    /**
     * The listener is stored before the receiver is subscribed, so a broadcast that arrives right
     * after registration already has a target; a second call replaces the listener.
     */
    public void registerAdConfigLoadedReceiver(Context context, OptimizerConfigLoadedListener listener) {
        this.listener = listener;
        final IntentFilter filter = new IntentFilter("com.brivirel.ads.advertiser.base.OPTIMIZER_CONFIG_LOADED_ACTION");
        LocalBroadcastManager.getInstance(context).registerReceiver(this, filter);
        registered = true;
    }

    public void unregisterAdConfigLoadedReceiver(Context context) {
        // Skips the manager call when nothing was registered or no context is given, but still
        // clears the listener and flag either way.
        if (registered && context != null) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
        }
        listener = null;
        registered = false;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Log.isLoggable("Advertiser", Log.INFO)) {
            Log.i("Advertiser", "OptimizerConfigLoadedReceiver - received notification optimizer config loaded");
        }
        if ("com.brivirel.ads.advertiser.base.OPTIMIZER_CONFIG_LOADED_ACTION".equals(intent.getAction()) && listener != null) {
            // A broadcast without the duration extra reports 0.
            listener.onConfigLoaded(intent.getLongExtra("loadingDuration", 0L));
        }
    }
}
