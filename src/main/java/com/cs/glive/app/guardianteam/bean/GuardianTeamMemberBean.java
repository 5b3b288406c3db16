/*
 * Parcelable holder of one top member's user id and avatar URL, filled by Gson from the keys
 * user_id and headpic. writeToParcel and the Parcel constructor must handle the two strings in the
 * same order, userId then avatar, or a round trip swaps them.
 */
package com.cs.glive.app.guardianteam.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * One of a guardian team's top members ("top3"), shown by its avatar in the team's header.
 */
public class GuardianTeamMemberBean implements Parcelable {

    @SerializedName("user_id")
    private String userId;

    @SerializedName("headpic")
    private String avatar;

    public String getAvatar() {
        return avatar;
    }

    /**
     * Gson uses this no-argument constructor when it creates instances.
     */
    public GuardianTeamMemberBean() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.userId);
        dest.writeString(this.avatar);
    }

    protected GuardianTeamMemberBean(Parcel in) {
        this.userId = in.readString();
        this.avatar = in.readString();
    }

    public static final Creator<GuardianTeamMemberBean> CREATOR = new Creator<GuardianTeamMemberBean>() {
        @Override
        public GuardianTeamMemberBean createFromParcel(Parcel source) {
            return new GuardianTeamMemberBean(source);
        }

        @Override
        public GuardianTeamMemberBean[] newArray(int size) {
            return new GuardianTeamMemberBean[size];
        }
    };
}
