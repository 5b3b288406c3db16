/*
 * Keeps the signed-in user's inbox of push messages in three in-memory maps (user, system and
 * activity senders), mirrored to a local database and fed from push deliveries, server pulls and
 * two built-in welcome messages. Incoming pushes go through handleFcmMessage and saveAndDispatch,
 * which filter by level and receiver, may show a system notification, and then store list or
 * dialog messages or apply configuration updates. addMessagesInternal is the main insert path: it
 * localizes text, rejects duplicates and foreign messages, raises the message tip, writes to the
 * database on a worker thread and then notifies weakly held listeners on the main thread.
 * switchUser reloads everything on a worker while the loading flag is set; calls that arrive
 * meanwhile are queued and replayed on the main thread once loading finishes. Received message IDs
 * and the last pull time are kept in preferences so fetchFromServer can ask the server only for
 * what is new.
 */
package com.cs.glive.manager;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.cs.glive.LiveApplication;
import com.cs.glive.R;
import com.cs.glive.activity.SplashActivity;
import com.cs.glive.api.PushMessageApi;
import com.cs.glive.app.live.LiveHelper;
import com.cs.glive.app.live.banner.LiveDataManager;
import com.cs.glive.app.live.bean.Banner2;
import com.cs.glive.app.live.bean.BaseMessageBean;
import com.cs.glive.app.login.LoginManager;
import com.cs.glive.common.level.UserProfile;
import com.cs.glive.common.stats.EventTracker;
import com.cs.glive.database.LiveDataStore;
import com.cs.glive.database.LiveDatabaseHelper;
import com.cs.glive.network.DataResult;
import com.cs.glive.network.ResponseCallback;
import com.cs.glive.network.ResultCallback;
import com.cs.glive.receiver.GlobalReceiver;
import com.cs.glive.test.config.TestServerConfig;
import com.cs.glive.utils.ImageLoader;
import com.cs.glive.utils.LogUtils;
import com.cs.glive.utils.MessageFormatter;
import com.cs.glive.utils.PrefsHelper;
import com.cs.glive.utils.TextHelper;
import com.cs.glive.utils.TimeFormatUtils;
import com.cs.glive.view.widget.CircleCropTransform;
import com.cs.glive.view.widget.CustomNotification;

