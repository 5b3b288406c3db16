/*
 * One input of a stream mix: the stream id plus its picture layout. LinkMicSupport builds it, and
 * Gson writes it as one entry of input_stream_list.
 */
package com.cs.glive.app.live.bean.linkmic;

import com.google.gson.annotations.SerializedName;

public class MixInputStream {
    @SerializedName("input_stream_id")
    private String inputStreamId;
    @SerializedName("layout_params")
    private ImageLayoutParams layoutParams;

    /**
     * @param inputStreamId 请求混流时需要使用的每路 streamId （由主播推流地址生成）
     */
    public void setInputStreamId(String inputStreamId) {
        this.inputStreamId = inputStreamId;
    }

    public void setLayoutParams(ImageLayoutParams layoutParams) {
        this.layoutParams = layoutParams;
    }
}
