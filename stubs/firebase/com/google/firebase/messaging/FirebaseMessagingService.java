/*
 * Stand-in for Firebase's messaging service (the real one rides on Google Play services and
 * Firebase's servers, and calls onMessageReceived() for each push).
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
