/*
 * Handles push messages from the Firebase SDK wrapper. Every model message is logged and reported
 * back through FirebaseSdkApi.onMessageReceived with its id before it is dispatched. Messages of
 * type "2" are then passed to MessageManager along with this service as context. Raw map messages
 * are only logged.
 */
package com.cs.glive.service;

import com.cs.glive.manager.MessageManager;
import com.cs.glive.utils.LogUtils;
import com.tortetix.firebasesdk.FirebaseSdkApi;
import com.tortetix.firebasesdk.firebase.FirebaseSdkMessagingService;
import com.tortetix.firebasesdk.model.MessageModel;

import java.util.Map;

public class GLiveFirebaseSdkMessagingService extends FirebaseSdkMessagingService {
    private static final String TAG = GLiveFirebaseSdkMessagingService.class.getSimpleName();

    @Override
    public void onMessageModel(MessageModel messageModel) {
        LogUtils.logInfo(TAG, "firebase onMessageModel Extra "+messageModel.getExtra());
        String messageId = messageModel.getMessageId();
        String type = messageModel.getType();
        // Receipt is reported for every type, including the types the switch below ignores.
        FirebaseSdkApi.onMessageReceived(getApplicationContext(), messageId);
        switch (type){
            // Only type "2" has handling; all other types stop after the receipt report.
            case "2":
                handleMessage(messageModel);
                break;
        }
    }

    @Override
    public void onMessage(Map<String, String> map) {
        LogUtils.logInfo(TAG, "firebase onMessage "+map);
    }

    private void handleMessage(MessageModel messageModel){
        MessageManager.getInstance().handleFcmMessage(this, messageModel);
    }
}
