/*
 * Runs one download of a Config from a URL passed in a start intent and reports the result as an
 * Intent handed to LocalBroadcastManager. startLoad builds that intent and onStartCommand routes
 * it to loadConfig. On success the ConfigDownloader callback sends CONFIG_LOADED with the Config
 * under "configExtra". On any IOException other than UnknownHostException it sends the same action
 * with no extra. On an unknown host it keeps the service alive and starts a NetworkMonitor, whose
 * onNetworkConnected loads the saved configUrl again.
 */
package com.brivirel.ads.advertiser.amvsinter.configloader;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import java.io.IOException;
import java.net.UnknownHostException;

public class LoadConfigService extends Service implements NetworkMonitor.Listener
{
    private static final String ACTION_LOAD_CONFIG = "com.brivirel.ads.advertiser.base.LOAD_CONFIG";
    public static final String EXTRA_KEY_CONFIG_URL = "CONFIG_URL";
    private String configUrl;

    private NetworkMonitor monitor;

    public static void startLoad( Context context, String configUrl )
    {
        final Intent intent = new Intent( context, LoadConfigService.class );
        intent.setAction(ACTION_LOAD_CONFIG);
        intent.putExtra(EXTRA_KEY_CONFIG_URL, configUrl );
        context.startService( intent );
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (Log.isLoggable("Advertiser", Log.DEBUG)) {
            Log.d("Advertiser", "ConfigLoader - onCreate");
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (Log.isLoggable("Advertiser", Log.DEBUG)) {
            Log.d("Advertiser", "ConfigLoader - onStartCommand");
        }
        // The system may restart the service with a null intent, and nothing is loaded then.
        if (intent != null) {
            switch (intent.getAction()) {
                case ACTION_LOAD_CONFIG:
                    loadConfig(this, intent.getStringExtra( EXTRA_KEY_CONFIG_URL ));
                    break;
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not offered, so clients start the service with startService, as startLoad
        // does.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onDestroy() {
        if (Log.isLoggable("Advertiser", Log.DEBUG)) {
            Log.d("Advertiser", "ConfigLoader - onDestroy");
        }
        // Releases a monitor left running by an unknown-host failure.
        stopMonitoring();
        super.onDestroy();
    }

    @Override
    public void onNetworkConnected()
    {
        if ( Log.isLoggable( "Advertiser", Log.INFO ) )
        {
            Log.i( "Advertiser", "ConfigLoader - onNetworkConnected. Load adConfig" );
        }
        // The monitor is dropped before reloading so a later connect event can't start a second
        // download; a new failure creates a fresh monitor.
        stopMonitoring();
        loadConfig( this, configUrl );
    }

    private void loadConfig(Context context, String configUrl) {
        // Kept so onNetworkConnected can retry the same URL.
        this.configUrl = configUrl;
        final ConfigDownloader downloader = new ConfigDownloader();
        downloader.download(context, configUrl, new ConfigDownloader.Callback() {
            @Override
            public void onSuccess(Config config) {
                if (Log.isLoggable("Advertiser", Log.INFO)) {
                    Log.i("Advertiser", "ConfigLoader - onRequestSuccess");
                }
                final Intent intentResponse = new Intent( "com.brivirel.ads.advertiser.amvsinter.CONFIG_LOADED" );
                intentResponse.putExtra("configExtra", config );
                LocalBroadcastManager.getInstance(LoadConfigService.this).a(intentResponse);
                stopSelf();
            }

            @Override
            public void onFailure(IOException e) {
                if (e instanceof UnknownHostException) {
                    // There is no stopSelf here because the service must stay alive to receive
                    // onNetworkConnected.
                    startMonitoring();
                } else {
                    // Report the finished load without a config
                    final Intent intentResponse = new Intent( "com.brivirel.ads.advertiser.amvsinter.CONFIG_LOADED" );
                    // Receivers must cope with an intent that has no configExtra.
                    LocalBroadcastManager.getInstance(LoadConfigService.this).a(intentResponse);
                    stopSelf();
                }
            }
        });
    }

    private void startMonitoring() {
        // Stopping first keeps at most one monitor, even after repeated unknown-host failures.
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
