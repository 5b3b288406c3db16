/*
 * Extends RoomBean with a playback URL for recorded rooms. Its own parse fills only identity,
 * cover, title, tags, play URL and title-icon fields. Fields it skips keep their defaults:
 * orientationFlags 0 reads as landscape, symbols stays null so isGuardian is false, and type stays
 * 0.
 */
package com.cs.glive.app.live.bean;

import org.json.JSONObject;

public class VodRoomBean extends RoomBean {
    private String playUrl;

    public String getPlayUrl() {
        return playUrl;
    }

    public void setPlayUrl(String playUrl) {
        this.playUrl = playUrl;
    }

    /**
     * Builds its bean directly rather than through RoomBean.parse. Stream URLs, counts and flags
     * that only RoomBean.parse reads stay unset. A null json returns an empty bean.
     */
    public static VodRoomBean parse(JSONObject json) {
        VodRoomBean roomBean = new VodRoomBean();
        if (json != null) {
            roomBean.setRoomId(json.optString("room_id"));
            roomBean.setAnchorId(json.optString("anchor_id"));
            roomBean.setAnchorName(json.optString("anchor_name"));
            roomBean.setHeadPic(json.optString("anchor_headpic"));
            roomBean.setCoverUrl(json.optString("frontcover"));
            roomBean.setTitle(json.optString("title"));
            roomBean.setTags(json.optString("tags"));
            roomBean.setPlayUrl(json.optString("play_url"));
            roomBean.setAnchorTitleIcon(json.optString("anchor_title_icon"));
            roomBean.setIssueTitle(UserAnchorIssueTitleBean.parse(json.optJSONObject("user_anchor_issue_title")));

        }
        return roomBean;
    }
}
