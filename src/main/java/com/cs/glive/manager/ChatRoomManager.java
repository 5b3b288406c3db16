/*
 * Runs one live room's IM group chat as a single shared object. It joins and quits the group,
 * turns outgoing room commands into JSON text messages, and turns incoming messages into listener
 * callbacks. Every public send method ends in sendCmdWithCallback or sendUserChat. Both build a
 * JSON payload carrying the command number and sender details, then send it through the cached
 * group conversation, which only a successful joinGroup sets. Incoming batches arrive through
 * onNewMessages and are routed by element type to the group-system, admin-text or room-chat
 * handlers. The groupId, conversation and messageListener fields are shared by all paths;
 * joinGroup, exitRoom, quitGroup, onDestroy and setMessageListener change them, and each async
 * callback reads them when it fires.
 */
package com.cs.glive.manager;

import android.app.Activity;
import android.text.TextUtils;

import com.cs.glive.AppManager;
import com.cs.glive.LiveApplication;
import com.cs.glive.activity.BaseAppCompatActivity;
import com.cs.glive.activity.CoinsPurchaseActivity;
import com.cs.glive.activity.LiveFakeVideoActivity;
import com.cs.glive.activity.LivePublisherActivity;
import com.cs.glive.activity.MyCoinsActivity;
import com.cs.glive.app.live.LiveHelper;
import com.cs.glive.app.live.RateLimiter;
import com.cs.glive.app.live.bean.LiveTimMessage;
import com.cs.glive.app.live.bean.PropItem;
import com.cs.glive.app.live.bean.UserInfo;
import com.cs.glive.app.live.bean.payload.ExitRoomInfo;
import com.cs.glive.app.live.bean.payload.GiftInfo;
import com.cs.glive.app.login.LoginManager;
import com.cs.glive.app.redenvelope.model.RedEnvelopeWinner;
import com.cs.glive.common.level.UserProfile;
import com.cs.glive.dialog.RechargeRewardDialog;
import com.cs.glive.utils.FirehoseReporter;
import com.cs.glive.utils.GsonUtils;
import com.cs.glive.utils.LogUtils;
import com.cs.glive.utils.PrefsHelper;
import com.tencent.TIMCallBack;
import com.tencent.TIMConversation;
import com.tencent.TIMConversationType;
import com.tencent.TIMElem;
import com.tencent.TIMElemType;
import com.tencent.TIMGroupManager;
import com.tencent.TIMGroupSystemElem;
import com.tencent.TIMMessage;
import com.tencent.TIMMessageListener;
import com.tencent.TIMMessagePriority;
import com.tencent.TIMTextElem;
import com.tencent.TIMUserProfile;
import com.tencent.TIMValueCallBack;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Registers itself as an IM message listener in the constructor and again in every
 * setMessageListener call.
 */
public class ChatRoomManager implements TIMMessageListener {

    private static final String TAG = "ChatRoomManager";

    /**
     * These three category strings are matched in handleCustomSystemMsg and passed unchanged to
     * onSystemMessage, so listeners compare against the same values.
     */
    private static final String CATEGORY_CHATTING_MANAGE = "CHATTING_MANAGE";
    private static final String CATEGORY_LIVE_WARNING = "LIVE_WARNING";
    private static final String CATEGORY_CUT_OFF_LIVE_STREAM = "CUT_OFF_LIVE_STREAM";

    /**
     * Gates every FirehoseReporter call made through shouldReport, plus the parse-error reports in
     * handleCustomMsg; while false, no send or receive reports are made.
     */
    public static boolean debugEnabled = false;

    /**
     * Created and configured with (10, 1) once, when the singleton is constructed.
     */
    private static RateLimiter liveConfig;

    /**
     * Refreshed on every getInstance call; parseMessages compares each sender against it so the
     * user's own echoed messages are only logged.
     */
    private static String selfUserId;

    /**
     * Stops syncLocalHistory from starting a second history pass while one is running; only the
     * server-fetch callback sets it back to false.
     */
    private boolean fetchingHistory = false;
    /**
     * Anchor for history replay: the first local message, in list order, whose custom int is 999;
     * set by the local fetch in syncLocalHistory.
     */
    private TIMMessage lastReadMessage = null;

    /**
     * Kept only so exitRoom and quitGroup can unregister the callback that checkLoginAndRun added
     * to LoginManager.
     */
    private LoginManager.LoginCallback loginListener;

    /**
     * Set as soon as login is confirmed in joinGroup, before the join result arrives; cleared on
     * join failure or in exitRoom. Incoming system and text messages are filtered against it.
     */
    private String groupId;
    /**
     * Null until a join succeeds; while null, sends are dropped silently and both fetch methods do
     * nothing.
     */
    private TIMConversation conversation;

    private ChatMessageListener messageListener;

    /**
     * Runs once, inside InstanceHolder's class initialization.
     */
    private ChatRoomManager() {
        ImManager.addMessageListener2(this);
        liveConfig = new RateLimiter();
        liveConfig.configure(10, 1);
    }

    /**
     * Holder idiom: the singleton is built on the first getInstance call, and the JVM's
     * class-initialization rules make that construction happen once.
     */
    private static class InstanceHolder {
        private static ChatRoomManager instance = new ChatRoomManager();
    }

    /**
     * Reads the current user id before returning, so the first call sets selfUserId before the
     * constructor runs, and later calls pick up a changed login.
     */
    public static ChatRoomManager getInstance() {
        selfUserId = UserProfile.getInstance().getUserId();
        return InstanceHolder.instance;
    }

    /**
     * sendCmd uses shouldCallback true, so the local listener sees this text only after the send
     * succeeds.
     */
    public void sendChatMessage(String message) {
        sendCmd(IMWORD_CMD.CUSTOM_TEXT, message);
    }

    /**
     * Unlike sendChatMessage, the payload and the local echo use the caller's UserInfo rather than
     * the logged-in profile.
     */
    public void sendChatMessageWithUser(String message, UserInfo userInfo) {
        sendUserChat(IMWORD_CMD.CUSTOM_TEXT, message, userInfo);
    }

    public void sendSystemNotice(String message) {
        sendCmd(IMWORD_CMD.CUSTOM_SYSTEM, message);
    }

    public void sendPublicMessage(String message) {
        sendCmd(IMWORD_CMD.PUBLIC_GROUP, message);
    }

    public void sendPublicMessageWithUser(String message, UserInfo userInfo) {
        sendUserChat(IMWORD_CMD.PUBLIC_GROUP, message, userInfo);
    }

    /**
     * Packs the arguments into a GiftInfo through its builder and sends it as a CUSTOM_LIVE_BEAN
     * command with Gson-encoded JSON as the msg field.
     */
    public void sendLiveBeanMessage(String beanId, String beanGroupId, int freeBeanCount,
            int comboCountV2, String encodeInfo, UserInfo userInfo, boolean multiUnionLive,
            int from) {
        GiftInfo.Builder builder = new GiftInfo.Builder();
        builder.setGiftId(beanId);
        builder.setGiftGroupId(beanGroupId);
        builder.setBatchGiftCount(freeBeanCount);
        builder.setComboCountV2(comboCountV2);
        builder.setEncodeInfo(encodeInfo);
        builder.setUserInfo(userInfo);
        builder.setMultiUnionLive(multiUnionLive);
        builder.setFrom(from);
        GiftInfo giftInfo = builder.build();
        sendLiveCommand(giftInfo);
    }

