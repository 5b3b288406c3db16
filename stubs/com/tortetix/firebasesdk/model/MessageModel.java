package com.tortetix.firebasesdk.model;

import android.content.Intent;
import android.text.TextUtils;

import java.util.Map;

/**
 * Stand-in for the maker's push SDK (not served): a push message's data payload -- message_id,
 * type, title, content, icon, action (what a tap opens) and extra (the message's JSON).
 */
public class MessageModel {
    private final Map<String, String> data;

    public MessageModel(Map<String, String> data) {
        this.data = data;
    }

    public String getMessageId() {
        return value("message_id");
    }

    public String getType() {
        return value("type");
    }

    public String getTitle() {
        return value("title");
    }

    public String getContent() {
        return value("content");
    }

    public String getIcon() {
        return value("icon");
    }

    /** The message's JSON. */
    public String getExtra() {
        return value("extra");
    }

    public void setExtra(String extra) {
        data.put("extra", extra);
    }

    /** What a tap opens, or null when the message names no action. */
    public Intent getIntent() {
        String action = value("action");
        return TextUtils.isEmpty(action) ? null : new Intent(action);
    }

    private String value(String key) {
        String value = data.get(key);
        return value == null ? "" : value;
    }
}
