/*
 * Keeps a thumbnail strip, a ruler and an optional range slider in step while the strip scrolls.
 * bindProgressView must run first: it takes the strip's RecyclerView, records whether a finger is
 * down, and on each scroll adds dx to a running pixel offset. It converts that offset to
 * milliseconds with VideoConfig.widthToDuration, copies dx onto the TimeLineView ruler and moves
 * the range slider. Seek callbacks fire during touch-driven or settling scrolls, and
 * onSeekFinished fires when scrolling goes idle. setCurrentTimeMs pushes playback time back to the
 * slider unless a finger is down.
 */
package com.cs.glive.app.shortvideo.editor.view.timeline;

import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.cs.glive.app.shortvideo.common.config.VideoConfig;
import com.cs.glive.utils.LogUtils;
import com.cs.glive.utils.RtlHelper;
import com.gau.go.gostaticsdk.f.b;

public class TimelineSyncController {
    private final String TAG = TimelineSyncController.class.getSimpleName();

    private RangeSliderView rangeSlider;
    private RecyclerView recyclerView;
    private VideoProgressView progressView;
    // in ms
    private long currentTimeMs;

    /**
     * Running sum of every dx seen in onScrolled, in pixels; the time computed there is derived
     * from it, so it must see every scroll event.
     */
    private float scrollOffset;
    /**
     * Last state passed to onScrollStateChanged; onScrolled uses it to treat fling settling as
     * seeking.
     */
    private int scrollState;

    /**
     * Set between ACTION_DOWN and ACTION_UP or ACTION_CANCEL on the strip; it gates onSeeking and
     * blocks slider updates from setCurrentTimeMs.
     */
    private boolean isUserTouching;

    /**
     * Scale passed to VideoConfig.widthToDuration to turn the pixel offset into milliseconds.
     */
    private int timeScale;

    private SeekListener seekListener;
    private TimeLineView timeLineView;

    public TimelineSyncController(int timeScale) {
        this.timeScale = timeScale;
    }

    public void setRangeSlider(final RangeSliderView rangeSliderView) {
        if (rangeSliderView == null) {
            return;
        }
        rangeSlider = rangeSliderView;
        // progressView is used here, so bindProgressView has to be called before this method; -1
        // and -2 are MATCH_PARENT and WRAP_CONTENT.
        progressView.addView(rangeSlider, new RelativeLayout.LayoutParams(-1, -2));
        // Posted so the start handle has been measured before its width is read below.
        rangeSlider.post(new Runnable() {
            @Override public void run() {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rangeSliderView.getLayoutParams();
                // The width is b.c_3 less an ICON_SIZE inset on each side, plus one start-handle
                // width on each side so the handles can sit outside the inset.
                layoutParams.width = b.c_3 - VideoConfig.ICON_SIZE * 2
                        + rangeSliderView.getStartView().getMeasuredWidth() * 2;
                layoutParams.height = VideoConfig.ITEM_HEIGHT;
                // Shifting left by the handle width puts the handle's inner edge at ICON_SIZE; the
                // start margin gets the same value for right-to-left layouts.
                layoutParams.leftMargin = VideoConfig.ICON_SIZE - rangeSliderView.getStartView().getWidth();
                RtlHelper.setMarginStartCompat(layoutParams, VideoConfig.ICON_SIZE - rangeSliderView.getStartView().getWidth());
                rangeSliderView.setLayoutParams(layoutParams);
            }
        });
    }

    public void bindProgressView(VideoProgressView progressView) {
        this.progressView = progressView;
        recyclerView = this.progressView.getRecyclerView();

        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        isUserTouching = true;
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        isUserTouching = false;
                        break;

                }
                // Returning false lets the RecyclerView still receive the event and scroll.
                return false;
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        LogUtils.logInfo(TAG, "onScrollStateChanged, mCurrentTimeMs = " + currentTimeMs);
                        if (seekListener != null) {
                            // Reports the time from the last onScrolled call, which
                            // syncRangeSlider may have replaced with the slider's start time.
                            seekListener.onSeekFinished(currentTimeMs);
                        }
                        if (rangeSlider != null) {
                            rangeSlider.onScrollIdle();
                        }
                        break;
                }
                // Saved after the switch so that later onScrolled calls see the new state.
                scrollState = newState;
            }

            @Override public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // The offset is cumulative; scrolls of 30 and then -10 leave an offset of 20.
                scrollOffset += dx;
                long timeMs = VideoConfig.widthToDuration(timeScale, scrollOffset);
                currentTimeMs = timeMs;
                scrollTimeLine(dx, dy);
                syncRangeSlider(dx, timeMs);
                // Scrolls made in code while no finger is down and no fling is settling do not
                // report seeking.
                if (isUserTouching || scrollState == RecyclerView.SCROLL_STATE_SETTLING) {
                    if (seekListener != null) {
                        seekListener.onSeeking(currentTimeMs);
                    }
                }
            }
        });
    }

    private void syncRangeSlider(int dx, long timeMs) {
        if (rangeSlider != null) {
            // The slide view is hidden on every scroll callback, even when dx is 0;
            // setCurrentTimeMs shows it again.
            rangeSlider.setSlideViewVisible(false);
        }
        if (rangeSlider != null && dx != 0) {
            rangeSlider.setScrolling(timeMs);
            // When the strip actually moved, the time passed to listeners becomes the slider's
            // start time instead of the offset-derived value.
            currentTimeMs = rangeSlider.getStartTime();
        }

    }

    private void scrollTimeLine(int dx, int dy) {
        if (timeLineView == null || timeLineView.getTimelineRecyclerView() == null) {
            return;
        }
        // The ruler's manager is normally non-scrollable, so scrolling is enabled only around
        // scrollBy and then disabled again to keep direct drags blocked.
        timeLineView.setScrollable(true);
        timeLineView.getTimelineRecyclerView().scrollBy(dx, dy);
        timeLineView.setScrollable(false);
    }

    public void setSeekListener(SeekListener l) {
        seekListener = l;
    }

    public void setCurrentTimeMs(final long timeMs) {
        currentTimeMs = timeMs;
        // Skipped while a finger is down so that playback updates do not fight the user's drag.
        if (rangeSlider != null && !isUserTouching) {
            rangeSlider.post(new Runnable() {
                @Override public void run() {
                    rangeSlider.setSlideViewVisible(true);
                    rangeSlider.setStartTime(timeMs);
                }
            });
        }
    }

    public void setTimeLineView(TimeLineView timeLineView) {
        this.timeLineView = timeLineView;
    }

    public interface SeekListener {
        void onSeeking(long currentTimeMs);

        void onSeekFinished(long currentTimeMs);
    }
}