    public void sendLiveCommand(GiftInfo giftInfo) {
        String giftInfoJson = GsonUtils.toJson(giftInfo);
        // shouldCallback false makes the listener show the gift at once, before the network send,
        // instead of waiting for success; CUSTOM_LIVE_BEAN is also sent with High priority.
        sendCmdFlagged(IMWORD_CMD.CUSTOM_LIVE_BEAN, giftInfoJson, false);
    }

    public void sendRedEnvelope(RedEnvelopeWinner winner) {
        sendCmd(IMWORD_CMD.CUSTOM_RED_ENVELOPE, GsonUtils.toJson(winner));
    }

    public void sendAdminNotice(String message) {
        sendCmd(IMWORD_CMD.NOTICE_FANS, message);
    }

    public void sendRoomNotice(String message) {
        sendCmd(IMWORD_CMD.NOTICE_USER_FANS, message);
    }

    public void sendBanNotice(String message) {
        sendCmd(IMWORD_CMD.NOTICE_BAN, message);
    }

    public void sendUserIdMessage(long userId) {
        sendCmd(IMWORD_CMD.USER_ID, String.valueOf(userId));
    }

    public void sendEffectMessage(String effectInfo) {
        sendCmd(IMWORD_CMD.ROOM_EFFECTS, effectInfo);
    }

    public void sendChatWithCallback(final SendCallback sendCmdCallback) {
        // Sends empty content with shouldCallback false, so the listener echo happens before
        // sending and the caller's SendCallback gets the network result.
        sendCmdWithCallback(IMWORD_CMD.CHAT_HEARTBEAT, "", false, sendCmdCallback);
    }

    public void sendSeatRequest(String message) {
        sendCmd(IMWORD_CMD.SEAT_REQUEST, message);
    }

    public void sendSeatUpdate(String message) {
        sendCmd(IMWORD_CMD.SEAT_UPDATE, message);
    }

    public void sendMicStatus(String message) {
        sendCmd(IMWORD_CMD.MIC_STATUS, message);
    }

    public void sendGuestInvite(String message) {
        sendCmd(IMWORD_CMD.GUEST_INVITE, message);
    }

    public void sendLikeMessage(String message) {
        sendCmd(IMWORD_CMD.CUSTOM_LIKE, message);
    }

    public void sendEnterRoom(UserInfo userInfo) {
        sendCmd(IMWORD_CMD.CUSTOM_ENTER_ROOM, GsonUtils.toJson(userInfo));
    }

    public void sendLeaveRoom(UserInfo userInfo) {
        sendCmd(IMWORD_CMD.CUSTOM_LEAVE_ROOM, GsonUtils.toJson(userInfo));
    }

    public void sendFollowNotice(String message) {
        sendCmd(IMWORD_CMD.CUSTOM_FOLLOW, message);
    }

    /**
     * Commands for which this returns true get High message priority in sendCustomMessage.
     */
    private boolean isChatCmd(@IMWORD_CMD int cmd) {
        return IMWORD_CMD.PUBLIC_GROUP == cmd || IMWORD_CMD.CUSTOM_LIVE_BEAN == cmd;
    }

    /**
     * Commands for which this returns true get Low priority and are dropped without any callback
     * when ImManager reports no connection. The literal 13 has no IMWORD_CMD constant.
     */
    private boolean isSpecialCmd(@IMWORD_CMD int cmd) {
        return IMWORD_CMD.CUSTOM_TEXT == cmd ||
                IMWORD_CMD.CUSTOM_ONLINE_GUARDIAN_NOTICE == cmd ||
                IMWORD_CMD.CUSTOM_GAME_NOTICE == cmd ||
                IMWORD_CMD.SHARE_NOTICE == cmd ||
                IMWORD_CMD.CUSTOM_NOBLE == cmd ||
                13 == cmd;
    }

    public void sendMuteState(boolean isMuted) {
        sendCmd(IMWORD_CMD.MUTE_STATE, String.valueOf(isMuted));
    }

    public void sendLuckyGiftNotice(String message) {
        sendCmd(IMWORD_CMD.CUSTOM_LUCKY_GIFT, message);
    }

    public void sendFlyBarrage(String message) {
        sendCmd(IMWORD_CMD.CUSTOM_FLY_BARRAGE, message);
    }

    public void sendGuardianNotice(String message) {
        sendCmd(IMWORD_CMD.CUSTOM_ONLINE_GUARDIAN_NOTICE, message);
    }

    public void sendFansNotice(String message) {
        sendCmd(IMWORD_CMD.CUSTOM_ONLINE_FANS_NOTICE, message);
    }

    public void sendLotteryNotice(String message) {
        sendCmd(IMWORD_CMD.CUSTOM_LOTTERY_ROOM_NOTICE, message);
    }

    public void sendRankNotice(String message) {
        sendCmd(IMWORD_CMD.CUSTOM_RANK_NOTICE, message);
    }

    public void sendRoomTip(String message) {
        sendCmd(IMWORD_CMD.CUSTOM_ROOM_TIP_NOTICE, message);
    }

    public void sendPkNotice(String message) {
        sendCmd(IMWORD_CMD.CUSTOM_PK_NOTICE, message);
    }

    public void sendPkStatus(String message) {
        sendCmd(IMWORD_CMD.CUSTOM_PK_STATUS, message);
    }

    public void sendGameNotice(String message) {
        sendCmd(IMWORD_CMD.CUSTOM_GAME_NOTICE, message);
    }

    public void sendNobleNotice(String message) {
        sendCmd(IMWORD_CMD.CUSTOM_NOBLE, message);
    }

    public void sendAudienceNotice(String message) {
        sendCmd(IMWORD_CMD.CUSTOM_AUDIENCE_NOTICE, message);
    }

    public void sendTaskNotice(String message) {
        sendCmd(IMWORD_CMD.TASK_SYSTEM, message);
    }

    public void sendShareNotice(String message) {
        sendCmd(IMWORD_CMD.SHARE_NOTICE, message);
    }

    public void sendStartNotice(String message) {
        sendCmd(IMWORD_CMD.EVENT_START, message);
    }

    public void sendEndNotice(String message) {
        sendCmd(IMWORD_CMD.EVENT_END, message);
    }

    public void sendFreezeNotice(String message) {
        sendCmd(IMWORD_CMD.GUILD_FREEZE_NOTICE, message);
    }

    public void sendUnfreezeNotice(String message) {
        sendCmd(IMWORD_CMD.GUILD_UNFREEZE_NOTICE, message);
    }

