/*
 * Holds one player's PK standing parsed from JSON. The numeric fields are boxed so that a missing
 * key stays null. The has methods report whether a value is present, and the getters turn absence
 * into 0. This lets the view hide a rank, score or gap that was not sent instead of showing 0.
 */
package com.cs.glive.app.act.pk;

import com.cs.glive.utils.GsonUtils;
import com.google.gson.annotations.SerializedName;

public class PkPlayerRank {

    @SerializedName("name")
    private String name;

    @SerializedName("headpic")
    private String headpic;

    @SerializedName("score")
    private Long score;

    @SerializedName("rank")
    private Long rank;

    @SerializedName("score_behind")
    private Long scoreBehind;

    @SerializedName("score_exceed")
    private Long scoreExceed;

    /**
     * A primitive with a -1 default: Gson leaves fields that are absent from the JSON untouched,
     * so a missing key keeps -1, which the view treats as nothing to show.
     */
    @SerializedName("addition")
    private long addition = -1;

    public long getScore() {
        if(score == null){
            return 0L;
        }
        return score;
    }

    public long getRank() {
        if(rank == null){
            return 0L;
        }
        return rank;
    }

    public long getScoreBehind() {
        if(scoreBehind == null){
            return 0L;
        }
        return scoreBehind;
    }

    public long getScoreExceed() {
        if(scoreExceed == null){
            return 0L;
        }
        return scoreExceed;
    }

    public String getName() {
        return name;
    }

    public String getHeadpic() {
        return headpic;
    }

    public boolean hasRank(){
        return rank != null;
    }

    public boolean hasScore(){
        return score != null;
    }

    public boolean hasScoreBehind(){
        return scoreBehind != null;
    }

    public boolean hasScoreExceed(){
        return scoreExceed != null;
    }

    public long getAddition() {
        return addition;
    }

    public static PkPlayerRank fromJson(String json) {
        return json != null ? GsonUtils.fromJson(json, PkPlayerRank.class) : null;
    }
}
