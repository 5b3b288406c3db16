package com.cs.glive.app.shortvideo.editor.view.timeline;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Marks on the timeline where each effect runs: a mark starts at the current position in its
 * colour and grows with the position until it is ended.
 */
public class ColorfulProgress extends View {
    private final List<ProgressMark> marks = new ArrayList<>();
    private final Paint paint = new Paint();
    private ProgressMark current;
    private float curPosition;

    public static class ProgressMark {
        public long timeMs;
        public int color;
        public float startPos;
        public float endPos;
    }

    public ColorfulProgress(Context context) {
        this(context, null);
    }

    public ColorfulProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startMark(int color, long timeMs) {
        current = new ProgressMark();
        current.color = color;
        current.timeMs = timeMs;
        current.startPos = curPosition;
        current.endPos = curPosition;
        marks.add(current);
        invalidate();
    }

    public void endMark() {
        current = null;
    }

    /** Takes away the newest mark and returns it, or null when there is none. */
    public ProgressMark removeLastMark() {
        if (marks.isEmpty()) {
            return null;
        }
        ProgressMark mark = marks.remove(marks.size() - 1);
        if (mark == current) {
            current = null;
        }
        invalidate();
        return mark;
    }

    public int getMarkListSize() {
        return marks.size();
    }

    public void setCurPosition(float position) {
        curPosition = position;
        if (current != null) {
            current.endPos = Math.max(current.startPos, position);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (ProgressMark mark : marks) {
            paint.setColor(mark.color);
            canvas.drawRect(mark.startPos, 0, mark.endPos, getHeight(), paint);
        }
    }
}
