/*
 * Read-only Gson payload with a room's member count, praise count and anchor diamond count, all
 * held as long and 0 when their keys are absent.
 */
package com.cs.glive.app.live.bean.payload;

import com.google.gson.annotations.SerializedName;

public class RoomStats {
    @SerializedName("member_num")
    private long memberNum;
    @SerializedName("praise_num")
    private long praiseNum;
    @SerializedName("anchor_diamond_num")
    private long anchorDiamondNum;

    public long getAnchorDiamondNum() {
        return anchorDiamondNum;
    }

    public long getPraiseNum() {
        return praiseNum;
    }

    public long getMemberNum() {
        return memberNum;
    }
}
