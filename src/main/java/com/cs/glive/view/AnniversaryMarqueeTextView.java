/*
 * Scrolls a line of text horizontally inside a fixed view. setMarqueeText stores the text and its
 * width, and the first onDraw caches the view width and builds a one-line layout. startScroll runs
 * a 5-second animator whose updates set offsetX, folding it so text that has left on the left
 * re-enters from the right. onDraw translates the canvas by offsetX and centers the line
 * vertically. Before the first draw, viewWidth is still 0 in the wrap math.
 */
package com.cs.glive.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.support.v4.content.ContextCompat;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.cs.glive.R;
import com.cs.glive.utils.LogUtils;
import com.gau.go.gostaticsdk.utils.ScreenUtil;

public class AnniversaryMarqueeTextView extends View implements ValueAnimator.AnimatorUpdateListener{
    private Context context;
    private TextPaint paint;

    public AnniversaryMarqueeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        // Text color defaults to black and size to 14dp when the attributes are absent.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.AnniversaryMarqueeTextView, defStyleAttr, 0);
        int color = typedArray.getColor(R.styleable.AnniversaryMarqueeTextView_anniversary_textColor, ContextCompat.getColor(context, R.color.black));
        int textSize = typedArray.getDimensionPixelSize(R.styleable.AnniversaryMarqueeTextView_anniversary_textSize, ScreenUtil.dip2px(14));
        typedArray.recycle();
        paint = new TextPaint();
        paint.setColor(color);
        paint.setTextSize(textSize);
    }

    public AnniversaryMarqueeTextView(Context context) {
        this(context, null);
    }

    public AnniversaryMarqueeTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private CharSequence text = "";

    private float offsetX = 0f;

    private int viewWidth;
    private int textWidth;

    private StaticLayout layout;

    private boolean laidOut;

    private int cycle = 1;

    private static final int SCROLL_THRESHOLD = ScreenUtil.dip2px(400); //至少滚动的距离

    private boolean stopped;

    @Override
    protected void onDraw(Canvas canvas) {
        // Built once: text set after the first draw changes textWidth but not the cached layout.
        if (!laidOut) {
            laidOut = true;
            viewWidth = getWidth();
            textWidth = (int) paint.measureText(text, 0, text.length());
            // The layout is exactly as wide as the text, so it never wraps onto a second line.
            layout = new StaticLayout(text, paint, textWidth, Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false);
        }
        canvas.save();
        float textHeight = paint.descent() - paint.ascent();
        // Shifts by offsetX and centers a line whose height is descent minus ascent.
        canvas.translate(offsetX, (getHeight() - textHeight) * 0.5f);
        layout.draw(canvas);
        canvas.restore();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    private ValueAnimator animator;

    public void startScroll() {
        stopped = false;
        // Created on the first call only, so the scroll distance is fixed from textWidth at that
        // moment; later calls replay the same range.
        if (animator == null) {
            // Scrolls at least 400dp. For example, text 300px wide with 400dp = 1200px animates
            // from 0 to -1200 in 5000 ms.
            animator = ValueAnimator.ofFloat(0, -Math.max(textWidth, SCROLL_THRESHOLD));
            animator.setDuration(5000);
            LogUtils.logDebug("AnniversaryMarqueeTextView",textWidth,SCROLL_THRESHOLD);
            animator.addUpdateListener(this);
        }
        animator.start();
    }

    /**
     * Same effect as setMarqueeText, measured through the String overload.
     */
    public void setText(String text) {
        this.text = text;
        this.textWidth = (int) paint.measureText(text);
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        if (stopped) {
            return;
        }
        offsetX = (float) animation.getAnimatedValue();
        //计算宽度
        int progress = viewWidth;
        if (textWidth > viewWidth) {
            progress = textWidth;
        }
        // Example: viewWidth 600 and textWidth 300 give period 600. At raw -700 the cycle becomes
        // 2 and the offset is -700 + 600 + 600 = 500, so the text re-enters from the right. It
        // reaches 0 at raw -1200, where cycle 3 starts again at 600. cycle only grows, at most
        // once per frame, and is never reset.
        if (Math.abs(offsetX) >= cycle * progress) {
            cycle++;
        }
        if (cycle != 1) {
            offsetX += viewWidth + progress * (cycle - 1);
        }
        invalidate();
    }

    public void setMarqueeText(CharSequence text) {
        this.text = text;
        textWidth = (int) paint.measureText(text, 0, text.length());
    }
}
