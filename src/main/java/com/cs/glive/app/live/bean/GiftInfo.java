/*
 * Holds one gift's catalogue entry, built from server JSON by parse. Predicate methods compare the
 * type, animation and coin strings with the constants below. The superscript badge is timed
 * against SystemClock.elapsedRealtime from the moment its duration is set. markStaleIfChanged and
 * invalidateCache keep the stale flag in step with the set of updated gift ids held by
 * GiftListManager. Per-anchor and per-country maps give the gift's sort rank, with -1 when there
 * is none.
 */
package com.cs.glive.app.live.bean;

import android.os.SystemClock;
import android.text.TextUtils;

import com.cs.glive.LiveApplication;
import com.cs.glive.common.constant.AppConstants;
import com.cs.glive.manager.GiftListManager;
import com.cs.glive.manager.MultiLanguageManager;
import com.cs.glive.utils.ImageLoader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class GiftInfo {

    private String giftId;
    private String giftName;
    private String giftDescription;
    private int originPrice;
    /**
     * Stays -1 when the JSON has no discount, because parse uses -1 as the optInt fallback.
     */
    private int discount = -1;
    private String animType;
    private int playDuration;
    private int minLevel;
    private int minShowLevel;
    private String imgUrl;
    private String localPath;
    private DownloadBean animation;
    private String configFileName;
    private String giftType;
    private String giftUnit;

    private boolean noticeToAll;

    private String superscriptUrl;
    /**
     * Expiry time from the JSON. When it is zero or less, an existing superscript never expires.
     */
    private long superscriptExpTime;
    /**
     * Milliseconds the superscript stays visible, counted from superscriptStartTime.
     */
    private long superscriptDuration;
    /**
     * An elapsedRealtime reading, set only by setSuperscriptDuration when the duration is
     * positive.
     */
    private long superscriptStartTime;

    private int activityScore;

    private String srcVcoinName;
    private String targetVcoinName;
    private int giftPrice;

    private String activityId;

    /**
     * Set by markStaleIfChanged and cleared by invalidateCache.
     */
    private boolean stale;

    // Key: anchor id
    private Map<String, Integer> anchorSortOrder;
    // Key: country high case
    private Map<String, Integer> countrySortOrder;

    private List<String> tags;

    public String getGiftId() {
        return giftId;
    }

    public void setGiftId(String giftId) {
        this.giftId = giftId;
    }

    public String getGiftName() {
        return giftName;
    }

    public void setGiftName(String giftName) {
        this.giftName = giftName;
    }

    public String getGiftDescription() {
        return giftDescription;
    }

    public void setGiftDescription(String giftDescription) {
        this.giftDescription = giftDescription;
    }

    public int getGiftPrice() {
        return giftPrice;
    }

    public void setGiftPrice(int giftPrice) {
        this.giftPrice = giftPrice;
    }

    public int getOriginPrice() {
        return originPrice;
    }

    public void setOriginPrice(int originPrice) {
        this.originPrice = originPrice;
    }

    public int getDiscount() {
        return discount;
    }

    public void setDiscount(int discount) {
        this.discount = discount;
    }

    public String getAnimType() {
        return animType;
    }

    public void setAnimType(String animType) {
        this.animType = animType;
    }

    public int getMinLevel() {
        return minLevel;
    }

    public void setMinLevel(int minLevel) {
        this.minLevel = minLevel;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public int getPlayDuration() {
        return playDuration;
    }

    public void setPlayDuration(int playDuration) {
        this.playDuration = playDuration;
    }

    public String getSuperscriptUrl() {
        return superscriptUrl;
    }

    public void setSuperscriptUrl(String superscriptUrl) {
        this.superscriptUrl = superscriptUrl;
    }

    public void setActivityScore(int activityScore) {
        this.activityScore = activityScore;
    }

    public void setGiftType(String giftType) {
        this.giftType = giftType;
    }

    public int getMinShowLevel() {
        return minShowLevel;
    }

    public void setMinShowLevel(int minShowLevel) {
        this.minShowLevel = minShowLevel;
    }

    public String getSrcVcoinName() {
        return srcVcoinName;
    }

    public void setSrcVcoinName(String srcVcoinName) {
        this.srcVcoinName = srcVcoinName;
    }

    public String getActivityId() {
        return activityId;
    }

    public void setActivityId(String activityId) {
        this.activityId = activityId;
    }

    public long getSuperscriptStartTime() {
        return superscriptStartTime;
    }

    public String getGiftUnit() {
        return giftUnit;
    }

    public void setGiftUnit(String giftUnit) {
        this.giftUnit = giftUnit;
    }

    public boolean isAnniversaryActivity() {
        if (tags == null) {
            return false;
        }

        boolean isAnniversaryActivity = false;
        // Every tag is checked without breaking early, so the result is true if any tag matches.
        for (String tag : tags) {
            if (GIFT_TAG_ANNIVERSARY_ACTIVITY.equals(tag)) {
                isAnniversaryActivity = true;
            }
        }

        return isAnniversaryActivity;
    }

    public boolean isGuardingGroup() {
        if (tags == null) {
            return false;
        }

        boolean isGuardingGroup = false;
        for (String tag : tags) {
            if (GIFT_TAG_GUARDING_GROUP.equals(tag)) {
                isGuardingGroup = true;
            }
        }

        return isGuardingGroup;
    }

    public void setSuperscriptExpTime(long superscriptExpTime) {
        this.superscriptExpTime = superscriptExpTime;
    }

    public void setSuperscriptDuration(long superscriptDuration) {
        // The start time is captured here, so the visible window opens at the moment the duration
        // is set, not at the expiry time. A duration of zero or less leaves the old start time
        // untouched.
        this.superscriptDuration = superscriptDuration;
        if (this.superscriptDuration > 0) {
            this.superscriptStartTime = SystemClock.elapsedRealtime();
        }
    }

    // Consider the giftInfo with same Id has different content
    public boolean markStaleIfChanged(GiftInfo newGiftInfo) {
        // A gift with no level gate and no superscript is never marked stale, whatever the new
        // info holds.
        if (minLevel <= 0 && TextUtils.isEmpty(superscriptUrl)) {
            return false;
        }

        boolean modified = false;
        if (newGiftInfo == null) {
            modified = true;
        }

        // Example: an old minLevel of 5 against a new one of 3 marks the gift stale. An old
        // minLevel of 0 skips this comparison.
        if (!modified && minLevel > 0) {
            modified = minLevel != newGiftInfo.getMinLevel();
        }

        // Only an active superscript is compared. An expired one with a different URL does not
        // count as a change.
        if (!modified && isSuperscriptActive() && !superscriptUrl.equals(newGiftInfo.getSuperscriptUrl())) {
            modified = true;
        }

        if (modified) {
            stale = true;
            // The id is registered with GiftListManager so the change can be found later.
            // invalidateCache removes it again.
            if (!TextUtils.isEmpty(giftId)) {
                GiftListManager.getInstance().addUpdateGiftId(giftId);
            }
        }

        return modified;
    }

    public boolean isSuperscriptActive() {
        if (TextUtils.isEmpty(superscriptUrl)) {
            return false;
        }

        // A non-positive expiry means no deadline, so any non-empty URL is active.
        if (superscriptExpTime <= 0) {
            return true;
        }

        // Example: a duration of 60000 set at elapsedRealtime 1000 stays active until the clock
        // reaches 61000.
        return superscriptDuration > 0 && (SystemClock.elapsedRealtime() - getSuperscriptStartTime() < superscriptDuration);
    }

    public DownloadBean getAnimation() {
        return animation;
    }

    public void setAnimation(DownloadBean animation) {
        this.animation = animation;
    }

    public void setNoticeToAll(boolean noticeToAll) {
        this.noticeToAll = noticeToAll;
    }

    public void setCountrySortOrder(Map<String, Integer> countrySortOrder) {
        this.countrySortOrder = countrySortOrder;
    }

    public void setStale(boolean stale) {
        this.stale = stale;
    }

    public void setAnchorSortOrder(Map<String, Integer> anchorSortOrder) {
        this.anchorSortOrder = anchorSortOrder;
    }

    public static final String GIFT_TYPE_LIMITED = "LIMITED";
    public static final String GIFT_TYPE_AMAZING_BOX = "AMAZING_BOX";

    public static final String GIFT_ANIM_TYPE_LOTTIE = "LOTTIE_ANIMATE";
    public static final String GIFT_ANIM_TYPE_STICKER = "STICKER_ANIMATE";
    public static final String GIFT_ANIM_TYPE_NONE = "NO_ANIMATE";

    private static final String GIFT_TAG_ANNIVERSARY_ACTIVITY = "ANNIVERSARY_ACTIVITY";

    private static final String GIFT_TAG_GUARDING_GROUP = "GUARDING_GROUP";

    public static final String COIN_TYPE_FIRE = "fire";
    public static final String COIN_TYPE_GOLD = "gold_coin";
    public static final String COIN_TYPE_GEM = "gem";

    public boolean isAmazingBox() {
        return GIFT_TYPE_AMAZING_BOX.equals(giftType);
    }

    public boolean isNoAnimate() {
        return GIFT_ANIM_TYPE_NONE.equals(animType);
    }

    public boolean isAnimated() {
        return GIFT_ANIM_TYPE_LOTTIE.equals(animType) ||
                GIFT_ANIM_TYPE_STICKER.equals(animType);
    }

    public boolean isLottieAnimate() {
        return GIFT_ANIM_TYPE_LOTTIE.equals(animType);
    }

    public boolean isStickerAnimate() {
        return GIFT_ANIM_TYPE_STICKER.equals(animType);
    }

    public boolean isGoldCoin() {
        return COIN_TYPE_GOLD.equals(srcVcoinName);
    }

    public boolean isFire() {
        return COIN_TYPE_FIRE.equals(srcVcoinName);
    }

    public boolean isGem() {
        return COIN_TYPE_GEM.equals(srcVcoinName);
    }

    /**
     * Counterpart of markStaleIfChanged. It clears the flag and removes this id from the manager's
     * update set.
     */
    public void invalidateCache() {
        stale = false;
        GiftListManager.getInstance().removeUpdateGiftId(giftId);
    }

    public boolean isLimited() {
        return GIFT_TYPE_LIMITED.equals(giftType);
    }

    public String getConfigFileName() {
        // Derived lazily from giftId, for example "g1" gives "g1.json". It is then cached, so a
        // later setGiftId does not change it.
        if (TextUtils.isEmpty(configFileName)) {
            configFileName = giftId + ".json";
        }

        return configFileName;
    }

    public String getLocalPath() {
        // Also computed once and cached: GIFT_DIR followed by giftId.
        if (TextUtils.isEmpty(localPath)) {
            localPath = AppConstants.PathConstants.GIFT_DIR + giftId;
        }

        return localPath;
    }

    public boolean isAnimationReady() {
        // True only for Lottie or sticker gifts whose DownloadBean reports the file as downloaded.
        return isAnimated() && animation != null && animation.isDownloaded();
    }

    public String getTargetVcoinName() {
        return targetVcoinName;
    }

    public void setTargetVcoinName(String targetVcoinName) {
        this.targetVcoinName = targetVcoinName;
    }

    public int getAnchorRank(String anchorId) {
        int rank = -1;
        // Returns -1 when there is no map or no entry for the anchor. Otherwise it returns the
        // stored rank.
        if (anchorSortOrder != null && anchorSortOrder.containsKey(anchorId)) {
            rank = anchorSortOrder.get(anchorId);
        }

        return rank;
    }

    public int getCountryRank(String country) {
        int rank = -1;
        if (!TextUtils.isEmpty(country)) {
            // The query is upper-cased before lookup, so only keys stored in upper case are found.
            // hasCountry instead compares ignoring case.
            String countryKey = country.toUpperCase();
            if (countrySortOrder != null && countrySortOrder.containsKey(countryKey)) {
                rank = countrySortOrder.get(countryKey);
            }
        }

        return rank;
    }

    public boolean hasAnchorRank(String anchorId) {
        if (anchorSortOrder == null || TextUtils.isEmpty(anchorId)) {
            return false;
        }

        return anchorSortOrder.containsKey(anchorId);
    }

    public boolean hasCountry(String country) {
        if (countrySortOrder == null || countrySortOrder.keySet() == null ||
                TextUtils.isEmpty(country)) {
            return false;
        }

        boolean hasCountry = false;

        // Scans the keys one by one so the match can ignore case. It stops at the first hit.
        for (String c : countrySortOrder.keySet()) {
            if (country.equalsIgnoreCase(c)) {
                hasCountry = true;
                break;
            }
        }

        return hasCountry;
    }

    public boolean hasAllCountries() {
        // A literal "ALL" key stands for every country.
        return countrySortOrder != null && countrySortOrder.containsKey("ALL");
    }

    public boolean isStale() {
        return stale;
    }

    /**
     * Builds a GiftInfo from one JSON entry. action becomes the gift type and unit the gift unit.
     * currentTimestamp is subtracted from superscript_exp_time to get the display duration.
     */
    public static GiftInfo parse(boolean needPreload, String action, String unit, JSONObject giftJson, long currentTimestamp) {
        GiftInfo giftInfo = new GiftInfo();

        giftInfo.setGiftType(action);
        giftInfo.setGiftUnit(unit);

        // A null giftJson yields an object with only its type and unit set.
        if (giftJson == null) {
            return giftInfo;
        }

        // gift information
        String giftId = giftJson.optString("gift_id");
        giftInfo.setGiftId(giftId);
        // Name and description go through MultiLanguageManager.resolve before they are stored.
        giftInfo.setGiftName(MultiLanguageManager.getInstance().resolve(giftJson.optString("gift_name"), null));
        giftInfo.setGiftDescription(MultiLanguageManager.getInstance().resolve(giftJson.optString("gift_description"), null));

        giftInfo.setOriginPrice(giftJson.optInt("gift_origin_price"));
        giftInfo.setDiscount(giftJson.optInt("discount", -1));
        giftInfo.setGiftPrice(giftJson.optInt("gift_price"));
        giftInfo.setAnimType(giftJson.optString("anim_type"));
        giftInfo.setNoticeToAll(giftJson.optBoolean("notice_to_all_room"));

        // gift icon
        String giftIcon = giftJson.optString("img_url");
        giftInfo.setImgUrl(giftIcon);

        // Warms the image cache for the icon only when the caller asks for it.
        if (needPreload) {
            ImageLoader.preloadImage(LiveApplication.getInstance(), giftIcon);
        }

        giftInfo.setSuperscriptUrl(giftJson.optString("superscript_url"));

        long superscriptExpTime = giftJson.optLong("superscript_exp_time");
        // The duration is exp time minus currentTimestamp and is then measured against
        // elapsedRealtime milliseconds, so both inputs must be in milliseconds. Example: 1,060,000
        // minus 1,000,000 gives a 60-second window. An already past expiry gives a non-positive
        // duration, so isSuperscriptActive returns false.
        if (superscriptExpTime > 0) {
            giftInfo.setSuperscriptExpTime(superscriptExpTime);
            giftInfo.setSuperscriptDuration(superscriptExpTime - currentTimestamp);
        }

        giftInfo.setMinLevel(giftJson.optInt("min_level"));
        giftInfo.setMinShowLevel(giftJson.optInt("min_show_level"));

        giftInfo.setPlayDuration(giftJson.optInt("play_duration"));

        // gift animation if supported
        if (giftInfo.isAnimated()) {
            String animUrl = giftJson.optString("anim_url");
            giftInfo.setAnimation(new DownloadBean("TYPE_GIFT", giftId, animUrl,
                    AppConstants.PathConstants.GIFT_DIR));
        }

        giftInfo.setSrcVcoinName(giftJson.optString("src_vcoin_name"));
        giftInfo.setActivityScore(giftJson.optInt("activity_score"));
        giftInfo.setActivityId(giftJson.optString("activity_id"));
        giftInfo.setTargetVcoinName(giftJson.optString("target_vcoin_name"));

        JSONObject rankArray = giftJson.optJSONObject("sort_by_country");
        if (rankArray != null && rankArray.length() > 0) {
            @SuppressWarnings("unchecked")
            Iterator<String> counties = rankArray.keys();

            // The rank maps are assigned only when they end up non-empty, so an absent or empty
            // object leaves the field null and the rank lookups return -1.
            Map<String, Integer> countryMap = new HashMap<>(rankArray.length());
            while (counties.hasNext()) {
                String country = counties.next();
                countryMap.put(country, rankArray.optInt(country));
            }

            if (!countryMap.isEmpty()) {
                giftInfo.setCountrySortOrder(countryMap);
            }
        }

        rankArray = giftJson.optJSONObject("sort_by_anchor");
        if (rankArray != null && rankArray.length() > 0) {
            Iterator<String> anchorIds = rankArray.keys();

            Map<String, Integer> anchorMap = new HashMap<>(rankArray.length());
            while (anchorIds.hasNext()) {
                String anchorId = anchorIds.next();
                anchorMap.put(anchorId, rankArray.optInt(anchorId));
            }

            if (!anchorMap.isEmpty()) {
                giftInfo.setAnchorSortOrder(anchorMap);
            }
        }

        List<String> allTags = new ArrayList<>();
        // optString returns an empty string for a missing key. Splitting that on commas gives a
        // list with one empty tag. Example: "A,B" becomes the tags A and B.
        String tags = giftJson.optString("gift_tags");
        if (tags != null) {
            String[] giftTags = tags.split(",");
            List<String> tmp = Arrays.asList(giftTags);
            allTags.addAll(tmp);
        }

        giftInfo.tags = allTags;

        return giftInfo;
    }
}
