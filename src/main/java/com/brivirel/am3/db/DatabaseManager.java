/*
 * Owns the single SQLiteOpenHelper for the SDK's database file, created lazily from the SDK's
 * Application, and hands out one shared writable database under a reference count. onCreate builds
 * the spots, campaigns and show_records tables that the DAOs read and write. Every openDatabase
 * must be paired with exactly one closeDatabase, since the count decides when the database
 * actually closes.
 */
package com.brivirel.am3.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.brivirel.am3.core.Am3Sdk;

/**
 * The SDK's counter database. openDatabase and closeDatabase are counted, so nested users (a DAO
 * call inside a transaction) share the one open database, which closes when the last one is done.
 */
public class DatabaseManager {
    private static DatabaseManager instance;

    private final SQLiteOpenHelper helper;
    private SQLiteDatabase database;
    private int openCount;

    /**
     * Synchronized, so concurrent first calls create only one instance; the application is read
     * from Am3Sdk at that first call.
     */
    public static synchronized DatabaseManager getInstance() {
        if (instance == null) {
            instance = new DatabaseManager(Am3Sdk.getApplication());
        }
        return instance;
    }

    private DatabaseManager(Context context) {
        // Version 1 of the database named am3.db; onCreate runs only when the database does not
        // exist yet.
        helper = new SQLiteOpenHelper(context, "am3.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // The counter tables use composite primary keys, so each spot key or campaign id
                // has one row per user.
                db.execSQL("CREATE TABLE spots (key TEXT NOT NULL, user_id TEXT NOT NULL,"
                        + " total_count INTEGER, version_count INTEGER, version_code INTEGER,"
                        + " initial_version_code INTEGER, show_count INTEGER, version_show_count INTEGER,"
                        + " last_session_number INTEGER, last_show_time INTEGER, PRIMARY KEY (key, user_id))");
                db.execSQL("CREATE TABLE campaigns (id TEXT NOT NULL, user_id TEXT NOT NULL,"
                        + " action_type TEXT, recipient_app_id TEXT, impression_count INTEGER,"
                        + " version_impression_count INTEGER, impression_version_code INTEGER,"
                        + " last_impression_time INTEGER, action_count INTEGER, version_action_count INTEGER,"
                        + " action_version_code INTEGER, last_action_time INTEGER, PRIMARY KEY (id, user_id))");
                // show_records has its own autoincrement id, so every show adds a new row.
                db.execSQL("CREATE TABLE show_records (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + " spot_id TEXT, user_id TEXT, time INTEGER, show_count INTEGER, session_number INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public synchronized SQLiteDatabase openDatabase() {
        // Post-increment means only the call that finds the count at 0 opens the database; later
        // calls reuse the same object. Example: open, open, close, close opens once and closes on
        // the last call.
        if (openCount++ == 0) {
            database = helper.getWritableDatabase();
        }
        return database;
    }

    public synchronized void closeDatabase() {
        if (--openCount == 0) {
            // Clearing the field after closing means a closed database object is never handed out
            // by a later open.
            database.close();
            database = null;
        }
    }
}
