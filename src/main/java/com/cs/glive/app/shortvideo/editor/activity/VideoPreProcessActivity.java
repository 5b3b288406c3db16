/*
 * Prepares a local video for editing. It checks the path from the launching intent, creates a
 * TXVideoEditer and registers it with the shared VideoEditorManager, then reads the file info and
 * a cover image on worker threads. The workers report to PreProcessHandler on the main thread: -1
 * closes the screen with an error, 0 starts processing with thumbnail generation, and 1 shows the
 * cover as background. When processing succeeds, videos over 16 seconds go to the cutter screen
 * and others to the editor. Stopping the screen before that resets the manager and cancels the
 * editer.
 */
package com.cs.glive.app.shortvideo.editor.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.cs.glive.LiveApplication;
import com.cs.glive.R;
import com.cs.glive.activity.BaseAppCompatActivity;
import com.cs.glive.app.live.view.LiveLottieAnimationView;
import com.cs.glive.app.shortvideo.editor.tools.VideoEditorManager;
import com.cs.glive.common.stats.EventTracker;
import com.cs.glive.test.config.TestServerConfig;
import com.cs.glive.utils.FileUtils2;
import com.cs.glive.utils.LogUtils;
import com.cs.glive.utils.ToastUtils;
import com.tencent.ugc.TXVideoEditConstants;
import com.tencent.ugc.TXVideoEditer;
import com.tencent.ugc.TXVideoInfoReader;

import java.lang.ref.WeakReference;

/**
 * 短视频预处理界面
 */

public class VideoPreProcessActivity extends BaseAppCompatActivity implements TXVideoEditer.TXVideoProcessListener {

    private static final String TAG = "VideoPreProcessActivity";

    /**
     * Intent extra keys shared by the two launch methods and initIntentData, so both sides stay in
     * step.
     */
    private static final String VIDEO_EDITOR_PATH = "key_video_editor_path";

    private static final String VIDEO_TOPIC = "video_topic_id";

    private static final String VIDEO_FROM = "key_video_from";

    private ProgressBar progressBar;

    private LiveLottieAnimationView loadingAnim;

    private ImageView backgroundView;

    private String videoPath;

    private TXVideoEditer mTXVideoEditer;

    private PreProcessHandler handler;

    private int topicId;

    /**
     * Set only after processing succeeds and the next screen is launched. It stops
     * cancelPreProcess from resetting the manager and cancelling the editer it now holds.
     */
    private boolean finished;

    private int videoFrom;

    /**
     * Called by the editer once per thumbnail during processVideo. The index is ignored, and
     * entries are keyed by timeMs.
     */
    private TXVideoEditer.TXThumbnailListener thumbnailListener = new TXVideoEditer.TXThumbnailListener() {

        @Override
        public void onThumbnail(int index, long timeMs, Bitmap bitmap) {
            //把视频的缩略图保存在VideoEditorManager中
            VideoEditorManager.getInstance().addThumbnail(timeMs, bitmap);
        }
    };

    /**
     * Keeps the sampled cover referenced while it is shown as the background.
     */
    private Bitmap coverBitmap;

    public static void launchEditor(Context context, String path, int videoFrom) {
        Intent intent = new Intent(context, VideoPreProcessActivity.class);
        intent.putExtra(VIDEO_EDITOR_PATH, path);
        intent.putExtra(VIDEO_FROM, videoFrom);
        context.startActivity(intent);
    }

