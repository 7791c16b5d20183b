/*
 * Stores one Realm row per sound id, keyed by that id, that counts how many times the sound was
 * played. logPlay writes a log line, then on a background task opens the default Realm, looks up
 * the row for the id, creates it at zero if it is absent, increments it and saves it in one
 * transaction. The public accessors forward to the short-named methods at the bottom, which read
 * and write soundId and count directly.
 */
package com.brivirel.sleeptimer.data;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.concurrent.Callable;

import bolts.Task;
import timber.log.Timber;

public class SoundPlayStat extends RealmObject {

    @PrimaryKey
    private String soundId;
    private int count;

    public String getSoundId() {
        return c();
    }

    public void setSoundId(String soundId) {
        d(soundId);
    }

    public int getCount() {
        return d();
    }

    public void setCount(int count) {
        b(count);
    }

    public static void logPlay(final String soundId) {
        Timber.d("STAT_LOG StatPlaying" + soundId);
        // The Realm is created and closed inside the background callable, because a Realm instance
        // belongs to the thread that opened it. The finally block closes it whichever way the call
        // ends.
        Task.callInBackground(new Callable<Object>() {
            public Object call() {
                Realm realm = Realm.getDefaultInstance();
                try {
                    realm.beginTransaction();
                    SoundPlayStat soundPlayStat = realm
                            .where(SoundPlayStat.class)
                            .equalTo("soundId", soundId)
                            .findFirst();
                    // No row exists yet for this id, so an unmanaged object is built with count 0
                    // and the next line raises it to 1.
                    if (soundPlayStat == null) {
                        soundPlayStat = new SoundPlayStat();
                        soundPlayStat.setSoundId(soundId);
                        soundPlayStat.setCount(0);
                    }
                    soundPlayStat.setCount(soundPlayStat.getCount() + 1);
                    // The primary key on soundId makes this an insert for a new id and an
                    // overwrite for an existing one.
                    realm.copyToRealmOrUpdate(soundPlayStat);
                    realm.commitTransaction();
                } finally {
                    realm.close();
                }
                return null;
            }
        });
    }
    public void b(int count) {
        this.count = count;
    }
    public String c() {
        return soundId;
    }
    public int d() {
        return count;
    }
    public void d(String soundId) {
        this.soundId = soundId;
    }
}
