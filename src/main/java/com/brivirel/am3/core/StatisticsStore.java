/*
 * Keeps per-user counters in SQLite. Spot rows, keyed by event id, hold event and show counts,
 * Campaign rows, keyed by action id, hold impression and action counts, and ShowRecord rows log
 * each recorded session show. Each method captures what it needs on the calling thread, then
 * submits a SerialTask on the DATABASE queue to the cached executor, which opens the database
 * through DatabaseManager and always closes it in finally. Counters keep a total and a per-version
 * figure, and the stored version code decides which DAO update runs.
 */
package com.brivirel.am3.core;

import android.database.sqlite.SQLiteDatabase;

import com.brivirel.am3.db.CampaignDao;
import com.brivirel.am3.db.DatabaseManager;
import com.brivirel.am3.db.ShowRecordDao;
import com.brivirel.am3.db.SpotDao;
import com.brivirel.am3.model.Action;
import com.brivirel.am3.model.Campaign;
import com.brivirel.am3.model.Event;
import com.brivirel.am3.model.MessageInfo;
import com.brivirel.am3.model.ShowRecord;
import com.brivirel.am3.model.Spot;
import com.brivirel.am3.model.SpotType;
import com.brivirel.am3.task.SerialTask;
import com.brivirel.am3.util.DeviceInfo;
import com.brivirel.am3.util.TaskQueues;

import bolts.Task;

public class StatisticsStore {
    private SessionManager session;

    public StatisticsStore(SessionManager session) {
        this.session = session;
    }

    /**
     * The synchronized modifier covers only building and submitting the task, since execute runs
     * later on an executor thread.
     */
    public synchronized void countEvent(final String name, final SpotType type) {
        Task.call(new SerialTask<Object>(TaskQueues.DATABASE.get()) {
            @Override
            public Object execute() {
                SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
                try {
                    // Uses the same Event.buildKey key that StatisticsSender reads back when it
                    // reports missed and empty counts.
                    String eventId = Event.buildKey(type, name);
                    String user = session.getCredentials().getUserId();
                    Spot spot = SpotDao.query(db, eventId, user);
                    int versionCode = DeviceInfo.getInstance().getVersionCode();
                    // A missing row is created through Spot.create and inserted, so the starting
                    // counts are whatever Spot.create sets.
                    if (spot == null) {
                        // insert new event
                        spot = Spot.create(eventId, user, DeviceInfo.getInstance());
                        SpotDao.insert(db, spot);
                    } else {
                        if (spot.getVersionCode() == versionCode) {
                            // update statistics
                            spot.setTotalCount(spot.getTotalCount() + 1);
                            spot.setVersionCount(spot.getVersionCount() + 1);
                            SpotDao.updateEventCounts(db, spot);
                        } else {
                            // app version changed
                            spot.setVersionCode(versionCode);
                            // After a version change, the row stores the new version code and the
                            // incremented counts, and is written with the DAO method for a new
                            // version.
                            spot.setTotalCount(spot.getTotalCount() + 1);
                            spot.setVersionCount(spot.getVersionCount() + 1);
                            SpotDao.updateEventCountsForNewVersion(db, spot);
                        }
                    }
                } finally {
                    DatabaseManager.getInstance().closeDatabase();
                }
                return null;
            }
        }, Am3Sdk.getCachedExecutor());
    }

