/*
 * Holds an anchor's issued title (name, icon, description, expiry) read from JSON or carried
 * across a Parcel. parse returns null for a null object, and RoomBean relies on that to leave its
 * issue title unset. getIcon hides the icon once the expiry is not after the server time from
 * NetworkManager. writeToParcel and the private Parcel constructor must keep the same field order,
 * title, icon, desc, expireTime, or the values are read into the wrong fields.
 */
package com.cs.glive.app.live.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.cs.glive.network.NetworkManager;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import org.json.JSONObject;

public class UserAnchorIssueTitleBean implements Parcelable, Serializable {
    @SerializedName("issue_title")
    private String title;

    @SerializedName("icon")
    private String icon;

    @SerializedName("issue_title_describe")
    private String desc;

    @SerializedName("expire_time")
    private long expireTime;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Returns the icon only while expireTime is strictly greater than the synced server time. A
     * missing expire_time parses as 0, so the icon is hidden for any non-negative server time.
     */
    public String getIcon() {
        long serverTime = NetworkManager.getInstance().syncServerTime();
        return expireTime > serverTime ? icon : null;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public UserAnchorIssueTitleBean() {
    }

    /**
     * Missing keys give "" for strings and 0 for the expiry, so a parsed bean has no null strings.
     */
    public static UserAnchorIssueTitleBean parse(JSONObject json) {
        if (null == json) return null;
        UserAnchorIssueTitleBean bean = new UserAnchorIssueTitleBean();
        bean.setTitle(json.optString("issue_title"));
        bean.setIcon(json.optString("icon"));
        bean.setExpireTime(json.optLong("expire_time"));
        bean.setDesc(json.optString("issue_title_describe"));
        return bean;
    }

    /**
     * Rebuilds beans through the private Parcel constructor, which reads fields in the order
     * writeToParcel wrote them.
     */
    public static final Parcelable.Creator<UserAnchorIssueTitleBean> CREATOR = new Parcelable.Creator<UserAnchorIssueTitleBean>() {

        @Override
        public UserAnchorIssueTitleBean[] newArray(int size) {
            return new UserAnchorIssueTitleBean[size];
        }

        @Override
        public UserAnchorIssueTitleBean createFromParcel(Parcel source) {
            return new UserAnchorIssueTitleBean(source);
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(icon);
        dest.writeString(desc);
        dest.writeLong(expireTime);
    }

    /**
     * The read order must match writeToParcel exactly: three strings, then one long.
     */
    private UserAnchorIssueTitleBean(Parcel source) {
        title = source.readString();
        icon = source.readString();
        desc = source.readString();
        expireTime = source.readLong();
    }
}
