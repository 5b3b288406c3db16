/*
 * Carries one report, serialized by Gson under the keys shown: the kind of object reported, its
 * id, the report type and two feedback texts. VideoReportRequest sets only the first three, so
 * feedback and content keep their empty-string defaults when built this way.
 */
package com.cs.glive.app.shortvideo.common.bean;

import com.google.gson.annotations.SerializedName;

public class ReportInfo {
    /**
     * 对象类型
     */
    @SerializedName("target")
    private int target;
    /**
     * 对象id
     */
    @SerializedName("targetId")
    private String targetId;
    /**
     * 举报类型
     */
    @SerializedName("type")
    private int type;
    /**
     * 多选项类型反馈
     */
    @SerializedName("feedback")
    private String feedback = "";
    /**
     * 文本类型反馈
     */
    @SerializedName("content")
    private String content = "";


    public static class VideoReportRequest{

        private ReportInfo info;

        public VideoReportRequest(int target) {
            info = new ReportInfo();
            info.target = target;
        }

        public VideoReportRequest withTargetId(String targetId) {
            info.targetId = targetId;
            return this;
        }

        public VideoReportRequest withType(int type) {
            info.type = type;
            return this;
        }

        /**
         * Hands out the builder's own instance, so later with-calls on the same builder change the
         * returned object.
         */
        public ReportInfo build() {
            return info;
        }
    }
}
