/*
 * Draws a seven-step sign-in track by hand. A thin bar runs at 70% of the height, with a numbered
 * dot per label, the labels beneath, and fixed EXP bonus markers above dots 3, 5 and 7. A progress
 * bar animates from the left edge to the current day, filling and ticking each dot it passes.
 * Colors and label size come from styled attributes. onSizeChanged and layoutItems compute the
 * geometry, filling circleCenters, labelPositions and progressRects with one entry per label.
 * setSignInData replaces the labels; animateToDay sets the target day and runs a one-second
 * animator whose fraction onDraw reads.
 */
package com.cs.glive.app.signin.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.cs.glive.R;
import com.cs.glive.common.constant.AppConstants;
import com.cs.glive.utils.BitmapUtils;
import com.gau.go.gostaticsdk.utils.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

public class SignInView extends View {
    /**
     * The canvas's width
     */
    private int viewWidth;
    /**
     * The canvas's height
     */
    private int viewHeight;
    /**
     * Fills the track bar and every dot before the progress is painted over them.
     */
    private Paint trackPaint;
    /**
     * The paint for text inside bigger dots
     */
    private Paint numberPaint;
    /**
     * highlightPaint draws the +N amounts and expPaint the EXP word under them; both use
     * colorHighlight, at 12dp and 10dp.
     */
    private Paint highlightPaint;
    private Paint expPaint;
    /**
     * The paint for the progress line and the done dots.
     */
    private Paint progressPaint;

    private Drawable doneIcon;
    private Drawable pendingIcon;
    /**
     * The radius for dots.
     */
    private int circleRadius;
    /**
     * The height for line on middle
     */
    private int lineHeight;
    /**
     * The paint for day`s String, Convenient to configure ahead.
     */
    private Paint labelPaint;
    /**
     * The paint for Today, Convenient to configure ahead.
     */
    private Paint todayPaint;
    /**
     * The color of the Line
     */
    private int trackColor;
    private int doneColor;
    /**
     * The color of the progress line and the done dots.
     */
    private int progressColor;
    /**
     * The color of the label
     */
    private int textColor;
    /**
     * The label textSize
     */
    private int textSize;
    /**
     * The labels to be show
     */
    private List<String> signInLabels;
    /**
     * The start x, start y, end x, end y for progress line. need refresh when signInLabels has changed changes.
     */
    private RectF trackRect, progressClip;

    /**
     * The dots
     */
    private List<Point> circleCenters;
    /**
     * The label location.
     */
    private List<Point> labelPositions;
    /**
     * The circleY for circle and trackRect
     */
    private int circleY;
    /**
     * The baseline y for the labels
     */
    private int labelY;
    /**
     * The sidePadding for circle and trackRect
     */
    private int sidePadding;
    /**
     * the progress which will be show
     */
    private float animatedFraction;

    /**
     * One rect per label, each running from x 0 to that dot's center at track height; drawProgress
     * uses the one at currentIndex.
     */
    private List<RectF> progressRects;
    private ValueAnimator animator;
    /**
     * Zero-based index of the day the progress reaches; the -1 set in initPaints means no progress
     * is drawn.
     */
    private int currentIndex;

    public SignInView(Context context) {
        this(context, null);
    }

    public SignInView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SignInView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // initAttributes must come first because the paints take the colors and text size it
        // reads; reversed, they would get 0, a transparent color and a zero size.
        initAttributes(context, attrs, defStyleAttr);
        initPaints();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Sizes are fixed in dp here rather than taken from attributes, and are first set on the
        // first size change; a layoutItems call before that works with zeros.
        sidePadding = ScreenUtil.dip2px(30);
        int paddingView = ScreenUtil.dip2px(4);
        this.viewWidth = w;
        this.viewHeight = h;
        circleRadius = ScreenUtil.dip2px(8);
        lineHeight = ScreenUtil.dip2px(2);
        // At density 1 with h = 200: the track spans y 130 to 132, circleY is 131 and labelY is
        // 144.
        trackRect = new RectF(0, viewHeight * .7f - circleRadius - lineHeight, viewWidth, viewHeight * .7f - circleRadius);
        circleY = (int) (trackRect.top + lineHeight / 2);
        labelY = (int) (viewHeight * .7f) + paddingView;
        // Re-lays out the current labels for the new size, since setSignInData may run before the
        // view has been measured.
        layoutItems(signInLabels);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int mode = MeasureSpec.getMode(heightMeasureSpec);
        // wrap_content or an unspecified height becomes exactly 85dp; an exact height is kept.
        int heightSpec = (mode == MeasureSpec.AT_MOST || mode == MeasureSpec.UNSPECIFIED) ?
                MeasureSpec.makeMeasureSpec((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 85, getResources().getDisplayMetrics()), MeasureSpec.EXACTLY) :
                heightMeasureSpec;
        super.onMeasure(widthMeasureSpec, heightSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Drawing order matters: track and grey dots first, then labels, then progress last so it
        // covers the dots it has reached.
        canvas.drawRect(trackRect, trackPaint);
        drawDays(canvas);
        drawLabels(canvas);
        drawProgress(canvas, true);
    }

