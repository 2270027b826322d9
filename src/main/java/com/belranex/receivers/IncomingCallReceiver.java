/*
 * Turns phone call state broadcasts into policy actions for calls made while driving. The last
 * seen state is kept in preferences, so each transition is handled once. From the previous and
 * current state it decides whether a call breaks the user's policy, and then sends either an
 * unlock event or a drive event. On API 28 and later it can also end calls that the policy blocks.
 * The helper methods read the context, preferences, editor and app fields, so onReceive must set
 * those fields before callStateLogic runs.
 */
package com.belranex.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;

import com.util.CrashHandler;
import com.util.DeviceHelper;
import com.util.Logger;
import com.belranex.LifeSaver;
import com.belranex.lockscreen.ShowWhenLockedActivity;

public class IncomingCallReceiver extends BroadcastReceiver {
    private final String TAG = "LifeSaverReceiver";
    /**
     * These fields are assigned again on every onReceive before any helper uses them.
     */
    private Context context;
    private SharedPreferences.Editor editor;
    private SharedPreferences prefs;
    private LifeSaver app;

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.logDebug(TAG, "IncomingCallReceiver.onReceive called with action: " + intent.getAction());
        this.context = context;
        // Installs a crash handler for the whole process each time a broadcast arrives.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this.context));
        app = (LifeSaver) context.getApplicationContext();
        prefs = context.getSharedPreferences(LifeSaver.prefs_name, Context.MODE_PRIVATE);
        editor = prefs.edit();

        TelephonyManager tm =
                (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Without a telephony service, no state is stored or handled.
        if (tm == null) {
            return;
        }
        int callState = tm.getCallState();
        callStateLogic(callState);
    }

    private void callStateLogic(int callState){
        // The default is IDLE, so an IDLE broadcast before any state has been stored is ignored as
        // a non-change.
        int prevPhoneState = prefs.getInt("prev_phone_state", TelephonyManager.CALL_STATE_IDLE);
        Logger.logDebug(TAG, "callStateLogic received state: " + callState);

        // A repeated broadcast of the same state stops here, so the rest of the method sees only
        // real transitions.
        if (prevPhoneState == callState) {
            return;
        }
        // The new state is committed before the branch logic, so a later failure cannot cause the
        // same transition to be handled again.
        editor.putInt("prev_phone_state", callState).commit();

        switch (callState) {
            // OFFHOOK after RINGING is an answered incoming call, and OFFHOOK after IDLE is an
            // outgoing call. The policy check runs first, then blocking is tried with type 102.
            case TelephonyManager.CALL_STATE_OFFHOOK:
                editor.putBoolean(LifeSaver.in_incoming_call, false);
                Logger.logDebug(TAG, "IncomingCallReceiver state: CALL_STATE_OFFHOOK");
                enforceCallPolicy(prevPhoneState);
                blockCall(102, prevPhoneState);
                break;
            case TelephonyManager.CALL_STATE_IDLE:
                editor.putBoolean(LifeSaver.in_incoming_call, false);
                Logger.logDebug(TAG, "IncomingCallReceiver state: CALL_STATE_IDLE");
                // When this flag is set, the end of a call goes through the OFFHOOK branch of
                // enforceCallPolicy. An unanswered call (RINGING, then IDLE) does not. Otherwise
                // pending unlock and drive events are sent once the call is over.
                boolean callStartedBeforeDrive = prefs.getBoolean("user_started_call_before_drive", false);
                if (callStartedBeforeDrive && prevPhoneState == TelephonyManager.CALL_STATE_OFFHOOK) {
                    enforceCallPolicy(prevPhoneState);
                } else {
                    app.sendPendingUnlock();
                    app.sendPendingDriveEvent();
                }
                break;
            // RINGING marks an incoming call in progress and tries blocking with type 101.
            case TelephonyManager.CALL_STATE_RINGING:
                editor.putBoolean(LifeSaver.in_incoming_call, true);
                blockCall(101, prevPhoneState);
                Logger.logDebug(TAG, "IncomingCallReceiver state: CALL_STATE_RINGING");
                break;
        }
        // Commits the in_incoming_call flag set by whichever branch ran.
        editor.commit();
    }

