/*
 * Shows whatever background was set on this layout clipped to a rounded rectangle. setBackground
 * and setBackgroundDrawable record the caller's drawable in backgroundDrawable. After each layout,
 * updateBackground turns it into a RoundedBitmapDrawable sized to the view and installs that
 * through the superclass, so the recorded original survives for the next pass. onMeasure takes the
 * shown background off while measuring, and onLayout installs a fresh one. Corner radii come from
 * XML attributes or setRoundLayoutRadius, and a negative radius means half the view's height.
 */
package com.cs.glive.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.cs.glive.R;
import com.cs.glive.utils.BitmapUtils;
import com.cs.glive.utils.FirehoseReporter;
import com.cs.glive.utils.buildprop.AppConfig;

public class RoundCornerRectView extends RelativeLayout {

    private static final Bitmap.Config BITMAP_CONFIG = Bitmap.Config.ARGB_8888;
    /**
     * Starts at -1, which tells RoundedBitmapDrawable.draw to use half the height instead;
     * cornerRadiusY below follows the same rule.
     */
    private float cornerRadiusX = -1;
    /**
     * When true, a bitmap background is center-cropped to the view size before rounding; otherwise
     * the bitmap keeps its own size and is tiled.
     */
    private boolean scaleToSize;
    /**
     * The drawable the caller set, not the rounded copy actually shown; updateBackground rebuilds
     * the shown copy from it after every layout.
     */
    private Drawable backgroundDrawable;
    private float cornerRadiusY = -1;

    public RoundCornerRectView(Context context) {
        this(context, null);
    }

