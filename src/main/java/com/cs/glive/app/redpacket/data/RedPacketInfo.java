package com.cs.glive.app.redpacket.data;

import org.json.JSONObject;

/**
 * A red packet shower sent to a room: who sent it, its blessing, how long the packets fall, its
 * theme, and the key of the chat line that announces it.
 */
public class RedPacketInfo {

    private String itemId;

    private String blessing;

    private String sender;

    private int duration;

    private boolean spin;

    private String messageKey;

    private RedPacketTheme theme;

    public String getItemId() {
        return itemId;
    }

    public String getBlessing() {
        return blessing;
    }

    public String getSender() {
        return sender;
    }

    public int getDuration() {
        return duration;
    }

    public boolean isSpin() {
        return spin;
    }

    public String getMessageKey() {
        return messageKey;
    }

    public RedPacketTheme getTheme() {
        return theme;
    }

    public static RedPacketInfo fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        RedPacketInfo info = new RedPacketInfo();
        info.itemId = json.optString("item_id");
        info.blessing = json.optString("blessing");
        info.sender = json.optString("sender");
        info.duration = json.optInt("duration");
        info.spin = json.optBoolean("spin");
        info.messageKey = json.optString("message_key");
        info.theme = RedPacketTheme.parse(json.optJSONObject("theme"));
        return info;
    }
}