    private void drawDays(Canvas canvas) {
        if (circleCenters == null || circleCenters.size() <= 0) {
            return;
        }
        for (int i = 0; i < circleCenters.size(); i++) {
            Point point = circleCenters.get(i);
            canvas.drawCircle(point.x, point.y, circleRadius, trackPaint);
            String text = String.valueOf(i + 1);
            // Each digit's x is moved back by half its width and its baseline down by half its
            // height, so it sits centered on the dot; digits run from 1.
            canvas.drawText(text, point.x - numberPaint.measureText(text) / 2, point.y + BitmapUtils.measureTextHeight(text, numberPaint) / 2, numberPaint);
            // Indices 2, 4 and 6 are days 3, 5 and 7. The icon and amounts are fixed here, not
            // taken from SignInData. The icon box is 40dp square and ends at the dot's top edge,
            // with the amount's baseline 22dp and EXP's 12dp above that edge.
            switch (i) {
                case 2:
                    pendingIcon.setBounds(point.x - ScreenUtil.dip2px(20), point.y - circleRadius - ScreenUtil.dip2px(40), point.x + ScreenUtil.dip2px(20), point.y - circleRadius);
                    pendingIcon.draw(canvas);
                    canvas.drawText("+100", point.x - highlightPaint.measureText("+100") / 2, point.y - circleRadius - ScreenUtil.dip2px(22), highlightPaint);
                    canvas.drawText("EXP", point.x - expPaint.measureText("EXP") / 2, point.y - circleRadius - ScreenUtil.dip2px(12), expPaint);
                    break;
                case 4:
                    pendingIcon.setBounds(point.x - ScreenUtil.dip2px(20), point.y - circleRadius - ScreenUtil.dip2px(40), point.x + ScreenUtil.dip2px(20), point.y - circleRadius);
                    pendingIcon.draw(canvas);
                    canvas.drawText("+300", point.x - highlightPaint.measureText("+300") / 2, point.y - circleRadius - ScreenUtil.dip2px(22), highlightPaint);
                    canvas.drawText("EXP", point.x - expPaint.measureText("EXP") / 2, point.y - circleRadius - ScreenUtil.dip2px(12), expPaint);
                    break;
                case 6:
                    pendingIcon.setBounds(point.x - ScreenUtil.dip2px(20), point.y - circleRadius - ScreenUtil.dip2px(40), point.x + ScreenUtil.dip2px(20), point.y - circleRadius);
                    pendingIcon.draw(canvas);
                    canvas.drawText("+500", point.x - highlightPaint.measureText("+500") / 2, point.y - circleRadius - ScreenUtil.dip2px(22), highlightPaint);
                    canvas.drawText("EXP", point.x - expPaint.measureText("EXP") / 2, point.y - circleRadius - ScreenUtil.dip2px(12), expPaint);
                    break;
                default:
                    break;
            }
        }
    }

    private void drawLabels(Canvas canvas) {
        if (signInLabels == null || signInLabels.size() <= 0) {
            return;
        }
        for (int i = 0; i < signInLabels.size(); i++) {
            // This needs one position per label, which holds after layoutItems has run for this
            // same list.
            Point point = labelPositions.get(i);
            String text = signInLabels.get(i);
            // Only a label exactly equal to Today uses todayPaint, which is colored
            // textColorPrimary.
            if ("Today".equals(text)) {
                canvas.drawText(text, point.x, point.y, todayPaint);
            } else {
                canvas.drawText(text, point.x, point.y, labelPaint);
            }
        }
    }

