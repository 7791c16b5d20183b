package com.brivirel.sleeptimer.data;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.RealmResults;
import io.realm.ai;

/**
 * One playback session record. The finished flag has a setter but is read only through q().
 */
public class SessionStats extends RealmObject implements ai {

    private int ordinal;
    private long startTime;
    private double volume;
    private double fadeVolume;
    private int repeatCount;
    private int duration;
    private long endTime;
    private long createdAt;
    private boolean finished;

    /**
     * Fields keep the Java defaults (0, 0.0, false) until they are set.
     */
    public SessionStats() {

    }

    public int getOrdinal() {
        return i();
    }

    public void setOrdinal(int ordinal) {
        d(ordinal);
    }

    public long getStartTime() {
        return j();
    }

    /**
     * Times are stored as long and duration as int. The class does no conversion between them.
     */
    public void setStartTime(long startTime) {
        d(startTime);
    }

    public int getDuration() {
        return n();
    }

    public void setDuration(int duration) {
        f(duration);
    }

    public double getVolume() {
        return k();
    }

    /**
     * Volume and fade volume are stored as given, and no range is enforced here.
     */
    public void setVolume(double volume) {
        c(volume);
    }

    public double getFadeVolume() {
        return l();
    }

    public void setFadeVolume(double fadeVolume) {
        d(fadeVolume);
    }

    public int getRepeatCount() {
        return m();
    }

    public void setRepeatCount(int repeatCount) {
        e(repeatCount);
    }

    public long getEndTime() {
        return o();
    }

    public void setEndTime(long endTime) {
        e(endTime);
    }

    public long getCreatedAt() {
        return p();
    }

    /**
     * createdAt is independent of startTime and endTime, and nothing here keeps them consistent.
     */
    public void setCreatedAt(long createdAt) {
        f(createdAt);
    }

    public void setFinished(boolean finished) {
        b(finished);
    }

    public static RealmResults<SessionStats> queryAll(Realm realm) {
        return realm
                .a(SessionStats.class)
                .b("id");
    }

    @Override
    public void b(boolean finished) {
        this.finished = finished;
    }

    @Override
    public void c(double volume) {
        this.volume = volume;
    }

    @Override
    public void d(double fadeVolume) {
        this.fadeVolume = fadeVolume;
    }

    @Override
    public void d(int ordinal) {
        this.ordinal = ordinal;
    }

    @Override
    public void d(long startTime) {
        this.startTime = startTime;
    }

    @Override
    public void e(int repeatCount) {
        this.repeatCount = repeatCount;
    }

    @Override
    public void e(long endTime) {
        this.endTime = endTime;
    }

    @Override
    public void f(int duration) {
        this.duration = duration;
    }

    @Override
    public void f(long createdAt) {
        this.createdAt = createdAt;
    }

    @Override
    public int i() {
        return ordinal;
    }

    @Override
    public long j() {
        return startTime;
    }

    @Override
    public double k() {
        return volume;
    }

    @Override
    public double l() {
        return fadeVolume;
    }

    @Override
    public int m() {
        return repeatCount;
    }

    @Override
    public int n() {
        return duration;
    }

    @Override
    public long o() {
        return endTime;
    }

    @Override
    public long p() {
        return createdAt;
    }

    @Override
    public boolean q() {
        return finished;
    }
}
