/*
 * Runs under DriveDetectionTest.RegisteredApp with the EndedCalls shadow, and reuses
 * DriveDetectionTest's helpers (drive, fix, prefs, records, at) to simulate a drive. It then
 * checks the lock service, the lock screen and the call receiver through the backend's
 * drive-unlocks and drive-events records and its SMS outbox. Each test begins with
 * DriveDetectionTest.begin and a zeroed call counter, and unregisters the process-wide call
 * receiver afterwards. Service starts the app asked for are collected in
 * DriveDetectionTest.otherServices, and runLockService replays the ones aimed at the lock service,
 * because Robolectric does not run started services by itself.
 */
package com.belranex;

import static com.belranex.DriveDetectionTest.app;
import static com.belranex.DriveDetectionTest.at;
import static com.belranex.DriveDetectionTest.prefs;
import static com.belranex.DriveDetectionTest.records;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.belranex.lockscreen.SecureLockService;
import com.belranex.lockscreen.ShowWhenLockedActivity;
import com.belranex.receivers.PhoneStateMonitor;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTelecomManager;

import java.util.concurrent.TimeUnit;

/**
 * The lock screen while driving and the call policy while driving, from the
 * app's start for a registered user: a drive found by DriveData starts the lock service, which
 * opens the lock screen; the drive registers the call receiver under a call policy.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = DriveDetectionTest.RegisteredApp.class, shadows = LockScreenTest.EndedCalls.class)
public class LockScreenTest {

    /** Counts the calls the app ends (Robolectric's TelecomManager ignores endCall). */
    @Implements(TelecomManager.class)
    public static class EndedCalls extends ShadowTelecomManager {
        /**
         * Static, so the count survives across shadow instances, and it is reset before every
         * test.
         */
        static int ended;

        @Implementation
        @Override
        public boolean endCall() {
            ended++;
            // Reports success to the caller, as if the call had been ended.
            return true;
        }
    }

    @BeforeClass
    public static void backend() throws Exception {
        Start.startBackend();
    }

    @Before
    public void gpsOn() {
        DriveDetectionTest.begin();
        // Zeroed here because the static count would otherwise carry over from earlier tests.
        EndedCalls.ended = 0;
    }

    /** The call receiver is process-wide; this app instance ends with the test. */
    @After
    public void unregisterCallReceiver() {
        PhoneStateMonitor.getInstance().unregister(app());
    }

    /** Runs the lock-service starts the app asked for as Android would, then its 1 s lock task. */
    private static ServiceController<SecureLockService> runLockService() {
        ServiceController<SecureLockService> lock = Robolectric.buildService(SecureLockService.class).create();
        for (Intent intent : DriveDetectionTest.otherServices) {
            // Only intents aimed at SecureLockService are replayed, each with start id 1 and no
            // flags.
            if (SecureLockService.class.getName().equals(intent.getComponent().getClassName())) {
                lock.withIntent(intent).startCommand(0, 1);
            }
        }
        // Moves the clock one second so the service's scheduled lock task runs and starts the lock
        // screen.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return lock;
    }

    /** Opens the lock screen the app asked for; fails if it asked for another activity or none. */
    private static ShowWhenLockedActivity openedLockScreen() {
        Intent opened = shadowOf(app()).getNextStartedActivity();
        assertEquals(ShowWhenLockedActivity.class.getName(), opened.getComponent().getClassName());
        // setup() takes the activity through create, start and resume, so its views and receivers
        // are live.
        return Robolectric.buildActivity(ShowWhenLockedActivity.class, opened).setup().get();
    }

    /** The phone goes into a call state, and Android broadcasts the change. */
    private static void phone(int callState) {
        // The state is set before the broadcast so receivers that read it from TelephonyManager
        // see the new value.
        shadowOf((TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE)).setCallState(callState);
        app().sendBroadcast(new Intent("android.intent.action.PHONE_STATE"));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void aDriveBringsUpTheLockScreenWhosePassengerUnlockIsRecordedAndTextedToTheParent() throws Exception {
        prefs().edit().putString(LifeSaver.parent_phone_no, "+1 555 010 0177")
                .putBoolean("pUnlock_notification", true).commit();   // as Settings saves them
        // After this call the unlock is expected at the location at(0.4) with speed 30.
        DriveDetectionTest.drive(0.4, 30);
        // drive_id leaves its default "0" only once the drive has been registered.
        Start.await(() -> !"0".equals(prefs().getString(LifeSaver.drive_id, "0")));
        runLockService();

        ShowWhenLockedActivity lock = openedLockScreen();
        // Both unlock buttons are shown on this lock screen.
        assertEquals(View.VISIBLE, lock.findViewById(R.id.emergencyUnlockButton).getVisibility());
        assertEquals(View.VISIBLE, lock.findViewById(R.id.passengerUnlockButton).getVisibility());

        lock.findViewById(R.id.passengerUnlockButton).performClick();
        Start.await(() -> !records("drive-unlocks").isEmpty());
        JsonObject unlock = records("drive-unlocks").get(0);
        assertEquals(ShowWhenLockedActivity.passengerUnlockEvent, unlock.get("unlock_type").getAsInt());
        assertEquals(at(0.4), unlock.get("unlock_location").getAsString());
        assertEquals(30, unlock.get("unlock_speed").getAsInt());
        // The unlock is tied to the drive id stored in prefs.
        assertEquals(prefs().getString(LifeSaver.drive_id, ""), unlock.get("drive_id").getAsString());
        assertEquals("30.000 ,30.000 ,30.000,0", unlock.get("app_used").getAsString());   // start speeds, app in front
        // A passenger unlock closes the lock screen.
        assertTrue(lock.isFinishing());
        // The text goes to the stored parent number and ends with a maps link to the unlock
        // location.
        Start.await(() -> Start.backend().outbox().stream().anyMatch(sms -> sms.get("to").getAsString().equals("+1 555 010 0177")
                && sms.get("message").getAsString().endsWith("maps?q=" + at(0.4))));
    }

    @Test
    public void theLockComesBackWhenItsServiceDiesReportsHomePressesOncePerSecondAndCountsDownAtAStop() throws Exception {
        prefs().edit().putString(LifeSaver.unlock_delay, "5").commit();   // as Settings saves it
        DriveDetectionTest.drive(0.4, 30);
        Start.await(() -> !"0".equals(prefs().getString(LifeSaver.drive_id, "0")));
        ServiceController<SecureLockService> service = runLockService();
        ShowWhenLockedActivity lock = openedLockScreen();

        // Killing the service makes the app start the lock screen again.
        service.destroy();
        assertEquals(ShowWhenLockedActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());

        // Two close-system-dialog broadcasts in a row, with reasons homekey and recentapps, must
        // yield exactly one navigate-violation record.
        app().sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        app().sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "recentapps"));
        ShadowLooper.idleMainLooper();
        Start.await(() -> !records("drive-unlocks").isEmpty());
        // The half-second wait gives a second record time to arrive before the count is checked.
        Thread.sleep(500);
        assertEquals(1, records("drive-unlocks").size());
        assertEquals(ShowWhenLockedActivity.navigateViolationEvent, records("drive-unlocks").get(0).get("unlock_type").getAsInt());

        DriveDetectionTest.fix(0.5, 5);   // stops: the countdown of the stored delay starts
        assertEquals(View.VISIBLE, lock.findViewById(R.id.countDownLayout).getVisibility());
        // The countdown starts from the stored delay of 5.
        assertEquals("5", ((TextView) lock.findViewById(R.id.countDown)).getText().toString());
        app().sendBroadcast(new Intent(DriveData.lockScreenActivityName).putExtra(ShowWhenLockedActivity.showCountdownExtra, false));   // as DriveData ends it
        ShadowLooper.idleMainLooper();
        // Ending the countdown clears on_countdown, and the true default makes a missing key fail.
        assertFalse(prefs().getBoolean(LifeSaver.on_countdown, true));
        app().sendBroadcast(new Intent(DriveData.lockScreenActivityName).putExtra(ShowWhenLockedActivity.showCountdownExtra, true));   // and starts it again
        ShadowLooper.idleMainLooper();
        // After the countdown restarts at 5, four seconds leave the screen open and the fifth
        // second finishes it.
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        assertFalse(lock.isFinishing());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(lock.isFinishing());
    }

    @Test
    public void anOutgoingCallUnderAnOutboundPolicyRecordsAnOutboundCallViolationAndIsEndedWhenBlockedButNotOverBluetooth() throws Exception {
        prefs().edit().putInt("user_policy_outbound_phone_call_violations", 1)
                .putInt("user_policy_block_outgoing_calls", 1).commit();   // as DeviceHelper.savePolicy stores them
        DriveDetectionTest.drive(0.4, 30);
        DriveDetectionTest.fix(0.5, 30);   // the first check while driving registers the call receiver
        Start.await(() -> !"0".equals(prefs().getString(LifeSaver.drive_id, "0")));

        // Going off-hook with the blocking policy ends the call once and records an outbound-call
        // violation.
        phone(TelephonyManager.CALL_STATE_OFFHOOK);
        assertEquals(1, EndedCalls.ended);
        Start.await(() -> !records("drive-unlocks").isEmpty());
        assertEquals(ShowWhenLockedActivity.outboundCallViolationEvent, records("drive-unlocks").get(0).get("unlock_type").getAsInt());
        phone(TelephonyManager.CALL_STATE_IDLE);

        prefs().edit().putInt("user_policy_inbound_phone_call_violations", 1).putBoolean("user_started_call_before_drive", true).commit();
        // The ringing-then-idle pair under an inbound policy must add no record; the final count
        // of 1 confirms it.
        phone(TelephonyManager.CALL_STATE_RINGING);   // a call that is not answered is no inbound violation
        phone(TelephonyManager.CALL_STATE_IDLE);

        BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();   // the policy allows Bluetooth
        shadowOf(bluetooth).setEnabled(true);
        shadowOf(bluetooth).setProfileConnectionState(BluetoothProfile.HEADSET, BluetoothProfile.STATE_CONNECTED);
        // With a headset connected, the off-hook call is logged as a bluetooth_outbound event
        // instead, and it is neither ended nor recorded as a violation.
        phone(TelephonyManager.CALL_STATE_OFFHOOK);
        Start.await(() -> !records("drive-events").isEmpty());
        assertEquals("bluetooth_outbound", records("drive-events").get(0).get("event_type").getAsString());
        assertEquals(1, EndedCalls.ended);
        assertEquals(1, records("drive-unlocks").size());
    }
}
