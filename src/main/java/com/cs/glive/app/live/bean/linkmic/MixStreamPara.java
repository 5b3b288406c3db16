/*
 * Parameters of one mix: app id, session id, output stream and input list, plus a fixed interface
 * name and output type 0. Gson serializes them.
 */
package com.cs.glive.app.live.bean.linkmic;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MixStreamPara {

    @SerializedName("interface")
    private String interfaceName = "mix_streamv2.start_mix_stream_advanced";
    @SerializedName("app_id")
    private int appId;
    // 混流事务ID
    @SerializedName("mix_stream_session_id")
    private String mixSessionId;
    // 多路流混成的那路流（目标流）的 streamId, 相当于输出。
    @SerializedName("output_stream_id")
    private String outputStreamId;
    // 需要混流的输入流列表，结构定义参见MixInputStream。
    @SerializedName("input_stream_list")
    private List<MixInputStream> inputStreamList;
    // 输出流的类型，默认值为0
    @SerializedName("output_stream_type")
    private int outputStreamType = 0;

    public void setAppId(int appId) {
        this.appId = appId;
    }

    /**
     * LinkMicSupport passes the main stream id both here and as the output stream id.
     */
    public void setMixSessionId(String mixSessionId) {
        this.mixSessionId = mixSessionId;
    }

    public void setOutputStreamId(String outputStreamId) {
        this.outputStreamId = outputStreamId;
    }

    /**
     * The list holds the main stream first, then the optional overlay, matching layers 1 and 2.
     */
    public void setInputStreamList(List<MixInputStream> inputStreamList) {
        this.inputStreamList = inputStreamList;
    }
}
