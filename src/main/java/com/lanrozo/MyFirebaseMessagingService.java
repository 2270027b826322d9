/*
 * Saves each new Firebase Cloud Messaging registration token in preferences under the key reg_id.
 */
package com.lanrozo;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.util.DeviceHelper;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onNewToken(String token) {
        DeviceHelper.putStringPref(this, "reg_id",token);
    }
}
