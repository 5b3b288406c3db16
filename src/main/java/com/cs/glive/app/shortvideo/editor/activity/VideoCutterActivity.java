/*
 * Lets the user pick a segment of a video already loaded into the shared VideoEditorManager
 * singleton, loop-preview it, and export it as a new file. The manager holds the editor, video
 * info, thumbnails and the current cut range. The range slider writes that range, and playback and
 * export read it back. The int playState guards every editor call: 0 after export ends, 1 after
 * playFromTime, 2 after resumePlay, 3 paused, 4 stopped, 8 generating. Export completes
 * asynchronously and hands the output file to the next editing screen; stopping the activity
 * cancels it and deletes the partial file, and finish releases both editor and manager.
 */
package com.cs.glive.app.shortvideo.editor.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.cs.glive.R;
import com.cs.glive.activity.BaseAppCompatActivity;
import com.cs.glive.app.shortvideo.common.file.VideoFileHelper;
import com.cs.glive.app.shortvideo.editor.tools.VideoEditorManager;
import com.cs.glive.app.shortvideo.editor.view.timeline.RangeSliderView;
import com.cs.glive.app.shortvideo.editor.view.timeline.TimeLineView;
import com.cs.glive.app.shortvideo.editor.view.timeline.TimelineSyncController;
import com.cs.glive.app.shortvideo.editor.view.timeline.VideoProgressView;
import com.cs.glive.common.stats.EventTracker;
import com.cs.glive.dialog.LoadingDialogWrapper;
import com.cs.glive.utils.FileUtils2;
import com.cs.glive.utils.ToastUtils;
import com.cs.glive.view.NormalHeadLayout;
import com.gau.go.gostaticsdk.util.ScreenUtil;
import com.tencent.ugc.TXVideoEditConstants;
import com.tencent.ugc.TXVideoEditer;

public class VideoCutterActivity extends BaseAppCompatActivity implements View.OnClickListener, LoadingDialogWrapper.DismissCallback, NormalHeadLayout.OnNormalHeadClickListener, TXVideoEditer.TXVideoGenerateListener, TXVideoEditer.TXVideoPreviewListener {

    public static final String TAG = "VideoCutterActivity";
    /**
     * Each player method checks this before calling the editor, so an out-of-order click or
     * callback does nothing. For example, pausePlay in state 4 leaves the editor alone.
     */
    public int playState = 0;                                                                  // 当前视频播放状态
    private TXVideoEditer editor;                                                              // SDK面向视频编辑提供的核心类
    private ImageView playButton;                                                              // 播放/暂停按钮
    /**
     * Total length in milliseconds, taken from the manager's video info; it sizes the timeline and
     * bounds the full-length replay in onResume.
     */
    private long videoDuration;                                                                // 视频总长度
    private long startTime;                                                                    // 开始剪裁时间
    private TimelineSyncController progressController;                                         // 控制者模式：实现预览时间轴和视频已截取区域时间轴的同步显示
    /**
     * Set on each export; read again by stopGenerate to delete a cancelled file and by
     * onGenerateComplete to pass on the result.
     */
    private String outputPath;                                                                 // 视频生成的路径
    private int topicId;                                                                       // 话题ID
    /**
     * While dragging, only the stored range and the editor's cut range follow the slider. On
     * release, preview also restarts over the new range.
     */
    private RangeSliderView.OnRangeChangeListener durationChangeListener = new RangeSliderView.OnRangeChangeListener() {
        @Override
        public void onRangeChanging(long startTime, long endTime) {
            VideoEditorManager.getInstance().setCutRange(startTime, endTime);
            editor.setCutFromTime(startTime, endTime);
        }

        @Override
        public void onRangeChanged(long startTime, long endTime) {
            playFromTime(startTime, endTime);
            VideoEditorManager.getInstance().setCutRange(startTime, endTime);
            editor.setCutFromTime(startTime, endTime);
        }
    };

    /**
     * Only the topic id extra is read back here, under the same key, by readTopicId.
     */
    public static void launch(Context context, String videoPath, int topicId) {
        Intent intent = new Intent(context, VideoCutterActivity.class);
        intent.putExtra("key_video_editor_path", videoPath);
        intent.putExtra("video_topic_id", topicId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cutter);
        editor = VideoEditorManager.getInstance().getEditor();
        // The editor and video info must be prepared in the manager before this screen starts. If
        // not, it leaves at once; finish skips the editor-specific cleanup when editor is null.
        if (editor == null || VideoEditorManager.getInstance().getVideoInfo() == null) {
            ToastUtils.showToastRes(R.string.video_edit_error);
            finish();
            return;
        }
        // 获取话题ID
        readTopicId();
        // 初始化视频编辑模块
        initEditor();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // 停止视频生成
        stopGenerate();
    }

