/*
 * Shows a titled strip of short-video cover thumbnails next to a total count. Every constructor
 * runs initView, which inflates the layout, pads it, caches the title, total and strip views, and
 * hides the view. setVideos later fills the strip and makes the view visible, or keeps it hidden
 * when given nothing. Only as many thumbnails are added as fit across the screen width.
 */
package com.cs.glive.app.live.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cs.glive.R;
import com.cs.glive.app.shortvideo.common.bean.ShortVideoInfo;
import com.cs.glive.app.shortvideo.common.file.VideoFileHelper;
import com.cs.glive.utils.ImageLoader;
import com.cs.glive.utils.RtlHelper;
import com.cs.glive.view.effect.EffectConstraintLayout;
import com.gau.go.gostaticsdk.utils.ScreenUtil;

import java.util.List;

public class UserProfileVideosLayout extends EffectConstraintLayout {

    private TextView titleView;
    private TextView totalView;
    private LinearLayout videosLayout;

    public UserProfileVideosLayout(Context context) {
        super(context);
        initView(context);
    }

    public UserProfileVideosLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public UserProfileVideosLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    /**
     * Padding is applied as left/right and then again as start/end through RtlHelper. The
     * horizontal value is the same on both sides, so either call yields a symmetric 16dp.
     */
    private void initView(Context context) {
        int paddingH = ScreenUtil.dpToPx(16.0F);
        int paddingT = ScreenUtil.dpToPx(8.0F);
        int paddingB = ScreenUtil.dpToPx(20.0F);
        LayoutInflater.from(context).inflate(R.layout.view_user_profile_videos, this);
        setBackgroundResource(R.color.white);
        setPadding(paddingH, paddingT, paddingH, paddingB);
        RtlHelper.setPaddingRelativeCompat(this, paddingH, paddingT, paddingH, paddingB);
        titleView = (TextView) findViewById(R.id.tv_video_title);
        totalView = (TextView) findViewById(R.id.tv_video_total);
        videosLayout = (LinearLayout) findViewById(R.id.layout_videos);
        // Stays hidden until setVideos receives at least one video.
        setVisibility(View.GONE);
    }

    /**
     * mine only picks the title string. total is shown as given and is independent of the list, so
     * it can exceed the thumbnails drawn. A null or empty list hides the view before
     * removeAllViews, so the old thumbnails stay attached but unseen.
     */
    public void setVideos(List<ShortVideoInfo> list, boolean mine, int total) {
        if (list == null || list.isEmpty()) {
            setVisibility(View.GONE);
            return;
        }

        if (mine) {
            titleView.setText(R.string.mine_video);
        } else {
            titleView.setText(R.string.tab_title_video);
        }

        totalView.setText(String.valueOf(total));
        videosLayout.removeAllViews();
        int w = ScreenUtil.dpToPx(54.0F);
        int margin = ScreenUtil.dpToPx(8.0F);
        int paddingRight = ScreenUtil.dpToPx(50.0F);
        // Only as many thumbnails as fit in one row of the screen width
        int maxSize = (ScreenUtil.screenWidth - paddingRight) / (w + margin);
        // Example: a 1080px screen at density 3 gives w=162, margin=24 and paddingRight=150, so
        // maxSize = 930/186 = 5 thumbnails. Integer division drops the partial slot.
        int size = Math.min(list.size(), maxSize);
        for (int i = 0; i < size; i++) {
            ImageView iv = new ImageView(getContext());
            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Each slot passes a default background resource chosen by its index along with the
            // video's static cover URL.
            ImageLoader.loadCroppedImage(getContext(), list.get(i).getStaticCover(), VideoFileHelper.getDefaultBackgroundRes(i), iv);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(w, w);
            params.setMargins(0, 0, margin, 0);
            RtlHelper.setMarginEndCompat(params, margin);
            videosLayout.addView(iv, params);
        }

        setVisibility(View.VISIBLE);
    }


}