    private void drawProgress(Canvas canvas, boolean needAnimator) {
        // progressClip stays null until layoutItems has run with a non-empty list.
        if (isOutOfRange() || progressClip == null) {
            return;
        }
        RectF progressRect = progressRects.get(currentIndex);
        if (needAnimator) {
            if (currentIndex >= 1) {
                RectF lastProgressRect = progressRects.get(currentIndex - 1);
                progressClip.left = lastProgressRect.left;
            }
            if (currentIndex == signInLabels.size() - 1) {
                // On the last day the bar grows to the full view width; otherwise it ends at the
                // current dot. With the centers 38, 92 and 146 from the layout example,
                // currentIndex 2 and fraction 0.5 give a right edge of 73, filling only the first
                // dot. Fraction 1 gives 146 and fills all three.
                progressClip.right = viewWidth * animatedFraction;
            } else {
                progressClip.right = progressRect.right * animatedFraction;
            }
            canvas.drawRect(progressClip, progressPaint);
            if (!isOutOfRange()) {
                for (int i = 0; i <= currentIndex; i++) {
                    Point point = circleCenters.get(i);
                    // A dot is filled and ticked only once the bar edge reaches its center, so
                    // dots light up one by one as the animation runs.
                    if (progressClip.right >= point.x) {
                        canvas.drawCircle(point.x, point.y, circleRadius, progressPaint);
                        // The check icon starts at the top-left of the dot's bounds and keeps its
                        // intrinsic size; it is not scaled to the dot.
                        doneIcon.setBounds(point.x - circleRadius, point.y - circleRadius, point.x - circleRadius + doneIcon.getIntrinsicWidth(), point.y - circleRadius + doneIcon.getIntrinsicHeight());
                        doneIcon.draw(canvas);
                    }
                }
            }
        } else {
            canvas.drawRect(progressRect, progressPaint);
            if (isOutOfRange()) {
                return;
            }
            for (int i = 0; i < currentIndex - 1; i++) {
                Point point = circleCenters.get(i);
                canvas.drawCircle(point.x, point.y, circleRadius, progressPaint);
                doneIcon.setBounds(point.x - circleRadius, point.y - circleRadius, point.x - circleRadius + doneIcon.getIntrinsicWidth(), point.y - circleRadius + doneIcon.getIntrinsicHeight());
                doneIcon.draw(canvas);
            }
        }
    }

    private boolean isOutOfRange() {
        // Valid indices run from 0 to one less than the label count; the default -1 falls outside.
        return currentIndex < 0 || currentIndex >= signInLabels.size();
    }

    /**
     * The round caps, joins and stroke width matter only for stroked shapes; every paint built
     * here uses FILL.
     */
    private Paint createPaint(int color, int textSize, Paint.Style style, int strokeWidth) {
        Paint temppPaint = new Paint();
        temppPaint.setColor(color);
        temppPaint.setAntiAlias(true);
        temppPaint.setStrokeWidth(strokeWidth);
        temppPaint.setDither(true);
        temppPaint.setTextSize(textSize);
        temppPaint.setStyle(style);
        temppPaint.setStrokeCap(Paint.Cap.ROUND);
        temppPaint.setStrokeJoin(Paint.Join.ROUND);
        return temppPaint;
    }

