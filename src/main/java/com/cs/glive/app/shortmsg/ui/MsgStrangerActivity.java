/*
 * Lists the stranger chats whose peer IDs arrive in the launching intent, showing each peer's
 * latest message. On creation the views are bound, the adapter is attached and one latest message
 * is requested per C2C conversation. Each callback, success or error, adds one to pendingCount;
 * only when that count equals the number of requests does a MessageLoadTask turn the collected
 * messages into MsgConversation rows off the main thread. Those rows are merged into
 * strangerConversations, which the adapter shows and which onBannersFailed re-sorts before each
 * refresh. Long-pressing a row offers deletion, which clears the IM conversation, its preference
 * entry and the list row, and announces the removal by local broadcast.
 */
package com.cs.glive.app.shortmsg.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.cs.glive.LiveApplication;
import com.cs.glive.R;
import com.cs.glive.activity.BaseAppCompatActivity;
import com.cs.glive.app.live.bean.UserInfo;
import com.cs.glive.app.live.view.BlankLayout;
import com.cs.glive.app.shortmsg.ShortMsgManager;
import com.cs.glive.app.shortmsg.adapter.ConversationAdapter;
import com.cs.glive.app.shortmsg.bean.ChatBean;
import com.cs.glive.app.shortmsg.bean.MsgConversation;
import com.cs.glive.common.level.UserProfile;
import com.cs.glive.common.stats.EventTracker;
import com.cs.glive.database.LiveDataStore;
import com.cs.glive.manager.ImManager;
import com.cs.glive.utils.LogUtils;
import com.cs.glive.utils.PrefsHelper;
import com.cs.glive.view.NormalHeadLayout;
import com.cs.glive.view.dialog.CustomDialog;
import com.tencent.TIMConversation;
import com.tencent.TIMConversationType;
import com.tencent.TIMMessage;
import com.tencent.TIMValueCallBack;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Acts as its own header listener, so tapping the header closes the screen.
 */
