/*
 * Payload naming a user and an audio link flag, plus a reason string. Only JSON can fill the
 * reason, since the constructor sets just the first two fields.
 */
package com.cs.glive.app.live.bean.payload;

import com.google.gson.annotations.SerializedName;

public class UserLinkMic {
    @SerializedName("user_id")
    private String userId;
    @SerializedName("audio_link_mic")
    private boolean audioLinkMic;
    @SerializedName("reason")
    private String reason;

    public String getUserId() {
        return userId;
    }

    public UserLinkMic(String userId, boolean audioLinkMic) {
        this.userId = userId;
        this.audioLinkMic = audioLinkMic;
    }

    public boolean isAudioLinkMic() {
        return audioLinkMic;
    }

    public String getReason() {
        return reason;
    }
}
