/*
 * Shows a large guardian badge with a name and a formatted level, and scales its inner text and
 * margins to a requested badge size. The child views are looked up only once XML inflation
 * finishes, so setBadgeData works only on an instance inflated with those children. setBadgeData
 * resizes first and then fills both texts.
 */
package com.cs.glive.app.guardianteam.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cs.glive.LiveApplication;
import com.cs.glive.R;
import com.gau.go.gostaticsdk.util.ScreenUtil;

public class FansBadgeLargeView extends RelativeLayout {

    private Context context;
    private ImageView badgeImage;
    private TextView nameText, levelText;
    public FansBadgeLargeView(Context context) {
        this(context, null);
    }

    public FansBadgeLargeView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FansBadgeLargeView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        bindViews();
    }

    /**
     * Looks up the name, level and image children by id; until this runs, all three fields are
     * null.
     */
    private void bindViews() {
        nameText = (TextView) findViewById(R.id.big_guardian_bade_name);
        levelText = (TextView) findViewById(R.id.big_guardian_bade_level);
        badgeImage = (ImageView) findViewById(R.id.badge_img);
    }

    /**
     * size is in pixels; the level is inserted into a localized format string, which is expected
     * to take one argument.
     */
    public void setBadgeData(String name, int level, float size) {
        setSize(size);
        nameText.setText(name);
        levelText.setText(String.format(LiveApplication.getInstance().getString(R.string.guardian_team_my_level_text), level));
    }

    // Margins and text size scale with the badge size, relative to a 130dp badge.
    private void setSize(float size) {
        RelativeLayout.LayoutParams nameParams = (RelativeLayout.LayoutParams) nameText.getLayoutParams();
        // For a 260 px badge the top margin is 56/130 × 260 = 112 px, and the bottom margin below
        // is 36/130 × 260 = 72 px; the int cast truncates any fraction.
        nameParams.topMargin = (int) (56f / 130f * size);
        nameText.setLayoutParams(nameParams);

        RelativeLayout.LayoutParams levelParams = (RelativeLayout.LayoutParams) levelText.getLayoutParams();
        levelParams.bottomMargin = (int) (36f / 130f * size);
        levelText.setLayoutParams(levelParams);

        // Text size in sp is size divided by 130dp converted to pixels, times 10: a badge exactly
        // 130dp across gets 10sp, and one twice as wide gets 20sp.
        float textSize = size * 1.0f / ScreenUtil.dpToPx(130f) * 10f;
        nameText.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        levelText.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
    }
}
