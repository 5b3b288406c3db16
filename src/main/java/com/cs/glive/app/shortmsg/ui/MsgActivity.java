/*
 * Builds the message centre list and keeps it current. onCreate hands the shared conversations
 * list to the ConversationAdapter, registers this activity with ImManager for new messages,
 * registers it with MessageManager through a weak reference, and asks FollowApi for the followed
 * ids. onDestroy removes both listeners. onResume, onNewMessages, onResult and onLoaded all call
 * refresh. refresh empties and refills conversations and strangerIds in place, so the adapter,
 * which holds the same list, only needs notifyDataSetChanged.
 */
package com.cs.glive.app.shortmsg.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.cs.glive.R;
import com.cs.glive.activity.BaseAppCompatActivity;
import com.cs.glive.activity.MessageListActivity;
import com.cs.glive.api.FollowApi;
import com.cs.glive.app.live.bean.BaseMessageBean;
import com.cs.glive.app.shortmsg.ShortMsgManager;
import com.cs.glive.app.shortmsg.adapter.ConversationAdapter;
import com.cs.glive.app.shortmsg.bean.ChatBean;
import com.cs.glive.app.shortmsg.bean.MsgConversation;
import com.cs.glive.common.level.UserProfile;
import com.cs.glive.common.stats.EventTracker;
import com.cs.glive.database.LiveDataStore;
import com.cs.glive.manager.ImManager;
import com.cs.glive.manager.MessageManager;
import com.cs.glive.network.DataResult;
import com.cs.glive.network.ResultCallback;
import com.cs.glive.view.NormalHeadLayout;
import com.cs.glive.view.dialog.CustomDialog;
import com.tencent.TIMConversation;
import com.tencent.TIMConversationType;
import com.tencent.TIMMessage;
import com.tencent.TIMMessageListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The message centre: the official account "000003" with the system messages, the event messages,
 * one row per chat with a followed user and one entry holding the strangers' chats, each with its
 * latest message and unread count. Rows are rebuilt when messages arrive.
 */