    /**
     * Returns early unless call violations are enabled and neither unlock flag is set. It then
     * picks the event from the previous state: RINGING gives inbound, IDLE gives outbound, and
     * OFFHOOK with the call-before-drive flag depends on speed.
     */
    private void enforceCallPolicy(int prevPhoneState) {
        if (!DeviceHelper.hasPhoneCallViolations(prefs)) {
            return;
        }

        boolean pUnlockedPref = prefs.getBoolean(LifeSaver.p_unlocked, false);
        boolean eUnlockedPref = prefs.getBoolean(LifeSaver.e_unlocked, false);

        if (pUnlockedPref || eUnlockedPref) {
            return;
        }

        String latLon = prefs.getString(LifeSaver.lat_lon, "");

        // A policy counts as active only when its stored value is exactly 1. Any other value means
        // the call is allowed.
        int userPolicyInboundNotAllowed = 0;
        if (prefs.getInt("user_policy_inbound_phone_call_violations", 0) == 1) {
            userPolicyInboundNotAllowed = 1;
        }

        int userPolicyOutboundNotAllowed = 0;
        if (prefs.getInt("user_policy_outbound_phone_call_violations", 0) == 1) {
            userPolicyOutboundNotAllowed = 1;
        }

        boolean callStartedBeforeDrive = prefs.getBoolean("user_started_call_before_drive", false);
        // Reached with previous state RINGING only through the OFFHOOK branch, which means an
        // incoming call was answered.
        if ((prevPhoneState == TelephonyManager.CALL_STATE_RINGING) && (userPolicyInboundNotAllowed == 1)) {

            notifyPolicyViolation(ShowWhenLockedActivity.inboundCallViolationEvent, latLon);
        } else if ((prevPhoneState == TelephonyManager.CALL_STATE_IDLE) && (userPolicyOutboundNotAllowed == 1)) {

            notifyPolicyViolation(ShowWhenLockedActivity.outboundCallViolationEvent, latLon);

        } else if ((prevPhoneState == TelephonyManager.CALL_STATE_OFFHOOK) && callStartedBeforeDrive) {
            editor.remove("user_started_call_before_drive").commit();
            int lockSpeed = prefs.getInt("user_policy_lock_speed", 12);
            // Speed is stored as a string and truncated before the comparison. For example, "12.9"
            // becomes 12, which meets the default lock speed of 12, while "11.9" becomes 11 and
            // does not. A non-numeric string makes parseDouble throw.
            double currentSpeed = Double.parseDouble(prefs.getString("current_speed", "0"));
            if ((int) currentSpeed >= lockSpeed) {

                notifyPolicyViolation(ShowWhenLockedActivity.callBeforeDriveViolationEvent, latLon);
            }
        }
    }

    /**
     * When Bluetooth is allowed (stored as 1, or absent) and connected, sends a drive event
     * labelled by the kind of violation instead of an unlock event. Otherwise it sends an unlock
     * event carrying lockCode.
     */
    private void notifyPolicyViolation(int lockCode, String latLon) {
        int bluetoothAllowed = 1;
        if (prefs.getInt("user_policy_allow_bluetooth", 1) != 1) {
            bluetoothAllowed = 0;
        }

        if (bluetoothAllowed == 1 && DeviceHelper.isBluetoothConnected()) {
            // A lockCode matching none of the three events is sent as an empty label.
            String bluetoothEvent = "";

            if (lockCode == ShowWhenLockedActivity.inboundCallViolationEvent) {
                bluetoothEvent = "bluetooth_inbound";
            } else if (lockCode == ShowWhenLockedActivity.outboundCallViolationEvent) {
                bluetoothEvent = "bluetooth_outbound";
            } else if (lockCode == ShowWhenLockedActivity.callBeforeDriveViolationEvent) {
                bluetoothEvent = "bluetooth_unknown";
            }

            app.sendDriveEvent(bluetoothEvent, latLon);
        } else {
            app.sendUnlockEvent(context, lockCode, latLon);
        }
    }

    // currentCallType: 101 for an incoming (ringing) call, 102 for an off-hook call
    private void blockCall(int currentCallType, int prevPhoneState) {
        // Ends the call only after several checks pass in turn: a block policy is on, the API is
        // level 28 or later, the driving flag is set, there is no allowed and connected Bluetooth
        // device, and no unlock flag is set. Each check that fails returns early.
        int userPolicyIsInboundBlocked = 0;
        if (prefs.getInt("user_policy_block_incoming_calls", 0) == 1) {
            userPolicyIsInboundBlocked = 1;
        }

        int userPolicyIsOutboundBlocked = 0;
        if (prefs.getInt("user_policy_block_outgoing_calls", 0) == 1) {
            userPolicyIsOutboundBlocked = 1;
        }


        if ((userPolicyIsInboundBlocked == 0) && (userPolicyIsOutboundBlocked == 0)) {
            return;
        }

        // TelecomManager.endCall exists only from API 28.
        boolean endCallSupported = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P);

        if (!endCallSupported) {
            return;
        }

        boolean currentDriving = prefs.getBoolean(LifeSaver.driving, false);

        if (!currentDriving) {
            return;
        }

        boolean allowBluetooth = true;
        if (prefs.getInt("user_policy_allow_bluetooth", 1) != 1) {
            allowBluetooth = false;
        }
        // A connected Bluetooth device exempts the call only when the policy allows Bluetooth.
        if (DeviceHelper.isBluetoothConnected() && allowBluetooth) {
            return;
        }

        boolean pUnlockedPref = prefs.getBoolean(LifeSaver.p_unlocked, false);
        boolean eUnlockedPref = prefs.getBoolean(LifeSaver.e_unlocked, false);

        if (pUnlockedPref || eUnlockedPref) {
            return;
        }

        TelecomManager telecomService = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);

        if (telecomService == null) {
            return;
        }

        if ((userPolicyIsInboundBlocked == 1) &&
                (currentCallType == 101)) {
            Logger.logDebug(TAG, "IncomingCallReceiver, end Incoming Call");
            telecomService.endCall();
        }

        if ((userPolicyIsOutboundBlocked == 1) &&
                (currentCallType == 102)) {
            // An off-hook state that follows ringing is an answered incoming call, so the outbound
            // rule leaves it alone. That call already went through the inbound rule while it was
            // ringing.
            boolean inIncomingCall = (prevPhoneState == TelephonyManager.CALL_STATE_RINGING);

            if (!inIncomingCall) {
                Logger.logDebug(TAG, "IncomingCallReceiver, end Outgoing Call");
                telecomService.endCall();
            }
        }
    }
}
