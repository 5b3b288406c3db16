/*
 * One red envelope as queued and shown in the live room, built either from its own JSON or from a
 * RedEnvelopeMessage. Only the id, the creator name and the index can be read back.
 */
package com.cs.glive.app.redenvelope.model;

import com.cs.glive.utils.GsonUtils;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RedEnvelopeInfo {
    @SerializedName("red_envelope_id") private String id;
    @SerializedName("create_user_id") private String createUserId;
    @SerializedName("create_user_name") private String createUserName;

    @SerializedName("total_gold_coin") private int totalGoldCoin;
    @SerializedName("total_red_envelope_num") private int totalNum;

    /**
     * index has no JSON name; it starts at -1 and changes only through setIndex.
     */
    @Expose(serialize = false, deserialize = false) private int index = -1;

    public RedEnvelopeInfo() {

    }

    public String getId() {
        return id;
    }

    public String getCreateUserName() {
        return createUserName;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public static RedEnvelopeInfo parse(String content) {
        return GsonUtils.fromJson(content, RedEnvelopeInfo.class);
    }

    public static RedEnvelopeInfo fromMessage(RedEnvelopeMessage message) {
        RedEnvelopeInfo rdEnvelope = new RedEnvelopeInfo();
        // A null message yields an envelope with null ids and zero totals rather than null.
        if (message != null) {
            rdEnvelope.id = message.getRedEnvelopeId();
            rdEnvelope.createUserId = message.getCreateUserId();
            rdEnvelope.createUserName = message.getCreateUserName();
            // The message's total_gold_coin_amount value lands in this class's total_gold_coin
            // field.
            rdEnvelope.totalGoldCoin = message.getTotalGoldCoinAmount();
            rdEnvelope.totalNum = message.getTotalNum();
        }
        return rdEnvelope;
    }
}
