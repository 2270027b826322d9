// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService: Play services and Google's
// servers are not available under Robolectric, so no token or message arrives by itself.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * onBind always returns null here, while Firebase's own service returns a binder.
 */
public class FirebaseMessagingService extends Service {

    /** Called with a new registration token; subclasses store it. */
    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
