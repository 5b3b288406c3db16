/*
 * Screen that lists local videos in a four-column grid, plays the chosen one as a looping preview,
 * and hands the confirmed file to the editor. onCreate reads the topic id, builds the views and
 * the player, then loads videos. With storage permission granted, a worker task queries and
 * filters the videos and posts them back to the UI thread, where the first item is selected
 * automatically. Each selection flows from the adapter into onVideoSelected, which starts playback
 * and records filePath and the playing flag that onPause, onResume and the end-of-play event rely
 * on. The header's right button validates the selection and opens the editor.
 */
package com.cs.glive.app.shortvideo.select;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.bumptech.glide.Glide;
import com.cs.glive.LiveApplication;
import com.cs.glive.R;
import com.cs.glive.activity.BaseAppCompatActivity;
import com.cs.glive.app.live.view.BlankLayout;
import com.cs.glive.app.shortvideo.editor.activity.VideoPreProcessActivity;
import com.cs.glive.app.shortvideo.editor.tools.LocalVideoManager;
import com.cs.glive.dialog.LoadingDialogWrapper;
import com.cs.glive.utils.DeviceInfo;
import com.cs.glive.utils.LogUtils;
import com.cs.glive.utils.ToastUtils;
import com.cs.glive.view.NormalHeadLayout;
import com.cs.glive.view.decoration.GridSpacingDecoration;
import com.gau.go.gostaticsdk.util.ScreenUtil;
import com.tencent.rtmp.ITXVodPlayListener;
import com.tencent.rtmp.TXLiveConstants;
import com.tencent.rtmp.TXVodPlayer;
import com.tencent.rtmp.ui.TXCloudVideoView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class LocalVideoActivity extends BaseAppCompatActivity implements ActivityCompat.OnRequestPermissionsResultCallback,
        VideoChooseAdapter.OnVideoSelectedListener, NormalHeadLayout.OnNormalHeadClickListener, ITXVodPlayListener {

    private static final String TAG = "LocalVideoActivity";
    private RecyclerView recyclerView;
    private TXVodPlayer player;
    private VideoChooseAdapter adapter;
    private TXCloudVideoView previewView;
    private boolean playing;
    private BlankLayout blankLayout;
    private String filePath;
    private int topicId;

    /**
     * Opens the picker for a result and remaps the caller's code: 1 becomes 102 and any other
     * value becomes 0. The caller must therefore match the mapped value in its result handler, not
     * the one it passed.
     */
    public static void start(Activity activity, int topicId, int requestCode) {
        final int rc;
        switch (requestCode) {
            case 1:
                rc = 102;
                break;
            default:
                rc = 0;
                break;
        }
        final Intent intent =
                new Intent(activity, LocalVideoActivity.class).putExtra("video_topic_id", topicId);
        activity.startActivityForResult(intent, rc);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_list);
        // The order matters here. initPlayer needs the previewView found by initViews, and the
        // loading callback uses the adapter, so both must exist before loading starts.
        parseIntent();
        initViews();
        initPlayer();
        loadVideos();
    }

    private void parseIntent() {
        // A missing extra gives -1, and that value is forwarded unchanged to the editor in
        // submitSelection.
        topicId = getIntent().getIntExtra("video_topic_id", -1);
    }

    private void initViews() {
        blankLayout = (BlankLayout) findViewById(R.id.blank_layout);
        blankLayout.setVisibility(View.INVISIBLE);
        ((NormalHeadLayout) findViewById(R.id.head_layout)).setNormalHeadOnClickListener(this);
        previewView = (TXCloudVideoView) findViewById(R.id.video_preview);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 4));
        recyclerView.addItemDecoration(new GridSpacingDecoration(4, ScreenUtil.dip2px(4),
                true)); // item distance
        adapter = new VideoChooseAdapter(this);
        adapter.setOnVideoSelectedListener(this);
        recyclerView.setAdapter(adapter);
    }

    private void initPlayer() {
        player = new TXVodPlayer(this);
        // The player renders into the preview view, and auto-play means startPlay begins playback
        // without a separate resume call.
        player.setPlayerView(previewView);
        player.setAutoPlay(true);
        player.enableHardwareDecode(false);
        player.setRenderRotation(TXLiveConstants.RENDER_ROTATION_PORTRAIT);
        player.setRenderMode(TXLiveConstants.RENDER_MODE_ADJUST_RESOLUTION);
        // Registers this activity so that onPlayEvent can restart the clip when it reaches the
        // end.
        player.setVodListener(this);
    }

    private void loadVideos() {
        // With permission, a blocking loading dialog is shown and the query runs on a worker
        // thread. Only the UI callback in LoadVideosTask dismisses that dialog.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) ==
                PackageManager.PERMISSION_GRANTED) {
            showLoading(null, LoadingDialogWrapper.LoadingType.SUSPEND);
            LiveApplication.postToWorker(new LoadVideosTask(this));
        } else if (DeviceInfo.isAtLeastMarshmallow) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Glide.with(this).pauseRequests();
        // Pauses only when a clip is actually playing, so a failed startPlay is never followed by
        // pause or resume calls.
        if (player != null && playing) {
            player.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Glide.with(this).resumeRequests();
        if (previewView != null && playing) {
            player.resume();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (previewView != null) {
            // Stops playback before the render view it draws into is torn down.
            player.stopPlay(true);
        }
        if (previewView != null) {
            previewView.onDestroy();
        }
    }

    @Override
    public void onVideoSelected(int position, VideoFileInfo info) {
        // The path is kept so onPlayEvent can restart the same file. startPlay returning 0 means
        // playback began, and that result becomes the playing flag.
        filePath = info.getFilePath();
        playing = player.startPlay(filePath) == 0;
        if (!playing) {
            ToastUtils.showToastRes(R.string.short_video_play_fail_toast);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // The request code is not checked, and only the first result counts because only one
        // permission is requested. A denial leaves the screen without the loading dialog or the
        // empty view.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            loadVideos();
        }
    }

    /**
     * Three checks run in order: something is selected, the file is not broken, and the file
     * exists on disk. Each failure shows a toast and keeps the screen open. On success the editor
     * starts with the path, the topic id and 3, and this screen finishes with RESULT_OK.
     */
    private void submitSelection() {
        final VideoFileInfo info = adapter.getSelectedVideo();
        if (info == null) {
            ToastUtils.showToastRes(R.string.fail);
            return;
        }
        if (isVideoBroken(info)) {
            ToastUtils.showToastRes(R.string.video_select_error);
            LogUtils.logError(TAG, "该视频文件已经损坏");
            return;
        }
        if (!new File(info.getFilePath()).exists()) {
            ToastUtils.showToastRes(R.string.video_select_error);
            LogUtils.logError(TAG, "选择的文件不存在");
            return;
        }
        VideoPreProcessActivity.launchEditorWithTopic(this, info.getFilePath(), topicId, 3);
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Only a video whose known duration is 0 gets probed; any non-zero duration is trusted without
     * opening the file. For example, if the retriever reports "12000" the video is not broken,
     * while a report of "0", an empty value, or an exception from setDataSource marks it broken.
     */
    private boolean isVideoBroken(VideoFileInfo info) {
        // Without a known duration, read it from the file itself
        if (info.getDuration() == 0L) {
            MediaMetadataRetriever retr = new MediaMetadataRetriever();
            try {
                retr.setDataSource(info.getFilePath());
            } catch (Exception e) {
                return true;
            }
            String duration = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            if (TextUtils.isEmpty(duration)) {
                return true;
            }
            return (Integer.valueOf(duration) == 0);
        }
        return false;
    }

    @Override
    public void onHeadClick(NormalHeadLayout.ClickIndex index) {
        switch (index) {
            case LEFT:
                finish();
                break;
            case RIGHT:
                submitSelection();
                break;
        }
    }

    /**
     * Replaces the preview and the grid with the blank layout, and is reached only when the
     * filtered list is empty.
     */
    private void showEmpty() {
        blankLayout.setVisibility(View.VISIBLE);
        blankLayout.updateBackground(R.drawable.img_blank_video, R.string.no_data);
        previewView.setVisibility(View.INVISIBLE);
        recyclerView.setVisibility(View.INVISIBLE);
    }

    /**
     * Holds the activity weakly so a slow media query does not keep a finished activity alive. If
     * the activity has been collected by the time the query ends, the results are dropped.
     */
    private static class LoadVideosTask implements Runnable {

        private WeakReference<LocalVideoActivity> activityRef;

        public LoadVideosTask(LocalVideoActivity activity) {
            activityRef = new WeakReference<LocalVideoActivity>(activity);
        }

        @Override
        public void run() {
            final ArrayList<VideoFileInfo> allVideos = LocalVideoManager.getInstance
                    (LiveApplication.getInstance().getApplicationContext()).getAllVideos();
            final List<VideoFileInfo> videos = new ArrayList<>();
            // keep videos from 7 s to under 15 min and at most 300 MB
            for (VideoFileInfo fileInfo : allVideos) {
                // For example, a 200 MB clip lasting 14 min 59 s passes. A clip of exactly 900000
                // ms fails the strict upper bound, while exactly 7000 ms and exactly 314572800
                // bytes still pass.
                if (fileInfo.getDuration() < 900 * 1000 && fileInfo.getSize() <= 300 * 1024 * 1024
                        && fileInfo.getDuration() >= 7 * 1000) {
                    videos.add(fileInfo);
                }
            }
            final LocalVideoActivity activity = activityRef.get();
            if (activity != null) {
                // The adapter and views must only be touched on the UI thread, so the filtered
                // list is handed over through runOnUiThread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.dismissLoading();
                        activity.adapter.setVideos(videos);
                        if (!videos.isEmpty()) {
                            // Selecting the first video goes through the listener, so it also
                            // starts the preview.
                            activity.adapter.selectVideo(0, videos.get(0));
                        } else {
                            activity.showEmpty();
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onPlayEvent(TXVodPlayer txVodPlayer, int event, Bundle param) {
        // restart playback when it reaches the end
        if (event == TXLiveConstants.PLAY_EVT_PLAY_END) {
            if (player != null) {
                // Stops the player and starts the stored file again from the beginning. The
                // playing flag is refreshed in case the restart fails.
                player.stopPlay(false);
                playing = player.startPlay(filePath) == 0;
                if (!playing) {
                    ToastUtils.showToastRes(R.string.short_video_play_fail_toast);
                }
            }
        }
    }

    @Override
    public void onNetStatus(TXVodPlayer txVodPlayer, Bundle bundle) {
    }
}
