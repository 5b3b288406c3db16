/*
 * Gson model for the reply to opening a box: the box id and the open result, both kept as raw
 * strings under box_id and amazing_box_open_result.
 */
package com.cs.glive.app.amazingbox;

import com.google.gson.annotations.SerializedName;

public class AmazingBoxOpenResult {
    @SerializedName("box_id")
    private String boxId;
    @SerializedName("amazing_box_open_result")
    private String openResult;

    public String getBoxId() {
        return boxId;
    }

    public void setBoxId(String boxId) {
        this.boxId = boxId;
    }

    public String getOpenResult() {
        return openResult;
    }

    public void setOpenResult(String openResult) {
        this.openResult = openResult;
    }
}
