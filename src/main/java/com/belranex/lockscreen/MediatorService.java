/*
 * Turns each start command into lock-state callbacks for a subclass, and listens for the user
 * unlocking the keyguard. onStartCommand reads a lock flag and a speed string from the intent. The
 * first call registers a user-present receiver on a private HandlerThread and then calls
 * onFirstStart. Each later call dispatches onLocked or onUnlocked, followed by onLockUpdated.
 * Hooks reached from onStartCommand run on the main thread, while onUnlocked from the receiver
 * runs on the handler thread. onDestroy unregisters the receiver and quits that thread.
 */
package com.belranex.lockscreen;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;

import com.util.Logger;

/**
 * Base for subclasses that override the four empty hooks. The first start registers the receiver
 * and calls onFirstStart; later starts call onLocked or onUnlocked, then onLockUpdated.
 */
public class MediatorService extends Service {

	/**
	 * Becomes true once the first start has been handled, and from then on selects the dispatch
	 * branch instead of the first-start branch.
	 */
	public boolean isInitialized = false;
	public boolean isReceiverRegistered = false;
	private HandlerThread thread;

	private BroadcastReceiver screenReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			Logger.logDebug("LSMediator", "MediatorService.screenOn receiver: " + intent.getAction());

			// A user-present broadcast means the keyguard was dismissed, so only that action
			// reaches onUnlocked.
			if (!intent.getAction().equals(Intent.ACTION_USER_PRESENT)) {
				return;
			}

			onUnlocked();

		}


	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);

		Logger.logDebug("LSMediator","MediatorService.onStartCommand");

		// These defaults stand when the system restarts the sticky service with a null intent.
		// getStringExtra returns null when the speed extra is absent.
		Boolean isLockRequested = false;
		String speedExceeded = "";

		if (intent != null) {
			isLockRequested = intent.getBooleanExtra(SecureLockService.lockKey, false);
			speedExceeded = intent.getStringExtra(SecureLockService.speedKey);
		}

		if (isInitialized) {
			Logger.logDebug("LSMediator", "MediatorService.onStartCommand: Initialized, lock is: " + isLockRequested);
			if (isLockRequested) {
				onLocked();
			} else {
				onUnlocked();
			}
			onLockUpdated(isLockRequested, speedExceeded);
		} else {
			registerScreenReceiver();
			onFirstStart(isLockRequested, speedExceeded);
			// This is set only after onFirstStart returns, so the hook sees the service as not yet
			// initialized.
			isInitialized = true;
		}


		// START_STICKY asks the system to recreate the service after it is killed. That restart
		// can deliver the null intent handled above.
		return START_STICKY;
	}

	private void registerScreenReceiver()
	{
		if (isReceiverRegistered) {
			return;
		}
		Logger.logDebug("LSMediator", "MediatorService registerReceiver started");
		// Running the receiver on its own looper keeps broadcast handling off the main thread.
		thread = new HandlerThread("handlerThread");
		thread.start();
		Handler handler = new Handler(thread.getLooper());
		IntentFilter filter = new IntentFilter(Intent.ACTION_USER_PRESENT);
		registerReceiver(screenReceiver, filter, null, handler);
		isReceiverRegistered = true;
	}
	
	public void onFirstStart(Boolean lock, String speedExceeded) {}

	public void onLockUpdated(Boolean lock, String speedExceeded) {}

	public void onLocked() {}

	public void onUnlocked() {}

	@Override
	public void onDestroy() {
		Logger.logDebug("LSMediator", "MediatorService.onDestroy called");
		super.onDestroy();
		// thread is assigned only in registerScreenReceiver, which also sets this flag, so
		// quitSafely is reached only after the thread exists.
		if (isReceiverRegistered ) {
			if (null != screenReceiver) {
				unregisterReceiver(screenReceiver);
				isReceiverRegistered = false;
				thread.quitSafely();
			}
		}
	}
}
