/*
 * A process-wide singleton that registers at most one IncomingCallReceiver at runtime for phone
 * state broadcasts, and unregisters it on request.
 */
package com.belranex.receivers;

import android.content.Context;
import android.content.IntentFilter;
import android.telephony.TelephonyManager;

public class PhoneStateMonitor {

    private static PhoneStateMonitor instance = new PhoneStateMonitor();
    private static String phoneStateAction = TelephonyManager.ACTION_PHONE_STATE_CHANGED;
    private IncomingCallReceiver receiver;
    private boolean registered;

    private PhoneStateMonitor()  {
        receiver = null;
        registered = false;
    }

    public static PhoneStateMonitor getInstance() {
        return instance;
    }

    public void register(Context context) {
        // While already registered, a second call does nothing, so the receiver is never
        // registered twice.
        if (!registered) {
            registered = true;
            receiver = new IncomingCallReceiver();
            IntentFilter filter = new IntentFilter(phoneStateAction);
            context.registerReceiver(receiver, filter);
        }
    }

    /**
     * The receiver is set back to null after unregistering, so a second call does nothing.
     */
    public void unregister(Context context) {
        registered = false;
        if (receiver != null) {
            context.unregisterReceiver(receiver);
            receiver = null;
        }
    }

}
