/*
 * One user's winnings from a red envelope, parsed from JSON or built through setters. The lucky
 * list adapter shows its name, avatar, coins and top-winner flag. RedEnvelopePresenter credits the
 * gain to the local profile and forwards the winner to the chat room.
 */
package com.cs.glive.app.redenvelope.model;

import com.cs.glive.utils.GsonUtils;
import com.google.gson.annotations.SerializedName;

public class RedEnvelopeWinner {
    @SerializedName("user_id") private String userId;
    @SerializedName("name") private String name;
    @SerializedName("headpic") private String headPic;
    @SerializedName("create_user_name") private String createUserName;
    @SerializedName("gains_gold_coin") private int gainsGoldCoin;
    /**
     * topWinner and headPic have no setters, so only parsing can set them.
     */
    @SerializedName("top_winner") private boolean topWinner;

    public RedEnvelopeWinner() {
        super();
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setGainsGoldCoin(int gainsGoldCoin) {
        this.gainsGoldCoin = gainsGoldCoin;
    }

    public String getName() {
        return name;
    }

    public String getHeadPic() {
        return headPic;
    }

    public int getGainsGoldCoin() {
        return gainsGoldCoin;
    }

    public boolean isTopWinner() {
        return topWinner;
    }

    public void setCreateUserName(String createUserName) {
        this.createUserName = createUserName;
    }

    public String getCreateUserName() {
        return createUserName;
    }

    public static RedEnvelopeWinner parse(String content) {
        return GsonUtils.fromJson(content, RedEnvelopeWinner.class);
    }
}
