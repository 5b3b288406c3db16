/*
 * Card for one nearby live room. onFinishInflate caches the child views, and bind fills them from
 * a RoomBean, so the card must be inflated from XML before bind is called.
 */
package com.cs.glive.app.live.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cs.glive.R;
import com.cs.glive.app.live.bean.RoomBean;
import com.cs.glive.app.shortvideo.common.file.VideoFileHelper;
import com.cs.glive.utils.ImageLoader;

public class NearbyLiveView extends RelativeLayout {

    TextView titleView;
    TextView nameView;
    AvatarLayout avatarView;
    ImageView coverView;
    TextView distanceView;
    TextView tagView;
    ImageView titleIconView;

    public NearbyLiveView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        titleView = findViewById(R.id.title);
        nameView = findViewById(R.id.name);
        avatarView = findViewById(R.id.avatar);
        coverView = findViewById(R.id.cover);
        distanceView = findViewById(R.id.distance);
        tagView = findViewById(R.id.tag);
        titleIconView = findViewById(R.id.title_icon);
    }

    /**
     * position only picks the placeholder cover passed to the image loader.
     */
    public void bind(RoomBean roomBean, int position) {
        titleView.setText(roomBean.getTitle());
        // An empty title hides the title view entirely with GONE.
        titleView.setVisibility(TextUtils.isEmpty(roomBean.getTitle()) ? GONE : VISIBLE);
        nameView.setText(roomBean.getAnchorName());
        distanceView.setText(roomBean.getDistanceStr());

        // Loads the rounded cover with the corner radius from resources and a margin of 0, showing
        // a position-based default background until the image arrives.
        ImageLoader.loadRoundedImageWithMargin(getContext(),
                roomBean.getShowPic(),
                VideoFileHelper.getDefaultBackgroundRes(position),
                coverView,
                getContext().getResources().getDimensionPixelSize(R.dimen.rounded_corners_r),
                0);

        avatarView.setAvatarUrls(roomBean.getHeadPic(), roomBean.getAvatarDecoration());

        // getLiveType() must not be null here. Only "POPULAR" shows the HOT tag; any other type
        // hides it with INVISIBLE, so the layout keeps its space.
        if (roomBean.getLiveType().equals("POPULAR")) {
            tagView.setText("HOT");
            tagView.setVisibility(VISIBLE);
        } else {
            tagView.setVisibility(INVISIBLE);
        }

        ImageLoader.loadImage(getContext(), roomBean.getUserAnchorTitleIcon(), titleIconView);
    }


}
