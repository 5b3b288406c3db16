/*
 * Draws recording progress as a bar scaled against the longest allowed duration. Break points,
 * stored in rising order, mark where each part ends. A thin white mark is drawn at each one and a
 * yellow mark at the shortest allowed duration. Selecting the last part shades the span from the
 * previous break point to the current progress. Deleting that part rolls progress back to the
 * previous break point.
 */
package com.cs.glive.app.shortvideo.record.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The recording bar: the recorded length against the longest allowed, a gap after each part, a
 * mark at the shortest allowed, and the last part shown apart once it is selected for deletion.
 */
public class RecordProgressView extends View {
    private final Paint paint = new Paint();
    private final List<Integer> breakPoints = new ArrayList<>();
    private int minDuration;
    /**
     * Starts at 1 and setMaxDuration never goes below 1, so the division in x() never divides by
     * zero.
     */
    private int maxDuration = 1;
    private int progress;
    private boolean lastPartSelected;

    public RecordProgressView(Context context) {
        this(context, null);
    }

    public RecordProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMinDuration(int minDuration) {
        this.minDuration = minDuration;
        invalidate();
    }

    public void setMaxDuration(int maxDuration) {
        this.maxDuration = Math.max(1, maxDuration);
        invalidate();
    }

    public void setProgress(int progress) {
        this.progress = progress;
        // New progress means recording moved on, so any pending delete selection is dropped.
        lastPartSelected = false;
        invalidate();
    }

    /** Ends a part at the current progress. */
    public void addBreakPoint() {
        // A break point is added only if it is past the last one. A second call at the same
        // progress is ignored, which keeps the list strictly rising.
        if (breakPoints.isEmpty() || breakPoints.get(breakPoints.size() - 1) < progress) {
            breakPoints.add(progress);
        }
        invalidate();
    }

    public void selectLastPart() {
        // Nothing can be selected when no part has been ended yet.
        lastPartSelected = !breakPoints.isEmpty();
        invalidate();
    }

    /** Takes away the last part: progress goes back to the end of the part before it. */
    public void deleteLastPart() {
        if (!breakPoints.isEmpty()) {
            breakPoints.remove(breakPoints.size() - 1);
        }
        // After removal, the last remaining break point is where the previous part ended. If none
        // remain, progress goes back to 0.
        progress = breakPoints.isEmpty() ? 0 : breakPoints.get(breakPoints.size() - 1);
        lastPartSelected = false;
        invalidate();
    }

    /**
     * Clears the state without invalidating, so the old bar stays on screen until something else
     * redraws it.
     */
    public void release() {
        breakPoints.clear();
        progress = 0;
        lastPartSelected = false;
    }

    private float x(int time) {
        // Times past the maximum are clamped to the full width. The multiply is done on ints
        // before the float divide, so a 1000 px width, time 5000 and max 15000 give 5,000,000 /
        // 15000 = 333.33.
        return getWidth() * Math.min(time, maxDuration) / (float) maxDuration;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setColor(0x66000000);
        canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
        // The last part starts at the second-to-last break point, because after addBreakPoint the
        // last break point equals progress. With one break point, the part starts at 0.
        int lastStart = breakPoints.size() > 1 ? breakPoints.get(breakPoints.size() - 2) : 0;
        paint.setColor(0xFFFF3B5C);
        canvas.drawRect(0, 0, x(progress), getHeight(), paint);
        if (lastPartSelected) {
            paint.setColor(0xFF8B0000);
            canvas.drawRect(x(lastStart), 0, x(progress), getHeight(), paint);
        }
        paint.setColor(0xFFFFFFFF);
        for (int point : breakPoints) {
            // Each mark is 2 px wide and ends exactly at the break point's x.
            canvas.drawRect(x(point) - 2, 0, x(point), getHeight(), paint);
        }
        paint.setColor(0xFFFFEB3B);
        canvas.drawRect(x(minDuration) - 2, 0, x(minDuration), getHeight(), paint);
    }
}
