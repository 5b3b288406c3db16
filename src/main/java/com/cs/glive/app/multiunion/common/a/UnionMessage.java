/*
 * Gson-mapped message carrying a user's profile plus link-mic details: window position, room type,
 * stream URL and room id. It has no setters, so it is filled only by deserialization. Fields
 * missing from the JSON stay null or zero. toUserInfo keeps just the profile part.
 */
package com.cs.glive.app.multiunion.common.a;

import com.cs.glive.app.live.bean.UserInfo;
import com.google.gson.annotations.SerializedName;

public class UnionMessage {

    @SerializedName("msg_type")
    private String msgType;

    @SerializedName("user_id")
    private String userId;

    @SerializedName("name")
    private String name;

    @SerializedName("gender")
    private String gender;

    @SerializedName("headpic")
    private String headpic;

    @SerializedName("level")
    private int level;

    @SerializedName("gold_coin_num")
    private long goldCoinNum;

    @SerializedName("window_pos")
    private int windowPos;

    // 上麦的类型
    @SerializedName("link_mic_room_type")
    private String linkMicRoomType;

    // 上麦后返回连接的地址
    @SerializedName("play_flv_url")
    private String playFlvUrl;

    // 当前的房间id
    @SerializedName("room_id")
    private String roomId;

    public String getMsgType() {
        return msgType;
    }

    public String getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    public String getGender() {
        return gender;
    }

    public String getHeadpic() {
        return headpic;
    }

    public int getLevel() {
        return level;
    }

    public int getWindowPos() {
        return windowPos;
    }

    public String getLinkMicRoomType() {
        return linkMicRoomType;
    }

    public String getPlayFlvUrl() {
        return playFlvUrl;
    }

    public long getGoldCoinNum() {
        return goldCoinNum;
    }

    public String getRoomId() {
        return roomId;
    }

    /**
     * 转UserInfo
     */
    public static UserInfo toUserInfo(UnionMessage message) {
        // Copies only id, name, headpic, level and gender; coin count, window position and link
        // fields are dropped. A null message throws NullPointerException.
        UserInfo userInfo = new UserInfo(message.getUserId(), message.getName(), message.getHeadpic(), message.getLevel());
        userInfo.setGender(message.getGender());
        return userInfo;
    }
}
