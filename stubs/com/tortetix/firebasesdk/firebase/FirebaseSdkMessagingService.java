package com.tortetix.firebasesdk.firebase;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.tortetix.firebasesdk.model.MessageModel;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the maker's push SDK (not served): a push message is handed to this service as the
 * string extras of the intent that starts it (its data payload). It hands the data on to
 * onMessage, and to onMessageModel when it carries a message id.
 */
public abstract class FirebaseSdkMessagingService extends Service {

    public abstract void onMessageModel(MessageModel messageModel);

    public abstract void onMessage(Map<String, String> data);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Bundle extras = intent == null ? null : intent.getExtras();
        if (extras != null) {
            Map<String, String> data = new HashMap<>();
            for (String key : extras.keySet()) {
                Object value = extras.get(key);
                if (value != null) {
                    data.put(key, value.toString());
                }
            }
            onMessage(data);
            if (data.containsKey("message_id")) {
                onMessageModel(new MessageModel(data));
            }
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
