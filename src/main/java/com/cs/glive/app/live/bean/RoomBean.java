/*
 * Holds one live room as read from server JSON and answers the display and classification
 * questions the UI asks about it. parse fills the fields with org.json defaults for missing keys.
 * It hands nested objects to UserAnchorIssueTitleBean.parse, LivePreviewScheduleBean.parse and
 * PrivilegeManager.parseEquippedMap. The getters then derive values from those fields: tag labels
 * through the parallel TAGS and TAG_RES arrays, orientation from bit 0 of orientationFlags, and
 * room kinds from roomType strings. uploadOpStatistics reads type and roomType and sends at most
 * one analytics event per instance.
 */
package com.cs.glive.app.live.bean;

import android.text.TextUtils;

import com.cs.glive.LiveApplication;
import com.cs.glive.R;
import com.cs.glive.app.live.bean.linkmic.LinkMicRoomBean;
import com.cs.glive.common.SwitchCoverProvider;
import com.cs.glive.common.stats.EventTracker;
import com.cs.glive.manager.PrivilegeManager;
import com.cs.glive.test.config.TestServerConfig;
import com.cs.glive.utils.TimeFormatUtils;
import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RoomBean implements SwitchCoverProvider, Serializable {

    /**
     * Values for liveType. parse falls back to LIVE_TYPE_NORMAL when the "type" key is absent.
     */
    public static final String LIVE_TYPE_NEW = "NEW";
    public static final String LIVE_TYPE_NORMAL = "NORMAL";
    public static final String LIVE_TYPE_POPULAY = "POPULAR";

    /**
     * Values kept in bit 0 of orientationFlags. parse stores LIVE_LANDSCAPE only when
     * landscape_mode is true.
     */
    public static final int LIVE_LANDSCAPE = 0;
    public static final int LIVE_PORTRAIT = 1;

    /**
     * Server tag keys, matched exactly and case-sensitively by getShowTag. Entry i pairs with
     * TAG_RES[i], so a new category must be added at the same index in both arrays.
     */
    public static final String[] TAGS = {
            "Singing",
            "Dancing",
            "Arts",
            "Outdoor",
            "Fitness",
            "Games",
            "Chatting",
            "Beauty",
            "Fashion",
            "Adventure",
            "Life",
            "Others",
    };
    /**
     * Localized labels at the same indexes as TAGS. getShowTag treats a resource id of 0 as "no
     * match", so entries here must be real resource ids.
     */
    public static final int[] TAG_RES = new int[] {
            R.string.live_setting_category_singing,
            R.string.live_setting_category_dancing,
            R.string.live_setting_category_arts,
            R.string.live_setting_category_outdoor,
            R.string.live_setting_category_fitness,
            R.string.live_setting_category_games,
            R.string.live_setting_category_chatting,
            R.string.live_setting_category_beauty,
            R.string.live_setting_category_fashion,
            R.string.live_setting_category_adventure,
            R.string.live_setting_category_life,
            R.string.live_setting_category_others};

    private String roomId;
    private String groupId;
    private String anchorId;
    private String anchorName;
    private String title;
    private String tags;
    private long startTime;
    private long endTime;
    private String status;
    private String rtmpUrl;
    private String flvUrl;
    private String hlsUrl;
    private String headPic;
    private String coverUrl;
    private long heartCount;
    private String anchorDeviceType;
    private String location;
    private int type;
    private int memberNum;
    private long totalMemberNum;
    /**
     * Read only by getIsSortInHome and written by setIsSortInHome, whose names differ from this
     * field.
     */
    private long sortOrder;
    /**
     * Only bit 0 is used, through setMaskedFlags. The default 0 reads as LIVE_LANDSCAPE until
     * setLiveOrientation is called.
     */
    private int orientationFlags;
    private int position;
    private boolean randomRankOff;
    private boolean linkMic;
    private boolean unionLive;
    private List<LinkMicRoomBean> linkMicRoomList;
    private long anchorDiamondNum;
    /**
     * One-shot guard for uploadOpStatistics. Once it is set, every later call on this instance
     * does nothing.
     */
    private boolean opStatsUploaded = false;
    private boolean followAnchor = false;
    private String liveType;
    /**
     * getDistanceStr divides this by 1000 and appends "km", so it is read as metres. parse stores
     * -1 when the key is missing.
     */
    private double distance;
    private long currentRoomRecDiamond;
    private boolean recommendedAnchor;
    private String anchorTitleIcon;
    private UserAnchorIssueTitleBean issueTitle;
    private boolean hot;
    private int availableRedEnvelopeNum;
    private String roomType;
    private List<String> symbols;
    private boolean isTop;
    private boolean starredGiftBoxOpenSoon;
    private GameInfo gameAppInfo;
    private LivePreviewScheduleBean schedule;

    /**
     * 当前Room的装饰品信息
     */
    @Expose(serialize = false, deserialize = false)
    protected HashMap<String, PrivilegeItem> equippedItem = new HashMap<>();
    /**
     * Symbol string whose presence in symbols makes isGuardian return true.
     */
    public static final String GUARDIAN_STAR = "GUARDIAN_STAR";

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setFollowAnchor(boolean followAnchor) {
        this.followAnchor = followAnchor;
    }

    public boolean isFollowAnchor() {
        return followAnchor;
    }

    /**
     * Same as the three-argument form, with an empty remark.
     */
    public void uploadOpStatistics(String action, String uid) {
        uploadOpStatistics(action, uid, "");
    }

    /**
     * Sends at most one event for this instance. The remark lp is used only for type 0; type 1
     * uses the current date-time instead.
     */
    public void uploadOpStatistics(String action, String uid, String lp) {
        if (!opStatsUploaded) {
            // The flag is set before type is checked. So a call made while type is neither 0 nor 1
            // sends nothing and still blocks every later call.
            opStatsUploaded = true;

            // For type 0 the event code follows roomType: "GAME" gives f000_room_game, and any
            // other value, including null, gives f000_room_show.
            if (type == 0) {
                String eventCode;
                if ("GAME".equals(roomType)) {
                    eventCode = "f000_room_game";
                } else {
                    eventCode = "f000_room_show";
                }
                EventTracker.getInstance().upload(new EventTracker.AnalyticsEvent(eventCode)
                        .setAction(action)
                        .setTarget(roomId)
                        .setSource(uid)
                        .setRemark(lp));
            } else if (type == 1) {
                EventTracker.getInstance().upload(new EventTracker.AnalyticsEvent("f000_record")
                        .setAction(action)
                        .setTarget(roomId)
                        .setSource(uid)
                        .setRemark(TimeFormatUtils.getCurrentDateTime()));
            }
        }
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String group_id) {
        groupId = group_id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTags() {
        return tags;
    }

    /**
     * When tags is empty, the label depends on the room kind: multi_live_title for
     * MULTI_CLIENT_LINK_MIC rooms, otherwise default_tag. The isEmpty check also keeps a null tags
     * away from the static getShowTag.
     */
    public String getShowTag() {
        if (TextUtils.isEmpty(tags)) {
            return LiveApplication.getInstance().getResources().getString(isMultiUnionLive() ? R.string.multi_live_title : R.string.default_tag);
        }
        return getShowTag(tags);
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getRtmpUrl() {
        return rtmpUrl;
    }

    public void setRtmpUrl(String rtmpUrl) {
        this.rtmpUrl = rtmpUrl;
    }

    public String getFlvUrl() {
        return flvUrl;
    }

    public void setFlvUrl(String flvUrl) {
        this.flvUrl = flvUrl;
    }

    public String getHlsUrl() {
        return hlsUrl;
    }

    public void setHlsUrl(String hlsUrl) {
        this.hlsUrl = hlsUrl;
    }

    public long getHeartCount() {
        return heartCount;
    }

    public String getAnchorId() {
        return anchorId;
    }

    public String getAnchorName() {
        return anchorName;
    }

    public void setHeartCount(long heartCount) {
        this.heartCount = heartCount;
    }

    public void setAnchorId(String anchorId) {
        this.anchorId = anchorId;
    }

    public void setAnchorName(String anchorName) {
        this.anchorName = anchorName;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setHeadPic(String headPic) {
        this.headPic = headPic;
    }

    public String getHeadPic() {
        return headPic;
    }

    public int getMemberNum() {
        return memberNum;
    }

    public void setMemberNum(int memberNum) {
        this.memberNum = memberNum;
    }

    public long getTotalMemberNum() {
        return totalMemberNum;
    }

    public void setTotalMemberNum(long totalMemberNum) {
        this.totalMemberNum = totalMemberNum;
    }

    /**
     * True when the stored order is below a threshold of 3 in the test environment and 21
     * otherwise. For example, order 20 gives true in production but false in test. A missing
     * "order" key parses as 0, which is always below either threshold.
     */
    public boolean getIsSortInHome() {
        long biggest;
        if (TestServerConfig.testEnv) {
            biggest = 3L;
        } else {
            biggest = 21L;
        }
        return sortOrder < biggest;
    }

    public boolean isStarredGiftBoxOpenSoon() {
        return starredGiftBoxOpenSoon;
    }

    public void setStarredGiftBoxOpenSoon(boolean starredGiftBoxOpenSoon) {
        this.starredGiftBoxOpenSoon = starredGiftBoxOpenSoon;
    }

    public void setIsSortInHome(long order) {
        this.sortOrder = order;
    }

    /**
     * The cover image is preferred. An empty or null cover falls back to the anchor head picture,
     * which may itself be empty.
     */
    public String getShowPic() {
        if (TextUtils.isEmpty(coverUrl)) {
            return headPic;
        }
        return coverUrl;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }

    public boolean isLinkMic() {
        return linkMic;
    }

    public void setLinkMic(boolean linkMic) {
        this.linkMic = linkMic;
    }

    public long getAnchorDiamondNum() {
        return anchorDiamondNum;
    }

    public void setAnchorDiamondNum(long anchorDiamondNum) {
        this.anchorDiamondNum = anchorDiamondNum;
    }

    public List<LinkMicRoomBean> getLinkMicRoomList() {
        return linkMicRoomList;
    }

    public void setLinkMicRoomList(List<LinkMicRoomBean> linkMicRoomList) {
        this.linkMicRoomList = linkMicRoomList;
    }

    public void setLiveType(String liveType) {
        this.liveType = liveType;
    }

    public String getLiveType() {
        return liveType;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    /**
     * Integer division truncates toward zero. So 2500 gives 2 and "2km", 800 gives "<1km", and the
     * parse default of -1 also gives "<1km" because -0.001 truncates to 0. Values of -1000 or
     * below give a negative km and return "".
     */
    public String getDistanceStr() {
        String distanceStr = "";
        int distanceKM = (int) (distance / 1000);
        if (distanceKM >= 1) {
            distanceStr = distanceKM + "km";
        } else if (distanceKM >= 0) {
            distanceStr = "<1km";
        }

        return distanceStr;
    }

    public long getCurrentRoomRecDiamond() {
        return currentRoomRecDiamond;
    }

    public void setCurrentRoomRecDiamond(long currentRoomRecDiamond) {
        this.currentRoomRecDiamond = currentRoomRecDiamond;
    }

    public String getAnchorTitleIcon() {
        return anchorTitleIcon;
    }

    public void setAnchorTitleIcon(String anchorTitleIcon) {
        this.anchorTitleIcon = anchorTitleIcon;
    }

    public UserAnchorIssueTitleBean getIssueTitle() {
        return issueTitle;
    }

    public void setIssueTitle(UserAnchorIssueTitleBean issueTitle) {
        this.issueTitle = issueTitle;
    }

    /**
     * The issue title wins whenever it exists, even when its getIcon returns null because it has
     * expired. In that case this returns null, not anchorTitleIcon.
     */
    public String getUserAnchorTitleIcon() {
        if (issueTitle != null) {
            return issueTitle.getIcon();
        }
        return anchorTitleIcon;
    }

    public void setRoomType(String roomType) {
        this.roomType = roomType;
    }

    public String getRoomType() {
        return roomType;
    }

    public GameInfo getGameAppInfo() {
        return gameAppInfo;
    }

    public void setGameAppInfo(GameInfo gameAppInfo) {
        this.gameAppInfo = gameAppInfo;
    }

    public void setAnchorDeviceType(String anchorDeviceType) {
        this.anchorDeviceType = anchorDeviceType;
    }

    public List<String> getSymbols() {
        return symbols;
    }

    public void setSymbols(List<String> symbols) {
        this.symbols = symbols;
    }

    /**
     * Linear scan of symbols. A null list, or one without GUARDIAN_STAR, gives false.
     */
    public boolean isGuardian() {
        if (getSymbols() != null) {
            for (String symbol : getSymbols()) {
                if (GUARDIAN_STAR.equals(symbol)) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean isUnionLive() {
        return unionLive;
    }

    public void setUnionLive(boolean unionLive) {
        this.unionLive = unionLive;
    }

    public void setEquippedItem(HashMap<String, PrivilegeItem> equippedItem) {
        this.equippedItem = equippedItem;
    }

    public HashMap<String, PrivilegeItem> getEquippedItem() {
        return equippedItem;
    }

    /**
     * Looks up the avatar-decoration entry by its type key. Returns "" when the map is null or has
     * no such entry, otherwise that item's id.
     */
    public String getAvatarDecoration() {
        PrivilegeItem privilegeItem = null;
        if (equippedItem != null) {
            privilegeItem = equippedItem.get(PrivilegeItem.ItemType.AVATAR_DECORATION.getType());
        }
        if (privilegeItem == null) {
            return "";
        } else {
            return privilegeItem.getId();
        }
    }

    /**
     * A null json returns a bean with all defaults. Otherwise each field comes from its key
     * through opt* calls, so a missing key never throws: strings become "", numbers 0, and
     * booleans false unless a default is given.
     */
    public static RoomBean parse(JSONObject json) {
        RoomBean roomBean = new RoomBean();
        if (json != null) {
            roomBean.setRoomId(json.optString("room_id"));
            roomBean.setAnchorId(json.optString("anchor_id"));
            roomBean.setGroupId(json.optString("group_id"));
            roomBean.setTitle(json.optString("title"));
            roomBean.setTags(json.optString("tags"));
            roomBean.setStartTime(json.optLong("start_time"));
            roomBean.setEndTime(json.optLong("end_time"));
            roomBean.setStatus(json.optString("status"));
            roomBean.setRtmpUrl(json.optString("play_rtmp_url"));
            roomBean.setFlvUrl(json.optString("play_flv_url"));
            roomBean.setHlsUrl(json.optString("play_hls_url"));
            roomBean.setAnchorName(json.optString("anchor_name"));
            roomBean.setHeadPic(json.optString("anchor_headpic"));
            roomBean.setCoverUrl(json.optString("frontcover"));
            roomBean.setLocation(json.optString("location"));
            roomBean.setHeartCount(json.optLong("praise_num"));
            roomBean.setMemberNum(json.optInt("member_num"));
            // The integer order widens into the long sortOrder that getIsSortInHome compares.
            roomBean.setIsSortInHome(json.optInt("order"));
            roomBean.setTotalMemberNum(json.optLong("total_member_num"));
            roomBean.setAnchorDiamondNum(json.optLong("anchor_diamond_num"));
            roomBean.setCurrentRoomRecDiamond(json.optLong("gold_coin_num"));
            roomBean.setStarredGiftBoxOpenSoon(json.optBoolean("starred_gift_box_open_soon"));

            roomBean.setIsTop(json.optBoolean("stick_on_top", false));
            roomBean.setIsHot(json.optBoolean("hot", false));
            roomBean.setRandomRankOff(json.optBoolean("random_rank_off", false));
            roomBean.setIsRecommendedAnchor(json.optBoolean("recommended", false));
            // landscape_mode true stores 0 (LIVE_LANDSCAPE). A false or missing value stores 1
            // (LIVE_PORTRAIT), so portrait is the parsed default.
            roomBean.setLiveOrientation(!json.optBoolean("landscape_mode", false) ? 1 : 0);
            roomBean.setLiveType(json.optString("type", LIVE_TYPE_NORMAL));
            // A -1 default marks a missing distance, which getDistanceStr shows as "<1km".
            roomBean.setDistance(json.optDouble("distance", -1));
            roomBean.setAnchorTitleIcon(json.optString("anchor_title_icon"));
            // UserAnchorIssueTitleBean.parse returns null for a missing object, which leaves
            // getUserAnchorTitleIcon to fall back to anchorTitleIcon.
            roomBean.setIssueTitle(UserAnchorIssueTitleBean.parse(json.optJSONObject("user_anchor_issue_title")));
            roomBean.setRoomType(json.optString("room_type"));
            roomBean.setUnionLive(json.optBoolean("union_live"));
            roomBean.setSchedule(LivePreviewScheduleBean.parse(json.optJSONObject("schedule")));
            // Builds a fresh list in all cases and skips empty entries. A parsed bean therefore
            // has a non-null, possibly empty symbols list.
            JSONArray symbleArray = json.optJSONArray("symbols");
            List<String> symbles = new ArrayList<>();
            if (symbleArray != null && symbleArray.length() != 0) {
                for (int i = 0; i < symbleArray.length(); i++) {
                    String record = symbleArray.optString(i);
                    if (!TextUtils.isEmpty(record)) {
                        symbles.add(record);
                    }
                }
            }
            roomBean.setSymbols(symbles);
            // Replaces the map created by the field initializer with whatever parseEquippedMap
            // returns. getAvatarDecoration tolerates a null map here.
            roomBean.setEquippedItem(PrivilegeManager.parseEquippedMap(json.optJSONArray("anchor_privilege_item_info")));
            roomBean.setAvailableRedEnvelopeNum(json.optInt("available_red_envelope_num"));
        }
        return roomBean;
    }

    public boolean isTop() {
        return isTop;
    }

    public boolean isHot() {
        return hot;
    }

    public boolean isRandomRankOff() {
        return randomRankOff;
    }

    public void setIsTop(boolean isTop) {
        this.isTop = isTop;
    }

    public void setIsHot(boolean isHot) {
        this.hot = isHot;
    }

    public void setRandomRankOff(boolean randomRankOff) {
        this.randomRankOff = randomRankOff;
    }

    public boolean isRecommendedAnchor() {
        return recommendedAnchor;
    }

    public void setIsRecommendedAnchor(boolean recommendedAnchor) {
        this.recommendedAnchor = recommendedAnchor;
    }

    /**
     * Depends only on bit 0, so a bean never passed through setLiveOrientation counts as
     * landscape.
     */
    public boolean isLandscapeMode() {
        return getLiveOrientation() == LIVE_LANDSCAPE;
    }

    /**
     * tag must not be null, because equals is called on it. A known key such as "Games" maps to
     * its localized resource string. An unknown key such as "Cooking" is returned unchanged.
     */
    public static String getShowTag(String tag) {
        int resId = 0;
        for (int i = 0; i < TAGS.length; ++i) {
            if (tag.equals(TAGS[i])) {
                resId = TAG_RES[i];
                break;
            }
        }
        if (resId != 0) {
            return LiveApplication.getInstance().getResources().getString(resId);
        }
        return tag;
    }

    /**
     * Only bit 0 of orientation is kept. For example, passing 3 stores 1, which means portrait.
     */
    public void setLiveOrientation(int orientation) {
        setMaskedFlags(orientation, 1);
    }

    public int getLiveOrientation() {
        return (orientationFlags & 0x01);
    }

    // Replaces the bits selected by mask with the corresponding bits of value.
    void setMaskedFlags(int value, int mask) {
        final int oldFlags = orientationFlags;
        // Worked example: flags 1, value 0 and mask 1 give (1 & ~1) | (0 & 1) = 0. Bits outside
        // the mask are preserved.
        orientationFlags = (orientationFlags & ~mask) | (value & mask);
        final int delta = orientationFlags ^ oldFlags;
        if (delta == 0) {
            return;
        }
    }

    /**
     * True only for a CAMERA room whose orientation bit says portrait.
     */
    public boolean isVerticalScreenCameraLive() {
        return "CAMERA".equals(roomType) && !isLandscapeMode();
    }

    public boolean isScreenCaptureLive() {
        return "GAME".equals(roomType);
    }

    public boolean isOfflineLive() {
        return "OFFLINE".equals(roomType);
    }

    public boolean isMultiUnionLive() {
        return "MULTI_CLIENT_LINK_MIC".equals(roomType);
    }

    public boolean isAnchorIOSDevice() {
        return "IOS".equals(anchorDeviceType);
    }

    public int getAvailableRedEnvelopeNum() {
        return availableRedEnvelopeNum;
    }

    public void setAvailableRedEnvelopeNum(int availableRedEnvelopeNum) {
        this.availableRedEnvelopeNum = availableRedEnvelopeNum;
    }

    /**
     * Uses the raw cover URL, not getShowPic, so an empty cover yields an empty switch cover
     * rather than the head picture.
     */
    @Override
    public String getSwitchCoverUrl() {
        return getCoverUrl();
    }

    public LivePreviewScheduleBean getSchedule() {
        return schedule;
    }

    public void setSchedule(LivePreviewScheduleBean schedule) {
        this.schedule = schedule;
    }

    /**
     * Each constant's type string equals its name. The status field is a plain string, so
     * comparisons go through getType().
     */
    public enum RoomStatus {
        ZOMBIED("ZOMBIED"),
        CREATED("CREATED"),
        LIVING("LIVING"),
        PAUSE("PAUSE"),
        CLOSED("CLOSED");
        private String type;

        RoomStatus(String type) {
            this.type = type;
        }

        public String getType() {
            return type;
        }
    }
}
