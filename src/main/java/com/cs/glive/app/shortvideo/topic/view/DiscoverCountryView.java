/*
 * Shows one region's image and name, and on a tap records an analytics event with the region code
 * and opens the live activity for that region.
 */
package com.cs.glive.app.shortvideo.topic.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cs.glive.R;
import com.cs.glive.activity.NormalLiveActivity;
import com.cs.glive.app.live.bean.RegionBean;
import com.cs.glive.common.stats.EventTracker;
import com.cs.glive.common.stats.StatsClient;
import com.cs.glive.utils.ImageLoader;

public class DiscoverCountryView extends LinearLayout {
	private ImageView image;
	private TextView name;

	public DiscoverCountryView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		image = findViewById(R.id.img);
		name = findViewById(R.id.name);
	}

	public void setData(RegionBean region) {
		// A null region leaves the views and the click listener as they were.
		if (region == null) {
			return;
		}
		ImageLoader.loadCroppedImage(getContext(), region.getImgUrl(), R.drawable.map_default, image);
		name.setText(region.getName());

		// The listener is replaced on each bind, so a recycled tile opens the region it shows now.
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onCountryClick(region);
			}
		});
	}

	public void onCountryClick(RegionBean regionBean) {
		StatsClient.getInstance().recordStart(new EventTracker.AnalyticsEvent("c000_explore_country").setParam(regionBean.getCode()));
		NormalLiveActivity.start(getContext(), "4", 3, regionBean);
	}
}
