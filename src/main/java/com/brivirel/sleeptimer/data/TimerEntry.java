package com.brivirel.sleeptimer.data;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.aa;

public class TimerEntry extends RealmObject implements aa {

    private long id;
    private Sound sound;
    private int count;

    public TimerEntry() {

    }

    /**
     * Arguments are given as id, count, sound, which is not the order of the fields.
     */
    public TimerEntry(long id, int count, Sound sound) {
        this.id = id;
        this.count = count;
        this.sound = sound;
    }

    /**
     * The copy keeps id and count but gets a new Sound built from the current one.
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

    public int getCount() {
        return g();
    }

    public void setCount(int count) {
        b(count);
    }

    public static TimerEntry findById(Realm realm, long id) {
        return realm.a(TimerEntry.class)
                .a("id", id)
                .c();
    }

    @Override
    public void b(int count) {
        this.count = count;
    }

    @Override
    public void b(long id) {
        this.id = id;
    }

    @Override
    public void b(Sound sound) {
        this.sound = sound;
    }

    @Override
    public long e() {
        return this.id;
    }

    @Override
    public Sound f() {
        return this.sound;
    }

    @Override
    public int g() {
        return this.count;
    }
}
