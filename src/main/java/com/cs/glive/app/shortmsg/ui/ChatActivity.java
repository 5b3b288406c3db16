/*
 * Runs a one-to-one chat screen over a TIM conversation: it pages stored messages in with
 * pull-to-refresh, appends incoming and sent messages, and sends text through ShortMsgManager.
 * onCreate has to bind views first, then read the intent and open the conversation, then attach
 * listeners, and only then report the unread count and load the newest page. The other user's
 * profile comes from LiveDataStore, or from UserApi when needed. It sets the title, avatar, badge
 * keyword and follow tip. Follow, block and relation changes update that profile and are announced
 * to other screens through local broadcasts keyed by the chat identify.
 */
package com.cs.glive.app.shortmsg.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cs.glive.LiveApplication;
import com.cs.glive.R;
import com.cs.glive.api.FollowApi;
import com.cs.glive.api.UserApi;
import com.cs.glive.activity.BaseAppCompatActivity;
import com.cs.glive.app.live.bean.UserProfile;
import com.cs.glive.app.shortmsg.ShortMsgManager;
import com.cs.glive.app.shortmsg.adapter.ShortMsgAdapter;
import com.cs.glive.app.shortmsg.bean.ChatBean;
import com.cs.glive.app.shortmsg.bean.ChatItem;
import com.cs.glive.common.stats.EventTracker;
import com.cs.glive.database.LiveDataStore;
import com.cs.glive.dialog.MenuPopWindow;
import com.cs.glive.manager.ImManager;
import com.cs.glive.manager.ReportManager;
import com.cs.glive.network.ErrorHandler;
import com.cs.glive.network.NetworkManager;
import com.cs.glive.utils.LogUtils;
import com.cs.glive.utils.PrefsHelper;
import com.cs.glive.utils.TextLengthFilter;
import com.cs.glive.utils.ToastUtils;
import com.cs.glive.utils.ImageLoader;
import com.cs.glive.utils.sensitive.SensitiveWordFilter;
import com.cs.glive.view.NormalHeadLayout;
import com.cs.glive.view.dialog.CustomDialog;
import com.tencent.TIMConversation;
import com.tencent.TIMConversationType;
import com.tencent.TIMElemType;
import com.tencent.TIMMessage;
import com.tencent.TIMMessageListener;
import com.tencent.TIMTextElem;
import com.tencent.TIMValueCallBack;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * Also acts as its own listener for follow results, profile loading, header clicks and new IM
 * messages. All of these share the userBean and messageList fields.
 */
