/*
 * Holds the views of one feed entry: the cover, avatar, title icon and divider images, plus text
 * for the name, detail, time and like, message, share and more actions.
 */
package com.cs.glive.app.live.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cs.glive.R;

public class FeedItemHolder extends RecyclerView.ViewHolder {
    public ImageView coverView;
    public TextView detailView;
    public TextView nameView;
    public TextView likeView;
    public TextView msgView;
    public TextView shareView;
    public ImageView avatarView;
    public ImageView lineView;
    public TextView moreView;
    public TextView timeView;
    public ImageView titleIconView;
    public View rootView;

    /**
     * Every view is looked up once here, so binding code can reuse the public fields without
     * repeated findViewById calls. Each id must exist in the item layout with the matching view
     * type, or the cast fails.
     */
    public FeedItemHolder(View itemView) {
        super(itemView);
        rootView = itemView;
        coverView = (ImageView) rootView.findViewById(R.id.cover);
        detailView = (TextView) rootView.findViewById(R.id.text_detail);
        nameView = (TextView) rootView.findViewById(R.id.text_name);
        likeView = (TextView) rootView.findViewById(R.id.text_like);
        msgView = (TextView) rootView.findViewById(R.id.text_msg);
        shareView = (TextView) rootView.findViewById(R.id.text_share);
        avatarView = (ImageView) rootView.findViewById(R.id.icon_avatar);
        lineView = (ImageView) rootView.findViewById(R.id.line);
        moreView = (TextView) rootView.findViewById(R.id.text_more);
        timeView = (TextView) rootView.findViewById(R.id.text_time);
        titleIconView = (ImageView) rootView.findViewById(R.id.title_icon);
    }
}
