/*
 * Holds a list row that wraps a BlankLayout looked up by the blank_layout id.
 */
package com.cs.glive.app.live.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.cs.glive.R;
import com.cs.glive.app.live.view.BlankLayout;

public class BlankHolder extends RecyclerView.ViewHolder {
    public BlankLayout blankLayout;
    public View rootView;

    /**
     * The row layout must contain a BlankLayout with id blank_layout, or the cast fails.
     */
    public BlankHolder(View view) {
        super(view);
        rootView = view;
        blankLayout = (BlankLayout) rootView.findViewById(R.id.blank_layout);
    }
}
