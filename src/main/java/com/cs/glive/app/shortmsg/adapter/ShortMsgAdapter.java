/*
 * Chat screen adapter that mixes IM chat rows and system notice rows in one list of ChatItem.
 * getType2 selects the layout: own messages, other users' messages, or one of three notice layouts
 * reused from MessageAdapter's holders. Chat rows read text and avatar from the item's ChatBean
 * and their time from the TIM message, while notice rows read a BaseMessageBean from
 * GoLiveChatActivity.MessageItem. A row shows its time header only when its item reports
 * isExpired. Long-pressing a row opens a delete dialog that removes either the IM message or the
 * notice through MessageManager.
 */
package com.cs.glive.app.shortmsg.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cs.glive.R;
import com.cs.glive.activity.UserProfileActivity;
import com.cs.glive.app.live.adapter.MessageAdapter;
import com.cs.glive.app.live.bean.BaseMessageBean;
import com.cs.glive.app.live.bean.UserInfo;
import com.cs.glive.app.shortmsg.bean.ChatItem;
import com.cs.glive.app.shortmsg.ui.GoLiveChatActivity;
import com.cs.glive.common.level.UserProfile;
import com.cs.glive.common.stats.EventTracker;
import com.cs.glive.database.LiveDataStore;
import com.cs.glive.manager.MessageManager;
import com.cs.glive.utils.CommonUtils;
import com.cs.glive.utils.ImageLoader;
import com.cs.glive.utils.TimeFormatUtils;
import com.cs.glive.utils.ToastUtils;
import com.cs.glive.view.dialog.CustomDialog;
import com.tencent.TIMMessage;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ShortMsgAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    private Context context;
    private LayoutInflater inflater;
    private SimpleDateFormat timeFormat;
    private List<ChatItem> messages;

    private String keyword;
    /**
     * 12dp converted to pixels once, when the class loads, for use by applyMargins.
     */
    private static final int itemMargin = com.gau.go.gostaticsdk.utils.ScreenUtil.dip2px(12.0F);

    /**
     * Rebinds every row, because rows from other users use the keyword when binding their title
     * icon.
     */
    public void setKeyword(String keyword) {
        this.keyword = keyword;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // The item's type value doubles as the RecyclerView view type matched in
        // onCreateViewHolder.
        return messages.get(position).getType2();
    }

    public ShortMsgAdapter(Context context, List<ChatItem> messages) {
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        // Date-only pattern for the notice rows' own time field; the header above each row uses
        // TimeFormatUtils instead.
        timeFormat = new SimpleDateFormat("yyyy/MM/dd");
        this.messages = messages;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        // 3 is an own message, 2 another user's and 4 a normal notice. 5 and 6 share
        // SimpleMessageHolder and differ only in layout.
        switch (viewType) {
            case 3: {
                final View view = inflater.inflate(R.layout.item_msg_chat_me, parent, false);
                viewHolder = new SelfMessageViewHolder(view);
                break;
            }
            case 2: {
                final View view = inflater.inflate(R.layout.item_msg_chat_other, parent, false);
                viewHolder = new OtherMessageViewHolder(view);
                break;
            }
            case 4: {
                final View view = inflater.inflate(R.layout.msg_item_normal, parent, false);
                viewHolder = new MessageAdapter.MessageHolder(view);
                break;
            }
            case 5: {
                final View view = inflater.inflate(R.layout.msg_item_simple, parent, false);
                viewHolder = new MessageAdapter.SimpleMessageHolder(view);
                break;
            }
            case 6: {
                final View view = inflater.inflate(R.layout.msg_item_with_banner, parent, false);
                viewHolder = new MessageAdapter.SimpleMessageHolder(view);
                break;
            }
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final ChatItem chatItem = messages.get(position);
        // Only notice items carry a BaseMessageBean; for chat rows it stays null and is not read.
        BaseMessageBean messageBean = null;
        if (chatItem instanceof GoLiveChatActivity.MessageItem) {
            messageBean = ((GoLiveChatActivity.MessageItem) messages.get(position)).getMessage();
        }
        if (holder instanceof SelfMessageViewHolder) {
            final SelfMessageViewHolder viewHolder = ((SelfMessageViewHolder) holder);
            viewHolder.bindMessage(messages.get(position), position);
        } else if (holder instanceof OtherMessageViewHolder) {
            final OtherMessageViewHolder viewHolder = ((OtherMessageViewHolder) holder);
            viewHolder.bindMessage(messages.get(position), position, keyword);
        } else if (holder instanceof MessageAdapter.MessageHolder){
            // Copied into a final local so the click listener can capture it.
            final BaseMessageBean finalMessageBean = messageBean;
            final MessageAdapter.MessageHolder viewHolder = ((MessageAdapter.MessageHolder) holder);
            // Title and content are HTML strings, and empty values set empty text without parsing.
            viewHolder.titleText.setText(TextUtils.isEmpty(messageBean.getTitle())?
                    "" : Html.fromHtml(messageBean.getTitle()));
            viewHolder.contentText.setText(TextUtils.isEmpty(messageBean.getFormattedContent())?
                    "" : Html.fromHtml(messageBean.getFormattedContent()));
            viewHolder.timeText.setText(timeFormat.format(
                    new Date(messageBean.getTimestamp())));
            ImageLoader.loadResImage(context, R.drawable.ic_notify_golive, viewHolder.iconView);
            viewHolder.selectIcon.setVisibility(View.GONE);
            viewHolder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    handleMessageClick(finalMessageBean);
                }
            });
            // The header is visible only when isExpired is true, but its text is set either way.
            viewHolder.itemTimeText.setVisibility(chatItem.isExpired()? View.VISIBLE : View.GONE);
            viewHolder.itemTimeText.setText(TimeFormatUtils.formatChatTimeWithYesterday(chatItem.getTimestamp()));
            // Returning false leaves the long press unconsumed, so Android can also run the row's
            // click handler when the finger lifts.
            viewHolder.rootView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    showDeleteDialog(chatItem);
                    return false;
                }
            });
            // Notice rows also get a bottom margin, and the first row gets a top margin.
            applyMargins(viewHolder.itemTimeText, position, true);
        } else if (holder instanceof MessageAdapter.SimpleMessageHolder) {
            final MessageAdapter.SimpleMessageHolder viewHolder = ((MessageAdapter.SimpleMessageHolder) holder);

            // The null checks let one holder class serve layouts that lack a title, time or banner
            // view.
            if (viewHolder.titleText != null) {
                viewHolder.titleText.setText(TextUtils.isEmpty(messageBean.getTitle())?
                        "" : Html.fromHtml(messageBean.getTitle()));
            }
            viewHolder.contentText.setText(TextUtils.isEmpty(messageBean.getFormattedContent())?
                    "" : Html.fromHtml(messageBean.getFormattedContent()));
            if (viewHolder.timeText != null) {
                viewHolder.timeText.setText(timeFormat.format(
                        new Date(messageBean.getTimestamp())));
            }
            ImageLoader.loadResImage(context, R.drawable.ic_notify_golive, viewHolder.iconView);
            if (viewHolder.bannerView != null) {
                CommonUtils.loadImage((Activity) context, viewHolder.bannerView, messageBean.getBanner(), R.drawable.banner_default);
            }
            // The view is hidden when the label is empty, and otherwise shows the label with " >"
            // appended.
            viewHolder.buttonText.setVisibility(TextUtils.isEmpty(messageBean.getOkButtonText()) ? View.GONE : View.VISIBLE);
            viewHolder.buttonText.setText(messageBean.getOkButtonText() + " >");
            viewHolder.selectIcon.setVisibility(View.GONE);

            final BaseMessageBean finalMessageBean = messageBean;
            viewHolder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    handleMessageClick(finalMessageBean);
                }
            });

            viewHolder.itemTimeText.setVisibility(chatItem.isExpired()? View.VISIBLE : View.GONE);
            viewHolder.itemTimeText.setText(TimeFormatUtils.formatChatTimeWithYesterday(chatItem.getTimestamp()));
            viewHolder.rootView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    showDeleteDialog(chatItem);
                    return false;
                }
            });
            applyMargins(viewHolder.itemTimeText, position, true);
        }
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    /**
     * The single delete entry is handled by the negative listener registered below.
     */
    private void showDeleteDialog(final ChatItem chatItem) {
        final CustomDialog customDialog = new CustomDialog(context);
        customDialog.show();
        customDialog.setSingleChoiceItems(new String[]{context.getResources().getString(R.string.tip_msg_delete)}, -1, false);
        customDialog.setNegativeListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                TIMMessage timMessage = chatItem.getTimMessage();
                // A notice item without a TIM message is removed through MessageManager and leaves
                // this list unchanged. Every other item must have a TIM message: remove() is
                // called on it, then the row is dropped from the shared list and the whole list is
                // redrawn.
                if (timMessage == null && chatItem instanceof GoLiveChatActivity.MessageItem) {
                    BaseMessageBean message = ((GoLiveChatActivity.MessageItem) chatItem).getMessage();
                    if (message != null) {
                        ArrayList<BaseMessageBean> messageBeans = new ArrayList<>();
                        messageBeans.add(message);
                        MessageManager.getInstance().removeMessages(messageBeans);
                    }
                } else {
                    timMessage.remove();
                    messages.remove(chatItem);
                    notifyDataSetChanged();
                }
            }
        });
        customDialog.hideButtons();
    }

    /**
     * The analytics event is logged first, so a tap is tracked even when it ends in the toast. For
     * privilege-item URLs, an isNone message only shows the toast; otherwise the URL is handled
     * with the application context and the status is set to 16.
     */
    private void handleMessageClick(BaseMessageBean message) {
        EventTracker.getEventCenter().track(
                new EventTracker.AnalyticsEvent("c000_news_activity_details")
                        .setType(message.getType())
                        .setMessageId(message.getMessageId()));
        String intentUrl = message.getIntentUrl();
        if (!TextUtils.isEmpty(intentUrl) && intentUrl.contains("com.cs.glive.action.RECEIVE_PRIVILEGE_ITEM")) {
            if (message.isNone()) {
                ToastUtils.showToastRes(R.string.mine_badge_got);
                return;
            }
        }
        BaseMessageBean.handleUrl(context.getApplicationContext(), intentUrl);
        message.setNoneStatus(16);
    }

    /**
     * Empty ids and the id "000003" open nothing, and other ids open the profile with source "10".
     */
    private void openUserProfile(String userId) {
        if (TextUtils.isEmpty(userId)) {
            return;
        }
        if (!"000003".equals(userId))
            UserProfileActivity.startWithSource(context, userId, "10");
    }

    /**
     * Position 0 gets a top margin of itemMargin, and fromBottom adds the same margin below. For
     * example, the first notice row gets 12dp above and below, while a later chat row gets none.
     * The cast requires the view's parent to be a LinearLayout.
     */
    private void applyMargins(View view, int position, boolean fromBottom) {
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
        layoutParams.setMargins(0,
                position == 0 ? itemMargin : 0,
                0,
                fromBottom ? itemMargin : 0);
        view.setLayoutParams(layoutParams);
    }

    public class SelfMessageViewHolder extends RecyclerView.ViewHolder {
        View rootView;
        ImageView avatarView;
        TextView contentView;
        View timeLayout;
        TextView timeView;
        View sendingView;
        View sendErrorView;
        ImageView titleIconView;

        public SelfMessageViewHolder(View view) {
            super(view);
            rootView = view;
            avatarView = (ImageView) view.findViewById(R.id.icon);
            contentView = (TextView) view.findViewById(R.id.content);
            // item_time is looked up twice, so timeLayout and timeView are the same view.
            timeLayout = view.findViewById(R.id.item_time);
            timeView = (TextView) view.findViewById(R.id.item_time);
            sendingView = view.findViewById(R.id.sending);
            sendErrorView = view.findViewById(R.id.send_error);
            titleIconView = (ImageView) view.findViewById(R.id.title_icon);
        }

        public void bindMessage(final ChatItem chatItem, int position) {

            ImageLoader.loadRoundedObjectImage(context,
                    chatItem.getChatBean().getUserHeadPic(),
                    R.drawable.circle_avatar_default, avatarView,
                    com.gau.go.gostaticsdk.utils.ScreenUtil.dip2px(40.0F));

            contentView.setText(chatItem.getChatBean().getParam());

            boolean expired = chatItem.isExpired();
            timeLayout.setVisibility(expired ? View.VISIBLE : View.GONE);
            // Own rows take their time from the TIM message, so chat items reaching this holder
            // need one.
            timeView.setText(TimeFormatUtils.formatChatTimeWithYesterday(chatItem.getTimMessage().timestamp()));

            updateSendStatus(chatItem.getTimMessage());

            avatarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The own avatar opens the current user's profile rather than the user id
                    // stored in the bean.
                    openUserProfile(UserProfile.getInstance().getUserId());
                }
            });

            contentView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    showDeleteDialog(chatItem);
                    return false;
                }
            });

            // Chat rows get only the first-row top margin.
            applyMargins(timeView, position, false);

            // The title badge comes from the local user table for the current user; when none is
            // stored, the view is not touched.
            com.cs.glive.app.live.bean.UserProfile userInfo = LiveDataStore.getInstance().queryUserInfo(UserProfile.getInstance().getUserId());
            if (userInfo != null && !TextUtils.isEmpty(userInfo.getBadgeIcon())) {
                ImageLoader.loadImage(context, userInfo.getBadgeIcon(), titleIconView);
            }
        }

        /**
         * Sending shows the progress view, success hides both indicators, and failure shows the
         * error view; any other status leaves both views as they were.
         */
        public void updateSendStatus(TIMMessage message) {
            switch (message.status()) {
                case Sending: {
                    sendErrorView.setVisibility(View.GONE);
                    sendingView.setVisibility(View.VISIBLE);
                    break;
                }
                case SendSucc: {
                    sendErrorView.setVisibility(View.GONE);
                    sendingView.setVisibility(View.GONE);
                    break;
                }
                case SendFail: {
                    sendErrorView.setVisibility(View.VISIBLE);
                    sendingView.setVisibility(View.GONE);
                    break;
                }
            }
        }
    }

    public class OtherMessageViewHolder extends RecyclerView.ViewHolder {
        View rootView;
        ImageView avatarView;
        TextView contentView;
        View timeLayout;
        TextView timeView;
        ImageView titleIconView;

        public OtherMessageViewHolder(View view) {
            super(view);
            rootView = view;
            avatarView = (ImageView) view.findViewById(R.id.icon);
            contentView = (TextView) view.findViewById(R.id.content);
            timeLayout = view.findViewById(R.id.item_time);
            // Looked up inside timeLayout, which carries the same id, and findViewById also
            // matches the view itself, so both fields hold that one view.
            timeView = (TextView) timeLayout.findViewById(R.id.item_time);
            titleIconView = (ImageView) view.findViewById(R.id.title_icon);
        }

        public void bindMessage(final ChatItem chatItem, int position, String keyword) {

            String headerPic = chatItem.getChatBean().getUserHeadPic();
            // "go_live_header" marks the app's own sender: it swaps in the bundled notice icon and
            // skips the title icon below.
            if ("go_live_header".equals(headerPic)) {
                ImageLoader.loadRoundedObjectImage(context,
                        Integer.valueOf(R.drawable.ic_notify_golive), R.drawable.circle_avatar_default,
                        avatarView, com.gau.go.gostaticsdk.utils.ScreenUtil.dip2px(40.0F));
            } else {
                ImageLoader.loadRoundedObjectImage(context,
                        headerPic, R.drawable.circle_avatar_default,
                        avatarView, com.gau.go.gostaticsdk.utils.ScreenUtil.dip2px(40.0F));
            }

            contentView.setText(chatItem.getChatBean().getParam());

            boolean expired = chatItem.isExpired();
            timeLayout.setVisibility(expired? View.VISIBLE : View.GONE);
            timeView.setText(TimeFormatUtils.formatChatTimeWithYesterday(chatItem.getTimMessage().timestamp()));

            avatarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the sender named in the bean, subject to openUserProfile's checks for
                    // an empty id or "000003".
                    openUserProfile(chatItem.getChatBean().getUserId());
                }
            });

            contentView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    showDeleteDialog(chatItem);
                    return false;
                }
            });

            applyMargins(timeView, position, false);

            // For other senders, the keyword set by setKeyword is loaded into the title icon.
            if (!"go_live_header".equals(headerPic)) {
                ImageLoader.loadImage(context, keyword, titleIconView);
            }
        }
    }
}
