/*
 * Holds a section header row with a single title text view.
 */
package com.cs.glive.app.live.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.cs.glive.R;

public class TitleHolder extends RecyclerView.ViewHolder {
    public TextView titleView;
    public View rootView;

    /**
     * The layout must contain a TextView with id title.
     */
    public TitleHolder(View view) {
        super(view);
        rootView = view;
        titleView = (TextView) rootView.findViewById(R.id.title);
    }
}
