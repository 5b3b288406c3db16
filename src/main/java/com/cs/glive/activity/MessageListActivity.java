/*
 * Lists the messages of one sender or category, keyed by the "sendid" extra, and lets the user
 * select and delete them. Messages come from the MessageManager singleton. The activity registers
 * itself as a listener through a weak reference and reloads the list whenever a result arrives for
 * its sendId or for no id. The adapter owns the selection mode; the back key and the header button
 * leave selection mode before leaving the screen.
 */
package com.cs.glive.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.Html;
import android.view.View;

import com.cs.glive.R;
import com.cs.glive.app.live.adapter.MessageAdapter;
import com.cs.glive.app.live.view.BlankLayout;
import com.cs.glive.common.stats.EventTracker;
import com.cs.glive.manager.MessageManager;
import com.cs.glive.network.DataResult;
import com.cs.glive.network.ResultCallback;
import com.cs.glive.utils.LogUtils;
import com.cs.glive.view.NormalHeadLayout;

import java.lang.ref.WeakReference;

public class MessageListActivity extends BaseAppCompatActivity implements View.OnClickListener,
        ResultCallback, NormalHeadLayout.OnNormalHeadClickListener {

    private NormalHeadLayout headLayout;
    private BlankLayout blankLayout;
    private View delButton;
    private RecyclerView messageList;
    private View delLayout;
    private MessageAdapter adapter;
    /**
     * Kept as a field so onDestroy can remove the same reference that onCreate registered.
     */
    private WeakReference<ResultCallback> listenerRef;
    private String sendId;
    private String sendName;

    /**
     * Adds FLAG_ACTIVITY_NEW_TASK when called from a non-activity context, which Android needs
     * when starting an activity from outside one.
     */
    public static void start(Context context, String sendid, String sendName) {
        Intent intent = new Intent(context, MessageListActivity.class);
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra("sendid", sendid);
        intent.putExtra("send_name", sendName);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_list);
        headLayout = (NormalHeadLayout) findViewById(R.id.head_layout);
        headLayout.setNormalHeadOnClickListener(this);
        headLayout.setTitle(getString(R.string.message_title));
        messageList = (RecyclerView) findViewById(R.id.message_list);
        delButton = findViewById(R.id.del_btn);
        headLayout.setColorFilter(0xff000000);
        delLayout = findViewById(R.id.del_layout);
        blankLayout = (BlankLayout) findViewById(R.id.blank_layout);
        delButton.setOnClickListener(this);
        RecyclerView.LayoutManager listLayoutManager = new LinearLayoutManager(this);
        ((SimpleItemAnimator) messageList.getItemAnimator()).setSupportsChangeAnimations(false);
        messageList.setLayoutManager(listLayoutManager);
        adapter = new MessageAdapter(this, null, false);
        messageList.setAdapter(adapter);
        // Runs after the adapter and layout manager are set, because loading the messages uses
        // both.
        readIntent(getIntent());
        listenerRef = new WeakReference<ResultCallback>(this);
        MessageManager.getInstance().addListener(listenerRef);
    }

    /**
     * Refreshes the header for the adapter's mode: in selection mode the title shows the count
     * from getMessageCount, the delete bar is shown and the icon becomes a close button; otherwise
     * the sender name and back icon come back.
     */
    public void onBannersFailed() {
        if (adapter.isSelectMode()) {
            int size = adapter.getMessageCount();
            String txt = String.format(getResources().getString(R.string.del_msg_title), size);
            headLayout.setTitle(Html.fromHtml(txt));
            delLayout.setVisibility(View.VISIBLE);
            headLayout.setIcons(R.drawable.ic_common_close, 0);
        } else {
            headLayout.setIcons(R.drawable.ic_common_back, 0);
            headLayout.setTitle(sendName);
            delLayout.setVisibility(View.GONE);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * A missing "sendid" closes the screen. The list reloads only when the id differs from the
     * current one; sendId starts null, so the first call always loads.
     */
    private void readIntent(Intent intent) {
        String sendid = intent.getStringExtra("sendid");
        if (sendid == null) {
            finish();
            return;
        }
        if (!sendid.equals(this.sendId)) {
            this.sendId = sendid;
            onFansGiftReceived();
        }
        sendName = intent.getStringExtra("send_name");
        if (headLayout != null) {
            headLayout.setTitle(sendName);
        }
    }

    private void onFansGiftReceived() {
        MessageManager mm = MessageManager.getInstance();
        // The last visible position is passed to the adapter along with the messages and the
        // hasMore flag.
        int first = ((LinearLayoutManager) messageList.getLayoutManager()).findLastVisibleItemPosition();
        adapter.setMessages(mm.getMessagesByType(sendId), mm.hasMore(sendId), first, messageList);
        getPresenter();
    }

    /**
     * With no messages a blank view is shown, with its own picture and text for "ACTIVITY" and
     * "USER". Other ids keep the blank view's current background.
     */
    private void getPresenter() {
        if (MessageManager.getInstance().getMessagesByType(sendId).size() <= 0) {
            if ("ACTIVITY".equals(sendId)) {
                blankLayout.updateBackground(R.drawable.img_blank_nolive, R.string
                        .no_have_new_event);
            } else if ("USER".equals(sendId)) {
                blankLayout.updateBackground(R.drawable.img_blank_follower, R.string
                        .no_have_new_follow);
            }
            blankLayout.setVisibility(View.VISIBLE);
        } else {
            blankLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResult(DataResult result, int source, Object... params) {
        LogUtils.logError("MessageManager", "onLoadFinish");
        // A null first parameter applies to every list, so it also triggers a reload.
        if (params[0] == null || sendId.equals(params[0])) {
            onFansGiftReceived();
        }
    }

    @Override
    public void onBackPressed() {
        if (adapter.isSelectMode()) {
            // The first back press only leaves selection mode.
            adapter.setSelectMode(false, true);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onHeadClick(NormalHeadLayout.ClickIndex index) {
        onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MessageManager.getInstance().removeListener(listenerRef);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.del_btn) {
            adapter.refreshMessages();
            // The analytics entrance code depends on the list: "11" for ACTIVITY, "9" for SYSTEM,
            // "10" for everything else.
            String popNum = "10";
            if (sendId.equals("ACTIVITY")) {
                popNum = "11";
            } else if (sendId.equals("SYSTEM")) {
                popNum = "9";
            }
            EventTracker.getInstance().upload(new EventTracker.AnalyticsEvent("t000_news_delete").setEntrance(popNum));
        }
    }

    /**
     * Asks the manager for the next page; the new messages arrive through onResult.
     */
    public void onComplete() {
        MessageManager.getInstance().loadMore(sendId);
    }
}
