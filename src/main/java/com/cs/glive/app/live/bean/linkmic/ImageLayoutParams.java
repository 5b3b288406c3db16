/*
 * Holds where one input picture sits inside a mixed stream. Gson writes it out under the
 * snake_case keys. It has setters only and is filled by LinkMicSupport.
 */
package com.cs.glive.app.live.bean.linkmic;

import com.google.gson.annotations.SerializedName;

public class ImageLayoutParams {
    @SerializedName("image_layer")
    private int imageLayer;
    /**
     * Size and position stay 0 unless set. LinkMicSupport sets them only for the overlay on layer
     * 2, so the main layer goes out with zeros.
     */
    @SerializedName("image_width")
    private int imageWidth;
    @SerializedName("image_height")
    private int imageHeight;
    @SerializedName("location_x")
    private int locationX;
    @SerializedName("location_y")
    private int locationY;

    // 图层id, 从1开始的整数
    public void setImageLayer(int imageLayer) {
        this.imageLayer = imageLayer;
    }

    public void setImageWidth(int imageWidth) {
        this.imageWidth = imageWidth;
    }

    public void setImageHeight(int imageHeight) {
        this.imageHeight = imageHeight;
    }

    public void setLocationX(int locationX) {
        this.locationX = locationX;
    }

    public void setLocationY(int locationY) {
        this.locationY = locationY;
    }
}
