/*
 * Lets the user pick a cover frame for a video in a bottom-sheet dialog. A thumbnail strip bound
 * to a timeline controller supplies a base position, and a draggable slider of one thumbnail's
 * width adds a time offset on top of it. When a seek finishes or a drag ends, the sum is sampled
 * as a still frame on a worker thread and shown in the preview. Confirm hands the last sampled
 * bitmap to the host activity if it implements CoverSelectListener. The duration and path must
 * arrive through show4's arguments before onAfterInit reads them.
 */
package com.cs.glive.app.shortvideo.upload;

import android.app.Dialog;
import android.app.FragmentManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout.LayoutParams;

import com.cs.glive.LiveApplication;
import com.cs.glive.R;
import com.cs.glive.activity.BaseAppCompatActivity;
import com.cs.glive.app.shortvideo.common.config.VideoConfig;
import com.cs.glive.app.shortvideo.editor.tools.VideoEditorManager;
import com.cs.glive.app.shortvideo.editor.view.timeline.TimelineSyncController;
import com.cs.glive.app.shortvideo.editor.view.timeline.VideoProgressView;
import com.cs.glive.dialog.LoadingDialogWrapper;
import com.cs.glive.dialog.base.BaseDialogFragment;
import com.cs.glive.utils.LogUtils;
import com.gau.go.gostaticsdk.util.ScreenUtil;
import com.tencent.ugc.TXVideoInfoReader;

import java.util.List;

public class CoverSelectDialog extends BaseDialogFragment implements View.OnClickListener {

    private static final String TAG = "a";
    private VideoProgressView progressView;
    private ImageView coverPreview;
    private View rangeSlideView;

    /**
     * Read from the arguments and used as the end of the thumbnail range requested in onAfterInit.
     */
    private long duration;
    private String videoPath;
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private BaseAppCompatActivity activity;
    /**
     * Written on a worker thread and read on the main thread, both in the posted runnable and on
     * confirm; null until the first sample finishes.
     */
    private Bitmap selectedBitmap;
    /**
     * Time equivalent of the slider's distance from the left icon edge; refreshPlayTime adds it to
     * currentPositionMs.
     */
    private long offsetMs;
    private long currentPositionMs;// 当前视频进度，未加滑块偏移量
    /**
     * Set on ACTION_DOWN. MotionEvent.getX is relative to the slider view, so later moves compare
     * against a point on the slider itself.
     */
    private float touchDownX;

    /**
     * Puts duration and path in the fragment arguments rather than fields, so they survive the
     * fragment being recreated.
     */
    public static void show4(FragmentManager fragmentManager, long duration, String videoPath) {
        CoverSelectDialog dialog = new CoverSelectDialog();
        Bundle args = new Bundle();
        args.putLong("duration", duration);
        args.putString("video_path", videoPath);
        dialog.setArguments(args);
        dialog.show(fragmentManager, TAG);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return createDialog(R.layout.dialog_video_cover_select, new BaseDialogFragment.DialogConfig()
                .setTheme(R.style.CustomBottomDialog)
                .setCancelOnTouchOutside(true)
                .setGravity(Gravity.BOTTOM)
                .setWidth(ScreenUtil.screenWidth));
    }

    @Override
    public void setupViews() {
        findView(R.id.btn_cancel).setOnClickListener(this);
        findView(R.id.btn_confirm).setOnClickListener(this);
        coverPreview = (ImageView)findView(R.id.cover_preview);
        progressView = (VideoProgressView) findView(R.id.editer_video_progress_view);
        rangeSlideView = findView(R.id.cover_range_slide_view);
        rangeSlideView.setOnTouchListener(touchListener);

        // The slider is sized to exactly one thumbnail item, and the left mask below reserves the
        // same width on its right.
        LayoutParams slideViewParams = (LayoutParams) rangeSlideView.getLayoutParams();
        slideViewParams.width = VideoConfig.ITEM_WIDTH;
        slideViewParams.height = VideoConfig.ITEM_HEIGHT;
        rangeSlideView.setLayoutParams(slideViewParams);

        View leftMask = findView(R.id.cover_range_left_mask);
        LayoutParams leftLayoutParams = (LayoutParams) leftMask.getLayoutParams();
        leftLayoutParams.rightMargin = VideoConfig.ITEM_WIDTH;
        leftMask.setLayoutParams(leftLayoutParams);
    }

