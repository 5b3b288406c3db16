package com.cs.glive.app.live.bean.payload;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Told to every room when a viewer opens a starred gift box: who, in which room, where a tap
 * leads, and the text to show (a text key with its arguments, or the default text).
 */
public class StarredGiftBoxActivation {

    private String userName;
    private String roomId;
    private String jumpData;
    private String textKey;
    private String textArgs;
    private String defaultText;

    /**
     * Null when data is not a JSON object.
     */
    public static StarredGiftBoxActivation parse(String data) {
        try {
            JSONObject json = new JSONObject(data);
            StarredGiftBoxActivation activation = new StarredGiftBoxActivation();
            activation.userName = json.optString("user_name");
            activation.roomId = json.optString("room_id");
            activation.jumpData = json.optString("jump_data");
            activation.textKey = json.optString("text_key");
            activation.textArgs = json.optString("text_args");
            activation.defaultText = json.optString("default_text");
            return activation;
        } catch (JSONException | NullPointerException e) {
            return null;
        }
    }

    public String getUserName() {
        return userName;
    }

    public String getRoomId() {
        return roomId;
    }

    public String getJumpData() {
        return jumpData;
    }

    public String getTextKey() {
        return textKey;
    }

    public String getTextArgs() {
        return textArgs;
    }

    public String getDefaultText() {
        return defaultText;
    }
}
