package com.cs.glive.app.live.bean.payload;

import com.google.gson.annotations.SerializedName;

/**
 * Told to the room's chat group when a viewer leaves it.
 */
public class ExitRoomInfo {
    @SerializedName("user_id")
    private String userId;
    @SerializedName("room_id")
    private String roomId;
    @SerializedName("watch_seconds")
    private long watchSeconds;

    public ExitRoomInfo(String userId, String roomId, long watchSeconds) {
        this.userId = userId;
        this.roomId = roomId;
        this.watchSeconds = watchSeconds;
    }
}
