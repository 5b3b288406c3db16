/*
 * Singleton for one-to-one IM messaging. Outgoing, it wraps the logged-in user's profile and a
 * JSON payload into a ChatBean, serializes that into the text element of a TIM message, and sends
 * it through a C2C conversation, either as a stored message or online-only. Incoming,
 * parseChatBean reverses that step and also drives the new-message tip. Sending happens only when
 * the network session user and the profile user are the same non-empty id. The manager also keeps
 * in-memory state shared by all callers: a set of users already messaged, and a set of followed
 * ids that accepts single updates only after setFollowIds has synced it and until clearFollowIds
 * resets it.
 */
package com.cs.glive.app.shortmsg;

import android.text.TextUtils;

import com.cs.glive.LiveApplication;
import com.cs.glive.app.live.bean.UserInfo;
import com.cs.glive.app.shortmsg.bean.ChatBean;
import com.cs.glive.common.level.UserProfile;
import com.cs.glive.database.LiveDataStore;
import com.cs.glive.database.LiveDatabaseHelper;
import com.cs.glive.manager.ImManager;
import com.cs.glive.manager.TipsManager;
import com.cs.glive.network.NetworkManager;
import com.cs.glive.utils.GsonUtils;
import com.cs.glive.utils.LogUtils;
import com.tencent.TIMConversation;
import com.tencent.TIMConversationType;
import com.tencent.TIMElem;
import com.tencent.TIMElemType;
import com.tencent.TIMMessage;
import com.tencent.TIMTextElem;
import com.tencent.TIMValueCallBack;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ShortMsgManager {

    private static final String TAG = "a";

    /**
     * followSynced starts false so that updateFollowState ignores changes until a full list
     * arrives through setFollowIds.
     */
    private ShortMsgManager() {
        followSynced = false;
    }

    //用于记录执行过发送消息操作的用户
    private Map<String, String> sentUsers = new HashMap<>();

    //用于记录关注用户的id
    private Map<String, String> followIds = new HashMap<>();

    //是否已经同步当前关注状态
    private boolean followSynced;

    /**
     * The instance is built on the first getInstance call, and the JVM's class initialization
     * makes that creation happen once even across threads.
     */
    private static class InstanceHolder {
        static final ShortMsgManager instance = new ShortMsgManager();
    }

    public static ShortMsgManager getInstance() {
        return InstanceHolder.instance;
    }

    public TIMConversation getConversation(TIMConversationType conversationType, String targetId) {
        return ImManager.getConversation2(conversationType, targetId);
    }

    public List<TIMConversation> getConversations() {
        return ImManager.getConversationList();
    }

    /**
     * Returns the built message at once, before the send finishes, so callers can show it while
     * the callback reports the outcome later. Returns null when the session and profile user ids
     * differ or are empty, or when serialization gives an empty string. level and expireTime
     * describe the recipient's title, while the sender's own title comes from the profile.
     */
    public TIMMessage sendChatMessage(String userId, String level, long expireTime, int action, String json, TIMValueCallBack<TIMMessage> callBack) {
        String loginUserId = NetworkManager.getInstance().getUserId();
        String sign = UserProfile.getInstance().getUserId();

        // Sender title priority is the issue title first, then the anchor title, else the profile
        // signature with an expire time of 0.
        String selfLevel = UserProfile.getInstance().getSignature();
        long selfExpireTime = 0;
        if (UserProfile.getInstance().getIssueTitle() != null) {
            selfLevel = UserProfile.getInstance().getIssueTitle().getIcon();
            selfExpireTime = UserProfile.getInstance().getIssueTitle().getExpireTime();
        } else if (UserProfile.getInstance().getAnchorTitle() != null) {
            selfLevel = UserProfile.getInstance().getAnchorTitle().getIcon();
            selfExpireTime = UserProfile.getInstance().getAnchorTitle().getExpireTime();
        }

        if (!TextUtils.isEmpty(loginUserId)) {
            if (loginUserId.equals(sign)) {
                ChatBean chatBean = new ChatBean();
                chatBean.setUserId(loginUserId);
                // Falls back to the user id when the nickname is empty, so the receiver still gets
                // a label.
                chatBean.setNickName(TextUtils.isEmpty(UserProfile.getInstance().getNickname()) ?
                        UserProfile.getInstance().getUserId() : UserProfile.getInstance().getNickname());
                chatBean.setUserAction(action);
                chatBean.setUserHeadPic(UserProfile.getInstance().getAvatarUrl());
                chatBean.setParam(json);
                chatBean.setUserTitleIcon(level);
                chatBean.setUserTitleExpireTime(expireTime);
                chatBean.setSenderTitleIcon(selfLevel);
                chatBean.setSenderTitleExpireTime(selfExpireTime);

                String content = GsonUtils.toJson(chatBean);
                if (TextUtils.isEmpty(content)) {
                    return null;
                }

                TIMTextElem textElem = new TIMTextElem();
                textElem.setText(content);

                TIMMessage timMessage = new TIMMessage();
                timMessage.addElement(textElem);

                sendC2CMessage(userId, timMessage, callBack);
                return timMessage;
            }
        }
        return null;
    }

    private void sendC2CMessage(final String userId, final TIMMessage timMessage, final TIMValueCallBack<TIMMessage> callBack) {

        // The weak reference is dereferenced right away and the result is captured by the
        // anonymous listener, so the caller's callback stays strongly reachable until the SDK
        // answers. If it was already collected, both outcomes are dropped.
        final WeakReference callbackRef = new WeakReference(callBack);

        TIMConversation conversation = ImManager.getConversation2(TIMConversationType.C2C, userId);

        // When no conversation can be obtained the failure is only logged, and the caller's
        // callback receives neither success nor error.
        if (conversation != null) {
            final TIMValueCallBack<TIMMessage> outCallback = (TIMValueCallBack<TIMMessage>) callbackRef.get();

            conversation.sendMessage(timMessage, new TIMValueCallBack<TIMMessage>() {
                @Override
                public void onSuccess(TIMMessage timMessage) {
                    notifySuccess(timMessage);
                }

                @Override
                public void onError(int i, String s) {
                    if (outCallback != null) {
                        outCallback.onError(i, s);
                    }

                }

                public void notifySuccess(TIMMessage timMessage) {
                    if (outCallback != null) {
                        outCallback.onSuccess(timMessage);
                    }
                }
            });
        } else {
            LogUtils.logError(TAG, "TIMManager GetConversation failed");
        }
    }

    /**
     * Same flow as sendC2CMessage, but it goes through the SDK's online-only send and is used by
     * sendCustomMessage for control messages such as the stranger setting.
     */
    private void sendOnlineMessage(final String userId, final TIMMessage timMessage, final TIMValueCallBack<TIMMessage> callBack) {

        final WeakReference callbackRef = new WeakReference(callBack);

        TIMConversation conversation = ImManager.getConversation2(TIMConversationType.C2C, userId);

        if (conversation != null) {
            final TIMValueCallBack<TIMMessage> outCallback = (TIMValueCallBack<TIMMessage>) callbackRef.get();

            conversation.sendOnlineMessage(timMessage, new TIMValueCallBack<TIMMessage>() {
                @Override
                public void onSuccess(TIMMessage timMessage) {
                    notifySuccess(timMessage);
                }

                @Override
                public void onError(int i, String s) {
                    if (outCallback != null) {
                        outCallback.onError(i, s);
                    }

                }

                public void notifySuccess(TIMMessage timMessage) {
                    if (outCallback != null) {
                        outCallback.onSuccess(timMessage);
                    }
                }
            });
        } else {
            LogUtils.logError(TAG, "TIMManager GetConversation failed");
        }
    }

    /**
     * Only the first element is read, and only a text element yields a bean. A null message, a
     * missing first element or a non-text first element gives null; otherwise the result is
     * whatever GsonUtils.fromJson returns for that text.
     */
    public ChatBean parseChatBean(TIMMessage message) {
        if (message ==null) {
            return null;
        }
        ChatBean chatBean = null;
        TIMElem elem = message.getElement(0);
        if (elem == null) {
            return null;
        }
        if (elem.getType() == TIMElemType.Text) {
            TIMTextElem textElem = (TIMTextElem) elem;
            String json = textElem.getText();

            chatBean = GsonUtils.fromJson(json, ChatBean.class);
        }
        return chatBean;
    }

    /**
     * Allowed unless the refuse-stranger switch is on and the schedule switch is off. For example,
     * refuse true with schedule false gives false, refuse true with schedule true gives true, and
     * refuse false gives true either way. A null profile counts as allowed.
     */
    public boolean canMessageUser(com.cs.glive.app.live.bean.UserProfile profile) {
        if (profile == null) {
            return true;
        }
        boolean defaultSetting = profile.isRefuseStrangerMsgSwitch();
        boolean liveSchedule = profile.isLiveScheduleEntranceSwitch();
        return !defaultSetting || (defaultSetting && liveSchedule);
    }

    /**
     * Sends {"refuse_stranger_msg": refuse} as action 31000 over the online-only path. JSON errors
     * are printed and give null.
     */
    public TIMMessage sendRefuseStrangerMessage(String userId, boolean refuse, TIMValueCallBack<TIMMessage> callBack) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("refuse_stranger_msg", refuse);
            return sendCustomMessage(userId, 31000, jsonObject.toString(), callBack);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Like sendChatMessage but without the title fields, and sent online-only; the same login
     * check and null returns apply.
     */
    private TIMMessage sendCustomMessage(String userId, int action, String json, TIMValueCallBack<TIMMessage> callBack) {
        String loginUserId = NetworkManager.getInstance().getUserId();
        String sign = UserProfile.getInstance().getUserId();
        if (!TextUtils.isEmpty(loginUserId) && loginUserId.equals(sign)) {
            ChatBean chatBean = new ChatBean();
            chatBean.setUserId(loginUserId);
            chatBean.setNickName(TextUtils.isEmpty(UserProfile.getInstance().getNickname()) ?
                    UserProfile.getInstance().getUserId() : UserProfile.getInstance().getNickname());
            chatBean.setUserAction(action);
            chatBean.setUserHeadPic(UserProfile.getInstance().getAvatarUrl());
            chatBean.setParam(json);

            String content = GsonUtils.toJson(chatBean);
            if (TextUtils.isEmpty(content)) {
                return null;
            }

            TIMTextElem textElem = new TIMTextElem();
            textElem.setText(content);

            TIMMessage timMessage = new TIMMessage();
            timMessage.addElement(textElem);

            sendOnlineMessage(userId, timMessage, callBack);
            return timMessage;
        }
        return null;
    }

    /**
     * Reverse of sendRefuseStrangerMessage: reads the flag and stores it as an int column in the
     * local user table. optBoolean yields false when the key is absent, so a payload without it
     * stores false; malformed JSON is printed and ignored.
     */
    public void saveRefuseStrangerSetting(String userId, String json) {
        if (TextUtils.isEmpty(json)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(json);
            boolean refuse = jsonObject.optBoolean("refuse_stranger_msg");
            LiveDataStore.getInstance().updateUserInfo(userId,
                    "is_refuse_stranger_msg",
                    Integer.valueOf(LiveDatabaseHelper.boolToInt(refuse)));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The map works as a set keyed by getId2, and a null profile is ignored.
     */
    public void markUserSent(com.cs.glive.app.live.bean.UserProfile userInfo) {
        if (userInfo == null) {
            return;
        }
        sentUsers.put(userInfo.getId2(), "");
    }

    /**
     * Returns an empty string for a marked user and null otherwise, so callers test for null.
     */
    public String getSentUserState(String userId) {
        return sentUsers.get(userId);
    }

    public void clearSentUsers() {
        sentUsers.clear();
    }

    /**
     * Before setFollowIds has run, or after clearFollowIds, single changes are dropped, because
     * setFollowIds replaces the whole map anyway.
     */
    public void updateFollowState(boolean isFollow, String userId) {
        if (!followSynced) {
            LogUtils.logInfo(TAG, "no change user");
            return;
        }
        if (isFollow) {
            addFollowId(userId);
        } else {
            removeFollowId(userId);
        }
    }

    /**
     * Empty ids are ignored, and re-adding an id just overwrites its entry.
     */
    public void addFollowId(String userId) {
        if (TextUtils.isEmpty(userId)) return;
        followIds.put(userId, "");
        LogUtils.logInfo(TAG, "addFollowId");
    }

    public void removeFollowId(String userId) {
        if (TextUtils.isEmpty(userId)) return;
        followIds.remove(userId);
        LogUtils.logInfo(TAG, "removeFollowId");
    }

    public void clearFollowIds() {
        followIds.clear();
        followSynced = false;
        LogUtils.logInfo(TAG, "clearFollowId");
    }

    /**
     * Returns the live map, not a copy, so edits made by callers change this manager's state.
     */
    public Map<String, String> getFollowIds() {
        LogUtils.logInfo(TAG, "getFollowIds");
        return followIds;
    }

    /**
     * Keeps the caller's map object itself and marks the follow list as synced, which enables
     * updateFollowState.
     */
    public void setFollowIds(Map<String, String> followIds) {
        this.followIds = followIds;
        followSynced = true;
        LogUtils.logInfo(TAG, "setFollowIds");
    }

    /**
     * Shows the new-message tip when the first received message is a chat message
     *
     * @param messages received messages
     */
    public void notifyMessages(final List<TIMMessage> messages) {
        // Parsing runs on the worker thread. Only the first message is inspected, and action 30000
        // turns the tip on; nothing here turns it off, and exceptions are printed and swallowed.
        LiveApplication.postToWorker(new Runnable() {
            @Override
            public void run() {
                try {
                    if (messages != null && messages.size() > 0) {
                        TIMMessage message = messages.get(0);
                        ChatBean chatBean = ShortMsgManager.getInstance().parseChatBean(message);

                        if (chatBean != null && chatBean.getUserAction() == 30000) {
                            TipsManager.getInstance().setHaveMessageTips(true);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

}
