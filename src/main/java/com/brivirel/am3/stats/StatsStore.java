/*
 * Keeps per-app session statistics in a private SharedPreferences file whose name ends with the
 * suffix passed to init, read and written through synchronized accessors. init must run before any
 * other method, because every accessor uses prefs. attach runs at each session start: it raises
 * the session counter, moves the previous start time into the last-session slot, stores the
 * current app version code, and either restarts or continues the per-version session count. Writes
 * use apply, so later reads on the same preferences object see them at once while disk writes
 * happen asynchronously. adShown lives only in memory and starts false for each new instance.
 */
package com.brivirel.am3.stats;

import android.content.Context;
import android.content.SharedPreferences;

import com.brivirel.am3.core.Am3Sdk;
import com.brivirel.am3.core.SessionManager;
import com.brivirel.am3.util.DeviceInfo;

public class StatsStore {

    private SharedPreferences prefs;
    private int lastVersionCode;
    private boolean adShown;

    public void init(String suffix) {
        prefs = Am3Sdk.getApplication().getSharedPreferences("p1" + suffix, Context.MODE_PRIVATE);
    }

    public synchronized void attach(SessionManager session) {
        // Read before the editor below replaces K8, so getLastVersionCode keeps reporting the
        // previous session's version code for the rest of this session.
        lastVersionCode = prefs.getInt(K8, 0);
        final int count = prefs.getInt(K1, 0);
        final long now = System.currentTimeMillis();
        final int appVersionCode = DeviceInfo.getInstance().getVersionCode();
        // All updates go into one editor and are applied together. prefs.getLong(K4) still returns
        // the committed value here, so K11 receives the previous session's start time before K4
        // takes now.
        SharedPreferences.Editor editor = prefs.edit()
                .putInt(K1, count + 1)
                .putLong(K11, prefs.getLong(K4, 0L))
                .putLong(K4, now)
                .putInt(K8, appVersionCode);

        // count is the value before the increment. Zero means no session was ever recorded, so the
        // first-session time, install version and version start time are set, and the per-version
        // count starts at 1.
        if (count == 0) {
            editor.putLong(K2, now)
                .putInt(K6, appVersionCode)
                .putLong(K7, now)
                .putInt(K10, 1);
        } else if (getSavedVersionCode() < appVersionCode) {
            editor.putLong(K7, now)
                .putInt(K10, 1);
        } else {
            // Same or lower version code: the per-version count continues, for example from 3 to
            // 4.
            editor.putInt(K10, prefs.getInt(K10, 0) + 1);
        }

        editor.apply();
    }

    public synchronized int getSessionCount() {
        // Reads the same key as getSessionNumber but defaults to 1 instead of 0 when attach has
        // never run.
        return prefs.getInt(K1, 1);
    }

    public synchronized int getVersionSessionCount() {
        return prefs.getInt(K10, 1);
    }

    public synchronized long getFirstSessionTime() {
        return prefs.getLong(K2, 0L);
    }

    public synchronized long getLastSessionTime() {
        return prefs.getLong(K11, 0L);
    }

    public synchronized int getSavedVersionCode() {
        return prefs.getInt(K8, 0);
    }

    public synchronized long getVersionStartTime() {
        return prefs.getLong(K7, 0L);
    }

    public synchronized int getInstallVersion() {
        return prefs.getInt(K6, 0);
    }

    public synchronized void saveSessionMark() {
        // Marks the current session by copying the session counter into K3.
        prefs.edit()
                .putInt(K3, prefs.getInt(K1, 0))
                .apply();
    }

    public synchronized boolean isSessionMarked() {
        int markedSession = prefs.getInt(K3, 0);
        // True only when a mark exists and is not behind the counter. For example, mark 5 with
        // counter 5 gives true; after the next attach raises the counter to 6 it gives false.
        return markedSession != 0 && markedSession >= prefs.getInt(K1, 0);
    }

    public synchronized boolean isReviewed() {
        return prefs.getBoolean(K9, false);
    }

    public synchronized void setReviewed(boolean reviewed) {
        prefs.edit().putBoolean(K9, reviewed).apply();
    }

    public synchronized String getPrimaryId() {
        return prefs.getString(K12, null);
    }

    public synchronized void setPrimaryId(String id) {
        prefs.edit().putString(K12, id).apply();
    }

    public synchronized int getRetryCount() {
        return prefs.getInt(K13, 0);
    }

    public synchronized void setRetryCount(int count) {
        prefs.edit().putInt(K13, count).apply();
    }

    public synchronized int getSessionNumber() {
        return prefs.getInt(K1, 0);
    }

    public synchronized long getSessionStartTime() {
        return prefs.getLong(K4, 0L);
    }

    /**
     * The version code saved by the previous session, read before attach overwrote it.
     */
    public synchronized int getLastVersionCode() {
        return lastVersionCode;
    }

    public synchronized boolean isAdShown() {
        // In-memory only: this flag is not written to prefs and is lost with the instance.
        return adShown;
    }

    public synchronized void markAdShown() {
        adShown = true;
    }

    public synchronized boolean isSessionStarted() {
        // Reads the same K5 flag that setDownloadSent writes.
        return prefs.getBoolean(K5, false);
    }

    public synchronized void setDownloadSent(boolean sent) {
        prefs.edit().putBoolean(K5, sent).apply();
    }

    /* Preferences */

    private static final String K1  = "k1";
    private static final String K2  = "k2";
    private static final String K3  = "k3";
    private static final String K4  = "k4";
    private static final String K5  = "k5";
    private static final String K6  = "k6";
    private static final String K7  = "k7";
    private static final String K8  = "k8";
    private static final String K9  = "k9";
    private static final String K10 = "k10";
    private static final String K11 = "k11";
    private static final String K12 = "k12";
    private static final String K13 = "k13";
}