public class MsgActivity extends BaseAppCompatActivity implements NormalHeadLayout.OnNormalHeadClickListener,
        TIMMessageListener, ResultCallback, FollowApi.FollowingIdsCallback {

    /**
     * Matched against each C2C peer in refresh. That conversation never becomes a chat row or a
     * stranger.
     */
    private static final String OFFICIAL_ID = "000003";

    /**
     * Passed by reference to the adapter in onCreate. refresh must change this list rather than
     * replace it, or the adapter would keep showing the old rows.
     */
    private final List<MsgConversation> conversations = new ArrayList<>();
    /**
     * Peers that have a chat but are not followed. refresh fills this list, and it goes to
     * MsgStrangerActivity when that entry is tapped.
     */
    private final ArrayList<String> strangerIds = new ArrayList<>();
    private ConversationAdapter adapter;
    /**
     * Kept so that onDestroy removes the very reference that onCreate registered with
     * MessageManager.
     */
    private WeakReference<ResultCallback> listenerRef;
    private String entrance;
    /**
     * Stays false until FollowApi answers in onLoaded. Until then refresh gives every chat its own
     * row, because no peer can yet be told to be a stranger.
     */
    private boolean followLoaded;

    /**
     * The entrance extra is read in onCreate and passed on to ChatActivity when a chat row is
     * opened.
     */
    public static void start(Context context, String entrance) {
        Intent intent = new Intent(context, MsgActivity.class);
        intent.putExtra("entrance", entrance);
        context.startActivity(intent);
    }

    /** Messages whose read flag is still set, i.e. unread (isUnread() is true once read). */
    public static int countUnread(List<BaseMessageBean> messages) {
        // Counts the messages for which isUnread() returns false; a null list gives 0. For
        // example, flags [true, false, false] give 2.
        int count = 0;
        if (messages != null) {
            for (BaseMessageBean message : messages) {
                if (!message.isUnread()) {
                    count++;
                }
            }
        }
        return count;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msg_stranger);
        entrance = getIntent().getStringExtra("entrance");
        NormalHeadLayout headLayout = (NormalHeadLayout) findViewById(R.id.head_layout);
        headLayout.setTitle(getString(R.string.message_title));
        headLayout.setNormalHeadOnClickListener(this);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.msg_recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter reads this same list, so refresh's in-place changes show after
        // notifyDataSetChanged.
        adapter = new ConversationAdapter(this, conversations, 1);
        adapter.setListener(new ConversationAdapter.ConversationActionListener() {
            @Override
            public void onItemClick(MsgConversation conversation) {
                TIMConversation con = conversation.getConversation();
                ChatActivity.start(MsgActivity.this, con.getType(), con.getPeer(), conversation.getTitle(), 1, entrance);
            }

            @Override
            public void onOfficialItemClick(MsgConversation conversation) {
                GoLiveChatActivity.start(MsgActivity.this, 1);
                EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("c000_official_msg"));
            }

            @Override
            public void onSystemEntryClick() {
                // Passes the stranger ids that the last refresh collected.
                MsgStrangerActivity.start(MsgActivity.this, strangerIds);
            }

            @Override
            public void onStrangerEntryClick() {
                MessageListActivity.start(MsgActivity.this, "ACTIVITY", getString(R.string.item_events_message));
            }

            @Override
            public void onItemLongClick(final MsgConversation conversation) {
                // Only type 3 rows can be deleted; these are the chat rows built by chatRow. The
                // official (1), strangers (2) and events (4) rows ignore long presses.
                if (conversation.getType() != 3) {
                    return;
                }
                CustomDialog dialog = new CustomDialog(MsgActivity.this);
                dialog.show();
                dialog.setSingleChoiceItems(new String[]{getResources().getString(R.string.del_chat_conversation)}, -1, false);
                dialog.setNegativeListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        TIMConversation con = conversation.getConversation();
                        // Deletes the conversation and its local messages by type and peer, then
                        // rebuilds the list so the row disappears.
                        ImManager.deleteConversationAndLocalMsgs2(con.getType(), con.getPeer());
                        refresh();
                    }
                });
                dialog.hideButtons();
            }
        });
        recyclerView.setAdapter(adapter);
        // Any new IM message reaches onNewMessages and so causes a full refresh, until onDestroy
        // removes this listener.
        ImManager.addMessageListener2(this);
        listenerRef = new WeakReference<ResultCallback>(this);
        MessageManager.getInstance().addListener(listenerRef);
        // The answer comes back in onLoaded, which stores the ids and sets followLoaded. If it
        // comes back in onError3 instead, followLoaded stays false.
        FollowApi.getFollowingMap(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilding on each resume picks up chats that were read or deleted on the screens opened
        // from here.
        refresh();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ImManager.removeMessageListener2(this);
        MessageManager.getInstance().removeListener(listenerRef);
    }

    /** Rebuilds the rows from the conversations kept by the IM SDK and the stored messages. */
    void refresh() {
        // Both lists are cleared first because each call rebuilds them from scratch; without this,
        // rows would repeat.
        conversations.clear();
        strangerIds.clear();
        Map<String, String> followIds = ShortMsgManager.getInstance().getFollowIds();
        MsgConversation official = null;
        for (TIMConversation con : ShortMsgManager.getInstance().getConversations()) {
            // Group and other non-C2C conversations are left out entirely.
            if (con.getType() != TIMConversationType.C2C) {
                continue;
            }
            // A null result means no chat message was found.
            TIMMessage last = latestChat(con);
            // The official peer always becomes the official row, even with no chat message. Other
            // peers need a chat message. They go to strangerIds only once the follow ids are
            // loaded and do not contain them; otherwise they get a chat row. For example, with
            // followIds {a} and peers a and b, a gets a row and b becomes a stranger.
            if (OFFICIAL_ID.equals(con.getPeer())) {
                official = new MsgConversation(last == null ? null : ShortMsgManager.getInstance().parseChatBean(last), con, last);
            } else if (last != null && followLoaded && !followIds.containsKey(con.getPeer())) {
                strangerIds.add(con.getPeer());
            } else if (last != null) {
                conversations.add(chatRow(con, last));
            }
        }
        // The official row is always present, and stays empty when its conversation does not
        // exist.
        if (official == null) {
            official = new MsgConversation(null, null, null);
        }
        // Row types used here are 1 official, 2 strangers entry, 3 chat and 4 events.
        // Collections.sort then orders the rows by MsgConversation's own comparison.
        official.setType(1);
        conversations.add(official);
        MsgConversation events = new MsgConversation(null, null, null);
        events.setType(4);
        conversations.add(events);
        // The strangers entry appears only when at least one stranger was found.
        if (!strangerIds.isEmpty()) {
            MsgConversation strangers = new MsgConversation(null, null, null);
            strangers.setType(2);
            conversations.add(strangers);
        }
        Collections.sort(conversations);
        adapter.notifyDataSetChanged();
        // The blank layout is hidden on every refresh, since the official and events rows always
        // exist.
        findViewById(R.id.blank_layout).setVisibility(View.GONE);
    }

    /** The conversation's latest chat message (user action 30000), or null. */
    private static TIMMessage latestChat(TIMConversation con) {
        // A one-element array lets the anonymous callback hand its result out, because captured
        // locals must be effectively final.
        final TIMMessage[] latest = new TIMMessage[1];
        // Integer.MAX_VALUE asks for every stored message, and no starting message is given.
        con.getLocalMessage(Integer.MAX_VALUE, null, new com.tencent.TIMValueCallBack<List<TIMMessage>>() {
            @Override
            public void onError(int code, String desc) {
            }

            @Override
            public void onSuccess(List<TIMMessage> messages) {
                for (TIMMessage message : messages) {
                    ChatBean chatBean = ShortMsgManager.getInstance().parseChatBean(message);
                    // Keeps the first message, in the order returned, whose parsed action is
                    // 30000, and stops searching. Messages that parse to null are skipped.
                    if (chatBean != null && chatBean.getUserAction() == 30000) {
                        latest[0] = message;
                        return;
                    }
                }
            }
        });
        return latest[0];
    }

    /** A chat's row, named after the stored profile, else after the peer's own latest message. */
    private static MsgConversation chatRow(TIMConversation con, TIMMessage last) {
        // The row's title comes from the first source available: the peer's stored profile, then
        // the sender fields of the last message, then the bare peer id.
        ChatBean chatBean = ShortMsgManager.getInstance().parseChatBean(last);
        MsgConversation row = new MsgConversation(chatBean, con, last);
        row.setType(3);
        com.cs.glive.app.live.bean.UserProfile profile = LiveDataStore.getInstance().queryUserInfo(con.getPeer());
        if (profile != null) {
            row.setIcon(profile.getAvatar());
            row.setDefaultTitle(profile.getName());
        } else if (!UserProfile.getInstance().getUserId().equals(chatBean.getUserId())) {
            // Reached when no profile is stored and someone other than the current user sent the
            // last message. The user's own message would name the row after the user.
            row.setIcon(chatBean.getUserHeadPic());
            row.setDefaultTitle(chatBean.getNickName());
        } else {
            row.setDefaultTitle(con.getPeer());
        }
        return row;
    }

    @Override
    public boolean onNewMessages(List<TIMMessage> messages) {
        refresh();
        return false;
    }

    @Override
    public void onResult(DataResult result, int code, Object... objects) {
        // Any MessageManager result, whatever its code, rebuilds the list.
        refresh();
    }

    @Override
    public void onLoaded(Map<String, String> map) {
        // Stored in ShortMsgManager before refresh, because refresh reads the follow ids from
        // there and not from this map.
        ShortMsgManager.getInstance().setFollowIds(map);
        followLoaded = true;
        refresh();
    }

    /**
     * On failure followLoaded stays false, so every chat keeps its own row.
     */
    @Override
    public void onError3(int responseCode) {
    }

    @Override
    public void onHeadClick(NormalHeadLayout.ClickIndex clickIndex) {
        // Any head click, whatever its index, closes the screen.
        finish();
    }
}
