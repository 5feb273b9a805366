/*
 * Stand-in for Firebase's FirebaseMessagingService (a push service that can't be had here): an
 * Android Service that the host creates and hands a message with onMessageReceived (build one
 * with new RemoteMessage(data)).
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
