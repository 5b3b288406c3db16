/*
 * State of a contest between two anchors: their ids, names, streaks and received totals, which
 * anchor closed it and whether it closed normally. isTied and isLeading compare the two received
 * totals, and getWinningStreak uses them to pick whose streak to report. The constructor sets only
 * the two totals; the other fields come from JSON or from the few setters.
 */
package com.cs.glive.app.live.bean.payload;

import com.google.gson.annotations.SerializedName;

public class PkSession {
    @SerializedName("anchor_id")
    private String anchorId;
    @SerializedName("other_anchor_id")
    private String otherAnchorId;
    @SerializedName("anchor_name")
    private String anchorName;
    @SerializedName("other_anchor_name")
    private String otherAnchorName;
    @SerializedName("close_anchor_id")
    private String closeAnchorId;
    @SerializedName("streak_num")
    private int streakNum;
    @SerializedName("other_anchor_streak_num")
    private int otherAnchorStreakNum;
    /**
     * Defaults to true, so a session built through the constructor counts as a normal close until
     * setNormalClose(false) is called.
     */
    @SerializedName("normal_close")
    private boolean normalClose = true;
    @SerializedName("received_num")
    private long receivedNum;
    @SerializedName("other_anchor_received_num")
    private long otherAnchorReceivedNum;

    public PkSession(long receivedNum, long otherAnchorReceivedNum) {
        this.receivedNum = receivedNum;
        this.otherAnchorReceivedNum = otherAnchorReceivedNum;
    }

    public String getAnchorId() {
        return anchorId;
    }

    public void setAnchorId(String anchorId) {
        this.anchorId = anchorId;
    }

    public String getOtherAnchorId() {
        return otherAnchorId;
    }

    public long getReceivedNum() {
        return receivedNum;
    }

    public long getOtherAnchorReceivedNum() {
        return otherAnchorReceivedNum;
    }

    public String getAnchorName() {
        return anchorName;
    }

    public void setAnchorName(String anchorName) {
        this.anchorName = anchorName;
    }

    public String getOtherAnchorName() {
        return otherAnchorName;
    }

    public boolean isNormalClose() {
        return normalClose;
    }

    public void setNormalClose(boolean normalClose) {
        this.normalClose = normalClose;
    }

    public String getCloseAnchorId() {
        return closeAnchorId;
    }

    public int getStreakNum() {
        return streakNum;
    }

    public boolean isTied() {
        return receivedNum == otherAnchorReceivedNum;
    }

    /**
     * Compares from this anchor's side and is true only when its total is strictly higher.
     */
    public boolean isLeading() {
        return receivedNum > otherAnchorReceivedNum;
    }

    /**
     * A tie returns 0; otherwise the leader's streak is returned. For example, totals 120 and 80
     * return streakNum, and totals 80 and 120 return otherAnchorStreakNum.
     */
    public int getWinningStreak() {
        if (isTied()) {
            return 0;
        }
        if (isLeading()) {
            return streakNum;
        }
        return otherAnchorStreakNum;
    }

}
