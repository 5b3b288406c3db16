/*
 * Holds an anchor id and a room id read from JSON text through Gson field names; both values can
 * only be read after parsing.
 */
package com.cs.glive.app.preview.model;

import android.text.TextUtils;

import com.cs.glive.utils.GsonUtils;
import com.google.gson.annotations.SerializedName;

public class AnchorRoomInfo {

    @SerializedName("anchor_id")                private String anchorId;
    @SerializedName("room_id")                  private String roomId;


    public String getAnchorId() {
        return anchorId;
    }

    public String getRoomId() {
        return roomId;
    }

    /**
     * Null or empty text yields null without calling GsonUtils at all.
     */
    public static AnchorRoomInfo parse(String msgText){
        return !TextUtils.isEmpty(msgText) ? GsonUtils.fromJson(msgText, AnchorRoomInfo.class) : null;
    }
}
