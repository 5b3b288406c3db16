package com.tortetix.firebasesdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tortetix.firebasesdk.firebase.callback.TopicCallback;

import org.json.JSONObject;

/**
 * Stand-in for the maker's push SDK (not served): subscribes this device's push token to topics on
 * the push service that the server stand-in plays. Callbacks come on the main thread.
 */
public class FirebaseSdk {

    public static void subscribeTopic(Context context, String topic, boolean log, TopicCallback callback) {
        topic(context, "/fcm/topic/subscribe", topic, callback);
    }

    public static void unsubscribeTopic(Context context, String topic, boolean log, TopicCallback callback) {
        topic(context, "/fcm/topic/unsubscribe", topic, callback);
    }

    private static void topic(final Context context, final String path, final String topic, final TopicCallback callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        PushTokenHelper.WORKER.execute(() -> {
            try {
                String token = PushTokenHelper.ensureToken(context);
                PushTokenHelper.call(path, new JSONObject().put("token", token).put("topic", topic));
                main.post(() -> callback.onSuccess(topic));
            } catch (Exception e) {
                main.post(() -> callback.onFailure(e));
            }
        });
    }
}
