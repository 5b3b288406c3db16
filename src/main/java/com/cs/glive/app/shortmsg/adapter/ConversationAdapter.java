/*
 * RecyclerView adapter for the conversation list, where each row binds one MsgConversation from
 * the list given to the constructor. The numeric conversation type picks both the badge a row
 * shows and which listener callback a tap reaches. Long presses go to a single callback for every
 * type. The listener is optional, and each call checks it for null.
 */
package com.cs.glive.app.shortmsg.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cs.glive.R;
import com.cs.glive.app.shortmsg.bean.MsgConversation;
import com.cs.glive.utils.ImageLoader;
import com.cs.glive.utils.TimeFormatUtils;

import java.util.List;

public class ConversationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    private List<MsgConversation> conversations;
    private Context context;
    private int layoutMode;
    private ConversationActionListener listener;

    /**
     * The list is held by reference, so the caller must notify the adapter after changing it.
     */
    public ConversationAdapter(Context context, List<MsgConversation> conversations, int mode) {
        this.conversations = conversations;
        this.context = context;
        this.layoutMode = mode;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_conversation, parent, false);
        return new ConversationViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof ConversationViewHolder) {
            ((ConversationViewHolder) holder).bindConversation(conversations.get(position));
        }
    }

    @Override
    public int getItemCount() {
        return conversations.size();
    }

    public void setListener(ConversationActionListener listener) {
        this.listener = listener;
    }

    public class ConversationViewHolder extends RecyclerView.ViewHolder {
        View rootView;
        ImageView avatarView;
        TextView nameView;
        TextView lastMessageView;
        TextView unreadView;
        TextView timeView;
        ImageView officialBadgeView;

        public ConversationViewHolder(View view) {
            super(view);
            rootView = view;
            avatarView = (ImageView) view.findViewById(R.id.conversation_head);
            nameView = (TextView) view.findViewById(R.id.conversation_name);
            lastMessageView = (TextView) view.findViewById(R.id.conversation_last_message);
            unreadView = (TextView) view.findViewById(R.id.tv_unread_count);
            timeView = (TextView) view.findViewById(R.id.conversation_last_message_time);
            officialBadgeView = (ImageView) view.findViewById(R.id.ic_officialaccent);
        }

        public void bindConversation(final MsgConversation conversation) {

            // The avatar is loaded rounded at 40dp converted to pixels, with the default circle
            // drawable as placeholder.
            ImageLoader.loadRoundedObjectImage(context,
                    conversation.getIcon(), R.drawable.circle_avatar_default,
                    avatarView, com.gau.go.gostaticsdk.utils.ScreenUtil.dip2px(40.0F));

            nameView.setText(conversation.getTitle());
            lastMessageView.setText(conversation.getContent());
            timeView.setText(TimeFormatUtils.formatChatTime(conversation.getSortTime()));
            // INVISIBLE rather than GONE keeps the badge's space, so the row does not shift when
            // the count drops to zero.
            if (conversation.getUnreadCount() <= 0) unreadView.setVisibility(View.INVISIBLE);
            else unreadView.setVisibility(View.VISIBLE);

            // Type 1 uses the bundled official badge, types 2 and 3 load the badge image from
            // getSummary(), and any other type hides it.
            if (conversation.getType() == 1) {
                officialBadgeView.setVisibility(View.VISIBLE);
                officialBadgeView.setImageResource(R.drawable.ic_officialaccent);
            } else if (conversation.getType() == 3 || conversation.getType() == 2) {
                officialBadgeView.setVisibility(View.VISIBLE);
                ImageLoader.loadImage(context, conversation.getSummary(), officialBadgeView);
            } else {
                officialBadgeView.setVisibility(View.GONE);
            }

            // Counts above 99 are capped: 150 shows "99", while 7 shows "7".
            String unread = conversation.getUnreadCount() > 99 ? "99" : String.valueOf(conversation.getUnreadCount());
            unreadView.setText(unread);

            // Returning true consumes the long press, so the click handler does not also fire.
            rootView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    if (listener != null) listener.onItemLongClick(conversation);
                    return true;
                }
            });

            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Types 1 to 4 map to the official, system entry, normal chat and stranger
                    // entry callbacks, and other types ignore taps.
                    switch (conversation.getType()) {
                        case 1:
                            if (listener != null) listener.onOfficialItemClick(conversation);
                            break;
                        case 2:
                            if (listener != null) listener.onSystemEntryClick();
                            break;
                        case 3:
                            if (listener != null) listener.onItemClick(conversation);
                            break;
                        case 4:
                            if (listener != null) listener.onStrangerEntryClick();
                            break;
                    }
                }
            });
        }
    }

    public interface ConversationActionListener {
        void onItemClick(MsgConversation conversation);
        void onOfficialItemClick(MsgConversation conversation);
        void onSystemEntryClick();
        void onStrangerEntryClick();
        void onItemLongClick(MsgConversation conversation);
    }
}
