/*
 * Panel of press-and-hold effect buttons for the video editor. Pressing a button starts an editor
 * effect at the current preview time, resumes playback and opens a coloured mark on the timeline;
 * releasing it ends the effect and the mark at the time playback has reached. Preview time flows
 * in from the manager's progress callbacks, slider drags, seeks and undo, and it is kept in
 * currentTimeMs. Undo removes the last mark and the last editor effect and jumps back to where
 * that effect began. The view registers itself with the manager on inflation, so release must be
 * called to unregister it.
 */
package com.cs.glive.app.shortvideo.editor.view;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cs.glive.R;
import com.cs.glive.app.shortvideo.editor.activity.VideoEditorActivity;
import com.cs.glive.app.shortvideo.editor.listener.TimeChangeListener;
import com.cs.glive.app.shortvideo.editor.tools.VideoEditorManager;
import com.cs.glive.app.shortvideo.editor.view.timeline.ColorfulProgress;
import com.cs.glive.app.shortvideo.editor.view.timeline.VideoSolidProgressView;
import com.cs.glive.common.stats.EventTracker;
import com.cs.glive.common.stats.EventTracker.AnalyticsEvent;
import com.cs.glive.utils.LogUtils;
import com.tencent.ugc.TXVideoEditer;

/**
 * 添加特效的截面
 */
