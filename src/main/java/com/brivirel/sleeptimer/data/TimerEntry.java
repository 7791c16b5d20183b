package com.brivirel.sleeptimer.data;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class TimerEntry extends RealmObject {

    @PrimaryKey
    private long id;
    private Sound sound;
    private int count;

    public TimerEntry() {

    }

    /**
     * Arguments are given as id, volume, sound, which is not the order of the fields. The volume is
     * stored in the count field.
     */
    public TimerEntry(long id, int volume, Sound sound) {
        this.id = id;
        this.count = volume;
        this.sound = sound;
    }

    /**
     * The copy keeps id and volume but gets a new Sound built from the current one.
     */
    public TimerEntry copy() {
        TimerEntry timerEntry = new TimerEntry();
        timerEntry.b(e());
        timerEntry.b(g());
        timerEntry.b(new Sound(f()));
        return timerEntry;
    }

    public long getId() {
        return e();
    }

    public void setId(long id) {
        b(id);
    }

    public Sound getSound() {
        return f();
    }

    public void setSound(Sound sound) {
        b(sound);
    }

    public int getVolume() {
        return g();
    }

    public void setVolume(int volume) {
        b(volume);
    }

    public static TimerEntry findById(Realm realm, long id) {
        return realm.where(TimerEntry.class)
                .equalTo("id", id)
                .findFirst();
    }
    public void b(int count) {
        this.count = count;
    }
    public void b(long id) {
        this.id = id;
    }
    public void b(Sound sound) {
        this.sound = sound;
    }
    public long e() {
        return this.id;
    }
    public Sound f() {
        return this.sound;
    }
    public int g() {
        return this.count;
    }
}
