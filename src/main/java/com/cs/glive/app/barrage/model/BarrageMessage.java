/*
 * Gson model of one barrage shown on screen: the text, its type code, the sender's user info and
 * an optional pre-loaded avatar bitmap. The sender getters fall back to an empty string or level 0
 * when user info is null, so views can read them without checks.
 */
package com.cs.glive.app.barrage.model;

import android.graphics.Bitmap;

import com.cs.glive.app.live.bean.UserInfo;
import com.google.gson.annotations.SerializedName;

public class BarrageMessage {
    @SerializedName("head_pic_bitmap")
    private Bitmap headPicBitmap;
    @SerializedName("message")
    private String message;
    @SerializedName("danmu_type")
    private int danmuType;
    @SerializedName("user_info")
    private UserInfo userInfo;

    /**
     * The bitmap is not set here; it stays null until setHeadPicBitmap is called.
     */
    public BarrageMessage(String message, UserInfo userInfo, int danmuType) {
        this.message = message;
        this.danmuType = danmuType;
        this.userInfo = userInfo;
    }

    public String getUserName() {
        return userInfo == null ? "" : userInfo.getDisplayName();
    }

    public String getMessage() {
        return message;
    }

    public String getUserAvatar() {
        return userInfo == null ? "" : userInfo.getHeadPic();
    }

    public int getUserLevel() {
        return userInfo == null ? 0 : userInfo.getLevel();
    }

    public int getDanmuType() {
        return danmuType;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public Bitmap getHeadPicBitmap() {
        return headPicBitmap;
    }

    public void setHeadPicBitmap(Bitmap headPicBitmap) {
        this.headPicBitmap = headPicBitmap;
    }
}