    @Override
    protected void onResume() {
        // Runs on first show as well as on return. The stop is skipped in state 0, and playback
        // then covers the whole video rather than the cut range.
        super.onResume();
        // 停止视频播放
        stopPlay();
        // 尝试重新播放
        playFromTime(0, videoDuration);
    }

    /**
     * 获取话题ID
     */
    private void readTopicId() {
        // Defaults to -1 when the launcher passed no topic.
        topicId = getIntent().getIntExtra("video_topic_id", -1);
    }

    /**
     * 初始化视频编辑模块
     */
    private void initEditor() {
        // Milliseconds, set before any playFromTime reads the cut range back; 15000 stays under
        // the 16000 limit checked on export.
        int duration = 15000;                                                                   // 裁剪片段时长
        // 先设置默认裁剪片段时长
        VideoEditorManager.getInstance().setCutRange(0, duration);
        // 注册监听
        VideoEditorManager.getInstance().addPreviewListener(this);
        // 视频总时长
        videoDuration = VideoEditorManager.getInstance().getVideoInfo().duration;
        // 初始化顶部栏信息
        NormalHeadLayout normalHead = (NormalHeadLayout) findViewById(R.id.head_layout);
        normalHead.setNormalHeadOnClickListener(this);
        // 预览进度
        initProgressView();
        // 预览
        initPreview();
        // 时间轴
        initRangeSlider();
        // 时间轴
        initTimeLine();
        // 播放预览
        playFromTime(VideoEditorManager.getInstance().getCutStartTime(), VideoEditorManager.getInstance().getCutEndTime());
    }

    /**
     * 初始化预览进度UI
     */
    private void initProgressView() {
        VideoProgressView progressView = (VideoProgressView) findViewById(R.id.editer_video_progress_view);
        progressView.setViewWidth(ScreenUtil.SCREEN_WIDTH);
        progressView.setThumbnailData(VideoEditorManager.getInstance().getThumbnailData());
        // Later receives the progress view, range slider and timeline, so all three share one time
        // source through setCurrentTimeMs.
        progressController = new TimelineSyncController(1);
        progressController.bindProgressView(progressView);
    }

    /**
     * 视频预览
     */
    private void initPreview() {
        playButton = (ImageView) findViewById(R.id.editor_button_play);
        playButton.setOnClickListener(this);
        FrameLayout videoView = (FrameLayout) findViewById(R.id.editor_video_layout);
        // Both the play button and a tap on the video surface go to onClick, so either toggles
        // playback.
        videoView.setOnClickListener(this);
        TXVideoEditConstants.TXPreviewParam param = new TXVideoEditConstants.TXPreviewParam();
        param.videoView = videoView;
        param.renderMode = 2;
        editor.initWithPreview(param);
    }

    /**
     * 视频裁剪时间轴
     */
    private void initRangeSlider() {
        // Inflated with no parent. The slider gets the controller and the controller gets the
        // slider, so each holds the other.
        RangeSliderView rangeSliderView = (RangeSliderView) LayoutInflater.from(this).inflate(R.layout.layout_range_slider, null);
        rangeSliderView.setVideoProgressController(progressController);
        rangeSliderView.setDurationChangeListener(durationChangeListener);
        progressController.setRangeSlider(rangeSliderView);
    }

    private void initTimeLine() {
        TimeLineView timeLineView = (TimeLineView) findViewById(R.id.video_timeline);
        // One spot per whole second, truncated: a 15800 ms video gives 15 spots.
        timeLineView.setSpotCount((int) (videoDuration / 1000));
        progressController.setTimeLineView(timeLineView);
    }

    /**
     * 播放传入时间段视频
     */
    public void playFromTime(long startTime, long endTime) {
        // 开始播放视频
        editor.startPlayFromTime(startTime, endTime);
        // Set without checking the previous state, so this also restarts playback that was paused
        // or already running.
        playState = 1;
        playButton.setVisibility(View.GONE);
    }

    /**
     * 继续播放
     */
    public void resumePlay() {
        // Only a paused player (3) can resume; it moves to 2, which the pause, stop and progress
        // checks treat the same as 1.
        if (playState == 3) {
            editor.resumePlay();
            playState = 2;
            playButton.setVisibility(View.GONE);
        }
    }

    /**
     * 暂停播放
     */
    public void pausePlay() {
        if (playState == 2 || playState == 1) {
            editor.pausePlay();
            playState = 3;
            playButton.setVisibility(View.VISIBLE);
            playButton.setImageResource(R.drawable.ic_video_play);
        }
    }

