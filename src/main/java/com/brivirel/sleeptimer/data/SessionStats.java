/*
 * Realm model for one timer session, holding ordinal, start, end and creation times, volume, fade
 * volume, repeat count, duration and a finished flag. The public getters and setters forward to
 * the short overloaded methods at the bottom, which touch the fields directly. Several of these
 * share a name and differ only in parameter type, so d(int) sets ordinal, d(long) sets startTime
 * and d(double) sets fadeVolume. queryAll returns every stored session ordered by ordinal.
 */
package com.brivirel.sleeptimer.data;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.RealmResults;

public class SessionStats extends RealmObject {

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
     * Realm needs a no-argument constructor to create instances.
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
     * startTime is a long, so this call resolves to d(long). An int argument here would instead
     * reach d(int) and set ordinal.
     */
    public void setStartTime(long startTime) {
        d(startTime);
    }

    public int getDuration() {
        return n();
    }

    /**
     * duration is an int, so this call resolves to f(int). f(long) sets createdAt instead.
     */
    public void setDuration(int duration) {
        f(duration);
    }

    public double getVolume() {
        return k();
    }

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

    public void setCreatedAt(long createdAt) {
        f(createdAt);
    }

    /**
     * finished has a setter but no public getter, and q() is the only method that reads it.
     */
    public void setFinished(boolean finished) {
        b(finished);
    }

    /**
     * The results are live and tied to the given realm, so they can only be used while that realm
     * is open and on its thread. findAllSorted orders them by the ordinal field in ascending
     * order.
     */
    public static RealmResults<SessionStats> queryAll(Realm realm) {
        return realm
                .where(SessionStats.class)
                .findAllSorted("ordinal");
    }
    public void b(boolean finished) {
        this.finished = finished;
    }
    public void c(double volume) {
        this.volume = volume;
    }
    public void d(double fadeVolume) {
        this.fadeVolume = fadeVolume;
    }
    public void d(int ordinal) {
        this.ordinal = ordinal;
    }
    public void d(long startTime) {
        this.startTime = startTime;
    }
    public void e(int repeatCount) {
        this.repeatCount = repeatCount;
    }
    public void e(long endTime) {
        this.endTime = endTime;
    }
    public void f(int duration) {
        this.duration = duration;
    }
    public void f(long createdAt) {
        this.createdAt = createdAt;
    }
    public int i() {
        return ordinal;
    }
    public long j() {
        return startTime;
    }
    public double k() {
        return volume;
    }
    public double l() {
        return fadeVolume;
    }
    public int m() {
        return repeatCount;
    }
    public int n() {
        return duration;
    }
    public long o() {
        return endTime;
    }
    public long p() {
        return createdAt;
    }
    public boolean q() {
        return finished;
    }
}