    /**
     * Core send path. While the listener is a LiveFakeVideoActivity, the command is only echoed
     * locally: nothing is sent and sendCmdCallback is never called. Otherwise, shouldCallback
     * decides when the listener echo happens: false echoes before sending, true echoes only inside
     * handleSendResult after success.
     */
    private void sendCmdWithCallback(@IMWORD_CMD final int cmd, String content,
            final boolean shouldCallback, final SendCallback sendCmdCallback) {
        if (messageListener != null && messageListener instanceof LiveFakeVideoActivity) {
            messageListener.onCustomMessage(cmd,
                    UserProfile.getInstance().toSummary(), content);
            return;
        }
        if (!shouldCallback && messageListener != null) {
            messageListener.onCustomMessage(cmd,
                    UserProfile.getInstance().toSummary(), content);
        }

        // The callback reads messageListener and groupId when the result arrives, not when the
        // send starts, so a listener cleared in the meantime gets nothing.
        sendCustomMessage(cmd, content, new TIMValueCallBack<TIMMessage>() {

            @Override
            public void onSuccess(TIMMessage timMessage) {
                handleSendResult(timMessage);
            }

            @Override
            public void onError(int errCode, String errorMessage) {
                LogUtils.logDebug(TAG, "Send Msg Failed : errorCode = " + errCode + "||| errorMsg = "
                        + errorMessage);
                // On failure the caller's callback runs first, then the listener gets
                // onMessageSent(-1, null), then a failure report is made if this command is
                // reported.
                if (sendCmdCallback != null) {
                    sendCmdCallback.onError(errCode, errorMessage);
                }
                if (messageListener != null) {
                    messageListener.onMessageSent(-1, null);
                }
                if (shouldReport(cmd)) {
                    FirehoseReporter.reportImcodeDefault(errCode,
                            "Send Failed : cmd = " + cmd + " ||| content = " + content + " ||| errorMsg = "
                                    + errorMessage, LiveHelper.defaultRoomId, "im_send_msg",
                            groupId, hasMessageListener());
                }
            }

            // Success order: caller callback, then the optional late echo, then onMessageSent(0,
            // message), then the report.
            public void handleSendResult(final TIMMessage timMessage) {
                if (sendCmdCallback != null) {
                    sendCmdCallback.onSuccess(timMessage);
                }
                if (messageListener != null) {
                    if (shouldCallback) {
                        messageListener.onCustomMessage(cmd,
                                UserProfile.getInstance().toSummary(), content);
                    }
                    messageListener.onMessageSent(0, timMessage);
                }
                // Only a LiveTimMessage carries the unique id that sendCustomMessage also wrote
                // into the payload as im_message_key, so sender and receiver reports can be
                // matched by it.
                if (shouldReport(cmd) && timMessage instanceof LiveTimMessage) {
                    FirehoseReporter.reportImcode(0,
                            "Send Success : cmd = " + cmd + " ||| content = " + content,
                            LiveHelper.defaultRoomId, "im_send_msg", groupId, hasMessageListener(),
                            ((LiveTimMessage) timMessage).getUniqueId(), cmd, content);
                }
            }
        });
    }

    /**
     * Variant without a caller callback; errors reach only the listener.
     */
    private void sendCmdFlagged(@IMWORD_CMD int cmd, String content, boolean shouldCallback) {
        sendCmdWithCallback(cmd, content, shouldCallback, null);
    }

    /**
     * Default send: echo after success, no caller callback.
     */
    private void sendCmd(@IMWORD_CMD int cmd, String content) {
        sendCmdFlagged(cmd, content, true);
    }

    /**
     * Simpler send path for messages carrying a caller-supplied user. There is no fake-video
     * check, no reporting and no SendCallback, and the listener echo happens only on success,
     * using the given userInfo.
     */
    private void sendUserChat(@IMWORD_CMD final int cmd, final String content,
            final UserInfo userInfo) {
        sendUserMessage(cmd, content, userInfo, new TIMValueCallBack<TIMMessage>() {
            @Override
            public void onSuccess(TIMMessage timMessage) {
                handleSendResult(timMessage);
            }

            @Override
            public void onError(int errCode, String errorMessage) {
                LogUtils.logDebug(TAG, "Send Msg Failed : errorCode = " + errCode + "||| errorMsg = "
                        + errorMessage);
                if (messageListener != null) {
                    messageListener.onMessageSent(-1, null);
                }
            }

            public void handleSendResult(TIMMessage timMessage) {
                if (messageListener != null) {
                    messageListener.onCustomMessage(cmd, userInfo, content);
                    messageListener.onMessageSent(0, timMessage);
                }
            }
        });
    }

    public String getGroupId() {
        return groupId;
    }

    public boolean hasMessageListener() {
        return messageListener != null;
    }

    /**
     * Sends the exit command first, while conversation is still set, then tears down the room
     * state. The send is asynchronous, so its result callback may run after messageListener has
     * already been cleared below.
     */
    public void exitRoom(ExitRoomInfo exitInfo) {
        sendCmd(IMWORD_CMD.CUSTOM_EXIT_ROOM, GsonUtils.toJson(exitInfo));
        // If no group was joined or exitRoom already ran, stop here; the exit command above was
        // dropped anyway because conversation is null then.
        if (groupId == null) {
            return;
        }
        // The id is copied because groupId is cleared before the local conversation is deleted.
        String deletedGroupId = groupId;
        groupId = null;

        messageListener = null;
        conversation = null;

        ImManager.deleteConversation2(TIMConversationType.Group, deletedGroupId);
        if (loginListener != null) {
            LoginManager.getInstance().removeLoginCallback(loginListener);
            loginListener = null;
        }
    }

    /**
     * 加入群组
     */
    public void joinGroup(final String newGroupId) {
        // Login is checked first; the IM join runs only inside the login callback's onSuccess.
        LogUtils.logDebug(TAG, "Begin To Join Group||| groupId = " + newGroupId);
        // When an IM user is already logged in, this callback's onSuccess runs synchronously
        // within this call; otherwise onFailure runs at once with 1265.
        checkLoginAndRun(new LoginManager.LoginCallback() {
            @Override
            public void onSuccess() {
                LogUtils.logDebug(TAG, "Login Success!");
                // Set before the join result, so later failure paths must clear it again.
                groupId = newGroupId;
                TIMGroupManager.getInstance().applyJoinGroup(newGroupId, "", new TIMCallBack() {
                    @Override
                    public void onError(final int errCode, final String errorMessage) {
                        // Error 10013 is handled as a successful join: onSuccess here resolves to
                        // this TIMCallBack's own method, so the conversation is fetched, the id
                        // persisted and the listener told 0.
                        if (10013 == errCode) {
                            onSuccess();
                            return;
                        }
                        LogUtils.logDebug(TAG, "Join Group Failed : errorCode = " + errCode + "||| errorMsg = "
                                + errorMessage);
                        // The report still has groupId set, because the field is cleared only on
                        // the next line.
                        FirehoseReporter.reportImcodeDefault(errCode, "Join Group " + newGroupId + " : "
                                + errorMessage, LiveHelper.defaultRoomId, "im_join_group", groupId,
                                hasMessageListener());
                        groupId = null;

                        if (messageListener != null) {
                            messageListener.onJoinResult(errCode, errorMessage);
                        } else {
                            LogUtils.logDebug(TAG, "Msg Listener Has Not Been Init!");
                        }
                    }

                    @Override
                    public void onSuccess() {
                        LogUtils.logDebug(TAG, "Join Group Success : groupId = " + groupId);
                        FirehoseReporter.reportImcodeDefault(0,
                                "Join Group Success : groupId = " + newGroupId, LiveHelper.defaultRoomId,
                                "im_join_group", groupId, hasMessageListener());
                        // Only from this point can sends go out and history fetches run.
                        conversation = ImManager.getConversation2(TIMConversationType.Group, newGroupId);

                        // Saved under key group_id in the group preferences, and set to null again
                        // when quitGroup succeeds.
                        PrefsHelper.getInstance("group").putStringCommit("group_id", newGroupId);

                        if (messageListener != null) {
                            messageListener.onJoinResult(0, newGroupId);
                        } else {
                            LogUtils.logDebug(TAG, "Msg Listener Has Not Been Init!");
                        }
                    }
                });
            }

            @Override
            public void onFailure(int errCode, String errorMessage) {
                LogUtils.logDebug(TAG, "Login Fail. errorCode: " + errCode + " errorMsg: " + errorMessage);
                if (messageListener != null) {
                    // The listener gets the fixed code 1265 and message, whatever the login error
                    // code was.
                    messageListener.onJoinResult(1265, "No Login Cache, User May Has Been Kicked Out.");
                }
            }
        });
    }

