/*
 * Empty holder for rows that only take up space and need no view references.
 */
package com.cs.glive.app.live.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class PlaceholderHolder extends RecyclerView.ViewHolder {

    public PlaceholderHolder(View itemView) {
        super(itemView);
    }
}
