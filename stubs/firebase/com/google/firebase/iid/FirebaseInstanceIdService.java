/*
 * Stand-in for Firebase's instance id service (no served version holds it; the real one rides on
 * Google Play services and calls onTokenRefresh() when this install gets a new token).
 */
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
