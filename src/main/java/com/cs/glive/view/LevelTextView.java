/*
 * A text view that draws a user's level as "Lv.N" in white on one rounded GradientDrawable it
 * owns; setLevel rewrites the text and recolours that same drawable, picking a colour for each ten
 * levels.
 */
package com.cs.glive.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.Gravity;

import com.gau.go.gostaticsdk.utils.ScreenUtil;

/**
 * A user's level as a small rounded tag, "Lv.N", its colour stepping up every ten levels.
 */
public class LevelTextView extends AppCompatTextView {

    private static final int[] LEVEL_COLORS = {
            Color.parseColor("#8FD16F"), Color.parseColor("#4FC3F7"), Color.parseColor("#7E87F5"),
            Color.parseColor("#B17CF2"), Color.parseColor("#F57FB5"), Color.parseColor("#FF8A50"),
            Color.parseColor("#F5515F")
    };

    private final GradientDrawable background = new GradientDrawable();

    public LevelTextView(Context context) {
        this(context, null);
    }

    public LevelTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LevelTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setTextColor(Color.WHITE);
        // Without a unit, setTextSize takes scaled pixels.
        setTextSize(10);
        setGravity(Gravity.CENTER);
        setSingleLine();
        int padding = ScreenUtil.dip2px(4);
        setPadding(padding, 0, padding, 0);
        background.setCornerRadius(ScreenUtil.dip2px(8));
        setBackgroundDrawable(background);
        // Level 1 until a caller sets one, so a new tag is never blank.
        setLevel(1);
    }

    public void setLevel(int level) {
        setText("Lv." + level);
        // (level - 1) / 10 picks the colour, clamped to the table: levels 1-10 give 0, 25 gives 2,
        // 80 would give 7 and becomes 6, and 0 or below becomes 0.
        int index = Math.max(0, Math.min((level - 1) / 10, LEVEL_COLORS.length - 1));
        background.setColor(LEVEL_COLORS[index]);
    }
}
