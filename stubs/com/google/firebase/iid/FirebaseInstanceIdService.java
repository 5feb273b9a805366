/*
 * Stand-in for Firebase's FirebaseInstanceIdService (a push service that can't be had here): an
 * Android Service that the host creates and calls onTokenRefresh on. Creating it gives
 * FirebaseInstanceId the application's context, where the token is kept.
 */
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {
    @Override
    public void onCreate() {
        super.onCreate();
        FirebaseInstanceId.context = getApplicationContext();
    }

    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
