/*
 * Persists per-user spot counters in the spots table, keyed by spot key and user id. Each row
 * tracks calls (total_count, version_count) and shows (show_count, version_show_count), both
 * overall and within the app version in version_code, plus the last session number and the last
 * show time. query, insert and the update methods work on a database the caller has opened, while
 * load wraps query with its own counted open and close. Each update method writes only its own
 * column group. The new-version variants also reset the other group's version counter.
 */
package com.brivirel.am3.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.brivirel.am3.model.Spot;

/**
 * The stored counters of spots, by key and user.
 */
public class SpotDao {
    /**
     * Bound as spot key first, then user id.
     */
    private static final String WHERE = "key = ? AND user_id = ?";

    public static Spot query(SQLiteDatabase db, String key, String userId) {
        // A missing row gives null rather than a zeroed Spot.
        try (Cursor cursor = db.query("spots", null, WHERE, new String[] {key, userId}, null, null, null)) {
            if (!cursor.moveToFirst()) {
                return null;
            }
            // The key and user id come from the arguments, not from the row.
            Spot spot = new Spot(key, userId);
            spot.setTotalCount(cursor.getInt(cursor.getColumnIndexOrThrow("total_count")));
            spot.setVersionCount(cursor.getInt(cursor.getColumnIndexOrThrow("version_count")));
            spot.setVersionCode(cursor.getInt(cursor.getColumnIndexOrThrow("version_code")));
            spot.setInitialVersionCode(cursor.getInt(cursor.getColumnIndexOrThrow("initial_version_code")));
            spot.setShowCount(cursor.getInt(cursor.getColumnIndexOrThrow("show_count")));
            spot.setVersionShowCount(cursor.getInt(cursor.getColumnIndexOrThrow("version_show_count")));
            spot.setLastSessionNumber(cursor.getInt(cursor.getColumnIndexOrThrow("last_session_number")));
            spot.setLastShowTime(cursor.getLong(cursor.getColumnIndexOrThrow("last_show_time")));
            return spot;
        }
    }

    /**
     * Opens and closes the database itself.
     */
    public static Spot load(String key, String userId) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        try {
            return query(db, key, userId);
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
    }

    public static void insert(SQLiteDatabase db, Spot spot) {
        ContentValues values = new ContentValues();
        values.put("key", spot.getKey());
        values.put("user_id", spot.getUserId());
        values.put("total_count", spot.getTotalCount());
        values.put("version_count", spot.getVersionCount());
        values.put("version_code", spot.getVersionCode());
        values.put("initial_version_code", spot.getInitialVersionCode());
        values.put("show_count", spot.getShowCount());
        values.put("version_show_count", spot.getVersionShowCount());
        values.put("last_session_number", spot.getLastSessionNumber());
        values.put("last_show_time", spot.getLastShowTime());
        // Throws on an existing (key, user_id) row, so a spot may only be inserted after query
        // returned null.
        db.insertOrThrow("spots", null, values);
    }

    /**
     * Writes only the call counters; the show counters, version code and times stay as stored.
     */
    public static void updateEventCounts(SQLiteDatabase db, Spot spot) {
        ContentValues values = new ContentValues();
        values.put("total_count", spot.getTotalCount());
        values.put("version_count", spot.getVersionCount());
        update(db, spot, values);
    }

    /**
     * The spot's first call in a new app version: the version counters start again from this call.
     */
    public static void updateEventCountsForNewVersion(SQLiteDatabase db, Spot spot) {
        ContentValues values = new ContentValues();
        // Writes the spot's version code and total, but forces version_count to 1 and
        // version_show_count to 0 whatever the Spot holds. Example: a row with version 5,
        // version_count 9 and version_show_count 4, first called in version 6, ends with version
        // 6, version_count 1 and version_show_count 0.
        values.put("version_code", spot.getVersionCode());
        values.put("total_count", spot.getTotalCount());
        values.put("version_count", 1);
        values.put("version_show_count", 0);
        update(db, spot, values);
    }

    /**
     * Writes the show counters, last session number and last show time; the call counters and
     * version code stay as stored.
     */
    public static void updateShowCounts(SQLiteDatabase db, Spot spot) {
        ContentValues values = new ContentValues();
        values.put("show_count", spot.getShowCount());
        values.put("version_show_count", spot.getVersionShowCount());
        values.put("last_session_number", spot.getLastSessionNumber());
        values.put("last_show_time", spot.getLastShowTime());
        update(db, spot, values);
    }

    /**
     * The spot's first show in a new app version: the version counters start again from this show.
     */
    public static void updateShowCountsForNewVersion(SQLiteDatabase db, Spot spot) {
        ContentValues values = new ContentValues();
        // Mirrors the call case: version_show_count becomes 1 and version_count becomes 0, so a
        // version change first seen through a show restarts both version counters from that show.
        values.put("version_code", spot.getVersionCode());
        values.put("show_count", spot.getShowCount());
        values.put("version_show_count", 1);
        values.put("version_count", 0);
        values.put("last_session_number", spot.getLastSessionNumber());
        values.put("last_show_time", spot.getLastShowTime());
        update(db, spot, values);
    }

    private static void update(SQLiteDatabase db, Spot spot, ContentValues values) {
        // Updating a missing row changes nothing and raises no error.
        db.update("spots", values, WHERE, new String[] {spot.getKey(), spot.getUserId()});
    }
}
