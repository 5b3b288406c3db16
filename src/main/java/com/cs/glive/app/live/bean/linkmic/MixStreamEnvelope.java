/*
 * Top-level body of a mix request: the request object under the interface key, plus a timestamp
 * and an event id, all serialized by Gson.
 */
package com.cs.glive.app.live.bean.linkmic;

import com.google.gson.annotations.SerializedName;

public class MixStreamEnvelope {

    @SerializedName("interface")
    private MixRequestInterface request;
    @SerializedName("timestamp")
    private int timestamp;
    @SerializedName("eventId")
    private int eventId;

    public void setTimestamp(int timestamp) {
        this.timestamp = timestamp; // 秒级时间戳
    }

    public void setEventId(int eventId) {
        this.eventId = eventId; // 请求序列号
    }

    public void setRequest(MixRequestInterface request) {
        this.request = request;
    }
}
