/*
 * Parcelable holder of the user's fan level, experience, experience needed for the next level and
 * seconds remaining, filled by Gson and passed between components as a Parcel. A Parcel carries no
 * field names, only values in sequence, so writeToParcel and the Parcel constructor must list the
 * four ints in the same order and change together.
 */
package com.cs.glive.app.guardianteam.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * The signed-in user's membership in a guardian team ("my_status"): the fan level, the
 * experience held against what the next level needs, and the seconds left until it expires.
 */
public class GuardianTeamMemberStatusBean implements Parcelable {

    @SerializedName("level")
    private int level;

    @SerializedName("exp")
    private int exp;

    @SerializedName("level_up_exp")
    private int levelUpExp;

    /**
     * An int holds the JSON number directly; a value beyond the int range would fail to parse in
     * Gson rather than wrap.
     */
    @SerializedName("remaining_seconds")
    private int remainingSeconds;

    public int getLevel() {
        return level;
    }

    public int getExp() {
        return exp;
    }

    public int getLevelUpExp() {
        return levelUpExp;
    }

    public int getRemainingSeconds() {
        return remainingSeconds;
    }

    public GuardianTeamMemberStatusBean() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is level, exp, levelUpExp, remainingSeconds, matching the reads in the
        // Parcel constructor one for one.
        dest.writeInt(this.level);
        dest.writeInt(this.exp);
        dest.writeInt(this.levelUpExp);
        dest.writeInt(this.remainingSeconds);
    }

    protected GuardianTeamMemberStatusBean(Parcel in) {
        this.level = in.readInt();
        this.exp = in.readInt();
        this.levelUpExp = in.readInt();
        this.remainingSeconds = in.readInt();
    }

    /**
     * Android looks up a public static field named exactly CREATOR to rebuild the object from a
     * Parcel.
     */
    public static final Creator<GuardianTeamMemberStatusBean> CREATOR = new Creator<GuardianTeamMemberStatusBean>() {
        @Override
        public GuardianTeamMemberStatusBean createFromParcel(Parcel source) {
            return new GuardianTeamMemberStatusBean(source);
        }

        @Override
        public GuardianTeamMemberStatusBean[] newArray(int size) {
            return new GuardianTeamMemberStatusBean[size];
        }
    };
}
