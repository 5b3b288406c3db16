/*
 * Gson model of a single reward, holding only the image URL from img_url.
 */
package com.cs.glive.app.act.model;

import com.google.gson.annotations.SerializedName;

public class RewardItem{
    public String getImageUrl() {
        return imageUrl;
    }

    @SerializedName("img_url")
    private String imageUrl;

}
