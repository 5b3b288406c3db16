/*
 * Maps one activity task from JSON: its id, its status string, its progress, its threshold, its
 * coin reward and optional AttachInfo details. Status is compared as plain strings, "WAIT",
 * "DURING" and "COMPLETED", through the is* methods. Status and progress have setters so that a
 * task group can reset them without a fresh server response.
 */
package com.cs.glive.app.act.template;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

/**
 * 活动详情页-任务列表
 */
public class ActTemplateTaskBean {

    @SerializedName("task_id")
    private String taskId;          //任务id

    /**
     * Any value other than the three known strings makes all three is* checks return false.
     */
    @SerializedName("status")
    private String status;          //任务状态

    @SerializedName("progress")
    private int progress;           //任务进度

    @SerializedName("threshold")
    private int threshold;          //关联的门槛

    @SerializedName("reward_vcoin")
    @Keep
    private int rewardVcoin;

    @SerializedName("vcoin_name")
    @Keep
    private String vcoinName;

    @SerializedName("attach_info")
    private AttachInfo attachInfo;

    public String getTaskId() {
        return taskId;
    }

    public int getThreshold() {
        return threshold;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getProgress() {
        return progress;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public AttachInfo getAttachInfo() {
        return attachInfo;
    }

    public boolean isWait() {
        return "WAIT".equals(status);
    }

    public boolean isDuring() {
        return "DURING".equals(status);
    }

    public boolean isCompleted() {
        return "COMPLETED".equals(status);
    }

    /**
     * 任务附加信息
     */
    public static class AttachInfo {

        @SerializedName("barrage_type")
        private String barrageType;

        @SerializedName("gift_id")
        private String giftId;

        @SerializedName("gift_img_url")
        private String giftImgUrl;

        @SerializedName("condition")
        private Integer condition;

        public Integer getCondition() {
            return condition;
        }

        public String getBarrageType() {
            return barrageType;
        }

        public String getGiftId() {
            return giftId;
        }

        public void setGiftImgUrl(String giftImgUrl) {
            this.giftImgUrl = giftImgUrl;
        }

        /**
         * Two infos can be equal only if this one's condition is non-null and equals the other's.
         * barrageType and giftId are compared only when this side's value is non-null, and
         * giftImgUrl never counts.
         */
        @Override
        public boolean equals(Object obj) {
            if (obj == null) {
                return false;
            }
            if (!(obj instanceof AttachInfo)) {
                return false;
            }
            AttachInfo info = (AttachInfo) obj;
            boolean result = false;
            if (condition != null) {
                result = condition.equals(info.condition);
            }
            if (barrageType != null) {
                result = result && barrageType.equals(info.barrageType);
            }
            if (giftId != null) {
                result = result && giftId.equals(info.giftId);
            }
            return result;
        }
    }

}
