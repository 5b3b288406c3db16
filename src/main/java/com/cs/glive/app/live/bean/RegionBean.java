/*
 * Holds a region's code, name and image URL, which Gson fills from the region_code, region_name
 * and img_url JSON keys; the class exposes getters only.
 */
package com.cs.glive.app.live.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class RegionBean implements Serializable {
    @SerializedName("region_code")
    private String code;
    @SerializedName("region_name")
    private String name;
    @SerializedName("img_url")
    private String imgUrl;

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public String getImgUrl() {
        return imgUrl;
    }
}