    /**
     * 停止播放
     */
    public void stopPlay() {
        // States 0 and 8 are excluded, so stopping never touches the editor while idle or while an
        // export runs.
        if (playState == 2 || playState == 1 || playState == 4 || playState == 3) {
            editor.stopPlay();
            playState = 4;
            playButton.setVisibility(View.VISIBLE);
            playButton.setImageResource(R.drawable.ic_video_play);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.editor_button_play || id == R.id.editor_video_layout) {
            // From idle or stopped, playback restarts at the stored cut range; from playing it
            // pauses, and from paused it resumes.
            if (playState == 0 || playState == 4) {
                playFromTime(VideoEditorManager.getInstance().getCutStartTime(), VideoEditorManager.getInstance().getCutEndTime());
            } else {
                if (playState == 2 || playState == 1) {
                    pausePlay();
                } else {
                    if (playState == 3) {
                        resumePlay();
                    } else if (playState == 6) {
                        playFromTime(startTime, VideoEditorManager.getInstance().getCutEndTime());
                    }
                }
            }
        }
    }

    @Override
    public void onPreviewProgress(int time) {
        // Progress is forwarded only while playing, so a late callback after pause or stop does
        // not move the timeline.
        if (playState == 2 || playState == 1) {
            progressController.setCurrentTimeMs(time);
        }
    }

    @Override
    public void onPreviewFinished() {
        // Stopping first puts the player in state 4, then the cut range replays, so preview loops.
        stopPlay();
        playFromTime(VideoEditorManager.getInstance().getCutStartTime(), VideoEditorManager.getInstance().getCutEndTime());
    }

    /*裁剪视频*/

    /**
     * 视频裁剪开始
     */
    private void startGenerate() {
        // 停止视频播放
        stopPlay();
        // 状态切换至视频裁剪中
        playState = 8;
        // 生成视频文件路径
        outputPath = VideoFileHelper.createEditVideoPath();
        // loading提示
        showLoading(this, LoadingDialogWrapper.LoadingType.SUSPEND, false, true);

        // 开始传入裁剪的起止时间
        editor.setCutFromTime(VideoEditorManager.getInstance().getCutStartTime(),
                VideoEditorManager.getInstance().getCutEndTime());
        // 裁剪事件监听
        editor.setVideoGenerateListener(this);
        // 开始生成视频，保存到outputPath路径下
        editor.generateVideo(3, outputPath);
    }

    /**
     * 停止剪裁
     */
    private void stopGenerate() {
        // The state check makes this a no-op outside an export, so the onStop and getPresenter
        // calls cannot delete an earlier result. State resets to 0 before the editor is cancelled.
        if (playState == 8) {
            dismissLoading();
            playState = 0;
            if (editor != null) {
                editor.cancel();
            }
            // 删除已生成视频文件
            FileUtils2.deleteFile(outputPath);
        }
    }

    /**
     * 视频生成中进度汇报
     */
    @Override
    public void onGenerateProgress(float progress) {
    }

    /**
     * 裁剪完成
     */
    @Override
    public void onGenerateComplete(final TXVideoEditConstants.TXGenerateResult result) {
        // The result may arrive off the main thread, and dismissing the dialog and starting an
        // activity must run on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                playState = 0;
                dismissLoading();
                // A zero retCode counts as success; any other code shows the SDK's descMsg after
                // the error text.
                if (result.retCode == 0) {
                    VideoPreProcessActivity.launchEditorWithTopic(VideoCutterActivity.this, outputPath, topicId, 4);
                    finish();
                } else {
                    ToastUtils.showToast(getString(R.string.video_gen_error) + result.descMsg);
                }
            }
        });
    }

    @Override
    public void onHeadClick(NormalHeadLayout.ClickIndex clickIndex) {
        switch (clickIndex) {
            case LEFT:
                EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("c000_video_clip_back"));
                finish();
                break;
            case RIGHT:
                // 裁剪时长不能超过16秒
                long duration = VideoEditorManager.getInstance().getCutEndTime() - VideoEditorManager.getInstance().getCutStartTime();
                if (duration > 16000) {
                    ToastUtils.showToastRes(R.string.fail);
                    return;
                }
                startGenerate();
                break;
            default:
                break;
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Releases the editor and detaches this activity as listener, so no later preview or
        // generate callback reaches it.
        if (editor != null) {
            stopPlay();
            editor.setVideoGenerateListener(null);
            editor.release();
        }
        VideoEditorManager.getInstance().removePreviewListener(this);
        // The shared manager is released whether or not the editor existed, so later screens must
        // load their video again.
        VideoEditorManager.getInstance().release();
    }

    @Override
    public void getPresenter() {
        // 停止视频生成
        stopGenerate();
    }
}
