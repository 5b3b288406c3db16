/*
 * Parcelable holder of a team's rank, contribution, score_behind value and member count, filled by
 * Gson and passed between components as a Parcel. The fields mix int and long, so writeToParcel
 * and the Parcel constructor must match in both order and width: rank as int, contribution and
 * tipRank as long, memberCount as int. Reading a long where an int was written shifts every later
 * value.
 */
package com.cs.glive.app.guardianteam.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A guardian team's place among all teams ("rank_info"): its rank (0 when unranked), the
 * contribution it holds, how far it trails the team above, and its member count.
 */
public class GuardianTeamRankBean implements Parcelable {

    @SerializedName("rank")
    private int rank;

    @SerializedName("contribution")
    private long contribution;

    /**
     * tipRank holds the JSON key score_behind.
     */
    @SerializedName("score_behind")
    private long tipRank;

    @SerializedName("member_count")
    private int memberCount;

    public int getRank() {
        return rank;
    }

    public long getContribution() {
        return contribution;
    }

    public long getTipRank() {
        return tipRank;
    }

    public int getMemberCount() {
        return memberCount;
    }

    public GuardianTeamRankBean() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each write's type must match the paired read in the Parcel constructor, e.g. writeLong
        // here for contribution needs readLong there.
        dest.writeInt(this.rank);
        dest.writeLong(this.contribution);
        dest.writeLong(this.tipRank);
        dest.writeInt(this.memberCount);
    }

    protected GuardianTeamRankBean(Parcel in) {
        this.rank = in.readInt();
        this.contribution = in.readLong();
        this.tipRank = in.readLong();
        this.memberCount = in.readInt();
    }

    public static final Creator<GuardianTeamRankBean> CREATOR = new Creator<GuardianTeamRankBean>() {
        @Override
        public GuardianTeamRankBean createFromParcel(Parcel source) {
            return new GuardianTeamRankBean(source);
        }

        @Override
        public GuardianTeamRankBean[] newArray(int size) {
            return new GuardianTeamRankBean[size];
        }
    };
}
