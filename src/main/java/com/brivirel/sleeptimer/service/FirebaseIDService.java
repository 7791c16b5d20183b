/*
 * Called when the Firebase instance ID token changes; reads the current token, logs it, and hands
 * it to sendRegistrationToServer as its only argument.
 */
package com.brivirel.sleeptimer.service;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class FirebaseIDService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        timber.log.Timber.d("FirebaseIDServiceRefreshed token: " + refreshedToken);
        sendRegistrationToServer(refreshedToken);
    }

    private void sendRegistrationToServer(String token) {

    }

}
