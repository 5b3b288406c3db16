/*
 * Holds the details of a live room returned when a room is created: push and play URLs, link-mic
 * and union-live flags, administrator ids and the group id. fromJson fills it from an org.json
 * object, and roomTypeName turns a numeric type into the string used for room types. The nested
 * LiveRoomInfoBuilder is a separate, public-field holder for the values needed to describe a room,
 * with chainable setters.
 */
package com.cs.glive.app.live.bean;

import com.cs.glive.utils.LogUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class LiveRoomInfo {
    private String roomId;
    private String pushUrl;
    private String linkMicPlayUrl;
    private long anchorDiamondNum;
    /**
     * Null unless the JSON carried an administrator_ids array.
     */
    private ArrayList<String> administratorIds;

    private boolean linkMicOn;

    private boolean supportOpenUnionLive;
    private boolean unionLiveOn;

    private String playRtmpUrl;
    private String playFlvUrl;
    private String playHlsUrl;

    private String groupId;

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public String getPushUrl() {
        return pushUrl;
    }

    public void setPushUrl(String pushUrl) {
        this.pushUrl = pushUrl;
    }

    public String getLinkMicPlayUrl() {
        return linkMicPlayUrl;
    }

    public void setLinkMicPlayUrl(String linkMicPlayUrl) {
        this.linkMicPlayUrl = linkMicPlayUrl;
    }

    public long getAnchorDiamondNum() {
        return anchorDiamondNum;
    }

    public void setAnchorDiamondNum(long anchorDiamondNum) {
        this.anchorDiamondNum = anchorDiamondNum;
    }

    public ArrayList<String> getAdministratorIds() {
        return administratorIds;
    }

    public void setAdministratorIds(ArrayList<String> administratorIds) {
        this.administratorIds = administratorIds;
    }

    public boolean isLinkMicOn() {
        return linkMicOn;
    }

    public void setLinkMicOn(boolean linkMicOn) {
        this.linkMicOn = linkMicOn;
    }

    public boolean isSupportOpenUnionLive() {
        return supportOpenUnionLive;
    }

    public void setSupportOpenUnionLive(boolean supportOpenUnionLive) {
        this.supportOpenUnionLive = supportOpenUnionLive;
    }

    public boolean isUnionLiveOn() {
        return unionLiveOn;
    }

    public void setUnionLiveOn(boolean unionLiveOn) {
        this.unionLiveOn = unionLiveOn;
    }

    public void setPlayRtmpUrl(String playRtmpUrl) {
        this.playRtmpUrl = playRtmpUrl;
    }

    public String getPlayFlvUrl() {
        return playFlvUrl;
    }

    public void setPlayFlvUrl(String playFlvUrl) {
        this.playFlvUrl = playFlvUrl;
    }

    public void setPlayHlsUrl(String playHlsUrl) {
        this.playHlsUrl = playHlsUrl;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    /**
     * Maps JSON keys one to one onto the setters. A null object returns null.
     */
    public static LiveRoomInfo fromJson(JSONObject obj) {
        if (obj == null) {
            return null;
        }
        // Logs the whole response at debug level before parsing.
        LogUtils.logDebug(LiveRoomInfo.class.getSimpleName(), "CreateRoom Json = " + obj);
        LiveRoomInfo liveRoomInfo = new LiveRoomInfo();
        // Missing string keys become empty strings through optString, not null. Missing numbers
        // and flags become 0 and false.
        liveRoomInfo.setRoomId(obj.optString("room_id"));
        liveRoomInfo.setPushUrl(obj.optString("push_url"));
        liveRoomInfo.setLinkMicPlayUrl(obj.optString("link_mic_play_url"));
        liveRoomInfo.setAnchorDiamondNum(obj.optLong("anchor_diamond_num"));
        // Each element is read with optString, so a non-string element is stored in its text form.
        // An empty array still sets an empty list.
        JSONArray administratorsArray = obj.optJSONArray("administrator_ids");
        if (administratorsArray != null) {
            ArrayList<String> administrators = new ArrayList<>();
            for (int i=0; i<administratorsArray.length(); i++) {
                administrators.add(administratorsArray.optString(i));
            }
            liveRoomInfo.setAdministratorIds(administrators);
        }
        liveRoomInfo.setLinkMicOn(obj.optBoolean("link_mic_on"));
        liveRoomInfo.setSupportOpenUnionLive(obj.optBoolean("support_open_union_live"));
        liveRoomInfo.setUnionLiveOn(obj.optBoolean("union_live_on"));
        liveRoomInfo.setPlayRtmpUrl(obj.optString("play_rtmp_url"));
        liveRoomInfo.setPlayFlvUrl(obj.optString("play_flv_url"));
        liveRoomInfo.setPlayHlsUrl(obj.optString("play_hls_url"));
        liveRoomInfo.setGroupId(obj.optString("group_id"));

        return liveRoomInfo;
    }

    /**
     * Example: 2 gives "MULTI_CLIENT_LINK_MIC" and 1 gives "GAME". Any other value, including 0 or
     * a negative one, gives "CAMERA".
     */
    public static String roomTypeName(int roomType) {
        switch (roomType) {
            case 2:
                return "MULTI_CLIENT_LINK_MIC";
            case 1:
                return "GAME";
            default:
                return "CAMERA";
        }
    }

    /**
     * Plain holder with public fields. The setters return this so calls can be chained after the
     * constructor.
     */
    public static final class LiveRoomInfoBuilder {
        public String roomType;
        public String roomId;
        public String pushUrl;
        public String linkMicUrl;
        public String playUrl;
        public boolean linkMicEnabled;
        public boolean unionLiveEnabled;
        public boolean supportsUnion;
        public String groupId;
        public double latitude;
        public double longitude;
        public String location;

        public LiveRoomInfoBuilder(String roomId,
                                   String pushUrl,
                                   String linkMicUrl,
                                   String playUrl) {
            // The room type starts as "CAMERA" until setRoomType replaces it.
            this.roomType = "CAMERA";
            this.roomId = roomId;
            this.pushUrl = pushUrl;
            this.linkMicUrl = linkMicUrl;
            this.playUrl = playUrl;

        }

        /**
         * Location name and coordinates are set together. Unset coordinates remain 0.0.
         */
        public LiveRoomInfoBuilder setLocation(String location, double latitude, double longitude) {
            this.location = location;
            this.latitude = latitude;
            this.longitude = longitude;
            return this;
        }

        public LiveRoomInfoBuilder setLinkMicEnabled(boolean enabled) {
            this.linkMicEnabled = enabled;
            return this;
        }

        public LiveRoomInfoBuilder setUnionLiveEnabled(boolean enabled) {
            this.unionLiveEnabled = enabled;
            return this;
        }

        public LiveRoomInfoBuilder setSupportsUnion(boolean supportsUnion) {
            this.supportsUnion = supportsUnion;
            return this;
        }

        public LiveRoomInfoBuilder setRoomType(String roomType) {
            this.roomType = roomType;
            return this;
        }

        public LiveRoomInfoBuilder setGroupId(String groupId) {
            this.groupId = groupId;
            return this;
        }
    }
}
