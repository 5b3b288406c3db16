/*
 * Holds an anchor title (icon, expiry, title, description) read from JSON, using the keys "title"
 * and "title_describe". It mirrors UserAnchorIssueTitleBean but has its own parcel layout. parse
 * returns null for a null object. getIcon returns the icon only while the expiry is after the
 * synced server time. Only icon and expireTime cross a Parcel, so title and desc come back null
 * after unparcelling.
 */
package com.cs.glive.app.live.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.cs.glive.network.NetworkManager;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import org.json.JSONObject;

public class UserAnchorTitleBean implements Parcelable, Serializable {
    @SerializedName("icon")
    private String icon;

    @SerializedName("expire_time")
    private long expireTime;

    @SerializedName("title")
    private String title;

    @SerializedName("title_describe")
    private String desc;

    /**
     * Strictly greater comparison: an expiry equal to the server time already hides the icon. A
     * missing expiry of 0 hides it for any non-negative server time.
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

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public UserAnchorTitleBean() {
    }

    /**
     * Missing keys give "" for strings and 0 for the expiry.
     */
    public static UserAnchorTitleBean parse(JSONObject json) {
        if (null == json) return null;
        UserAnchorTitleBean bean = new UserAnchorTitleBean();
        bean.setIcon(json.optString("icon"));
        bean.setExpireTime(json.optLong("expire_time"));
        bean.setTitle(json.optString("title"));
        bean.setDesc(json.optString("title_describe"));
        return bean;
    }

    public static final Parcelable.Creator<UserAnchorTitleBean> CREATOR = new Parcelable.Creator<UserAnchorTitleBean>() {

        @Override
        public UserAnchorTitleBean[] newArray(int size) {
            return new UserAnchorTitleBean[size];
        }

        @Override
        public UserAnchorTitleBean createFromParcel(Parcel source) {
            return new UserAnchorTitleBean(source);
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes only the icon, then the expiry. Any field added here must also be read, in the same
     * position, by the private constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(icon);
        dest.writeLong(expireTime);
    }

    /**
     * Reads a string, then a long, matching writeToParcel. title and desc are left null.
     */
    private UserAnchorTitleBean(Parcel source) {
        icon = source.readString();
        expireTime = source.readLong();
    }
}
