/*
 * Holds one live-room card with its cover image, title, host name and member count views.
 */
package com.cs.glive.app.live.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cs.glive.R;

public class LiveRoomHolder extends RecyclerView.ViewHolder {
    public ImageView coverView;
    public TextView titleView;
    public TextView hostNameView;
    public TextView membersView;
    public View rootView;

    /**
     * The views are looked up once per holder, and each id must exist in the row layout with the
     * matching type.
     */
    public LiveRoomHolder(View itemView) {
        super(itemView);
        rootView = itemView;
        coverView = (ImageView) rootView.findViewById(R.id.cover);
        titleView = (TextView) rootView.findViewById(R.id.live_title);
        hostNameView = (TextView) rootView.findViewById(R.id.host_name);
        membersView = (TextView) rootView.findViewById(R.id.live_members);

    }

}
