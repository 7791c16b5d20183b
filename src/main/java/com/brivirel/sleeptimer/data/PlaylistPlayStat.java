/*
 * Stores one Realm row per sound id, keyed by that id, that counts how often the id was played as
 * part of a playlist. logPlaylistPlay logs the id, then on a background task reads or creates the
 * row, adds one to its count and writes it back in a single transaction on the default Realm. The
 * public getters and setters forward to the short-named methods at the bottom, which read and
 * write the two fields directly.
 */
package com.brivirel.sleeptimer.data;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.concurrent.Callable;

import bolts.Task;
import timber.log.Timber;

public class PlaylistPlayStat extends RealmObject {

    @PrimaryKey
    private String soundId;
    private int count;

    public String getSoundId() {
        return b();
    }

    public void setSoundId(String soundId) {
        d(soundId);
    }

    public int getCount() {
        return c();
    }

    public void setCount(int count) {
        b(count);
    }

    public static void logPlaylistPlay(final String soundId) {
        Timber.d("STAT_LOG StatPlaylists" + soundId);
        // The Realm is opened inside the callable because a Realm instance can only be used on the
        // thread that opened it. The finally block closes it even if the query or the commit
        // throws.
        Task.callInBackground(new Callable<Object>() {
            public Object call() {
                Realm realm = Realm.getDefaultInstance();
                try {
                    realm.beginTransaction();
                    PlaylistPlayStat playlistPlayStat = realm
                            .where(PlaylistPlayStat.class)
                            .equalTo("soundId", soundId)
                            .findFirst();
                    // On the first play of an id there is no row, so an unmanaged object starts at
                    // 0 and the increment below makes it 1.
                    if (playlistPlayStat == null) {
                        playlistPlayStat = new PlaylistPlayStat();
                        playlistPlayStat.setSoundId(soundId);
                        playlistPlayStat.setCount(0);
                    }
                    playlistPlayStat.setCount(playlistPlayStat.getCount() + 1);
                    // copyToRealmOrUpdate inserts a new row or overwrites the row that has the
                    // same soundId primary key, so each id keeps a single counter.
                    realm.copyToRealmOrUpdate(playlistPlayStat);
                    realm.commitTransaction();
                } finally {
                    realm.close();
                }
                return null;
            }
        });
    }
    public String b() {
        return soundId;
    }
    public void b(int count) {
        this.count = count;
    }
    public int c() {
        return count;
    }
    public void d(String soundId) {
        this.soundId = soundId;
    }
}