    /**
     * 退出群组
     */
    public void quitGroup(final String newGroupId, final GroupQuitCallback quitCallback) {
        // The listener and conversation are cleared before the SDK call, so the old listener gets
        // no more callbacks and sends stop at once. groupId is left unchanged.
        messageListener = null;
        conversation = null;
        TIMGroupManager.getInstance().quitGroup(newGroupId, new TIMCallBack() {
            @Override
            public void onError(int errCode, String errorMessage) {
                LogUtils.logDebug(TAG, "Quit Group Failed : errorCode = " + errCode + "||| errorMsg = "
                        + errorMessage);
                // The last argument is true here, because messageListener was cleared above.
                FirehoseReporter.reportImcodeDefault(errCode, "Quit Group Failed : groupId = "
                        + newGroupId + " : " + errorMessage, LiveHelper.defaultRoomId,
                        "im_quit_group", groupId, messageListener == null);
                if (quitCallback != null) {
                    quitCallback.onError(errCode, errorMessage);
                }
            }

            @Override
            public void onSuccess() {
                LogUtils.logDebug(TAG, "Quit Group Success : groupId = " + newGroupId);
                FirehoseReporter.reportImcodeDefault(0,
                        "Quit Group Success : groupId = " + newGroupId, LiveHelper.defaultRoomId,
                        "im_quit_group", groupId, hasMessageListener());

                if (quitCallback != null) {
                    quitCallback.onSuccess();
                }
                PrefsHelper.getInstance("group").putStringCommit("group_id", null);
            }
        });
        // The login callback is unregistered synchronously, without waiting for the quit result.
        if (loginListener != null) {
            LoginManager.getInstance().removeLoginCallback(loginListener);
            loginListener = null;
        }
    }

    /**
     * With an empty IM login user, the callback is kept in loginListener and registered with
     * LoginManager, a login is started with a null activity, and the callback's onFailure is then
     * called at once with 1265. With a logged-in user, onSuccess is called directly.
     */
    private void checkLoginAndRun(LoginManager.LoginCallback callback) {
        String userName = ImManager.getLoginUser2();
        if (TextUtils.isEmpty(userName)) {
            loginListener = callback;
            LoginManager.getInstance().addLoginCallback(callback);
            LoginManager.getInstance().loginWithActivity((Activity) null);
            if (callback != null) {
                callback.onFailure(1265, "");
            }
        } else {
            if (callback != null) {
                callback.onSuccess();
            }
        }
    }

    @Override
    public boolean onNewMessages(List<TIMMessage> list) { //接收到新消息时调用
        // Each batch is parsed here and false is always returned.
        parseMessages(list);
        return false;
    }

    /**
     * Replaces the listener outright; there is one listener at a time, and passing null silences
     * all callbacks.
     */
    public void setMessageListener(ChatMessageListener msgListener) {
        LogUtils.logDebug(TAG, "setMessageListener");
        messageListener = msgListener;
        ImManager.addMessageListener2(this);
    }

    //延迟5秒后拉取消息
    public void fetchMessages(final int fetchSize,
            final TIMValueCallBack<List<TIMMessage>> timCallBack) {
        // Runs after 5000 ms on the main thread and reads conversation only then. If the field is
        // null at that moment, timCallBack is never invoked.
        LiveApplication.postToMainThreadDelayed(new Runnable() {
            @Override
            public void run() {
                if (null != conversation) {
                    conversation.getMessage(fetchSize, null, timCallBack);
                }
            }
        }, 5 * 1000);
    }

    /**
     * The null check happens at call time; when conversation is null, fetchCallback is never
     * invoked.
     */
    public void fetchLocalMessages(int fetchSize, TIMValueCallBack<List<TIMMessage>> fetchCallback) {
        if (null != conversation) {
            conversation.getLocalMessage(fetchSize, null, fetchCallback);
        }
    }

    private void parseMessages(List<TIMMessage> list) {
        LogUtils.logDebug(TAG, "********Parse IM Message Begin***********");
        // The first message of the batch is marked as read in the current group conversation
        // before any element is handled.
        if (list.size() > 0) {
            if (conversation != null) {
                conversation.setReadMessage(list.get(0));
            }
            LogUtils.logDebug(TAG, "Message Timestamp = " + list.get(0).timestamp());
        }

        // Walks the batch from its last index to its first, so the listener receives messages in
        // reverse list order.
        for (int i = list.size() - 1; i >= 0; i--) {
            TIMMessage msg = list.get(i);
            for (int j = 0; j < msg.getElementCount(); j++) {
                // A null element is skipped; the other elements of the same message are still
                // handled.
                if (msg.getElement(j) == null) continue;
                TIMElem timElem = msg.getElement(j);
                TIMElemType type = timElem.getType();
                String sender = msg.getSender();
                long timeStamp = msg.timestamp();
                TIMUserProfile profile = msg.getSenderProfile();

                // The user's own messages are only logged, so the local copy of a sent message
                // comes from the send-path echo, not from here.
                if (sender.equals(selfUserId)) {
                    LogUtils.logDebug(TAG, "Receive a Self-msg Type:" + type.name());
                } else if (type != TIMElemType.Custom) {
                    if (type == TIMElemType.GroupSystem) {
                        TIMGroupSystemElem systemElem = (TIMGroupSystemElem) timElem;
                        String elemGroupId = systemElem.getGroupId();
                        // System elements for any group other than the current groupId, or without
                        // a group id, are skipped; continue moves on to the next element.
                        if (TextUtils.isEmpty(elemGroupId) || !elemGroupId.equals(groupId)) {
                            continue;
                        }
                        // Only these two subtypes are acted on; other system subtypes are ignored.
                        switch (systemElem.getSubtype()) {

                            case TIM_GROUP_SYSTEM_DELETE_GROUP_TYPE:
                                if (messageListener != null) {
                                    messageListener.onGroupDeleted();
                                }
                                break;
                            case TIM_GROUP_SYSTEM_CUSTOM_INFO:
                                handleGroupSystemMsg(timElem, timeStamp);
                                break;
                        }
                    } else if (type == TIMElemType.Text) {
                        // Text from the sender admin is treated as a system message whatever
                        // conversation it came in, and never reaches handleCustomMsg.
                        if (!TextUtils.isEmpty(sender) && sender.equals("admin")) {
                            handleC2CSystemMsg(timElem);
                        } else {
                            // This local variable shadows the conversation field; it is the
                            // message's own conversation.
                            TIMConversation conversation = msg.getConversation();
                            if (null == conversation) {
                                continue;
                            }
                            String conversationId = conversation.getPeer();
                            // Text from any conversation other than the current group is dropped.
                            if (TextUtils.isEmpty(conversationId) || !conversationId.equals(groupId)) {
                                continue;
                            }
                            // While a publisher activity is listening, each message delivered live
                            // is marked with 999. syncLocalHistory later uses that mark as its
                            // replay anchor and to skip messages already shown.
                            if (messageListener != null && messageListener instanceof LivePublisherActivity) {
                                msg.setCustomInt(999);
                            }
                            // force true forwards every command, not only PUBLIC_GROUP.
                            handleCustomMsg(timElem, profile, true);
                        }
                    }
                }
            }
        }
        LogUtils.logDebug(TAG, "********Parse IM Message End***********");
    }

