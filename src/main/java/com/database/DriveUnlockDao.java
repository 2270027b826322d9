/*
 * Stores unlock events in their own SQLite database through DriveUnlockDbHelper. insertUnlock
 * writes one row from a JSON object, and getAllUnlocks reads every row, lowest id first. deleteAll
 * and deleteByDriveIds remove rows, the latter matching on the offline drive id column. Each
 * public method opens and closes the database itself, so the db field is only valid inside a
 * single call.
 */
package com.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class DriveUnlockDao {
	// Database fields
	private DriveUnlockDbHelper dbHelper;
	private SQLiteDatabase db;
	
	/**
	 * The projection for getAllUnlocks. readUnlock looks up each of these columns by name.
	 */
	private String[] unlockColumns = {
			DriveUnlockDbHelper.COLUMN_ID,
			DriveUnlockDbHelper.COLUMN_OFFLINE_DRIVE_ID,
			DriveUnlockDbHelper.COLUMN_UNLOCK_TYPE,
			DriveUnlockDbHelper.COLUMN_UNLOCK_LOCATION,
			DriveUnlockDbHelper.COLUMN_UNLOCK_SPEED,
			DriveUnlockDbHelper.COLUMN_UNLOCK_DATE,
			DriveUnlockDbHelper.COLUMN_APP_USED,
			DriveUnlockDbHelper.COLUMN_BLUETOOTH,
			DriveUnlockDbHelper.COLUMN_CALL_DURATION,
			};
	
	public DriveUnlockDao(Context context) {
		dbHelper = new DriveUnlockDbHelper(context);
	}

	public void openDatabase() {
		db = dbHelper.getWritableDatabase();
	}

	public void closeDatabase() {
		dbHelper.close();
	}

	/**
	 * Inserts one unlock built from vData. Values put before a missing key are kept. Every column
	 * except call duration is not null, so a missing key leaves no row written and throws an
	 * SQLException to the caller.
	 */
	public void insertUnlock(JSONObject vData) {
		
		ContentValues values = new ContentValues();
		
		try {
			values.put(DriveUnlockDbHelper.COLUMN_OFFLINE_DRIVE_ID, vData.getLong("offline_drive_id"));
			values.put(DriveUnlockDbHelper.COLUMN_UNLOCK_TYPE, vData.getInt("unlock_type"));
			values.put(DriveUnlockDbHelper.COLUMN_UNLOCK_LOCATION, vData.getString("unlock_location"));
			values.put(DriveUnlockDbHelper.COLUMN_UNLOCK_SPEED, vData.getInt("unlock_speed"));
			values.put(DriveUnlockDbHelper.COLUMN_UNLOCK_DATE, vData.getString("unlock_date_utc_secs"));
			values.put(DriveUnlockDbHelper.COLUMN_APP_USED, vData.getString("app_used"));
			values.put(DriveUnlockDbHelper.COLUMN_BLUETOOTH, vData.getInt("bluetooth"));
			// call_duration is read last. If it alone is missing, every not-null column is already
			// put, so the row is inserted with a NULL call duration. readUnlock then returns that
			// as null.
			values.put(DriveUnlockDbHelper.COLUMN_CALL_DURATION, vData.getInt("call_duration"));
			
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		openDatabase();
		
		db.insertOrThrow(DriveUnlockDbHelper.TABLE_DRIVE_UNLOCKS, null, values);
				
		closeDatabase();
	}
	
	public void deleteAll() {
		openDatabase();
		
		db.delete(DriveUnlockDbHelper.TABLE_DRIVE_UNLOCKS, null, null);
		
		closeDatabase();
	}
	
	/**
	 * Runs one DELETE per drive id, and an empty list only opens and closes the database. The id
	 * is quoted because the column stores text: an id of 5 becomes offline_drive_id = '5', which
	 * matches the text "5" that a long put into the TEXT column is stored as.
	 */
	public void deleteByDriveIds(ArrayList<Integer> driveIds) {
		
		openDatabase();
		
		for(int driveId : driveIds) {
			
			db.delete(DriveUnlockDbHelper.TABLE_DRIVE_UNLOCKS, DriveUnlockDbHelper.COLUMN_OFFLINE_DRIVE_ID + " = '" + driveId + "'", null);
		}
		
		closeDatabase();
	}
	
	public List<DriveUnlock> getAllUnlocks() {
		openDatabase();
		
		List<DriveUnlock> unlocks = new ArrayList<DriveUnlock>();
        
        // Reads every unlock, ordered by row id ascending.
        Cursor cursor = db.query(DriveUnlockDbHelper.TABLE_DRIVE_UNLOCKS, unlockColumns, null, null, null, null, DriveUnlockDbHelper.COLUMN_ID + " ASC");
		
        // On an empty table the cursor is already past the end after this call, so the loop does
        // not run.
        cursor.moveToFirst();
		
		while (!cursor.isAfterLast()) {
			DriveUnlock unlock = readUnlock(cursor);
			
			unlocks.add(unlock);
			
			cursor.moveToNext();
		}
		
		cursor.close();
		
		closeDatabase();
		
		return unlocks;
	}
	
	/**
	 * Maps the cursor's current row. Every column from unlockColumns must be in the projection.
	 */
	private DriveUnlock readUnlock(Cursor cursor) {
		
		DriveUnlock unlock = new DriveUnlock();
		
		unlock.setId(cursor.getLong(cursor.getColumnIndex(DriveUnlockDbHelper.COLUMN_ID)));
		unlock.setOfflineDriveId(cursor.getLong(cursor.getColumnIndex(DriveUnlockDbHelper.COLUMN_OFFLINE_DRIVE_ID)));
		unlock.setUnlockType(cursor.getInt(cursor.getColumnIndex(DriveUnlockDbHelper.COLUMN_UNLOCK_TYPE)));
		unlock.setUnlockLocation(cursor.getString(cursor.getColumnIndex(DriveUnlockDbHelper.COLUMN_UNLOCK_LOCATION)));
		unlock.setUnlockSpeed(cursor.getInt(cursor.getColumnIndex(DriveUnlockDbHelper.COLUMN_UNLOCK_SPEED)));
		unlock.setUnlockDate(cursor.getString(cursor.getColumnIndex(DriveUnlockDbHelper.COLUMN_UNLOCK_DATE)));
		unlock.setAppUsed(cursor.getString(cursor.getColumnIndex(DriveUnlockDbHelper.COLUMN_APP_USED)));
		unlock.setBluetooth(cursor.getInt(cursor.getColumnIndex(DriveUnlockDbHelper.COLUMN_BLUETOOTH)));
		int callDurationIndex = cursor.getColumnIndex(DriveUnlockDbHelper.COLUMN_CALL_DURATION);
		// Only call duration is checked for NULL, which keeps an absent duration distinct from 0.
		unlock.setCallDuration(cursor.isNull(callDurationIndex) ? null : cursor.getInt(callDurationIndex));
		
		return unlock;
	}
}
