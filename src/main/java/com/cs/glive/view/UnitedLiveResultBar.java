/*
 * Shows a fixed red and blue split as two image children side by side, sized in proportion to two
 * counts. setRatio turns the counts into clamped fractions and requests layout. onMeasure then
 * writes each child's width from those fractions before the normal LinearLayout measure runs.
 */
package com.cs.glive.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutCompat;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cs.glive.R;

public class UnitedLiveResultBar extends LinearLayout {

    private Context context;
    private ImageView redBar;
    private ImageView blueBar;
    private float redRatio;
    private float blueRatio;
    private int totalWidth;

    public UnitedLiveResultBar(Context context) {
        this(context, null);
    }

    public UnitedLiveResultBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UnitedLiveResultBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initBars();
    }

    private void initBars() {
        setOrientation(HORIZONTAL);

        redBar = new ImageView(context);
        redBar.setBackgroundResource(
                R.drawable.ic_unite_history_diamond_red_bar
        );
        redBar.setLayoutParams(
                new LinearLayoutCompat.LayoutParams(
                        LinearLayoutCompat.LayoutParams.WRAP_CONTENT,
                        LinearLayoutCompat.LayoutParams.WRAP_CONTENT
                )
        );
        addView(redBar);

        blueBar = new ImageView(context);
        blueBar.setBackgroundResource(
                R.drawable.ic_unite_history_diamond_blue_bar
        );
        blueBar.setLayoutParams(
                new LinearLayoutCompat.LayoutParams(
                        LinearLayoutCompat.LayoutParams.WRAP_CONTENT,
                        LinearLayoutCompat.LayoutParams.WRAP_CONTENT
                )
        );
        addView(blueBar);
    }

    public void setRatio(int red, int blue) {
        if (red == 0 && blue == 0) {
            redRatio = 0.5f;
            blueRatio = 0.5f;
        } else {
            // Uses float division: for red 3 and blue 1 the split is 0.75 and 0.25. The clamp
            // keeps each side at least 5%, so 1 against 99 becomes 0.05 and 0.95.
            redRatio = (red * 1f) / (red * 1f + blue * 1f);
            if (redRatio < 0.05f) {
                redRatio = 0.05f;
            }
            if (redRatio > 0.95f) {
                redRatio = 0.95f;
            }
            blueRatio = 1f - redRatio;
        }
        // The widths are only applied in onMeasure, so a new layout pass is needed before they
        // show.
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // This is read before super.onMeasure, so it is the width from the previous measure pass,
        // which is zero on the first. At 400 px, a 0.75 split gives 300 and 100.
        totalWidth = getMeasuredWidth();

        ViewGroup.LayoutParams lp;

        lp = redBar.getLayoutParams();
        // The cast truncates, so for 401 px the widths are 300 and 100, one pixel short of the
        // total.
        lp.width = (int) (totalWidth * redRatio);

        lp = blueBar.getLayoutParams();
        lp.width = (int) (totalWidth * blueRatio);

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
