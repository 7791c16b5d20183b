/*
 * Downloads a sound's remote file to its local path on the IntentService worker thread, one intent
 * at a time. The intent carries the sound id and an optional ResultReceiver, which gets status
 * codes as the work proceeds. The Sound row is looked up in the default Realm and marked
 * downloaded in a transaction on success. The outcome is also posted on EventBus as a NamedFlag
 * keyed by the sound id.
 */
package com.brivirel.sleeptimer.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import com.brivirel.sleeptimer.data.Sound;
import com.brivirel.sleeptimer.holders.NamedFlag;

import io.realm.Realm;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.greenrobot.eventbus.EventBus;

import timber.log.Timber;

public class DownloadOGGService extends IntentService {

    /**
     * Status values are sent under "extra_status" with result code 32123, and receivers compare
     * against these fields.
     */
    public static int STATUS_DOWNLOADING = 1;
    public static int STATUS_FAILED = 1 << 1;
    public static int STATUS_DONE = 3;


    public DownloadOGGService() {
        super("DownloadOGGService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String soundId = intent != null && intent.hasExtra("extra_sound_id") ? intent.getStringExtra("extra_sound_id") : null;

        if (soundId == null) stopSelf();
        ResultReceiver receiver = intent.getParcelableExtra("extra_receiver");

        sendStatus(receiver, STATUS_DOWNLOADING);

        Realm realm = Realm.getDefaultInstance();
        // A missing row reports failure and closes the Realm before returning, so the instance
        // opened above is released on this path too.
        Sound sound = realm.where(Sound.class).equalTo("id", soundId).findFirst();
        if (sound == null) {
            sendStatus(receiver, STATUS_FAILED);
            stopSelf();
            realm.close();
            return;
        }

        boolean success = downloadFile(sound);

        if (success) {
            realm.executeTransaction(DownloadMarkTransaction.forDownload(sound));
        }

        // The event is posted before realm.close() because the managed Sound cannot be read once
        // its Realm is closed.
        EventBus.getDefault().post(new NamedFlag(sound.getId(), success));
        realm.close();

        sendStatus(receiver, success ? STATUS_DONE : STATUS_FAILED);
    }

    private void sendStatus(ResultReceiver receiver, int status) {
        if (receiver != null) {
            Bundle bundle = new Bundle();
            bundle.putInt("extra_status", status);
            receiver.send(32123, bundle);
        }
    }


    /**
     * Returns false on any I/O failure, including a non-2xx response, instead of throwing; the
     * whole body is read into memory and then written out.
     */
    private boolean downloadFile(Sound sound) {
        boolean success = true;
        try {
            File file = sound.getLocalFile();

            // Creates the missing folders so that FileOutputStream can create the file.
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }

            Request request = new Request.Builder().url(sound.getRemotePath()).build();
            OkHttpClient client = new OkHttpClient();
            Response response = client.newCall(request).execute();

            if (!response.isSuccessful()) {
                throw new IOException("Failed to download file: " + response);
            }

            FileOutputStream fos = new FileOutputStream(file);
            fos.write(response.body().bytes());
            fos.close();
            Timber.d("OGG_LOG File " + sound.getRemotePath() + " Download COMPLETE!");

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Timber.d("OGG_LOG File " + sound.getRemotePath() + " Download FAILED! " + e.getMessage());
            success = false;
        } catch (IOException e) {
            e.printStackTrace();
            Timber.d("OGG_LOG File " + sound.getRemotePath() + " Download FAILED! " + e.getMessage());
            success = false;
        }

        return success;
    }
}