    /**
     * Also passes a topic id, which is forwarded to the cutter or editor screen. Without it, the
     * id defaults to -1.
     */
    public static void launchEditorWithTopic(Context context, String path, int topicId, int videoFrom) {
        Intent intent = new Intent(context, VideoPreProcessActivity.class);
        intent.putExtra(VIDEO_EDITOR_PATH, path);
        intent.putExtra(VIDEO_TOPIC, topicId);
        intent.putExtra(VIDEO_FROM, videoFrom);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pre_processor);
        // Clears state an earlier session left in the shared manager before this session fills it.
        VideoEditorManager.getInstance().reset();
        initIntentData();
        // A missing extra, or a path to a file that doesn't exist, ends the screen with the
        // generation error toast.
        if (TextUtils.isEmpty(videoPath) || !FileUtils2.exists2(videoPath)) {
            Toast.makeText(this, getString(R.string.video_gen_error), Toast.LENGTH_SHORT).show();
            finish();
        }
        initViews();
        startPreProcess();
    }

    private void initIntentData() {
        videoPath = getIntent().getStringExtra(VIDEO_EDITOR_PATH);
        LogUtils.logDebug(TAG, "mVideoPath", videoPath);
        // -1 marks an absent topic or source.
        topicId = getIntent().getIntExtra(VIDEO_TOPIC, -1);
        videoFrom = getIntent().getIntExtra(VIDEO_FROM, -1);
    }

    private void initViews() {
        progressBar = (ProgressBar) findViewById(R.id.video_progressBar);
        loadingAnim = (LiveLottieAnimationView) findViewById(R.id.video_loading_anim);
        backgroundView = (ImageView) findViewById(R.id.video_pre_background);
    }

    /**
     * Starts the loading animation, creates the editer for the path and registers it, then posts
     * the info and cover tasks. The handler must exist before the tasks are posted, because both
     * send their results through activity.handler.
     */
    private void startPreProcess() {
        loadingAnim.playAnimation();
        mTXVideoEditer = new TXVideoEditer(this);
        mTXVideoEditer.setVideoPath(videoPath);
        VideoEditorManager.getInstance().setVideoEditer(mTXVideoEditer);
        handler = new PreProcessHandler(this);
        LiveApplication.postToWorker(new VideoInfoTask(videoPath, this));
        LiveApplication.postToWorker(new SampleFrameTask(videoPath, this));
    }

    /**
     * Called from message 0, which the info task sends only after storing the video info in the
     * manager, so the duration read below comes from this video.
     */
    private void startProcessVideo() {
        progressBar.setProgress(0);
        mTXVideoEditer.setVideoProcessListener(this);

        //生成视频缩略图
        long duration = VideoEditorManager.getInstance().getVideoInfo().duration;
        int thumbnailCount;
        // Longer videos get one thumbnail per 2 seconds and others one per second. For example,
        // 30000 ms gives 15 and 10000 ms gives 10. Exactly 16000 ms still takes the per-second
        // branch and gives 16.
        if (duration > 16 * 1000) {
            thumbnailCount = (int) (duration / 2000);
        } else {
            thumbnailCount = (int) (duration / 1000);
        }

        TXVideoEditConstants.TXThumbnail thumbnail = new TXVideoEditConstants.TXThumbnail();
        thumbnail.count = thumbnailCount;
        thumbnail.width = 100;
        thumbnail.height = 100;
        mTXVideoEditer.setThumbnail(thumbnail);
        mTXVideoEditer.setThumbnailListener(thumbnailListener);
        // The listeners are set before processVideo so that progress, thumbnail and completion
        // callbacks all arrive here.
        mTXVideoEditer.processVideo();
    }

    @Override
    public void onProcessProgress(float progress) {
        // Scales the fractional progress to a 0-100 value with truncation, so 0.427 becomes 42.
        progressBar.setProgress((int) (progress * 100));
    }

    @Override
    public void onProcessComplete(TXVideoEditConstants.TXGenerateResult result) {
        // On success, the same 16-second threshold used for thumbnails picks the next screen.
        // finished is set before finish() so that the onStop which follows skips the cancel logic.
        if (result.retCode == TXVideoEditConstants.GENERATE_RESULT_OK) {
            if (VideoEditorManager.getInstance().getVideoInfo().duration > 16 * 1000) {
                VideoCutterActivity.launch(this, videoPath, topicId);
            } else {
                VideoEditorActivity.start(this, videoPath, topicId, videoFrom);
            }
            finished = true;
            finish();
        } else {
            ToastUtils.showToast(getString(R.string.video_gen_error));
            finish();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Any stop before completion, such as moving to the background, abandons preprocessing.
        cancelPreProcess();
    }

    @SuppressWarnings("all")
    private void cancelPreProcess() {
        if (!finished) {
            LogUtils.logDebug(TAG, "取消预处理");
            VideoEditorManager.getInstance().reset();
            if (mTXVideoEditer != null) {
                mTXVideoEditer.cancel();
            }
            finish();
        }
    }

    /**
     * Fetches a cover image on a worker thread. The weak reference lets the activity be collected
     * while the read runs. A null image or a collected activity sends nothing, and the background
     * stays as it was.
     */
    private static class SampleFrameTask implements Runnable {

        private WeakReference<VideoPreProcessActivity> activityRef;

        private String videoPath;

        SampleFrameTask(String videoPath, VideoPreProcessActivity activity) {
            this.videoPath = videoPath;
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void run() {
            Bitmap tempCover = TXVideoInfoReader.getInstance().getSampleImage(0, videoPath);
            if (tempCover == null) {
                return;
            }
            VideoPreProcessActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            activity.handler.sendMessage(activity.handler.obtainMessage(1, tempCover));
        }
    }

    /**
     * Reads the video file info on a worker thread and reports -1 on failure, or 0 after storing
     * the info in VideoEditorManager. When the source extra is 3, it also records an import
     * success or failure event.
     */
    private static class VideoInfoTask implements Runnable {

        private WeakReference<VideoPreProcessActivity> activityRef;

        private String videoPath;

        VideoInfoTask(String videoPath, VideoPreProcessActivity activity) {
            activityRef = new WeakReference<>(activity);
            this.videoPath = videoPath;
        }

        @Override
        public void run() {
            // Skips the file read if the activity is already gone. The reference is checked again
            // afterwards because the read can outlast the activity.
            if (activityRef.get() == null) {
                return;
            }

            TXVideoEditConstants.TXVideoInfo info = TXVideoInfoReader.getInstance().getVideoFileInfo(videoPath);
            VideoPreProcessActivity activity = activityRef.get();

            if (activity == null) {
                return;
            }

            if (info == null) {
                activity.handler.sendEmptyMessage(-1);
                if (activity.videoFrom == 3) {
                    EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("u000_video_import_fail"));
                }
            } else {
                // The info must be stored before message 0 is sent, since startProcessVideo reads
                // the duration from the manager.
                VideoEditorManager.getInstance().setVideoInfo(info);
                activity.handler.sendEmptyMessage(0);
                if (activity.videoFrom == 3) {
                    EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("a000_video_import_success"));
                }
            }
        }
    }

    /**
     * Created in startPreProcess from onCreate, so it binds to the main thread's looper and
     * handles worker results there. The codes are -1 info failed, 0 info ready, and 1 cover
     * bitmap.
     */
    private static class PreProcessHandler extends Handler {

        private WeakReference<VideoPreProcessActivity> activityRef;

        PreProcessHandler(VideoPreProcessActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            VideoPreProcessActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }

            switch (msg.what) {
                case -1:
                    ToastUtils.showToastRes(R.string.video_edit_android_sys_error);
                    activity.finish();
                    break;
                case 0:
                    // An exception while configuring or starting processing shows the generation
                    // error and closes the screen instead of propagating.
                    try {
                        activity.startProcessVideo();
                    } catch (Exception e) {
                        if (TestServerConfig.logEnabled) {
                            e.printStackTrace();
                        }
                        Toast.makeText(activity,
                                LiveApplication.getInstance().getString(R.string.video_gen_error),
                                Toast.LENGTH_SHORT).show();
                        activity.finish();
                    }
                    break;
                case 1:
                    if (msg.obj != null && msg.obj instanceof Bitmap) {
                        activity.coverBitmap = (Bitmap) msg.obj;
                        activity.backgroundView.setImageBitmap(activity.coverBitmap);
                    }
                    break;
            }
        }
    }
}
