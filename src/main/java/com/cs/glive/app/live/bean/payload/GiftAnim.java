/*
 * Holds the state for one gift animation on its way to the screen. The JSON part names the gift,
 * the animation id, the sending user, the gift details, an animation type and a progress value.
 * Three more fields hold runtime rendering objects (bitmaps, an AmazingBoxDrawResult and an
 * EffectRenderer), which callers attach through setters after construction. getAnimId falls back
 * to the gift id, so an object read from JSON that carries only gift_id still yields an id.
 */
package com.cs.glive.app.live.bean.payload;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.cs.glive.app.amazingbox.AmazingBoxDrawResult;
import com.cs.glive.app.live.bean.UserInfo;
import com.cs.glive.app.live.effect.EffectRenderer;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GiftAnim {
    @SerializedName("gift_id")
    private String giftId;
    @SerializedName("anim_id")
    private String animId;
    @SerializedName("user_info")
    private UserInfo userInfo;
    @SerializedName("gift_msg")
    private GiftInfo gift;
    @SerializedName("anim_type")
    private int animType;
    @SerializedName("progress")
    private float progress;
    @Expose(
            serialize = false,
            deserialize = false
    )
    private List<Bitmap> bitmaps;
    @Expose(
            serialize = false,
            deserialize = false
    )
    private AmazingBoxDrawResult animResource;
    @Expose(
            serialize = false,
            deserialize = false
    )
    private EffectRenderer animView;

    /**
     * Both ids get the same value, so getAnimId returns it whichever field it ends up reading.
     */
    public GiftAnim(String animId) {
        this.animId = animId;
        this.giftId = animId;
    }

    public String getAnimId() {
        return !TextUtils.isEmpty(animId) ? animId : giftId;
    }

    public float getProgress() {
        return progress;
    }

    public void setProgress(float progress) {
        this.progress = progress;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public GiftInfo getGift() {
        return gift;
    }

    public void setGift(GiftInfo gift) {
        this.gift = gift;
    }

    public int getAnimType() {
        return animType;
    }

    public void setAnimType(int animType) {
        this.animType = animType;
    }

    /**
     * Type 0, which is also the int default when anim_type is absent, counts as the default
     * animation.
     */
    public boolean isDefaultAnim() {
        return animType == 0;
    }

    public List<Bitmap> getBitmaps() {
        return bitmaps;
    }

    public void setBitmaps(List<Bitmap> bitmaps) {
        this.bitmaps = bitmaps;
    }

    public AmazingBoxDrawResult getAnimResource() {
        return animResource;
    }

    public void setAnimResource(AmazingBoxDrawResult animResource) {
        this.animResource = animResource;
    }

    public EffectRenderer getAnimView() {
        return animView;
    }

    public void setAnimView(EffectRenderer animView) {
        this.animView = animView;
    }
}