    public synchronized void recordSession(final String event) {
        // Session number and time are taken before queuing, so the record shows when the call was
        // made, not when the task ran.
        final int sessionHash = session.getSessionStats().getSessionNumber();
        final long now = System.currentTimeMillis();
        Task.call(new SerialTask<Object>(TaskQueues.DATABASE.get()) {
            @Override
            public Object execute() {
                SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
                try {
                    String userId = session.getCredentials().getUserId();
                    Spot spot = SpotDao.query(db, event, userId);
                    // The transaction starts after the lookup. The Spot write and the ShowRecord
                    // insert then commit together, and if either throws, setTransactionSuccessful
                    // is skipped and endTransaction rolls both back.
                    db.beginTransaction();
                    int versionCode = DeviceInfo.getInstance().getVersionCode();
                    // A new row starts with total and per-version show counts of 1, and with its
                    // initial and current version codes set to the running version.
                    if (spot == null) {
                        spot = new Spot(event, userId);
                        spot.setShowCount(1);
                        spot.setVersionShowCount(1);
                        spot.setInitialVersionCode(versionCode);
                        spot.setVersionCode(versionCode);
                        spot.setLastSessionNumber(sessionHash);
                        spot.setLastShowTime(now);
                        SpotDao.insert(db, spot);
                    } else {
                        if (spot.getVersionCode() == versionCode) {
                            spot.setShowCount(spot.getShowCount() + 1);
                            spot.setVersionShowCount(spot.getVersionShowCount() + 1);
                            spot.setLastSessionNumber(sessionHash);
                            spot.setLastShowTime(now);
                            SpotDao.updateShowCounts(db, spot);
                        } else {
                            // app version changed
                            spot.setVersionCode(versionCode);
                            spot.setShowCount(spot.getShowCount() + 1);
                            spot.setVersionShowCount(spot.getVersionShowCount() + 1);
                            spot.setLastSessionNumber(sessionHash);
                            spot.setLastShowTime(now);
                            SpotDao.updateShowCountsForNewVersion(db, spot);
                        }
                    }
                    // The record stores the total show count after this increment, so the third
                    // recorded show of an event logs 3.
                    ShowRecord item = new ShowRecord();
                    item.setSpotId(event);
                    item.setTime(now);
                    item.setShowCount(spot.getShowCount());
                    item.setSessionNumber(sessionHash);
                    item.setUserId(userId);
                    ShowRecordDao.insert(db, item);
                    ShowRecordDao.cleanUp();
                    db.setTransactionSuccessful();
                } finally {
                    // The inTransaction check keeps endTransaction from running when the query or
                    // beginTransaction threw before a transaction was open.
                    if (db.inTransaction()) {
                        db.endTransaction();
                    }
                    DatabaseManager.getInstance().closeDatabase();
                }
                return null;
            }
        }, Am3Sdk.getCachedExecutor());
    }

    public synchronized void recordImpression(final Action action, final MessageInfo data) {
        final long now = System.currentTimeMillis();
        Task.call(new SerialTask<Object>(TaskQueues.DATABASE.get()) {
            @Override
            public Object execute() {
                SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
                try {
                    String userId = session.getCredentials().getUserId();
                    // Campaign counters are looked up by user id together with the action id.
                    Campaign counter = CampaignDao.query(db, userId, action.getId());
                    int versionCode = DeviceInfo.getInstance().getVersionCode();
                    if (counter == null) {
                        counter = Campaign.create(userId, action, versionCode);
                        counter.setLastImpressionTime(now);
                        counter.setImpressionCount(1);
                        counter.setVersionImpressionCount(1);
                        CampaignDao.insert(db, counter);
                    } else {
                        // Example: stored impression version 10 with 7 impressions on that
                        // version, now running 11. The per-version count resets to 0 and then
                        // rises to 1, while the total keeps growing.
                        if (versionCode != counter.getImpressionVersionCode()) {
                            counter.setImpressionVersionCode(versionCode);
                            counter.setVersionImpressionCount(0);
                        }
                        counter.setLastImpressionTime(now);
                        counter.setImpressionCount(counter.getImpressionCount() + 1);
                        counter.setVersionImpressionCount(counter.getVersionImpressionCount() + 1);
                        CampaignDao.updateImpressions(db, counter);
                    }
                } finally {
                    DatabaseManager.getInstance().closeDatabase();
                }
                return null;
            }
        }, Am3Sdk.getCachedExecutor());
    }

    /**
     * Follows the same steps as recordImpression, but updates the action fields and writes with
     * CampaignDao.updateActions.
     */
    public void recordAction(final Action action, final MessageInfo data) {
        final long now = System.currentTimeMillis();
        Task.call(new SerialTask<Object>(TaskQueues.DATABASE.get()) {
            @Override
            public Object execute() {
                SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
                try {
                    String userId = session.getCredentials().getUserId();
                    Campaign counter = CampaignDao.query(db, userId, action.getId());
                    int versionCode = DeviceInfo.getInstance().getVersionCode();
                    if (counter == null) {
                        counter = Campaign.create(userId, action, versionCode);
                        counter.setLastActionTime(now);
                        counter.setActionCount(1);
                        counter.setVersionActionCount(1);
                        CampaignDao.insert(db, counter);
                    } else {
                        // Actions keep their own version code, apart from impressions, so the two
                        // per-version counts reset independently.
                        if (versionCode != counter.getActionVersionCode()) {
                            counter.setActionVersionCode(versionCode);
                            counter.setVersionActionCount(0);
                        }
                        counter.setLastActionTime(now);
                        counter.setActionCount(counter.getActionCount() + 1);
                        counter.setVersionActionCount(counter.getVersionActionCount() + 1);
                        CampaignDao.updateActions(db, counter);
                    }
                } finally {
                    DatabaseManager.getInstance().closeDatabase();
                }
                return null;
            }
        }, Am3Sdk.getCachedExecutor());
    }

}
