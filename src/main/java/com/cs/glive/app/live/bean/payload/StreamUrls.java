/*
 * Gson payload with RTMP, FLV and HLS play URLs for a stream. All three have setters, but only the
 * FLV URL can be read back through a getter.
 */
package com.cs.glive.app.live.bean.payload;

import com.google.gson.annotations.SerializedName;

public class StreamUrls {
    @SerializedName("play_rtmp_url")
    private String rtmpUrl;
    @SerializedName("play_flv_url")
    private String flvUrl;
    @SerializedName("play_hls_url")
    private String hlsUrl;
    public void setRtmpUrl(String rtmpUrl) {
        this.rtmpUrl = rtmpUrl;
    }

    public String getFlvUrl() {
        return flvUrl;
    }

    public void setFlvUrl(String flvUrl) {
        this.flvUrl = flvUrl;
    }

    public void setHlsUrl(String hlsUrl) {
        this.hlsUrl = hlsUrl;
    }
}
