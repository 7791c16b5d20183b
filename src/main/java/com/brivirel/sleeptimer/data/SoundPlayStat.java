package com.brivirel.sleeptimer.data;

import debug.log.DebugLog;
import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.ae;
import task.Tasks;

import java.util.concurrent.Callable;

public class SoundPlayStat extends RealmObject implements ae {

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

    /**
     * Counts plays per sound id. The log line is written at once, and the count update is
     * submitted to Tasks with its own realm.
     */
    public static void logPlay(final String soundId) {
        DebugLog.log("STAT_LOG StatPlaying" + soundId);
        Tasks.submit(new Callable<Object>() {
            public Object call() {
                Realm realm = Realm.m();
                try {
                    realm.b();
                    SoundPlayStat soundPlayStat = realm
                            .a(SoundPlayStat.class)
                            .a("soundId", soundId)
                            .c();
                    // There is no record for this id yet, so it starts at 0 and the increment
                    // below makes it 1.
                    if (soundPlayStat == null) {
                        soundPlayStat = new SoundPlayStat();
                        soundPlayStat.setSoundId(soundId);
                        soundPlayStat.setCount(0);
                    }
                    soundPlayStat.setCount(soundPlayStat.getCount() + 1);
                    realm.c(soundPlayStat);
                    realm.c();
                } finally {
                    // The realm is closed even if the lookup or the write throws.
                    realm.close();
                }
                return null;
            }
        });
    }

    @Override
    public void b(int count) {
        this.count = count;
    }

    @Override
    public String c() {
        return soundId;
    }

    @Override
    public int d() {
        return count;
    }

    @Override
    public void d(String soundId) {
        this.soundId = soundId;
    }
}
