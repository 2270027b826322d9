/*
 * Reacts to lock and unlock requests passed to onFirstStart and onLockUpdated by showing
 * ShowWhenLockedActivity over an unlocked, interactive screen while the driving preference is set.
 * A lock request sets locked and posts StartLockTask with a one-second delay; an unlock within
 * that second clears locked, so the task does nothing. A wake lock is held from the first start
 * until onDestroy, which may also reopen the lock screen.
 */
package com.belranex.lockscreen;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.PowerManager;

import com.util.CrashHandler;
import com.util.DeviceHelper;
import com.util.Logger;
import com.belranex.LifeSaver;

public class SecureLockService extends MediatorService {

    /**
     * Intent extra key under which the latest speed string is passed to ShowWhenLockedActivity.
     */
    public static String speedKey = "speed";
    public static String lockKey = "lock";

    private boolean locked = false;
    private StartLockTask lockTask = new StartLockTask();
    private Handler handler;
    private String speed;

    @Override
    public void onFirstStart(Boolean lockRequested, String speed) {
        // The handler must exist before onLocked posts to it, so onFirstStart has to run before
        // onLockUpdated.
        handler = new Handler();
        Logger.logDebug("LSSecureLockService", "onFirstStart.lock? " + lockRequested);
        if (lockRequested) {
            onLocked();
        } else {
            onUnlocked();
        }
        // speed is stored after onLocked, but the task runs at least a second later, so startLock
        // reads the new value.
        this.speed = speed;
        WakeLockHelper.acquireWakeLock(getApplicationContext());
    }

    @Override
    public void onLockUpdated(Boolean lockRequested, String speed) {
        Logger.logDebug("LSSecureLockService", "onRestartCommand.lock? " + lockRequested);
        if (lockRequested) {
            onLocked();
        } else {
            onUnlocked();
        }
        this.speed = speed;
    }

    @Override
    public void onDestroy() {
        Logger.logDebug("LSSecureLockService", "SecureLockService.onDestroy");
        super.onDestroy();

        SharedPreferences prefs = getSharedPreferences(LifeSaver.prefs_name, MODE_PRIVATE);
        boolean driving = prefs.getBoolean(LifeSaver.driving, false);
        boolean inIncomingCall = prefs.getBoolean(LifeSaver.in_incoming_call, false);

        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));

        if (lockTask != null) {
            // Removes a pending lock task so it cannot fire after the service is destroyed.
            handler.removeCallbacks(lockTask);
            handler = null;
        }

        WakeLockHelper.releaseWakeLock();

        // While still driving and not in an incoming call, the lock screen is reopened with the
        // last known speed.
        if (driving && !inIncomingCall) {
            Intent i = new Intent(SecureLockService.this, ShowWhenLockedActivity.class);
            i.putExtra(speedKey, speed);
            i.addCategory(Intent.CATEGORY_LAUNCHER);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

            Logger.logDebug("LSSecureLockService", "onDestroy.openLockScreen. Speed: " + speed);
            getApplicationContext().startActivity(i);
        }
    }

    @Override
    public void onUnlocked() {
        // An unlock while not locked is a no-op.
        if (!locked) {
            return;
        }

        Logger.logDebug("LSSecureLockService", "SecureLockService.startUnlockProcess called");
        locked = false;
    }

    @Override
    public void onLocked() {
        Logger.logDebug("LSSecureLockService", "SecureLockService.startLockProcess called");
        locked = true;
        // Several lock calls within one second each post the same task; the first run to reach
        // startLock clears locked, so the later runs return early.
        handler.postDelayed(lockTask, 1000);
    }

    private class StartLockTask implements Runnable {

        @Override
        public void run() {
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
            if (!locked) {
                return;
            }

            Logger.logDebug("LSSecureLockService", "StartLockTask.run()");
            startLock(getApplicationContext());
        }
    }

    private void startLock(Context context) {
        Logger.logDebug("LSSecureLockService", "startLock() called: " + speed);
        SharedPreferences prefs = getSharedPreferences(LifeSaver.prefs_name, MODE_PRIVATE);

        // Clearing locked first means one lock request leads to at most one attempt, even when the
        // checks below return early.
        locked = false;

        boolean driving = prefs.getBoolean(LifeSaver.driving, false);
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        boolean isScreenOn;

        // The screen counts as on only when the keyguard is not locked and the device is
        // interactive, using isInteractive from API 20 and isScreenOn before that.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            isScreenOn = km != null && pm != null && !km.isKeyguardLocked() && pm.isInteractive();
        }else{
            isScreenOn = km != null && pm != null && !km.isKeyguardLocked() && pm.isScreenOn();
        }

        Logger.logDebug("LSSecureLockService", "startLock() isScreenOn? " + isScreenOn);

        if (!driving) {
            return;
        }

        if (!isScreenOn) {
            return;
        }

        //Step 1: Close System Dialogs Broadcast
        context.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));

        // This service only ever sets the flag to true; once it is true, by this path or by any
        // other writer, the lock screen below is not shown.
        if (DeviceHelper.isWhitelistedAppInForeground(context)) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(LifeSaver.unlock_activity_on_driving, true);
            editor.commit();
        }

        //Step 2: Display the LockScreen Activity
        if (!prefs.getBoolean(LifeSaver.unlock_activity_on_driving, false)) {
            Logger.logDebug("LSSecureLockService", "startLock.openLockScreen. Speed: " + speed);
            Intent i = new Intent(context, ShowWhenLockedActivity.class);
            i.putExtra(speedKey, speed);
            i.addCategory(Intent.CATEGORY_LAUNCHER);
            // NEW_TASK is needed because the activity is started from a service context rather
            // than from an activity.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_USER_ACTION);

            context.startActivity(i);
        }
    }
}
