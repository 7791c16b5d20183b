/*
 * Stand-in for Firebase instance ids (com.google.firebase.iid), which need Play services and
 * Google's servers: a service told when the app's token changes. Nothing here ever changes it.
 */
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
