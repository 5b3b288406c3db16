/*
 * Holds a list row that shows a carousel banner found by the home_banner id.
 */
package com.cs.glive.app.live.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.cs.glive.R;
import com.cs.glive.view.carousel.Banner;

public class BannerHolder extends RecyclerView.ViewHolder {
    public Banner banner;
    public View rootView;

    /**
     * The row layout must contain a Banner with id home_banner.
     */
    public BannerHolder(View itemView) {
        super(itemView);
        rootView = itemView;
        banner = (Banner) rootView.findViewById(R.id.home_banner);
    }
}
