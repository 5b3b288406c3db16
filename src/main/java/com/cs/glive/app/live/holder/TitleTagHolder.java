/*
 * Holds a section header with a title, a living tag view and a "more" text link.
 */
package com.cs.glive.app.live.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.cs.glive.R;
import com.cs.glive.app.live.view.TagView;

public class TitleTagHolder extends RecyclerView.ViewHolder {
    public TextView titleView;
    public TagView livingTagView;
    public TextView moreTextView;
    public View rootView;
    /**
     * The three views are found by id, and the layout must supply each with the matching type or
     * the cast fails.
     */
    public TitleTagHolder(View view) {
        super(view);
        rootView = view;
        titleView = (TextView) rootView.findViewById(R.id.title);
        livingTagView = (TagView) rootView.findViewById(R.id.living_tag);
        moreTextView = (TextView) rootView.findViewById(R.id.text_more);
    }
}
