/*
 * Models a user shown in a live room: profile fields, the viewer's relation to that user, an
 * anchor title and the privilege items the user has equipped. readJson fills it from server JSON,
 * and parseJson and fromJsonWithRelation wrap that, the latter applying a relation string
 * afterwards. getBadges turns the equipped items into BadgeInfo objects, looking up full item data
 * in PrivilegeManager. The report methods and openProfile send analytics events tagged with the
 * user id.
 */
package com.cs.glive.app.live.bean;

import android.content.Context;
import android.text.TextUtils;

import com.cs.glive.activity.UserProfileActivity;
import com.cs.glive.common.constant.Gender;
import com.cs.glive.common.stats.EventTracker;
import com.cs.glive.manager.PrivilegeManager;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LiveUserInfo {
  @SerializedName("mId")
  protected String userId;
  @SerializedName("mName")
  protected String name;
  @SerializedName("mLevel")
  protected int level;
  @SerializedName("mAnchorLevel")
  protected int anchorLevel;
  @SerializedName("mAvatar")
  protected String avatar;
  @SerializedName("mGender")
  protected Gender gender;
  /**
   * May be null; the is* predicates then answer as if there were no relation, with isNone true and
   * the others false.
   */
  private RelationStatus relationStatus;
  protected String birthday;
  protected String country;
  protected String location;
  // Set once the "f000_user" event has been sent for this user
  @SerializedName("mHasStatistics")
  private boolean statisticsReported = false;
  @SerializedName("mEquippedItem")
  protected HashMap<String, PrivilegeItem> equippedItems = new HashMap<>();
  
  @SerializedName("anchor_title_icon")
  private String anchorTitleIcon;
  
  @SerializedName("mIssueTitle")
  private UserAnchorIssueTitleBean anchorIssueTitle;
  
  protected LiveUserInfo() {
  
  }
  
  /**
   * The relation string goes through initRelationStatus, so an empty or null value leaves
   * relationStatus null.
   */
  public LiveUserInfo(String userId, String name, int level, int anchorLevel,
                      String avatar, Gender gender, String relationship) {
    this.gender = gender;
    this.name = name;
    this.userId = userId;
    
    this.level = level;
    this.anchorLevel = anchorLevel;
    this.avatar = avatar;
    initRelationStatus(relationship);
  }
  
  public String getName() {
    return name;
  }
  
  public String getId2() {
    return userId;
  }
  
  public int getLevel() {
    return level;
  }
  
  public String getAvatar() {
    return avatar;
  }
  
  public Gender getGender() {
    return gender;
  }
  
  public boolean isNone() {
    if (relationStatus != null) {
      return relationStatus.isNone();
    }
    return true;
  }
  
  public boolean isFollowing() {
    if (relationStatus != null) {
      return relationStatus.isFollowing();
    }
    return false;
  }
  
  public boolean isFollowingEachOther() {
    if (relationStatus != null) {
      return relationStatus.isFollowingEachOther();
    }
    return false;
  }
  
  public boolean isBlocked() {
    if (relationStatus != null) {
      return relationStatus.isBlocked();
    }
    return false;
  }
  
  public void setRelationStatus(RelationStatus status) {
    relationStatus = status;
  }
  
  /**
   * An empty or null string leaves any existing relation in place instead of clearing it.
   */
  public void initRelationStatus(String status) {
    if (!TextUtils.isEmpty(status)) {
      relationStatus = new RelationStatus(status);
    }
  }
  
  public String getRelationship() {
    return (relationStatus != null) ? relationStatus.getStatus() : "";
  }
  
  public RelationStatus getRelationStatus() {
    return relationStatus;
  }
  
  public String getBirthday() {
    // A null, empty or whitespace-only birthday falls back to the fixed default date, so callers
    // never get an empty value.
    if (birthday == null || TextUtils.isEmpty(birthday.trim())) {
      return "1990-01-01";
    }
    return birthday;
  }

  public void setBirthday(String birthday) {
    this.birthday = birthday;
  }

  public String getCountry() {
    return country;
  }

  public void setCountry(String country) {
    this.country = country;
  }

  public String getLocation() {
    return location;
  }

  public int getAnchorLevel() {
    return anchorLevel;
  }
  
  public UserAnchorIssueTitleBean getAnchorIssueTitle() {
    return anchorIssueTitle;
  }
  
  public void setAnchorIssueTitle(UserAnchorIssueTitleBean anchorTitle) {
    this.anchorIssueTitle = anchorTitle;
  }
  
  public String getAnchorTitleIcon() {
    return anchorTitleIcon;
  }
  
  /**
   * The issued title takes precedence: its icon is returned whenever anchorIssueTitle is set, even
   * if that icon is empty. anchorTitleIcon is used only when anchorIssueTitle is null.
   */
  public String getTitleIcon() {
    if (anchorIssueTitle != null) {
      return anchorIssueTitle.getIcon();
    } else {
      return anchorTitleIcon;
    }
  }
  
  public void setEquippedItems(HashMap<String, PrivilegeItem> equippedItems) {
    this.equippedItems = equippedItems;
  }
  
  public HashMap<String, PrivilegeItem> getEquippedItems() {
    return equippedItems;
  }
  
  /**
   * Returns the id of the equipped item stored under the avatar-decoration type, or an empty
   * string when the map or that entry is missing.
   */
  public String getAvatarDecorationId() {
    PrivilegeItem item = null;
    if (equippedItems != null) {
      item = equippedItems.get(PrivilegeItem.ItemType.AVATAR_DECORATION.getType());
    }
    return item == null ? "" : item.getId();
  }
  
  /**
   * Builds badges in PrivilegeItem.BADGE_TYPES order. Ordinary badge types are looked up again in
   * PrivilegeManager by type and equipped id, and only that item's image is copied; a type that is
   * not equipped or not found adds nothing. The fans badge is read straight from equippedItems and
   * must be a FansBadgeItem, whose level and name are copied too. Unlike getAvatarDecorationId,
   * this needs equippedItems to be non-null.
   */
  public List<BadgeInfo> getBadges() {
    List<BadgeInfo> list = new ArrayList<>();
    
    for (PrivilegeItem.ItemType type : PrivilegeItem.BADGE_TYPES) {
      if (type != PrivilegeItem.ItemType.FANS_BADGE) {
        if (equippedItems.containsKey(type.getType())) {
          String id = equippedItems.get(type.getType()).getId();
          PrivilegeItem item = PrivilegeManager.getInstance().getItem(type.getType(), id);
          if (item != null) {
            BadgeInfo badgeInfo = new BadgeInfo();
            badgeInfo.setImgUrl(item.getImgUrl());
            list.add(badgeInfo);
          }
        }
      } else {
        PrivilegeItem item = equippedItems.get(PrivilegeItem.ItemType.FANS_BADGE.getType());
        if (item instanceof FansBadgeItem) {
          BadgeInfo badgeInfo = new BadgeInfo();
          badgeInfo.setItemType(item.getItemType());
          badgeInfo.setImgUrl(item.getImgUrl());
          FansBadgeItem fanItem = (FansBadgeItem) item;
          badgeInfo.setLevel(fanItem.getLevel());
          badgeInfo.setBadgeName(fanItem.getBadgeName());
          list.add(badgeInfo);
        }
      }
    }
    return list;
  }
  
  public static LiveUserInfo parseJson(JSONObject jsonObject) {
    LiveUserInfo userInfo = new LiveUserInfo();
    userInfo.readJson(jsonObject);
    return userInfo;
  }
  
  public static LiveUserInfo fromJsonWithRelation(JSONObject jsonObject,
                                                  String relationship) {
    LiveUserInfo userInfo = new LiveUserInfo();
    userInfo.readJson(jsonObject);
    userInfo.initRelationStatus(relationship);
    return userInfo;
  }
  
  public void readJson(JSONObject jsonObject) {
    // A missing user_id becomes "0" rather than an empty string.
    userId = jsonObject.optString("user_id", "0");
    name = jsonObject.optString("name");
    avatar = jsonObject.optString("headpic");
    gender = Gender.getGender(jsonObject.optString("gender"));
    level = jsonObject.optInt("level");
    anchorLevel = jsonObject.optInt("anchor_level");
    birthday = jsonObject.optString("birthday");
    country = jsonObject.optString("country");
    location = jsonObject.optString("location");
    
    anchorIssueTitle =
        UserAnchorIssueTitleBean.parse(jsonObject.optJSONObject("user_anchor_issue_title"));
    
    // title_icon wins whenever the key exists, even with an empty value; anchor_title_icon is read
    // only when title_icon is absent.
    if (jsonObject.has("title_icon")) {
      anchorTitleIcon = jsonObject.optString("title_icon");
    } else {
      anchorTitleIcon = jsonObject.optString("anchor_title_icon");
    }
    
    HashMap<String, PrivilegeItem> map = new HashMap<>(16);
    JSONArray array = jsonObject.optJSONArray("privilege_item_info");
    if (array != null) {
      for (int i = 0; i < array.length(); i++) {
        JSONObject itemJson = array.optJSONObject(i);
        if (itemJson != null) {
          String itemType = itemJson.optString("item_type");
          JSONObject valueJson = itemJson.optJSONObject("equipped_privilege_item");
          if (valueJson != null) {
            PrivilegeItem item;
            // Fans badges are parsed into the FansBadgeItem subtype so getBadges can read their
            // level and name. Their item type is set here after parsing, while other types receive
            // it through PrivilegeItem.parse.
            if (PrivilegeItem.ItemType.FANS_BADGE.getType().equals(itemType)) {
              item = FansBadgeItem.parse(valueJson);
              item.setItemType(itemType);
            } else {
              item = PrivilegeItem.parse(valueJson, itemType);
            }
            // Items that fail to parse are left out, and a repeated item type keeps the last
            // element of the array.
            if (item != null) {
              map.put(itemType, item);
            }
          }
        }
      }
    }
    setEquippedItems(map);
  }
  
  public void reportFollowOnce(String from, String source) {
    // The flag is set before tracking and is also stored by Gson, so a restored copy that already
    // reported stays silent; each instance sends f000_user at most once.
    if (!statisticsReported) {
      statisticsReported = true;
      EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("f000_user")
          .withFrom(from)
          .withSource(source)
          .withTargetId(userId));
    }
  }
  
  /**
   * Sends c000_user on every call, unlike reportFollowOnce.
   */
  public void reportClick(String from, String source) {
    EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("c000_user")
        .withFrom(from)
        .withSource(source)
        .withTargetId(userId));
  }
  
  /**
   * Tracks the click before starting the profile screen with this user's id and the from value;
   * source goes only to the analytics event.
   */
  public void openProfile(Context context, String from, String source) {
    reportClick(from, source);
    UserProfileActivity.startWithSource(context, getId2() + "", from);
  }
  
}
