/*
 * Shows the whole video as a fixed row of thumbnails with a draggable playhead and an optional
 * time-effect marker, mapping x positions to milliseconds linearly over the duration held by
 * VideoEditorManager. A drag anywhere on the view moves the playhead and reports each move and the
 * release through ProgressSlideCallback. A drag on the marker moves the marker and reports only
 * its release through TimeEffectSlideCallback. During preview, onPreviewProgress feeds the
 * playback time back and repositions the playhead unless a drag is in progress. setThumbnails
 * registers the view as a preview listener, and removePreviewListener undoes that.
 */
package com.cs.glive.app.shortvideo.editor.view.timeline;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.cs.glive.R;
import com.cs.glive.app.shortvideo.editor.tools.VideoEditorManager;
import com.cs.glive.utils.LogUtils;
import com.tencent.ugc.TXVideoEditer;

import java.util.List;

public class VideoSolidProgressView extends RelativeLayout implements View.OnTouchListener, TXVideoEditer
        .TXVideoPreviewListener {
    private static final String TAG = VideoSolidProgressView.class.getSimpleName();
    private Context context;
    private LinearLayout containerLayout;
    private List<Bitmap> thumbnails;
    private View progressSlideView;

    private View timeEffectSlideView;

    private TimeEffectSlideCallback timeEffectCallback;

    private ProgressSlideCallback progressCallback;

    /**
     * One time value is shared by both slides, preview progress and setCurrentPlayTimeMs;
     * whichever writes last wins.
     */
    private long currentTimeMs;

    /**
     * Set while the playhead is dragged; updateSlidePosition ignores playback time during that
     * time so the finger position is kept.
     */
    private boolean dragging;

    public VideoSolidProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        this.context = context;

        // Forced left to right so that leftMargin always measures from the start of the video.
        ViewCompat.setLayoutDirection(this, ViewCompat.LAYOUT_DIRECTION_LTR);
    }

    public VideoSolidProgressView(Context context) {
        this(context, null);
    }

    public VideoSolidProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override protected void onFinishInflate() {
        super.onFinishInflate();

        containerLayout = (LinearLayout) findViewById(R.id.solid_progress_container);
        progressSlideView = findViewById(R.id.progress_slide_view);
        // The playhead listener sits on the whole view, so a drag anywhere moves the playhead by
        // the finger's travel, not only a drag on the handle.
        setOnTouchListener(progressTouchListener);

        timeEffectSlideView = findViewById(R.id.time_effect_slide_view);
        // The marker's listener returns true and consumes its touches, so drags on it do not also
        // move the playhead.
        timeEffectSlideView.setOnTouchListener(timeEffectTouchListener);
    }

    @Override public boolean onTouch(View v, MotionEvent event) {
        switch (v.getId()) {
            case R.id.time_effect_slide_view:

                break;
        }
        return false;
    }

    private View.OnTouchListener timeEffectTouchListener = new OnTouchListener() {
        private float startX;

        @Override public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    startX = event.getX();
                    enlargeTimeEffectSlide();
                    break;
                case MotionEvent.ACTION_MOVE:
                    float distance = event.getX() - startX;
                    LayoutParams layoutParams = (LayoutParams) timeEffectSlideView.getLayoutParams();
                    layoutParams.leftMargin += (int) distance;

                    // check point
                    if (layoutParams.leftMargin <= 0) {
                        layoutParams.leftMargin = 0;
                    }
                    if (layoutParams.leftMargin + timeEffectSlideView.getMeasuredWidth() >= getWidth()) {
                        layoutParams.leftMargin = getWidth() - timeEffectSlideView.getMeasuredWidth();
                    }
                    timeEffectSlideView.setLayoutParams(layoutParams);
                    // The marker's x is turned into time with the same linear mapping used for the
                    // playhead.
                    currentTimeMs = pixelToTimeMs(timeEffectSlideView.getX());
                    break;
                // Any other action, including UP and CANCEL, ends the drag: the marker shrinks
                // back and its time is reported once.
                default:
                    shrinkTimeEffectSlide();
                    startX = 0;
                    if (timeEffectCallback != null) {
                        timeEffectCallback.onTimeEffectSlideReleased(currentTimeMs);
                    }
            }
            return true;
        }
    };// time effect slide listener end

    private void enlargeTimeEffectSlide() {
        // Grows to 1.2 times its size over 500 ms as pressed feedback; shrinkTimeEffectSlide plays
        // the reverse animation.
        PropertyValuesHolder propertyValuesHolderX = PropertyValuesHolder.ofFloat("scaleX", 1.0f, 1.2f);
        PropertyValuesHolder propertyValuesHolderY = PropertyValuesHolder.ofFloat("scaleY", 1.0f, 1.2f);
        ObjectAnimator.ofPropertyValuesHolder(timeEffectSlideView, propertyValuesHolderX, propertyValuesHolderY)
                .setDuration(500).start();
    }

    private void shrinkTimeEffectSlide() {
        PropertyValuesHolder propertyValuesHolderX = PropertyValuesHolder.ofFloat("scaleX", 1.2f, 1.0f);
        PropertyValuesHolder propertyValuesHolderY = PropertyValuesHolder.ofFloat("scaleY", 1.2f, 1.0f);
        ObjectAnimator.ofPropertyValuesHolder(timeEffectSlideView, propertyValuesHolderX, propertyValuesHolderY)
                .setDuration(500).start();
    }


    /**
     * Finger x and playhead margin are captured at ACTION_DOWN; each move sets the margin to that
     * start margin plus the total finger travel.
     */
    private float progressTouchStartX;
    private float progressStartMargin;
    private View.OnTouchListener progressTouchListener = new OnTouchListener() {
        @Override public boolean onTouch(View view, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    dragging = true;
                    progressTouchStartX = event.getX();
                    progressStartMargin = ((LayoutParams) progressSlideView.getLayoutParams())
                            .leftMargin;
                    break;
                case MotionEvent.ACTION_MOVE:
                    float distance = event.getX() - progressTouchStartX;
                    LayoutParams layoutParams = (LayoutParams) progressSlideView.getLayoutParams();
                    layoutParams.leftMargin = (int) (progressStartMargin + distance);

                    // check point
                    if (layoutParams.leftMargin <= 0) {
                        layoutParams.leftMargin = 0;
                    }
                    if (layoutParams.leftMargin + progressSlideView.getMeasuredWidth() >= getWidth()) {
                        layoutParams.leftMargin = getWidth() - progressSlideView.getMeasuredWidth();
                    }
                    progressSlideView.setLayoutParams(layoutParams);
                    // Moves are reported on every event, whereas the marker reports only on
                    // release.
                    currentTimeMs = pixelToTimeMs(progressSlideView.getX());
                    if (progressCallback != null) {
                        progressCallback.onProgressSlideMoved(currentTimeMs);
                    }
                    break;
                default:
                    // Clearing the flag lets playback updates move the playhead again.
                    dragging = false;
                    progressTouchStartX = 0;
                    if (progressCallback != null) {
                        progressCallback.onProgressSlideReleased(currentTimeMs);
                    }
            }
            return true;
        }
    };// progress slide listener

    /**
     * Computes x / width * duration; x = 250 on a 1000 px view of a 20000 ms video gives 5000. It
     * needs a laid-out view with nonzero width.
     */
    public int pixelToTimeMs(float x) {
        return (int) (x / (float) getWidth() * VideoEditorManager.getInstance().getVideoInfo().duration);
    }

    public void setThumbnails(List<Bitmap> thumbs) {
        // A null or empty list is ignored, which leaves the existing thumbnails and listener
        // registration unchanged.
        if (thumbs == null || thumbs.size() == 0) {
            return;
        }
        thumbnails = thumbs;
        // Each thumbnail gets an equal integer share of the width; 1000 px and 7 thumbnails give
        // 142 px each, leaving 6 px unfilled.
        int width = getWidth() / thumbnails.size();
        for (int i = 0; i < thumbnails.size(); i++) {
            ImageView imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setImageBitmap(thumbnails.get(i));
            containerLayout.addView(imageView, new RelativeLayout.LayoutParams(width, containerLayout.getHeight()));
        }

        // Preview progress starts arriving only after thumbnails have been set.
        VideoEditorManager.getInstance().addPreviewListener(this);
    }

    public void setReverseBgVisible(boolean visible) {
        findViewById(R.id.time_effect_reverse_bg).setVisibility(visible ? VISIBLE : GONE);
    }

    private void updateSlidePosition() {
        if (dragging) {
            return;
        }
        // d is milliseconds per pixel; at 20000 ms over 1000 px, d = 20, so 5000 ms maps to a
        // margin of 250.
        float d = (VideoEditorManager.getInstance().getVideoInfo().duration * 1.0f / (float) getWidth());

        int div = (int) (currentTimeMs / d);

        LayoutParams layoutParams = (LayoutParams) progressSlideView.getLayoutParams();
        layoutParams.leftMargin = div;
        // check point
        if (layoutParams.leftMargin + progressSlideView.getMeasuredWidth() >= getWidth()) {
            layoutParams.leftMargin = getWidth() - progressSlideView.getMeasuredWidth();
        }

        progressSlideView.setLayoutParams(layoutParams);
    }

    @Override public void onPreviewProgress(int i) {
        LogUtils.logVerbose(TAG, i);
        // Progress is applied only while the preview state is 1 or 2; other states are ignored.
        if (VideoEditorManager.getInstance().getPreviewState() != 2) {
            if (VideoEditorManager.getInstance().getPreviewState() != 1) {
                return;
            }
        }
        currentTimeMs = i;
        updateSlidePosition();
    }

    @Override public void onPreviewFinished() {
        // Repositions the playhead from the last stored time without changing that time.
        updateSlidePosition();
    }

    public interface TimeEffectSlideCallback {
        void onTimeEffectSlideReleased(long currentTimeMs);
    }

    public void setTimeEffectSlideViewCallback(TimeEffectSlideCallback callback) {
        timeEffectCallback = callback;
    }

    public interface ProgressSlideCallback {
        void onProgressSlideReleased(long currentTimeMs);

        void onProgressSlideMoved(long currentTimeMs);
    }

    public void setProgressSlideViewCallback(ProgressSlideCallback l) {
        progressCallback = l;
    }

    public void setCurrentPlayTimeMs(long timeMs) {
        // The time is stored even during a drag, but the playhead moves only when no drag is in
        // progress.
        currentTimeMs = timeMs;
        updateSlidePosition();
    }

    public void showTimeEffectSlide(int resId) {
        timeEffectSlideView.setVisibility(VISIBLE);
        timeEffectSlideView.setBackgroundResource(resId);
    }

    public void hideTimeEffectSlide() {
        timeEffectSlideView.setVisibility(GONE);
    }

    public void removePreviewListener() {
        VideoEditorManager.getInstance().removePreviewListener(this);
    }
}