import java.lang.ref.WeakReference;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageManager implements ResponseCallback {

    /**
     * Messages whose sender id is neither SYSTEM nor ACTIVITY, keyed by message id or, when that
     * is empty, by the numeric row id (see getMessageKey).
     */
    private ConcurrentHashMap<String, BaseMessageBean> userMessages;
    private ConcurrentHashMap<String, BaseMessageBean> systemMessages;
    private ConcurrentHashMap<String, BaseMessageBean> activityMessages;
    /**
     * Message key to timestamp for messages recorded since the last pull time; mirrored in the
     * per-user preferences file and sent to the server as already-received IDs.
     */
    private ConcurrentHashMap<String, Long> messageTimes;

    /**
     * Row totals in the database per sender group, refreshed by resetCount; hasMore compares them
     * with the map sizes.
     */
    private long userCount;
    private long systemCount;
    private long activityCount;

    /**
     * Random slot from 0 to 8 picked per notification and passed as the position extra and to the
     * notification text formatter.
     */
    private int notificationId;

    /**
     * Server timestamp of the newest pull; -1 until a value is loaded or saved, and saveLastTime
     * only ever raises it.
     */
    private long lastMessageTime = -1;
    /**
     * Per-user preference file that backs messageTimes; assigned on the worker during switchUser.
     */
    private PrefsHelper userPrefs;

    /**
     * Empty until switchUser accepts an id; handleFcmMessage drops pushes while it is empty.
     */
    private String currentUserId = "";
    /**
     * True from the start of switchUser until its worker load ends; mutating calls made meanwhile
     * are queued in pendingTasks.
     */
    private boolean loading = false;
    /**
     * Whether the app talks to the test server; a message is only kept when its test flag equals
     * this value.
     */
    private boolean testMode = true;
    private List<Runnable> pendingTasks;
    /**
     * Held weakly so registered screens are not kept alive; removal needs the same WeakReference
     * object, since WeakReference compares by identity.
     */
    private List<WeakReference<ResultCallback>> listeners;
    private Context appContext;

    private MessageManager() {
        pendingTasks = new ArrayList<>();
        userMessages = new ConcurrentHashMap<>();
        systemMessages = new ConcurrentHashMap<>();
        activityMessages = new ConcurrentHashMap<>();
        messageTimes = new ConcurrentHashMap<>();
        listeners = new ArrayList<>();
        appContext = LiveApplication.getInstance().getApplicationContext();
        testMode = TestServerConfig.isTestServer();
        // Welcome messages go in first, while loading is still false, so they are added at once
        // rather than queued.
        initWelcomeMessages();
        // Starts the background load for the last stored user, if there is one.
        switchUser(LoginManager.getStoredUserId());
    }

    /**
     * Queued tasks re-enter the same public methods, so they pass through the normal checks when
     * they are replayed.
     */
    private void postPending(Runnable runnable) {
        pendingTasks.add(runnable);
    }

    /**
     * Runs on the main thread after switchUser finishes; the index loop rereads the size on each
     * pass, so a task appended during the run is also executed before the list is cleared.
     */
    private void runPending() {
        if (pendingTasks.isEmpty()) {
            return;
        }
        for (int i = 0; i < pendingTasks.size(); i++) {
            pendingTasks.get(i).run();
        }
        pendingTasks.clear();
    }

    public static MessageManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Class holder idiom: the instance is built on the first getInstance call, under the JVM's
     * class-initialization lock, so the constructor runs once.
     */
    private static class SingletonHolder {
        private static final MessageManager INSTANCE = new MessageManager();
    }

    /**
     * Adds two WELCOME messages, one flagged test and one not, only while the prompt manager still
     * allows prompt 0, then decrements that count so they are not added again. Both use SYSTEM as
     * sender, so they land in the system map, show only in the message list (show way 2) and pass
     * isForCurrentUser through the WELCOME rule even before any user is set.
     */
    private void initWelcomeMessages() {
        if (PromptManager.getInstance().isNeedPrompt(0)) {
            List<BaseMessageBean> welcomeMessages = new ArrayList<>();
            BaseMessageBean.Builder testMsgBuilder = new BaseMessageBean.Builder("local_test#0001");
            testMsgBuilder.setIcon("")
                    .setStatus(1)
                    .setHandlerType(-1, "")
                    .setContent(appContext.getResources().getString(R.string.welcome) + "(test)")
                    .setTitle("")
                    .setJson("")
                    .setSenderId("SYSTEM").setDisplayStyle("SIMPLE").setType("WELCOME").setTest(true).addShowWay(2).setTimestamp(System.currentTimeMillis()).setReceiverId("").setUuid("local_test#0001");
            BaseMessageBean testMsg = testMsgBuilder.build();
            testMsg.toJson();
            welcomeMessages.add(testMsg);

            BaseMessageBean.Builder msgBuilder = new BaseMessageBean.Builder("local#0001");
            msgBuilder.setIcon("")
                    .setStatus(1)
                    .setHandlerType(-1, "")
                    .setContent(appContext.getResources().getString(R.string.welcome))
                    .setTitle("")
                    .setJson("")
                    .setSenderId("SYSTEM").setDisplayStyle("SIMPLE").setType("WELCOME").setTest(false).addShowWay(2).setTimestamp(System.currentTimeMillis()).setReceiverId("").setUuid("local#0001");
            BaseMessageBean msg = msgBuilder.build();
            msg.toJson();
            welcomeMessages.add(msg);
            // remote is false, so these local IDs are never recorded in messageTimes or sent to
            // the server.
            addMessagesInternal(welcomeMessages, false);
            PromptManager.getInstance().decrementCount(0);
        }


    }

    /**
     * Collects copies of every list-visible message from all three maps, so callers cannot change
     * the stored beans; the order follows the maps' iteration order, not time.
     */
    public List<BaseMessageBean> getUnreadMessages() {
        List<BaseMessageBean> result = new ArrayList<>();
        for (BaseMessageBean message : userMessages.values()) {
            if (message.isShowInMsgList()) {
                result.add(message.copy());
            }
        }
        for (BaseMessageBean message : systemMessages.values()) {
            if (message.isShowInMsgList()) {
                result.add(message.copy());
            }
        }
        for (BaseMessageBean message : activityMessages.values()) {
            if (message.isShowInMsgList()) {
                result.add(message.copy());
            }
        }
        return result;
    }

    /**
     * Copies of dialog messages that are not unread by isUnread's rule, taken from all three maps.
     */
    public List<BaseMessageBean> getNotifyMessages() {
        List<BaseMessageBean> result = new ArrayList<>();
        for (BaseMessageBean message : userMessages.values()) {
            if (message.isShowInDialog() && !message.isUnread()) {
                result.add(message.copy());
            }
        }
        for (BaseMessageBean message : activityMessages.values()) {
            if (message.isShowInDialog() && !message.isUnread()) {
                result.add(message.copy());
            }
        }
        for (BaseMessageBean message : systemMessages.values()) {
            if (message.isShowInDialog() && !message.isUnread()) {
                result.add(message.copy());
            }
        }
        return result;
    }

    /**
     * Any type other than SYSTEM or ACTIVITY reads the user map. For that map the result keeps one
     * message per sender, the one with the largest timestamp: messages from one sender at 100 and
     * 200 reduce to the one at 200, and on equal timestamps the first one seen stays. The returned
     * order is that of a HashMap.
     */
    public List<BaseMessageBean> getMessagesByType(String type) {
        if (!type.equals("SYSTEM") && !type.equals("ACTIVITY")) type = "USER";
        List<BaseMessageBean> result = new ArrayList<>();
        for (BaseMessageBean message : getMessageMap(type).values()) {
            if (message.isShowInMsgList()) {
                result.add(message.copy());
            }
        }
        if (type.equals("USER") && !result.isEmpty()) {
            // 筛选重复的关注消息
            Map<String, BaseMessageBean> fansMsg = new HashMap<>();
            for (BaseMessageBean message : result) {
                if (fansMsg.containsKey(message.getSenderId())) {
                    if (fansMsg.get(message.getSenderId()).getTimestamp() < message.getTimestamp()) {
                        fansMsg.put(message.getSenderId(), message);
                    }
                } else {
                    fansMsg.put(message.getSenderId(), message);
                }
            }
            result.clear(); result.addAll(fansMsg.values());
        }
        return result;
    }

    /**
     * Hops to the main thread so listeners run there even when called from a worker; a null type
     * means any group may have changed.
     */
    private void notifyListenersLater(final String type) {
        LiveApplication.postToMainThread(new Runnable() {
            @Override
            public void run() {
                notifyListeners(type);
            }
        });
    }

    /**
     * Cleared references are skipped, not removed, so the list only shrinks through
     * removeListener.
     */
    private void notifyListeners(String type) {
        for (WeakReference<ResultCallback> listener : listeners) {
            ResultCallback callback = listener.get();
            if (callback != null) {
                callback.onResult(DataResult.SUCCESS, -1, type);
            }
        }
    }

    public void addListener(WeakReference<ResultCallback> listener) {
        listeners.add(listener);
    }

    public void removeListener(WeakReference<ResultCallback> listener) {
        listeners.remove(listener);
    }

    /**
     * Drops pushes while no user is set. If the extra payload is JSON with a non-empty extra_url,
     * the real payload is fetched from that URL and replaces the extra before saving; if the fetch
     * fails the message is only logged and dropped. Extra that does not parse as JSON goes
     * straight to saveAndDispatch.
     */
    public void handleFcmMessage(final Context context, final com.tortetix.firebasesdk.model.MessageModel message) {
        if (TextUtils.isEmpty(currentUserId)) {
            return;
        }

        JSONObject json = null;
        try {
            json = new JSONObject(message.getExtra());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (json != null) {
            String extraUrl = json.optString("extra_url");
            if (!TextUtils.isEmpty(extraUrl)) {
                LiveHelper.getInstance().requestData(extraUrl, new LiveHelper.RequestCallback() {
                    @Override
                    public void onSuccess(String route, String json) {
                        LogUtils.logDebug("MessageManager", "onGetMsgDataSuccess: " + json);
                        message.setExtra(json);
                        saveAndDispatch(context, message);
                    }

                    @Override
                    public void onFailure(String errMsg) {
                        LogUtils.logDebug("MessageManager", "onGetMsgDataSuccess: fail");
                    }
                });
                // Return here so the message is not saved twice; the callback saves it once the
                // data arrives.
                return;
            }
        }

        saveAndDispatch(context, message);
    }

    /**
     * Builds a bean from the push model with status 1, turning &nbsp; into spaces and taking the
     * handler action from the push intent, then routes it: a possible system notification first,
     * then storage for list or dialog messages, or configuration handling for messages shown
     * nowhere.
     */
    private void saveAndDispatch(final Context context, final com.tortetix.firebasesdk.model.MessageModel message) {
        BaseMessageBean.Builder builder = new BaseMessageBean.Builder(message.getMessageId());
        builder.setIcon(message.getIcon())
                .setJson(message.getExtra())
                .setStatus(1);

        if (!TextUtils.isEmpty(message.getContent())) {
            builder.setContent(message.getContent().replace("&nbsp;", " "));
        }

        if (!TextUtils.isEmpty(message.getTitle())) {
            builder.setTitle(message.getTitle().replace("&nbsp;", " "));
        }
        if (message.getIntent() != null) {
            builder.setHandlerType(-1, message.getIntent().getAction());
        }
        String userId = UserProfile.getInstance().getUserId();
        if (!TextUtils.isEmpty(userId)) {
            builder.setReceiverId(userId);
        }

        BaseMessageBean messageBean = builder.build();
        // 校验数据合法性
        if (!messageBean.isVisibleTo(UserProfile.getInstance().getLevel(), currentUserId)) {
            LogUtils.logWarn("MessageManager", "receive Message, but is not valid  " + messageBean.toString());
            return;
        }

        // Records an analytics event for this type before any filtering by show way.
        if ("ANCHOR_TITLE_REVIEW_SUCCESS".equals(messageBean.getType())) {
            EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("a000_cert_apply_new"));
        }
        // The rules may change the show way, so they must run before dispatchMessage and the
        // checks below read it.
        applyMessageRules(messageBean);
        dispatchMessage(context, messageBean);
        // NEW_FANS messages take the follow path whatever the sender; other list or dialog
        // messages are stored only when the sender is SYSTEM or ACTIVITY, so other pushes appear
        // at most in the notification bar.
        if (messageBean.isShowInMsgList() || messageBean.isShowInDialog()) {
            if ("NEW_FANS".equals(messageBean.getType())) {
                // 关注消息
                addFollowMessage(messageBean);
            } else if ("SYSTEM".equals(messageBean.getSenderId()) || "ACTIVITY".equals(messageBean.getSenderId())) {
                addMessage(messageBean);
            }
        } else {
            if (messageBean.isShowAsNone()) {
                // 非活动消息，配置数据
                handleSystemUpdate(messageBean);
            }
        }
    }

    /**
     * Shows a notification only for messages meant for the current user that carry the
     * notification-bar flag; VIDEO_PUBLISH also needs its switch on, which defaults to true. The
     * return value is the flag itself, even when the notification was suppressed.
     */
    private boolean dispatchMessage(final Context context, BaseMessageBean messageBean) {
        // 通知栏
        boolean shouldShow = messageBean.isShowInNotificationBar();
        if (isForCurrentUser(messageBean) && shouldShow) {
            if ("VIDEO_PUBLISH".equals(messageBean.getType())) {
                PrefsHelper prefs = PrefsHelper.getInstance("notice_switch_setting");
                if (prefs.getBooleanWithDefault("VIDEO_PUBLISH_NOTICE_SWITCH", true)) {
                    showNotification(context, messageBean);
                }
            } else {
                showNotification(context, messageBean);
            }
        }
        return shouldShow;
    }

    /**
     * Two rank types are promoted to the notification bar (show way 8) when the attach JSON names
     * a room other than the default room and an anchor other than the current user. VIDEO_COMMENT
     * bumps a per-user unread counter and raises the message tip when both the global and comment
     * switches are on. Malformed attach JSON is only logged.
     */
    private void applyMessageRules(BaseMessageBean message) {
        if ("DAY_TOTAL_DIAMOND_TOP_ONE".equals(message.getType())
                || "WEEK_TOTAL_DIAMOND_TOP_ONE".equals(message.getType())) {
            try {
                // 如果此时在直播间，且非自己的直播间，需要显示在通知栏
                JSONObject object = new JSONObject(message.getAttach());
                String liveRoomId = object.optString("anchor_current_room_id");
                String anchorId = object.optString("anchor_id");
                if (!TextUtils.isEmpty(liveRoomId)
                        && !liveRoomId.equals(LiveHelper.defaultRoomId)
                        && !TextUtils.isEmpty(anchorId)
                        && !anchorId.equals(UserProfile.getInstance().getUserId())) {
                    message.setShowWay(8);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if ("VIDEO_COMMENT".equals(message.getType())) {
            // This local userPrefs shadows the field: it is the profile's preferences, not the
            // per-user timestamp file.
            PrefsHelper userPrefs = UserProfile.getInstance().getPrefs();
            // putIntCommit writes synchronously; the counter goes from 0 to 1 on the first comment
            // message.
            userPrefs.putIntCommit("key_comment_msg_unread_count", userPrefs.getIntWithDefault("key_comment_msg_unread_count", 0) + 1);
            if (PrefsHelper.getInstance("notice_switch_setting").getBooleanWithDefault(
                    "MESSAGE_ALL_NOTICE_SWITCH", true)
                    && PrefsHelper.getInstance("notice_switch_setting").getBooleanWithDefault(
                    "VIDEO_COMMENT_NOTICE_SWITCH", true)) {
                TipsManager.getInstance().setHaveMessageTips(true);
            }
        }
    }

    /**
     * The icon load is posted to the main thread; the icon is circle-cropped to a 36 dp square,
     * and if loading fails the app icon is used instead, so a notification is attempted either
     * way.
     */
    private void showNotification(final Context context, BaseMessageBean message) {
        final String iconUrl = message.getIcon();
        // Converts 36 dp to pixels for the icon target size.
        final int notifyIconSize = com.gau.go.gostaticsdk.utils.ScreenUtil.dip2px(36.0F);
        LiveApplication.postToMainThread(new Runnable() {
            @Override
            public void run() {
                ImageLoader.loadTransformedBitmap(context, iconUrl, notifyIconSize, notifyIconSize, new CircleCropTransform(context), new com.bumptech.glide.request.target.SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap bitmap, com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> transition) {
                        buildNotification(context, bitmap, message);
                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        super.onLoadFailed(e, errorDrawable);
                        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.appicon_168);
                        buildNotification(context, bitmap, message);
                    }
                });
            }
        });
    }

    /**
     * notifyId doubles as the PendingIntent request code and the notification id, so notifications
     * with the same id replace each other and FLAG_UPDATE_CURRENT refreshes their extras. It is
     * parsed from stripNonDigits of the sender id for the anchor-live and guardian types and of
     * the uuid otherwise; a result that is not a valid int throws NumberFormatException and leaves
     * 0.
     */
    private void buildNotification(Context context, Bitmap icon, BaseMessageBean message) {
        int notifyId = 0;

        String sender = message.getSenderId();
        if ("ANCHOR_LIVING".equals(message.getType())) {
            try {
                notifyId = Integer.parseInt(TextHelper.stripNonDigits(message.getSenderId()));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

            // Skips the notification when the live anchor is the room the user is in now;
            // otherwise the live message is also handed to TipsManager.
            if (sender.equals(LiveHelper.currentRoomId)) {
                LogUtils.logDebug("MessageManager", "当前开播中，过滤通知栏");
                return;
            }
            TipsManager.getInstance().addLiveNotification(message);
        } else if ("ANCHOR_GUARDIAN_REPLACEMENT".equals(message.getType())) {
            try {
                notifyId = Integer.parseInt(TextHelper.stripNonDigits(message.getSenderId()));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

            // Suppressed when the current room id equals the user's own id.
            if (LiveHelper.currentRoomId.equals(UserProfile.getInstance().getUserId())) {
                return; // 主播本人在直播间，不弹出
            }
        } else {
            try {
                notifyId = Integer.parseInt(TextHelper.stripNonDigits(message.getUuid()));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        android.support.v4.app.NotificationCompat.Builder builder = new android.support.v4.app.NotificationCompat.Builder(context);
        // Math.random() * 9 cast to int gives 0 to 8; the same value goes into the open intent,
        // the delete intent, analytics and the formatter so they all refer to one slot.
        notificationId = (int) (Math.random() * 9);
        Intent intent = SplashActivity.newIntent(context, message.getIntentUrl(), message.getType(), message.getUuid(), "" + notificationId, message.getMessageId(), true);
        // Clears activities above the splash screen if it is already in the task.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, notifyId, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Dismissing the notification sends a broadcast to GlobalReceiver carrying the same type,
        // uuid, slot and message id as the open intent.
        Intent deleteIntent = new Intent(context, GlobalReceiver.class);
        deleteIntent.setAction("com.cs.glive.action.NOTIFICATION_CANCEL");
        deleteIntent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        deleteIntent.putExtra("entrance", message.getType());
        deleteIntent.putExtra("object", message.getUuid());
        deleteIntent.putExtra("position", "" + notificationId);
        deleteIntent.putExtra("relation", message.getMessageId());
        PendingIntent broadcast = PendingIntent.getBroadcast(context, notifyId, deleteIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        // setDefaults(-1) equals Notification.DEFAULT_ALL: sound, vibration and lights.
        builder.setContentIntent(pendingIntent).setWhen(System.currentTimeMillis()).setDefaults(-1).setContentTitle(message.getTitle()).setAutoCancel(true).setSmallIcon(R.drawable.appicon_168)
                .setDeleteIntent(broadcast);

        // The display event is tracked before the title and content check, so it is recorded even
        // when nothing is shown.
        EventTracker.getInstance().track(
                new EventTracker.AnalyticsEvent(
                        "f000_notice").withType(message.getType()).withObject(message.getUuid()).withPosition("" + notificationId));

        // The formatter returns the title at index 0 and the content at index 1; an empty value in
        // either cancels the notification.
        List<String> contentList = MessageFormatter.formatNotification(notificationId, message);
        String title = contentList.get(0);
        String content = contentList.get(1);
        if (TextUtils.isEmpty(title) || TextUtils.isEmpty(content)) {
            return;
        }

        CustomNotification notification = new CustomNotification.Builder(context, notifyId, builder).setIcon(icon).setTitle(title).setContent(content).build();
        notification.show();
    }

    /**
     * Handles messages that show nowhere: language file and banner updates read URLs or banner
     * objects from the attach JSON, VIDEO_LIKE bumps a like counter and may raise the tip, and
     * other types are ignored. Malformed JSON is only logged.
     */
    private void handleSystemUpdate(BaseMessageBean message) {
        switch (message.getType()) {
            case "MULTI_LANG_FILE_UPDATE": {
                try {
                    JSONObject json = new JSONObject(message.getAttach());
                    String url = json.optString("multi_lang_file_download_url");
                    MultiLanguageManager.getInstance().downloadLanguage(url);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            }
            case "RECOMMENDATION_BANNER_UPDATE": {
                try {
                    JSONObject json = new JSONObject(message.getAttach());
                    JSONArray banners = json.optJSONArray("banners");
                    ArrayList<Banner2> list = new ArrayList<>();
                    // A missing banners array saves an empty list.
                    if (banners != null) {
                        for (int i = 0; i < banners.length(); i++) {
                            Banner2 banner = Banner2.fromJson(banners.optJSONObject(i));
                            list.add(banner);
                        }
                    }
                    LiveDataManager.getInstance().saveBanners(list);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            }
            case "RECOMMENDATION_BANNER_FILE_UPDATE": {
                try {
                    JSONObject json = new JSONObject(message.getAttach());
                    String url = json.optString("banners_file_download_url");
                    LiveDataManager.getInstance().downloadBanner(url);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            }
            case "VIDEO_LIKE": {
                // This local variable shadows the field; these are the profile's preferences.
                PrefsHelper userPrefs = UserProfile.getInstance().getPrefs();
                userPrefs.putIntCommit("key_like_msg_unread_count", userPrefs.getIntWithDefault("key_like_msg_unread_count", 0) + 1);
                if (PrefsHelper.getInstance("notice_switch_setting").getBooleanWithDefault(
                        "MESSAGE_ALL_NOTICE_SWITCH", true)
                        && PrefsHelper.getInstance("notice_switch_setting").getBooleanWithDefault(
                        "VIDEO_LIKE_NOTICE_SWITCH", true)) {
                    TipsManager.getInstance().setHaveMessageTips(true);
                }
                break;
            }
        }
    }

    /**
     * Wraps one message and goes through addMessages, so it is treated as remote and its timestamp
     * can be recorded.
     */
    public void addMessage(BaseMessageBean message) {
        LogUtils.logDebug("MessageManager", "addMessage", message.getTitle(), message.getContent());
        List<BaseMessageBean> msgs = new ArrayList<>();
        msgs.add(message);
        addMessages(msgs);
    }

    /**
     * 粉丝消息特殊处理，只保留一条
     */
    private void addFollowMessage(final BaseMessageBean message) {
        // Deferred while loading so the lookup below sees the reloaded user map.
        if (loading) {
            postPending(new Runnable() {
                @Override
                public void run() {
                    addFollowMessage(message);
                }
            });
            return;
        }

        // Finds a stored NEW_FANS message from the same sender. A newer message goes through
        // updateMessage, which stores it under its own key without removing the earlier entry, and
        // getMessagesByType later keeps only the newest per sender. An older or equally timed one
        // is dropped.
        BaseMessageBean preMsg = null;
        for (BaseMessageBean msg : userMessages.values()) {
            if ("NEW_FANS".equals(msg.getType()) && msg.getSenderId().equals(message.getSenderId())) {
                preMsg = msg;
                break;
            }
        }
        if (preMsg == null) {
            // 第一条消息
            addMessage(message);
        } else {
            if (message.getTimestamp() > preMsg.getTimestamp()) {
                // 更新消息
                updateMessage(message);
            } else {
                LogUtils.logDebug("MessageManager", "已经存在相同的id的关注消息，关注者" + message.getSenderId());
            }
        }
    }

    /**
     * Null or empty input is ignored; while loading, the call is queued with the same list. remote
     * controls whether accepted keys are recorded in messageTimes for the next pull.
     */
    public void addMessagesInternal(final List<BaseMessageBean> messages, final boolean remote) {
        if (messages == null || messages.isEmpty()) {
            return;
        }

        if (loading) {
            postPending(new Runnable() {
                @Override
                public void run() {
                    addMessagesInternal(messages, remote);
                }
            });
            return;
        }

        final List<BaseMessageBean> msgList = new ArrayList<>();
        for (BaseMessageBean message : messages) {
            // This type gets a fixed title and content formatted from the attach JSON's recharge
            // time and coin count; if attach is empty or bad, the content is left as it was.
            if ("BLUEPAY_VA_RECHARGE_SUCCESS".equals(message.getType())) {
                message.setTitle(LiveApplication.getInstance().getString(R.string.warm_tips));
                String json = message.getAttach();
                if (!TextUtils.isEmpty(json)) {
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        long number = jsonObject.optLong("recharge_gold_coin");
                        long time = jsonObject.optLong("recharge_time");
                        String timeStr = TimeFormatUtils.formatTimestamp(time, "yyyy-MM-dd HH:mm:ss");
                        message.setContent(String.format(LiveApplication.getInstance().getString(R.string.top_up_va_recharge_success), timeStr, number));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                // 除了特殊指定的消息外，其他消息都需要解析多语言
                message.setTitle(MultiLanguageManager.getInstance().resolve(message.getTitle(), message.getAttach()));
                message.setContent(MultiLanguageManager.getInstance().resolve(message.getContent(), message.getAttach()));
            }
            // A message is accepted only when it is for the current user, shown in the list or
            // dialog, has non-empty content after localization, and its key is not yet in its map
            // and is not "-1". Because the key is put right away, a second message with the same
            // key in the same batch is rejected.
            String key = getMessageKey(message);
            Map<String, BaseMessageBean> messageMap = getMessageMap(message.getSenderId());
            if (isForCurrentUser(message) && (message.isShowInMsgList() || message.isShowInDialog())
                    && !TextUtils.isEmpty(message.getContent()) && !messageMap.containsKey(key) && !"-1".equals(key)) {
                msgList.add(message);
                if (remote) {
                    recordTimestamp(key, message.getTimestamp());
                }
                messageMap.put(getMessageKey(message), message);
                // List messages raise the message tip; NEW_FANS does so only when both the global
                // and fans switches are on, both defaulting to true.
                if (message.isShowInMsgList()) {
                    if ("NEW_FANS".equals(message.getType())) {
                        PrefsHelper prefs = PrefsHelper.getInstance("notice_switch_setting");
                        if (prefs.getBooleanWithDefault(
                                "MESSAGE_ALL_NOTICE_SWITCH", true)
                                && prefs.getBooleanWithDefault(
                                "NEW_FANS_NOTICE_SWITCH", true)) {
                            TipsManager.getInstance().setHaveMessageTips(true);
                        }
                    } else {
                        TipsManager.getInstance().setHaveMessageTips(true);
                    }

                }
            }
        }

        // Nothing accepted means no database write and no listener call.
        if (msgList.isEmpty()) {
            return;
        }
        // The database insert runs on a worker, and listeners hear of it on the main thread only
        // after the write returns.
        LiveApplication.postToWorker(new Runnable() {
            @Override
            public void run() {
                insertToDb(msgList);
                notifyListenersLater(null);
            }
        });
    }

    /**
     * SYSTEM and ACTIVITY have their own maps; every other sender id, including USER, maps to the
     * user messages.
     */
    private Map<String, BaseMessageBean> getMessageMap(String senderId) {
        Map<String, BaseMessageBean> messageMap;
        switch (senderId) {
            case "SYSTEM":
                messageMap = systemMessages;
                break;
            case "ACTIVITY":
                messageMap = activityMessages;
                break;
            default:
                messageMap = userMessages;
        }
        return messageMap;
    }

    public void addMessages(List<BaseMessageBean> messages) {
        addMessagesInternal(messages, true);
    }

    /**
     * Records a key only once and only when it is newer than the last pull time: with
     * lastMessageTime 1000, a timestamp of 1500 is stored in memory and committed to the per-user
     * preferences, while 900 is skipped.
     */
    private void recordTimestamp(String key, long timeStamp) {
        if (!messageTimes.containsKey(key) && timeStamp > lastMessageTime) {
            messageTimes.put(key, timeStamp);
            userPrefs.putLongCommit(key, timeStamp);
        }
    }

    /**
     * Prefers the server message id; a message without one falls back to its database row id as
     * text.
     */
    private String getMessageKey(BaseMessageBean message) {
        return !TextUtils.isEmpty(message.getMessageId()) ? message.getMessageId() : String.valueOf(message.getId());
    }

    public void updateMessage(BaseMessageBean message) {
        LogUtils.logDebug("MessageManager", "updateMessage" + message.getTitle());
        List<BaseMessageBean> msgs = new ArrayList<>();
        msgs.add(message);
        updateMessages(msgs);
    }

    /**
     * Unlike inserts, updates are not deferred while loading and skip the show-way, content and
     * duplicate checks: any localized message for the current user replaces the map entry under
     * its key. The database update and listener call follow on a worker.
     */
    public void updateMessages(final List<BaseMessageBean> messages) {
        if (messages == null || messages.isEmpty()) {
            return;
        }
        for (BaseMessageBean message : messages) {
            message.setTitle(MultiLanguageManager.getInstance().resolve(message.getTitle(), message.getAttach()));
            message.setContent(MultiLanguageManager.getInstance().resolve(message.getContent(), message.getAttach()));
            if (isForCurrentUser(message)) {
                getMessageMap(message.getSenderId()).put(getMessageKey(message), message);
            }
        }
        LiveApplication.postToWorker(new Runnable() {
            @Override
            public void run() {
                updateInDb(messages);
                notifyListenersLater(null);
            }
        });
    }

    /**
     * Kept when the test flag matches the server mode and the receiver is empty or the current
     * user; WELCOME messages pass regardless. With testMode false, a non-test message for user 42
     * passes only while user 42 is current.
     */
    private boolean isForCurrentUser(BaseMessageBean message) {
        return (message.isTest() == testMode && (TextUtils.isEmpty(message.getReceiverId()) || currentUserId.equals(message.getReceiverId()))) || "WELCOME".equals(message.getType());
    }

    /**
     * The list is copied first, so the queued task and the worker delete use a snapshot that later
     * changes to the caller's list do not reach.
     */
    public void removeMessages(final List<BaseMessageBean> messages) {
        if (messages == null || messages.isEmpty()) {
            return;
        }
        final List<BaseMessageBean> msgs = new ArrayList<>();
        msgs.addAll(messages);
        if (loading) {
            postPending(new Runnable() {
                @Override
                public void run() {
                    removeMessages(msgs);
                }
            });
            return;
        }

        // Only messages for the current user leave memory, but the worker deletes every message in
        // the copy from the database.
        for (BaseMessageBean message : messages) {
            if (isForCurrentUser(message)) {
                getMessageMap(message.getSenderId()).remove(getMessageKey(message));
            }
        }
        LiveApplication.postToWorker(new Runnable() {
            @Override
            public void run() {
                deleteFromDb(msgs);
                // Totals are recounted from the database after the delete so hasMore stays in step
                // with the stored rows.
                resetCount("USER");
                resetCount("SYSTEM");
                resetCount("ACTIVITY");
                notifyListenersLater(null);
            }
        });
    }

    /**
     * Reads one group from the database and merges it into its map. Each call starts at offset 0
     * with a limit 10 larger than the map's current size, so with 20 messages held it reads 30
     * rows; rows whose key is already present leave the in-memory object in place.
     */
    private void loadFromDb(String senderId) {
        Map<String, BaseMessageBean> messageMap;
        switch (senderId) {
            case "SYSTEM":
                messageMap = systemMessages;
                break;
            case "ACTIVITY":
                messageMap = activityMessages;
                break;
            default:
                messageMap = userMessages;
        }
        int oldCount = messageMap.size();
        List<BaseMessageBean> messages = new ArrayList<>();
        Cursor cursor = null;
        cursor = LiveDataStore.getInstance().queryMessages(currentUserId, testMode, senderId, messageMap.size() + 10, 0);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    do {
                        // Each column is copied into the builder; the three show-way columns map
                        // to bits 4 (dialog), 8 (notification bar) and 2 (message list).
                        String msgId = cursor.getString(cursor.getColumnIndex("message_id"));
                        BaseMessageBean.Builder builder = new BaseMessageBean.Builder(msgId);
                        String json = cursor.getString(cursor.getColumnIndex("json"));
                        builder.setJson(json);

                        String title = cursor.getString(cursor.getColumnIndex("title"));
                        builder.setTitle(title);
                        builder.setContent(cursor.getString(cursor.getColumnIndex("content")));
                        builder.setIcon(cursor.getString(cursor.getColumnIndex("icon")));

                        int type = cursor.getInt(cursor.getColumnIndex("handler_type"));
                        builder.setHandlerType(type, cursor.getString(cursor.getColumnIndex("intent")));
                        builder.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
                        builder.setReceiverId(cursor.getString(cursor.getColumnIndex("receiver_id")));
                        builder.setTest(LiveDatabaseHelper.intToBool(cursor.getInt(cursor.getColumnIndex("test"))));
                        builder.setUuid(cursor.getString(cursor.getColumnIndex("uuid")));

                        builder.setAttach(cursor.getString(cursor.getColumnIndex("attach_str")));
                        builder.setBanner(cursor.getString(cursor.getColumnIndex("banner")));
                        builder.setCancelButtonText(cursor.getString(cursor.getColumnIndex("btn_cancel")));
                        builder.setOkButtonText(cursor.getString(cursor.getColumnIndex("btn_sure")));

                        builder.setDisplayStyle(cursor.getString(cursor.getColumnIndex("display_style")));
                        builder.setSenderId(cursor.getString(cursor.getColumnIndex("sender_id")));
                        builder.setSenderIcon(cursor.getString(cursor.getColumnIndex("sender_icon")));
                        builder.setSenderName(cursor.getString(cursor.getColumnIndex("sender_name")));
                        builder.setTimestamp(cursor.getLong(cursor.getColumnIndex("time_stamp")));
                        builder.setType(cursor.getString(cursor.getColumnIndex("type")));

                        boolean showWayDialog = LiveDatabaseHelper.intToBool(cursor.getInt(cursor.getColumnIndex("show_way_dialog")));
                        if (showWayDialog) {
                            builder.addShowWay(4);
                        }

                        boolean showWayNotify = LiveDatabaseHelper.intToBool(cursor.getInt(cursor.getColumnIndex("show_way_notification")));
                        if (showWayNotify) {
                            builder.addShowWay(8);
                        }

                        boolean showWayMessage = LiveDatabaseHelper.intToBool(cursor.getInt(cursor.getColumnIndex("show_way_message")));
                        if (showWayMessage) {
                            builder.addShowWay(2);
                        }

                        BaseMessageBean message = builder.build();
                        // The row id is set after build; getMessageKey falls back to it when the
                        // message id is empty.
                        message.setId(cursor.getLong(cursor.getColumnIndex("id")));
                        messages.add(message);
                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
                // A read error ends the loop but keeps the rows parsed so far; the finally block
                // closes the cursor either way.
                LogUtils.logDebug("MessageManager", "loadnext fail", e);
            } finally {
                cursor.close(); //make sure to close the cursor
            }
        }

        List<BaseMessageBean> invalidMessages = new ArrayList<>();
        for (BaseMessageBean msg : messages) {
            if (!messageMap.containsKey(msg.getKey())) {
                // 已经在内存里面的，不再替换
                messageMap.put(getMessageKey(msg), msg);
            }
            LogUtils.logDebug("MessageManager", "load: " + msg.getTitle() + " " + msg.getMessageId());
            if (!invalidMessages.isEmpty()) {
                deleteFromDb(invalidMessages);
                resetCount(senderId);
            }
        }
        LogUtils.logDebug("MessageManager", "load next sendid" + senderId + " oldcount: " + oldCount + " newCount: " + messageMap.size());
    }

    /**
     * Stores the database count for one group in its counter; unknown sender ids change nothing.
     */
    private void resetCount(String senderId) {
        switch (senderId) {
            case "SYSTEM":
                systemCount = LiveDataStore.getInstance().countMessages(currentUserId, testMode, senderId);
                LogUtils.logDebug("MessageManager", "resetCount " + senderId + " count: " + systemCount);
                break;
            case "ACTIVITY":
                activityCount = LiveDataStore.getInstance().countMessages(currentUserId, testMode, senderId);
                LogUtils.logDebug("MessageManager", "resetCount " + senderId + " count: " + activityCount);
                break;
            case "USER":
                userCount = LiveDataStore.getInstance().countMessages(currentUserId, testMode, senderId);
                LogUtils.logDebug("MessageManager", "resetCount " + senderId + " count: " + userCount);
                break;
            default:
                break;
        }
    }

    /**
     * hasMore is false whenever loading is true, so this returns false during a user switch;
     * otherwise it always posts a load of more rows plus a listener call for this group and
     * returns true, even when nothing is left.
     */
    public boolean loadMore(String senderId) {
        if (loading && !hasMore(senderId)) {
            return false;
        }
        LiveApplication.postToWorker(new Runnable() {
            @Override
            public void run() {
                loadFromDb(senderId);
                notifyListenersLater(senderId);
            }
        });
        return true;
    }

    /**
     * Compares the database total with the count held in memory: 35 stored and 30 held gives true.
     * Unknown groups and any call made while loading give false.
     */
    public boolean hasMore(String senderId) {
        if (loading) {
            return false;
        }
        long total = 0;
        long curCount = 0;
        switch (senderId) {
            case "SYSTEM":
                total = systemCount;
                curCount = systemMessages.size();
                break;
            case "ACTIVITY":
                total = activityCount;
                curCount = activityMessages.size();
                break;
            case "USER":
                total = userCount;
                curCount = userMessages.size();
                break;
            default:
                break;
        }
        LogUtils.logDebug("MessageManager", "hasNext " + senderId + " count " + total + " curCount " + curCount);
        return total > curCount;
    }

    /**
     * Ignores empty ids and the current user. loading is set before posting so that calls made
     * before the worker finishes are queued; the worker clears all maps, recounts, loads the first
     * rows of each group (10 each, as the maps start empty), restores this user's received IDs and
     * last pull time, then clears loading and replays queued work on the main thread.
     */
    public void switchUser(final String userId) {
        LogUtils.logDebug("MessageManager", "load: userId " + userId);
        if (TextUtils.isEmpty(userId)) {
            return;
        }

        if (currentUserId.equals(userId)) {
            return;
        }
        loading = true;
        currentUserId = userId;
        LiveApplication.postToWorker(new Runnable() {
            @Override
            public void run() {
                long start = System.currentTimeMillis();
                // 从数据库读取数据
                userMessages.clear();
                activityMessages.clear();
                systemMessages.clear();

                resetCount("ACTIVITY");
                resetCount("SYSTEM");
                resetCount("USER");

                loadFromDb("ACTIVITY");
                loadFromDb("SYSTEM");
                loadFromDb("USER");

                // This per-user file holds only the long values written by recordTimestamp, which
                // the cast below relies on.
                userPrefs = PrefsHelper.getInstance("Uuid" + currentUserId);
                Map<String, ?> timeMap = userPrefs.getPreferences().getAll();
                messageTimes.clear();
                for (String key : timeMap.keySet()) {
                    messageTimes.put(key, (Long) timeMap.get(key));
                }

                // The last pull time is kept in the common file under a per-user key.
                lastMessageTime = PrefsHelper.getInstance("common").getLong("key_msg_last_time_" + currentUserId);
                // Cleared before the replay is posted, so queued tasks run their normal path
                // instead of queueing themselves again.
                loading = false;
                LiveApplication.postToMainThread(new Runnable() {
                    @Override
                    public void run() {
                        runPending();
                        notifyListeners(null);
                    }
                });
                LogUtils.logDebug("MessageManager", "load message run: " + (System.currentTimeMillis() - start));
            }
        });
    }

    private void insertToDb(List<BaseMessageBean> messages) {
        LiveDataStore.getInstance().addMessages(messages);
    }

    private void updateInDb(List<BaseMessageBean> messages) {
        LiveDataStore.getInstance().updateMessages(messages);
    }

    private void deleteFromDb(List<BaseMessageBean> messages) {
        LiveDataStore.getInstance().deleteMessages(messages);
    }

    /**
     * Queued while loading. Sends the last pull time and the keys of messages received since then
     * (null when there are none), with this object as the callback for onSuccess and onError.
     */
    public void fetchFromServer() {
        LogUtils.logDebug("MessageManager", "getMessageFromLive AND IS LOADING " + loading);
        if (loading) {
            postPending(new Runnable() {
                @Override
                public void run() {
                    fetchFromServer();
                }
            });
            return;
        }
        JSONArray array = null;
        if (messageTimes != null && !messageTimes.isEmpty()) {
            array = new JSONArray();
            for (String key : ((AbstractMap<String, Long>) messageTimes).keySet()) {
                array.put(key);
            }
        }

        LogUtils.logDebug("MessageManager", "getMessageFromLive: " + lastMessageTime + " " + (array == null ? "null " : array.toString()));
        PushMessageApi.pullPushMessages(lastMessageTime, array, this);
    }

    /**
     * Builds a bean per entry of messages with id, icon, title, content, intent action and extra;
     * a parse error keeps the beans built before it. They are added with remote false, so their
     * timestamps are not recorded, and the server's last_message_ts is saved afterwards.
     */
    @Override
    public void onSuccess(JSONObject data) {
        LogUtils.logDebug("MessageManager", "getMessageFromLive success:" + data.toString());
        long lastMessageTs = data.optLong("last_message_ts", -1);
        List<BaseMessageBean> beanList = new ArrayList<>();
        try {
            JSONArray msgArray = data.getJSONArray("messages");
            if (msgArray != null && msgArray.length() > 0) {
                for (int index = 0; index < msgArray.length(); index++) {
                    JSONObject message = msgArray.getJSONObject(index);
                    BaseMessageBean.Builder builder = new BaseMessageBean.Builder(message.optString("id"));
                    builder.setIcon(message.optString("icon"));
                    builder.setTitle(message.optString("title"));

                    builder.setContent(message.optString("content"));
                    JSONObject intent = message.optJSONObject("intent");
                    if (intent != null) {
                        builder.setHandlerType(-1, intent.optString("action"));
                    }
                    JSONObject extra = message.optJSONObject("extra");
                    if (extra != null) {
                        builder.setJson(extra.toString());
                    }

                    BaseMessageBean bean = builder.build();
                    beanList.add(bean);
                }
            }
        } catch (JSONException e) {
            LogUtils.logDebug("MessageManager", "parseOwnItem message exception:", e);
        }
        addMessagesInternal(beanList, false);
        saveLastTime(lastMessageTs);
    }

    /**
     * Ignores -1 and values not newer than the stored time. Otherwise it saves the new time and
     * drops from memory and preferences every key older than it: raising the time from 1000 to
     * 2000 removes a key at 1500 and keeps one at 2500. Removing from the ConcurrentHashMap during
     * its key iteration is allowed.
     */
    private void saveLastTime(long lastMessageTs) {
        if (lastMessageTs == -1 || lastMessageTs <= lastMessageTime) {
            return;
        }

        lastMessageTime = lastMessageTs;
        PrefsHelper.getInstance("common").putLong("key_msg_last_time_" + currentUserId, lastMessageTime);
        SharedPreferences.Editor editor = userPrefs.getEditor();
        Set<String> messageIds = ((AbstractMap<String, Long>) messageTimes).keySet();
        for (String keyStr : messageIds) {
            Long value = messageTimes.get(keyStr);
            if (value == null || value < lastMessageTime) {
                editor.remove(keyStr);
                messageTimes.remove(keyStr);
            }
        }
        // apply writes the removals in the background.
        editor.apply();
    }

    /**
     * Failures are only logged; lastMessageTime stays as it was, so the next pull asks for the
     * same range again.
     */
    @Override
    public void onError(int code, String msg, Object... errDataArray) {
        LogUtils.logDebug("MessageManager", "getMessageFromLive error:" + msg);
    }
}
