/*
 * Holds the template activity's settings read from the server's JSON: URLs for the theme and
 * ranking backgrounds, the pages and the task icons, the completed-task count, and a nested
 * ranking. parse maps the JSON through GsonUtils and marks the result as activity type 1. The
 * entrance view reads these getters to build its card.
 */
package com.cs.glive.app.act.template;

import com.cs.glive.app.act.ActEntranceConfig;
import com.cs.glive.utils.GsonUtils;
import com.google.gson.annotations.SerializedName;

/**
 * 模板活动接口返回信息
 */
public class ActTemplateInfo extends ActEntranceConfig {

    @SerializedName("activity_theme_backgroud_img")
    private String themeBgUrl;

    @SerializedName("activity_ranking_backgroud_img")
    private String rankingBgUrl;

    @SerializedName("rankings_page_url")
    private String rankingsPageUrl;

    @SerializedName("task_page_url")
    private String taskPageUrl;

    @SerializedName("frozen_page_url")
    private String frozenPageUrl;

    @SerializedName("task_icon_static")
    private String taskIconStaticUrl;

    @SerializedName("task_icon_dynamic")
    private String taskIconDynamicUrl;

    @SerializedName("completed_task")
    private int completedTask;

    /**
     * May be null when the JSON has no ranking, and then the entrance view hides its ranking
     * panel.
     */
    @SerializedName("ranking")
    private ActTemplateRanking ranking;

    public ActTemplateRanking getRanking() {
        return ranking;
    }

    public void setRanking(ActTemplateRanking ranking) {
        this.ranking = ranking;
    }

    public String getThemeBgUrl() {
        return themeBgUrl;
    }

    public String getRankingBgUrl() {
        return rankingBgUrl;
    }

    public String getRankingsPageUrl() {
        return rankingsPageUrl;
    }

    public String getTaskPageUrl() {
        return taskPageUrl;
    }

    public String getFrozenPageUrl() {
        return frozenPageUrl;
    }

    public String getTaskIconStaticUrl() {
        return taskIconStaticUrl;
    }

    public String getTaskIconDynamicUrl() {
        return taskIconDynamicUrl;
    }

    public int getCompletedTask() {
        return completedTask;
    }

    /**
     * Returns null for null JSON or when GsonUtils yields no object; any other result always has
     * its act type set to 1.
     */
    public static ActTemplateInfo parse(String json) {
        ActTemplateInfo info = null;
        if (json != null) {
            info = GsonUtils.fromJson(json, ActTemplateInfo.class);
            if (info != null) {
                info.setActType(1);
            }
        }
        return info;
    }
}
