/*
 * Wraps ContentResolver calls against three provider URIs (messages, user info and topics) behind
 * a lazily created, process-wide singleton. The message count and page queries build the same
 * filter: rows addressed to the given user or carrying an empty receiver_id, matching the test
 * flag and a sender category. The write methods copy bean fields into named columns one by one,
 * and they log and swallow exceptions, so callers get no failure signal. User profile writes run
 * on a worker thread through postToWorker, while reads run on the caller's thread, so a read made
 * right after addUserInfoAsync may not yet see the new row.
 */
package com.cs.glive.database;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.cs.glive.LiveApplication;
import com.cs.glive.app.live.bean.BaseMessageBean;
import com.cs.glive.app.live.bean.UserAnchorIssueTitleBean;
import com.cs.glive.app.live.bean.UserAnchorTitleBean;
import com.cs.glive.app.live.bean.UserProfile;
import com.cs.glive.common.constant.AppConstants;
import com.cs.glive.common.constant.Gender;
import com.cs.glive.utils.GsonUtils;
import com.cs.glive.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class LiveDataStore {

    /**
     * Taken from the application instance when the singleton is first built, so LiveApplication
     * must already exist before the first getInstance call.
     */
    private Context context = LiveApplication.getInstance().getApplicationContext();

    /**
     * Holder idiom: class initialisation creates INSTANCE once, on the first call to getInstance,
     * with no explicit locking.
     */
    private static class InstanceHolder {
        private static final LiveDataStore INSTANCE = new LiveDataStore();
    }

    public static LiveDataStore getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private LiveDataStore() {
    }

    /**
     * Counts rows with the same filter that queryMessages uses, so the two stay consistent for
     * paging; returns 0 when the provider gives back no cursor.
     */
    public long countMessages(String userId, boolean isTest, final String type) {

        // Matches rows sent to this user or with an empty receiver_id, restricted to the test flag
        // stored as 0 or 1; placeholder order is userId, empty string, test flag.
        String where = "(" + "receiver_id" + "=? OR " +
                "receiver_id" + "=?" + " )" +
                "AND " + "test" + "=?";
        String[] whereArgs;

        // "USER" means every sender except "ACTIVITY" and "SYSTEM"; any other type selects rows
        // whose sender_id equals the type string, e.g. type "SYSTEM" binds sender_id=? to
        // "SYSTEM".
        if("USER".equals(type)){
            where = where+" AND "+"sender_id"+"<>?"+
                    "AND "+"sender_id"+"<>?";
            // Argument order must follow the placeholders exactly: the two receiver values, the
            // test flag, then the two excluded sender ids.
            whereArgs = new String[]{userId, "",
                    String.valueOf(LiveDatabaseHelper.boolToInt(isTest)),
                    "ACTIVITY",
                    "SYSTEM"};
        }else{
            where = where+" AND "+"sender_id"+"=?";
            whereArgs = new String[]{userId, "",
                    String.valueOf(LiveDatabaseHelper.boolToInt(isTest)), type};
        }

        // An aggregate projection returns a single row with one column, which is why getLong(0)
        // below reads the total.
        String[] columns = {"count(*)"};
        Cursor cursor = context.getContentResolver().query(AppConstants.LiveUris.MESSAGE_URI,
                columns, where, whereArgs, null);
        long count = 0;
        if (cursor != null) {
            cursor.moveToFirst();
            count = cursor.getLong(0);
            cursor.close();
        }
        return count;
    }

    /**
     * Returns one page of matching messages, newest first; the caller owns the cursor and must
     * close it, and a null cursor is passed straight through.
     */
    public Cursor queryMessages(String userId, boolean isTest, final String type, int count, int page) {
        String where = "(" + "receiver_id" + "=? OR " +
                "receiver_id" + "=?" + " )" +
                "AND " + "test" + "=?";
        String[] whereArgs;

        if("USER".equals(type)){
            where = where+" AND "+"sender_id"+"<>?"+
                    "AND "+"sender_id"+"<>?";
            whereArgs = new String[]{userId, "",
                    String.valueOf(LiveDatabaseHelper.boolToInt(isTest)),
                    "ACTIVITY",
                    "SYSTEM"};
        }else{
            where = where+" AND "+"sender_id"+"=?";
            whereArgs = new String[]{userId, "",
                    String.valueOf(LiveDatabaseHelper.boolToInt(isTest)),
                    type};
        }

        // LIMIT and OFFSET ride on the sort order, which the provider passes as ORDER BY. page is
        // used as the row offset as is, so count 20 with page 40 returns rows 41 to 60 of the
        // newest-first list.
        String sortOrder = "time_stamp" + " DESC " +
                "LIMIT " + count + " OFFSET " + page;
        Cursor cursor;
        ContentResolver resolver = context.getContentResolver();
        cursor = resolver.query(AppConstants.LiveUris.MESSAGE_URI, null, where, whereArgs, sortOrder);
        return cursor;
    }

    /**
     * 消息的更新
     */
    public void updateMessages(List<BaseMessageBean> msgs) {
        // Null or empty input does nothing.
        if (msgs == null || msgs.isEmpty()) {
            return;
        }
        ContentResolver resolver = context.getContentResolver();
        // One ContentValues object is reused for all rows, so clear() at the top of each pass
        // keeps one message's values from leaking into the next.
        ContentValues values = new ContentValues();
        // A single try wraps the loop, so the first failing update skips every message after it
        // and the exception is only logged.
        try {
            for (BaseMessageBean msg : msgs) {
                values.clear();
                // Rows are matched by the local row id that addMessages wrote back into each bean,
                // so beans not inserted through addMessages need their id set by other means.
                String where = "id" + "=?";
                String[] whereArgs = new String[]{String.valueOf(msg.getId())};
                values.put("status", msg.getStatus());
                values.put("content", msg.getContent());
                values.put("icon", msg.getIcon());
                values.put("intent", msg.getIntentUrl());
                values.put("json", msg.getJson());
                values.put("title", msg.getTitle());
                values.put("receiver_id", msg.getReceiverId());
                values.put("test", LiveDatabaseHelper.boolToInt(msg.isTest()));
                values.put("message_id", msg.getMessageId());
                values.put("uuid", msg.getUuid());
                values.put("attach_str", msg.getAttach());
                values.put("read", LiveDatabaseHelper.boolToInt(msg.isUnread()));
                values.put("show_way_notification", LiveDatabaseHelper.boolToInt(msg.isShowInNotificationBar()));
                values.put("show_way_dialog", LiveDatabaseHelper.boolToInt(msg.isShowInDialog()));
                values.put("show_way_message", LiveDatabaseHelper.boolToInt(msg.isShowInMsgList()));
                values.put("handler_type", msg.getHandlerType());
                values.put("banner", msg.getBanner());
                values.put("btn_sure", msg.getOkButtonText());
                values.put("btn_cancel", msg.getCancelButtonText());
                values.put("sender_name", msg.getSenderName());
                values.put("sender_icon", msg.getSenderIcon());
                values.put("sender_id", msg.getSenderId());
                values.put("time_stamp", msg.getTimestamp());
                values.put("type", msg.getType());
                values.put("display_style", msg.getDisplayStyle());

                // Every listed column is overwritten with the bean's current values, not just the
                // ones that changed.
                resolver.update(AppConstants.LiveUris.MESSAGE_URI, values, where, whereArgs);
            }
        } catch (Exception e) {
            LogUtils.logThrowable("DataProvider", "updateMessagesStatus", e);
        }
    }

    /**
     * 删除消息
     */
    public void deleteMessages(List<BaseMessageBean> msgs) {
        if (msgs == null || msgs.isEmpty()) {
            return;
        }

        ContentResolver resolver = context.getContentResolver();
        try {
            // Each message is a separate provider delete, and the provider notifies observers once
            // per call; a failure stops the remaining deletes.
            for (BaseMessageBean msg : msgs) {
                String where = "id" + "=?";
                String[] whereArgs = new String[]{String.valueOf(msg.getId())};

                resolver.delete(AppConstants.LiveUris.MESSAGE_URI, where, whereArgs);
            }
        } catch (Exception e) {
            LogUtils.logThrowable("DataProvider", "delMessages", e);
        }
    }

    /**
     * 消息保存
     */
    public void addMessages(List<BaseMessageBean> msgs) {
        // Null or empty input does nothing.
        if (msgs == null || msgs.isEmpty()) {
            return;
        }

        ContentResolver resolver = context.getContentResolver();
        // Reused across iterations and cleared each pass, as in updateMessages.
        ContentValues values = new ContentValues();

        try {
            for (BaseMessageBean msg : msgs) {
                values.clear();
                values.put("content",msg.getContent());
                values.put("status",msg.getStatus());
                values.put("icon",msg.getIcon());
                values.put("intent",msg.getIntentUrl());
                values.put("json", msg.getJson());
                values.put("title", msg.getTitle());
                values.put("receiver_id", msg.getReceiverId());
                values.put("test", LiveDatabaseHelper.boolToInt(msg.isTest()));
                values.put("message_id", msg.getMessageId());
                values.put("uuid", msg.getUuid());
                values.put("attach_str", msg.getAttach());
                values.put("read", LiveDatabaseHelper.boolToInt(msg.isUnread()));
                values.put("show_way_notification",
                        LiveDatabaseHelper.boolToInt(msg.isShowInNotificationBar()));
                values.put("show_way_dialog", LiveDatabaseHelper.boolToInt(msg.isShowInDialog()));
                values.put("show_way_message", LiveDatabaseHelper.boolToInt(msg.isShowInMsgList()));
                values.put("handler_type", msg.getHandlerType());
                values.put("banner", msg.getBanner());
                values.put("btn_sure", msg.getOkButtonText());
                values.put("btn_cancel", msg.getCancelButtonText());
                values.put("sender_name", msg.getSenderName());
                values.put("sender_icon", msg.getSenderIcon());
                values.put("sender_id", msg.getSenderId());
                values.put("time_stamp", msg.getTimestamp());
                values.put("type", msg.getType());
                values.put("display_style", msg.getDisplayStyle());

                // The provider returns the base message URI with the new row id appended.
                Uri newUri = resolver.insert(AppConstants.LiveUris.MESSAGE_URI, values);
                // parseId reads the last path segment of that URI. A null URI makes this throw,
                // and the catch below then skips the rest of the list.
                long id = ContentUris.parseId(newUri);
                // Writes the new row id back into the bean so later update or delete calls can
                // target this row.
                msg.setId(id);
            }
        } catch (Exception e) {
            LogUtils.logThrowable("DataProvider", "addMessages", e);
        }
    }

    /**
     * Queues the insert on a worker thread and returns at once. The profile getters run only when
     * the task executes, so changes made to the profile in between are what get stored.
     */
    public void addUserInfoAsync(final UserProfile profile) {
        LiveApplication.postToWorker(new Runnable() {
            public void run() {
                try {
                    ContentValues values = new ContentValues();
                    values.put("_userid", profile.getUserId());
                    values.put("user_name", profile.getUserName());
                    values.put("birth", profile.getBirthday());
                    values.put("country", profile.getCountry());
                    // If getGender() returns null this line throws and the whole insert is skipped
                    // after logging.
                    values.put("gender", profile.getGender().getType());
                    values.put("avatar_url", profile.getAvatar());
                    values.put("level", profile.getLevel());
                    values.put("anchor_level", profile.getAnchorLevel());
                    values.put("follow_count", profile.getFollowingCount());
                    values.put("fan_count", profile.getFansCount());
                    values.put("send_coin", profile.getGoldCoinConsume());
                    values.put("income_coin", profile.getGoldCoinReceive());
                    values.put("relative", profile.getRelativeStatus());
                    values.put("personal_profile", profile.getPersonalProfile());
                    values.put("is_hide_location", profile.getHideLocation());
                    values.put("is_refuse_stranger_msg",
                            LiveDatabaseHelper.boolToInt(profile.isRefuseStrangerMsgSwitch()));
                    // Title beans are stored as JSON strings; a null bean leaves its column out of
                    // the values rather than writing null.
                    if(profile.getAnchorIssueTitle() != null){
                        values.put("issue_anchor_title", GsonUtils.toJson(profile.getAnchorIssueTitle()));
                    }
                    if(profile.getAnchorTitle() != null){
                        values.put("anchor_title", GsonUtils.toJson(profile.getAnchorTitle()));
                    }
                    // For this URI the provider performs insert-or-update keyed on _userid, so
                    // saving the same user again replaces the row instead of adding a second one.
                    context.getContentResolver().insert(AppConstants.LiveUris.USER_INFO_URI, values);
                } catch (Exception e) {
                    LogUtils.logThrowable("DataProvider", "addUserInfoAsyn", e);
                }
            }
        });
    }

    /**
     * Returns null for an empty id, when no row matches, or when reading fails; otherwise rebuilds
     * a profile from the first matching row.
     */
    public UserProfile queryUserInfo(String id) {
        if (TextUtils.isEmpty(id)) {
            return null;
        }

        Cursor cursor = context.getContentResolver().query(AppConstants.LiveUris.USER_INFO_URI,
                null, "_userid" + "=?", new String[]{id}, "");
        if (cursor != null) {
            try {
                // moveToFirst is false when there is no row, which falls through to the null
                // return.
                if (cursor.moveToFirst()) {
                    String userId = cursor.getString(
                            cursor.getColumnIndex("_userid"));
                    String userName = cursor.getString(
                            cursor.getColumnIndex("user_name"));
                    String birthday= cursor.getString(
                            cursor.getColumnIndex("birth"));
                    String countryCode = cursor.getString(
                            cursor.getColumnIndex("country"));
                    // The gender column holds the string stored from Gender.getType(), turned back
                    // into a Gender value here.
                    Gender gender = Gender.getGender(cursor.getString(
                            cursor.getColumnIndex("gender")));
                    String avatarUrl = cursor.getString(
                            cursor.getColumnIndex("avatar_url"));
                    int level = cursor.getInt(
                            cursor.getColumnIndex("level"));
                    int anchorLevel = cursor.getInt(
                            cursor.getColumnIndex("anchor_level"));
                    long followingCount = cursor.getLong(
                            cursor.getColumnIndex("follow_count"));
                    long fansCount = cursor.getLong(
                            cursor.getColumnIndex("fan_count"));
                    long goldConsume = cursor.getLong(
                            cursor.getColumnIndex("send_coin"));
                    long goldReceive = cursor.getLong(
                            cursor.getColumnIndex("income_coin"));
                    String relative = cursor.getString(
                            cursor.getColumnIndex("relative"));
                    String personalProfile = cursor.getString(
                            cursor.getColumnIndex("personal_profile"));
                    int hiddenLocation = cursor.getInt(
                            cursor.getColumnIndex("is_hide_location"));
                    int refuseStrangerMsg = cursor.getInt(cursor.getColumnIndex(
                            "is_refuse_stranger_msg"));
                    String anchorIssueTittle = cursor.getString(
                            cursor.getColumnIndex("issue_anchor_title"));
                    String anchorTittle = cursor.getString(
                            cursor.getColumnIndex("anchor_title"));
                    // Fields outside the constructor are applied through setters, and the
                    // refuse-stranger flag is stored as 0 or 1 and turned back into a boolean.
                    UserProfile profile = new UserProfile(userId, userName, level, anchorLevel,
                            avatarUrl, gender, relative);
                    profile.setBirthday(birthday);
                    profile.setCountry(countryCode);
                    profile.setFollowingCount(followingCount);
                    profile.setFansCount(fansCount);
                    profile.setGoldCoinConsume(goldConsume);
                    profile.setGoldCoinReceive(goldReceive);
                    profile.setResume(personalProfile);
                    profile.setHideLocation(hiddenLocation);
                    profile.setRefuseStrangerMsgSwitch(LiveDatabaseHelper.intToBool(refuseStrangerMsg));
                    // The JSON title columns are parsed only when non-empty, so a missing title
                    // stays unset on the profile.
                    if(!TextUtils.isEmpty(anchorIssueTittle)){
                        profile.setAnchorIssueTitle(GsonUtils.fromJson(anchorIssueTittle,UserAnchorIssueTitleBean.class));
                    }
                    if(!TextUtils.isEmpty(anchorTittle)){
                        profile.setAnchorTitle(GsonUtils.fromJson(anchorTittle,UserAnchorTitleBean.class));
                    }
                    return profile;
                }
            } catch (Exception e) {
                LogUtils.logThrowable("DataProvider", "queryUserInfo", e);
            } finally {
                // Runs even after the return inside the try, so the cursor is closed on every
                // path.
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Sets one user_info column, named by type, for the row whose _userid equals uuid. Only
     * Integer and String values are stored; any other type, including null, leaves the values
     * empty and no column is changed.
     */
    public void updateUserInfo(final String uuid, final String type, final Object value) {
        if (TextUtils.isEmpty(type) || TextUtils.isEmpty(uuid)) {
            return;
        }

        ContentResolver resolver = context.getContentResolver();
        try {
            ContentValues values = new ContentValues();
            values.clear();
            // type is used directly as a column name, so it must name a real user_info column.
            String where = "_userid" + "=?";
            String[] whereArgs = new String[]{uuid};

            if (value instanceof Integer){
                values.put(type, (Integer) value);
            }else if(value instanceof String){
                values.put(type, (String) value);
            }
            resolver.update(AppConstants.LiveUris.USER_INFO_URI, values, where, whereArgs);
        } catch (Exception e) {
            LogUtils.logThrowable("DataProvider", "updateMessagesStatus", e);
        }
    }

    public void addTopic(String topic) {
        // Empty or null topics are ignored.
        if (TextUtils.isEmpty(topic)) {
            return;
        }

        ContentResolver resolver = context.getContentResolver();

        ContentValues values = new ContentValues();
        try {
            values.put("topic", topic);

            resolver.insert(AppConstants.LiveUris.TOPIC_URI, values);
        } catch (Exception e) {
            LogUtils.logThrowable("DataProvider", "addTopic", e);
        }
    }

    public void deleteTopic(final String topic) {
        if (TextUtils.isEmpty(topic)) {
            return;
        }

        ContentResolver resolver = context.getContentResolver();

        try {
            String where = "topic" + "=?";
            String[] whereArgs = new String[]{topic};

            resolver.delete(AppConstants.LiveUris.TOPIC_URI, where, whereArgs);
        } catch (Exception e) {
            LogUtils.logThrowable("DataProvider", "delTopic", e);
        }
    }

    /**
     * A null selection deletes every row in the topic table.
     */
    public void deleteAllTopics() {

        ContentResolver resolver = context.getContentResolver();
        try {
            resolver.delete(AppConstants.LiveUris.TOPIC_URI, null, null);
        } catch (Exception e) {
            LogUtils.logThrowable("DataProvider", "delAllTopics", e);
        }
    }

    /**
     * Returns every stored topic in the provider's default order; when the cursor is null,
     * moveToNext throws, the error is logged and an empty list is returned.
     */
    public List<String> queryTopics() {
        Cursor cursor = context.getContentResolver().query(AppConstants.LiveUris.TOPIC_URI,
                null, null, null, null);
        List<String> topics = new ArrayList<>();
        try {
            while (cursor.moveToNext()) {
                String topic = cursor.getString(cursor.getColumnIndex(
                        "topic"));
                topics.add(topic);
            }
        } catch (Exception e) {
            LogUtils.logThrowable("DataProvider", "quesyTopics", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return topics;
    }
}
