/*
 * Turns the positions of two dragged handles and a play line, laid over a scrolling thumbnail
 * strip, into times. Each handle's left margin is converted with VideoConfig.widthToDuration and
 * added to scrollTime to give the start and end times. Drags and strip scrolls report
 * onRangeChanging while they happen and onRangeChanged when they stop. setStartTime works the
 * other way round, from a time to the line's margin.
 */
package com.cs.glive.app.shortvideo.editor.view.timeline;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.cs.glive.app.shortvideo.common.config.VideoConfig;
import com.cs.glive.app.shortvideo.editor.tools.VideoEditorManager;

/**
 * The cut window over the thumbnail strip: a start and an end handle that are dragged, and a line
 * for the play position. Its times are the strip's scroll time plus the handles' offsets, at the
 * strip's 2000 ms per thumbnail.
 */
public class RangeSliderView extends RelativeLayout {
    /**
     * The initial window length, cut down to the clip's duration when VideoEditorManager already
     * knows a shorter clip.
     */
    private static final long DEFAULT_RANGE_MS = 15000;
    /**
     * The smallest window a drag may leave between the handles, converted to pixels in dragHandle.
     */
    private static final long MIN_RANGE_MS = 2000;
    private View startView;
    private View endView;
    private View slideView;
    private TimelineSyncController controller;
    private OnRangeChangeListener listener;
    private long scrollTime;
    /**
     * Raw screen x of the previous touch event, so that each move adds only the distance travelled
     * since then.
     */
    private float touchX;

    public interface OnRangeChangeListener {
        void onRangeChanging(long startTime, long endTime);

        void onRangeChanged(long startTime, long endTime);
    }

    public RangeSliderView(Context context) {
        this(context, null);
    }

    public RangeSliderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        startView = handle(context);
        endView = handle(context);
        slideView = new View(context);
        slideView.setBackgroundColor(Color.WHITE);
        // The line is added first, so the handles are drawn over it.
        addView(slideView, new LayoutParams(VideoConfig.ICON_SIZE / 8 + 1, LayoutParams.MATCH_PARENT));
        addView(startView, new LayoutParams(VideoConfig.ICON_SIZE / 2, LayoutParams.MATCH_PARENT));
        addView(endView, new LayoutParams(VideoConfig.ICON_SIZE / 2, LayoutParams.MATCH_PARENT));
        // For example, a 9000 ms clip starts with a 9000 ms window and a 40000 ms clip with 15000
        // ms. The end handle sits at ICON_SIZE / 2 plus that length in pixels, so its offset past
        // the start handle's width gives the end time.
        long duration = VideoEditorManager.getInstance().getVideoInfo() == null ? DEFAULT_RANGE_MS
                : Math.min(DEFAULT_RANGE_MS, VideoEditorManager.getInstance().getVideoInfo().duration);
        ((LayoutParams) endView.getLayoutParams()).leftMargin = VideoConfig.ICON_SIZE / 2
                + VideoConfig.durationToWidth(1, duration);
    }

    private View handle(Context context) {
        View view = new View(context);
        view.setBackgroundColor(Color.YELLOW);
        view.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return dragHandle(v, event);
            }
        });
        return view;
    }

    private boolean dragHandle(View handle, MotionEvent event) {
        switch (event.getAction()) {
            // Only the starting x is recorded; the handle does not move on touch down.
            case MotionEvent.ACTION_DOWN:
                touchX = event.getRawX();
                break;
            case MotionEvent.ACTION_MOVE:
                LayoutParams params = (LayoutParams) handle.getLayoutParams();
                // Adds the finger's movement to the margin, then moves touchX on so the next move
                // is measured from here.
                int margin = params.leftMargin + (int) (event.getRawX() - touchX);
                touchX = event.getRawX();
                int minGap = VideoConfig.durationToWidth(1, MIN_RANGE_MS);
                if (handle == startView) {
                    // Keeps the start handle's right edge at least minGap left of the end handle.
                    // For example, with end margin 300, a 40 px start handle and a minGap of 50,
                    // the margin is held within 0 to 210.
                    margin = Math.max(0, Math.min(margin, endMargin() - startView.getWidth() - minGap));
                } else {
                    // Keeps the end handle at least minGap right of the start handle's right edge
                    // and inside the view. If the view is too narrow for both limits, the lower
                    // limit wins because Math.max is applied last.
                    margin = Math.max(startMargin() + startView.getWidth() + minGap,
                            Math.min(margin, getWidth() - endView.getWidth()));
                }
                params.leftMargin = margin;
                handle.setLayoutParams(params);
                if (listener != null) {
                    listener.onRangeChanging(getStartTime(), getEndTime());
                }
                break;
            // Any other action, such as up or cancel, reports the final range.
            default:
                if (listener != null) {
                    listener.onRangeChanged(getStartTime(), getEndTime());
                }
                break;
        }
        // Consumes every event so the handle keeps receiving the moves and the up of its gesture.
        return true;
    }

    private int startMargin() {
        return ((LayoutParams) startView.getLayoutParams()).leftMargin;
    }

    private int endMargin() {
        return ((LayoutParams) endView.getLayoutParams()).leftMargin;
    }

    public View getStartView() {
        return startView;
    }

    public void setVideoProgressController(TimelineSyncController controller) {
        this.controller = controller;
    }

    public void setDurationChangeListener(OnRangeChangeListener listener) {
        this.listener = listener;
    }

    public long getStartTime() {
        return scrollTime + VideoConfig.widthToDuration(1, startMargin());
    }

    /**
     * Subtracts the start handle's width, ICON_SIZE / 2, which is the offset the constructor gave
     * the end handle. With equal margins the window would therefore be empty.
     */
    public long getEndTime() {
        return scrollTime + VideoConfig.widthToDuration(1, endMargin() - VideoConfig.ICON_SIZE / 2);
    }

    /** The strip was scrolled to timeMs at its left edge. */
    public void setScrolling(long timeMs) {
        // Both times shift with the scroll while the handles keep their places.
        scrollTime = timeMs;
        if (listener != null) {
            listener.onRangeChanging(getStartTime(), getEndTime());
        }
    }

    /**
     * Called when the strip stops scrolling, to report the settled range.
     */
    public void onScrollIdle() {
        if (listener != null) {
            listener.onRangeChanged(getStartTime(), getEndTime());
        }
    }

    public void setSlideViewVisible(boolean visible) {
        slideView.setVisibility(visible ? VISIBLE : INVISIBLE);
    }

    /** Puts the play-position line at timeMs. */
    public void setStartTime(long timeMs) {
        LayoutParams params = (LayoutParams) slideView.getLayoutParams();
        // Times before scrollTime are held at the window's left. For example, scrollTime 5000 and
        // timeMs 4000 put the line at ICON_SIZE / 2.
        params.leftMargin = VideoConfig.ICON_SIZE / 2 + VideoConfig.durationToWidth(1, Math.max(0, timeMs - scrollTime));
        slideView.setLayoutParams(params);
    }
}