    public RoundCornerRectView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundCornerRectView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        readAttributes(context, attrs, defStyleAttr);
    }

    private void readAttributes(Context context, AttributeSet attrs, int defStyle) {

        // Missing attributes fall back to -1 (half-height radius) and false, and the TypedArray is
        // recycled once read.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.RoundCornerRectView, defStyle, 0);
        cornerRadiusX = a.getDimension(R.styleable.RoundCornerRectView_corner_radius_x, -1F);
        cornerRadiusY = a.getDimension(R.styleable.RoundCornerRectView_corner_radius_y, -1F);
        scaleToSize = a.getBoolean(R.styleable.RoundCornerRectView_scale_to_size, false);
        a.recycle();
    }

    /**
     * postInvalidate may be called off the UI thread, but the new radius only reaches the shown
     * background when the next layout rebuilds it in updateBackground, because an existing
     * RoundedBitmapDrawable holds its own copy of the radii.
     */
    public void setRoundLayoutRadius(float borderRadius) {
        cornerRadiusY = borderRadius;
        cornerRadiusX = borderRadius;
        postInvalidate();
    }

    /**
     * Records the drawable before handing it on, so updateBackground can round it after layout;
     * AppConfig.IS_NEW_SDK picks which framework setter is used.
     */
    @Override
    public void setBackground(Drawable background) {
        backgroundDrawable = background;
        if (AppConfig.IS_NEW_SDK) {
            super.setBackground(backgroundDrawable);
        } else {
            super.setBackgroundDrawable(backgroundDrawable);
        }
    }

    @Override
    public void setBackgroundDrawable(Drawable d) {
        // On the IS_NEW_SDK path, setBackground has already recorded the drawable before the
        // framework setter routes here, so only the other path records it in this method.
        // updateBackground calls super directly and never reaches this override, which keeps the
        // original untouched.
        if (!AppConfig.IS_NEW_SDK) {
            backgroundDrawable = d;
        }
        super.setBackgroundDrawable(d);
    }

    /**
     * Replaces the shown background with a rounded version of backgroundDrawable at the laid-out
     * size. A zero width or height, a recycled bitmap, or a drawable that is not a gradient,
     * bitmap or color leaves the view with no background.
     */
    private void updateBackground(int width, int height) {
        if (width > 0 && height > 0) {
            if (backgroundDrawable instanceof GradientDrawable) {
                try {
                    GradientDrawable gradientDrawable = (GradientDrawable) backgroundDrawable;
                    // The gradient is rasterized into a bitmap exactly the view's size, e.g.
                    // 300x120, so its colors span the whole view before the corners are cut.
                    gradientDrawable.setSize(width, height);
                    Bitmap bitmap = Bitmap.createBitmap(width, height, BITMAP_CONFIG);
                    Canvas canvas = new Canvas(bitmap);
                    gradientDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                    gradientDrawable.draw(canvas);
                    super.setBackgroundDrawable(new RoundedBitmapDrawable(bitmap, cornerRadiusX, cornerRadiusY));
                } catch (IllegalArgumentException e) {
                    FirehoseReporter.reportLoginMsg(0, "setRoundConnerBg fail by w: " + width + ", h: " + height);
                    backgroundDrawable.setBounds(0, 0, width, height);
                    super.setBackgroundDrawable(backgroundDrawable);
                }
            } else if (backgroundDrawable instanceof BitmapDrawable) {
                if (scaleToSize) {
                    // A recycled source bitmap cannot be drawn, so the background is cleared
                    // instead.
                    if (!((BitmapDrawable) backgroundDrawable).getBitmap().isRecycled()) {
                        Bitmap scaledBitmap = BitmapUtils.cropCenter(((BitmapDrawable) backgroundDrawable).getBitmap(), width, height);
                        super.setBackgroundDrawable(new RoundedBitmapDrawable(scaledBitmap, cornerRadiusX, cornerRadiusY));
                    } else {
                        super.setBackgroundDrawable(null);
                    }
                } else {
                    // Without scaling, the bitmap keeps its own size, and the repeating shader
                    // tiles it from the top-left when it is smaller than the view.
                    super.setBackgroundDrawable(new RoundedBitmapDrawable(((BitmapDrawable) backgroundDrawable).getBitmap(), cornerRadiusX, cornerRadiusY));
                }
            } else if (backgroundDrawable instanceof ColorDrawable) {
                // A solid color needs only a tiny bitmap: the shader repeats the 2x2 tile across
                // the whole rounded rect.
                Bitmap bitmap = Bitmap.createBitmap(2, 2, BITMAP_CONFIG);
                Canvas canvas = new Canvas(bitmap);
                backgroundDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                backgroundDrawable.draw(canvas);
                super.setBackgroundDrawable(new RoundedBitmapDrawable(bitmap, cornerRadiusX, cornerRadiusY));
            } else {
                super.setBackgroundDrawable(null);
            }
        } else {
            super.setBackgroundDrawable(null);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // setBackground(null) also nulls backgroundDrawable, so the original is saved first and
        // put back. Only the shown rounded copy is removed during measuring.
        Drawable originDraw = backgroundDrawable;
        setBackground(null);
        backgroundDrawable = originDraw;
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Runs on every layout pass, so the background is rebuilt each time, with a new bitmap for
        // gradient and color backgrounds.
        updateBackground(right - left, bottom - top);
    }

    /**
     * 圆角矩形bitmap drawable， 支持圆角矩形
     */
    private class RoundedBitmapDrawable extends Drawable {

        /**
         * Assigned only in setBounds; draw reads it, so bounds must be set before the first draw.
         */
        private RectF rect;
        private float radiusY;
        private float radiusX;
        private Bitmap bitmap;
        private Paint paint;

        RoundedBitmapDrawable(Bitmap bitmap, float radiusX, float radiusY) {

            this.bitmap = bitmap;

            // REPEAT tiles the bitmap from the canvas origin, so a small bitmap fills a rect of
            // any size.
            BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);

            paint = new Paint();
            paint.setAntiAlias(true);
            paint.setShader(shader);

            this.radiusX = radiusX;
            this.radiusY = radiusY;
        }

        @Override
        public void setBounds(int left, int top, int right, int bottom) {
            super.setBounds(left, top, right, bottom);

            rect = new RectF(left, top, right, bottom);
        }

        @Override
        public void draw(Canvas canvas) {
            // A negative radius resolves to half the height on the first draw and is stored back.
            // For example, height 40 gives 20 on both axes, a fully rounded end; both axes use the
            // height.
            if (radiusX < 0)
                radiusX = rect.height() / 2;

            if (radiusY < 0)
                radiusY = rect.height() / 2;

            canvas.drawRoundRect(rect, radiusX, radiusY, paint);
        }

        @Override
        public int getIntrinsicWidth() {
            return bitmap.getWidth();
        }

        @Override
        public int getIntrinsicHeight() {
            return bitmap.getHeight();
        }

        @Override
        public void setAlpha(int alpha) {
            paint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter cf) {
            paint.setColorFilter(cf);
        }

        /**
         * Reported as translucent because the cut-off corners are transparent.
         */
        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
