/*
 * Holds one in-app message (sender, text, buttons, display channels, read state and an optional
 * JSON payload) and turns a message URL into navigation. Instances are built through the nested
 * Builder. Its setJson parses raw JSON into the fields, and toJson writes them back into the json
 * field under the same keys. The showWay bit set decides where the message appears (2 list, 4
 * dialog, 8 notification bar, 16 none). The status bit set tracks the read (1) and none (16)
 * flags. Type-specific helpers read extra values from the attach JSON, and handleUrl routes web
 * and intent: URLs.
 */
package com.cs.glive.app.live.bean;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.cs.glive.R;
import com.cs.glive.activity.WebViewActivity;
import com.cs.glive.manager.MessageManager;
import com.cs.glive.network.NetworkManager;
import com.cs.glive.utils.LogUtils;
import com.cs.glive.utils.MessageFormatter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseMessageBean {

    /**
     * Stays -1 until setId is called; getKey uses this value, as the text "-1", when uuid is
     * empty.
     */
    private long id = -1;
    /**
     * getLevel, getAnchorLevel and getAnchorTitleIcon read attach only when this equals their own
     * message type.
     */
    private String type = "";
    private String messageId;
    /**
     * Empty by default so getKey falls back to id; parseJson only replaces it with a non-empty
     * uuid from the JSON.
     */
    private String uuid = "";
    private String senderId;
    private String senderName;
    private String senderIcon;
    private String title;
    private String content;
    private String okButtonText;        //ok按钮text
    private String cancelButtonText;    //cancel按钮text
    private String icon;
    private String banner;
    private int handlerType;
    private String intentUrl;
    /**
     * Bit set of display channels (2 message list, 4 dialog, 8 notification bar, 16 none). It is
     * tested by the isShow methods and written out as the show_type array.
     */
    private int showWay;                //展示方式
    private String displayStyle;            //样式
    /**
     * Starts empty, and Builder.setReceiverId only fills it while it is still empty, so a
     * non-empty user_id read earlier by setJson wins.
     */
    private String receiverId = "";

    /**
     * Bit 1 is the read flag and bit 16 the none flag; updateStatus leaves all other bits
     * untouched.
     */
    private int status;                 //状态：阅读、NONE 标记位
    /**
     * Set to the input by parseJson and overwritten by toJson with the re-serialized fields.
     */
    private String json;                //原始json
    /**
     * Stored as JSON object text; filled only when the message JSON's attach value is an object.
     */
    private String attach;              //扩展字段
    private int iconRes = -1;
    /**
     * A value of -1 switches the lower bound off in isVisibleTo; the same holds for maxUserLevel.
     */
    private int minUserLevel = -1;
    private int maxUserLevel = -1;
    /**
     * Null unless filter_user_id is a non-empty comma-separated list; isVisibleTo hides the
     * message from these user ids.
     */
    private List<String> filterUsers;
    /**
     * Defaults to true both here and when the JSON has no test key.
     */
    private boolean test = true;
    /**
     * Taken from the JSON timestamp, or from System.currentTimeMillis() at parse time when that
     * key is absent.
     */
    private long timestamp;

    /**
     * Builds the duplicate through copy() instead of Object.clone, so the declared
     * CloneNotSupportedException is never thrown here, although the class does not implement
     * Cloneable.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return copy();
    }

    public enum HandlerType {
        ;
    }

    public String getType() {
        return type;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getUuid() {
        return uuid;
    }

    public String getMessageId() {
        return messageId;
    }

    public String getSenderId() {
        return senderId;
    }

    public String getSenderName() {
        return senderName;
    }

    public String getSenderIcon() {
        return senderIcon;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getOkButtonText() {
        return okButtonText;
    }

    public String getCancelButtonText() {
        return cancelButtonText;
    }

    public String getIcon() {
        return icon;
    }

    public String getBanner() {
        return banner;
    }

    public String getIntentUrl() {
        return intentUrl;
    }

    public String getJson() {
        return json;
    }

    public String getAttach() {
        return attach;
    }

    public int getHandlerType() {
        return handlerType;
    }

    public void setShowWay(int showWay) {
        this.showWay = showWay;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public boolean isTest() {
        return this.test;
    }

    /**
     * Returns the level from attach only for LEVEL_UPGRADE messages. Any other type, an empty
     * attach, or a missing or non-integer level gives -1, and parse failures are logged. Example:
     * attach {"level":12} on a LEVEL_UPGRADE message gives 12.
     */
    public int getLevel() {
        LogUtils.logDebug("MessageManager", "getLevel: " + this.attach);
        try {
            if (!TextUtils.isEmpty(this.type) && this.type.equals("LEVEL_UPGRADE") && !TextUtils.isEmpty(this.attach)) {
                return new JSONObject(this.attach).getInt("level");
            }
        } catch (Exception e) {
            LogUtils.logThrowable("MessageManager", "getLevel: " + this.attach, e);
        }
        return -1;
    }

    /**
     * Same lookup as getLevel, but for ANCHOR_LEVEL_UPGRADE messages, and failures are swallowed
     * without logging.
     */
    public int getAnchorLevel() {
        try {
            if (!TextUtils.isEmpty(this.type) && this.type.equals("ANCHOR_LEVEL_UPGRADE") && !TextUtils.isEmpty(this.attach))
                return new JSONObject(this.attach).getInt("level");
        } catch (Exception e) {
            ;
        }

        return -1;
    }

    /**
     * For NEW_FANS messages, returns anchor_title_icon from attach only while title_expire_time is
     * still greater than NetworkManager's server time. In every other case, including a missing
     * key, it returns null.
     */
    public String getAnchorTitleIcon() {
        String result = null;
        try {
            if (!TextUtils.isEmpty(this.type) && this.type.equals("NEW_FANS") && !TextUtils.isEmpty(this.attach)) {
                JSONObject object = new JSONObject(this.attach);
                if (object.getLong("title_expire_time") > NetworkManager.getInstance().syncServerTime()) {
                    result = object.getString("anchor_title_icon");
                }
            }
        } catch (Exception e) {
            ;
        }

        return result;
    }

    public String getDisplayStyle() {
        return this.displayStyle;
    }

    /**
     * Each channel is one bit of showWay, so several can be true at once; e.g. showWay 6 shows in
     * both the list and the dialog.
     */
    public boolean isShowInMsgList() {
        return (this.showWay & 2) == 2;
    }

    public boolean isShowInDialog() {
        return (this.showWay & 4) == 4;
    }

    public boolean isShowInNotificationBar() {
        return (this.showWay & 8) == 8;
    }

    public boolean isShowAsNone() {
        return (this.showWay & 16) == 16;
    }


    /**
     * Picks the icon from the sender id alone: SYSTEM and ACTIVITY get their own drawables and
     * every other sender gets the default avatar. senderId must not be null here, since equals is
     * called on it.
     */
    public int getIconRes() {
        if (senderId.equals("SYSTEM")) {
            return R.drawable.ic_notify_system;
        } else if (senderId.equals("ACTIVITY")) {
            return R.drawable.ic_notify_event;
        }

        return R.drawable.avatar_default;
    }

    public String getFormattedContent() {
        return MessageFormatter.format(content, this);
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getReceiverId() {
        return receiverId;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Replaces only the bits selected by mask with those taken from status. Example: status 17
     * (read and none) with setReadStatus(0) gives 0&1 | 17&~1 = 16.
     */
    void updateStatus(int status, int mask) {
        int oldStatus = this.status;
        //清掉原来的mask，同时设置新的值
        this.status = status & mask | this.status & ~mask;

        // XOR is zero exactly when no bit changed, so an unchanged status returns without any side
        // effect.
        if ((this.status ^ oldStatus) == 0) {
            return;
        }

        // Only a changed none bit is pushed to MessageManager.updateMessage; read-flag changes
        // stay on this object.
        if (mask == 16) {
            MessageManager.getInstance().updateMessage(this);
        }
    }

    /**
     * Returns 1 when the message is read and 0 when unread; isUnread tests the 0 case.
     */
    protected int getReadFlag() {
        return status & 1;
    }

    /**
     * Returns 16 or 0, which is why isNone compares against 0x10 rather than 1.
     */
    protected int getNoneFlag() {
        return status & 16;
    }

    public boolean isUnread() {
        return getReadFlag() == 0;
    }

    /**
     * The argument is masked, so only its bit 16 counts: passing 16 sets the none flag and 0
     * clears it.
     */
    public void setNoneStatus(int status) {
        updateStatus(status, 0x10);
    }

    /**
     * Only bit 1 of the argument counts: 1 marks the message read and 0 unread.
     */
    public void setReadStatus(int status) {
        updateStatus(status, 0x1);
    }

    public boolean isNone() {
        return getNoneFlag() == 0x10;
    }

    /**
     * Fields are copied one by one, so a new field reaches copies only if it is added here. json,
     * iconRes, the level bounds and filterUsers are not copied, so the copy keeps their defaults.
     */
    public BaseMessageBean copy() {
        BaseMessageBean copy = new BaseMessageBean();
        copy.id = id;
        copy.showWay = showWay;
        copy.displayStyle = displayStyle;
        copy.intentUrl = intentUrl;
        copy.banner = banner;
        copy.cancelButtonText = cancelButtonText;
        copy.okButtonText = okButtonText;
        copy.content = content;
        copy.handlerType = handlerType;
        copy.icon = icon;
        copy.messageId = messageId;
        copy.senderIcon = senderIcon;
        copy.senderId = senderId;
        copy.senderName = senderName;
        copy.receiverId = receiverId;
        copy.status = status;
        copy.timestamp = timestamp;
        copy.title = title;
        copy.type = type;
        copy.attach = attach;
        copy.test = test;
        copy.uuid = uuid;
        return copy;
    }

    /**
     * Keeps the raw text in json, then fills fields from its keys; empty input leaves all fields
     * as they were. Keys read with optString become "" when absent, so they overwrite earlier
     * Builder values. A JSONException is printed and stops parsing at the failing step, keeping
     * the fields set so far.
     */
    private void parseJson(String json) {
        this.json = json;
        if (TextUtils.isEmpty(this.json)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(json);
            senderId = jsonObject.optString("send_id");
            String uuid = jsonObject.optString("uuid");
            if (!TextUtils.isEmpty(uuid)) {
                this.uuid = uuid;
            }
            banner = jsonObject.optString("banner");
            okButtonText = jsonObject.optString("ok_btn_text");
            cancelButtonText = jsonObject.optString("cancel_btn_text");
            displayStyle = jsonObject.optString("show_style", "NORMAL");
            type = jsonObject.optString("message_type");
            receiverId = jsonObject.optString("user_id", "");
            test = jsonObject.optBoolean("test", true);
            JSONObject attachJson = jsonObject.optJSONObject("attach");
            if (attachJson != null) {
                attach = jsonObject.getJSONObject("attach").toString();
            }
            // Each recognised entry sets its bit on top of any added through addShowWay. The
            // isShow guard stops a repeated entry from clearing the bit again. Example:
            // ["MSG_LIST","DIALOG","MSG_LIST"] yields 2|4 = 6, and unknown names are ignored.
            JSONArray showWayJson = jsonObject.optJSONArray("show_type");
            if (showWayJson != null && showWayJson.length() > 0) {
                for (int i = 0; i < showWayJson.length(); i++) {
                    String showWay = showWayJson.getString(i);
                    if (showWay.equals("MSG_LIST") && !isShowInMsgList()) {
                        this.showWay ^= 2;
                    } else if (showWay.equals("NOTIFICATION_BAR") && !isShowInNotificationBar()) {
                        this.showWay ^= 8;
                    } else if (showWay.equals("DIALOG") && !isShowInDialog()) {
                        this.showWay ^= 4;
                    } else if (showWay.equals("NONE") && (!isShowAsNone())) {
                        this.showWay ^= 16;
                    }
                }
            }
            timestamp = jsonObject.optLong("timestamp", System.currentTimeMillis());
            maxUserLevel = jsonObject.optInt("user_max_level", -1);
            minUserLevel = jsonObject.optInt("user_min_level", -1);
            String filterUsersStr = jsonObject.optString("filter_user_id", "");
            if (!TextUtils.isEmpty(filterUsersStr)) {
                List<String> filterUsers = new ArrayList<>();
                // The split does not trim, so "a, b" stores "a" and " b".
                String[] fus = filterUsersStr.split(",");
                for (String fu : fus) {
                    filterUsers.add(fu);
                }
                this.filterUsers = filterUsers;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies each configured filter in turn, and both bounds are inclusive. -1 bounds and a null
     * filter list are skipped, so a message without them is visible to everyone. Example: min 5,
     * max 10 and level 7 pass the range, but the message is still hidden if userId is in
     * filterUsers.
     */
    public boolean isVisibleTo(int userLevel, String userId) {
        boolean visible = true;
        if (minUserLevel != -1) {
            visible = userLevel >= minUserLevel;
        }

        if (maxUserLevel != -1) {
            visible = visible && userLevel <= maxUserLevel;
        }

        if (filterUsers != null) {
            visible = visible && !filterUsers.contains(userId);
        }
        return visible;
    }

    /**
     * Writes the fields under the keys parseJson reads and stores the result in json instead of
     * returning it. showWay bits become the show_type array, and attach is re-parsed so it is
     * written as a nested object. If anything throws, json keeps its previous value.
     */
    public void toJson() {
        JSONObject old = new JSONObject();
        try {
            old.put("send_id", senderId);
            old.put("uuid", uuid);
            old.put("banner", banner);
            old.put("ok_btn_text", okButtonText);
            old.put("cancel_btn_text", cancelButtonText);
            old.put("show_style", displayStyle);
            old.put("message_type", type);
            if (!TextUtils.isEmpty(attach))
                old.put("attach", new JSONObject(attach));

            JSONArray pop = new JSONArray();
            if (isShowInDialog())
                pop.put("DIALOG");
            if (isShowInMsgList())
                pop.put("MSG_LIST");
            if (isShowInNotificationBar())
                pop.put("NOTIFICATION_BAR");
            if (isShowAsNone())
                pop.put("NONE");
            old.put("show_type", pop);
            old.put("timestamp", timestamp);
            old.put("user_id", receiverId);
            old.put("test", test);
            json = old.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean handleUrl(Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        if (url.startsWith("gowebview://") || url.startsWith("gowebviews://")) {
            url = url.replace("gowebview://", "http://");
            url = url.replace("gowebviews://", "https://");
            WebViewActivity.start(context, url);
        } else if (url.startsWith("http://") || url.startsWith("https://")) {
            com.cs.glive.utils.SystemHelper.openUri(context, url);
        } else if (url.startsWith("intent:")) {
            try {
                Intent intent = parseIntent(context, url);
                context.startActivity(intent);
            } catch (Exception e) {
                LogUtils.logThrowable("MessageManager", "handler intent fail!", e);
                return false;
            }
        }
        return true;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("BaseMessageBean{");
        builder.append("mId=").append(id);
        builder.append(", mType='").append(type).append('\'');
        builder.append(", mMessageId='").append(messageId).append('\'');
        builder.append(", mUuid='").append(uuid).append('\'');
        builder.append(", mSenderId='").append(senderId).append('\'');
        builder.append(", mSenderName='").append(senderName).append('\'');
        builder.append(", mSenderIcon='").append(senderIcon).append('\'');
        builder.append(", mTitle='").append(title).append('\'');
        builder.append(", mContent='").append(content).append('\'');
        builder.append(", mBtnSure='").append(okButtonText).append('\'');
        builder.append(", mBtnCancel='").append(cancelButtonText).append('\'');
        builder.append(", mIcon='").append(icon).append('\'');
        builder.append(", mBanner='").append(banner).append('\'');
        builder.append(", mIntent='").append(intentUrl).append('\'');
        builder.append(", mHandlerType=").append(handlerType);
        builder.append(", mShowWay=").append(showWay);
        builder.append(", mDisplayStyle='").append(displayStyle).append('\'');
        builder.append(", mStatus=").append(status);
        builder.append(", mReceiverId='").append(receiverId).append('\'');
        builder.append(", mJson='").append(json).append('\'');
        builder.append(", mAttach='").append(attach).append('\'');
        builder.append(", mIconRes=").append(iconRes);
        builder.append(", mMinUserLevel=").append(minUserLevel);
        builder.append(", mMaxUserLevel=").append(maxUserLevel);
        builder.append(", mFilterUsers=").append(filterUsers);
        builder.append(", mIsTest=").append(test);
        builder.append(", mTimeStamp=").append(timestamp);
        builder.append('}');
        return builder.toString();
    }

    /**
     * Expects intent:<kind>=<value>[?key=Tvalue#key=Tvalue...], where kind is classname, action or
     * packagename and T is a one-letter type code. Example:
     * intent:action=VIEW_X?count=I3#Uri=Sa%2Fb sets the action, an int extra count = 3, and data
     * a/b.
     */
    private static Intent parseIntent(Context context, String url) throws Exception {
        // Limit 2 keeps any further ? inside the parameter part.
        String[] values = url.split("\\?", 2);
        String fetchValues = values[0].replace("intent:", "");
        Intent intent = new Intent();
        // Required when startActivity is called from a Context that is not an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        String[] actвValue = fetchValues.split("=", 2);
        // A target without = (e.g. intent:foo) throws here; handleUrl catches it and returns
        // false.
        if (actвValue.length <= 1) {
            throw new Exception("messageManager->parseActValue:actionOrClass is not be null");
        }
        // A kind other than the three known prefixes leaves the intent with neither a class nor an
        // action.
        if (fetchValues.startsWith("classname=")) {
            intent.setClassName(context, actвValue[1]);
        } else if (fetchValues.startsWith("action=")) {
            intent.setAction(actвValue[1]);
        } else if (fetchValues.startsWith("packagename=")) {
            intent = context.getPackageManager().getLaunchIntentForPackage(actвValue[1]);
        }

        if (values.length > 1) {
            // Parameters are separated by #; within each, the first character after = is the type
            // code and the rest is the value.
            String[] paramsValues = values[1].split("#");
            for (int i = 0; i < paramsValues.length; i++) {
                String[] param = paramsValues[i].split("=", 2);
                if (param.length == 2) {
                    String key = param[0];
                    String type = param[1].substring(0, 1);
                    String value = "";
                    // A value made of only the type letter is kept only for S, as an empty string;
                    // any other type skips that parameter.
                    if (param[1].length() < 2) {
                        if (!"S".equals(type))
                            continue;
                    } else {
                        value = param[1].substring(1, param[1].length());
                    }
                    putIntentExtra(intent, key, type, value);
                } else {
                    // A parameter without = ends parsing and returns the extras gathered so far.
                    return intent;
                }
            }
        }

        return intent;
    }

    private static void putIntentExtra(Intent intent, String key, String type, String value) {
        switch (type) {
            case "B":
                intent.putExtra(key, Byte.parseByte(value));
                break;
            case "S":
                if ("Uri".equals(key)) {//这里特殊处理字符串Uri，将"/%3A%2F"等进行转义
                    intent.setData(Uri.parse(decodeUrl(value)));
                } else {
                    intent.putExtra(key, value);
                }
                break;
            case "I":
                intent.putExtra(key, Integer.parseInt(value));
                break;
            case "F":
                intent.putExtra(key, Float.parseFloat(value));
                break;
            case "D":
                intent.putExtra(key, Double.parseDouble(value));
                break;
            case "Z":
                intent.putExtra(key, Boolean.parseBoolean(value));
                break;
            case "J":
                intent.putExtra(key, Long.parseLong(value));
                break;
        }
    }

    public static String decodeUrl(String url) {
        if (url == null) {
            return null;
        }
        return url.replaceAll("%3A", ":")
                .replaceAll("%2F", "/")
                .replaceAll("%2B", "＋")
                .replaceAll("%20", " ")
                .replaceAll("%3F", "？")
                .replaceAll("%25 ", "％")
                .replaceAll("%23 ", "＃")
                .replaceAll("%26", "＆")
                .replaceAll("%3D", "＝");
    }

    /**
     * Writes straight into one bean, and build() returns that same instance, so setters called
     * afterwards still change the built message. Call order matters: setJson overwrites sender,
     * banner, button texts, style, type, test and timestamp set before it.
     */
    public static class Builder {
        private BaseMessageBean bean;

        public Builder(String messageId) {
            bean = new BaseMessageBean();
            bean.messageId = messageId;
        }

        public Builder setSenderName(String senderName) {
            bean.senderName = senderName;
            return this;
        }

        public Builder setSenderIcon(String senderIcon) {
            bean.senderIcon = senderIcon;
            return this;
        }

        public Builder setTitle(String title) {
            bean.title = title;
            return this;
        }

        public Builder setContent(String content) {
            bean.content = content;
            return this;
        }

        public Builder setIcon(String icon) {
            bean.icon = icon;
            return this;
        }

        public Builder setHandlerType(int handlerType, String intentUrl) {
            bean.handlerType = handlerType;
            bean.intentUrl = intentUrl;
            return this;
        }

        public Builder setUuid(String uuid) {
            bean.uuid = uuid;
            return this;
        }

        /**
         * Ignored when receiverId is already non-empty, e.g. after setJson read a user_id.
         */
        public Builder setReceiverId(String receiverId) {
            if (TextUtils.isEmpty(bean.receiverId)) {
                bean.receiverId = receiverId;
            }
            return this;
        }

        /**
         * Also stores the raw json on the bean and ORs its show_type bits onto any added through
         * addShowWay.
         */
        public Builder setJson(String json) {
            bean.parseJson(json);
            return this;
        }

        public Builder setTimestamp(long timestamp) {
            bean.timestamp = timestamp;
            return this;
        }

        public Builder setStatus(int status) {
            bean.status = status;
            return this;
        }

        public Builder setSenderId(String senderId) {
            bean.senderId = senderId;
            return this;
        }

        public Builder setBanner(String banner) {
            bean.banner = banner;
            return this;
        }

        public Builder setOkButtonText(String okButtonText) {
            bean.okButtonText = okButtonText;
            return this;
        }

        public Builder setCancelButtonText(String cancelButtonText) {
            bean.cancelButtonText = cancelButtonText;
            return this;
        }

        public Builder setDisplayStyle(String displayStyle) {
            bean.displayStyle = displayStyle;
            return this;
        }

        public Builder setType(String type) {
            bean.type = type;
            return this;
        }


        public Builder setAttach(String attach) {
            bean.attach = attach;
            return this;
        }

        public Builder setTest(boolean test) {
            bean.test = test;
            return this;
        }

        /**
         * Skips the call when any requested bit is already set, so addShowWay(6) on a bean already
         * shown in the list (2) adds nothing. Otherwise the XOR acts as an OR.
         */
        public Builder addShowWay(int showWay) {
            if ((bean.showWay & showWay) != 0) {
                return this;
            }
            bean.showWay ^= showWay;
            return this;
        }

        public BaseMessageBean build() {
            return bean;
        }
    }

    /**
     * Identifies the message by uuid when it is non-empty, otherwise by the id text, which is "-1"
     * for a bean never given an id.
     */
    public String getKey(){
        if(!TextUtils.isEmpty(getUuid())){
            return getUuid();
        }else {
            return String.valueOf(getId());
        }
    }
}
