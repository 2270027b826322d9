/*
 * Keeps drive summaries in SQLite through DriveSummaryDbHelper. A drive is inserted when it
 * starts, with its end location set to an in-progress marker. updateDriveSummary later fills the
 * rest of the row from a JSON object. A drive counts as finished once its end location differs
 * from the marker. Every public method opens the database, does its work and closes the helper
 * itself, so the db field is only valid inside one call. takeFinishedDriveIds returns the finished
 * ids and deletes those rows, while getFinishedDrives reads them without deleting.
 */
package com.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class DriveSummaryDao {

	public static boolean active = false;
	
	// Database fields
	private DriveSummaryDbHelper dbHelper;
	private SQLiteDatabase db;
	
	/**
	 * Placed inside single quotes in the selection strings below, so it must not contain a quote
	 * character.
	 */
	private static String inProgressMarker = "In_Progress";
	
	/**
	 * The projection for getFinishedDrives. readDriveSummary looks each column up by name, so
	 * every column it reads must be listed here.
	 */
	private String[] summaryColumns = {
			DriveSummaryDbHelper.COLUMN_ID,
			DriveSummaryDbHelper.COLUMN_START_TIME,
			DriveSummaryDbHelper.COLUMN_START_LOCATION,
			DriveSummaryDbHelper.COLUMN_UNLOCKS,
			DriveSummaryDbHelper.COLUMN_HIGHWAY_MILES,
			DriveSummaryDbHelper.COLUMN_HIGHWAY_MINS,
			DriveSummaryDbHelper.COLUMN_NON_HIGHWAY_MILES,
			DriveSummaryDbHelper.COLUMN_NON_HIGHWAY_MINS,
			DriveSummaryDbHelper.COLUMN_TOTAL_MILES,
			DriveSummaryDbHelper.COLUMN_END_TIME,
			DriveSummaryDbHelper.COLUMN_END_LOCATION,
			};
	
	public DriveSummaryDao(Context context) {
		dbHelper = new DriveSummaryDbHelper(context);
	}

	public void openDatabase() {
		db = dbHelper.getWritableDatabase();
	}

	public void closeDatabase() {
		dbHelper.close();
	}

	/**
	 * Returns the new row id, or -1, which SQLiteDatabase.insert returns on failure. The start
	 * time is stored as its decimal string.
	 */
	public long insertDriveStart(long vStartTime, String vStartLocation) {
		
		ContentValues values = new ContentValues();
		
		try {
			values.put(DriveSummaryDbHelper.COLUMN_START_TIME, String.valueOf(vStartTime));
			values.put(DriveSummaryDbHelper.COLUMN_START_LOCATION, vStartLocation);
			// Marks the drive as open, so the finished-drive queries skip it until
			// updateDriveSummary replaces the end location.
			values.put(DriveSummaryDbHelper.COLUMN_END_LOCATION, inProgressMarker);
			
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		openDatabase();
		
		long rowId = db.insert(DriveSummaryDbHelper.TABLE_DRIVE_SUMMARY, null, values);
				
		closeDatabase();
		
		return rowId;
	}
	
	/**
	 * Keys are read in the order written, and the first missing or mistyped key throws into the
	 * catch. Values put before it are still written. For example, if "total_miles" is missing,
	 * unlocks through non_highway_mins are updated, but end time and end location are not, so the
	 * row stays in progress.
	 */
	public void updateDriveSummary(long rowId, JSONObject vData) {
		
		ContentValues values = new ContentValues();
		
		try {
			// Unlocks are read with getString, matching the TEXT column.
			values.put(DriveSummaryDbHelper.COLUMN_UNLOCKS, vData.getString("unlocks"));
			values.put(DriveSummaryDbHelper.COLUMN_HIGHWAY_MILES, vData.getDouble("highway_miles"));
			values.put(DriveSummaryDbHelper.COLUMN_HIGHWAY_MINS, vData.getDouble("highway_mins"));
			values.put(DriveSummaryDbHelper.COLUMN_NON_HIGHWAY_MILES, vData.getDouble("non_highway_miles"));
			values.put(DriveSummaryDbHelper.COLUMN_NON_HIGHWAY_MINS, vData.getDouble("non_highway_mins"));
			values.put(DriveSummaryDbHelper.COLUMN_TOTAL_MILES, vData.getDouble("total_miles"));
			values.put(DriveSummaryDbHelper.COLUMN_END_TIME, vData.getString("end_time_utc_secs"));
			// The end location is put last, and writing it is what moves the row out of the
			// in-progress set. A failure on any earlier key leaves the drive open.
			values.put(DriveSummaryDbHelper.COLUMN_END_LOCATION, vData.getString("end_location"));
			
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		openDatabase();
		
		// With no value put, there is nothing to write (an empty update throws).
		if (values.size() > 0)
			db.update(DriveSummaryDbHelper.TABLE_DRIVE_SUMMARY, values, DriveSummaryDbHelper.COLUMN_ID + " = " + rowId, null);
			
		closeDatabase();
	}
	
	/**
	 * Removes every row, including drives still in progress.
	 */
	public void deleteAll() {
		openDatabase();
		
		db.delete(DriveSummaryDbHelper.TABLE_DRIVE_SUMMARY, null, null);
		
		closeDatabase();
	}
	
	/**
	 * Collects the ids of finished drives in ascending order, then deletes those rows in the same
	 * open session. Rows still in progress survive, and an empty list comes back when none are
	 * finished.
	 */
	public ArrayList<Integer> takeFinishedDriveIds() {
		
		openDatabase();
        
        String[] idColumns = {DriveSummaryDbHelper.COLUMN_ID};
        
        // The selection becomes end_location != 'In_Progress'. Under SQL rules, a row whose end
        // location is NULL matches neither this filter nor the marker.
        Cursor cursor = db.query(DriveSummaryDbHelper.TABLE_DRIVE_SUMMARY, idColumns, 
        						DriveSummaryDbHelper.COLUMN_END_LOCATION + " != '" + inProgressMarker + "'", null, null, null, DriveSummaryDbHelper.COLUMN_ID + " ASC");
		
        boolean hasResults = cursor.moveToFirst();
        
        ArrayList<Integer> ids = new ArrayList<Integer>();
        
		if(hasResults) {
			while (!cursor.isAfterLast()) {
				int id = cursor.getInt(cursor.getColumnIndex(DriveSummaryDbHelper.COLUMN_ID));
								
				ids.add(id);
				
				cursor.moveToNext();
			}
		}
		
		cursor.close();
		
		// Uses the same condition as the query above, so the delete targets the rows whose ids
		// were just collected.
		db.delete(DriveSummaryDbHelper.TABLE_DRIVE_SUMMARY, DriveSummaryDbHelper.COLUMN_END_LOCATION + " != '" + inProgressMarker + "'", null);
		
		closeDatabase();
		
		return ids;
	}
	
	/**
	 * Reads finished drives, lowest id first, without deleting them. Returns an empty list when
	 * none match.
	 */
	public List<DriveSummary> getFinishedDrives() {
		
		openDatabase();
		
		List<DriveSummary> summaries = new ArrayList<DriveSummary>();
        
        Cursor cursor = db.query(DriveSummaryDbHelper.TABLE_DRIVE_SUMMARY, summaryColumns, 
        						DriveSummaryDbHelper.COLUMN_END_LOCATION + " != '" + inProgressMarker + "'", null, null, null, DriveSummaryDbHelper.COLUMN_ID + " ASC");
		
        // moveToFirst returns false on an empty result, so the loop is skipped.
        boolean hasResults = cursor.moveToFirst();
        
		if(hasResults) {
			while (!cursor.isAfterLast()) {
				DriveSummary summary = readDriveSummary(cursor);
				
				summaries.add(summary);
				
				cursor.moveToNext();
			}
		}
		
		cursor.close();
		
		closeDatabase();
		
		return summaries;
	}
	
	/**
	 * Builds a DriveSummary from the cursor's current row. The cursor must sit on a row and
	 * include every column from summaryColumns.
	 */
	private DriveSummary readDriveSummary(Cursor cursor) {
		
		DriveSummary summary = new DriveSummary();
		
		summary.setId(cursor.getLong(cursor.getColumnIndex(DriveSummaryDbHelper.COLUMN_ID)));
		summary.setStartTime(cursor.getString(cursor.getColumnIndex(DriveSummaryDbHelper.COLUMN_START_TIME)));
		summary.setStartLocation(cursor.getString(cursor.getColumnIndex(DriveSummaryDbHelper.COLUMN_START_LOCATION)));
		summary.setUnlocks(cursor.getInt(cursor.getColumnIndex(DriveSummaryDbHelper.COLUMN_UNLOCKS)));
		summary.setHighwayMiles(cursor.getDouble(cursor.getColumnIndex(DriveSummaryDbHelper.COLUMN_HIGHWAY_MILES)));
		summary.setHighwayMins(cursor.getDouble(cursor.getColumnIndex(DriveSummaryDbHelper.COLUMN_HIGHWAY_MINS)));
		summary.setNonHighwayMiles(cursor.getDouble(cursor.getColumnIndex(DriveSummaryDbHelper.COLUMN_NON_HIGHWAY_MILES)));
		summary.setNonHighwayMins(cursor.getDouble(cursor.getColumnIndex(DriveSummaryDbHelper.COLUMN_NON_HIGHWAY_MINS)));
		summary.setTotalMiles(cursor.getDouble(cursor.getColumnIndex(DriveSummaryDbHelper.COLUMN_TOTAL_MILES)));
		summary.setEndTime(cursor.getString(cursor.getColumnIndex(DriveSummaryDbHelper.COLUMN_END_TIME)));
		summary.setEndLocation(cursor.getString(cursor.getColumnIndex(DriveSummaryDbHelper.COLUMN_END_LOCATION)));
		
		return summary;
	}
}
