/*
 * Appends one row per spot show to show_records and prunes rows older than 30 days by their time
 * column. insert uses the caller's open database, while cleanUp opens and closes its own.
 */
package com.brivirel.am3.db;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.brivirel.am3.model.ShowRecord;

/**
 * The history of spot shows, kept for 30 days.
 */
public class ShowRecordDao {
    /**
     * The 30L makes the product a long: 30*24*60*60*1000 = 2,592,000,000 ms, which exceeds
     * Integer.MAX_VALUE.
     */
    private static final long KEEP_MILLIS = 30L * 24 * 60 * 60 * 1000;

    public static void insert(SQLiteDatabase db, ShowRecord record) {
        ContentValues values = new ContentValues();
        values.put("spot_id", record.getSpotId());
        values.put("user_id", record.getUserId());
        values.put("time", record.getTime());
        values.put("show_count", record.getShowCount());
        values.put("session_number", record.getSessionNumber());
        db.insertOrThrow("show_records", null, values);
    }

    /**
     * Removes the records older than 30 days.
     */
    public static void cleanUp() {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        try {
            // The cutoff is now minus 30 days; a row whose time equals the cutoff is kept.
            db.delete("show_records", "time < ?",
                    new String[] {String.valueOf(System.currentTimeMillis() - KEEP_MILLIS)});
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
    }
}