    @Override
    public void onAfterInit() {
        if (getActivity() instanceof BaseAppCompatActivity) {
            activity = (BaseAppCompatActivity) getActivity();
        }
        if (getArguments() != null) {
            Bundle arguments = getArguments();
            duration = arguments.getLong("duration");
            videoPath = arguments.getString("video_path");
        }
        // Shows the first frame before any interaction; it depends on videoPath, which the lines
        // above have just read.
        loadFrame(0);
        progressView.setViewWidth(ScreenUtil.screenWidth);
        List<Bitmap> thumbnailList = VideoEditorManager.getInstance().getThumbnails(0, duration);
        progressView.setThumbnailData(thumbnailList);
        // The controller is only a local, so seekListener is the sole way its seek results reach
        // this dialog.
        TimelineSyncController timelineController = new TimelineSyncController(2);
        timelineController.bindProgressView(progressView);
        timelineController.setSeekListener(seekListener);
    }

    /**
     * Shows the activity's loading dialog, samples the frame off the main thread, then posts back
     * to dismiss it and show the bitmap. Overlapping calls each overwrite selectedBitmap, so the
     * one that finishes last decides the preview and the confirmed cover.
     */
    private void loadFrame(final long positionMs) {
        if (null != activity) {
            activity.showLoading(null, LoadingDialogWrapper.LoadingType.SUSPEND);
        }
        LiveApplication.postToWorker(new Runnable() {
            @Override
            public void run() {
                selectedBitmap = TXVideoInfoReader.getInstance().getSampleImage(positionMs, videoPath);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (null != activity) {
                            activity.dismissLoading();
                        }
                        coverPreview.setImageBitmap(selectedBitmap);
                    }
                });
            }
        });
    }

    /**
     * For example, a seek that finished at 3000 ms with the slider at an offset of 1200 ms samples
     * the frame at 4200 ms.
     */
    private void refreshPlayTime() {
        long positionMs = currentPositionMs + offsetMs;
        LogUtils.logDebug(TAG, "updateCurrentPlayTime", positionMs);
        loadFrame(positionMs);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_confirm:
                if (getActivity() instanceof CoverSelectListener) {
                    ((CoverSelectListener)getActivity()).onCoverSelected(selectedBitmap);
                }
                dismiss();
                break;
            case R.id.btn_cancel:
                dismiss();
                break;
        }
    }

    public interface CoverSelectListener {
        void onCoverSelected(Bitmap bitmap);
    }

    private TimelineSyncController.SeekListener seekListener = new TimelineSyncController.SeekListener() {
        @Override public void onSeeking(long currentTimeMs) {
            LogUtils.logDebug(TAG, "onVideoProgressSeek, currentTimeMs = " + currentTimeMs);
        }

        // Only a finished seek updates the base position and loads a frame; onSeeking just logs,
        // so frames are not decoded during a scroll.
        @Override public void onSeekFinished(long currentTimeMs) {
            LogUtils.logInfo(TAG, "onVideoProgressSeekFinish, currentTimeMs = " + currentTimeMs);
            currentPositionMs = currentTimeMs;
            refreshPlayTime();
        }
    };

    /**
     * Moves the slider by the finger's delta from the down point and keeps it between the two edge
     * icons. For example, with a 1080 px screen, 40 px icons and a 100 px slider, the left margin
     * is clamped to the range 40 to 940.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    touchDownX = event.getX();
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    float tempX = event.getX() - touchDownX;
                    LayoutParams layoutParams = (LayoutParams) rangeSlideView.getLayoutParams();
                    layoutParams.leftMargin += (int) tempX;
                    if (layoutParams.leftMargin <= VideoConfig.ICON_SIZE) {
                        layoutParams.leftMargin = VideoConfig.ICON_SIZE;
                    }
                    if (layoutParams.leftMargin + rangeSlideView.getMeasuredWidth() >= ScreenUtil.screenWidth - VideoConfig.ICON_SIZE) {
                        layoutParams.leftMargin = ScreenUtil.screenWidth - VideoConfig.ICON_SIZE - rangeSlideView.getMeasuredWidth();
                    }
                    rangeSlideView.setLayoutParams(layoutParams);
                    // The slider's x minus the left icon width is converted to a duration, so the
                    // leftmost allowed position gives an offset of zero.
                    offsetMs = VideoConfig.widthToDuration(2, rangeSlideView.getX() - VideoConfig.ICON_SIZE);
                    break;
                }
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP: {
                    // A cancelled gesture also refreshes the frame, so the preview matches
                    // wherever the slider was left.
                    refreshPlayTime();
                    break;
                }
            }
            // Returning true claims the whole gesture; without the DOWN being consumed, no MOVE or
            // UP events would arrive.
            return true;
        }
    };

}
