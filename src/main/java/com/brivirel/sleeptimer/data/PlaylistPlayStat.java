package com.brivirel.sleeptimer.data;

import debug.log.DebugLog;
import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.ag;
import task.Tasks;

import java.util.concurrent.Callable;

public class PlaylistPlayStat extends RealmObject implements ag {

    private String soundId;
    private int count;

    public void setSoundId(String soundId) {
        d(soundId);
    }

    public int getCount() {
        return c();
    }

    public void setCount(int count) {
        b(count);
    }

    /**
     * Counts playlist plays in records separate from SoundPlayStat. The first play for an id gives
     * a count of 1.
     */
    public static void logPlaylistPlay(final String soundId) {
        DebugLog.log("STAT_LOG StatPlaylists" + soundId);
        Tasks.submit(new Callable<Object>() {
            public Object call() {
                Realm realm = Realm.m();
                try {
                    realm.b();
                    PlaylistPlayStat playlistPlayStat = realm
                            .a(PlaylistPlayStat.class)
                            .a("soundId", soundId)
                            .c();
                    // A missing record starts at 0, so that after the increment below it reads 1.
                    if (playlistPlayStat == null) {
                        playlistPlayStat = new PlaylistPlayStat();
                        playlistPlayStat.setSoundId(soundId);
                        playlistPlayStat.setCount(0);
                    }
                    playlistPlayStat.setCount(playlistPlayStat.getCount() + 1);
                    realm.c(playlistPlayStat);
                    realm.c();
                } finally {
                    // The realm is closed on every path, whether or not the update succeeds.
                    realm.close();
                }
                return null;
            }
        });
    }

    @Override
    public String b() {
        return soundId;
    }

    @Override
    public void b(int count) {
        this.count = count;
    }

    @Override
    public int c() {
        return count;
    }

    @Override
    public void d(String soundId) {
        this.soundId = soundId;
    }
}
