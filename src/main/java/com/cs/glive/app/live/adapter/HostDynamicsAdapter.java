/*
 * Lists a host's rooms, showing a room that is live in one row layout and an offline room with its
 * schedule in another. buildItems turns rooms into LiveRoomItem entries, with view type 1 for live
 * rooms and 2 for offline ones, plus a trailing loading item when more can be fetched.
 * createItemViewHolder makes the holder for each type, and bindItem hands the item to it. Tapping
 * either kind of row opens the room in LivePlayerActivity.
 */
package com.cs.glive.app.live.adapter;

import android.app.Activity;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cs.glive.LiveApplication;
import com.cs.glive.R;
import com.cs.glive.activity.LivePlayerActivity;
import com.cs.glive.app.live.bean.LivePreviewScheduleBean;
import com.cs.glive.app.live.bean.RoomBean;
import com.cs.glive.app.live.view.TagView;
import com.cs.glive.common.constant.AppConstants;
import com.cs.glive.utils.CommonUtils;
import com.cs.glive.utils.ImageLoader;
import com.cs.glive.utils.SpanUtils;
import com.cs.glive.utils.TimeFormatUtils;
import com.cs.glive.view.MediumTextView;

import java.util.ArrayList;
import java.util.List;

public class HostDynamicsAdapter extends BaseLiveAdapter {

    /**
     * Used for image loading, colors and as the context that launches LivePlayerActivity.
     */
    private Activity activity;

