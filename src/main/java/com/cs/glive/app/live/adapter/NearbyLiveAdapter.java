/*
 * Shows nearby live rooms two to a row, reports a statistics event for each room it binds, and
 * opens the player when a room is tapped. buildRows pairs a flat room list into RoomPair rows and
 * can add a loading item at the end. createItemViewHolder inflates the two-slot row for view type
 * 1, and bindItem passes RoomPair rows to bindPair. The constructor does not set items, and
 * isEmpty reports true while items is null or empty.
 */
package com.cs.glive.app.live.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cs.glive.R;
import com.cs.glive.activity.LivePlayerActivity;
import com.cs.glive.app.live.bean.RoomBean;
import com.cs.glive.app.live.view.NearbyLiveView;

import java.util.ArrayList;
import java.util.List;

public class NearbyLiveAdapter extends BaseLiveAdapter {

    private Activity activity;

    public NearbyLiveAdapter (Activity activity) {
        this.activity = activity;
    }

    @Override
    public boolean isEmpty() {
        return items == null || items.isEmpty();
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case 1: return new NearbyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.nearby_item_live, parent, false));
        }
        return null;
    }

    @Override
    public boolean bindItem(RecyclerView.ViewHolder holder, ListItem bean, int position) {
        boolean handled = true;
        // Any NearbyViewHolder counts as handled, even when the item is not a RoomPair. Only a
        // holder of another type returns false.
        if (holder instanceof NearbyViewHolder) {
            if (bean != null && bean instanceof RoomPair) {
                bindPair((RoomPair) bean , (NearbyViewHolder) holder, position);
            }
        } else {
            handled = false;
        }
        return handled;
    }

    private void bindPair(RoomPair pair, NearbyViewHolder holder, int position) {
        final RoomBean left = pair.first;
        if (left != null) {
            // Slot numbers follow the row position: row 2 binds rooms 4 and 5.
            holder.leftItem.bind(left, position * 2);
            // A new listener is attached on every bind, so a recycled holder launches the room now
            // in this slot, not one from an earlier binding.
            holder.leftItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    LivePlayerActivity.launch(activity, left, null, "13", true);
                }
            });
            // Statistics are uploaded on every bind, so a row that scrolls back into view reports
            // its rooms again.
            left.uploadOpStatistics("13", "16");
        }
        final RoomBean right = pair.second;
        if (right != null) {
            holder.rightItem.setVisibility(View.VISIBLE);
            holder.rightItem.bind(right, position * 2 + 1);
            right.uploadOpStatistics("13", "16");
            holder.rightItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    LivePlayerActivity.launch(activity, right, null, "13", true);
                }
            });

        } else {
            // INVISIBLE keeps the empty right slot's layout space when the room count is odd.
            holder.rightItem.setVisibility(View.INVISIBLE);
        }
    }

    private static class RoomPair extends ListItem {
        RoomBean first;
        RoomBean second;

        private RoomPair(RoomBean first, RoomBean second) {
            super(1, "", null);
            this.first = first;
            this.second = second;
        }
    }

    // Two rooms per row; the second slot is null when the count is odd.
    public static List<ListItem> buildRows(List<RoomBean> src, boolean hasRemoteData) {
        List<ListItem> ret = new ArrayList<>();
        if (null != src && !src.isEmpty()) {
            // Integer division sets the row count. 3 rooms give (3 - 1) / 2 = 1, so i runs 0..1
            // and the rows are (0,1) and (2,null).
            for (int i = 0; i <= (src.size() - 1) / 2; i++) {
                RoomBean first = src.get(i * 2);
                RoomBean second =  (i * 2 + 1) >= src.size() ? null : src.get(i * 2 + 1);
                ret.add(new RoomPair(first, second));
            }

            // The loading item is added only after a non-empty list; a null or empty source
            // returns an empty list.
            if (hasRemoteData) {
                ret.add(createLoadingItem());
            }
        }

        return ret;
    }

    class NearbyViewHolder extends RecyclerView.ViewHolder {

        View root;
        NearbyLiveView leftItem;
        NearbyLiveView rightItem;

        NearbyViewHolder(View v) {
            super(v);
            root = v;

            leftItem = (NearbyLiveView) v.findViewById(R.id.left_item);
            rightItem = (NearbyLiveView) v.findViewById(R.id.right_item);
        }
    }
}