    /**
     * Clears only the listener and deletes the local conversation data; groupId and conversation
     * stay set, so sends still go out afterwards.
     */
    public void onDestroy() {
        //消息监听器
        messageListener = null;
        ImManager.deleteConversation2(TIMConversationType.Group, groupId);
    }

    private void sendTimMessage(TIMMessage msg, int cmd, TIMValueCallBack<TIMMessage> callBack) {
        // With no conversation, the message is dropped and callBack never fires, so no
        // onMessageSent is delivered either.
        if (conversation != null) {
            conversation.sendMessage(msg, callBack);
        }
    }

    /**
     * Builds the payload from the logged-in UserProfile. Keys are userAction (the command),
     * userId, nickName, headPic, level, contribute, msg, medal_urls, speak_sign_url, the two
     * guardian flags and the decoration id; handleCustomMsg reads the same keys back. A
     * JSONException leaves a partly filled payload that is still sent.
     */
    private void sendCustomMessage(@IMWORD_CMD int cmd, String msg,
            TIMValueCallBack<TIMMessage> sendCallBack) {
        JSONObject jsonMsg = new JSONObject();
        try {
            int levelCode = UserProfile.getInstance().getLevel();
            jsonMsg.put("userAction", cmd);
            jsonMsg.put("userId", UserProfile.getInstance().getUserId());
            jsonMsg.put("nickName", UserProfile.getInstance().getNickname());
            jsonMsg.put("headPic", UserProfile.getInstance().getAvatarUrl());
            // A level of -1 is sent as 0; any other value is sent unchanged.
            jsonMsg.put("level", levelCode == -1 ? 0 : levelCode);
            jsonMsg.put("contribute", UserProfile.getInstance().getLastSyncTimeValue());
            jsonMsg.put("msg", msg);
            jsonMsg.put("medal_urls", UserProfile.getInstance().buildBadgesJson());
            jsonMsg.put("speak_sign_url", UserProfile.getInstance().getSpeakSignUrl());
            jsonMsg.put("is_guardian", UserProfile.getInstance().isLoaded());
            jsonMsg.put("is_guardian_team_member", UserProfile.getInstance().isMuted());
            jsonMsg.put("im_avatar_decoration_id", UserProfile.getInstance().getDecorationId());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        LiveTimMessage timMessage = new LiveTimMessage();
        // Chat commands get High priority, special commands get Low, and any other command keeps
        // the message's default priority.
        if (isChatCmd(cmd)) {
            timMessage.setPriority(TIMMessagePriority.High);
        } else if (isSpecialCmd(cmd)) {
            // A special command is abandoned here without any callback when the IM connection is
            // down, so the caller's callbacks and onMessageSent never fire.
            if (!ImManager.isConnected()) return;
            timMessage.setPriority(TIMMessagePriority.Low);
        }

        TIMTextElem elem = new TIMTextElem();
        // The message's unique id is added before the JSON is turned into text, so a receiver that
        // reports can quote the same key.
        if (shouldReport(cmd)) {
            try {
                jsonMsg.put("im_message_key", timMessage.getUniqueId());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        String jsonStr = jsonMsg.toString();
        LogUtils.logInfo(TAG, "Send Msg" + " : Cmd = " + cmd + " ||| GroupId = " + groupId + " ||| Msg = " +
                jsonStr);
        elem.setText(jsonStr);
        // A nonzero return means the element was rejected; the send is abandoned without calling
        // sendCallBack.
        if (timMessage.addElement(elem) != 0) {
            LogUtils.logDebug(TAG, "Add Element Failed!");
            return;
        }

        // A begin-send report uses code 1; the success report in handleSendResult later uses 0
        // with the same unique id.
        if (shouldReport(cmd)) {
            FirehoseReporter.reportImcode(1,
                    "Begin Send Msg : cmd = " + cmd + " ||| content = " + msg, LiveHelper.defaultRoomId,
                    "im_send_msg", groupId, hasMessageListener(), timMessage.getUniqueId(), cmd, msg);
        }
        sendTimMessage(timMessage, cmd, sendCallBack);
    }

    /**
     * Handles admin text messages. Text that is not JSON is caught below and dropped. If the JSON
     * has a message_url, the real body is fetched from that URL; otherwise this same text is
     * dispatched.
     */
    private void handleC2CSystemMsg(TIMElem timElem) {
        try {
            if (timElem.getType() != TIMElemType.Text) {
                return;
            }
            TIMTextElem systemElem = (TIMTextElem) timElem;
            String imMsg = systemElem.getText();
            if (TextUtils.isEmpty(imMsg)) {
                return;
            }
            LogUtils.logDebug(TAG, "Receive System C2C Msg = " + imMsg);
            JSONObject jsonObject = new JSONObject(imMsg);
            //如果imMsg中有url，则需要请求数据，否则直接处理本条消息
            String urlValue = jsonObject.optString("message_url");
            if (!TextUtils.isEmpty(urlValue)) {
                LiveHelper.getInstance().requestData(urlValue, new LiveHelper.RequestCallback() {
                    @Override
                    public void onSuccess(String url, String result) {
                        // Here the fetched text is parsed only to check that it is JSON;
                        // handleCustomSystemMsg parses it again. A non-JSON response is logged and
                        // dropped.
                        JSONObject resultJson = null;
                        try {
                            resultJson = new JSONObject(result);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        LogUtils.logDebug(TAG, "handleCustomSystemC2CMsg request data " + result);
                        if (resultJson != null) {
                            handleCustomSystemMsg(result);
                        }
                    }

                    @Override
                    public void onFailure(String errorMessage) {
                        LogUtils.logDebug(TAG, "handleCustomSystemC2CMsg request data fail" + errorMessage);
                    }
                });
            } else {
                handleCustomSystemMsg(imMsg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Dispatches by msg_category. A missing or empty category, or one not listed in the switch, is
     * ignored.
     */
    private void handleCustomSystemMsg(String imMsg) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(imMsg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (jsonObject == null) {
            return;
        }
        String category = jsonObject.optString("msg_category");
        // A missing timestamp falls back to the current time in milliseconds.
        long timestamp = jsonObject.optLong("timestamp", System.currentTimeMillis());
        // null when data is absent or not an object. Some branches check for this;
        // handleUserFrozen, handleDeviceFrozen and showRewardDialog use it directly.
        JSONObject msgData = jsonObject.optJSONObject("data");
        if (!TextUtils.isEmpty(category)) {
            switch (category) {
                case CATEGORY_CUT_OFF_LIVE_STREAM:
                    handleCutOffStream(msgData, timestamp);
                    break;
                case CATEGORY_CHATTING_MANAGE:
                    handleChattingManage(msgData, timestamp);
                    break;
                case CATEGORY_LIVE_WARNING:
                    handleLiveWarning(msgData, timestamp);
                    break;
                case "ZOMBIE_LIVE_ROOM_STATUS_ACK":
                    if (messageListener != null) {
                        // This category carries no data; the listener gets an empty string.
                        messageListener.onSystemMessage(category, "", timestamp);
                    }
                    break;
                case "USER_FROZEN":
                    handleUserFrozen(msgData);
                    break;
                case "USER_DEVICE_FROZEN":
                    handleDeviceFrozen(msgData);
                    break;
                case "RANKINGS_ACTIVITY_TASK_COMPLETED":
                    if (messageListener != null && msgData != null) {
                        messageListener.onSystemMessage(category, msgData.toString(), timestamp);
                    }
                    break;
                case "RECHARGE_ACTIVITY_GAIN_REWARD":
                    showRewardDialog(msgData);
                    break;
            }
        }
    }

    /**
     * Payload for a caller-supplied user. It has only the first seven keys of sendCustomMessage,
     * uses a plain TIMMessage with default priority and no im_message_key, and is never reported.
     */
    private void sendUserMessage(@IMWORD_CMD int cmd, String msg, UserInfo userInfo,
            TIMValueCallBack<TIMMessage> sendCallBack) {
        JSONObject jsonMsg = new JSONObject();

        try {
            int levelCode = userInfo.getLevel();
            jsonMsg.put("userAction", cmd);
            jsonMsg.put("userId", userInfo.getUserId());
            jsonMsg.put("nickName", userInfo.getDisplayName());
            jsonMsg.put("headPic", userInfo.getHeadPic());
            // Same level rule as sendCustomMessage: -1 becomes 0.
            jsonMsg.put("level", levelCode == -1 ? 0 : levelCode);
            jsonMsg.put("contribute", userInfo.getContributeValueLong());
            jsonMsg.put("msg", msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String jsonStr = jsonMsg.toString();
        LogUtils.logInfo(TAG, "Send Msg" + " : Cmd = " + cmd + "||| Msg = " + jsonStr);
        TIMMessage timMessage = new TIMMessage();
        TIMTextElem elem = new TIMTextElem();
        elem.setText(jsonStr);
        if (timMessage.addElement(elem) != 0) {
            LogUtils.logDebug(TAG, "Add Element Failed!");
            return;
        }

        sendTimMessage(timMessage, cmd, sendCallBack);
    }

    /**
     * Shows the recharge reward dialog only while the top visible activity is MyCoinsActivity or
     * CoinsPurchaseActivity and is not finishing; otherwise the parsed rewards are discarded. A
     * missing rewards array or an empty list also shows nothing.
     */
    private void showRewardDialog(JSONObject jsonObject) {
        JSONArray jsonArray = jsonObject.optJSONArray("rewards");
        if (jsonArray != null) {
            List<PropItem> list = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                PropItem propItem = PropItem.parse(jsonArray.optJSONObject(i));
                list.add(propItem);
            }
            if (list.size() > 0) {
                WeakReference<Activity> topVisibleActivityRef =
                        AppManager.getInstance().getTopVisibleRef();
                if (topVisibleActivityRef != null) {
                    Activity activity = topVisibleActivityRef.get();
                    if (activity != null &&
                            ((activity instanceof MyCoinsActivity) || activity instanceof CoinsPurchaseActivity)
                            && !activity.isFinishing()) {
                        // The dialog title comes from the activity when it is a
                        // BaseAppCompatActivity, else it is empty.
                        String title = activity instanceof BaseAppCompatActivity ?
                                ((BaseAppCompatActivity) activity).getDialogTitle() : "";
                        RechargeRewardDialog.showRewards(activity.getFragmentManager(),
                                list, title);
                    }
                }
            }
        }
    }

    /**
     * Maps the reaon_type key, as spelled in the payload, to a logout flag. TRACE_REFUND gives
     * FLAG_USER_FROZEN_TRACE_REFUND; LIVING_INFRACTION, any other value, or a missing key (default
     * LIVING_INFRACTION) gives USER_FROZEN. The user is then logged out.
     */
    private void handleUserFrozen(JSONObject msgData) {
        String reasonType = msgData.optString("reaon_type", "LIVING_INFRACTION");
        String freeReasonFlag;
        switch (reasonType) {
            case "TRACE_REFUND":
                freeReasonFlag = "FLAG_USER_FROZEN_TRACE_REFUND";
                break;
            case "LIVING_INFRACTION":
            default:
                freeReasonFlag = "USER_FROZEN";
                break;
        }
        LoginManager.forceLogout(LiveApplication.getInstance(), freeReasonFlag);
    }

    /**
     * Device-level version of handleUserFrozen. TRACE_REFUND gives FLAG_DID_FROZEN_TRACE_REFUND,
     * and everything else gives DID_FROZEN_LIVE before the forced logout.
     */
    private void handleDeviceFrozen(JSONObject msgData) {
        String reasonType = msgData.optString("reaon_type", "LIVING_INFRACTION");
        String freeReasonFlag;
        switch (reasonType) {
            case "TRACE_REFUND":
                freeReasonFlag = "FLAG_DID_FROZEN_TRACE_REFUND";
                break;
            case "LIVING_INFRACTION":
            default:
                freeReasonFlag = "DID_FROZEN_LIVE";
                break;
        }
        LoginManager.forceLogout(LiveApplication.getInstance(), freeReasonFlag);
    }

    /**
     * Passes the whole data object to the listener as JSON text; it is skipped when data is
     * missing.
     */
    private void handleChattingManage(JSONObject msgData, long timestamp) {
        if (messageListener != null && msgData != null) {
            messageListener.onSystemMessage(CATEGORY_CHATTING_MANAGE, msgData.toString(), timestamp);
        }
    }

    /**
     * Passes only the reason string, which is empty when absent; it is skipped when data is
     * missing.
     */
    private void handleLiveWarning(JSONObject jsonObject, long timestamp) {
        if (jsonObject == null) {
            return;
        }

        if (messageListener != null) {
            String reason = jsonObject.optString("reason");
            messageListener.onSystemMessage(CATEGORY_LIVE_WARNING, reason, timestamp);
        }
    }

    /**
     * Same shape as handleLiveWarning, under the cut-off-stream category.
     */
    private void handleCutOffStream(JSONObject jsonObject, long timestamp) {
        if (jsonObject == null) {
            return;
        }

        if (messageListener != null) {
            String reason = jsonObject.optString("reason");
            messageListener.onSystemMessage(CATEGORY_CUT_OFF_LIVE_STREAM, reason, timestamp);
        }
    }

    /**
     * The group system payload is the element's user-data bytes, decoded with the platform default
     * charset and parsed as JSON. As with admin messages, a message_url means the body is fetched
     * from that URL first. Non-JSON payloads are caught and dropped.
     */
    private void handleGroupSystemMsg(TIMElem timElem, final long timeStamp) {
        try {
            TIMGroupSystemElem systemElem = (TIMGroupSystemElem) timElem;
            byte[] byteToken = systemElem.getUserData();
            String systemMsg = new String(byteToken);
            LogUtils.logInfo(TAG, "Receive System Group Msg = " + systemMsg);
            JSONObject jsonObject = new JSONObject(systemMsg);
            //如果systemMsg中有url，则需要请求数据，否则直接处理本条消息
            String urlValue = jsonObject.optString("message_url");
            if (!TextUtils.isEmpty(urlValue)) {
                LiveHelper.getInstance().requestData(urlValue, new LiveHelper.RequestCallback() {
                    @Override
                    public void onSuccess(String url, String result) {
                        LogUtils.logDebug(TAG, "onGetMsgDataSuccess" + result);
                        handleGroupJsonMsg(result, timeStamp);
                    }

                    @Override
                    public void onFailure(String errorMessage) {
                        //拉取失败时忽略
                    }
                });
            } else {
                // The element's timestamp, not one from the JSON, is passed on in both branches.
                handleGroupJsonMsg(systemMsg, timeStamp);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Forwards any non-empty category to the listener. optString turns a data object into its JSON
     * text and gives an empty string when data is absent.
     */
    private void handleGroupJsonMsg(String systemMsg, long timestamp) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(systemMsg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (jsonObject == null) {
            return;
        }
        String category = jsonObject.optString("msg_category");
        if (!TextUtils.isEmpty(category)) {
            String msgJson = jsonObject.optString("data");
            if (messageListener != null) {
                messageListener.onSystemMessage(category, msgJson, timestamp);
            }
        }
    }

    /**
     * Decodes a room chat payload into a UserInfo and a command. force true forwards every
     * command; false forwards only PUBLIC_GROUP, which is how history replay limits itself.
     */
    private void handleCustomMsg(TIMElem timElem, TIMUserProfile profile, boolean force) {
        try {
            if (timElem.getType() != TIMElemType.Text) {
                return;
            }

            TIMTextElem elem = (TIMTextElem) timElem;
            String msgContent = elem.getText();
            LogUtils.logInfo(TAG,
                    "Receive Custom Group Msg" + " GroupId = " + groupId + "||| Msg = " + msgContent);

            // nextValue returns a JSONObject only for text starting with a brace. Other text, for
            // example hello, comes back as a String, and the cast throws ClassCastException,
            // handled below as plain chat. Text such as {bad, or empty text, throws JSONException
            // instead.
            JSONObject jsonObject = (JSONObject) new JSONTokener(msgContent).nextValue();
            int cmd = jsonObject.optInt("userAction");
            String sender = jsonObject.optString("userId");
            String senderName = jsonObject.optString("nickName");
            // With no nickname, the user id is shown as the name.
            if (TextUtils.isEmpty(senderName)) {
                senderName = sender;
            }
            long contribute = jsonObject.optLong("contribute", 0);
            String headPic = jsonObject.optString("headPic");
            int level = jsonObject.optInt("level");
            String message = jsonObject.optString("msg");
            // Badge urls
            Object badgeObject = jsonObject.opt("medal_urls");
            String speakSignUrl = jsonObject.optString("speak_sign_url");
            UserInfo userInfo = new UserInfo(sender, senderName, headPic, level);
            userInfo.setContributeValue(contribute);
            // Badges are set only when medal_urls is an actual JSON array; any other type is
            // ignored.
            if (badgeObject instanceof JSONArray) {
                userInfo.setBadgeUrls((JSONArray) badgeObject);
            }
            userInfo.setSpeakSignUrl(speakSignUrl);

            userInfo.setAnchorGuardian(jsonObject.optBoolean("is_guardian"));
            userInfo.setGuardianTeamMember(jsonObject.optBoolean("is_guardian_team_member"));
            userInfo.setAvatarDecorationId(jsonObject.optString("im_avatar_decoration_id"));

            // Example: a replayed gift with cmd 6 and force false is not forwarded, while a cmd 1
            // message always is.
            if ((force || IMWORD_CMD.PUBLIC_GROUP == cmd) && messageListener != null) {
                messageListener.onCustomMessage(cmd, userInfo, message);
            }

            if (shouldReport(cmd)) {
                // Payloads sent without the key, such as those from sendUserMessage, are reported
                // as Unknown Id.
                String imMsgKey = jsonObject.optString("im_message_key", "Unknown Id");
                FirehoseReporter.reportImcode(0,
                        "Receive Success :  cmd = " + cmd + " ||| content = " + msgContent,
                        LiveHelper.defaultRoomId, "im_rec_msg", groupId, hasMessageListener(),
                        imMsgKey, cmd, message);
            }
        } catch (ClassCastException e) {
            // Non-JSON text is shown as a PUBLIC_GROUP chat, using the SDK sender profile for id,
            // name and avatar, with level 0. This happens even when force is false.
            TIMUserProfile senderProfile = profile;
            String identifier = senderProfile.getIdentifier();
            String nickName = senderProfile.getNickName();
            String userHeadImg = senderProfile.getFaceUrl();

            // Same name fallback as the JSON path: an empty nickname shows the identifier.
            String displayName = TextUtils.isEmpty(nickName) ? identifier : nickName;
            if (messageListener != null) {
                messageListener.onCustomMessage(IMWORD_CMD.PUBLIC_GROUP,
                        new UserInfo(identifier, displayName, userHeadImg, 0), ((TIMTextElem) timElem).getText());
            }
            if (debugEnabled) {
                FirehoseReporter.reportImcodeDefault(9005, //格式有误
                        "content = " + ((TIMTextElem) timElem).getText(),
                        LiveHelper.defaultRoomId, "im_rec_msg", groupId, hasMessageListener());
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Unparsable text is logged and, in debug mode, reported with code 9006; the listener
            // gets nothing.
            if (debugEnabled) {
                FirehoseReporter.reportImcodeDefault(9006, //无法解析
                        "content = " + ((TIMTextElem) timElem).getText(),
                        LiveHelper.defaultRoomId, "im_rec_msg", groupId, hasMessageListener());
            }
        }
    }

    /**
     * Reports only in debug mode and never for 13 or CUSTOM_TEXT. Example: with debugEnabled true,
     * cmd 6 gives true and cmd 4 gives false; with it false, every cmd gives false.
     */
    private boolean shouldReport(int cmd) {
        return debugEnabled && cmd != 13 && cmd != IMWORD_CMD.CUSTOM_TEXT;
    }

    /**
     * Replays missed room chat for a publisher. A local fetch of up to 20 messages finds the
     * anchor, and a server fetch of 200 messages runs 5 seconds later; the server results are used
     * only if the anchor is set when they arrive. Non-publisher listeners, no listener, or a pass
     * already running cause an immediate return.
     */
    public void syncLocalHistory() {
        if (fetchingHistory || messageListener == null || !(messageListener instanceof LivePublisherActivity)) {
            return;
        }
        fetchingHistory = true;
        fetchLocalMessages(20, new TIMValueCallBack<List<TIMMessage>>() {
            @Override
            public void onSuccess(List<TIMMessage> timMessages) {
                handleLocalMessages(timMessages);
            }

            @Override
            public void onError(int code, String errorMessage) {

            }

            public void handleLocalMessages(List<TIMMessage> timMessages) {
                // An empty local result also leaves the anchor unchanged.
                if (timMessages == null || timMessages.isEmpty()) return;
                LogUtils.logDebug(TAG, "**********Local Msg Begin**********");
                LogUtils.logDebug(TAG, "timMessages.size = " + timMessages.size());
                // Takes the first marked message in list order as the anchor and stops searching.
                for (int i = 0; i < timMessages.size(); i++) {
                    TIMMessage msg = timMessages.get(i);
                    if (999 == msg.getCustomInt()) {
                        lastReadMessage = msg;
                        break;
                    }
                }
                LogUtils.logDebug(TAG, "**********Local Msg End**********");
            }
        });
        //从服务器读取历史消息，读取200条
        fetchMessages(200, new TIMValueCallBack<List<TIMMessage>>() {
            @Override
            public void onSuccess(List<TIMMessage> timMessages) {
                handleServerMessages(timMessages);
            }

            @Override
            public void onError(int code, String errorMessage) {
                // Clearing the flag here and in every return path of handleServerMessages lets a
                // later sync start.
                fetchingHistory = false;
            }

            public void handleServerMessages(List<TIMMessage> timMessages) {
                // Without an anchor nothing is replayed, even when server messages exist.
                if (lastReadMessage == null) {
                    fetchingHistory = false;
                    return;
                }
                if (timMessages == null || timMessages.isEmpty()) {
                    fetchingHistory = false;
                    return;
                }
                LogUtils.logDebug(TAG, "**********Server Msg Begin**********");
                LogUtils.logDebug(TAG, "timMessages.size = " + timMessages.size());
                boolean insertMore = false;
                // Walks from the last index down. Messages visited before the anchor is found are
                // skipped; every message visited after it is considered. Example: for [m0, m1, m2,
                // m3] with anchor m2, m3 is skipped and m1 and m0 are replayed.
                for (int i = timMessages.size() - 1; i >= 0; i--) {
                    TIMMessage msg = timMessages.get(i);
                    // Messages are matched by their unique id, compared as numbers.
                    if (msg.getMsgUniqueId() == lastReadMessage.getMsgUniqueId()) {
                        LogUtils.logDebug(TAG, "mLastReadMsg.getMsgUniqueId() = " + lastReadMessage.getMsgUniqueId());
                        insertMore = true;
                        continue;
                    }
                    if (insertMore) {
                        // Only the first element is checked, and the message is skipped unless
                        // that element is text.
                        TIMElem timElem = msg.getElement(0);
                        if (timElem == null || TIMElemType.Text != timElem.getType()) {
                            continue;
                        }
                        // Unmarked messages are marked and replayed with force false, so only
                        // PUBLIC_GROUP chat reaches the listener; marking keeps a later sync from
                        // replaying them again. Marked messages are only re-marked.
                        if (999 != msg.getCustomInt()) {
                            if (messageListener != null && messageListener instanceof LivePublisherActivity) {
                                msg.setCustomInt(999);
                                handleCustomMsg(timElem, msg.getSenderProfile(), false);
                            }
                        } else {
                            msg.setCustomInt(999);
                        }
                    }
                }
                LogUtils.logDebug(TAG, "**********Server Msg End**********");
                fetchingHistory = false;
            }
        });
    }

    /**
     * Command numbers written into the userAction field of every payload and read back by optInt
     * on receipt. Changing a value changes what other clients in the room decode, so sender and
     * receiver must agree.
     */
    public @interface IMWORD_CMD {
        int CUSTOM_TEXT = 4;
        int CUSTOM_LIVE_BEAN = 6;
        int CUSTOM_FOLLOW = 7;
        int CUSTOM_ENTER_ROOM = 15;
        int CUSTOM_LEAVE_ROOM = 16;
        int CUSTOM_SYSTEM = 19;
        int ROOM_EFFECTS = 21;
        int CUSTOM_FLY_BARRAGE = 22;
        int CUSTOM_EXIT_ROOM = 0;
        int PUBLIC_GROUP = 1;
        int USER_ID = 2;
        int CHAT_HEARTBEAT = 3;
        int SEAT_REQUEST = 8;
        int SEAT_UPDATE = 9;
        int MIC_STATUS = 10;
        int GUEST_INVITE = 11;
        int CUSTOM_LIKE = 18;
        int CUSTOM_LUCKY_GIFT = 20;
        int CUSTOM_ONLINE_GUARDIAN_NOTICE = 23;
        int CUSTOM_ONLINE_FANS_NOTICE = 24;
        int CUSTOM_LOTTERY_ROOM_NOTICE = 25;
        int CUSTOM_ROOM_TIP_NOTICE = 26;
        int CUSTOM_RANK_NOTICE = 27;
        int CUSTOM_PK_STATUS = 28;
        int CUSTOM_PK_NOTICE = 29;
        int CUSTOM_GAME_NOTICE = 30;
        int CUSTOM_AUDIENCE_NOTICE = 31;
        int CUSTOM_NOBLE = 43;
        int TASK_SYSTEM = 33;
        int SHARE_NOTICE = 34;
        int EVENT_START = 35;
        int EVENT_END = 36;
        int NOTICE_FANS = 37;
        int NOTICE_USER_FANS = 38;
        int NOTICE_BAN = 39;
        int CUSTOM_RED_ENVELOPE = 42;
        int MUTE_STATE = 14;
        int GUILD_FREEZE_NOTICE = 40;
        int GUILD_UNFREEZE_NOTICE = 41;
    }

    // Listener
    public interface ChatMessageListener {
        //发送消息结果回调
        void onMessageSent(int retCode, TIMMessage msg);

        //自定义消息回调
        void onCustomMessage(int cmd, UserInfo userInfo, String content);

        //加入房间回调
        void onJoinResult(int status, String msg);

        //系统消息回调
        void onSystemMessage(String category, String msg, long timestamp);

        //组删除时回调
        void onGroupDeleted();
    }

    /**
     * The caller callback used only by sendChatWithCallback. Its onError runs before the
     * listener's onMessageSent(-1, null).
     */
    public interface SendCallback {

        void onSuccess(TIMMessage t);

        void onError(int code, String desc);
    }

    /**
     * Result callback for quitGroup. It may be null, in which case the quit outcome is only logged
     * and reported.
     */
    public interface GroupQuitCallback {

        void onSuccess();

        void onError(int code, String desc);
    }
}
