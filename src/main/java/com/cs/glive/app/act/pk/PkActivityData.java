/*
 * Holds the PK activity entrance config that Gson parses from JSON. It also has client-only fields
 * that PkActEntranceView uses to keep state across timer restarts and rebinds: whether the
 * countdown has started, the seconds it has left, and whether the group panel is expanded. Parsing
 * goes through fromJson, which also sets the config's act type and seeds the saved time from the
 * server's period time.
 */
package com.cs.glive.app.act.pk;

import com.cs.glive.app.act.ActEntranceConfig;
import com.cs.glive.utils.GsonUtils;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PkActivityData extends ActEntranceConfig {
    @SerializedName("entrance_title")
    private String entranceTitle;

    @SerializedName("pk_activity_mode")
    private String activityMode;

    @SerializedName("activity_theme_background_img")
    private String activityThemeBgImg;

    @SerializedName("activity_ranking_background_expanded_img")
    private String rankingExpandedBgImg;

    @SerializedName("activity_ranking_background_collapsed_img")
    private String rankingCollapsedBgImg;

    @SerializedName("multiple_period_background_img")
    private String multiplePeriodBgImg;

    @SerializedName("rankings_page_url")
    private String rankingsPageUrl;

    /**
     * Cap on the displayed rank; past it the view shows "N+". A value of 0 or less, which is also
     * the default when the key is absent, turns capping off.
     */
    @SerializedName("anchor_rank_show_limit")
    private int anchorRankShowLimit;

    @SerializedName("pk_activity_stage")
    private String activityStage;

    /**
     * Seconds left in the current multiple period, as sent. A value of 0 or less means no period
     * runs, and the view then shows the score comparison.
     */
    @SerializedName("multiple_period_left_time")
    private int multiplePeriodLeftTime;

    /**
     * If null, the view hides the ranking area. In SOLO mode competitorRanking must also be
     * present.
     */
    @SerializedName("current_anchor_ranking")
    private PkPlayerRank currentAnchorRanking;

    @SerializedName("competitor_ranking")
    private PkPlayerRank competitorRanking;

    @SerializedName("session_id")
    private String sessionId;

    /**
     * Set by the room's multiple period messages; 0 when no period runs.
     */
    @Expose(serialize = false, deserialize = false)
    private int multiple;

    @Expose(serialize = false, deserialize = false)
    private boolean multipleAnimated;

    /**
     * Colour strings that Color.parseColor accepts, such as "#RRGGBB". The view falls back to
     * white when one is empty or invalid.
     */
    @SerializedName("title_text_color")
    private String titleTextColor;

    @SerializedName("rankings_text_color")
    private String rankingsTextColor;

    @SerializedName("addition_text_color")
    private String additionTextColor;

    /**
     * not serialized, a flag marking that the count down has been started
     */
    @Expose(serialize = false, deserialize = false)
    private boolean countDownStarted;

    /**
     * not serialized, update when count down tick
     */
    @Expose(serialize = false, deserialize = false)
    private int recoveredLeftTime;

    /**
     * Starts true, so the group panel first appears expanded. The view's toggle flips it, and the
     * value persists across rebinds of the same config.
     */
    @Expose(serialize = false, deserialize = false)
    private boolean flexExpanded = true;

    public String getEntranceTitle() {
        return entranceTitle;
    }

    public String getActivityMode() {
        return activityMode;
    }

    public String getActivityThemeBgImg() {
        return activityThemeBgImg;
    }

    public String getRankingExpandedBgImg() {
        return rankingExpandedBgImg;
    }

    public String getRankingCollapsedBgImg() {
        return rankingCollapsedBgImg;
    }

    public String getRankingsPageUrl() {
        return rankingsPageUrl;
    }

    public int getAnchorRankShowLimit() {
        return anchorRankShowLimit;
    }

    public String getActivityStage() {
        return activityStage;
    }

    public int getMultiplePeriodLeftTime() {
        return multiplePeriodLeftTime;
    }

    public void setMultiplePeriodLeftTime(int multiplePeriodLeftTime) {
        this.multiplePeriodLeftTime = multiplePeriodLeftTime;
    }

    public void setMultiplePeriodBgImg(String multiplePeriodBgImg) {
        this.multiplePeriodBgImg = multiplePeriodBgImg;
    }

    public PkPlayerRank getCurrentAnchorRanking() {
        return currentAnchorRanking;
    }

    public PkPlayerRank getCompetitorRanking() {
        return competitorRanking;
    }

    public void setCurrentAnchorRanking(PkPlayerRank currentAnchorRanking) {
        this.currentAnchorRanking = currentAnchorRanking;
    }

    public void setCompetitorRanking(PkPlayerRank competitorRanking) {
        this.competitorRanking = competitorRanking;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setMultiple(int multiple) {
        this.multiple = multiple;
    }

    public void setMultipleAnimated(boolean multipleAnimated) {
        this.multipleAnimated = multipleAnimated;
    }

    public String getTitleTextColor() {
        return titleTextColor;
    }

    public String getRankingsTextColor() {
        return rankingsTextColor;
    }

    public String getAdditionTextColor() {
        return additionTextColor;
    }

    public boolean isCountDownStarted() {
        return countDownStarted;
    }

    public void setCountDownStarted(boolean countDownStarted) {
        this.countDownStarted = countDownStarted;
    }

    public int getRecoveredLeftTime() {
        return recoveredLeftTime;
    }

    public void setRecoveredLeftTime(int recoveredLeftTime) {
        this.recoveredLeftTime = recoveredLeftTime;
    }

    public boolean isFlexExpanded() {
        return flexExpanded;
    }

    public void setFlexExpanded(boolean flexExpanded) {
        this.flexExpanded = flexExpanded;
    }

    public static PkActivityData fromJson(String json) {
        // A null JSON string gives null without parsing, and a null parse result is returned
        // unchanged.
        PkActivityData config = json != null ? GsonUtils.fromJson(json, PkActivityData.class) : null;
        if(config != null) {
            // Sets act type 2. recoveredLeftTime starts equal to the period time, so a first
            // countdown and a resumed one agree until ticks update it.
            config.setActType(2);
            config.setRecoveredLeftTime(config.getMultiplePeriodLeftTime());
        }
        return config;
    }
}
