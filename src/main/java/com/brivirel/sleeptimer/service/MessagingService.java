/*
 * Turns incoming Firebase Cloud Messaging messages that carry a notification payload into a local
 * notification whose tap opens MainActivity with "start_from" set to 1.
 */
package com.brivirel.sleeptimer.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.brivirel.sleeptimer.App;
import com.brivirel.sleeptimer.activity.MainActivity;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import com.brivirel.relaxing.sounds.sleep.timer.R;

public class MessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // A data-only message has no notification part to show.
        if (remoteMessage.getNotification() != null) {
            showNotification(remoteMessage.getNotification().getBody());
        }
    }

    private void showNotification(String message) {
        Intent intent = new Intent(this, MainActivity.class);
        // CLEAR_TOP brings an existing MainActivity to the top, finishing the activities above it,
        // instead of stacking a second copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("start_from", 1);

        int requestCode = 990;
        // FLAG_ONE_SHOT lets this PendingIntent fire only once; request code 990 keeps it apart
        // from other activity PendingIntents built for the same intent.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, requestCode, intent,
                PendingIntent.FLAG_ONE_SHOT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(com.brivirel.relaxing.sounds.sleep.timer.R.mipmap.ic_launcher)
                .setContentTitle(App.getInstance().getString(R.string.app_name))
                .setContentText(message)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // The fixed id 999 means each new message replaces the previous notification rather than
        // adding another.
        notificationManager.notify(999, notificationBuilder.build());
    }

}
