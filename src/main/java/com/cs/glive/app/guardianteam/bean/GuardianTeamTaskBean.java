/*
 * Describes one guardian group quest. Gson reads it from JSON, and it travels inside
 * GuardianTeamBean's parcel through the CREATOR that createTypedArrayList uses. Quest type and
 * status arrive as plain strings, and the is* helpers compare them against the constants declared
 * here.
 */
package com.cs.glive.app.guardianteam.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class GuardianTeamTaskBean implements Parcelable{

    /**
     * The only status constant; every other status value, known or not, counts as done.
     */
    public static final String TASK_STATUS_UNDONE = "UNDONE";

    public static final String TASK_TYPE_CHECK_IN = "CHECK_IN";
    public static final String TASK_TYPE_SEND_GIFT = "SEND_GIFT";
    public static final String TASK_TYPE_RENEWAL = "RENEWAL";

    @SerializedName("quest_id")
    private String questId;

    @SerializedName("anchor_id")
    private String anchorId;

    @SerializedName("quest_name")
    private String questName;

    @SerializedName("quest_type")
    private String questType;

    @SerializedName("contribution")
    private String contribution;

    @SerializedName("status")
    private String status;

    /**
     * Calling equals on the constant yields false, instead of throwing, when quest_type was
     * missing and questType is null; the other type checks work the same way.
     */
    public boolean isCheckIn() {
        return (TASK_TYPE_CHECK_IN.equals(questType));
    }

    public boolean isSendGift() {
        return (TASK_TYPE_SEND_GIFT.equals(questType));
    }

    public boolean isRenewal(){
        return (TASK_TYPE_RENEWAL.equals(questType));
    }

    /**
     * A null status also counts as done, since only an exact UNDONE match returns false: status
     * DONE or null gives true, and UNDONE gives false.
     */
    public boolean isDone(){
        return !(TASK_STATUS_UNDONE.equals(status));
    }

    public String getQuestId() {
        return questId;
    }

    public String getQuestName() {
        return questName;
    }

    public String getContribution() {
        return contribution;
    }

    public String getStatus() {
        return status;
    }

    public GuardianTeamTaskBean() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // anchorId has no getter but is still parceled; the Parcel constructor must read the six
        // strings back in this same order.
        dest.writeString(this.questId);
        dest.writeString(this.anchorId);
        dest.writeString(this.questName);
        dest.writeString(this.questType);
        dest.writeString(this.contribution);
        dest.writeString(this.status);
    }

    protected GuardianTeamTaskBean(Parcel in) {
        this.questId = in.readString();
        this.anchorId = in.readString();
        this.questName = in.readString();
        this.questType = in.readString();
        this.contribution = in.readString();
        this.status = in.readString();
    }

    public static final Creator<GuardianTeamTaskBean> CREATOR = new Creator<GuardianTeamTaskBean>() {
        @Override
        public GuardianTeamTaskBean createFromParcel(Parcel source) {
            return new GuardianTeamTaskBean(source);
        }

        @Override
        public GuardianTeamTaskBean[] newArray(int size) {
            return new GuardianTeamTaskBean[size];
        }
    };
}
