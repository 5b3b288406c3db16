/*
 * Rebuilds a row of badge views from a list of BadgeInfo, removing any previous children first.
 * Fans-badge entries become an inflated FansBadgeView carrying level and name. Every other entry
 * becomes a square ImageView loaded from its image URL. Each child gets the same trailing gap, set
 * as a right margin and again through RtlHelper as an end margin.
 */
package com.cs.glive.app.live.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cs.glive.R;
import com.cs.glive.app.guardianteam.view.FansBadgeView;
import com.cs.glive.app.live.bean.BadgeInfo;
import com.cs.glive.app.live.bean.PrivilegeItem;
import com.cs.glive.utils.ImageLoader;
import com.cs.glive.utils.RtlHelper;
import com.gau.go.gostaticsdk.utils.ScreenUtil;

import java.util.List;

public class UserProfileBadgeLayout extends LinearLayout {

    public UserProfileBadgeLayout(Context context) {
        super(context);
    }

    public UserProfileBadgeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UserProfileBadgeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The list must not be null; an empty list just clears the layout. The dp sizes are converted
     * to pixels once per call, not once per badge.
     */
    public void setBadges(List<BadgeInfo> list) {
        removeAllViews();
        int width = ScreenUtil.dpToPx(24.0F);
        int margin = ScreenUtil.dpToPx(2.0F);
        int fansWidth = ScreenUtil.dpToPx(54.0F);
        int fansHeight = ScreenUtil.dpToPx(16.0F);
        for (BadgeInfo badgeInfo : list) {
            // The constant type string is the receiver of equals, so a null item type counts as
            // "not fans badge" and takes the image branch.
            if (!PrivilegeItem.ItemType.FANS_BADGE.getType().equals(badgeInfo.getItemType())) {
                ImageView imageView = new ImageView(getContext());
                ImageLoader.loadImage(getContext(), badgeInfo.getImgUrl(), imageView);
                LayoutParams params = new LayoutParams(width, width);
                params.setMargins(0, 0, margin, 0);
                RtlHelper.setMarginEndCompat(params, margin);
                addView(imageView, params);
            } else {
                FansBadgeView badgeView = (FansBadgeView) LayoutInflater.from(getContext()).inflate(R.layout.view_fans_badge, null, false);
                badgeView.setContribution(badgeInfo.getLevel(), badgeInfo.getBadgeName());
                LayoutParams params = new LayoutParams(fansWidth, fansHeight);
                params.setMargins(0, 0, margin, 0);
                // Vertically centred because the 16dp-tall fans badge is shorter than the 24dp
                // image badges beside it.
                params.gravity = Gravity.CENTER_VERTICAL;
                RtlHelper.setMarginEndCompat(params, margin);
                addView(badgeView, params);
            }
        }
    }
}
