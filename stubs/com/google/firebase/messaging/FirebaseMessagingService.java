/*
 * Stand-in for Firebase messaging (com.google.firebase.messaging), which needs Play services and
 * Google's servers: the service a push message is handed to. Here only a caller of the app hands
 * it one.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
