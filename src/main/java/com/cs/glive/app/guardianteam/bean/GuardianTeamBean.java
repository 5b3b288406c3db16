/*
 * Carries the guardian group state for one anchor. Gson fills it from JSON keys, and it moves
 * between screens as a Parcelable, as GuardianJoinDialog does through its arguments Bundle. It
 * nests member, rank, status and quest beans. writeToParcel and the Parcel constructor must move
 * the same nine fields in the same order, since a Parcel holds no field names. getTopMember gives
 * the first entry of the top3 list.
 */
package com.cs.glive.app.guardianteam.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GuardianTeamBean implements Parcelable {

    @SerializedName("top3")
    private List<GuardianTeamMemberBean> members;

    @SerializedName("rank_info")
    private GuardianTeamRankBean rankInfo;

    @SerializedName("in_group")
    private boolean inGroup;

    @SerializedName("price")
    private int price;

    @SerializedName("duration")
    private int duration;

    @SerializedName("my_status")
    private GuardianTeamMemberStatusBean myStatus;

    @SerializedName("group_name")
    private String groupName;

    @SerializedName("announcement")
    private String announcement;

    @SerializedName("quests")
    private List<GuardianTeamTaskBean> quests;

    public boolean isInGroup() {
        return inGroup;
    }

    public List<GuardianTeamMemberBean> getMembers() {
        return members;
    }

    public GuardianTeamRankBean getRankInfo() {
        return rankInfo;
    }

    public int getPrice() {
        return price;
    }

    public int getDuration() {
        return duration;
    }

    public GuardianTeamMemberStatusBean getMyStatus() {
        return myStatus;
    }

    /**
     * Returns null both when top3 was absent from the JSON and when it was an empty list, so
     * callers must check the result before use.
     */
    public GuardianTeamMemberBean getTopMember() {
        if ((members != null) && !members.isEmpty()) {
            return members.get(0);
        }
        return null;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getAnnouncement() {
        return announcement;
    }

    public List<GuardianTeamTaskBean> getQuests() {
        return quests;
    }

    public GuardianTeamBean() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(this.members);
        dest.writeParcelable(this.rankInfo, flags);
        // The boolean travels as one byte, 1 or 0; the reader below turns any nonzero byte back
        // into true.
        dest.writeByte(this.inGroup ? (byte) 1 : (byte) 0);
        dest.writeInt(this.price);
        dest.writeInt(this.duration);
        dest.writeParcelable(this.myStatus, flags);
        dest.writeString(this.groupName);
        dest.writeString(this.announcement);
        dest.writeTypedList(this.quests);
    }

    protected GuardianTeamBean(Parcel in) {
        // Reads must mirror writeToParcel exactly: swapping two lines here, for example price and
        // duration, would hand each field the other's value without any error.
        this.members = in.createTypedArrayList(GuardianTeamMemberBean.CREATOR);
        this.rankInfo = in.readParcelable(GuardianTeamRankBean.class.getClassLoader());
        this.inGroup = in.readByte() != 0;
        this.price = in.readInt();
        this.duration = in.readInt();
        this.myStatus = in.readParcelable(GuardianTeamMemberStatusBean.class.getClassLoader());
        this.groupName = in.readString();
        this.announcement = in.readString();
        this.quests = in.createTypedArrayList(GuardianTeamTaskBean.CREATOR);
    }

    /**
     * Android rebuilds instances through this CREATOR, for example when GuardianJoinDialog reads
     * the bean back from its arguments.
     */
    public static final Parcelable.Creator<GuardianTeamBean> CREATOR = new Parcelable.Creator<GuardianTeamBean>() {
        @Override
        public GuardianTeamBean createFromParcel(Parcel source) {
            return new GuardianTeamBean(source);
        }

        @Override
        public GuardianTeamBean[] newArray(int size) {
            return new GuardianTeamBean[size];
        }
    };
}
