/*
 * Declares the unlock database's file name, version and single table for SQLiteOpenHelper, and
 * DriveUnlockDao uses its column constants for every query. All data columns are TEXT, and all
 * except call_duration are not null. That is why insertUnlock fails when it put too few values.
 * The table lives in its own database file, separate from the drive summary database.
 */
package com.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DriveUnlockDbHelper extends SQLiteOpenHelper {
	
	public static final String TABLE_DRIVE_UNLOCKS = "drive_unlocks_table";
    public static final String COLUMN_ID = "id";
    public static final String COLUMN_OFFLINE_DRIVE_ID = "offline_drive_id";
    public static final String COLUMN_UNLOCK_TYPE = "unlock_type";
    public static final String COLUMN_UNLOCK_LOCATION = "unlock_location";
    public static final String COLUMN_UNLOCK_SPEED = "unlock_speed";
    public static final String COLUMN_UNLOCK_DATE = "unlock_date_utc_secs";
    public static final String COLUMN_APP_USED = "app_used";
    public static final String COLUMN_BLUETOOTH = "bluetooth";
    public static final String COLUMN_CALL_DURATION = "call_duration";
    
    private static final String DATABASE_NAME = "drive_unlocks.db";
    /**
     * onUpgrade runs only when this value is raised above the version already on the device.
     */
    private static final int DATABASE_VERSION = 1;

    // Database creation sql statement
    private static final String DATABASE_CREATE = "create table IF NOT EXISTS " 
    		+ TABLE_DRIVE_UNLOCKS + "(" 
    		+ COLUMN_ID + " INTEGER primary key autoincrement, " 
    		+ COLUMN_OFFLINE_DRIVE_ID 	+ " TEXT not null, " 
    		+ COLUMN_UNLOCK_TYPE + " TEXT not null, " 
    		+ COLUMN_UNLOCK_LOCATION + " TEXT not null, " 
    		+ COLUMN_UNLOCK_SPEED 	+ " TEXT not null, " 
    		+ COLUMN_UNLOCK_DATE 	+ " TEXT not null, " 
    		+ COLUMN_APP_USED 	+ " TEXT not null, "
    		+ COLUMN_BLUETOOTH 	+ " TEXT not null, "
    		+ COLUMN_CALL_DURATION + " TEXT);";
    
    public DriveUnlockDbHelper(Context context) {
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
