/*
 * Subscribes and unsubscribes the app to Firebase topics, and records each confirmed change in
 * LiveDataStore so the stored list holds the topics subscribed here. Each batch method starts a
 * new thread and loops over the list, sending one asynchronous request per topic. Failures are
 * ignored and leave the store unchanged. resetTopics unsubscribes every stored topic and clears
 * the saved token.
 */
package com.cs.glive.manager;

import com.cs.glive.LiveApplication;
import com.cs.glive.database.LiveDataStore;
import com.cs.glive.utils.PrefsHelper;
import com.tortetix.firebasesdk.FirebaseSdk;
import com.tortetix.firebasesdk.firebase.callback.TopicCallback;

import java.util.List;

/**
 * firebase 分组管理类
 */

public class FirebaseTopicManager {
    private static final String TAG = "i";

    private static class InstanceHolder {
        private static final FirebaseTopicManager instance = new FirebaseTopicManager();
    }

    public static FirebaseTopicManager getInstance() {
        return InstanceHolder.instance;
    }

    public void subscribeTopic(final String topic) {
        FirebaseSdk.subscribeTopic(LiveApplication.getInstance().getApplicationContext(),
                topic,
                false,
                new TopicCallback() {
                    @Override
                    public void onSuccess(String result) {
                        // Recorded only after the SDK reports success, so resetTopics later knows
                        // which topics to undo.
                        LiveDataStore.getInstance().addTopic(topic);
                    }

                    @Override
                    public void onFailure(Exception e) {
                    }
                });
    }

    public void unsubscribeTopic(final String topic) {
        FirebaseSdk.unsubscribeTopic(LiveApplication.getInstance().getApplicationContext(),
                topic,
                false,
                new TopicCallback() {
                    @Override
                    public void onSuccess(String result) {
                        // The stored entry is removed only on success; a failed unsubscribe keeps
                        // it for a later resetTopics.
                        LiveDataStore.getInstance().deleteTopic(topic);
                    }

                    @Override
                    public void onFailure(Exception e) {
                    }
                });
    }

    public void subscribeTopics(final List<String> topics) {
        // A null list is accepted and does nothing.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (topics != null) {
                    for (String topic : topics) {
                        subscribeTopic(topic);
                    }
                }
            }
        }).start();
    }

    public void unsubscribeTopics(final List<String> topics) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (topics != null) {
                    for (String topic : topics) {
                        unsubscribeTopic(topic);
                    }
                }
            }
        }).start();
    }

    public void resetTopics() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Reads from the store, so only topics whose subscribe succeeded are undone. The
                // token is cleared right after the requests are sent, without waiting for their
                // results.
                List<String> topics = LiveDataStore.getInstance().queryTopics();
                // 退订之前自己订阅的主题
                if (topics != null) {
                    for (String topic : topics) {
                        unsubscribeTopic(topic);
                    }
                }
                // 清空保存的 Token
                PrefsHelper.getInstance("user_info").putString("firebase_token", "");
            }
        }).start();
    }
}
