/*
 * Keeps the signed-in user's profile as one process-wide singleton. updateFrom fills it from a
 * server profile, loadFromDisk fills it from local preferences, and saveToDisk writes it back.
 * Storage names are scoped by userId, so the id must be set before reading or writing. The two
 * level values are stored encoded, under keys derived from a hash of that id. Currency balances
 * are also written to the per-user getPrefs store on every setBalance. Several accessors read
 * equipped items from PrivilegeManager rather than from fields.
 */
package com.cs.glive.common.level;

import android.text.TextUtils;

import com.cs.glive.app.live.bean.FansBadgeItem;
import com.cs.glive.app.live.bean.PrivilegeItem;
import com.cs.glive.app.live.bean.UserAnchorIssueTitleBean;
import com.cs.glive.app.live.bean.UserAnchorTitleBean;
import com.cs.glive.app.live.bean.UserInfo;
import com.cs.glive.app.login.LoginManager;
import com.cs.glive.common.constant.Gender;
import com.cs.glive.manager.PrivilegeManager;
import com.cs.glive.network.NetworkManager;
import com.cs.glive.utils.FileUtils;
import com.cs.glive.utils.GsonUtils;
import com.cs.glive.utils.PrefsHelper;
import com.cs.glive.utils.TextHelper;
import com.cs.glive.utils.TimeFormatUtils;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserProfile {

    /**
     * Balance type keys that also serve directly as preference keys, so renaming one loses the
     * values already stored under it.
     */
    private static final String GOLD_COIN = "gold_coin";
    private static final String DIAMOND = "diamond";
    private static final String FIRE = "fire";
    private static final String GEM = "gem";
    /**
     * Prefix of the preference store used by saveToDisk and loadFromDisk; it differs from the
     * mine_info prefix used by getPrefs.
     */
    private static final String DISK_NAME_PREFIX = "user_info";
    private static final String KEY_USER_LEVEL = "user_level";
    private static final String KEY_ANCHOR_USER_LEVEL = "user_anchor_level";
    private static final String KEY_USER_NICK = "user_nick";
    private static final String KEY_USER_AVATAR = "user_avatar";
    private static final String KEY_USER_EXPERIENCE = "user_experience";
    private static final String KEY_USER_ROOM_NUM = "user_room_num";
    private static final String KEY_USER_FANS_NUM = "user_fans_num";
    private static final String KEY_USER_FOLLOW_NUM = "user_follow_num";
    private static final String KEY_USER_ISSUE_TITLE = "user_issue_title";
    private static final String KEY_USER_ANCHOR_TITLE = "user_anchor_title";
    private static final String KEY_LIVE_SCHEDULE_ENTRANCE_SWITCH = "live_schedule_entrance_switch";

    private String userId;
    private String nickname;


    /**
     * Null until setGender is called; neither updateFrom nor loadFromDisk assigns it.
     */
    private Gender gender;

    private String avatarUrl;
    private int level;

    private int anchorLevel;

    private long experience;
    /**
     * Balances keyed by type; a type with no entry reads as 0 through getBalance.
     */
    private HashMap<String, Long> balances = new HashMap<>();

    /**
     * Created eagerly at class load; fields stay at their defaults until loadFromDisk or
     * updateFrom fills them.
     */
    private static UserProfile instance = new UserProfile();

    private boolean loaded = false;

    public static UserProfile getInstance() {
        return instance;
    }

    private boolean muted;

    /**
     * -1 means unknown. loadFromDisk restores -1 when nothing was stored, and no setter in this
     * class changes it.
     */
    private int roomNumber = -1;

    private long lastSyncTime;

    private boolean privileged;

    /**
     * SerializedName makes Gson use the names mFans and mFollows for these counts.
     */
    @com.google.gson.annotations.SerializedName(value = "mFans")
    private long fansCount;

    @com.google.gson.annotations.SerializedName(value = "mFollows")
    private long followCount;

    private String sessionKey;
    private String signature;
    private UserAnchorIssueTitleBean issueTitle;
    private UserAnchorTitleBean anchorTitle;
    private boolean liveScheduleEnabled;
    private boolean isAnchor;

    public String getUserId() {
        return userId;
    }

    /**
     * Also tags crash reports with the id through Crashlytics. The id also scopes every preference
     * store this class opens.
     */
    public void setUserId(String userId) {
        this.userId = userId;
        com.crashlytics.android.Crashlytics.setUserIdentifier(userId);
    }

    public String getNickname() {
        return nickname;
    }

    /**
     * Also sets the Crashlytics user name, so crash reports show the current nickname.
     */
    public void setNickname(String nickname) {
        this.nickname = nickname;
        com.crashlytics.android.Crashlytics.setUserName(nickname);
    }

    public Gender getGender() {
        return gender;
    }

    public void setGender(Gender gender) {
        this.gender = gender;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    /**
     * Returns an empty string, not null, when no avatar decoration is equipped.
     */
    public String getDecorationId() {
        PrivilegeItem decorationItem = PrivilegeManager.getInstance().getEquippedItem(PrivilegeItem.ItemType.AVATAR_DECORATION);
        return decorationItem != null ? decorationItem.getId() : "";
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getAnchorLevel() {
        return anchorLevel;
    }

    public void setAnchorLevel(int anchorLevel) {
        this.anchorLevel = anchorLevel;
    }

    public long getExperience() {
        return experience;
    }

    public void setExperience(long experience) {
        this.experience = experience;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public boolean isMuted() {
        return muted;
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    public long getGoldCoin() {
        return getBalance(GOLD_COIN);
    }

    public void setGoldCoin(long goldCoin) {
        setBalance(GOLD_COIN, goldCoin);
    }

    /**
     * A null type is ignored. Otherwise the value goes into memory and into the getPrefs store at
     * once; for example, setBalance("gem", 5) stores 5 under key "gem".
     */
    public void setBalance(String type, long balance) {
        if (type != null) {
            balances.put(type, balance);
            getPrefs().putLong(type, balance);
        }
    }

    /**
     * An unknown or null type returns 0 rather than throwing on unboxing.
     */
    public long getBalance(String type) {
        Long balance = balances.get(type);
        if (balance == null) {
            return 0L;
        }
        return balance.longValue();
    }

    public String getSessionKey() {
        return sessionKey;
    }

    public void setSessionKey(String sessionKey) {
        this.sessionKey = sessionKey;
    }

    public int getRoomNumber() {
        return roomNumber;
    }

    public void setLastSyncTime(long lastSyncTime) {
        this.lastSyncTime = lastSyncTime;
    }

    public long getLastSyncTimeValue() {
        return lastSyncTime;
    }

    public boolean isPrivileged() {
        return privileged;
    }

    public void setPrivileged(boolean privileged) {
        this.privileged = privileged;
    }

    public void setFansCount(long count) {
        this.fansCount = count;
    }

    public void setFollowCount(long count) {
        this.followCount = count;
    }

    // 持久化每个用户的数据
    public PrefsHelper getPrefs() {
        // The store name is mine_info plus the user id. Before the id is set, Java concatenation
        // yields "mine_infonull", one store shared by all such calls.
        return PrefsHelper.getInstance("mine_info" + getUserId());
    }

    // 根据日期持久化该用户每天的数据
    public PrefsHelper getDatedPrefs(String scope) {
        // Keeps one store per day and scope. If the stored date is D1 and today is D2, the store
        // mine_info<id>D1<scope> is cleared, the date is updated to D2, and mine_info<id>D2<scope>
        // is returned.
        String newDate = TimeFormatUtils.getCurrentDate();
        String oldDate = getPrefs().getString("date");
        if (!newDate.equals(oldDate)) { // 与上次不是同一天了，重置旧数据后重新存储
            // On the very first call no date is stored yet, so nothing is cleared.
            if (!TextUtils.isEmpty(oldDate)) {
                PrefsHelper oldPrefs = PrefsHelper.getInstance("mine_info" + getUserId() + oldDate + scope);
                oldPrefs.clear();
            }
            // Written after clearing, so later calls on the same day match and skip the reset.
            getPrefs().putString("date", newDate);
        }
        return PrefsHelper.getInstance("mine_info" + getUserId() + newDate + scope);
    }

    /**
     * Builds a UserInfo from the current fields plus the badges, speak sign and avatar decoration
     * equipped in PrivilegeManager. Gender is left unset when the field is null.
     */
    public UserInfo toSummary() {
        UserInfo userInfo = new UserInfo(userId, nickname, avatarUrl, level);
        userInfo.setBadgeUrls(buildBadgesJson());
        userInfo.setSpeakSignUrl(getSpeakSignUrl());
        userInfo.setAnchorGuardian(isLoaded());
        userInfo.setGuardianTeamMember(isMuted());
        if (gender != null) {
            userInfo.setGender(gender.getType());
        }
        userInfo.setAvatarDecorationId(getDecorationId());
        return userInfo;
    }

    /**
     * Produces one JSON object per badge type with an equipped item, in BADGE_TYPES order; fan
     * badges also carry level and badge_name. An object whose put throws is dropped after its
     * stack trace is printed.
     */
    public JSONArray buildBadgesJson() {
        JSONArray jsonArray = new JSONArray();
        for (PrivilegeItem.ItemType itemType : PrivilegeItem.BADGE_TYPES) {
            PrivilegeItem item = PrivilegeManager.getInstance().getEquippedItem(itemType);
            if (item != null) {
                JSONObject jsonObj = new JSONObject();
                try {
                    jsonObj.put("item_type", itemType.getType());
                    jsonObj.put("img_url", item.getImgUrl());
                    // The instanceof check keeps the cast from failing when the FANS_BADGE slot
                    // holds a plain PrivilegeItem.
                    if (itemType == PrivilegeItem.ItemType.FANS_BADGE && item instanceof FansBadgeItem) {
                        jsonObj.put("level", ((FansBadgeItem) item).getLevel());
                        jsonObj.put("badge_name", ((FansBadgeItem) item).getBadgeName());
                    }
                    jsonArray.put(jsonObj);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return jsonArray;
    }

    public String getSpeakSignUrl() {
        PrivilegeItem item = PrivilegeManager.getInstance().getEquippedItem(PrivilegeItem.ItemType.SPEAK_SIGN);
        // Returns null, not an empty string, when nothing is equipped, unlike getDecorationId.
        return item != null ? item.getImgUrl() : null;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public UserAnchorIssueTitleBean getIssueTitle() {
        return issueTitle;
    }

    public void setIssueTitle(UserAnchorIssueTitleBean issueTitle) {
        this.issueTitle = issueTitle;
    }

    public UserAnchorTitleBean getAnchorTitle() {
        return anchorTitle;
    }

    public void setAnchorTitle(UserAnchorTitleBean anchorTitle) {
        this.anchorTitle = anchorTitle;
    }

    public boolean isLiveScheduleEnabled() {
        return liveScheduleEnabled;
    }

    public void setLiveScheduleEnabled(boolean liveScheduleEnabled) {
        this.liveScheduleEnabled = liveScheduleEnabled;
    }

    /**
     * Writes to the user_info<id> store in one editor batch. Balances, signature, gender and the
     * privileged flag are not saved here.
     */
    public void saveToDisk() {
        PrefsHelper prefs = PrefsHelper.getInstance(DISK_NAME_PREFIX + userId);
        // loadFromDisk must derive these keys the same way, or it cannot find or decode the stored
        // levels.
        String userLevelSecKey = FileUtils.joinKey(KEY_USER_LEVEL, FileUtils.hashKey(userId));
        String userAnchorLevelSecKey = FileUtils.joinKey(KEY_ANCHOR_USER_LEVEL, FileUtils.hashKey(userId));

        prefs.getEditor()
                .putString(KEY_USER_NICK, nickname)
                .putString(KEY_USER_AVATAR, avatarUrl)
                .putString(userLevelSecKey, FileUtils.encode(level + "", userLevelSecKey))
                .putString(userAnchorLevelSecKey, FileUtils.encode(anchorLevel + "", userAnchorLevelSecKey))
                .putLong(KEY_USER_EXPERIENCE, experience)
                .putInt(KEY_USER_ROOM_NUM, roomNumber)
                .putLong(KEY_USER_FANS_NUM, fansCount)
                .putLong(KEY_USER_FOLLOW_NUM, followCount)
                .putString(KEY_USER_ISSUE_TITLE, GsonUtils.toJson(issueTitle))
                .putString(KEY_USER_ANCHOR_TITLE, GsonUtils.toJson(anchorTitle))
                .putBoolean(KEY_LIVE_SCHEDULE_ENTRANCE_SWITCH, liveScheduleEnabled)
                .apply();
    }

    public void loadFromDisk() {
        // Takes the user id from NetworkManager first, then from LoginManager's stored id. If both
        // are empty it returns with every other field unchanged. It assigns the field directly, so
        // the Crashlytics identifier is not updated.
        userId = NetworkManager.getInstance().getUserId();
        if (TextUtils.isEmpty(userId)) {
            userId = LoginManager.getStoredUserId();
            if (TextUtils.isEmpty(userId)) {
                return;
            }
        }
        PrefsHelper prefs = PrefsHelper.getInstance(DISK_NAME_PREFIX + userId);
        nickname = prefs.getString(KEY_USER_NICK);
        avatarUrl = prefs.getString(KEY_USER_AVATAR);
        String userLevelSecKey = FileUtils.joinKey(KEY_USER_LEVEL, FileUtils.hashKey(userId));
        String userLevel = prefs.getString(userLevelSecKey);
        String userLevelPlain = FileUtils.decode(userLevel, userLevelSecKey);
        // Only a numeric decoded string replaces the level; a missing or undecodable value keeps
        // the current one.
        if (TextHelper.isNumeric(userLevelPlain)) {
            level = Integer.valueOf(userLevelPlain);
        }

        String userAnchorLevelSecKey = FileUtils.joinKey(KEY_ANCHOR_USER_LEVEL, FileUtils.hashKey(userId));
        String userAnchorLevel = prefs.getString(userAnchorLevelSecKey);
        String userAnchorLevelPlain = FileUtils.decode(userAnchorLevel, userAnchorLevelSecKey);
        if (TextHelper.isNumeric(userAnchorLevelPlain)) {
            anchorLevel = Integer.valueOf(userAnchorLevelPlain);
        }

        // Missing room, fans and follow counts come back as -1, so unknown differs from zero.
        // experience is read with getLong and no explicit default.
        experience = prefs.getLong(KEY_USER_EXPERIENCE);
        roomNumber = prefs.getIntWithDefault(KEY_USER_ROOM_NUM, -1);
        fansCount = prefs.getLongWithDefault(KEY_USER_FANS_NUM, -1);
        followCount = prefs.getLongWithDefault(KEY_USER_FOLLOW_NUM, -1);
        // The titles are read from the Gson JSON strings that saveToDisk writes.
        issueTitle = GsonUtils.fromJson(prefs.getString(KEY_USER_ISSUE_TITLE), UserAnchorIssueTitleBean.class);
        anchorTitle = GsonUtils.fromJson(prefs.getString(KEY_USER_ANCHOR_TITLE), UserAnchorTitleBean.class);
        // Each of the four balance types defaults to 0 when absent.
        balances.put(GOLD_COIN, prefs.getLongWithDefault(GOLD_COIN, 0));
        balances.put(DIAMOND, prefs.getLongWithDefault(DIAMOND, 0));
        balances.put(FIRE, prefs.getLongWithDefault(FIRE, 0));
        balances.put(GEM, prefs.getLongWithDefault(GEM, 0));
        liveScheduleEnabled = prefs.getBooleanWithDefault(KEY_LIVE_SCHEDULE_ENTRANCE_SWITCH, false);
    }

    /**
     * Empty or null input is never the current user, even when this.userId is also empty.
     */
    public boolean isCurrentUser(String userId) {
        return !TextUtils.isEmpty(userId) && userId.equals(this.userId);
    }

    public boolean isAnchor() {
        return isAnchor;
    }

    public void setAnchor(boolean anchor) {
        isAnchor = anchor;
    }

    /**
     * Ignores null. Otherwise it copies the server profile through the setters, so Crashlytics
     * sees the new id and name, then calls saveToDisk and passes the same profile to LoginManager.
     * The privileged flag comes from isSuperAdmin; room number, gender and balances are left
     * untouched.
     */
    public void updateFrom(com.cs.glive.app.live.bean.UserProfile userProfile) {
        if (userProfile == null) {
            return;
        }
        setUserId(userProfile.getUserId());
        setNickname(userProfile.getNickname());
        setAvatarUrl(userProfile.getAvatarUrl());
        setExperience(userProfile.getExperience());
        setLevel(userProfile.getLevel());
        setAnchorLevel(userProfile.getAnchorLevel());
        setPrivileged(userProfile.isSuperAdmin());
        setLoaded(userProfile.isLoaded());
        setSignature(userProfile.getSignature());
        setIssueTitle(userProfile.getIssueTitle());
        setAnchorTitle(userProfile.getAnchorTitle());
        setFansCount(userProfile.getFansCount());
        setFollowCount(userProfile.getFollowingCount());
        setLiveScheduleEnabled(userProfile.isLiveScheduleEntranceSwitch());

        // Runs after all setters, so the saved snapshot holds the incoming values.
        saveToDisk();

        LoginManager.getInstance().updateUserInfo(userProfile);
    }
}
