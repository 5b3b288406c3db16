/*
 * Holds a row that contains a nested horizontal list of rooms. On the first bind it builds the
 * layout manager, spacing and FollowingListAdapter, and later binds only push new room data into
 * that adapter.
 */
package com.cs.glive.app.live.holder;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.cs.glive.LiveApplication;
import com.cs.glive.R;
import com.cs.glive.app.live.adapter.BaseLiveAdapter;
import com.cs.glive.app.live.adapter.FollowingListAdapter;
import com.cs.glive.app.live.bean.RoomBean;
import com.cs.glive.view.SpaceItemDecoration;

import java.util.List;

public class RoomListHolder extends RecyclerView.ViewHolder {
    private RecyclerView recyclerView;
    private FollowingListAdapter adapter;

    public RoomListHolder(View itemView) {
        super(itemView);
        recyclerView = (RecyclerView)itemView.findViewById(R.id.live_recycler);
    }

    /**
     * appendMode and isBigStyle go to the adapter on every call, but the listener is attached only
     * on the first call.
     */
    public void bindRooms(boolean isBigStyle, List<RoomBean> rooms, boolean appendMode, Context context, BaseLiveAdapter.OnLoadListener listener) {
        // Setup runs once per holder, which keeps recycled rows from stacking extra item
        // decorations.
        if (adapter == null) {
            LinearLayoutManager manager = new LinearLayoutManager(context, OrientationHelper
                    .HORIZONTAL, false);
            recyclerView.setLayoutManager(manager);
            // The size argument, "26" or "18", is fixed when the adapter is created, so a later
            // change of isBigStyle reaches the adapter only through setRooms.
            adapter = new FollowingListAdapter(context, isBigStyle ? "26" : "18", "2");
            recyclerView.addItemDecoration(new SpaceItemDecoration(LiveApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.padding_s), -1));
            recyclerView.setAdapter(adapter);
            adapter.setLoadListener(listener);
        }
        // setRooms does not redraw the list by itself, so the full refresh below is needed to show
        // the new rooms.
        adapter.setRooms(rooms, appendMode, isBigStyle);
        adapter.notifyDataSetChanged();
    }
}
