/*
 * Sends diagnostics two ways. logDebug, gated by LifeSaver.debugMode, writes to logcat and to a
 * daily text file on external storage. recordException and recordMessage go to Firebase
 * Crashlytics whatever the debug mode. logResponseFailure goes through logDebug with the tag "KT",
 * so it is also dropped when debug mode is off.
 */
package com.util;

import android.os.Environment;
import android.util.Log;

import com.belranex.LifeSaver;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Logger {

	/**
	 * Does nothing unless LifeSaver.debugMode is set. Otherwise it logs at info level and
	 * appends to the daily file.
	 */
	public static void logDebug(String tag, String message) {
		if(LifeSaver.debugMode) {
			Log.i(tag, message);
			
			writeToLogFile(tag, message);
		}
	}
	
	/**
	 * Appends one line per call, formatted as "<date time>:<tag>:<message>", to
	 * lifesaver/log/autoresponse/<yyyy-MM-dd>.txt on external storage.
	 */
	private static void writeToLogFile(String vTag, String vMessage) {
		
		File sdCard = Environment.getExternalStorageDirectory();
		// The line prefix uses the locale's default date-time style, while the file name uses a
		// fixed yyyy-MM-dd pattern. So all calls on one calendar day append to the same file.
		DateFormat sdfDateTime = DateFormat.getDateTimeInstance();
		SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
		String currentDateTime = sdfDateTime.format(new Date());
        String currentDate = sdfDate.format(new Date());
        
		File dir = new File (sdCard.getAbsolutePath() + "/lifesaver/log/autoresponse");
		if(!dir.exists()) {
			// The result of mkdirs is not checked. If the directory still does not exist,
			// FileWriter throws an IOException, which is caught below.
			dir.mkdirs();
		}

		File file = new File(dir, currentDate + ".txt");
		
		// The true flag opens the file for appending. try-with-resources closes the writer, which
		// flushes the line.
		try (BufferedWriter buf = new BufferedWriter(new FileWriter(file, true))) {
			// A null message throws NullPointerException here, which the IOException catch does
			// not handle.
			buf.append(currentDateTime + ":" + vTag + ":" + vMessage.toString());
			buf.newLine();
		}
		catch (IOException e) {
			e.printStackTrace();
		} 
	}
	
	public static void recordException(Throwable ex) {
        com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().recordException(ex);
	}
	
	public static void recordMessage(String vMessage) {
		
        com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().log(vMessage);
	}
	
	public static void logResponseFailure(Throwable t) {
        // A Throwable with no message is logged as "Response failed: null".
        logDebug("KT", "Response failed: " + t.getMessage());
	}
}
