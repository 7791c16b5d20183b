/*
 * Reads and writes rows of the campaigns table keyed by user id and campaign id, and runs
 * aggregate queries over one user's campaigns for a promoted app. query, insert and the two update
 * methods take an open database from the caller, so they can run inside the caller's transaction.
 * getCampaign and the aggregate queries open and close the database through DatabaseManager's
 * counted open. Impression columns and action columns are written by separate methods, so an
 * update of one group never touches the other.
 */
package com.brivirel.am3.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.brivirel.am3.model.Campaign;
import com.brivirel.am3.model.Placement;
import com.brivirel.am3.util.Logger;

/**
 * The stored counters of campaigns, by user and campaign id.
 */
public class CampaignDao {
    /**
     * Bound as user id first, then campaign id, in every call.
     */
    private static final String WHERE = "user_id = ? AND id = ?";

    public static Campaign query(SQLiteDatabase db, String userId, String id) {
        // Selects all columns. A missing row returns null rather than an empty campaign, and the
        // cursor closes on both paths.
        try (Cursor cursor = db.query("campaigns", null, WHERE, new String[] {userId, id}, null, null, null)) {
            if (!cursor.moveToFirst()) {
                return null;
            }
            Campaign campaign = new Campaign();
            campaign.setId(id);
            campaign.setUserId(userId);
            // getColumnIndexOrThrow throws when a column is absent, so a table lacking one of
            // these columns fails the read instead of yielding zeros.
            campaign.setActionType(Placement.fromString(cursor.getString(cursor.getColumnIndexOrThrow("action_type"))));
            campaign.setRecipientAppId(cursor.getString(cursor.getColumnIndexOrThrow("recipient_app_id")));
            campaign.setImpressionCount(cursor.getInt(cursor.getColumnIndexOrThrow("impression_count")));
            campaign.setVersionImpressionCount(cursor.getInt(cursor.getColumnIndexOrThrow("version_impression_count")));
            campaign.setImpressionVersionCode(cursor.getInt(cursor.getColumnIndexOrThrow("impression_version_code")));
            campaign.setLastImpressionTime(cursor.getLong(cursor.getColumnIndexOrThrow("last_impression_time")));
            campaign.setActionCount(cursor.getInt(cursor.getColumnIndexOrThrow("action_count")));
            campaign.setVersionActionCount(cursor.getInt(cursor.getColumnIndexOrThrow("version_action_count")));
            campaign.setActionVersionCode(cursor.getInt(cursor.getColumnIndexOrThrow("action_version_code")));
            campaign.setLastActionTime(cursor.getLong(cursor.getColumnIndexOrThrow("last_action_time")));
            return campaign;
        }
    }

    public static void insert(SQLiteDatabase db, Campaign campaign) {
        ContentValues values = new ContentValues();
        values.put("id", campaign.getId());
        values.put("user_id", campaign.getUserId());
        // A campaign without a placement stores NULL in action_type.
        values.put("action_type", campaign.getActionType() == null ? null : campaign.getActionType().getValue());
        values.put("recipient_app_id", campaign.getRecipientAppId());
        putImpressions(values, campaign);
        putActions(values, campaign);
        // insertOrThrow throws on a duplicate (id, user_id) key, so a campaign may only be
        // inserted after query returned null for it.
        db.insertOrThrow("campaigns", null, values);
    }

    public static void updateImpressions(SQLiteDatabase db, Campaign campaign) {
        ContentValues values = new ContentValues();
        putImpressions(values, campaign);
        // Only the impression columns of the matching row change; if no row matches, nothing
        // changes and no error is raised.
        db.update("campaigns", values, WHERE, new String[] {campaign.getUserId(), campaign.getId()});
    }

    public static void updateActions(SQLiteDatabase db, Campaign campaign) {
        ContentValues values = new ContentValues();
        putActions(values, campaign);
        db.update("campaigns", values, WHERE, new String[] {campaign.getUserId(), campaign.getId()});
    }

    private static void putImpressions(ContentValues values, Campaign campaign) {
        values.put("impression_count", campaign.getImpressionCount());
        values.put("version_impression_count", campaign.getVersionImpressionCount());
        values.put("impression_version_code", campaign.getImpressionVersionCode());
        values.put("last_impression_time", campaign.getLastImpressionTime());
    }

    private static void putActions(ContentValues values, Campaign campaign) {
        values.put("action_count", campaign.getActionCount());
        values.put("version_action_count", campaign.getVersionActionCount());
        values.put("action_version_code", campaign.getActionVersionCode());
        values.put("last_action_time", campaign.getLastActionTime());
    }

    /**
     * Opens and closes the database itself.
     */
    public static Campaign getCampaign(String userId, String id) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        try {
            return query(db, userId, id);
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
    }

    /**
     * @return the last impression of any campaign promoting the app, 0 if none, -1 on error
     */
    public static long getLastAppShowTime(String userId, String appId) {
        // MAX over no matching rows gives NULL, which queryLong turns into 0.
        return queryLong("SELECT MAX(last_impression_time) FROM campaigns WHERE user_id = ? AND recipient_app_id = ?",
                new String[] {userId, appId});
    }

    /**
     * @return the clicks on campaigns promoting the app, in the given version when it is not 0;
     * -1 on error
     */
    public static int getClicksCount(String userId, String appKey, int version) {
        // Version 0 means all versions: action_count is summed over every campaign for the app.
        if (version == 0) {
            return (int) queryLong("SELECT SUM(action_count) FROM campaigns WHERE user_id = ? AND recipient_app_id = ?",
                    new String[] {userId, appKey});
        }
        // Otherwise only campaigns whose actions were last counted in that version contribute
        // their version_action_count. Example: two campaigns with version_action_count 3 and 2 and
        // action_version_code 7 and 6 give 3 for version 7.
        return (int) queryLong("SELECT SUM(version_action_count) FROM campaigns WHERE user_id = ?"
                + " AND recipient_app_id = ? AND action_version_code = ?",
                new String[] {userId, appKey, String.valueOf(version)});
    }

    /**
     * Returns the first column of the first row: 0 when there is no row or the value is NULL, and
     * -1 when querying throws, after the exception is logged.
     */
    private static long queryLong(String sql, String[] args) {
        try {
            SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
            // The inner finally releases the counted open even when the query fails, before the
            // outer catch runs.
            try (Cursor cursor = db.rawQuery(sql, args)) {
                return cursor.moveToFirst() && !cursor.isNull(0) ? cursor.getLong(0) : 0;
            } finally {
                DatabaseManager.getInstance().closeDatabase();
            }
        } catch (Exception e) {
            Logger.logException(e);
            return -1;
        }
    }
}
