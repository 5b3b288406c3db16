/*
 * Describes the other party of a link-mic session: user id, name, avatar, room id, whether the
 * link is audio-only, and the play URLs inherited from StreamUrls. It can be filled by Gson
 * through the annotated keys, or by hand from an org.json object through parse.
 */
package com.cs.glive.app.live.bean.linkmic;

import com.cs.glive.app.live.bean.payload.StreamUrls;
import com.google.gson.annotations.SerializedName;

import org.json.JSONObject;

public class LinkMicRoomBean extends StreamUrls {
    @SerializedName("user_id")
    private String userId;
    @SerializedName("user_name")
    private String nickName;
    @SerializedName("user_headpic")
    private String headPic;
    @SerializedName("room_id")
    private String roomId;

    @SerializedName("audio_link_mic")
    private boolean audioLinkMic;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getHeadPic() {
        return headPic;
    }

    public void setHeadPic(String headPic) {
        this.headPic = headPic;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public boolean isAudioLinkMic() {
        return audioLinkMic;
    }

    public void setAudioLinkMic(boolean audioLinkMic) {
        this.audioLinkMic = audioLinkMic;
    }

    /**
     * A null object yields a bean with every field unset. Missing keys become empty strings or
     * false through optString and optBoolean. Here the room id comes from link_mic_room_id, while
     * Gson maps room_id, and the URLs come from the play_*_url keys.
     */
    public static LinkMicRoomBean parse(JSONObject object) {
        final LinkMicRoomBean linkMicRoomBean = new LinkMicRoomBean();
        if (object != null) {
            linkMicRoomBean.setUserId(object.optString("user_id"));
            linkMicRoomBean.setNickName(object.optString("user_name"));
            linkMicRoomBean.setHeadPic(object.optString("user_headpic"));
            linkMicRoomBean.setRoomId(object.optString("link_mic_room_id"));
            linkMicRoomBean.setAudioLinkMic(object.optBoolean("audio_link_mic"));
            linkMicRoomBean.setRtmpUrl(object.optString("play_rtmp_url"));
            linkMicRoomBean.setFlvUrl(object.optString("play_flv_url"));
            linkMicRoomBean.setHlsUrl(object.optString("play_hls_url"));
        }
        return linkMicRoomBean;
    }
}
