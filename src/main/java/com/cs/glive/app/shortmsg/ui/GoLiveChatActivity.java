/*
 * Shows a single chat thread that merges two sources: system messages held by MessageManager, and
 * messages of a fixed C2C conversation fetched a page at a time. onCreate finds the views, builds
 * the adapter over displayItems, and registers this activity with MessageManager through a weak
 * reference. It then loads the system messages and the newest page of the conversation. Each
 * fetched page is prepended to historyMessages, and refreshList rebuilds displayItems by sorting
 * both lists by timestamp; sent messages are appended directly. A pull-down asks MessageManager
 * for more system messages, and its onResult callback reloads them and fetches the page before the
 * oldest loaded message.
 */
package com.cs.glive.app.shortmsg.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.cs.glive.R;
import com.cs.glive.activity.BaseAppCompatActivity;
import com.cs.glive.app.live.bean.BaseMessageBean;
import com.cs.glive.app.shortmsg.ShortMsgManager;
import com.cs.glive.app.shortmsg.adapter.ShortMsgAdapter;
import com.cs.glive.app.shortmsg.bean.ChatBean;
import com.cs.glive.app.shortmsg.bean.ChatItem;
import com.cs.glive.common.level.UserProfile;
import com.cs.glive.manager.ImManager;
import com.cs.glive.manager.MessageManager;
import com.cs.glive.network.DataResult;
import com.cs.glive.network.ResultCallback;
import com.cs.glive.utils.LogUtils;
import com.cs.glive.utils.TextLengthFilter;
import com.cs.glive.utils.ToastUtils;
import com.cs.glive.utils.sensitive.SensitiveWordFilter;
import com.cs.glive.view.NormalHeadLayout;
import com.tencent.TIMConversation;
import com.tencent.TIMConversationType;
import com.tencent.TIMElemType;
import com.tencent.TIMMessage;
import com.tencent.TIMTextElem;
import com.tencent.TIMValueCallBack;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class GoLiveChatActivity extends BaseAppCompatActivity implements View.OnClickListener, ResultCallback, NormalHeadLayout.OnNormalHeadClickListener {

    private final int pageSize = 20;
    /**
     * The list the adapter renders. refreshList rebuilds it in place and appendMessage extends it,
     * so it must remain the same instance the adapter was given.
     */
    private List<ChatItem> displayItems;
    /**
     * Conversation items, oldest first: each fetched page is inserted at index 0 and sent messages
     * are added at the end.
     */
    private List<ChatItem> historyMessages;
    private int chatEntrance;
    private PtrFrameLayout refreshFrame;
    private ShortMsgAdapter adapter;
    private View inputBar;
    private EditText inputEdit;
    private ImageView sendButton;
    private NormalHeadLayout headLayout;
    private TIMConversation conversation;
    /**
     * Replaced as a whole each time loadSystemMessages runs.
     */
    private List<MessageItem> systemItems;
    /**
     * Size of displayItems after the last rebuild, used to keep the view near where older items
     * were inserted above.
     */
    private int previousCount;
    /**
     * MessageManager receives a weak reference rather than the activity itself, and onDestroy
     * passes this same object to removeListener.
     */
    private WeakReference<ResultCallback> listenerRef;
    private Map<Long, MessageItem> itemsByTimestamp = new ConcurrentHashMap<>();
    /**
     * Keeps one MessageItem per message key, so reloading system messages updates the existing
     * items instead of creating new ones.
     */
    private Map<String, MessageItem> itemsByKey = new ConcurrentHashMap<>();
    private InputMethodManager inputManager;
    private View fakeInput;
    private RecyclerView messageList;

    public static void start(Context context, int chatEntrance) {
        Intent intent = new Intent(context, GoLiveChatActivity.class);
        intent.putExtra("chat_entrance", chatEntrance);
        context.startActivity(intent);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_chat);
        this.onBannersFailed();
        this.onFansGiftReceived();
        this.getPresenter();
        this.loadMessages();
    }

    protected void onPause() {
        super.onPause();
        if (this.conversation != null) {
            // Marks the conversation read when leaving the screen; this is skipped if no fetch has
            // set the conversation yet.
            this.conversation.setReadMessage();
        }

    }

    protected void onDestroy() {
        super.onDestroy();
        MessageManager.getInstance().removeListener(this.listenerRef);
    }

    private void onBannersFailed() {
        this.headLayout = (NormalHeadLayout) this.findViewById(R.id.head_layout);
        this.messageList = (RecyclerView) this.findViewById(R.id.msg_recyclerview);
        this.inputEdit = (EditText) this.findViewById(R.id.et_input);
        this.sendButton = (ImageView) this.findViewById(R.id.chat_msg_send);
        this.inputBar = this.findViewById(R.id.rl_input);
        this.fakeInput = this.findViewById(R.id.rl_fake_input);
        // Below level 30 the fake input stays visible over the input bar, and tapping it only
        // shows a toast; from level 30 up it is hidden (GONE).
        this.fakeInput.setVisibility(UserProfile.getInstance().getLevel() >= 30 ? 8 : 0);
        InputFilter[] filters = {new TextLengthFilter(500)};
        this.inputEdit.setFilters(filters);
        this.inputManager = (InputMethodManager) this.inputEdit.getContext().getSystemService("input_method");
        this.inputEdit.setInputType(1);
        // Applies a CLEAR Porter-Duff filter to the field's background drawable, which erases what
        // that drawable paints.
        this.inputEdit.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.transparent), PorterDuff.Mode.CLEAR);
        View header = LayoutInflater.from(this).inflate(R.layout.item_loading, null);
        header.setBackgroundColor(0);
        this.refreshFrame = (PtrFrameLayout) this.findViewById(R.id.rotate_header_list_view_frame);
        this.refreshFrame.setHeaderView(header);
        this.refreshFrame.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Nested scrolling stays off during the refresh and is turned back on in either
                // callback of fetchMessages once a page request answers.
                GoLiveChatActivity.this.messageList.setNestedScrollingEnabled(false);
                GoLiveChatActivity.this.onComplete();
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header1) {
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header1);
            }
        });
        this.refreshFrame.setResistance(1.7F);
        this.refreshFrame.setRatioOfHeaderHeightToRefresh(1.2F);
        this.refreshFrame.setDurationToClose(200);
        this.refreshFrame.setDurationToCloseHeader(1000);
        this.refreshFrame.setPullToRefresh(false);
        this.refreshFrame.setKeepHeaderWhenRefresh(true);

    }

    private void onComplete() {
        MessageManager.getInstance().loadMore("SYSTEM");
    }

    private void onFansGiftReceived() {
        this.historyMessages = new ArrayList();
        this.systemItems = new ArrayList();
        this.displayItems = new ArrayList();
        // Defaults to -1 when the starting intent carries no entrance extra.
        this.chatEntrance = this.getIntent().getIntExtra("chat_entrance", -1);
        this.adapter = new ShortMsgAdapter(this, this.displayItems);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(1);
        this.messageList.setLayoutManager(layoutManager);
        this.messageList.setAdapter(this.adapter);
        this.headLayout.setTitle(this.getResources().getString(R.string.app_name));
        if (UserProfile.getInstance().getLevel() < 30) {
            this.inputEdit.setHint(this.getResources().getString(R.string.hint_golive_chat));
            this.inputEdit.setHintTextColor(ContextCompat.getColor(this, R.color.textColorSecondary));
        }

    }

    private void getPresenter() {
        this.listenerRef = new WeakReference(this);
        MessageManager.getInstance().addListener(this.listenerRef);
        ((NormalHeadLayout) this.findViewById(R.id.head_layout)).setNormalHeadOnClickListener(this);
        this.sendButton.setOnClickListener(this);
        this.fakeInput.setOnClickListener(this);
        // Touching the list hides the keyboard; returning false lets the RecyclerView still handle
        // the touch for scrolling.
        this.messageList.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                GoLiveChatActivity.this.inputManager.hideSoftInputFromWindow(GoLiveChatActivity.this.inputEdit.getWindowToken(), 0);
                return false;
            }
        });
        this.messageList.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // When the list's bottom edge moves up, for example as the keyboard opens, the
                // list scrolls to the last item after 200 ms, using the count captured before the
                // delay.
                if (bottom < oldBottom) {
                    final int count = GoLiveChatActivity.this.displayItems.size();
                    if (count > 0) {
                        GoLiveChatActivity.this.messageList.postDelayed(new Runnable() {
                            public void run() {
                                GoLiveChatActivity.this.messageList.scrollToPosition(count - 1);
                            }
                        }, 200L);
                    }
                }

            }
        });

    }

    private void loadMessages() {
        // System messages are read synchronously first, then the first conversation page is
        // requested with no anchor message.
        this.loadSystemMessages();
        this.fetchMessages((TIMMessage) null);
    }

    private void refreshList() {
        this.displayItems.clear();
        List<ChatItem> concat = new ArrayList();
        concat.addAll(this.systemItems);
        concat.addAll(this.historyMessages);
        // Both sources are ordered together by ascending timestamp.
        Collections.sort(concat, new Comparator<ChatItem>() {
            public int compare(ChatItem msg1, ChatItem msg2) {
                return msg1.getTimestamp() - msg2.getTimestamp() < 0L ? -1 : 1;
            }
        });
        this.displayItems.addAll(concat);
        // Closes the pull-down header once the list has been rebuilt.
        this.refreshFrame.refreshComplete();
        if (this.displayItems.size() > 0) {
            // Keeps the reader's place: with 20 items shown and 20 older ones prepended, the size
            // is 40 and the list scrolls to 40 - 20 - 1 = 19, the item just above the former top.
            // On the first load previousCount is 0, so 20 items scroll to position 19, the newest.
            this.scrollToPosition(this.displayItems.size() - this.previousCount - 1);
        }

        this.previousCount = this.displayItems.size();
    }

    private void fetchMessages(TIMMessage lastMessage) {

        // The conversation is looked up again on every fetch, using the same fixed peer id that
        // sendMessage uses as its target.
        this.conversation = ImManager.getConversation2(TIMConversationType.C2C, "000003");
        TIMValueCallBack timCallback = new TIMValueCallBack<List<TIMMessage>>() {
            public void onError(int i, String s) {
                GoLiveChatActivity.this.messageList.setNestedScrollingEnabled(true);
            }
            public void onSuccess(List<TIMMessage> timMessages) {
                GoLiveChatActivity.this.prependMessages(timMessages);
                GoLiveChatActivity.this.messageList.setNestedScrollingEnabled(true);
            }
        };
        // Asks for 20 messages before lastMessage; either callback turns nested scrolling back on.
        this.conversation.getMessage(20, lastMessage, timCallback);

    }

    private void loadSystemMessages() {
        List<BaseMessageBean> messages = MessageManager.getInstance().getMessagesByType("SYSTEM");
        if (messages == null) {
            return;
        }
        int count = this.systemItems.size();
        List<MessageItem> items = new ArrayList();
        // Sorted by ascending timestamp, so the items are built in time order.
        Collections.sort(messages, new Comparator<BaseMessageBean>() {
            public int compare(BaseMessageBean msg1, BaseMessageBean msg2) {
                return msg1.getTimestamp() - msg2.getTimestamp() < 0L ? -1 : 1;
            }
        });
        List<BaseMessageBean> markedMessages = new ArrayList();
        for (BaseMessageBean msg : messages) {
            items.add(this.toChatItem(msg));
            // Each message whose isUnread() returns false gets read status 0, and all such
            // messages are written back in one updateMessages call.
            if (!msg.isUnread()) {
                msg.setReadStatus(0);
                markedMessages.add(msg);
            }
        }
        if (!markedMessages.isEmpty()) {
            MessageManager.getInstance().updateMessages(markedMessages);
        }
        for (MessageItem item : items) {
            item.setExpired(true);
        }
        this.systemItems.clear();
        this.systemItems.addAll(items);

    }

    /**
     * Reuses the cached item for the message key or creates and caches a new one, then sets the
     * adapter view type from the display style. MSG_WITH_BANNER gives 6, SIMPLE gives 5 and NORMAL
     * gives 4; any other style leaves the type unchanged.
     */
    private MessageItem toChatItem(BaseMessageBean message) {
        String messageKey = message.getKey();
        MessageItem item = (MessageItem)this.itemsByKey.get(messageKey);
        if (item == null) {
            item = new MessageItem(message);
            this.itemsByKey.put(messageKey, item);
        } else {
            item.setMessage(message);
        }
        String displayStyle = item.getMessage().getDisplayStyle();

        // Maps the message's display style to the adapter's view type.
        byte styleIndex = -1;
        // The hash only narrows the choice; equals confirms the exact string before an index is
        // set.
        switch(displayStyle.hashCode()) {
        case -1986416409:
            if (displayStyle.equals("NORMAL")) {
                styleIndex = 2;
            }
            break;
        case -1848957518:
            if (displayStyle.equals("SIMPLE")) {
                styleIndex = 1;
            }
            break;
        case 2036727015:
            if (displayStyle.equals("MSG_WITH_BANNER")) {
                styleIndex = 0;
            }
        }

        switch(styleIndex) {
        case 0:
            item.setType(6);
            break;
        case 1:
            item.setType(5);
            break;
        case 2:
            item.setType(4);
        }

        return item;
    }

    /**
     * Converts one fetched page into chat items and places them ahead of the existing history.
     * Each item is checked for expiry against the next message in the received list, and the last
     * one is marked expired. Items are inserted at index 0, so result holds them in the reverse of
     * the received order.
     */
    private void prependMessages(List<TIMMessage> messages) {
        List<ChatItem> result = new ArrayList();
        for(int i = 0; i < messages.size(); ++i) {
            TIMMessage message = messages.get(i);
            ChatBean chatBean = ShortMsgManager.getInstance().parseChatBean(message);
            // Only messages with user action 30000 are kept. Messages not sent by this user get
            // the "go_live_header" head picture.
            if (chatBean != null && chatBean.getUserAction() == 30000) {
                ChatItem shortMsgItem = new ChatItem(chatBean, message);
                if (!shortMsgItem.getTimMessage().isSelf()) {
                    shortMsgItem.getChatBean().setUserHeadPic("go_live_header");
                }
                if (i != messages.size() - 1) {
                    shortMsgItem.checkExpired(messages.get(i + 1));
                    result.add(0, shortMsgItem);
                } else {
                    shortMsgItem.setExpired(true);
                    result.add(0, shortMsgItem);
                }
            }
        }
        this.historyMessages.addAll(0, result);
        this.refreshList();
    }

    private void scrollToPosition(int position) {
        // The adapter is notified before scrolling, so the layout manager knows the new item
        // count.
        this.adapter.notifyDataSetChanged();
        ((LinearLayoutManager) this.messageList.getLayoutManager()).scrollToPositionWithOffset(position, 0);
    }

    @Override
    public void onResult(DataResult result, int id, Object... params) {
        LogUtils.logError("MessageManager", "onLoadFinish");
        // Reacts only when the first param is null or "SYSTEM". The next fetch is anchored on the
        // oldest loaded conversation message, or on null when there is none.
        if (params[0] == null || "SYSTEM".equals(params[0])) {
            this.loadSystemMessages();
            this.fetchMessages(this.historyMessages.size() > 0 ? ((ChatItem) this.historyMessages.get(0)).getTimMessage() : null);
        }
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.chat_msg_send:
                this.sendMessage();
                break;
            case R.id.rl_fake_input:
                ToastUtils.showToast(getResources().getString(R.string.toast_golive_chat));
                break;
        }
    }


    private void sendMessage() {
        // The input is cleared before it is checked, so a blank entry is discarded with a toast.
        String messageText = this.inputEdit.getText().toString().trim();
        this.inputEdit.setText("");
        if (TextUtils.isEmpty(messageText)) {
            ToastUtils.showToast(getResources().getString(R.string.live_blank_message_tips));
            return;
        }
        String to = "000003";
        if (TextUtils.isEmpty(to)) {
            return;
        }
        // Sensitive words are replaced with "*" before the text is sent.
        String content = SensitiveWordFilter.getInstance().replaceSensitiveWords(messageText, 1, "*");
        TIMMessage timMessage = new TIMMessage();
        TIMTextElem evt = new TIMTextElem();
        new ChatBean().setUserAction(30000);
        evt.setText(content);
        timMessage.addElement(evt);
        // sendChatMessage returns the message right away, so it is shown before delivery finishes.
        // Both callbacks only redraw the rows.
        TIMMessage sentMessage = ShortMsgManager.getInstance().sendChatMessage(to, "", 0L, 30000, content, new TIMValueCallBack<TIMMessage>() {
            public void onSuccess(TIMMessage timMessage) {
                if (GoLiveChatActivity.this.adapter != null) {
                    GoLiveChatActivity.this.adapter.notifyDataSetChanged();
                }

            }

            public void onError(int i, String s) {
                if (GoLiveChatActivity.this.adapter != null) {
                    GoLiveChatActivity.this.adapter.notifyDataSetChanged();
                }
            }
        });
        if (sentMessage != null) {
            this.appendMessage(sentMessage);
        }
    }



    @Override
    public void onHeadClick(NormalHeadLayout.ClickIndex clickIndex) {
        finish();
    }

    /**
     * A null message only redraws the list. A message is appended only when its first element is
     * text and its parsed action is 30000. Its expiry is checked against the newest history
     * message, or null when the history is empty. It is then added to both lists without
     * re-sorting, and the list scrolls to the end.
     */
    public void appendMessage(TIMMessage message) {
        if (message == null) {
            this.adapter.notifyDataSetChanged();
        } else if (message.getElement(0).getType() == TIMElemType.Text) {
            ChatBean chatBean = ShortMsgManager.getInstance().parseChatBean(message);
            if (chatBean != null && chatBean.getUserAction() == 30000) {
                ChatItem shortMsgItem = new ChatItem(chatBean, message);
                if (this.historyMessages.size() == 0) {
                    shortMsgItem.checkExpired((TIMMessage) null);
                } else {
                    shortMsgItem.checkExpired(this.historyMessages.get(this.historyMessages.size() - 1).getTimMessage());
                }

                this.historyMessages.add(shortMsgItem);
                this.displayItems.add(shortMsgItem);
                this.adapter.notifyDataSetChanged();
                ((LinearLayoutManager) this.messageList.getLayoutManager()).scrollToPositionWithOffset(this.displayItems.size() - 1, 0);
            }
        }
    }

    /**
     * A ChatItem that carries a system BaseMessageBean in place of a chat bean and a TIM message;
     * it stores the bean in the baseMessage field it inherits from ChatItem.
     */
    public class MessageItem extends ChatItem {
        public MessageItem(BaseMessageBean message) {
            super(null, null);
            this.baseMessage = message;
        }

        public void setMessage(BaseMessageBean message) {
            this.baseMessage = message;
        }

        public BaseMessageBean getMessage() {
            return this.baseMessage;
        }
    }
}
