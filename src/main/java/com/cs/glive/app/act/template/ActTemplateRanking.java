/*
 * Holds one user's ranking data. The values are boxed Longs, so a field missing from the JSON
 * stays null and differs from a real zero. The getters turn null into 0 for display, and the has*
 * methods report presence, so the entrance view decides which rows to show.
 */
package com.cs.glive.app.act.template;

import com.google.gson.annotations.SerializedName;

/**
 * 活动模板--排行榜
 */
public class ActTemplateRanking {

    @SerializedName("ranking_type")
    private String rankingType;

    @SerializedName("score")
    private Long score;

    @SerializedName("rank")
    private Long rank;

    @SerializedName("score_behind")
    private Long scoreBehind;

    @SerializedName("score_exceed")
    private Long scoreExceed;

    /**
     * 自己的总分
     */
    public long getScore() {
        if (score == null) {
            return 0;
        }
        return score;
    }

    /**
     * 自己的排名
     */
    public long getRank() {
        if (rank == null) {
            return 0;
        }
        return rank;
    }

    /**
     * 距离前一名的分数差
     */
    public long getScoreBehind() {
        if (scoreBehind == null) {
            return 0;
        }
        return scoreBehind;
    }

    /**
     * 自己比下一名多出来的分数差
     */
    public long getScoreExceed() {
        if (scoreExceed == null) {
            return 0;
        }
        return scoreExceed;
    }

    public boolean hasRank() {
        return rank != null;
    }

    public boolean hasScore() {
        return score != null;
    }

    /**
     * True when either gap is present; the entrance view then picks the exceed value for rank 1
     * and the behind value for every other rank.
     */
    public boolean hasScoreBehindOrExceed() {
        return scoreBehind != null || scoreExceed != null;
    }

    public String getRankingType() {
        return rankingType;
    }
}
