package com.tortetix.firebasesdk;

import android.content.Context;

import org.json.JSONObject;

/** Stand-in for the maker's push SDK (not served): tells the push service that a message arrived. */
public class FirebaseSdkApi {

    public static void onMessageReceived(Context context, final String messageId) {
        PushTokenHelper.WORKER.execute(() -> {
            try {
                PushTokenHelper.call("/fcm/received", new JSONObject()
                        .put("token", PushTokenHelper.getPushToken()).put("message_id", messageId));
            } catch (Exception e) {
                // a receipt that does not get through is not retried
            }
        });
    }
}
