/*
 * Keeps a scrolling list of live room chat messages and copies each accepted message into a
 * separate SelectedTextView. showUserDialog is the entry point: it drops message types that
 * isDisplayable rejects, trims the list once it grows past 1000 entries, appends the message,
 * scrolls to the end and rebinds the text view. Both the list rows and the text view are rendered
 * through bindMessage, inherited from ChatMessageAdapter. The message type is read from
 * RoomInfo.getUnreadCount throughout.
 */
package com.cs.glive.app.live.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cs.glive.R;
import com.cs.glive.activity.LivePublisherActivity;
import com.cs.glive.app.live.bean.RoomInfo;
import com.cs.glive.utils.TextHelper;
import com.cs.glive.view.LevelGameTextView;
import com.cs.glive.view.widget.SelectedTextView;
import com.gau.go.gostaticsdk.util.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

public class FloatChatAdapter extends ChatMessageAdapter {
    private final LayoutInflater inflater;
    /**
     * Owned by this adapter and grown only through showUserDialog.
     */
    private List<RoomInfo> messages;
    private SelectedTextView chatView;
    private RecyclerView recyclerView;

    public FloatChatAdapter(Context context, RecyclerView recyclerView, SelectedTextView chatView, String anchorId) {
        // The context must be a LivePublisherActivity, or this cast throws ClassCastException.
        super((LivePublisherActivity)context, anchorId);
        this.inflater = LayoutInflater.from(context);
        this.messages = new ArrayList<>();
        this.recyclerView = recyclerView;
        this.chatView = chatView;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View v;
        // getItemViewType returns only 0 or 1, and both use the item_float_chat layout.
        switch (viewType) {
            case 0:
            case 1: {
                v = inflater.inflate(R.layout.item_float_chat, parent, false);
                return new ChatMessageHolder(v);
            }
        }

        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        RoomInfo roomInfo = messages.get(position);
        if (holder instanceof ChatMessageHolder) {
            ((ChatMessageHolder)holder).bindMessage(roomInfo);
        }
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    @Override
    public int getItemViewType(int position) {
        RoomInfo roomInfo = messages.get(position);
        int type = roomInfo.getUnreadCount();
        // Type 4 maps to view type 1, and every other type maps to 0.
        return type != 4 ? 0 : 1;
    }

    public void showUserDialog(RoomInfo roomInfo) {
        if (roomInfo == null) {
            return;
        }

        if (!isDisplayable(roomInfo)) {
            return;
        }

        // Trimming starts once the list is past 1000 and stops at 900, so with 1001 messages the
        // 101 oldest are removed and the new one makes 901. Each removal is notified at index 0 so
        // the adapter stays in step with the list.
        if (messages.size() > 1000) {
            while (messages.size() > 900) {
                messages.remove(0);
                notifyItemRemoved(0);
            }
        }

        messages.add(roomInfo);
        notifyItemInserted(messages.size() - 1);

        if (messages.size() > 0) {
            // Requires a LinearLayoutManager on the RecyclerView; the newest row is scrolled into
            // place with offset 0.
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            layoutManager.scrollToPositionWithOffset(messages.size() - 1, 0);
        }

        // The text view shows only the latest message, bound with null passed for the other views.
        showInChatView(roomInfo);
    }

    /**
     * 显示哪些消息在text view中
     */
    private static final int IS_SHOW_CHAT = 0;
    private static final int IS_SHOW_JOIN_GIFT_SYSTEM = -1;
    private static final int IS_SHOW_GREEN_CUSTOM = 21;
    private static final int IS_SHOW_ORANGE_CUSTOM = 22;
    private static final int IS_SHOW_WATCH_CUSTOM = 4;



    private boolean isDisplayable(RoomInfo roomInfo) {
        boolean show = false;
        int type = roomInfo.getUnreadCount();
        // Types 0, -1, 4, 21 and 22 are shown; any other type returns false.
        switch (type) {
            case IS_SHOW_CHAT:
            case IS_SHOW_JOIN_GIFT_SYSTEM:
            case IS_SHOW_GREEN_CUSTOM:
            case IS_SHOW_WATCH_CUSTOM:
            case IS_SHOW_ORANGE_CUSTOM:
                show = true;
                break;
        }

        return show;
    }

    private void showInChatView(RoomInfo roomInfo) {
        // Without a chat view, the message is only added to the list.
        if (chatView == null) {
            return;
        }

        bindMessage(roomInfo, null, null, null, chatView, true);
    }

    private class ChatMessageHolder extends RecyclerView.ViewHolder {
        private TextView messageText;
        private LevelGameTextView levelView;

        ChatMessageHolder(View itemView) {
            super(itemView);
            levelView = (LevelGameTextView) itemView.findViewById(R.id.level);
            messageText = (TextView) itemView.findViewById(R.id.text);
        }

        private void bindMessage(RoomInfo roomInfo) {
            levelView.setLevel(roomInfo.getLevel());

            // The margin starts at zero and gains 20 dp when the level badge is visible, leaving
            // room for it.
            int margin = ScreenUtil.dpToPx(0.0F);
            if (roomInfo.getLevel() <= 0) {
                levelView.setVisibility(View.GONE);
            } else {
                levelView.setVisibility(View.VISIBLE);
                margin += ScreenUtil.dpToPx(20.0F);
            }
            // The string from TextHelper.buildSpaces for 12 dp and that margin is stored on the
            // message before the shared bindMessage renders it.
            roomInfo.setExtra(TextHelper.buildSpaces(ScreenUtil.dpToPx(12.0F), margin));
            // LinkMovementMethod makes clickable spans respond to taps, and the transparent
            // highlight color hides the tap background.
            messageText.setMovementMethod(LinkMovementMethod.getInstance());
            messageText.setHighlightColor(Color.TRANSPARENT);
            FloatChatAdapter.this.bindMessage(roomInfo, null, null, levelView, messageText, true);
        }
    }
}
