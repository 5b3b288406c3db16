/*
 * Mutable Gson payload for a piece of text placed on screen, with a message id, type, text, send
 * time and a position given as x and y percentages. Every field has a getter and setter, and the
 * JSON keys keep an m prefix that the Java field names drop.
 */
package com.cs.glive.app.live.bean.payload;

import com.google.gson.annotations.SerializedName;

public class FloatingText {
    @SerializedName("mId")
    private String messageId;
    @SerializedName("mType")
    private String type;
    /**
     * The position is relative rather than in pixels, and no range check is applied, so any float
     * is kept exactly as sent.
     */
    @SerializedName("mXPercentage")
    private float xPercentage;
    @SerializedName("mYPercentage")
    private float yPercentage;
    @SerializedName("mTextString")
    private String text;
    @SerializedName("mSendTime")
    private long sendTime;

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public float getXPercentage() {
        return xPercentage;
    }

    public void setXPercentage(float xPercentage) {
        this.xPercentage = xPercentage;
    }

    public float getYPercentage() {
        return yPercentage;
    }

    public void setYPercentage(float yPercentage) {
        this.yPercentage = yPercentage;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public long getSendTime() {
        return sendTime;
    }

    public void setSendTime(long sendTime) {
        this.sendTime = sendTime;
    }
}
