/*
 * Holds a user's sign-in state and builds it from an org.json object. That state covers whether
 * today is signed, the consecutive and cumulative day counts, a make_up flag and a per-day reward
 * list. fromJson reads each field with opt* defaults and parses each day_infos entry through
 * DayReward.fromJson, skipping entries that yield null. It then sorts the rewards by day before
 * attaching them, so list position follows cycle order. The Gson annotations name the same keys,
 * but fromJson reads them by hand and does not use them.
 */
package com.cs.glive.app.signin.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SignInData {

    @SerializedName("signed")
    private boolean signed;
    @SerializedName("consecutive_days")
    private int consecutiveDays;
    @SerializedName("cumulative_days")
    private int cumulativeDays;
    @SerializedName("make_up")
    private boolean makeUp;
    @SerializedName("day_infos")
    private List<DayReward> dayInfos;

    /**
     * cumulativeDays and dayInfos are not set here; fromJson fills them through the setters
     * afterwards, so an instance built directly has a null reward list until setDayInfos is
     * called.
     */
    public SignInData(boolean signed, int consecutiveDays, boolean makeUp) {
        this.signed = signed;
        this.consecutiveDays = consecutiveDays;
        this.makeUp = makeUp;
    }

    public boolean isSigned() {
        return signed;
    }

    //return value: 1,2,3,4,5,6,7,0
    public int getNextDayIndex() {
        // Signed with 3 consecutive days gives 3, the day just done; unsigned with 3 gives 4, the
        // day to sign next. Unsigned with 7 gives 8 % 8 = 0.
        return (isSigned() ? getConsecutiveDays() : getConsecutiveDays() + 1) % 8;
    }

    public int getConsecutiveDays() {
        return consecutiveDays;
    }

    public boolean isMakeUp() {
        return makeUp;
    }

    public int getCumulativeDays() {
        return cumulativeDays;
    }

    public void setCumulativeDays(int cumulativeDays) {
        this.cumulativeDays = cumulativeDays;
    }

    public List<DayReward> getDayInfos() {
        return dayInfos;
    }

    public void setDayInfos(List<DayReward> dayInfos) {
        this.dayInfos = dayInfos;
    }

    public static SignInData fromJson(JSONObject jsonObject) {
        // Missing or mistyped keys fall back to false and 0 instead of throwing, so a partial
        // payload still yields an object.
        boolean signed = jsonObject.optBoolean("signed");
        int consecutiveDays = jsonObject.optInt("consecutive_days");
        int cumulativeDays = jsonObject.optInt("cumulative_days");
        boolean makeUp = jsonObject.optBoolean("make_up");
        JSONArray dayInfosJsonArray = jsonObject.optJSONArray("day_infos");
        List<DayReward> dayInfos = new ArrayList<>();
        // An absent day_infos key leaves the reward list empty but not null.
        if (dayInfosJsonArray != null) {
            for (int i = 0; i < dayInfosJsonArray.length(); i++) {
                // optJSONObject gives null for an element that is not an object,
                // DayReward.fromJson then returns null, and the entry is dropped.
                DayReward reward = DayReward.fromJson(dayInfosJsonArray.optJSONObject(i));
                if (reward != null) {
                    dayInfos.add(reward);
                }
            }
        }
        SignInData signInData = new SignInData(signed, consecutiveDays, makeUp);
        signInData.setCumulativeDays(cumulativeDays);
        // Server order does not matter: days 3, 1, 2 become 1, 2, 3, which lets SignInRewardView
        // take the reward for day n at position n - 1.
        Collections.sort(dayInfos, new Comparator<DayReward>() {
            @Override
            public int compare(DayReward o1, DayReward o2) {
                return o1.getDay() - o2.getDay();
            }
        });
        signInData.setDayInfos(dayInfos);
        return signInData;
    }

    /**
     * One day of the reward cycle: its day number, the item and amount granted, whether that day
     * is already signed, and how the item expires.
     */
    public static class DayReward {

        @SerializedName("day")
        private int day;
        @SerializedName("item_type")
        private String itemType;
        @SerializedName("item_module")
        private String itemModule;
        @SerializedName("item_id")
        private String itemId;
        @SerializedName("item_name")
        private String itemName;
        @SerializedName("img_url")
        private String imgUrl;
        @SerializedName("amount")
        private int amount;
        @SerializedName("signed")
        private boolean signed;
        @SerializedName("expire_type")
        private String expireType;
        @SerializedName("expire_days")
        private int expireDays;
        @SerializedName("expire_seconds")
        private int expireSeconds;

        public int getDay() {
            return day;
        }

        public String getItemId() {
            return itemId;
        }

        public String getItemName() {
            return itemName;
        }

        public String getImgUrl() {
            return imgUrl;
        }

        public int getAmount() {
            return amount;
        }

        public boolean isSigned() {
            return signed;
        }

        public String getItemModule() {
            return itemModule;
        }

        public String getExpireType() {
            return expireType;
        }

        public int getExpireSeconds() {
            return expireSeconds;
        }

        /**
         * Returns null only for a null object. Missing string keys become empty strings through
         * optString, so getItemModule can be switched on without a null check. expireSeconds is
         * read from the valid_seconds key, not the expire_seconds key named in its annotation.
         */
        public static DayReward fromJson(JSONObject jsonObject) {
            if (jsonObject != null) {
                DayReward dayReward = new DayReward();
                dayReward.day = jsonObject.optInt("day");
                dayReward.amount = jsonObject.optInt("amount");
                dayReward.itemType = jsonObject.optString("item_type");
                dayReward.itemName = jsonObject.optString("item_name");
                dayReward.itemModule = jsonObject.optString("item_module");
                dayReward.itemId = jsonObject.optString("item_id");
                dayReward.imgUrl = jsonObject.optString("img_url");
                dayReward.signed = jsonObject.optBoolean("signed");
                dayReward.expireType = jsonObject.optString("expire_type");
                dayReward.expireDays = jsonObject.optInt("expire_days");
                dayReward.expireSeconds = jsonObject.optInt("valid_seconds");
                return dayReward;
            } else {
                return null;
            }
        }

    }

}
