/*
 * A frame that swaps between two inflated layouts. The star layout is shown at construction and by
 * showStarLayout; the rank layout is filled by showRank with the rank text and a star image loaded
 * from a URL. The type field records which layout is inflated, so a repeated call keeps the
 * current views instead of inflating them again.
 */
package com.cs.glive.app.weeklystar;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.cs.glive.LiveApplication;
import com.cs.glive.R;
import com.cs.glive.utils.ImageLoader;
import com.cs.glive.utils.LogUtils;

public class WeeklyStarEntranceView extends FrameLayout {
	public static final String TAG = "WeeklyStarEntranceView";
	/**
	 * URL of the last image requested by showRank, used to skip loading the same image twice.
	 */
	private String currentUrl;
	private int type;//1排名入口，2开启活动入口
	private Context context;

	public WeeklyStarEntranceView(Context context) {
		this(context, null);
	}

	public WeeklyStarEntranceView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public WeeklyStarEntranceView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		LayoutInflater.from(context).inflate(R.layout.view_weekly_entrance_star_layout, this);
		type = 2;
	}

	/**
	 * The text comes from the weekly_star_rank format string with rank as its argument. If url
	 * equals the last requested one and a callback is given, the callback runs at once with no
	 * load. Otherwise the bitmap is loaded and the callback runs only after the image is set, so
	 * it does not run if no bitmap is delivered.
	 */
	public void showRank(String url, int rank, final RankCallback callback) {
		if (type != 1) {
			removeAllViews();
			LayoutInflater.from(context).inflate(R.layout.view_weekly_entrance_rank_layout, this);
		}
		type = 1;
		final ImageView starIcon = (ImageView)findViewById(R.id.iv_super_star);
		TextView rankText = (TextView)findViewById(R.id.weekly_entrance_text);
		rankText.setText(String.format(LiveApplication.getInstance().getApplicationContext().getString(R.string.weekly_star_rank), rank));
		LogUtils.d(TAG, currentUrl, url);
		if (currentUrl != null && currentUrl.equals(url) && callback != null) {
			callback.onFinished();
		} else {
			currentUrl = url;
			ImageLoader.loadBitmap(context, url, new SimpleTarget<Bitmap>() {
				@Override
				public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
					starIcon.setImageBitmap(resource);
					if (callback != null) {
						callback.onFinished();
					}
				}
			});
		}
	}

	public void showStarLayout() {
		if (type != 2) {
			removeAllViews();
			LayoutInflater.from(context).inflate(R.layout.view_weekly_entrance_star_layout, this);
		}
		type = 2;
	}

	public int getType() {
		return type;
	}

	public interface RankCallback {
		void onFinished();
	}
}