public class ChatActivity extends BaseAppCompatActivity implements View.OnClickListener, FollowApi.FollowListener,
        UserApi.UserInfoCallback, NormalHeadLayout.OnNormalHeadClickListener, TIMMessageListener {

    private static final String TAG = ChatActivity.class.getSimpleName();
    /**
     * Intent extra keys written by both start overloads and read back in initData; the two sides
     * must use the same keys.
     */
    private static final String CHAT_IDENTIFY = "chat_identify";
    private static final String CHAT_TYPE = "chat_type";
    private static final String CHAT_ENTRANCE = "chat_entrance";
    private static final String CHAT_OBJECT = "chat_object";
    private static final String CHAT_NAME = "chat_name";
    /**
     * Local broadcast actions and extra key sent by this screen; receivers elsewhere must use the
     * same strings.
     */
    private static final String ACTION_FRIENDS_CHAT_SEND = "com.cs.glive.action.friends_chat_send";
    private static final String ACTION_STRANGER_CHAT_READ = "com.cs.glive.action.stranger_chat_read";
    private static final String STRANGER_MSG_UNREAD = "stranger_msg_unread";

    /**
     * An empty identify returns before anything is launched or tracked. The chat type travels as a
     * Serializable extra, and initData casts it back.
     */
    public static void start(Context from, TIMConversationType type, String identify, String name, int entrance, String chatObject) {
        if (TextUtils.isEmpty(identify)) {
            return;
        }

        Intent intent = new Intent(from, ChatActivity.class);
        intent.putExtra(CHAT_TYPE, type);
        intent.putExtra(CHAT_IDENTIFY, identify);
        intent.putExtra(CHAT_ENTRANCE, entrance);
        intent.putExtra(CHAT_OBJECT, chatObject);
        intent.putExtra(CHAT_NAME, name);
        from.startActivity(intent);
        EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("f000_chat_window").setObject(chatObject));
    }

    /**
     * Same as the other overload but without a display name. initData then titles the screen from
     * the stored profile or the raw identify.
     */
    public static void start(Context from, TIMConversationType type, String identify, int entrance, String chatObject) {
        if (TextUtils.isEmpty(identify)) {
            return;
        }

        Intent intent = new Intent(from, ChatActivity.class);
        intent.putExtra(CHAT_TYPE, type);
        intent.putExtra(CHAT_IDENTIFY, identify);
        intent.putExtra(CHAT_ENTRANCE, entrance);
        intent.putExtra(CHAT_OBJECT, chatObject);
        from.startActivity(intent);
        EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("f000_chat_window").setObject(chatObject));
    }

    private RecyclerView messageRecyclerView;
    private EditText inputEditText;
    private ImageView sendButton;
    private TIMConversation conversation;
    private List<ChatItem> messageList;
    private ShortMsgAdapter messageAdapter;
    private TIMConversationType chatType;
    private View inputLayout;
    private NormalHeadLayout headLayout;
    private ImageView rightImageView;
    private InputMethodManager inputMethodManager;
    private PtrFrameLayout refreshLayout;

    /**
     * Number of messages asked for per history request, both for the first load and for each
     * pull-to-refresh page.
     */
    private final int pageSize = 20;
    /**
     * Timestamp of the newest action-31000 notification applied so far. It starts at 0, so the
     * first such notification with a positive timestamp is always applied.
     */
    private long lastTimestamp = 0;
    /**
     * Scrolls to the last item. It is posted with a delay when the list shrinks, and removed in
     * onDestroy so it cannot run after the screen is gone.
     */
    private Runnable scrollToBottomTask;
    private String chatIdentify;
    private int chatEntrance;
    private String chatObject;
    private String title;
    /**
     * Profile of the other user. It may be null until onLoaded supplies one, so every reader
     * checks it first.
     */
    private UserProfile userBean;
    private String chatName;
    /**
     * Set after a send attempt passes its checks. finish reads it to decide whether to send the
     * friends-chat broadcast.
     */
    private boolean hasSentMessage;
    private LinearLayout followTipLayout;
    private ImageView otherHeaderView;
    private TextView followTipText;
    private ImageView followButton;
    /**
     * Value from ShortMsgManager.getSentUserState. When it is empty on resume, the profile is
     * fetched from the network again.
     */
    private String cachedName;
    /**
     * Created at most once, because onBannersFailed checks for null, and released in onDestroy.
     */
    private BroadcastReceiver relativeReceiver;
    /**
     * True until the first history page has been handled. It decides whether an empty first page
     * shows the first-chat hint.
     */
    private boolean isFirstLoad;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        // Views must be bound before initData, which configures the RecyclerView and header. Data
        // must be read before getPresenter and loadHistory, which need chatIdentify and
        // conversation.
        initViews();
        initData();
        getPresenter();
        // The unread count is read before loadHistory, because loadHistory marks the conversation
        // read.
        loadUnreadCount();
        loadHistory(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the follow tip reflects changes made on other screens while
        // this one was hidden.
        onFansGiftReceived();
    }

    private void onFansGiftReceived() {
        // An empty cached value triggers an async UserApi lookup that ends in onLoaded. Otherwise
        // the tip is redrawn from the current userBean.
        cachedName = ShortMsgManager.getInstance().getSentUserState(chatIdentify);
        if (TextUtils.isEmpty(cachedName)) {
            UserApi.getUserInfo(chatIdentify, this);
        } else {
            updateFollowTip();
        }
    }

    @Override
    public void onBackPressed() {
        // Routed through finish so a back press also marks messages read and sends the
        // friends-chat broadcast.
        finish();
    }

    @Override
    public void finish() {
        // Marks everything read when leaving, so messages that arrived while the screen was open
        // are not left unread.
        if (conversation != null) {
            conversation.setReadMessage();
        }

        notifyFriendsChatSent();
        super.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the registrations made in getPresenter and initData, so no callback touches views
        // after destruction.
        ImManager.removeMessageListener2(this);
        if (messageRecyclerView != null && scrollToBottomTask != null) {
            messageRecyclerView.removeCallbacks(scrollToBottomTask);
        }

        if (relativeReceiver != null) {
            unregisterReceiver(relativeReceiver);
            relativeReceiver = null;
        }
    }

    private void getPresenter() {
        // Registers the relation receiver before anything else is wired up.
        onBannersFailed();
        ImManager.addMessageListener2(this);
        sendButton.setOnClickListener(this);
        followButton.setOnClickListener(this);
        ((NormalHeadLayout) findViewById(R.id.head_layout)).setNormalHeadOnClickListener(this);
        // Any touch on the list hides the keyboard. Returning false lets the RecyclerView still
        // handle the touch and scroll.
        messageRecyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                inputMethodManager.hideSoftInputFromWindow(inputEditText.getWindowToken(), 0);
                return false;
            }
        });

        // The list shrinks when the keyboard opens: keep the latest message in view
        messageRecyclerView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (bottom < oldBottom) {
                    messageRecyclerView.postDelayed(scrollToBottomTask, 200);
                }
            }
        });
    }

    private void initData() {
        isFirstLoad = true;
        messageList = new ArrayList<>();
        // A missing entrance reads as -1, which matches neither value tested in the send callback.
        chatEntrance = getIntent().getIntExtra(CHAT_ENTRANCE, -1);
        chatIdentify = getIntent().getStringExtra(CHAT_IDENTIFY);
        chatObject = getIntent().getStringExtra(CHAT_OBJECT);
        chatName = getIntent().getStringExtra(CHAT_NAME);
        // The type is the one put in by start. Together with the identify it selects the
        // conversation from ImManager.
        chatType = (TIMConversationType) getIntent().getSerializableExtra(CHAT_TYPE);
        if (TextUtils.isEmpty(chatIdentify)) {
            finish();
        }

        conversation = ImManager.getConversation2(chatType, chatIdentify);
        if (conversation == null) {
            finish();
        }

        messageAdapter = new ShortMsgAdapter(this, messageList);
        final LinearLayoutManager linearlayoutmanager = new LinearLayoutManager(this);
        linearlayoutmanager.setOrientation(LinearLayoutManager.VERTICAL);
        messageRecyclerView.setLayoutManager(linearlayoutmanager);
        messageRecyclerView.setAdapter(messageAdapter);

        // Guards against an empty list, because scrollToPosition(-1) has no target.
        scrollToBottomTask = new Runnable() {
            @Override
            public void run() {
                if (messageList != null && messageList.size() > 0) {
                    messageRecyclerView.scrollToPosition(messageList.size() - 1);
                }
            }
        };

        userBean = LiveDataStore.getInstance().queryUserInfo(chatIdentify);
        // Title priority is the name passed to start, then the stored profile name, then the
        // identify itself. Only the stored-profile path also sets the adapter's badge keyword
        // here.
        if (!TextUtils.isEmpty(chatName)) {
            title = chatName;
        } else if (userBean != null) {
            title = userBean.getName();
            messageAdapter.setKeyword(userBean.getBadgeIcon());
        } else {
            title = chatIdentify;
        }

        headLayout.setTitle(title);
    }

    private void initViews() {
        headLayout = (NormalHeadLayout) findViewById(R.id.head_layout);
        messageRecyclerView = (RecyclerView) findViewById(R.id.msg_recyclerview);
        inputEditText = (EditText) findViewById(R.id.et_input);
        sendButton = (ImageView) findViewById(R.id.chat_msg_send);
        inputLayout = findViewById(R.id.rl_input);
        followTipLayout = (LinearLayout) findViewById(R.id.ll_tip_chat_follow);
        otherHeaderView = (ImageView) findViewById(R.id.other_header);
        followTipText = (TextView) findViewById(R.id.tv_follow_tip);
        followButton = (ImageView) findViewById(R.id.iv_follow);
        // Caps input at 500 as counted by TextLengthFilter. The resulting text is later trimmed
        // and filtered for sensitive words before sending.
        InputFilter[] filters = {new TextLengthFilter(500)};
        inputEditText.setFilters(filters);
        inputLayout.setVisibility(View.VISIBLE);
        inputMethodManager = (InputMethodManager) inputEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputEditText.setInputType(InputType.TYPE_CLASS_TEXT);
        // A CLEAR color filter draws nothing, which removes the EditText's default background.
        inputEditText.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.transparent), PorterDuff.Mode.CLEAR);
        rightImageView = headLayout.getRightImageView();
        // For this one identify the more button is hidden but keeps its space. Every other chat
        // shows it tinted black.
        if ("000003".equals(chatIdentify)) {
            rightImageView.setVisibility(View.INVISIBLE);
        } else {
            rightImageView.setVisibility(View.VISIBLE);
            rightImageView.setColorFilter(Color.BLACK);
        }

        headLayout.getRightImageView().setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_user_more));

        // Custom loading view used as the pull-down header, with a fully transparent background.
        View header = LayoutInflater.from(this).inflate(R.layout.item_loading, null);
        header.setBackgroundColor(0x00000000);
        refreshLayout = (PtrFrameLayout) findViewById(R.id.rotate_header_list_view_frame);
        refreshLayout.setHeaderView(header);
        refreshLayout.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {
                messageRecyclerView.setNestedScrollingEnabled(false);
                // Load the page before the oldest message shown
                loadHistory(messageList.size() > 0 ? messageList.get(0).getTimMessage() : null);
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout ptrFrameLayout, View view, View view1) {
                return PtrDefaultHandler.checkContentCanBePulledDown(ptrFrameLayout, view, view1);
            }
        });

        // The user must pull 1.7 times as far as the header moves. A refresh fires at 1.2 times
        // the header height, and the header takes 200 ms and 1000 ms to close.
        refreshLayout.setResistance(1.7f);
        refreshLayout.setRatioOfHeaderHeightToRefresh(1.2f);
        refreshLayout.setDurationToClose(200);
        refreshLayout.setDurationToCloseHeader(1000);
        // With pull-to-refresh off, loading starts on release rather than mid-pull. The header
        // stays visible until refreshComplete.
        refreshLayout.setPullToRefresh(false);
        refreshLayout.setKeepHeaderWhenRefresh(true);
    }

    /**
     * The tip shows only for a known profile whose isNone() is true. Otherwise it is hidden,
     * including while userBean is still null.
     */
    private void updateFollowTip() {
        if (userBean == null || !userBean.isNone()) {
            followTipLayout.setVisibility(View.GONE);
            return;
        }

        followTipLayout.setVisibility(View.VISIBLE);
        ImageLoader.loadRoundedObjectImage(this, userBean.getAvatar(), R.drawable.circle_avatar_default,
                otherHeaderView, com.gau.go.gostaticsdk.utils.ScreenUtil.dip2px(32.0F));
        followTipText.setText(getResources().getString(R.string.tip_chat_follow));
    }

    /**
     * A null lastMsg asks for the newest page. Passing the oldest shown message asks for the page
     * before it.
     */
    private void loadHistory(TIMMessage lastMsg) {
        conversation.setReadMessage();
        // Results arrive in the callback. onHistoryLoaded prepends them, closes the refresh header
        // and re-enables nested scrolling that onRefreshBegin turned off.
        conversation.getMessage(pageSize, lastMsg, new TIMValueCallBack() {
            @Override
            public void onSuccess(Object arg0) {
                onHistoryLoaded((List<TIMMessage>) arg0);
            }

            @Override
            public void onError(int i, String s) {
                // Only nested scrolling is restored here; the list is left unchanged.
                messageRecyclerView.setNestedScrollingEnabled(true);
            }

            public void onHistoryLoaded(List<TIMMessage> msgList) {
                addHistoryMessages(msgList);
                refreshLayout.refreshComplete();
                messageRecyclerView.setNestedScrollingEnabled(true);
            }
        });
    }

    /**
     * Runs only for chatObject "3" with an open conversation. The count is sent to other screens
     * with sendUnreadBroadcast.
     */
    private void loadUnreadCount() {
        if (conversation == null || !"3".equals(chatObject)) {
            return;
        }

        sendUnreadBroadcast(conversation.getUnreadMessageNum());
    }

    /**
     * Only messages whose parsed action is 30000 become rows. Each kept row is inserted at index
     * 0, so the list reverses: msgList [C, B, A] followed by existing rows X, Y gives [A, B, C, X,
     * Y].
     */
    private void addHistoryMessages(List<TIMMessage> msgList) {
        int sum = 0;
        for (int i = 0; i < msgList.size(); ++i) {
            TIMMessage tim = msgList.get(i);
            ChatBean chatBean = ShortMsgManager.getInstance().parseChatBean(tim);
            if (chatBean == null || chatBean.getUserAction() != 30000) {
                continue;
            }

            ChatItem item = new ChatItem(chatBean, tim);
            // Incoming rows take the other user's avatar when the profile is known. Own rows keep
            // the avatar parsed from the message.
            if (!item.getTimMessage().isSelf() && userBean != null) {
                item.getChatBean().setUserHeadPic(userBean.getAvatar());
            }
            ++sum;
            // Each row checks expiry against the next entry in msgList, which ends up directly
            // above it. The last entry has none, so it is marked expired.
            if (i != msgList.size() - 1) {
                item.checkExpired(msgList.get(i + 1));
                messageList.add(0, item);
            } else {
                item.setExpired(true);
                messageList.add(0, item);
            }
        }

        messageAdapter.notifyDataSetChanged();
        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) messageRecyclerView.getLayoutManager();
        // sum - 1 is the last newly added row. With 3 kept rows, the view lands on position 2,
        // right above the rows that were already shown.
        linearLayoutManager.scrollToPositionWithOffset(sum - 1, 0);
        // Tests the raw page size, not sum. A first page holding only non-chat messages does not
        // show the hint, but still clears isFirstLoad.
        if (msgList.size() == 0 && isFirstLoad) {
            showFirstChatHint();
        } else {
            isFirstLoad = false;
        }
    }

    /**
     * Called for incoming messages and for the message returned by sendChatMessage. A null message
     * only redraws the list.
     */
    public void appendMessage(TIMMessage msg) {
        if (msg == null) {
            messageAdapter.notifyDataSetChanged();
            return;
        }

        // Only the first element is inspected, and only text elements are parsed into ChatBeans.
        if (msg.getElement(0).getType() == TIMElemType.Text) {
            ChatBean chatBean = ShortMsgManager.getInstance().parseChatBean(msg);
            if (chatBean == null) {
                return;
            }

            int type = chatBean.getUserAction();
            if (type == 30000) {
                ChatItem item = new ChatItem(chatBean, msg);
                // An empty list checks expiry against null. Otherwise the new row is checked
                // against the last row, which is the newest one.
                if (messageList.size() == 0) {
                    item.checkExpired(null);
                } else {
                    item.checkExpired(messageList.get(messageList.size() - 1).getTimMessage());
                }
                messageList.add(item);
                messageAdapter.notifyDataSetChanged();
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) messageRecyclerView.getLayoutManager();
                linearLayoutManager.scrollToPositionWithOffset(messageList.size() - 1, 0);
            } else if (type == 31000) {
                String userId = chatBean.getUserId();
                // Only a newer notification may update the stored state
                if (lastTimestamp < msg.timestamp()) {
                    lastTimestamp = msg.timestamp();
                    ShortMsgManager.getInstance().saveRefuseStrangerSetting(userId, chatBean.getParam());
                }
            }
        }
    }

    @Override
    public boolean onNewMessages(List<TIMMessage> list) {
        // Only the first message of each batch is passed on. Returning false comes straight from
        // this method.
        appendMessage(list.get(0));
        return false;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.chat_msg_send:
                sendMessage();
                break;
            case R.id.iv_follow:
                // The result arrives in onFollowChanged, or setRelativeFail on failure.
                FollowApi.setFollowing(true, chatIdentify, this);
            default:
                break;
        }
    }

    private void sendMessage() {
        // The check uses the stored profile, not userBean. A refusal shows a toast and logs a
        // failure with object "1", before the input is touched.
        if (!ShortMsgManager.getInstance().canMessageUser(LiveDataStore.getInstance().queryUserInfo(chatIdentify))) {
            ToastUtils.showToast(getResources().getString(R.string.refuse_stranger_msg));
            EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("u000_msg_send_failed").setObject("1"));
            return;
        }

        String message = inputEditText.getText().toString().trim();
        // The field is cleared before the empty check, so a blank entry is erased and a toast is
        // shown.
        inputEditText.setText("");
        if (TextUtils.isEmpty(message)) {
            ToastUtils.showToast(getResources().getString(R.string.live_blank_message_tips));
            return;
        }

        if (TextUtils.isEmpty(chatIdentify)) {
            return;
        }

        // Sensitive words are replaced with "*" before the text is handed to ShortMsgManager.
        message = SensitiveWordFilter.getInstance().replaceSensitiveWords(message, 1, "*");
        TIMMessage timMessage = new TIMMessage();
        TIMTextElem timTextElem = new TIMTextElem();
        ChatBean chatBean = new ChatBean();
        chatBean.setUserAction(30000);

        timTextElem.setText(message);
        timMessage.addElement(timTextElem);

        // Attach the first title that has not expired yet
        String icon = "";
        long expireTime = 0;
        // The issue title wins over the anchor title when both are unexpired against server time.
        // If the issue title has expired but the anchor title has not, the anchor icon is sent. If
        // neither is valid, "" and 0 are sent.
        if (userBean != null) {
            if (userBean.getAnchorIssueTitle() != null
                    && userBean.getAnchorIssueTitle().getExpireTime() > NetworkManager.getInstance().syncServerTime()) {
                icon = userBean.getAnchorIssueTitle().getIcon();
                expireTime = userBean.getAnchorIssueTitle().getExpireTime();
            } else if (userBean.getAnchorTitle() != null
                    && userBean.getAnchorTitle().getExpireTime() > NetworkManager.getInstance().syncServerTime()) {
                icon = userBean.getAnchorTitle().getIcon();
                expireTime = userBean.getAnchorTitle().getExpireTime();
            }
        }

        // sendChatMessage returns the outgoing message at once, so it can be shown before the send
        // completes. The callbacks only redraw, track and log.
        final TIMMessage timMessage1 = ShortMsgManager.getInstance().sendChatMessage(chatIdentify, icon, expireTime,
                30000, message, new TIMValueCallBack() {
                    @Override
                    public void onSuccess(Object o) {
                        onMessageSent((TIMMessage) o);
                    }

                    @Override
                    public void onError(int i, String s) {
                        // On error the row stays in the list. The redraw lets the adapter show the
                        // message's current state.
                        if (messageAdapter != null) {
                            messageAdapter.notifyDataSetChanged();
                        }

                        EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("u000_msg_send_failed").setObject(String.valueOf(i)).setRemark(s));
                        LogUtils.logInfo(TAG, "onError,i:" + i + ",s:" + s);
                    }

                    public void onMessageSent(TIMMessage timMessage) {
                        if (messageAdapter != null) {
                            messageAdapter.notifyDataSetChanged();
                        }

                        // For entrance 2, a successful send records the identify in a per-user
                        // preference file. It also broadcasts chat_send_record so other screens
                        // can react.
                        if (chatEntrance == 2) {
                            PrefsHelper.getInstance("stranger_chat_" + com.cs.glive.common.level.UserProfile.getInstance().getUserId())
                                    .putStringCommit(chatIdentify, chatIdentify);
                            sendLocalBroadcast("com.cs.glive.action.chat_send_record");
                        }

                        EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("a000_msg_send_success"));
                        LogUtils.logInfo(TAG, "onSuccess");
                    }
                });

        // Appending runs the same parsing as incoming messages, so the sent text appears as a
        // 30000 row.
        if (timMessage1 != null) {
            appendMessage(timMessage1);
        }

        clearInputHint();
        hasSentMessage = true;
    }

    /**
     * A hint is present only until the first send, for example the one set by showFirstChatHint.
     * Clearing it makes the tracking event fire once.
     */
    private void clearInputHint() {
        if (!TextUtils.isEmpty(inputEditText.getHint())) {
            inputEditText.setHint("");
            EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("a000_news_start_chat_first_send"));
        }
    }

    @Override
    public void onError9(int i, String s) {
    }

    /**
     * Registers with the Context, not LocalBroadcastManager, for the "setRelative" action.
     */
    public void onBannersFailed() {
        if (relativeReceiver == null) {
            relativeReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String userId = intent.getStringExtra("userId");
                    // Relation changes for other users are ignored, and so are changes before a
                    // profile is known. Others are applied, redrawn and forwarded as follow or
                    // no-follow local broadcasts.
                    if (!chatIdentify.equals(userId) || userBean == null) return;
                    userBean.initRelationStatus(intent.getStringExtra("relative"));
                    updateFollowTip();
                    if (userBean != null && userBean.isNone()) {
                        sendLocalBroadcast("com.cs.glive.action.userrelative_no_follow");
                    } else {
                        sendLocalBroadcast("com.cs.glive.action.userrelative_follow");
                    }
                }
            };

            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("setRelative");
            registerReceiver(relativeReceiver, intentFilter);
        }
    }

    @Override
    public void onLoaded(UserProfile userBean) {
        if (userBean != null) {
            ShortMsgManager.getInstance().markUserSent(userBean);
            LiveDataStore.getInstance().addUserInfoAsync(userBean);
            this.userBean = userBean;
            messageAdapter.setKeyword(this.userBean.getBadgeIcon());
            updateFollowTip();
        }
    }

    @Override
    public void onHeadClick(NormalHeadLayout.ClickIndex clickIndex) {
        switch (clickIndex) {
            case LEFT:
                finish();
                break;
            case RIGHT:
                final List<MenuPopWindow.MenuItem> items = new ArrayList<>();
                // The menu is built from the stored profile. Without one, no menu appears.
                UserProfile userInfo = LiveDataStore.getInstance().queryUserInfo(chatIdentify);
                if (userInfo == null) {
                    return;
                }
                final Resources resources = getResources();
                // Block is offered only when the user is not already blocked, so the menu holds
                // one or two items.
                if (!userInfo.isBlocked()) {
                    items.add(new MenuPopWindow.MenuItem(resources.getString(R.string.block)));
                }

                items.add(new MenuPopWindow.MenuItem(resources.getString(R.string.report)));

                final MenuPopWindow menuPopWindow = new MenuPopWindow(this, items);
                menuPopWindow.setItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        menuPopWindow.dismiss();
                        // Items are matched by text, not position, because position 0 is Report
                        // when Block is missing.
                        if (resources.getString(R.string.block).equals(items.get(position).getText())) {
                            final CustomDialog dialog = new CustomDialog(ChatActivity.this);
                            dialog.showWithStats("1", "4");
                            dialog.addTitleAndMessage(getResources().getString(R.string.attention), getResources().getString(R.string.block_tip, title));
                            dialog.setPositiveButton(resources.getString(R.string.confirm), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // On success the tip is hidden and the relation becomes
                                    // BE_BLACK, in memory at once and in the database on a worker
                                    // thread. Errors are ignored.
                                    FollowApi.setBlackUser(true, chatIdentify, new NetworkManager.ErrorCallback() {
                                        @Override
                                        public void onComplete() {
                                            followTipLayout.setVisibility(View.GONE);
                                            if (userBean != null) {
                                                userBean.initRelationStatus("BE_BLACK");
                                            }
                                            LiveApplication.postToWorker(new Runnable() {
                                                @Override
                                                public void run() {
                                                    LiveDataStore.getInstance().updateUserInfo(chatIdentify, "relative", "BE_BLACK");
                                                }
                                            });
                                        }

                                        @Override
                                        public void onError(int i, String s) {
                                        }
                                    });
                                }
                            });
                        } else if (resources.getString(R.string.report).equals(items.get(position).getText())) {
                            // Reports through ReportManager using the chat identify and an empty
                            // second argument.
                            ReportManager.getInstance().reportRoom(ChatActivity.this, chatIdentify, "");
                        }
                    }
                });

                // The menu is placed against the more button: right-aligned and shifted 16dp left,
                // top-aligned and shifted 16dp down.
                menuPopWindow.showAligned(rightImageView, MenuPopWindow.GravityOrientation.ALIGN_RIGHT, -com.gau.go.gostaticsdk.utils.ScreenUtil.dip2px(16.0F),
                        MenuPopWindow.GravityOrientation.TOP, com.gau.go.gostaticsdk.utils.ScreenUtil.dip2px(16.0F));
            default:
                break;
        }
    }

    @Override
    public void onFollowChanged(String userId, boolean following, boolean isFansFollowing) {
        // Any follow result hides the tip. isFansFollowing selects FOLLOWING_EACH_OTHER over
        // FOLLOWING, in memory and on a worker thread.
        followTipLayout.setVisibility(View.GONE);
        if (isFansFollowing) {
            if (userBean != null) {
                userBean.initRelationStatus("FOLLOWING_EACH_OTHER");
            }
            LiveApplication.postToWorker(new Runnable() {
                @Override
                public void run() {
                    LiveDataStore.getInstance().updateUserInfo(chatIdentify, "relative", "FOLLOWING_EACH_OTHER");
                }
            });
        } else {
            if (userBean != null) {
                userBean.initRelationStatus("FOLLOWING");
            }
            LiveApplication.postToWorker(new Runnable() {
                @Override
                public void run() {
                    LiveDataStore.getInstance().updateUserInfo(chatIdentify, "relative", "FOLLOWING");
                }
            });
        }

        // Tells other screens about the new relation with the same rule the relation receiver
        // uses.
        if (userBean != null && userBean.isNone()) {
            sendLocalBroadcast("com.cs.glive.action.userrelative_no_follow");
        } else {
            sendLocalBroadcast("com.cs.glive.action.userrelative_follow");
        }
    }

    @Override
    public void setRelativeFail(int code) {
        // Only code -98 gives feedback. Other failure codes are silent.
        if (code == -98) {
            ErrorHandler.showToast(R.string.error_be_black);
        }
    }

    private void sendLocalBroadcast(String action) {
        LocalBroadcastManager locacBroadcastManager = LocalBroadcastManager.getInstance(LiveApplication.getInstance());
        Intent intent = new Intent(action);
        // Every local broadcast from this screen carries the chat identify under "user_id".
        intent.putExtra("user_id", chatIdentify);
        locacBroadcastManager.sendBroadcast(intent);
    }

    private void sendUnreadBroadcast(long unreadNum) {
        LocalBroadcastManager locacBroadcastManager = LocalBroadcastManager.getInstance(LiveApplication.getInstance());
        Intent intent = new Intent(ACTION_STRANGER_CHAT_READ);
        // The count is a long extra under STRANGER_MSG_UNREAD.
        intent.putExtra(STRANGER_MSG_UNREAD, unreadNum);
        locacBroadcastManager.sendBroadcast(intent);
    }

    /**
     * Reached only for an empty first page. It clears isFirstLoad, sets the hint that
     * clearInputHint later removes, and opens the keyboard on the input.
     */
    private void showFirstChatHint() {
        isFirstLoad = false;
        inputEditText.setHint(getResources().getString(R.string.tip_first_chat));
        inputEditText.setHintTextColor(ContextCompat.getColor(this, R.color.textColorSecondary));
        inputEditText.requestFocus();
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            inputMethodManager.showSoftInput(inputEditText, 1);
        }
    }

    private void notifyFriendsChatSent() {
        // Sent only for chatObject "4" after a send this session. Because finish calls this, both
        // back and the header's back button send it.
        if (!TextUtils.isEmpty(chatIdentify) && "4".equals(chatObject) && hasSentMessage) {
            sendLocalBroadcast(ACTION_FRIENDS_CHAT_SEND);
        }
    }
}
