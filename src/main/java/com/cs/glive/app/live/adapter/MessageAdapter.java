/*
 * Shows a message inbox as a RecyclerView list that mixes time-group rows, message rows in three
 * display styles and an optional loading header at the top. setMessages sorts the incoming
 * messages by timestamp, rebuilds the flat displayItems list from cached row objects, notifies the
 * RecyclerView and resets selection. Binding then draws each row by its view type. The items field
 * holds the messages currently selected, not the ones shown: a long click enters select mode,
 * later clicks toggle membership, and refreshMessages passes the selection to MessageManager for
 * removal and leaves select mode. Outside select mode a click acts on the message's intent URL.
 */
package com.cs.glive.app.live.adapter;

import android.graphics.Bitmap;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cs.glive.R;
import com.cs.glive.activity.MessageListActivity;
import com.cs.glive.app.live.bean.BaseMessageBean;
import com.cs.glive.app.live.bean.UserProfile;
import com.cs.glive.app.live.holder.LoadingHolder;
import com.cs.glive.common.stats.EventTracker;
import com.cs.glive.database.LiveDataStore;
import com.cs.glive.manager.MessageManager;
import com.cs.glive.utils.CircleBitmapCache;
import com.cs.glive.utils.CommonUtils;
import com.cs.glive.utils.DateUtils;
import com.cs.glive.utils.ImageLoader;
import com.cs.glive.utils.ToastUtils;
import com.cs.glive.view.widget.SimpleAvatarView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MessageAdapter extends RecyclerView.Adapter implements View.OnLongClickListener {

    private MessageListActivity activity;
    /**
     * The flat row list the RecyclerView draws. It is rebuilt in setMessages and is never null.
     */
    private List<ListItem> displayItems = new ArrayList<>();
    /**
     * Holds the selected messages, not the displayed ones. setMessages resets it to an empty list
     * and setSelectMode clears it.
     */
    private List<BaseMessageBean> items;
    private LayoutInflater inflater;
    private boolean selectMode = false;
    private SimpleDateFormat dateFormat;
    private SimpleDateFormat timeFormat;

    /**
     * One shared header row, put at position 0 only for guests.
     */
    private ListItem headerItem = new ListItem(true);
    /**
     * Row objects are reused across rebuilds: time rows are keyed by timestamp and message rows by
     * message key, so a message with an unchanged key keeps the same ListItem.
     */
    private Map<Long, ListItem> timeItemCache = new ConcurrentHashMap<>();
    private Map<String, ListItem> messageItemCache = new ConcurrentHashMap<>();

    public MessageAdapter(MessageListActivity activity, List<BaseMessageBean> items, boolean isGuest) {
        this.activity = activity;
        inflater = LayoutInflater.from(activity);
        // dateFormat labels each message and timeFormat labels the time-group rows. The time
        // pattern uses 12-hour hours with an AM/PM marker, so 14:05 shows as 02:05PM.
        dateFormat = new SimpleDateFormat("yyyy/MM/dd");
        timeFormat = new SimpleDateFormat("yyyy/MM/dd hh:mmaaa");
        // The first load passes index -1 and no RecyclerView, so no scrolling happens.
        setMessages(items, isGuest, -1, null);
    }

    public void refreshMessages() {
        List<BaseMessageBean> selectedList = getItems();
        List<BaseMessageBean> rawList = new ArrayList<>();
        if (selectedList != null && !selectedList.isEmpty()) {
            BaseMessageBean baseMessageBean = selectedList.get(0);
            // Only the first selected message decides the branch, so the whole selection is
            // handled by the kind of the first sender.
            if (!baseMessageBean.getSenderId().equals("SYSTEM")
                    && !baseMessageBean.getSenderId().equals("ACTIVITY")) {
                // remove every stored message from the selected senders
                Map<String, BaseMessageBean> selectedMap = new HashMap<>();
                for (BaseMessageBean message : selectedList) {
                    selectedMap.put(message.getSenderId(), message);
                }
                // Example: selecting one message from sender A removes every message from
                // getUnreadMessages whose sender is A, not just the selected one.
                List<BaseMessageBean> unreadMessages = MessageManager.getInstance().getUnreadMessages();
                for (BaseMessageBean message : unreadMessages) {
                    if (selectedMap.containsKey(message.getSenderId())) {
                        rawList.add(message);
                    }
                }
            } else {
                // System and activity messages are removed exactly as selected.
                rawList = selectedList;
            }
        }
        MessageManager.getInstance().removeMessages(rawList);
        // Clears the selection and calls back into the activity, but only if select mode was on.
        setSelectMode(false, true);
    }

    public List<BaseMessageBean> getItems() {
        return items;
    }

    private boolean isSelected(BaseMessageBean bannerBean) {
        // Selection is tested with equals against the selected list, recomputed on every bind.
        return items.contains(bannerBean);
    }

    public int getMessageCount() {
        return items != null ? items.size() : 0;
    }

    /**
     * Rebuilds the rows from items; a null list changes nothing. The sort happens in place, so the
     * caller's list is reordered oldest first. index and rv are used only when the list grows, to
     * scroll by the number of added rows.
     */
    public void setMessages(List<BaseMessageBean> items, boolean isGuest, int index, RecyclerView rv) {
        if (items == null) {
            return;
        }
        int previousSize = displayItems.size();
        List<ListItem> temp = new ArrayList<>();
        Collections.sort(items, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                return compareTime((BaseMessageBean)o1, (BaseMessageBean)o2);
            }

            public int compareTime(BaseMessageBean msg1, BaseMessageBean msg2) {
                return Long.compare(msg1.getTimestamp(), msg2.getTimestamp());
            }
        });
        List<BaseMessageBean> unreadList = new ArrayList<>();
        // -1 means no time group has started yet.
        long preMsgTime = -1;
        for (BaseMessageBean item : items) {
            // a time header starts each new time group, except for normal-style messages
            if (preMsgTime == -1 || !DateUtils.isCloseInTime(preMsgTime, item.getTimestamp())) {
                if (!"NORMAL".equals(item.getDisplayStyle())) {
                    preMsgTime = item.getTimestamp();
                    temp.add(getTimeItem(preMsgTime));
                }
            }
            temp.add(createMessageItem(item));

            // Messages whose isUnread() is false get read status 0 and are written back together
            // in one updateMessages call.
            if (!item.isUnread()) {
                item.setReadStatus(0);
                unreadList.add(item);
            }
        }
        if (!unreadList.isEmpty()) {
            MessageManager.getInstance().updateMessages(unreadList);
        }
        displayItems.clear();
        displayItems.addAll(temp);
        // The header is added after the messages are copied, so it sits at position 0.
        if (isGuest) {
            displayItems.add(0, headerItem);
        }
        // Any earlier selection is dropped along with select mode on each rebuild.
        this.items = new ArrayList<BaseMessageBean>();
        selectMode = false;
        int newSize = displayItems.size();
        // When the size is unchanged, rows are refreshed in place; any change in size needs a full
        // refresh.
        if (previousSize == newSize) {
            notifyItemRangeChanged(0, newSize);
        } else if (newSize > previousSize) {
            notifyDataSetChanged();
            if (rv != null) {
                // Shifts the target row by the number of rows added. Example: previousSize 10,
                // newSize 15 and index 3 give scroll 4 and target 9; index -1 gives -1 + 5 = 4.
                int scroll = index != -1 ? index + 1 : index;
                rv.getLayoutManager().scrollToPosition(scroll + newSize - previousSize);
            }
        } else {
            notifyDataSetChanged();
        }
    }

    /**
     * Reuses the cached row for this key and points it at the new bean, so rows keep their
     * identity across setMessages calls.
     */
    private ListItem createMessageItem(BaseMessageBean item) {
        String key = item.getKey();
        ListItem listItem = messageItemCache.get(key);
        if (listItem == null) {
            listItem = new ListItem(item);
            messageItemCache.put(key, listItem);
        } else {
            listItem.setMessage(item);
        }
        return listItem;
    }

    private ListItem getTimeItem(long time) {
        ListItem listItem = timeItemCache.get(time);
        if (listItem == null) {
            listItem = new ListItem(time);
            timeItemCache.put(time, listItem);
        }
        return listItem;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        // View types come from getItemViewType: 1 time, 2 normal, 3 simple, 4 simple with banner,
        // 5 loading header. Types 3 and 4 share SimpleMessageHolder but use different layouts.
        switch (viewType) {
            case 1:
                view = inflater.inflate(R.layout.msg_item_time, parent, false);
                return new TimeHolder(view);
            case 2:
                view = inflater.inflate(R.layout.msg_item_normal, parent, false);
                return new MessageHolder(view);
            case 3:
                view = inflater.inflate(R.layout.msg_item_simple, parent, false);
                return new SimpleMessageHolder(view);
            case 4:
                view = inflater.inflate(R.layout.msg_item_with_banner, parent, false);
                return new SimpleMessageHolder(view);
            case 5:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_loading, parent, false);
                return new LoadingHolder(view);
            default:
                view = inflater.inflate(R.layout.msg_item_normal, parent, false);
                return new MessageHolder(view);
        }
    }

    private ListItem getItem(int adapterPosition) {
        // Returns null past the end instead of throwing.
        if (displayItems != null && adapterPosition < displayItems.size()) {
            return displayItems.get(adapterPosition);
        }
        return null;
    }

    @Override
    public int getItemViewType(int position) {
        ListItem item = getItem(position);
        if (item != null) {
            // The header is checked first because header and time rows both have a null message.
            if (item.isHeader) {
                return 5;
            } else if (item.message == null) {
                return 1;
            } else if ("NORMAL".equals(item.message.getDisplayStyle())) {
                return 2;
            } else if ("MSG_WITH_BANNER".equals(item.message.getDisplayStyle())) {
                return 4;
            } else if ("SIMPLE".equals(item.message.getDisplayStyle())) {
                return 3;
            }
        }
        // Unknown display styles and out-of-range positions fall back to the normal layout.
        return 2;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final ListItem item = getItem(position);
        BaseMessageBean bannerBean = item.message;
        boolean selected = isSelected(bannerBean);
        if (bannerBean != null) {
            if (holder instanceof MessageHolder) {
                MessageHolder messageHolder = (MessageHolder) holder;
                messageHolder.titleText.setText(TextUtils.isEmpty(bannerBean.getTitle()) ? "" : Html.fromHtml(bannerBean.getTitle()));
                messageHolder.contentText.setText(TextUtils.isEmpty(bannerBean.getFormattedContent()) ? "" : Html
                        .fromHtml(bannerBean.getFormattedContent()));
                messageHolder.timeText.setText(dateFormat.format(new Date(bannerBean.getTimestamp())));
                CommonUtils.loadImage(activity, messageHolder.iconView, bannerBean.getIcon(), bannerBean.getIconRes());
                messageHolder.selectIcon.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
                messageHolder.container.setSelected(selected);
                // A click either toggles selection or opens the message, depending on select mode
                // at the time of the click.
                messageHolder.rootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toggleSelect(item.message, true);
                    }
                });
                messageHolder.rootView.setOnLongClickListener(this);
                // The tag carries the message to onLongClick, which only receives the view.
                messageHolder.rootView.setTag(item.message);
                // For NEW_FANS messages, the sender's badge from the local user store is used
                // first; the badge carried by the message is the fallback.
                if ("NEW_FANS".equals(bannerBean.getType())) {
                    UserProfile anchor = LiveDataStore.getInstance().queryUserInfo(bannerBean.getSenderId());
                    if (anchor != null && !TextUtils.isEmpty(anchor.getBadgeIcon())) {
                        ImageLoader.loadImage(activity, anchor.getBadgeIcon(), messageHolder.anchorTitleIcon);
                    } else {
                        ImageLoader.loadImage(activity, bannerBean.getAnchorTitleIcon(), messageHolder.anchorTitleIcon);
                    }
                }
            } else if (holder instanceof SimpleMessageHolder) {
                SimpleMessageHolder simpleMessageHolder = (SimpleMessageHolder) holder;
                // The layouts for types 3 and 4 need not contain every view, so title, time and
                // banner are null-checked. Content, button and select icon are used unchecked.
                if (simpleMessageHolder.titleText != null)
                    simpleMessageHolder.titleText.setText(TextUtils
                            .isEmpty(bannerBean.getTitle()) ? "" : Html.fromHtml(bannerBean.getTitle()));
                simpleMessageHolder.contentText.setText(TextUtils
                        .isEmpty(bannerBean.getFormattedContent()) ? "" : Html.fromHtml(bannerBean.getFormattedContent()));
                if (simpleMessageHolder.timeText != null) {
                    simpleMessageHolder.timeText.setText(dateFormat.format(new Date(bannerBean.getTimestamp())));
                }
                CommonUtils.loadImage(activity, simpleMessageHolder.iconView, bannerBean.getIcon(), bannerBean.getIconRes());
                if (simpleMessageHolder.bannerView != null) {
                    CommonUtils.loadImage(activity, simpleMessageHolder.bannerView, bannerBean.getBanner(), R.drawable.banner_default);
                }
                // The button is hidden when there is no OK text. The text is still set, so an
                // empty value leaves " >" on a hidden view.
                simpleMessageHolder.buttonText.setVisibility(TextUtils.isEmpty(bannerBean.getOkButtonText())
                        ? View.GONE : View.VISIBLE);
                simpleMessageHolder.buttonText
                        .setText(bannerBean.getOkButtonText() + " >");
                simpleMessageHolder.selectIcon.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
                simpleMessageHolder.contentLayout.setSelected(selected);
                simpleMessageHolder.rootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toggleSelect(item.message, true);
                    }
                });
                simpleMessageHolder.rootView.setTag(item.message);
                simpleMessageHolder.rootView.setOnLongClickListener(this);
            }
        } else {
            if (holder instanceof TimeHolder) {
                ((TimeHolder) holder).timeText.setText(timeFormat.format(new Date(item.time)));
            } else if (holder instanceof LoadingHolder) {
                LoadingHolder loadingHolder = (LoadingHolder) holder;
                // Each time the loading header is bound, it resets its animation and reports
                // completion to the activity.
                loadingHolder.resetLoading();
                loadingHolder.loadingView.setBackgroundColor(ContextCompat.getColor(activity, R.color.colorBackground));
                activity.onComplete();
            }
        }
    }

    /**
     * In select mode this adds or removes the message from the selection. Otherwise it records an
     * analytics event and acts on the message's intent URL.
     */
    private void toggleSelect(BaseMessageBean bannerBean, boolean needRefreshList) {
        if (selectMode) {
            if (items.contains(bannerBean)) {
                items.remove(bannerBean);
            } else {
                items.add(bannerBean);
            }
            if (activity != null && needRefreshList) {
                activity.onBannersFailed();
            }
        } else {
            EventTracker.getInstance().upload(new EventTracker.AnalyticsEvent("c000_news_activity_details")
                    .setType(bannerBean.getType()).setTarget(bannerBean.getMessageId()));
            String url = bannerBean.getIntentUrl();
            // For a privilege-receive URL on a message where isNone() is true, only a toast is
            // shown. Any other URL is handed to handleUrl, and then 16 is passed to setNoneStatus.
            if (!TextUtils.isEmpty(url) && url.contains("com.cs.glive.action.RECEIVE_PRIVILEGE_ITEM")
                    && bannerBean.isNone()) {
                ToastUtils.showToastRes(R.string.mine_badge_got);
            } else {
                BaseMessageBean.handleUrl(activity.getApplicationContext(), url);
                bannerBean.setNoneStatus(16);
            }
        }
    }

    @Override
    public int getItemCount() {
        return displayItems == null ? 0 : displayItems.size();
    }

    @Override
    public boolean onLongClick(View v) {
        // Entering select mode clears the selection without a refresh. The toggle that follows
        // adds the pressed message and does the one refresh. If select mode is already on, only
        // the toggle runs.
        setSelectMode(true, false);
        if (v.getTag() != null && v.getTag() instanceof BaseMessageBean) {
            toggleSelect((BaseMessageBean) v.getTag(), true);
        }
        // Returning true consumes the long press, so no click follows it.
        return true;
    }

    /**
     * Holder for the normal layout; the root view also serves as the selection container.
     */
    public static class MessageHolder extends RecyclerView.ViewHolder {
        public TextView timeText;
        public ImageView iconView;
        public ImageView selectIcon;
        public TextView titleText;
        public TextView contentText;
        public View rootView;
        private ImageView anchorTitleIcon;
        public View container;
        public TextView itemTimeText;

        public MessageHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            timeText = (TextView) rootView.findViewById(R.id.time);
            contentText = (TextView) rootView.findViewById(R.id.content);
            iconView = (ImageView) rootView.findViewById(R.id.icon);
            titleText = (TextView) rootView.findViewById(R.id.title);
            selectIcon = (ImageView) rootView.findViewById(R.id.select_icon);
            itemTimeText = (TextView) rootView.findViewById(R.id.item_time);
            // Avatar-style views get a circular cover bitmap from CircleBitmapCache: the icon in
            // the background colour, the select icon in the line colour.
            if (iconView instanceof SimpleAvatarView) {
                Bitmap bitmap1 = CircleBitmapCache.getInstance().getBitmap(
                        ContextCompat.getColor(itemView.getContext(), R.color.colorBackground),
                        com.gau.go.gostaticsdk.f.b.a(40.0F));
                ((SimpleAvatarView) iconView).setCover(bitmap1);
            }
            if (selectIcon instanceof SimpleAvatarView) {
                Bitmap bitmap2 = CircleBitmapCache.getInstance().getBitmap(
                        ContextCompat.getColor(itemView.getContext(), R.color.colorLine),
                        com.gau.go.gostaticsdk.f.b.a(40.0F));
                ((SimpleAvatarView) selectIcon).setCover(bitmap2);
            }
            anchorTitleIcon = (ImageView) rootView.findViewById(R.id.anchor_title_icon);
            container = rootView;
        }
    }

    /**
     * Holder for both simple layouts; any view a layout lacks stays null.
     */
    public static class SimpleMessageHolder extends RecyclerView.ViewHolder {
        public TextView timeText;
        public ImageView iconView;
        public ImageView selectIcon;
        public TextView titleText;
        public TextView contentText;
        public View rootView;
        public TextView buttonText;
        public ImageView bannerView;
        public View contentLayout;
        public TextView itemTimeText;

        public SimpleMessageHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            contentText = (TextView) rootView.findViewById(R.id.content);
            buttonText = (TextView) rootView.findViewById(R.id.btn);
            iconView = (ImageView) rootView.findViewById(R.id.icon);
            timeText = (TextView) rootView.findViewById(R.id.time);
            titleText = (TextView) rootView.findViewById(R.id.title);
            bannerView = (ImageView) rootView.findViewById(R.id.banner);
            contentLayout = rootView.findViewById(R.id.content_layout);
            selectIcon = (ImageView) rootView.findViewById(R.id.select_icon);
            itemTimeText = (TextView) rootView.findViewById(R.id.item_time);
            if (iconView instanceof SimpleAvatarView) {
                Bitmap bitmap = CircleBitmapCache.getInstance().getBitmap(
                        ContextCompat.getColor(itemView.getContext(), R.color.colorBackground),
                        com.gau.go.gostaticsdk.f.b.a(40.0F));
                ((SimpleAvatarView) iconView).setCover(bitmap);
            }
            if (selectIcon instanceof SimpleAvatarView) {
                Bitmap bitmap = CircleBitmapCache.getInstance().getBitmap(
                        ContextCompat.getColor(itemView.getContext(), R.color.colorBackground),
                        com.gau.go.gostaticsdk.f.b.a(40.0F));
                ((SimpleAvatarView) selectIcon).setCover(bitmap);
            }
        }
    }

    public class TimeHolder extends RecyclerView.ViewHolder {
        private TextView timeText;
        public TimeHolder(View itemView) {
            super(itemView);
            timeText = (TextView) itemView.findViewById(R.id.time);
        }
    }

    /**
     * One display row: a header when isHeader is set, a time row when message is null, otherwise a
     * message row.
     */
    class ListItem {
        long time;
        BaseMessageBean message;
        boolean isHeader = false;

        public ListItem(boolean isHeader) {
            this.isHeader = isHeader;
        }

        public ListItem(long s) {
            time = s;
        }

        public void setMessage(BaseMessageBean banner) {
            message = banner;
        }

        public ListItem(BaseMessageBean m) {
            message = m;
        }
    }

    /**
     * Switching mode in either direction clears the selection. A call with the current mode does
     * nothing, not even the activity callback.
     */
    public void setSelectMode(boolean mode, boolean needRefreshList) {
        if (selectMode != mode) {
            selectMode = mode;
            items.clear();
            if (activity != null && needRefreshList) {
                activity.onBannersFailed();
            }
        }
    }

    public boolean isSelectMode() {
        return selectMode;
    }
}