public class VideoFilterEffectView extends LinearLayout implements
        View.OnClickListener,
        View.OnTouchListener,
        VideoSolidProgressView.ProgressSlideCallback,
        TXVideoEditer.TXVideoPreviewListener {

    private static final String TAG = "VideoFilterEffectView";

    private Context context;

    private ColorfulProgress colorfulProgress;

    private VideoSolidProgressView solidProgress; // 可拖动的进度条

    private ImageView undoImg;

    /**
     * True between press and release of an effect button; it blocks another press from starting a
     * second effect while one is held.
     */
    private boolean touchActive;
    private EffectCallback effectCallback;
    private VideoEditorActivity activity;
    private boolean effectStarted; // 是否开始了特效,没有开始的话,就不会记录后面的停止特效

    private TimeChangeListener timeChangedCallback;
    /**
     * Effects start and stop at this time; onPreviewProgress, seekTo and undo keep it current.
     */
    private long currentTimeMs; // 当前预览时间

    private long videoDuration;

    public VideoFilterEffectView(Context context) {
        this(context, null);
    }

    public VideoFilterEffectView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Effects, seeking and undo call the hosting VideoEditorActivity directly, so this view must
     * live in that activity for them to work.
     */
    public VideoFilterEffectView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        if (this.context instanceof VideoEditorActivity) {
            activity = (VideoEditorActivity) this.context;
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        initViews();
    }

    /**
     * All six effect buttons share one touch listener and are told apart by id.
     */
    private void initViews() {

        solidProgress = (VideoSolidProgressView) findViewById(R.id.video_solid_progress);
        solidProgress.setProgressSlideViewCallback(this);

        undoImg = (ImageView) findViewById(R.id.effect_undo_img);
        undoImg.setOnClickListener(this);

        findViewById(R.id.video_filter_effect_soul_out).setOnTouchListener(this);
        findViewById(R.id.video_filter_effect_split).setOnTouchListener(this);
        findViewById(R.id.video_filter_effect_dark_dream).setOnTouchListener(this);
        findViewById(R.id.video_filter_effect_rock_light).setOnTouchListener(this);
        findViewById(R.id.video_filter_effect_mirror).setOnTouchListener(this);
        findViewById(R.id.video_filter_effect_illusion).setOnTouchListener(this);

        colorfulProgress = (ColorfulProgress) findViewById(R.id.solid_color_progress);

        VideoEditorManager.getInstance().addPreviewListener(this);

        // Falls back to 0 when the manager has no video info loaded yet.
        videoDuration = VideoEditorManager.getInstance().getVideoInfo() == null ? 0 : VideoEditorManager.getInstance().getVideoInfo().duration;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // 当前正在触摸,又点下去了的话,那么取消
        if (touchActive && event.getAction() == MotionEvent.ACTION_DOWN) {
            // A new press while another effect is held is refused, so only one effect runs at a
            // time.
            return false;
        }

        // Each case passes its button's fixed type code to both start and stop, so the editor ends
        // the same effect it started; cancel is handled like a release.
        switch (v.getId()) {
            case R.id.video_filter_effect_dark_dream: // 黑梦
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    startEffect2(2);
                    touchActive = true;
                }

                if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    stopEffect2(2);
                    touchActive = false;
                }
                // Returning false lets the button's own touch handling run as well.
                return false;
            case R.id.video_filter_effect_illusion: // 幻影
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    startEffect2(10);
                    touchActive = true;
                }

                if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    stopEffect2(10);
                    touchActive = false;
                }
                return false;
            case R.id.video_filter_effect_mirror: // 镜像
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    startEffect2(9);
                    touchActive = true;
                }

                if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    stopEffect2(9);
                    touchActive = false;
                }
                return false;

            case R.id.video_filter_effect_rock_light: // 光效
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    startEffect2(3);
                    touchActive = true;
                }

                if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    stopEffect2(3);
                    touchActive = false;
                }
                return false;

            case R.id.video_filter_effect_soul_out: // 灵魂出窍
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    startEffect2(0);
                    touchActive = true;
                }

                if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    stopEffect2(0);
                    touchActive = false;
                }
                return false;

            case R.id.video_filter_effect_split: // 分屏
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    startEffect2(1);
                    touchActive = true;
                }

                if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    stopEffect2(1);
                    touchActive = false;
                }
                return false;

            default:
                break;

        }
        return false;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.effect_undo_img:
                EventTracker.getInstance().upload(new AnalyticsEvent("c000_effect_undo"));
                undoLastEffect();
                break;

        }
    }

    /**
     * Unhooks the slider and this view from preview updates; without this call the manager keeps a
     * reference to this view.
     */
    public void release() {
        if (solidProgress != null) {
            solidProgress.removePreviewListener();
        }

        VideoEditorManager.getInstance().removePreviewListener(this);
    }

    private void startEffect2(int effectType) {
        // Once preview has finished, no effect starts, and effectStarted is cleared so the
        // matching release does nothing.
        if (activity.isPreviewFinished()) {
            effectStarted = false;
            return;
        }
        effectStarted = true;
        // Playback runs while the button is held, so the effect spans from currentTimeMs to the
        // time reached at release.
        activity.togglePlayback(true);
        VideoEditorManager.getInstance().getEditor().startEffect(effectType, currentTimeMs);
        // Each known type code uploads its own analytics value and opens a coloured mark at the
        // start time; any other code still starts the editor effect but opens no mark.
        switch (effectType) {
            case 1: // fenping
                EventTracker.getInstance().upload(new AnalyticsEvent("c000_animate_effect").setValue("2"));
                colorfulProgress.startMark(ContextCompat.getColor(getContext(), R.color.color_video_effect_screen_split), currentTimeMs);
                break;
            case 0: // linghunchuqiao
                LogUtils.logDebug(TAG, "startMark", currentTimeMs);
                EventTracker.getInstance().upload(new AnalyticsEvent("c000_animate_effect").setValue("1"));
                colorfulProgress.startMark(ContextCompat.getColor(getContext(), R.color.color_video_effect_spirit_out), currentTimeMs);
                break;
            case 2: // heimeng
                EventTracker.getInstance().upload(new AnalyticsEvent("c000_animate_effect").setValue("4"));
                colorfulProgress.startMark(ContextCompat.getColor(getContext(), R.color.color_video_effect_dark), currentTimeMs);
                break;
            case 3: // guangxiao
                EventTracker.getInstance().upload(new AnalyticsEvent("c000_animate_effect").setValue("3"));
                colorfulProgress.startMark(ContextCompat.getColor(getContext(), R.color.color_video_effect_light_wave), currentTimeMs);
                break;
            case 9: // jingxiang
                EventTracker.getInstance().upload(new AnalyticsEvent("c000_animate_effect").setValue("5"));
                colorfulProgress.startMark(ContextCompat.getColor(getContext(), R.color.color_video_effect_mirror), currentTimeMs);
                break;
            case 10: // huanying
                EventTracker.getInstance().upload(new AnalyticsEvent("c000_animate_effect").setValue("6"));
                colorfulProgress.startMark(ContextCompat.getColor(getContext(), R.color.color_video_effect_illusion), currentTimeMs);

                break;
            default:
                break;
        }

        if (effectCallback != null) {
            effectCallback.onEffectStart();
        }

    }

    /**
     * Does nothing unless the press actually started an effect. Otherwise it closes the open mark,
     * ends the effect at the time onPreviewProgress has advanced to, shows undo and notifies the
     * callback.
     */
    private void stopEffect2(int effectType) {
        if (!effectStarted) {
            return;
        }
        colorfulProgress.endMark();
        activity.getPresenter();
        VideoEditorManager.getInstance().getEditor().stopEffect(effectType, currentTimeMs);

        showUndoButton();
        if (effectCallback != null) {
            effectCallback.onEffectStop();
        }
    }

    private void undoLastEffect() {
        // When a mark was removed, the preview, slider and timeline marker all jump back to that
        // mark's start time.
        ColorfulProgress.ProgressMark lastMark = colorfulProgress.removeLastMark(); // 删除的最后一个
        if (lastMark != null) {
            activity.previewAt(lastMark.timeMs);
            solidProgress.setCurrentPlayTimeMs(lastMark.timeMs);
            currentTimeMs = lastMark.timeMs;
            // 更新进度条
            updateProgressPosition((int) currentTimeMs);
        }

        // 删除最后一个特效
        TXVideoEditer videoEditer = VideoEditorManager.getInstance().getEditor();
        // The editor's last effect is deleted even when there was no mark to remove.
        videoEditer.deleteLastEffect();
        // The undo button stays visible only while marks remain.
        if (colorfulProgress.getMarkListSize() > 0) {
            showUndoButton();
        } else {
            hideUndoButton();
        }
    }

    /**
     * Acts only when marks exist, so calling it with none leaves the button as it is.
     */
    public void showUndoButton() {
        if (colorfulProgress.getMarkListSize() > 0) {
            undoImg.setVisibility(VISIBLE);
        }
    }

    /**
     * Acts only when no marks remain, so calling it while marks exist leaves the button visible.
     */
    public void hideUndoButton() {
        if (colorfulProgress.getMarkListSize() == 0) {
            undoImg.setVisibility(INVISIBLE);
        }
    }


    private boolean progressSynced; // 进度条需要同步

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // 预览时间同步到进度条上
        if (!progressSynced) {
            // Only on the first layout is the slider moved to the manager's current preview time;
            // later layouts leave it alone so they do not overwrite a drag.
            solidProgress.setCurrentPlayTimeMs(VideoEditorManager.getInstance().getPreviewTime());
            progressSynced = true;
        }


    }


    @Override
    public void onPreviewProgress(int time) {

        LogUtils.logDebug(TAG, "onPreviewProgress", time);

        // 检查预览状态
        int state = VideoEditorManager.getInstance().getPreviewState();

        // Progress is applied only while the manager reports preview state 1 or 2; in any other
        // state the time is ignored and currentTimeMs keeps its last value.
        if (state != 2
                && state != 1) {
            return;
        }

        currentTimeMs = time;

        updateProgressPosition(time);

    }

    /**
     * 根据时间更新进度条
     */
    private void updateProgressPosition(int time) {
        // Guards calls that arrive before inflation has found the timeline.
        if (colorfulProgress == null) {
            return;
        }

        // pixelPerMs actually holds milliseconds per pixel: a 15000 ms video on a 750 px bar gives
        // 20, so 6000 ms lands at 6000 / 20 = 300 px. Video info must be loaded for this to run.
        float pixelPerMs = VideoEditorManager.getInstance().getVideoInfo().duration * 1f / colorfulProgress.getWidth();
        float curPos = time * 1.0f / pixelPerMs;
        colorfulProgress.setCurPosition(curPos);

    }

    /**
     * 拖到新的位置
     */
    @Override
    public void onProgressSlideMoved(long time) {
        LogUtils.logDebug(TAG, "onProgressTimeChanging", time);
        if (activity == null) {
            return;
        }
        // Each move previews the dragged frame but leaves currentTimeMs unchanged until the
        // release.
        activity.previewAt(time);
    }

    @Override
    public void onProgressSlideReleased(long time) {
        // Passing true skips moving the slider, which already sits at the released position; the
        // time listener is told after the seek.
        seekTo(time, true);

        // 通知时间改变
        if (timeChangedCallback != null) {
            timeChangedCallback.onTimeEffectChanged(time);
        }
    }


    @Override
    public void onPreviewFinished() {

    }

    /**
     * Previews the frame, updates currentTimeMs and the timeline marker, and moves the slider too
     * when seek is false, which suits callers outside a drag. It does nothing when the view is not
     * hosted by the activity.
     */
    public void seekTo(long time, boolean seek) {
        if (activity == null) {
            return;
        }
        activity.previewAt(time);
        currentTimeMs = time;
        updateProgressPosition((int) currentTimeMs);

        if (!seek) {
            solidProgress.setCurrentPlayTimeMs(time);
        }

    }


    public void setFilterEffectCallback(EffectCallback callback) {
        this.effectCallback = callback;
    }

    public void setTimeChangedCallback(TimeChangeListener timeChangedCallback) {
        this.timeChangedCallback = timeChangedCallback;
    }

    /**
     * 过滤器回调
     */
    public interface EffectCallback {
        void onEffectStart();

        void onEffectStop();
    }


}
