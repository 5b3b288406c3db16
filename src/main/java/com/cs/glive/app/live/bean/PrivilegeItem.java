/*
 * Holds one privilege item, typed by ItemType strings such as badges, entrance animations and
 * avatar decorations, and moves it between JSON, Parcel and Serializable forms. parse builds a
 * fresh item from JSON. parseOwnItem instead refreshes the instance cached in PrivilegeManager
 * through parseSelf, then calls broadcast, which posts expiry notices to MessageManager at most
 * once per item id using preference flags. getExpireTime(Context) turns the expiry fields into
 * display text. Equip and ownership checks defer to PrivilegeManager rather than to fields here.
 */
package com.cs.glive.app.live.bean;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.cs.glive.LiveApplication;
import com.cs.glive.R;
import com.cs.glive.common.constant.AppConstants;
import com.cs.glive.manager.MessageManager;
import com.cs.glive.manager.PrivilegeManager;
import com.cs.glive.network.NetworkManager;
import com.cs.glive.test.config.TestServerConfig;
import com.cs.glive.utils.TimeFormatUtils;

import java.io.Serializable;
import java.util.UUID;

import org.json.JSONObject;

public class PrivilegeItem implements Parcelable, Serializable {
    /**
     * Values of expireType. getExpireTime(Context) gives its own text for BY_DAYS, BY_SECONDS and
     * NO_EXPIRE, while BY_TIME and unknown types fall through to the permanent text unless
     * expireTime is set.
     */
    public static final String EXPIRE_TYPE_BY_DAYS = "EXPIRE_BY_DAYS";
    public static final String EXPIRE_TYPE_BY_TIME = "EXPIRE_BY_TIME";
    public static final String EXPIRE_TYPE_BY_SECONDS = "EXPIRE_BY_SECONDS";
    public static final String EXPIRE_TYPE_NO_EXPIRE = "NO_EXPIRE";
    //MsgId
    public static final String MSG_ID_EXPIRED = "privilege_expired#";
    /**
     * The three ItemType values that count as badges.
     */
    public static final ItemType[] BADGE_TYPES = new ItemType[]{ItemType.NOBLE_BADGE, ItemType.ACTIVITY_BADGE, ItemType.FANS_BADGE};

    /**
     * Starts as an empty string, so getName returns "" rather than null for an item whose name and
     * id were never set.
     */
    private String id = "";
    /**
     * Holds an ItemType string; parseSelf takes it from its argument, not from the JSON.
     */
    private String itemType;
    private String name;
    private String description;
    private String imgUrl;
    private String animType;
    private String animLevel;
    private String animUrl;
    private long onlineTime;
    /**
     * Expiry instant compared with NetworkManager server time; when positive it takes precedence
     * over expireType in getExpireTime(Context).
     */
    private long expireTime;
    /**
     * Read only from JSON and not written to or read from a Parcel, so an item rebuilt from a
     * Parcel has 0 here.
     */
    private long expireSeconds;
    private String expireType;
    private int expireDay;
    private int priority;
    /**
     * Built in parseSelf for entrance animations only; it is not parcelled, so it is null on an
     * item created from a Parcel.
     */
    private DownloadBean downloadBean;
    private String userItemId;
    private long firstEquipTime;
    private long getTime;
    /**
     * Android needs this static field to rebuild items from a Parcel; it delegates to the
     * protected constructor.
     */
    public static final Creator<PrivilegeItem> CREATOR = new Creator<PrivilegeItem>() {
        @Override
        public PrivilegeItem createFromParcel(Parcel parcel) {
            return new PrivilegeItem(parcel);
        }

        @Override
        public PrivilegeItem[] newArray(int size) {
            return new PrivilegeItem[size];
        }

    };

