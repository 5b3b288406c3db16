/*
 * One IM message (type, sender, text and time), filled by Gson from the keys in the SerializedName
 * annotations.
 */
package com.cs.glive.app.live.bean;

import com.google.gson.annotations.SerializedName;

public class ImMessage {

    @SerializedName("type")
    private int type;
    @SerializedName("user_info")
    private UserInfo userInfo;
    @SerializedName("content")
    private String content;
    @SerializedName("time")
    private long time;

    public ImMessage() {
    }

    public int getType() {
        return type;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public String getContent() {
        return content;
    }

    public long getTime() {
        return time;
    }

    /**
     * Debug text. It labels the object "IMMsgBean" and embeds the UserInfo's own toString.
     */
    @Override
    public String toString() {
        return "IMMsgBean{" +
                "type=" + type +
                ", userInfo=" + userInfo +
                ", content='" + content + '\'' +
                ", time=" + time +
                '}';
    }
}
