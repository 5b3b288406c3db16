/*
 * Holds one ranking entry: user identity, user and anchor levels, score, rank, the score_behind
 * and score_exceed values, live state and title icon. fromJson turns the org.json object back into
 * text and lets Gson map it through the @SerializedName keys. pinned and highlighted are flags set
 * afterwards through setters. The relation is derived lazily from the raw relationship string.
 */
package com.cs.glive.app.live.bean;

import com.cs.glive.utils.GsonUtils;
import com.google.gson.annotations.SerializedName;

import org.json.JSONObject;

public class RankUserBean {
  @SerializedName("user_id")
  private String userId;
  
  @SerializedName("name")
  private String name;
  
  @SerializedName("headpic")
  private String headpic;
  
  @SerializedName("user_level")
  private int userLevel;
  
  @SerializedName("anchor_level")
  private int anchorLevel;
  
  @SerializedName("score")
  private long score;
  
  @SerializedName("rank")
  private long rank;
  
  @SerializedName("score_behind")
  private long scoreBehind;
  
  @SerializedName("score_exceed")
  private long scoreExceed;
  
  @SerializedName("relationship")
  private String relationship;
  
  @SerializedName("living")
  private boolean living;
  
  @SerializedName("title_icon")
  private String titleIcon;
  
  /**
   * These have no annotation, so Gson matches them by their Java field names. They stay false
   * unless such keys exist or the setters are called.
   */
  private boolean pinned;
  private boolean highlighted;
  
  @SerializedName("score_unit")
  private String scoreUnit;
  
  private RelationStatus relationStatus;
  
  /**
   * Returns null for null input; otherwise the result is whatever GsonUtils.fromJson produces for
   * the serialized text.
   */
  public static RankUserBean fromJson(JSONObject json) {
    if (json == null) {
      return null;
    }
    String jsonStr = json.toString();
    return GsonUtils.fromJson(jsonStr, RankUserBean.class);
  }
  
  /**
   * Built once on the first call from relationship and then reused. A null relationship gives a
   * status whose predicates all return false.
   */
  public RelationStatus getRelationStatus() {
    if (relationStatus == null) {
      relationStatus = new RelationStatus(relationship);
    }
    return relationStatus;
  }
  
  public long getScore() {
    return score;
  }
  
  public long getRank() {
    return rank;
  }
  
  public long getScoreBehind() {
    return scoreBehind;
  }
  
  public String getScoreUnit() {
    return scoreUnit;
  }
  
  public long getScoreExceed() {
    return scoreExceed;
  }
  
  public boolean isLiving() {
    return living;
  }
  
  public String getTitleIcon() {
    return titleIcon;
  }
  
  public boolean isPinned() {
    return pinned;
  }
  
  public void setPinned(boolean pinned) {
    this.pinned = pinned;
  }
  
  public boolean isHighlighted() {
    return highlighted;
  }
  
  public void setHighlighted(boolean highlighted) {
    this.highlighted = highlighted;
  }
  
  public String getUserId() {
    return userId;
  }
  
  public String getName() {
    return name;
  }
  
  public String getHeadpic() {
    return headpic;
  }
  
  public void setUserId(String userId) {
    this.userId = userId;
  }
  
  public void setName(String name) {
    this.name = name;
  }
  
  public void setHeadpic(String headpic) {
    this.headpic = headpic;
  }
  
  public int getUserLevel() {
    return userLevel;
  }
  
  public void setUserLevel(int userLevel) {
    this.userLevel = userLevel;
  }
  
  public int getAnchorLevel() {
    return anchorLevel;
  }
}
