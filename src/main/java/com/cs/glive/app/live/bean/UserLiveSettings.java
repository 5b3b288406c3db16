/*
 * Extends the live user info with a user's consumed and received coin totals, praise, speak and
 * rob-box on/off flags, and speech content. parse reads flat snake_case keys and passes everything
 * to the full constructor. The constructor hands the identity fields to the parent and keeps the
 * rest. The Gson names let the same fields map when the class is deserialized by Gson.
 */
package com.cs.glive.app.live.bean;

import com.cs.glive.common.constant.Gender;
import com.google.gson.annotations.SerializedName;

import org.json.JSONObject;

public class UserLiveSettings extends LiveUserInfo {

    @SerializedName("gold_coin_consume")
    private long goldCoinConsume;
    @SerializedName("gold_coin_receive")
    private long goldCoinReceive;
    @SerializedName("praise_on")
    private boolean praiseOn;
    @SerializedName("speak_on")
    private boolean speakOn;
    @SerializedName("speech_content")
    private String speechContent;
    @SerializedName("rob_box_on")
    private boolean robBoxOn;

    public UserLiveSettings(String userId, String name, int level, int starLevel, String headPic,
            Gender gender, long goldCoinConsume, long goldCoinReceive, boolean praiseOn,
            boolean speakOn, String speechContent, boolean robBoxOn) {
        // The parent's last argument, which UserProfile's matching constructor names todayOnline,
        // is passed as an empty string here.
        super(userId, name, level, starLevel, headPic, gender, "");
        this.goldCoinConsume = goldCoinConsume;
        this.goldCoinReceive = goldCoinReceive;
        this.praiseOn = praiseOn;
        this.speakOn = speakOn;
        this.speechContent = speechContent;
        this.robBoxOn = robBoxOn;
    }

    public boolean isPraiseOn() {
        return praiseOn;
    }

    public boolean isSpeakOn() {
        return speakOn;
    }

    public String getSpeechContent() {
        return speechContent;
    }

    public static UserLiveSettings parse(JSONObject jsonObject) {
        // A missing user_id becomes "0" rather than "", unlike the other string keys.
        String userId = jsonObject.optString("user_id", "0");
        String name = jsonObject.optString("name");
        String headPic = jsonObject.optString("headpic");
        String strGender = jsonObject.optString("gender");
        int level = jsonObject.optInt("level");
        int starLevel = jsonObject.optInt("anchor_level");
        long goldCoinConsume = jsonObject.optLong("gold_coin_consume");
        long goldCoinReceive = jsonObject.optLong("gold_coin_receive");
        boolean praiseOn = jsonObject.optBoolean("praise_on");
        // The local speakerOn feeds the speakOn parameter. Arguments are passed in the
        // constructor's exact order, so swapping two booleans would compile silently.
        boolean speakerOn = jsonObject.optBoolean("speak_on");
        boolean robBoxOn = jsonObject.optBoolean("rob_box_on");
        String speechContent = jsonObject.optString("speech_content");
        return new UserLiveSettings(userId, name, level, starLevel, headPic,
                Gender.getGender(strGender), goldCoinConsume, goldCoinReceive, praiseOn, speakerOn,
                speechContent, robBoxOn);
    }
}
