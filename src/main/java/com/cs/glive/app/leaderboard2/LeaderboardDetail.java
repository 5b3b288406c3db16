/*
 * Extends the basic leaderboard record with the top-three and nearby ranking lists parsed from
 * JSON, plus a time offset worked out once at parse time. Only parseWithOffset sets that offset;
 * an instance built any other way keeps it at zero.
 */
package com.cs.glive.app.leaderboard2;

import com.cs.glive.app.live.bean.RankUserBean;
import com.cs.glive.utils.GsonUtils;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

@SuppressWarnings("unused")
public class LeaderboardDetail extends LeaderboardEntry {

    @SerializedName ("top3_rankings")
    private List<RankUserBean> top3Rankings;
    @SerializedName ("near_rankings")
    private List<RankUserBean> nearRankings;

    @Expose (serialize = false, deserialize = false)
    private long timeOffset;

    public List<RankUserBean> getNearRankings() {
        return nearRankings;
    }

    public List<RankUserBean> getTop3Rankings() {
        return top3Rankings;
    }

    public long getTimeOffset() {
        return timeOffset;
    }

    public static LeaderboardDetail parseWithOffset(String json, long clientNow) {
        LeaderboardDetail entry = GsonUtils.fromJson(json, LeaderboardDetail.class);
        if (entry != null) {
            // Offset is the server end time minus the client clock, e.g. end 1,000,500 and
            // clientNow 1,000,000 give 500; a negative value means the end time is already behind
            // clientNow.
            entry.timeOffset = entry.getEndTime() - clientNow;
        }

        return entry;
    }
}
