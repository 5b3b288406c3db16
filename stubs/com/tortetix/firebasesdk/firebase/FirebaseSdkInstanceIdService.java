package com.tortetix.firebasesdk.firebase;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for the maker's push SDK (not served): started with the action
 * PushTokenHelper.ACTION_TOKEN when the push service hands this device a new token.
 */
public abstract class FirebaseSdkInstanceIdService extends Service {

    public abstract void onTokenUpdate(String token);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            onTokenUpdate(intent.getStringExtra("token"));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
