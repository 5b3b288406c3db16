/*
 * Gson-mapped model of the outcome of opening a red packet. It holds whether the user won, a theme
 * name key, and a list of reward items, each with an image URL, a count and a name. Instances come
 * from fromJson, and only the theme name can be changed after parsing.
 */
package com.cs.glive.app.redpacket.data;

import com.cs.glive.utils.GsonUtils;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RedPacketAward {

    @SerializedName("win")
    private boolean win;

    @SerializedName("theme_name_key")
    private String themeName;

    @SerializedName("rewards")
    private List<RewardItem> rewards;

    public boolean isWin() {
        return win;
    }

    public String getThemeName() {
        return themeName;
    }

    public void setThemeName(String themeName) {
        this.themeName = themeName;
    }

    public List<RewardItem> getRewards() {
        return rewards;
    }

    public static RedPacketAward fromJson(String json) {
        return GsonUtils.fromJson(json, RedPacketAward.class);
    }

    /**
     * One reward entry. The amount is read as a long, and the image URL and name are shown as
     * delivered.
     */
    public static final class RewardItem {

        @SerializedName("img_url")
        private String imgUrl;

        @SerializedName("amount")
        private long amount;

        @SerializedName("item_name")
        private String itemName;

        public String getImgUrl() {
            return imgUrl;
        }

        public long getAmount() {
            return amount;
        }

        public String getItemName() {
            return itemName;
        }
    }
}