    public PrivilegeItem() {

    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; adding or reordering a field on
     * one side only shifts every later value.
     */
    protected PrivilegeItem(Parcel parcel) {
        id = parcel.readString();
        itemType = parcel.readString();
        name = parcel.readString();
        description = parcel.readString();
        imgUrl = parcel.readString();
        animType = parcel.readString();
        animLevel = parcel.readString();
        animUrl = parcel.readString();
        onlineTime = parcel.readLong();
        expireTime = parcel.readLong();
        expireType = parcel.readString();
        expireDay = parcel.readInt();
        priority = parcel.readInt();
        userItemId = parcel.readString();
        firstEquipTime = parcel.readLong();
        getTime = parcel.readLong();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getItemType() {
        return itemType;
    }

    public void setItemType(String itemType) {
        this.itemType = itemType;
    }

    /**
     * Falls back to the id when the name is null or empty, so the expiry tips built in broadcast
     * show the id instead of a blank.
     */
    public String getName() {
        if(TextUtils.isEmpty(this.name)){
            return id;
        }
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    protected void setDescription(String description) {
        this.description = description;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    protected void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getAnimType() {
        return animType;
    }

    protected void setAnimType(String animType) {
        this.animType = animType;
    }

    public String getAnimLevel() {
        return animLevel;
    }

    public void setAnimLevel(String animLevel) {
        this.animLevel = animLevel;
    }

    public DownloadBean getDownloadBean() {
        return downloadBean;
    }

    public void setDownloadBean(DownloadBean downloadBean) {
        this.downloadBean = downloadBean;
    }

    public String getAnimUrl() {
        return animUrl;
    }

    protected void setAnimUrl(String animUrl) {
        this.animUrl = animUrl;
    }

    public long getOnlineTime() {
        return onlineTime;
    }

    protected void setOnlineTime(long onlineTime) {
        this.onlineTime = onlineTime;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    public String getExpireType() {
        return expireType;
    }

    public void setExpireType(String expireType) {
        this.expireType = expireType;
    }

    public int getExpireDay() {
        return expireDay;
    }

    public void setExpireDay(int expireDay) {
        this.expireDay = expireDay;
    }

    public long getExpireSeconds() {
        return expireSeconds;
    }

    protected void setExpireSeconds(long expireSeconds) {
        this.expireSeconds = expireSeconds;
    }

    /**
     * Equip and ownership state lives in PrivilegeManager, not in this object, so these answers
     * can change while every field here stays the same.
     */
    public boolean isEquip() {
        return PrivilegeManager.getInstance().isEquipped(this);
    }

    public boolean isOwned() {
        return PrivilegeManager.getInstance().isOwnedIn(this, itemType);
    }

    /**
     * An expireTime above zero wins: it is formatted as a date and time, and expireType is
     * ignored. Otherwise expireType picks the text, and it must not be null, because a switch on a
     * null String throws NullPointerException.
     */
    public String getExpireTime(Context context) {
        if (expireTime > 0) {
            String expireTimeStr = TimeFormatUtils.formatTimestamp(expireTime, "yyyy-MM-dd HH:mm:ss");
            return context.getResources().getString(R.string.mine_badge_expired_date, expireTimeStr);
        }
        switch (expireType) {
            case EXPIRE_TYPE_BY_DAYS:
                return context.getResources().getString(R.string.mine_badge_valid_period, expireDay);
            case EXPIRE_TYPE_NO_EXPIRE:
                return context.getResources().getString(R.string.mine_badge_permanent);
            // Picks the largest whole unit using integer division. For example, 45 gives 45
            // seconds, 150 gives 2 minutes, 7200 gives 2 hours, and 90000 is 25 hours, so it gives
            // 1 day.
            case EXPIRE_TYPE_BY_SECONDS:
                String expireTimeStr = "";
                if(expireSeconds >= 60) {
                    if( expireSeconds/60 >= 60) {
                        if(expireSeconds/3600 >= 24) {
                            expireTimeStr = context.getResources().getString(R.string.mine_badge_valid_period, expireSeconds/3600/24);
                        }else{
                            expireTimeStr = context.getResources().getString(R.string.mine_badge_valid_period_by_hour, expireSeconds/3600);
                        }
                    }else{
                        expireTimeStr = context.getResources().getString(R.string.mine_badge_valid_period_by_minute, expireSeconds/60);
                    }
                }else{
                    expireTimeStr = context.getResources().getString(R.string.mine_badge_valid_period_by_second, expireSeconds);
                }
                return expireTimeStr;
            // EXPIRE_TYPE_BY_TIME has no case of its own and lands here, as do unknown types.
            default:
                return context.getResources().getString(R.string.mine_badge_permanent);
        }
    }

    public boolean isExpired(int fixMinutes) {
        return expireTime > 0 && NetworkManager.getInstance().syncServerTime() < expireTime && NetworkManager.getInstance().syncServerTime() > expireTime + fixMinutes * 24 * 3600;
    }

    public int getPriority() {
        return priority;
    }

    protected void setPriority(int priority) {
        this.priority = priority;
    }

    /**
     * True only for entrance animations at the ADVANCED or SUPER level; JUNIOR or a missing level
     * returns false.
     */
    public boolean isAboveAdvancedEnterAnim() {
        return isEnterAnimItem() && (AnimLevel.ADVANCED.getLevel().equals(animLevel) || AnimLevel.SUPER.getLevel().equals(animLevel));
    }

    public boolean isEnterAnimItem() {
        return ItemType.ENTRANCE_ANIMATION.getType().equals(itemType);
    }

    public boolean isAvatarItem() {
        return ItemType.AVATAR_DECORATION.getType().equals(itemType);
    }

    /**
     * Uses the same condition under which parseSelf creates a DownloadBean, so any item asked to
     * pre-download has one after parsing.
     */
    public boolean isPreDownloadAnimRes() {
        return isEnterAnimItem();
    }

    public boolean hasAnim() {
        return !TextUtils.isEmpty(animUrl);
    }

    /**
     * Looks up an existing instance in PrivilegeManager by type and the JSON item_id and updates
     * it in place, so anything holding that instance sees the new values. A new item is created
     * only when none is cached. broadcast runs after parsing so it sees the fresh expiry data.
     */
    public static PrivilegeItem parseOwnItem(String itemType, JSONObject objInfo) {
        String id = objInfo.optString("item_id");
        PrivilegeItem item = PrivilegeManager.getInstance().getItem(itemType, id);
        if (item == null) {
            item = new PrivilegeItem();
        }
        item.parseSelf(objInfo, itemType);
        item.broadcast();
        return item;
    }

    /**
     * Posts each notice at most once per item id: a preference flag keyed by the id is checked
     * before building the message and set after MessageManager.addMessage. The expired branch is
     * tried first, so one call never posts both notices.
     */
    public void broadcast() {
        PrivilegeManager privilegeManager = PrivilegeManager.getInstance();
        String itemId = getId();
        if(isExpired(0) ) {
            if (!privilegeManager.getPrefs().getBooleanWithDefault("expired_" + itemId, false)) {
                // Builds a system WARNING message whose id joins MSG_ID_EXPIRED and the item id.
                BaseMessageBean.Builder builder = new BaseMessageBean.Builder(MSG_ID_EXPIRED + itemId);
                builder.setIcon("");
                builder.setStatus(1);
                builder.setHandlerType(-1, "");
                String expiredTip = LiveApplication.getInstance().getApplicationContext().getResources().getString(R.string.mine_badge_expired_tip, getName());
                builder.setContent(expiredTip);
                builder.setTitle("");
                builder.setJson("");
                builder.setSenderId("SYSTEM");
                builder.setDisplayStyle("SIMPLE");
                builder.setType("WARNING");
                builder.setTest(TestServerConfig.isTestServer());
                builder.addShowWay(2);
                builder.setTimestamp(System.currentTimeMillis());
                builder.setReceiverId("");
                builder.setUuid(UUID.randomUUID().toString());
                BaseMessageBean messageBean = builder.build();
                messageBean.toJson();
                MessageManager.getInstance().addMessage(messageBean);
                privilegeManager.getPrefs().putBoolean("expired_" + itemId, true);
            }
        }else if(isExpired(1)){
            if (!privilegeManager.getPrefs().getBooleanWithDefault("will_expired_" + itemId, false)) {
                // Has the same shape as the expired notice but uses its own id prefix and flag
                // key, the will-expire tip with the value 1, and type WELCOME.
                BaseMessageBean.Builder builder = new BaseMessageBean.Builder("privilege_will_expired#" + itemId);
                builder.setIcon("");
                builder.setStatus(1);
                builder.setHandlerType(-1, "");
                String expiredTip = LiveApplication.getInstance().getApplicationContext().getResources().getString(R.string.mine_badge_will_expired_tip1, getName(), 1);
                builder.setContent(expiredTip);
                builder.setTitle("");
                builder.setJson("");
                builder.setSenderId("SYSTEM");
                builder.setDisplayStyle("SIMPLE");
                builder.setType("WELCOME");
                builder.setTest(TestServerConfig.isTestServer());
                builder.addShowWay(2);
                builder.setTimestamp(System.currentTimeMillis());
                builder.setReceiverId("");
                builder.setUuid(UUID.randomUUID().toString());
                BaseMessageBean messageBean = builder.build();
                messageBean.toJson();
                MessageManager.getInstance().addMessage(messageBean);
                privilegeManager.getPrefs().putBoolean("will_expired_" + itemId, true);
            }
        }
    }

    /**
     * Sets each optional field only when its key is present and not JSON null, so reparsing a
     * cached item with partial JSON keeps the earlier values. The id prefers the id key and falls
     * back to item_id.
     */
    public void parseSelf(JSONObject objInfo, String itemType) {
        //set item id
        if (objInfo.isNull("id")) {
            setId(objInfo.optString("item_id"));
        } else {
            setId(objInfo.optString("id"));
        }
        if (!objInfo.isNull("user_privilege_item_id")) {
            setUserItemId(objInfo.optString("user_privilege_item_id"));
        }
        if (!objInfo.isNull("name")) {
            setName(objInfo.optString("name"));
        }
        if (!objInfo.isNull("description")) {
            setDescription(objInfo.optString("description"));
        }
        if (!objInfo.isNull("anim_type")) {
            setAnimType(objInfo.optString("anim_type"));
        }
        if (!objInfo.isNull("anim_level")) {
            setAnimLevel(objInfo.optString("anim_level"));
        }
        if (!objInfo.isNull("img_url")) {
            setImgUrl(objInfo.optString("img_url"));
        }
        if (!objInfo.isNull("anim_url")) {
            setAnimUrl(objInfo.optString("anim_url"));
        }
        // Expiry days, time and seconds are read only when expire_type is present; without it, all
        // three keep their current values.
        if (!objInfo.isNull("expire_type")) {
            setExpireType(objInfo.optString("expire_type"));
            if (!objInfo.isNull("expire_days")) {
                setExpireDay(objInfo.optInt("expire_days"));
            }
            if (!objInfo.isNull("expire_time")) {
                setExpireTime(objInfo.optLong("expire_time"));
            }
            if (!objInfo.isNull("expire_seconds")) {
                setExpireSeconds(objInfo.optLong("expire_seconds"));
            }
        }
        if (!objInfo.isNull("online_time")) {
            setOnlineTime(objInfo.optLong("online_time"));
        }
        if (!objInfo.isNull("priority_value")) {
            setPriority(objInfo.optInt("priority_value"));
        }
        if (!objInfo.isNull("get_time")) {
            setGetTime(objInfo.optLong("get_time"));
        }
        if(!objInfo.isNull("first_equip_time")) {
            setFirstEquipTime(objInfo.optLong("first_equip_time"));
        }
        // itemType must be set before isEnterAnimItem runs below, since that check reads the
        // field.
        setItemType(itemType);
        if (isEnterAnimItem()) {
            // Uses the id and animUrl parsed above, so those assignments must come first.
            setDownloadBean(new DownloadBean("TYPE_ENTER_ANIM", getId(), getAnimUrl(), AppConstants.PathConstants.ENTER_ANIM_DIR));
        }
    }

    /**
     * Unlike parseOwnItem, this always builds a new item and sends no expiry messages.
     */
    public static PrivilegeItem parse(JSONObject objInfo, String itemType) {

        PrivilegeItem item = new PrivilegeItem();
        item.parseSelf(objInfo, itemType);
        return item;
    }

    public String getUserItemId() {
        return userItemId;
    }

    public void setUserItemId(String userItemId) {
        this.userItemId = userItemId;
    }

    public long getFirstEquipTime() {
        return firstEquipTime;
    }

    public void setFirstEquipTime(long firstEquipTime) {
        this.firstEquipTime = firstEquipTime;
    }

    public long getGetTime() {
        return getTime;
    }

    public void setGetTime(long getTime) {
        this.getTime = getTime;
    }

    /**
     * True when either the image or the animation URL is non-empty; an item needs only one of
     * them.
     */
    public boolean isComplete() {
        return !TextUtils.isEmpty(imgUrl)||!TextUtils.isEmpty(animUrl);
    }

    @Override
    public String toString() {
        return "PrivilegeItem{" +
                "mId='" + id + '\'' +
                ", mItemType='" + itemType + '\'' +
                ", mName='" + name + '\'' +
                ", mDescription='" + description + '\'' +
                ", mImgUrl='" + imgUrl + '\'' +
                ", mAnimType='" + animType + '\'' +
                ", mAnimLevel='" + animLevel + '\'' +
                ", mAnimUrl='" + animUrl + '\'' +
                ", mOnlineTime=" + onlineTime +
                ", mExpireTime=" + expireTime +
                ", mExpireType='" + expireType + '\'' +
                ", mExpireDay=" + expireDay +
                ", mPriority=" + priority +
                ", mDownloadBean=" + downloadBean +
                ", mUserItemId='" + userItemId + '\'' +
                ", mFirstEquipTime=" + firstEquipTime +
                ", mGetTime=" + getTime +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Write order must match the Parcel constructor; expireSeconds and downloadBean are not
     * written.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(id);
        parcel.writeString(itemType);
        parcel.writeString(name);
        parcel.writeString(description);
        parcel.writeString(imgUrl);
        parcel.writeString(animType);
        parcel.writeString(animLevel);
        parcel.writeString(animUrl);
        parcel.writeLong(onlineTime);
        parcel.writeLong(expireTime);
        parcel.writeString(expireType);
        parcel.writeInt(expireDay);
        parcel.writeInt(priority);
        parcel.writeString(userItemId);
        parcel.writeLong(firstEquipTime);
        parcel.writeLong(getTime);
    }

    /**
     * Each constant's string is the value itemType holds. Checks compare with getType().equals, so
     * the string, not the enum name, is what has to match.
     */
    public enum ItemType {
        ACTIVITY_BADGE("ACTIVITY_BADGE"),
        FANS_BADGE("FANS_BADGE"),
        NOBLE_BADGE("NOBLE_BADGE"),
        ENTRANCE_ANIMATION("ENTRANCE_ANIMATION"),
        AVATAR_DECORATION("AVATAR_DECORATION"),
        SPEAK_SIGN("SPEAK_SIGN");

        private String type;

        ItemType(String type) {
            this.type = type;
        }

        public String getType() {
            return type;
        }
    }

    /**
     * Strings compared with animLevel in isAboveAdvancedEnterAnim.
     */
    public enum AnimLevel {
        JUNIOR("JUNIOR"), ADVANCED("ADVANCED"), SUPER("SUPER");

        AnimLevel(String level) {
            this.level = level;
        }

        private String level;

        public String getLevel() {
            return level;
        }
    }
}
