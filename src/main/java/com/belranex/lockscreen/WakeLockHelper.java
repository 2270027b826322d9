/*
 * Keeps at most one process-wide partial wake lock. acquireWakeLock creates and holds it only when
 * none is held. releaseWakeLock releases it and clears the field, so a later acquire makes a new
 * one. Both methods are synchronized on the class.
 */
package com.belranex.lockscreen;

import android.content.Context;
import android.os.PowerManager;

public class WakeLockHelper {
	private static PowerManager.WakeLock wakeLock;

	public static synchronized void acquireWakeLock(Context context) {
		//Requesting wake lock if not requested already
		if (null != wakeLock) return;
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "belranex:partialwakelock");
		wakeLock.acquire();
	}

	public static synchronized void releaseWakeLock() {
		if (null != wakeLock) {
			wakeLock.release();
			wakeLock = null;
		}
	}
}