    private void initAttributes(Context context, AttributeSet attrs, int defStyle) {
        // Only attributes with a value, from XML, the theme or def_sign_in_style, are visited by
        // the loop below; any other keeps its field default of 0.
        TypedArray typeArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.SignInView, defStyle, R.style.def_sign_in_style);
        int m = typeArray.getIndexCount();
        for (int i = 0; i < m; i++) {
            int attr = typeArray.getIndex(i);
            // Case values are positions in R.styleable.SignInView, so reordering that declaration
            // changes which field each attribute sets.
            switch (attr) {
                //trackColor
                case 0:
                    trackColor = typeArray.getColor(attr, Color.WHITE);
                    break;
                //doneColor
                case 1:
                    doneColor = typeArray.getColor(attr, Color.WHITE);
                    break;
                //progressColor
                case 2:
                    progressColor = typeArray.getColor(attr, Color.BLACK);
                    break;
                //label textColor
                case 3:
                    textColor = typeArray.getColor(attr, Color.BLACK);
                    break;
                //label textSize
                case 4:
                    textSize = typeArray.getDimensionPixelSize(attr, 0);
                    break;
                default:
                    break;
            }
        }
        typeArray.recycle();
    }

    private void initPaints() {
        circleCenters = new ArrayList<>();
        labelPositions = new ArrayList<>();
        progressRects = new ArrayList<>();
        currentIndex = -1;
        // A single linear pass from 0 to 1 over one second, with no repeat.
        animator = ValueAnimator.ofFloat(0f, 1.0f);
        animator.setDuration(1000);
        animator.setInterpolator(new LinearInterpolator());
        animator.setRepeatCount(0);
        trackPaint = createPaint(trackColor, 0, Paint.Style.FILL, 0);
        numberPaint = createPaint(Color.WHITE, ScreenUtil.dip2px(12), Paint.Style.FILL, 0);
        numberPaint.setTypeface(AppConstants.typeface);
        highlightPaint = createPaint(ContextCompat.getColor(getContext(), R.color.colorHighlight), ScreenUtil.dip2px(12), Paint.Style.FILL, 0);
        highlightPaint.setTypeface(AppConstants.typeface);
        expPaint = createPaint(ContextCompat.getColor(getContext(), R.color.colorHighlight), ScreenUtil.dip2px(10), Paint.Style.FILL, 0);
        progressPaint = createPaint(progressColor, 0, Paint.Style.FILL, 0);
        doneIcon = ContextCompat.getDrawable(getContext(), R.drawable.ic_broadcast_check_done);
        pendingIcon = ContextCompat.getDrawable(getContext(), R.drawable.ic_broadcast_check);
        labelPaint = createPaint(textColor, textSize, Paint.Style.FILL, 0);
        todayPaint = createPaint(ContextCompat.getColor(getContext(), R.color.textColorPrimary), textSize, Paint.Style.FILL, 0);

        // Seven empty labels let a fresh view lay out and draw seven dots, without text, before
        // setSignInData is called.
        signInLabels = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            signInLabels.add("");
        }
    }

    public void setSignInData(List<String> labels) {
        // A null list is ignored. The caller's list is stored as given, not copied.
        if (labels != null) {
            this.signInLabels = labels;
            layoutItems(signInLabels);
        }
    }

    /**
     * @param index [1,2,3,4,5,6,7]
     */
    public void animateToDay(int index) {
        // An index of 0 or less is ignored. One past the label count is clamped to the last day: 9
        // with seven labels gives currentIndex 6.
        if (index <= 0 || signInLabels == null) {
            return;
        }
        currentIndex = index - 1;

        if (currentIndex >= signInLabels.size()) {
            currentIndex = signInLabels.size() - 1;
        }
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each frame stores the current fraction, between 0 and 1, and redraws;
                // drawProgress scales the bar by it.
                animatedFraction = Float.valueOf(animator.getAnimatedValue().toString());
                invalidate();
            }
        });
        animator.start();
        invalidate();

    }

    private void layoutItems(List<String> list) {
        if (list == null) return;
        circleCenters.clear();
        labelPositions.clear();
        progressRects.clear();
        int integer = list.size() - 1;
        // The gap between adjacent dots after both side paddings and all diameters. For width 400,
        // padding 30, radius 8 and seven labels: (400 - 60 - 112) / 6 = 38. Integer division drops
        // any remainder.
        int spaceWidth = (viewWidth - sidePadding * 2 - circleRadius * 2 * list.size()) / integer;
        for (int i = 0; i < list.size(); i++) {
            // The center is padding + gap * i + radius * (2i + 1): 38, 92, 146 and so on to 362,
            // leaving 38 px on each side.
            Point pointCircleCenter = new Point(sidePadding + spaceWidth * i + circleRadius * (i * 2 + 1), circleY);

            // The same center x less half the label's width centers the label under its dot. Each
            // baseline adds the height of "0", so all labels share one line whatever their text.
            Point pointLabel = new Point((int) (sidePadding + spaceWidth * i + circleRadius * ((i + 1) * 2 - 1) - labelPaint.measureText(list.get(i)) / 2),
                    labelY + BitmapUtils.measureTextHeight("0", labelPaint));

            // Spans from the left edge to this dot's center, at the track's height.
            RectF rectF = new RectF(0, viewHeight * .7f - circleRadius - lineHeight, pointCircleCenter.x, viewHeight * .7f - circleRadius);

            circleCenters.add(pointCircleCenter);
            labelPositions.add(pointLabel);
            progressRects.add(rectF);
            if (progressRects != null && progressRects.size() != 0) {
                // A copy, so the edge changes drawProgress makes do not alter the stored rects.
                progressClip = new RectF(progressRects.get(0));
            }
        }

    }
}