public class MsgStrangerActivity extends BaseAppCompatActivity implements NormalHeadLayout.OnNormalHeadClickListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msg_stranger);
        // Order matters: views must be bound before getPresenter attaches the adapter, and the
        // adapter must exist before initListeners sets its listener.
        onFansGiftReceived();
        getPresenter();
        initListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-sorts and redraws whenever the screen becomes visible again.
        onBannersFailed();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void finish() {
        // Cancelling keeps a pending load from merging rows after the screen closes; the task is
        // only created once every message request has answered, so it may still be null here.
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        super.finish();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    private static final String TAG = "MsgStrangerActivity";
    private ConversationAdapter adapter;
    private List<MsgConversation> strangerConversations;

    private BlankLayout blankLayout;
    private RecyclerView msgRecyclerView;

    private int pendingCount;
    private MessageLoadTask loadTask;
    private List<TIMMessage> messages = new ArrayList<>();
    private List<String> conversationIds;

    /**
     * The IDs are stored under the same "conversation_id" key that getPresenter reads back.
     */
    public static void start(Context context, ArrayList<String> ids) {
        Intent intent = new Intent(context, MsgStrangerActivity.class);
        intent.putStringArrayListExtra("conversation_id", ids);
        context.startActivity(intent);
    }

    private void onFansGiftReceived() {
        msgRecyclerView = (RecyclerView) findViewById(R.id.msg_recyclerview);
        blankLayout = (BlankLayout) findViewById(R.id.blank_layout);
    }

    private void getPresenter() {
        conversationIds = getIntent().getStringArrayListExtra("conversation_id");
        strangerConversations = new ArrayList<>();

        adapter = new ConversationAdapter(this,strangerConversations, 2);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        msgRecyclerView.setLayoutManager(layoutManager);
        msgRecyclerView.setAdapter(adapter);
        // The blank view is decided from the requested ID count, before any message has loaded;
        // with no IDs the no-strangers picture shows at once.
        updateEmptyView(conversationIds.size());
        loadLatestMessages();
    }

    private void initListeners() {
        NormalHeadLayout headLayout = (NormalHeadLayout) findViewById(R.id.head_layout);
        headLayout.setNormalHeadOnClickListener(this);
        adapter.setListener(new ConversationAdapter.ConversationActionListener() {
            @Override
            public void onSystemEntryClick() {
                // Reopens this screen with the peers currently listed, e.g. three rows give a new
                // instance launched with those three peer IDs.
                ArrayList<String> ids = new ArrayList<>();
                for (int i = 0; i < strangerConversations.size(); i++) {
                    ids.add(strangerConversations.get(i).getConversation().getPeer());
                }
                start(MsgStrangerActivity.this, ids);
            }

            @Override
            public void onStrangerEntryClick() {
            }


            @Override
            public void onItemLongClick(final MsgConversation conversation) {
                // Only type 3 rows, the kind addConversation builds, offer deletion; other long
                // presses do nothing.
                if (conversation.getType() == 3) {
                    CustomDialog dialog = new CustomDialog(MsgStrangerActivity.this);
                    dialog.show();
                    dialog.setSingleChoiceItems(new String[]{getResources().getString(R.string.del_chat_conversation)}, -1, false);
                    dialog.setNegativeListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The unread count is read here, before the conversation and its local
                            // messages are deleted on the next line.
                            sendDeleteBroadcast(conversation.getChatBean().getUserId(),conversation.getConversation().getUnreadMessageNum());
                            ImManager.deleteConversationAndLocalMsgs2(conversation.getConversation().getType(), conversation.getConversation().getPeer());
                            // Drops this peer's key from the preferences named after the signed-in
                            // user's ID.
                            PrefsHelper.getInstance("stranger_chat_" + UserProfile.getInstance().getUserId()).remove(new String[]{conversation.getConversation().getPeer()});
                            strangerConversations.remove(conversation);
                            onBannersFailed();
                            // Unlike the initial check, the blank view now follows the rows
                            // actually left.
                            updateEmptyView(strangerConversations.size());
                        }
                    });
                    dialog.hideButtons();
                }
            }
            @Override
            public void onItemClick(MsgConversation conversation) {
                TIMConversation con = conversation.getConversation();
                ChatActivity.start(MsgStrangerActivity.this, con.getType(), con.getPeer(),2,"3");
            }

            @Override
            public void onOfficialItemClick(MsgConversation conversation) {
                GoLiveChatActivity.start(MsgStrangerActivity.this, 1);
                EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("c000_official_msg"));
            }
        });
    }

    /**
     * Notifies other components in this process through LocalBroadcastManager; receivers get the
     * user ID and the unread count removed with it.
     */
    private void sendDeleteBroadcast(String userId, long unreadCount) {
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(LiveApplication.getInstance());
        Intent intent = new Intent("com.cs.glive.action.stranger_chat_delete");
        intent.putExtra("user_id", userId);
        intent.putExtra("stranger_msg_unread",unreadCount);
        manager.sendBroadcast(intent);
    }

    private void loadLatestMessages() {
        List<TIMConversation> timConversations = new ArrayList<>();
        final List<TIMConversation> peerConversations = new ArrayList<>();
        for (String id : conversationIds) {
            timConversations.add(ImManager.getConversation2(TIMConversationType.C2C, id));
        }
        for (TIMConversation conversation : timConversations) {
            // Only C2C conversations are queried, so peerConversations.size() is the number of
            // callbacks the counter waits for.
            if (conversation.getType() != TIMConversationType.C2C) {
                //the conversation is not a C2C conversation.
                continue;
            }
            peerConversations.add(conversation);
        }
        for (int i = 0; i < peerConversations.size(); i++) {
            // Requests one message per conversation; the callbacks may return in any order.
            peerConversations.get(i).getMessage(1, null, new TIMValueCallBack<List<TIMMessage>>() {
                @Override
                public void onSuccess(List<TIMMessage> timMessages) {
                    handleMessages(timMessages);
                }

                @Override
                public void onError(int i, String s) {
                    LogUtils.logError(TAG, "get message error" + s);
                    // A failure still counts as an answer, so one failing conversation does not
                    // block the load: with 4 requests, 3 successes and 1 error still reach 4 and
                    // start the task.
                    pendingCount++;
                    if (pendingCount == peerConversations.size()) {
                        LogUtils.logInfo(TAG, "onError execute");
                        loadTask = new MessageLoadTask();
                        loadTask.execute();
                    }
                }

                public void handleMessages(List<TIMMessage> messages) {
                    pendingCount++;
                    // An empty result adds nothing but is still counted, so the task may build
                    // fewer rows than there were IDs.
                    if (messages.size() > 0) {
                        MsgStrangerActivity.this.messages.add(messages.get(0));
                    }
                    // pendingCount is never reset, so this match starts the task for the one batch
                    // requested in onCreate.
                    if (pendingCount == peerConversations.size()) {
                        LogUtils.logInfo(TAG, "onSuccess execute");
                        loadTask = new MessageLoadTask();
                        loadTask.execute();
                    }
                }
            });

        }
    }

    /**
     * INVISIBLE rather than GONE keeps the blank layout's space when hidden.
     */
    private void updateEmptyView(int dataCount) {
        if (dataCount > 0) {
            blankLayout.setVisibility(View.INVISIBLE);
        } else {
            blankLayout.updateBackground(R.drawable.img_blank_norecord, R.string.no_strangers_msg);
            blankLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds rows off the main thread from the collected messages, then merges them into the
     * displayed list on the main thread.
     */
    private class MessageLoadTask extends AsyncTask<Integer, Void, List<MsgConversation>> {
        @Override
        protected void onPreExecute() {

        }

        @Override
        protected List<MsgConversation> doInBackground(Integer... params) {
            return buildBeans(params);
        }

        @Override
        protected void onPostExecute(List<MsgConversation> beans) {
            showBeans(beans);
        }

        protected List<MsgConversation> buildBeans(Integer... params) {
            List<MsgConversation> ret = new ArrayList<>();
            if (messages != null) {
                for (TIMMessage message : messages) {
                    // Checked per message so a cancel from finish stops the loop early, returning
                    // the rows built so far.
                    if (isCancelled()) {
                        LogUtils.logInfo(TAG, "doInBackground Cancelled");
                        break;
                    }
                    addConversation(message, ret);
                }
                return ret;
            }
            return ret;
        }

        protected void showBeans(List<MsgConversation> beans) {
            if (isCancelled()) {
                LogUtils.logInfo(TAG, "onPostExecute Cancelled");
                return;
            }
            LogUtils.logInfo(TAG, "onPostExecute");
            // New rows are appended and the whole list is then sorted, so the order in which
            // callbacks arrived does not decide row order.
            strangerConversations.addAll(beans);
            onBannersFailed();
        }
    }

    private void addConversation(TIMMessage message, List<MsgConversation> targetList) {
        if (message == null) {
            return;
        }
        final ChatBean chatBean = ShortMsgManager.getInstance().parseChatBean(message);
        if(chatBean == null) return;
        // Only messages with user action 30000 become rows; a peer whose latest message has
        // another action stays unlisted.
        if (chatBean.getUserAction() == 30000) {
            MsgConversation conversation = new MsgConversation(chatBean,message.getConversation(),message);
            com.cs.glive.app.live.bean.UserProfile profile = LiveDataStore.getInstance().queryUserInfo(message.getConversation().getPeer());
            // Title and icon come first from the locally stored profile of the peer; failing that,
            // from the message when the peer sent it; if the current user sent it, the title falls
            // back to the raw peer ID and no icon is set.
            if (profile != null) {
                conversation.setIcon(profile.getAvatar());
                conversation.setDefaultTitle(profile.getName());
            } else {
                if (!UserProfile.getInstance().getUserId().equals(chatBean.getUserId())) {
                    conversation.setIcon(chatBean.getUserHeadPic());
                    conversation.setDefaultTitle(chatBean.getNickName());
                } else {
                    conversation.setDefaultTitle(message.getConversation().getPeer());
                }
            }

            // The summary holds a badge icon: the stored profile's badge when non-empty, else the
            // sender's title icon if the peer sent the message, else the bean's user title icon.
            if (profile != null && !TextUtils.isEmpty(profile.getBadgeIcon())) {
                conversation.setSummary(profile.getBadgeIcon());
            } else {
                if (!UserProfile.getInstance().getUserId().equals(chatBean.getUserId())) {
                    conversation.setSummary(chatBean.getSenderTitleIcon());
                } else {
                    conversation.setSummary(chatBean.getUserTitleIcon());
                }
            }

            // Removes an earlier type 3 row for the same peer, first match only, so merging does
            // not add a second row for that peer.
            Iterator<MsgConversation> iterator = strangerConversations.iterator();
            while (iterator.hasNext()) {
                MsgConversation con = iterator.next();
                if (con.getType() == 3 && con.getConversation().getPeer().equals(message.getConversation().getPeer())) {
                    iterator.remove();
                    break;
                }
            }
            conversation.setType(3);
            // MessageLoadTask passes its own list, so rows reach the displayed list only when the
            // task posts; a null target adds straight to the displayed list.
            if (targetList != null) {
                targetList.add(conversation);
            }else {
                strangerConversations.add(conversation);
            }
        }

    }


    @Override
    public void onHeadClick(NormalHeadLayout.ClickIndex clickIndex) {
        finish();
    }

    public void onBannersFailed() {
        // Sorts by MsgConversation's own ordering before redrawing.
        Collections.sort(strangerConversations);
        adapter.notifyDataSetChanged();
    }
}
