// Replacement for Firebase Cloud Messaging (see FirebaseMessaging): the service that the app
// extends to receive data messages.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    /**
     * Called on a background thread for each message sent to this device's token or topics.
     */
    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Gives a service that FirebaseMessaging.deliver made its application context.
     */
    void attach(Context base) {
        attachBaseContext(base);
    }
}
