/*
 * Shows one badge or medal choice as a ripple row with a rounded border. The constructor inflates
 * view_badge_item into itself and looks up its parts. setData fills the check state, name, owned
 * dimming and medal image. showBadgeInfo then swaps the medal for a rendered fans badge when the
 * item is a FansBadgeItem. clickView is exposed for callers.
 */
package com.cs.glive.view;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.cs.glive.R;
import com.cs.glive.app.guardianteam.view.FansBadgeLargeView;
import com.cs.glive.app.live.bean.FansBadgeItem;
import com.cs.glive.app.live.bean.PrivilegeItem;
import com.cs.glive.utils.ImageLoader;
import com.cs.glive.view.effect.RippleRelativeLayout;
import com.gau.go.gostaticsdk.utils.ScreenUtil;

public class BadgeItemView extends RippleRelativeLayout {
    private TextView nameText;
    private FansBadgeLargeView badgeView;
    private ImageView medalImage;
    private CheckBox checkBox;

    public View clickView;

    public BadgeItemView(Context context) {
        super(context);
        setBackgroundResource(R.drawable.round_conner_border);
        LayoutInflater.from(context).inflate(R.layout.view_badge_item, this);
        clickView = findViewById(R.id.click_view);
        nameText = (TextView) findViewById(R.id.name);
        medalImage = (ImageView) findViewById(R.id.medal_img);
        badgeView = (FansBadgeLargeView) findViewById(R.id.fans_badge_view);
        checkBox = (CheckBox) findViewById(R.id.choose);
    }

    public void setData(PrivilegeItem item) {
        // Sets both the selected state, which state-list backgrounds read, and the checkbox.
        setCheck(item.isEquip());
        nameText.setText(item.getName());
        // Items not owned draw the medal at 30% opacity with tertiary text color.
        if (!item.isOwned()) {
            medalImage.setAlpha(0.3f);
            nameText.setTextColor(ContextCompat.getColor(getContext(), R.color.textColorTertiary));
        } else {
            medalImage.setAlpha(1.0f);
            nameText.setTextColor(ContextCompat.getColor(getContext(), R.color.textColorPrimary));
        }
        // The medal image is requested even for fans badges, whose image view is hidden next.
        ImageLoader.loadImage(getContext(), item.getImgUrl(), medalImage);
        showBadgeInfo(item);
    }

    //特殊处理粉丝团
    private void showBadgeInfo(PrivilegeItem item) {
        // Fans badges replace the name with the badge name and pass it, the level and 72dp to the
        // badge view.
        if (item instanceof FansBadgeItem) {
            medalImage.setVisibility(GONE);
            nameText.setText(((FansBadgeItem) item).getBadgeName());
            badgeView.setVisibility(VISIBLE);
            badgeView.setBadgeData(((FansBadgeItem) item).getBadgeName(), ((FansBadgeItem) item).getLevel(), ScreenUtil.dip2px(72));
        }
    }

    public void setCheck(boolean isCheck) {
        setSelected(isCheck);
        checkBox.setChecked(isCheck);
    }
}
