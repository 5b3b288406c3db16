/*
 * Shows game live rooms as cards. buildItems turns a room list into type-1 items and appends a
 * loading item only when the list is non-empty and addLoadItem is set; a null or empty list yields
 * an empty list. createItemViewHolder builds a LiveRoomHolder for type 1 only. bindItem fills that
 * holder with the cover, host name, title and member count, and wires a tap that opens the live
 * player.
 */
package com.cs.glive.app.live.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cs.glive.R;
import com.cs.glive.activity.LivePlayerActivity;
import com.cs.glive.app.live.bean.RoomBean;
import com.cs.glive.app.live.holder.LiveRoomHolder;
import com.cs.glive.common.analytics2.AfEvents;
import com.cs.glive.common.level.UserProfile;
import com.cs.glive.utils.ActionThrottle;
import com.cs.glive.utils.CommonUtils;
import com.cs.glive.utils.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class GameListAdapter extends BaseLiveAdapter {

    private Context context;

    public GameListAdapter(Context context, OnLoadListener loadListener) {
        setLoadListener(loadListener);
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, final int viewType) {
        // Only view type 1 is built here; every other type returns null.
        if (1 == viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout
                    .game_item_layout, parent, false);
            return new LiveRoomHolder(itemView);
        }

        return null;
    }

    public static List<ListItem> buildItems(List<RoomBean> rooms, boolean addLoadItem) {
        List<ListItem> items = new ArrayList<>();

        if (rooms != null && !rooms.isEmpty()) {
            for (RoomBean room : rooms) {
                items.add(createItem(1, room));
            }
            if (addLoadItem) {
                items.add(createLoadingItem());
            }
        }

        return items;
    }

    @Override
    public boolean bindItem(RecyclerView.ViewHolder holder, ListItem listItem, final int position) {
        if (holder instanceof LiveRoomHolder) {
            if (listItem.getData() == null || !(listItem.getData() instanceof RoomBean)) {
                return false;
            }

            LiveRoomHolder holderView = (LiveRoomHolder) holder;
            final RoomBean room = (RoomBean) listItem.getData();

            if (room == null) {
                return false;
            }

            String mCoverImageUrl = room.getShowPic();
            // A room id of "-1" skips cover loading entirely, leaving the image view as it was.
            if (!"-1".equals(room.getRoomId())) {
                // 默认图片
                if (TextUtils.isEmpty(mCoverImageUrl)) {
                    holderView.coverView.setImageResource(R.drawable.game_default);
                } else {
                    ImageLoader.loadRoundedImageWithMargin(context, mCoverImageUrl, R.drawable.game_default,
                            holderView.coverView, context.getResources().getDimensionPixelSize(R.dimen.rounded_corners_r),
                            0);
                }
            }

            String anchorName = room.getAnchorName();
            // Without an anchor name, the host is shown as "@" plus the anchor id cut to 20
            // characters, so id 12345 becomes "@12345".
            if (TextUtils.isEmpty(anchorName)) {
                anchorName = "@" + CommonUtils.truncateText(room.getAnchorId(), 20);
                holderView.hostNameView.setText(anchorName);
            } else {
                holderView.hostNameView.setText(CommonUtils.truncateText(anchorName, 20));
            }

            // Titles are cut to 30 characters, while host names are cut to 20.
            holderView.titleView.setText(CommonUtils.truncateText(room.getTitle(), 30));
            holderView.membersView.setText("" + room.getMemberNum());
            holderView.membersView.setVisibility(View.VISIBLE);
            holderView.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Repeated taps rejected by the shared throttle are ignored.
                    if (!ActionThrottle.getInstance().tryAcquire()) {
                        return;
                    }

                    // Opens the player with source code "16", then records the click event with
                    // the current user id.
                    LivePlayerActivity.launch(context, room, null, "16", true);
                    AfEvents.trackEvent("af_click_home_list_room", UserProfile.getInstance().getUserId());
                }
            });

            // Statistics are uploaded on every bind, so a room scrolled back into view is reported
            // again.
            room.uploadOpStatistics("16", "2");

            return false;
        }

        return false;
    }

}
