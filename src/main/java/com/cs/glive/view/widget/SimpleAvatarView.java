/*
 * Draws a circular avatar; while marked live, it adds a badge scrolling along the bottom edge, an
 * optional caption and an accent-coloured ring. An optional cover bitmap is then painted stretched
 * over the whole view. setLiveStatus(true) starts a six-second linear animator that repeats
 * forever; each frame stores its fraction and invalidates, and onDraw turns that fraction into the
 * badge offset. The cover's source rectangle is updated in setCover and its destination in
 * onSizeChanged, so both are ready before drawing.
 */
package com.cs.glive.view.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;

import com.cs.glive.R;

import java.lang.ref.WeakReference;

public class SimpleAvatarView extends CircleBgImageView implements ValueAnimator.AnimatorUpdateListener {

    /**
     * Converted to pixels once, when the class loads: a 4dp ring and 9sp caption text.
     */
    private static final int DEFAULT_STROKE_WIDTH = com.gau.go.gostaticsdk.utils.ScreenUtil.dip2px(4.0f);
    private static final int DEFAULT_TEXT_SIZE = com.gau.go.gostaticsdk.utils.ScreenUtil.spToPx(9.0f);


    private Bitmap cover;
    private Rect coverSrcRect;
    private Rect coverDestRect;

    private Paint paint;
    private Paint textPaint;

    /**
     * Created on the first switch to live and reused after that.
     */
    ValueAnimator pulseAnimator;

    private float animatedFraction;

    private int strokeColor;
    private int strokeWidth;
    /**
     * live is changed through setLiveStatus; badgeDrawable and text have no setter here, so they
     * are assigned directly, and they are drawn only while live.
     */
    boolean live;
    Drawable badgeDrawable;
    String text;

    public SimpleAvatarView(Context context) {
        this(context, null);
    }

    public SimpleAvatarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SimpleAvatarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The cover is drawn into the full view bounds, so its destination follows every size
        // change.
        coverDestRect.set(0, 0, w, h);
    }

    private void initPaint() {
        this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(DEFAULT_TEXT_SIZE);
        textPaint.setFakeBoldText(true);


        this.coverSrcRect = new Rect();
        this.coverDestRect = new Rect();

        this.strokeColor = ContextCompat.getColor(getContext(), R.color.colorAccent);
        this.strokeWidth = DEFAULT_STROKE_WIDTH;
    }

    public void setCover(Bitmap bitmap) {
        // The source rectangle is recomputed only for a new non-null bitmap; a null cover is
        // skipped in onDraw. invalidate runs even when the bitmap is unchanged.
        if (this.cover != bitmap) {
            this.cover = bitmap;
            if (null != this.cover)
                coverSrcRect.set(0, 0, this.cover.getWidth(), cover.getHeight());
        }

        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (live) {
            float width = getWidth();
            float height = getHeight();
            float bottom;
            if (null != badgeDrawable) {
                // draw the badge twice so it scrolls horizontally along the bottom edge
                bottom = badgeDrawable.getIntrinsicHeight();
                float right = badgeDrawable.getIntrinsicWidth();
                // Example: a badge 100 px wide at fraction 0.3 gives left 30, and copies are drawn
                // at x = 30 and x = -70, so they tile without a gap as the fraction runs from 0 to
                // 1. Each draw is followed by the inverse translate, which restores the canvas for
                // the drawing below.
                float left = this.animatedFraction * right;
                canvas.translate(left, height - bottom);
                badgeDrawable.draw(canvas);
                canvas.translate(-left, bottom - height);
                canvas.translate(left - right, height - bottom);
                badgeDrawable.draw(canvas);
                canvas.translate(right - left, bottom - height);
            } else {
                // Without a badge, the caption offset is measured from the full height.
                bottom = height;
            }

            if (!TextUtils.isEmpty(text)) {
                // The caption baseline sits a quarter of the badge height above the bottom edge,
                // e.g. height 80 with a 24 px badge gives 74; without a badge it is 80 - 80/4 =
                // 60.
                float fontTop = bottom / 4.0F;
                canvas.drawText(text, width / 2.0F, height - fontTop, textPaint);
            }

            // draw the live ring
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(strokeWidth);
            paint.setColor(strokeColor);
            // The ring's radius is half the shorter side, and the ring is centred in the view.
            canvas.drawCircle(width / 2.0F, height / 2.0F, Math.min(width, height) / 2.0F, paint);
        }

        // The cover is drawn last, so its opaque pixels lie over the badge, caption and ring.
        if (null != cover) {
            paint.setStyle(Paint.Style.FILL);
            canvas.drawBitmap(cover, coverSrcRect, coverDestRect, paint);
        }
    }

    public void setLiveStatus(boolean live) {
        if (this.live != live) {
            this.live = live;
            // Going live restarts the animator from 0 (cancel, then start); going offline only
            // triggers a redraw, which then skips the live decorations.
            if (this.live) {
                if (pulseAnimator == null) {
                    pulseAnimator = ValueAnimator.ofFloat(0.0f, 1.0F);
                    // A weak wrapper is registered instead of the view itself, so the endlessly
                    // repeating animator does not keep the view reachable.
                    pulseAnimator.addUpdateListener(new WeakAnimatorUpdateListener(this));
                    pulseAnimator.setRepeatCount(ValueAnimator.INFINITE);
                    pulseAnimator.setDuration(6000L);
                    pulseAnimator.setInterpolator(new LinearInterpolator());
                } else {
                    pulseAnimator.cancel();
                }
                pulseAnimator.start();
            }
            invalidate();
        }
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        this.animatedFraction = (float) animation.getAnimatedValue();
        invalidate();
    }

    /**
     * Forwards each animation frame to the view while it is still reachable; once the view has
     * been collected, frames are ignored.
     */
    private static class WeakAnimatorUpdateListener implements ValueAnimator.AnimatorUpdateListener {
        private final WeakReference<SimpleAvatarView> viewRef;

        public WeakAnimatorUpdateListener(SimpleAvatarView view) {
            this.viewRef = new WeakReference<>(view);
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            SimpleAvatarView view = viewRef.get();
            if (view != null) {
                view.animatedFraction = (float) animation.getAnimatedValue();
                view.invalidate();
            }
        }
    }

}
