/*
 * Shows hot live rooms two to a row in a RecyclerView and opens the player when a room is tapped.
 * buildRows turns a flat room list into HotRoomPair rows and can add the base class's loading item
 * after them. createItemViewHolder and bindItem then build and fill a two-slot holder for each
 * pair. The adapter passes itself to each HotLiveView as its click listener, so a tap on either
 * slot arrives in onRoomClick.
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
import com.cs.glive.app.live.view.HotLiveView;

import java.util.ArrayList;
import java.util.List;

public class HotLiveAdapter extends BaseLiveAdapter implements HotLiveView.OnRoomClickListener {

    private Activity activity;

    public HotLiveAdapter(List<ListItem> data, Activity activity) {
        items = data;
        this.activity = activity;
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // Only view type 1 builds a holder here. That is the value HotRoomPair passes as the first
        // ListItem argument; any other type falls through to null.
        switch (viewType) {
            case 1: return new HotRoomViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.live_item_layout, parent, false));
        }
        return null;
    }

    @Override
    public boolean bindItem(RecyclerView.ViewHolder holder, ListItem bean, int position) {
        boolean handled = true;
        // Returns false when either the holder or the item is not a hot-room pair, and then
        // nothing is bound.
        if (holder instanceof HotRoomViewHolder && bean instanceof HotRoomPair) {
            bindHotRoom((HotRoomViewHolder) holder, (HotRoomPair) bean, position);
        } else {
            handled = false;
        }
        return handled;
    }

    @Override
    public void onRoomClick(RoomBean bean) {
        LivePlayerActivity.launch(activity, bean, null, "", false);
    }

    private void bindHotRoom(HotRoomViewHolder holderEx, HotRoomPair pair, final int index) {
        // Slot numbers come from the row position: row 3 passes 6 to the left view and 7 to the
        // right.
        if (pair.first != null) {
            holderEx.leftItem.bindRoom(this, pair.first, index * 2);
        }
        if (pair.second != null) {
            holderEx.rightItem.setVisibility(View.VISIBLE);
            holderEx.rightItem.bindRoom(this, pair.second, index * 2 + 1);
        } else {
            // INVISIBLE rather than GONE keeps the empty right slot's space in the layout when the
            // room count is odd.
            holderEx.rightItem.setVisibility(View.INVISIBLE);
        }
    }

    class HotRoomViewHolder extends RecyclerView.ViewHolder {
        HotLiveView leftItem;
        HotLiveView rightItem;

        private HotRoomViewHolder(View itemView) {
            super(itemView);
            leftItem = (HotLiveView) itemView.findViewById(R.id.left_item);
            leftItem.setShowSymbolView(false);
            rightItem = (HotLiveView) itemView.findViewById(R.id.right_item);
            rightItem.setShowSymbolView(false);
        }
    }

    public static class HotRoomPair extends ListItem {
        RoomBean first;
        RoomBean second;

        HotRoomPair(RoomBean first, RoomBean second) {
            super(1, "", null);
            this.first = first;
            this.second = second;
        }
    }

    // Two rooms per row; the second slot is null when the count is odd.
    public static List<ListItem> buildRows(List<RoomBean> src, boolean hasRemoteData) {
        List<ListItem> ret = new ArrayList<>();
        if (null != src && !src.isEmpty()) {
            // The upper bound uses integer division. 5 rooms give (5 - 1) / 2 = 2, so i runs 0..2
            // and the rows are (0,1), (2,3) and (4,null); 4 rooms give i = 0..1.
            for (int i = 0; i <= (src.size() - 1) / 2; i++) {
                RoomBean first = src.get(i * 2);
                RoomBean second =  (i * 2 + 1) >= src.size() ? null : src.get(i * 2 + 1);
                ret.add(new HotRoomPair(first, second));
            }

            // The loading item is added only after a non-empty list. A null or empty source
            // returns an empty list even when hasRemoteData is true.
            if (hasRemoteData) {
                ret.add(createLoadingItem());
            }
        }

        return ret;
    }
}
