/*
 * Holds the room id and the anchor's id, name and head picture for a live room. parse fills these
 * from a JSON object by their snake_case keys.
 */
package com.cs.glive.app.live.bean;

import org.json.JSONObject;

public class LiveRoomSummary {

    private String liveRoomId;

    private String anchorId;

    private String anchorName;

    private String anchorHeadPic;

    public String getLiveRoomId() {
        return liveRoomId;
    }

    public void setLiveRoomId(String liveRoomId) {
        this.liveRoomId = liveRoomId;
    }

    public String getAnchorId() {
        return anchorId;
    }

    public void setAnchorId(String anchorId) {
        this.anchorId = anchorId;
    }

    public String getAnchorName() {
        return anchorName;
    }

    public void setAnchorName(String anchorName) {
        this.anchorName = anchorName;
    }

    public String getAnchorHeadPic() {
        return anchorHeadPic;
    }

    public void setAnchorHeadPic(String anchorHeadPic) {
        this.anchorHeadPic = anchorHeadPic;
    }

    /**
     * Missing keys become empty strings through optString, never null. A null jsonObject throws
     * NullPointerException.
     */
    public static LiveRoomSummary parse(JSONObject jsonObject) {
        LiveRoomSummary liveRoomSummary = new LiveRoomSummary();

        liveRoomSummary.setAnchorId(jsonObject.optString("anchor_id"));
        liveRoomSummary.setAnchorName(jsonObject.optString("anchor_name"));
        liveRoomSummary.setAnchorHeadPic(jsonObject.optString("anchor_headpic"));
        liveRoomSummary.setLiveRoomId(jsonObject.optString("live_room_id"));

        return liveRoomSummary;
    }
}
