/*
 * Carries one chat party's data, filled by Gson through the SerializedName keys, and moves it
 * between Android components as a Parcelable. The two title icon getters return null once the
 * matching expire time is no longer ahead of the server time from NetworkManager. Parceling writes
 * and reads the fields in one fixed order. The two expire times are not part of the parcel.
 */
package com.cs.glive.app.shortmsg.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.cs.glive.network.NetworkManager;
import com.google.gson.annotations.SerializedName;

public class ChatBean implements Parcelable {
    /**
     * Each SerializedName string is the JSON key Gson maps onto the field below, so the field can
     * be renamed while parsing keeps working, but changing the key changes which JSON value is
     * read.
     */
    @SerializedName("userAction")
    private int userAction;
    @SerializedName("userId")
    private String userId;
    @SerializedName("nickName")
    private String nickName;
    @SerializedName("param")
    private String param;
    @SerializedName("userHeadPic")
    private String userHeadPic;
    @SerializedName("relationship")
    private int relationship;

    @SerializedName("userTitleIcon")
    private String userTitleIcon;
    /**
     * Compared against syncServerTime() in getUserTitleIcon; the icon is returned only while this
     * value is strictly greater.
     */
    @SerializedName("userTitleExpireTime")
    private long userTitleExpireTime;
    @SerializedName("senderTitleIcon")
    private String senderTitleIcon;
    @SerializedName("senderTitleExpireTime")
    private long senderTitleExpireTime;

    /**
     * No-arg constructor for building an empty bean and filling it through the setters.
     */
    public ChatBean() {
    }

    public int getUserAction() {
        return userAction;
    }

    public void setUserAction(int userAction) {
        this.userAction = userAction;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getParam() {
        return param;
    }

    public void setParam(String param) {
        this.param = param;
    }

    public String getUserHeadPic() {
        return userHeadPic;
    }

    public void setUserHeadPic(String userHeadPic) {
        this.userHeadPic = userHeadPic;
    }

    public String getUserTitleIcon() {
        // Example: an expire time of 5000 against a server time of 4000 returns the icon; at a
        // server time of 5000 or later it returns null, because the test is strict.
        if (userTitleExpireTime > NetworkManager.getInstance().syncServerTime()) {
            return userTitleIcon;
        }
        return null;
    }

    public void setUserTitleIcon(String userTitleIcon) {
        this.userTitleIcon = userTitleIcon;
    }

    public String getSenderTitleIcon() {
        // Same strict expiry rule as getUserTitleIcon, applied to the sender's icon and expire
        // time.
        if (senderTitleExpireTime > NetworkManager.getInstance().syncServerTime()) {
            return senderTitleIcon;
        }
        return null;
    }

    public void setSenderTitleIcon(String senderTitleIcon) {
        this.senderTitleIcon = senderTitleIcon;
    }

    public void setUserTitleExpireTime(long userTitleExpireTime) {
        this.userTitleExpireTime = userTitleExpireTime;
    }

    public void setSenderTitleExpireTime(long senderTitleExpireTime) {
        this.senderTitleExpireTime = senderTitleExpireTime;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.userAction);
        dest.writeString(this.userId);
        dest.writeString(this.nickName);
        dest.writeString(this.param);
        dest.writeString(this.userHeadPic);
        dest.writeString(this.userTitleIcon);
        dest.writeString(this.senderTitleIcon);
        dest.writeInt(this.relationship);
    }

    /**
     * Reads the fields in the order they were written; userTitleExpireTime and
     * senderTitleExpireTime stay 0, since neither is in the parcel.
     */
    protected ChatBean(Parcel in) {
        this.userAction = in.readInt();
        this.userId = in.readString();
        this.nickName = in.readString();
        this.param = in.readString();
        this.userHeadPic = in.readString();
        this.userTitleIcon = in.readString();
        this.senderTitleIcon = in.readString();
        this.relationship = in.readInt();
    }

    /**
     * Creator the Android framework calls to rebuild ChatBean instances and arrays from a Parcel.
     */
    public static final Parcelable.Creator<ChatBean> CREATOR = new Parcelable.Creator<ChatBean>() {
        @Override
        public ChatBean createFromParcel(Parcel source) {
            return new ChatBean(source);
        }

        @Override
        public ChatBean[] newArray(int size) {
            return new ChatBean[size];
        }
    };
}
