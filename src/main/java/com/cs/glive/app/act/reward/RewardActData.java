/*
 * Parses the reward activity entrance payload from JSON with Gson and tags it as activity type 3.
 * The next round's countdown arrives as a number of seconds. At parse time the current
 * elapsedRealtime is stamped onto that round, so getRemainingSeconds can later subtract the time
 * that has passed since parsing. elapsedRealtime keeps counting through device sleep and is not
 * moved by wall-clock changes.
 */
package com.cs.glive.app.act.reward;

import android.os.SystemClock;

import com.cs.glive.app.act.ActEntranceConfig;
import com.cs.glive.utils.GsonUtils;
import com.google.gson.annotations.SerializedName;

/**
 * 奖励活动入口数据 (act_type = 3)
 */
public class RewardActData extends ActEntranceConfig {

    @SerializedName("entrance_background_img")
    private String entranceBackgroundImg;

    @SerializedName("current_round")
    private RoundInfo currentRound;

    @SerializedName("next_round")
    private RoundInfo nextRound;

    public String getEntranceBackgroundImg() {
        return entranceBackgroundImg;
    }

    public RoundInfo getCurrentRound() {
        return currentRound;
    }

    public RoundInfo getNextRound() {
        return nextRound;
    }

    /**
     * Returns null when Gson yields null. The stamp is set only for a positive countdown, which
     * matches the guard in getRemainingSeconds.
     */
    public static RewardActData parse(String json) {
        RewardActData data = GsonUtils.fromJson(json, RewardActData.class);
        if (data != null) {
            data.setActType(3);
            if (data.getNextRound() != null && data.getNextRound().getCountdown() > 0) {
                data.getNextRound().setLocalElapsedRealTime(SystemClock.elapsedRealtime());
            }
        }
        return data;
    }

    public static final class RoundInfo {

        @SerializedName("status")
        private String status;

        @SerializedName("countdown")
        private long countdown;

        @SerializedName("local_elapsed_real_time")
        private long localElapsedRealTime;

        public String getStatus() {
            return status;
        }

        public long getCountdown() {
            return countdown;
        }

        /**
         * Example: a countdown of 90 stamped at 10,000 ms and read at 25,500 ms gives passed = 15,
         * since integer division drops the half second, so the result is 75. Once the countdown
         * has run out the result can be zero or negative, so callers check for a value above 0.
         */
        public long getRemainingSeconds() {
            if (countdown > 0) {
                long passed = (SystemClock.elapsedRealtime() - localElapsedRealTime) / 1000;
                return countdown - passed;
            }
            return 0;
        }

        public void setLocalElapsedRealTime(long localElapsedRealTime) {
            this.localElapsedRealTime = localElapsedRealTime;
        }
    }
}
