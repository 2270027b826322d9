/*
 * Declares the name, version and single-table schema of the drive summary database for
 * SQLiteOpenHelper. DriveSummaryDao uses its column constants for every query. Every column except
 * the id is TEXT, so numbers put through ContentValues are stored with text affinity. The cursor's
 * typed getters convert them back on read.
 */
package com.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DriveSummaryDbHelper extends SQLiteOpenHelper {
	
	public static final String TABLE_DRIVE_SUMMARY = "drive_summary_table";
    public static final String COLUMN_ID = "id";
    public static final String COLUMN_START_TIME = "start_time_utc_secs";
    public static final String COLUMN_START_LOCATION = "start_location";
    public static final String COLUMN_UNLOCKS = "unlocks";
    public static final String COLUMN_HIGHWAY_MILES = "highway_miles";
    public static final String COLUMN_HIGHWAY_MINS = "highway_mins";
    public static final String COLUMN_NON_HIGHWAY_MILES = "non_highway_miles";
    public static final String COLUMN_NON_HIGHWAY_MINS = "non_highway_mins";
    public static final String COLUMN_TOTAL_MILES = "total_miles";
    public static final String COLUMN_END_TIME = "end_time_utc_secs";
    public static final String COLUMN_END_LOCATION = "end_location";
    
    private static final String DATABASE_NAME = "drive_summary.db";
    /**
     * onUpgrade runs only when this value is raised above the version already on the device.
     */
    private static final int DATABASE_VERSION = 1;

    // Database creation sql statement
    private static final String DATABASE_CREATE = 
    		"create table IF NOT EXISTS " 
    		+ TABLE_DRIVE_SUMMARY + "(" 
    		+ COLUMN_ID + " INTEGER primary key autoincrement, " 
    		+ COLUMN_START_TIME + " TEXT not null, " 
    		+ COLUMN_START_LOCATION + " TEXT not null, " 
    		+ COLUMN_UNLOCKS + " TEXT, " 
    		+ COLUMN_HIGHWAY_MILES + " TEXT, " 
    		+ COLUMN_HIGHWAY_MINS + " TEXT, " 
    		+ COLUMN_NON_HIGHWAY_MILES + " TEXT, " 
    		+ COLUMN_NON_HIGHWAY_MINS + " TEXT, " 
    		+ COLUMN_TOTAL_MILES + " TEXT, " 
    		+ COLUMN_END_TIME + " TEXT, "
    		+ COLUMN_END_LOCATION + " TEXT); ";
    
    public DriveSummaryDbHelper(Context context) {
        // Passes a null cursor factory, so the default cursors are used.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        database.execSQL(DATABASE_CREATE);
    }

    /**
     * Reruns the create statement. Because of IF NOT EXISTS, an existing table keeps its old
     * columns and rows.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onCreate(db);
    }

}
