/*
 * Draws an anchor level tag. setLevel picks one of six background drawables, one per band of five
 * levels, and hides the view outside 1 to 30. onMeasure fixes the size at 34dp wide by the set
 * height, and onDraw paints the number in white on top. The number sits against the right edge, or
 * against the left edge when the layout is right-to-left and the background can be mirrored.
 */
package com.cs.glive.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.cs.glive.R;
import com.cs.glive.common.constant.AppConstants;
import com.cs.glive.utils.BitmapUtils;
import com.cs.glive.utils.RtlHelper;
import com.gau.go.gostaticsdk.utils.ScreenUtil;

public class AnchorLevelView extends View {
    private final int[] levelDrawables = new int[]{
            R.drawable.ic_broadcast_tag_newstar,
            R.drawable.ic_broadcast_tag_prostar,
            R.drawable.ic_broadcast_tag_superstar,
            R.drawable.ic_broadcast_tag_allstar,
            R.drawable.ic_broadcast_tag_topstar,
            R.drawable.ic_broadcast_tag_legend
    };
    private static final int WIDTH = ScreenUtil.dip2px(34);
    private Paint textPaint;

    private int level = 1;
    private int height;

    /**
     * The chained constructor has already run setLevel(1), so this assignment changes only the
     * drawn number. The background and visibility stay those of level 1, and no range check runs.
     */
    public AnchorLevelView(Context context, int level) {
        this(context, null);
        this.level = level;
    }

    public AnchorLevelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AnchorLevelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(ScreenUtil.dip2px(10));
        textPaint.setTypeface(AppConstants.TYPEFACE);
        // Runs with the field default of 1, so every view starts visible with the first
        // background.
        setLevel(level);
    }

    public void setHeight(int height) {
        this.height = height;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Zero means no height was set; the incoming measure specs are ignored either way.
        if (height == 0) {
            height = ScreenUtil.dip2px(16);
        }
        setMeasuredDimension(WIDTH, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        String levelStr = "" + level;
        // Two-digit numbers get a narrower 3dp edge margin than the 4dp used for single digits.
        int margin = (level < 10 ? ScreenUtil.dip2px(4) : ScreenUtil.dip2px(3));
        // Auto-mirroring is enabled only on KitKat and later, so only there is the background
        // flipped and the number moved to the left side.
        if (RtlHelper.isRtl() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && getBackground() != null) {
            // The baseline (height + text height) / 2 centers the glyphs vertically.
            canvas.drawText(levelStr,
                    margin,
                    (height + BitmapUtils.measureTextHeight(levelStr, textPaint)) / 2,
                    textPaint);
        } else {
            canvas.drawText(levelStr,
                    WIDTH - margin - textPaint.measureText(levelStr),
                    (height + BitmapUtils.measureTextHeight(levelStr, textPaint)) / 2,
                    textPaint);
        }
    }

    public void setLevel(int level) {
        if (level > 0 && level <= 30) {
            setVisibility(VISIBLE);
            this.level = level;
            // Each drawable covers five levels: (level - 1) / 5 maps 1–5 to 0 and 26–30 to 5. For
            // example, level 12 gives 11 / 5 = 2.
            setBackgroundResource(levelDrawables[Math.max(0, level - 1) / 5]);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && getBackground() != null) {
                getBackground().setAutoMirrored(true);
            }
            invalidate();
        } else {
            setVisibility(GONE);
        }
    }
}
