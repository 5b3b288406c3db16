/*
 * Draws a vertical progress bar: a thin centered track with a round dot at each marker value, and
 * on top of it a gradient-filled bar and dots covering the current progress. Callers set the
 * range, add markers and then call setCurrentValue, which converts the value to a pixel height
 * from the current view height and requests a redraw. onDraw then turns the range, markers and
 * that height into two paths. Because setCurrentValue reads getHeight, it yields a zero-length bar
 * if called before layout.
 */
package com.cs.glive.app.guardianteam.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.cs.glive.R;
import com.gau.go.gostaticsdk.util.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

public class GuardianGradientProgressView extends View {

    private Paint trackPaint = new Paint();
    private Paint progressPaint = new Paint();

    private int minValue = 0;
    private int maxValue = 100;

    private float progressHeight;

    /**
     * barRect is the full track and progressRect the filled part; both start capRadius below the
     * top so the topmost dot is not clipped.
     */
    private RectF barRect, progressRect;

    private Path trackPath, progressPath;

    private int trackColor, gradientStartColor, gradientEndColor, barWidth, capRadius;

    private List<Integer> markerValues;

    public GuardianGradientProgressView(Context context) {
        this(context, null);
    }

    public GuardianGradientProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GuardianGradientProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Attributes are read by index within the styleable array. Defaults are a level background
        // color, a highlight color for both gradient ends, a 2dp bar and 5dp dots.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.GuardianGradientProgressView);
        trackColor = typedArray.getColor(0, ContextCompat.getColor(getContext(), R.color.level_bg_color));
        gradientStartColor = typedArray.getColor(5, ContextCompat.getColor(getContext(), R.color.colorHighlight));
        gradientEndColor = typedArray.getColor(2, ContextCompat.getColor(getContext(), R.color.colorHighlight));
        barWidth = typedArray.getDimensionPixelSize(3, ScreenUtil.dpToPx(2.0f));
        capRadius = typedArray.getDimensionPixelSize(1, ScreenUtil.dpToPx(5.0f));
        typedArray.recycle();

        initPaints();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        barRect.set((getWidth() - barWidth) / 2, capRadius, getWidth() / 2 + barWidth / 2, getHeight());
        trackPath.addRect(barRect, Path.Direction.CW);

        for (Object o : markerValues) {
            // A marker maps linearly onto the view height: with range 0–100 and a 400 px view,
            // marker 50 sits at y = 200 + capRadius.
            float markHeight = (float) ((int) o - minValue) / (maxValue - minValue) * getHeight();
            trackPath.addCircle(getWidth() / 2, markHeight + capRadius, capRadius, Path.Direction.CW);
        }

        progressPath.addRect(progressRect, Path.Direction.CW);

        // Only markers not beyond the current progress are drawn in the progress path
        for (Object o : markerValues) {
            if ((int) o > progressHeight) continue;
            float markHeight = (float) ((int) o - minValue) / (maxValue - minValue) * getHeight();
            progressPath.addCircle(getWidth() / 2, markHeight + capRadius, capRadius, Path.Direction.CW);
        }

        canvas.drawPath(trackPath, trackPaint);
        canvas.drawPath(progressPath, progressPaint);
        canvas.restore();
    }

    private void initPaints() {
        trackPaint.setColor(trackColor);
        trackPaint.setStyle(Paint.Style.FILL);
        trackPaint.setAntiAlias(true);
        barRect = new RectF();

        progressPaint.setStyle(Paint.Style.FILL);
        progressPaint.setAntiAlias(true);
        progressRect = new RectF(0, 0, getWidth(), progressHeight);

        trackPath = new Path();
        progressPath = new Path();

        markerValues = new ArrayList<>();
    }

    public void setRange(int minValue, int maxValue) {
        this.minValue = minValue;
        this.maxValue = maxValue;
    }

    public void setCurrentValue(int value) {

        // An empty range gives zero progress instead of dividing by zero.
        if (maxValue - minValue == 0) {
            progressHeight = 0f;
        } else {
            // With range 0–100, a 400 px view and value 25, progressHeight is 100 px.
            progressHeight = (float) (value - minValue) / (maxValue - minValue) * getHeight();
        }

        // The gradient spans only the filled height, so the start color sits at the top and the
        // end color at the bar's current bottom, whatever the progress.
        LinearGradient gradient = new LinearGradient(0, 0, 0, progressHeight, gradientStartColor, gradientEndColor, Shader.TileMode.CLAMP);
        progressPaint.setShader(gradient);

        // Below the maximum, the bar ends capRadius lower to line up with the marker dot centers.
        // At the maximum it ends at progressHeight, which equals the view height, so it stays
        // inside the view.
        if (value != maxValue)
            progressRect.set((getWidth() - barWidth) / 2, capRadius, getWidth() / 2 + barWidth / 2, progressHeight + capRadius);
        else
            progressRect.set((getWidth() - barWidth) / 2, capRadius, getWidth() / 2 + barWidth / 2, progressHeight);
        invalidate();
    }

    public void addMarker(int markerValue) {
        markerValues.add(markerValue);
    }

    public int getEndValue() {
        return maxValue;
    }
}
