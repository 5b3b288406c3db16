/*
 * Holds one badge's image, name, level and item type, read from JSON by fromJson or set directly
 * through the setters. parseList maps a JSON array onto a list by calling fromJson on each
 * element.
 */
package com.cs.glive.app.live.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BadgeInfo {
  private String itemType;
  private String imgUrl;
  private int level;
  private String badgeName;
  
  public String getImgUrl() {
    return imgUrl;
  }
  
  public void setImgUrl(String imgUrl) {
    this.imgUrl = imgUrl;
  }
  
  public int getLevel() {
    return level;
  }
  
  public void setLevel(int level) {
    this.level = level;
  }
  
  public String getBadgeName() {
    return badgeName;
  }
  
  public void setBadgeName(String badgeName) {
    this.badgeName = badgeName;
  }
  
  public String getItemType() {
    return itemType;
  }
  
  public void setItemType(String itemType) {
    this.itemType = itemType;
  }
  
  /**
   * The array must be non-null. Every index yields an entry, even when the element is not an
   * object, because optJSONObject returns null there and fromJson turns null into a blank badge.
   * The list length therefore always equals the array length.
   */
  public static List<BadgeInfo> parseList(JSONArray jo) {
    List<BadgeInfo> badgeInfos = new ArrayList<BadgeInfo>();
    for (int i = 0; i < jo.length(); i++) {
      badgeInfos.add(fromJson(jo.optJSONObject(i)));
    }
    return badgeInfos;
  }
  
  /**
   * A null argument yields an instance with null strings and level 0 instead of null.
   */
  public static BadgeInfo fromJson(JSONObject jo) {
    BadgeInfo info = new BadgeInfo();
    if (jo != null) {
      info.setImgUrl(jo.optString("img_url"));
      info.setBadgeName(jo.optString("badge_name"));
      info.setLevel(jo.optInt("level"));
      info.setItemType(jo.optString("item_type"));
    }
    return info;
  }
}
