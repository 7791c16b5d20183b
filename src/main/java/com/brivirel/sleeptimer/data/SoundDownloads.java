/*
 * Helpers for downloadable sounds: a background server fetch followed by a repository reload and
 * an event on the UI thread, the local file path for a sound id, starting DownloadOGGService with
 * the sound id and a ResultReceiver as extras, and a key string per server id.
 */
package com.brivirel.sleeptimer.data;

import android.app.Activity;
import android.content.Intent;
import android.os.ResultReceiver;

import com.brivirel.sleeptimer.App;
import com.brivirel.sleeptimer.holders.SoundsReloadedEvent;
import com.brivirel.sleeptimer.service.DownloadOGGService;

import org.greenrobot.eventbus.EventBus;

import bolts.Continuation;
import bolts.Task;

public class SoundDownloads {

    public static void reloadSounds() {
        // Runs the server fetch, then reloads sounds and posts a SoundsReloadedEvent event. The
        // continuation never reads the fetch result, so both happen whatever it returned.
        Task.callInBackground(SettingsFlagCallable.getInstance())
                .onSuccess(new Continuation<Boolean, Void>() {
                    @Override
                    public Void then(Task<Boolean> task) {
                        // Bolts runs this only when the fetch task finished without error or
                        // cancellation, so a fetch that throws causes no reload or event.
                        SoundRepository.reload();
                        EventBus.getDefault().post(new SoundsReloadedEvent());
                        return null;
                    }
                }, Task.UI_THREAD_EXECUTOR);
    }

    public static String localPath(String soundId) {
        // Example: soundId 42 gives the files directory plus /downloads/sound_42.ogg; this only
        // builds the path and does not create the folder.
        return App.getInstance().getFilesDir().getAbsolutePath() + "/downloads/sound_" + soundId + ".ogg";
    }

    public static void startDownload(Activity activity, String soundId, ResultReceiver receiver) {
        Intent intent = new Intent(activity, DownloadOGGService.class);
        intent.putExtra("extra_sound_id", soundId);
        intent.putExtra("extra_receiver", receiver);
        activity.startService(intent);
    }

    public static String downloadedKey(long serverId) {
        // Example: 17 gives downloaded_17.
        return "downloaded_" + serverId;
    }
}