    public HostDynamicsAdapter(List<ListItem> items, Activity activity) {
        // The list is stored as given in the inherited items field, not copied.
        this.items = items;
        this.activity = activity;
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder result;
        switch (viewType) {
            // Type 1 is a room that is live now and type 2 an offline room, matching buildItems.
            case 1:
                result = new LiveDynamicHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_host_dynamics_living
                        , parent, false));
                break;
            case 2:
                result = new BulletinHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_host_dynamics_bulletin
                        , parent, false));
                break;
            default:
                // Any other view type gets null here.
                result = null;
        }
        return result;
    }

    @Override
    public boolean bindItem(RecyclerView.ViewHolder holder, ListItem item, int position) {
        boolean consumed;
        // Both holders need a LiveRoomItem; any other pairing returns false to report the item as
        // not bound here.
        if (holder instanceof LiveDynamicHolder && item instanceof LiveRoomItem) {
            ((LiveDynamicHolder) holder).bindLiveRoom(item);
            consumed = true;
        } else if (holder instanceof BulletinHolder && item instanceof LiveRoomItem) {
            ((BulletinHolder) holder).bindBulletin(item);
            consumed = true;
        } else {
            consumed = false;
        }
        return consumed;
    }

    /**
     * Launches with the whole RoomBean, while the bulletin row passes only the room id.
     */
    public void openRoom(RoomBean item) {
        LivePlayerActivity.launch(activity, item, null, "18", false);
    }

    class LiveDynamicHolder extends RecyclerView.ViewHolder {
        View itemView;
        ImageView avatar;
        TextView nameText;
        TagView tagView;
        TextView titleText;

        private LiveDynamicHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            avatar = (ImageView) itemView.findViewById(R.id.iv_follow_live_head);
            nameText = (TextView) itemView.findViewById(R.id.tv_follow_live_name);
            titleText = (TextView) itemView.findViewById(R.id.tv_follow_live_title);
            tagView = (TagView) itemView.findViewById(R.id.follow_live_tag);
        }

        public void bindLiveRoom(final ListItem item) {
            // The data is cast to RoomBean, which every LiveRoomItem from buildItems carries.
            final RoomBean room = (RoomBean) item.getData();
            ImageLoader.loadRoundedObjectImage(activity, room.getHeadPic(), R.drawable.circle_avatar_default,
                    avatar, avatar.getLayoutParams().width);
            nameText.setText(room.getAnchorName());
            titleText.setText(room.getTitle());
            // A null or empty title hides the view, so the row closes up.
            titleText.setVisibility(TextUtils.isEmpty(room.getTitle()) ? View.GONE : View.VISIBLE);
            // The show tag goes through CommonUtils.truncateText with a limit of 12 and is then
            // colored with LIVE_TAG_COLOR.
            String text = CommonUtils.truncateText(room.getShowTag(), 12);
            tagView.setText(new SpanUtils().append(text).setForegroundColor(AppConstants.LIVE_TAG_COLOR).create());
            tagView.setLiveAnimColor(ContextCompat.getColor(activity, R.color.white));
            // The tag's live animation runs in white on every bound live row.
            tagView.setAnimating(true);
            // Each bind sets a new listener that captures the current room, so a recycled row
            // opens the room it shows.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openRoom(room);
                }
            });
        }
    }

    class BulletinHolder extends RecyclerView.ViewHolder {
        View itemView;
        ImageView avatar;
        TextView nameText;
        TextView lastLiveText;
        TextView nextLiveText;
        MediumTextView nextLiveTime;

        private BulletinHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            avatar = (ImageView) itemView.findViewById(R.id.iv_follow_live_head);
            nameText = (TextView) itemView.findViewById(R.id.tv_follow_live_name);
            lastLiveText = (TextView) itemView.findViewById(R.id.tv_follow_live_last_time);
            nextLiveText = (TextView) itemView.findViewById(R.id.cl_ids_tv_next_live);

            nextLiveTime = (MediumTextView) itemView.findViewById(R.id.cl_ids_tv_next_live_time);
        }

        public void bindBulletin(ListItem item) {
            final RoomBean room = (RoomBean) item.getData();
            // The schedule may be null, in which case both time texts below are left empty.
            LivePreviewScheduleBean scheduleBean = room.getSchedule();
            ImageLoader.loadRoundedObjectImage(activity, room.getHeadPic(), R.drawable.circle_avatar_default,
                    avatar, avatar.getLayoutParams().width);
            nameText.setText(room.getAnchorName());

            // Zero counts as no time and gives empty text; otherwise the text is the label, a
            // colon and the time formatted as MM-dd HH:mm.
            if (scheduleBean != null && scheduleBean.getLastLivingTime() != 0) {
                lastLiveText.setText(LiveApplication.getInstance().getString(R.string.follow_host_last_live) + ":"
                        + TimeFormatUtils.formatTimestamp(scheduleBean.getLastLivingTime(), "MM-dd HH:mm"));
            } else {
                lastLiveText.setText("");
            }

            if (scheduleBean != null && scheduleBean.getStartTime() != 0) {
                nextLiveTime.setText(TimeFormatUtils.formatTimestamp(scheduleBean.getStartTime(), "MM-dd HH:mm"));
            } else {
                nextLiveTime.setText("");
            }
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the room id is passed, with a null RoomBean.
                    LivePlayerActivity.launch(activity, null, room.getRoomId(),
                            "18", false);
                }
            });
        }
    }

    /**
     * The empty string is passed as the second ListItem argument; the type and room come from
     * buildItems.
     */
    public static class LiveRoomItem extends ListItem {
        LiveRoomItem(int type, RoomBean room) {
            super(type, "", room);
        }
    }

    public static List<ListItem> buildItems(List<RoomBean> lives, boolean hasMore) {
        List<ListItem> items = new ArrayList<>();
        // A null or empty list gives no items at all, not even the loading item.
        if (lives != null && !lives.isEmpty()) {
            for (int i = 0; i < lives.size(); i++) {
                RoomBean roomBean = lives.get(i);
                // Offline rooms get type 2 and bulletin rows; every other room gets type 1 and a
                // live row.
                if (roomBean.isOfflineLive()) {
                    items.add(new LiveRoomItem(2, roomBean));
                } else {
                    items.add(new LiveRoomItem(1, roomBean));
                }
            }

            if (hasMore) {
                items.add(BaseLiveAdapter.createLoadingItem());
            }
        }

        return items;
    }
}
