/*
 * Shows a small fan badge whose icon tier, level number and optional name come from a contribution
 * value. The children are bound in onFinishInflate, so the setters need an instance inflated from
 * XML with those ids.
 */
package com.cs.glive.app.guardianteam.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cs.glive.R;

public class FansBadgeView extends RelativeLayout {

    private Context context;
    private ImageView badgeImage;
    private TextView levelText, nameText;

    public FansBadgeView(Context context) {
        this(context, null);
    }

    public FansBadgeView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FansBadgeView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        bindViews();
    }

    private void bindViews() {
        badgeImage = (ImageView) findViewById(R.id.fans_badge_img);
        levelText = (TextView) findViewById(R.id.fans_badge_level);
        nameText = (TextView) findViewById(R.id.fans_badge_name);
    }

    /**
     * Picks one of five icons by range: 0–5, 6–20, 21–40, 41–80 and above 80, so 30 selects the
     * third tier. A negative value matches no branch and keeps whatever icon was shown before,
     * though its number is still written.
     */
    public void setContribution(int contribution, String name) {
        if (contribution >= 0 && contribution <= 5) {
            badgeImage.setImageResource(R.drawable.ic_contribution_01);
        } else if (contribution > 5 && contribution <= 20) {
            badgeImage.setImageResource(R.drawable.ic_contribution_02);
        } else if (contribution > 20 && contribution <= 40) {
            badgeImage.setImageResource(R.drawable.ic_contribution_03);
        } else if (contribution > 40 && contribution <= 80) {
            badgeImage.setImageResource(R.drawable.ic_contribution_04);
        } else if (contribution > 80) {
            badgeImage.setImageResource(R.drawable.ic_contribution_05);
        }
        levelText.setText(contribution+"");
        // A null or empty name leaves the previous name in place, while setName below writes
        // unconditionally.
        if (!TextUtils.isEmpty(name)) {
            nameText.setText(name);
        }
    }

    public void setName(String name) {
        nameText.setText(name);
    }
}
