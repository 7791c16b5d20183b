/*
 * Downloads an AdConfig, hands it to AdConfigStore, then sends an AD_CONFIG_LOADED intent through
 * LocalBroadcastManager and stops. The same bare intent follows any failure other than
 * UnknownHostException, so receivers learn only that a load ended and must read the store for the
 * result. The action and the URL extra key are string literals in onStartCommand, so a caller has
 * to start the service with exactly those values.
 */
package com.brivirel.ads.advertiser.base.network;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.brivirel.ads.advertiser.base.AdConfigStore;
import com.brivirel.ads.advertiser.base.model.AdConfig;

import java.io.IOException;
import java.net.UnknownHostException;

/**
 * Loads the ad configuration from the given URL and stores it.
 * <p/>
 * If the host can't be resolved, a {@link NetworkMonitor} watches for the network
 * and the last config URL is loaded again once the connection is established.
 */
public class LoadConfigService extends Service implements NetworkMonitor.Listener {

    /**
     * The URL of the last load, reused by onNetworkConnected.
     */
    private String configUrl;
    private NetworkMonitor monitor;

    @Override
    public void onCreate() {
        super.onCreate();
        if (Log.isLoggable("Advertiser", Log.DEBUG)) {
            Log.d("Advertiser", "onCreate");
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (Log.isLoggable("Advertiser", Log.DEBUG)) {
            Log.d("Advertiser", "onStartCommand");
        }
        // A restart by the system can pass a null intent, which loads nothing.
        if (intent != null) {
            switch (intent.getAction()) {
                case "com.brivirel.ads.advertiser.base.LOAD_AD_CONFIG":
                    loadConfig(this, intent.getStringExtra("AD_CONFIG_URL"));
                    break;
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onDestroy() {
        if (Log.isLoggable("Advertiser", Log.DEBUG)) {
            Log.d("Advertiser", "onDestroy");
        }
        // Releases a monitor still waiting after an unknown-host failure.
        stopMonitoring();
        super.onDestroy();
    }

    @Override
    public void onNetworkConnected() {
        if (Log.isLoggable("Advertiser", Log.INFO)) {
            Log.i("Advertiser", "onNetworkConnected. Load adConfig");
        }
        // Dropping the monitor first means a second connect event can't trigger a parallel reload.
        stopMonitoring();
        loadConfig(this, configUrl);
    }

    private void loadConfig(Context context, String configUrl) {
        this.configUrl = configUrl;
        final ConfigDownloader downloader = new ConfigDownloader();
        downloader.download(context, configUrl, new ConfigDownloader.Callback() {
            @Override
            public void onSuccess(AdConfig config) {
                // Saving comes before the intent, so the store has already been given the new
                // config by the time receivers react.
                AdConfigStore.getInstance(LoadConfigService.this)
                        .save(config, LoadConfigService.this);
                LocalBroadcastManager.getInstance(LoadConfigService.this).a(new Intent("com.brivirel.ads.advertiser.base.AD_CONFIG_LOADED"));
                // stopSelf runs only on the paths that send the intent; the unknown-host path
                // leaves the service running.
                stopSelf();
            }

            @Override
            public void onFailure(IOException e) {
                if (e instanceof UnknownHostException) {
                    // retry when the connection is back
                    startMonitoring();
                } else {
                    // Report the finished load; AdConfigStore keeps the config it had
                    LocalBroadcastManager.getInstance(LoadConfigService.this).a(new Intent("com.brivirel.ads.advertiser.base.AD_CONFIG_LOADED"));
                    stopSelf();
                }
            }
        });
    }

    private void startMonitoring() {
        // Only one monitor exists at a time, however often the host lookup fails.
        stopMonitoring();
        monitor = new NetworkMonitor();
        monitor.start(this, this);
    }

    private void stopMonitoring() {
        if (monitor != null) {
            monitor.stop(this);
            monitor = null;
        }
    }
}
