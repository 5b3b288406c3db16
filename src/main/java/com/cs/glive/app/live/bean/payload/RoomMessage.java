/*
 * Room notice payload with a room id, message key, default message, anchor name, cover image and
 * an attach_info value kept as raw text. fromJson parses the string twice: Gson fills the
 * annotated fields, then org.json reads attach_info as a string.
 */
package com.cs.glive.app.live.bean.payload;

import com.cs.glive.utils.GsonUtils;
import com.google.gson.annotations.SerializedName;

import org.json.JSONException;
import org.json.JSONObject;

public class RoomMessage {
    @SerializedName("room_id")
    private String roomId;
    @SerializedName("message_key")
    private String messageKey;
    @SerializedName("default_message")
    private String defaultMessage;
    @SerializedName("anchor_name")
    private String anchorName;
    // Filled from the raw "attach_info" value in fromJson, not by Gson
    private String attachInfo;
    @SerializedName("frontcover")
    private String frontcover;

    public String getAnchorName() {
        return anchorName;
    }

    public String getRoomId() {
        return roomId;
    }

    public String getMessageKey() {
        return messageKey;
    }

    public String getFrontcover() {
        return frontcover;
    }

    public String getAttachInfo() {
        return attachInfo;
    }

    public String getDefaultMessage() {
        return defaultMessage;
    }

    public static RoomMessage fromJson(String jsonString) {
        RoomMessage roomMessage = GsonUtils.fromJson(jsonString, RoomMessage.class);
        // If GsonUtils returns null, the second parse is skipped and null is returned.
        if (roomMessage != null) {
            try {
                JSONObject payloadJson = new JSONObject(jsonString);
                // optString gives an empty string when attach_info is absent. If parsing throws,
                // the stack trace is printed and the object is returned without attachInfo being
                // set.
                roomMessage.attachInfo = payloadJson.optString("attach_info");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return roomMessage;
    }
}
