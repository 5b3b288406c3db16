/*
 * Chat payload about a red envelope: its type, the envelope and its creator, the user who opened
 * it with their level, the totals, and that user's gain. Fields are filled only by Gson through
 * parse and exposed through getters. RedEnvelopeInfo.fromMessage copies the envelope part of it.
 */
package com.cs.glive.app.redenvelope.model;

import com.cs.glive.utils.GsonUtils;
import com.google.gson.annotations.SerializedName;

public class RedEnvelopeMessage {
    @SerializedName("msg_type") private String msgType;
    @SerializedName("red_envelope_id") private String redEnvelopeId;
    @SerializedName("create_user_id") private String createUserId;
    @SerializedName("create_user_name") private String createUserName;
    @SerializedName("open_user_id") private String openUserId;
    @SerializedName("open_user_name") private String openUserName;
    @SerializedName("open_user_level") private int openUserLevel;

    /**
     * Numeric keys absent from the JSON stay 0 after parsing, so a zero total or gain cannot be
     * told apart from a missing one.
     */
    @SerializedName("total_gold_coin_amount") private int totalGoldCoinAmount;
    @SerializedName("total_red_envelope_num") private int totalNum;
    @SerializedName("gains_gold_coin") private int gainsGoldCoin;

    public RedEnvelopeMessage() {
        super();
    }

    public String getMsgType() {
        return msgType;
    }

    public String getRedEnvelopeId() {
        return redEnvelopeId;
    }

    public String getCreateUserId() {
        return createUserId;
    }

    public String getCreateUserName() {
        return createUserName;
    }

    public String getOpenUserId() {
        return openUserId;
    }

    public String getOpenUserName() {
        return openUserName;
    }

    public int getOpenUserLevel() {
        return openUserLevel;
    }

    public int getTotalGoldCoinAmount() {
        return totalGoldCoinAmount;
    }

    public int getTotalNum() {
        return totalNum;
    }

    public int getGainsGoldCoin() {
        return gainsGoldCoin;
    }

    /**
     * Parsing is left entirely to GsonUtils; nothing here checks the message type.
     */
    public static RedEnvelopeMessage parse(String content) {
        return GsonUtils.fromJson(content, RedEnvelopeMessage.class);
    }
}
