/*
 * Plays a sorted list of guide videos full screen, one after another, then opens the first merged
 * live room if there is one and closes. start passes the paths in a bundle, and onCreate wires the
 * views and starts the first clip. Each completion, or a tap on the root view, moves forward
 * through onFansGiftReceived. onPause and onResume keep the playback position, and finish logs how
 * many seconds passed since playback began.
 */
package com.cs.glive.activity;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.VideoView;

import com.cs.glive.R;
import com.cs.glive.app.live.banner.LiveDataManager;
import com.cs.glive.app.live.bean.RoomBean;
import com.cs.glive.common.stats.EventTracker;
import com.cs.glive.utils.FullScreenHelper;
import com.cs.glive.utils.LogUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 视频引导页
 */
public class VideoGuideActivity extends BaseAppCompatActivity implements MediaPlayer.OnCompletionListener, View.OnClickListener {

    public static final String TAG = "VideoGuideActivity";

    private VideoView videoView;
    private List<String> videoPaths;
    /**
     * currentIndex is the index of the next path to play and is advanced on each setVideoPath;
     * savedPosition and resumeOnSeek carry the playback position across a pause.
     */
    private int currentIndex;
    private long startTimeMillis;
    private int savedPosition;
    private boolean resumeOnSeek;

    /**
     * Null or empty lists are rejected here, so the screen never opens from this starter with
     * nothing to play.
     */
    public static void start(Context context, ArrayList<String> videoPaths) {
        if (videoPaths == null || videoPaths.isEmpty()) return;
        Intent intent = new Intent(context, VideoGuideActivity.class);
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("video_path", videoPaths);
        intent.putExtra("data", bundle);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_video_guide);
        FullScreenHelper.enableFullScreen(this);
        EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("f000_guide_show"));
        // View wiring must run first, because onComplete uses videoView.
        onBannersFailed();
        onComplete();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (videoView != null) {
            // Remembers where playback stood so that onResume can seek back and restart from
            // there.
            resumeOnSeek = true;
            savedPosition = videoView.getCurrentPosition();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (videoView != null) {
            // Once the video is prepared, a seek-complete listener restarts playback; clearing
            // resumeOnSeek means this happens only once per pause. Before any pause, savedPosition
            // is 0.
            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                        @Override
                        public void onSeekComplete(MediaPlayer mp) {
                            if (resumeOnSeek) {
                                videoView.start();
                                resumeOnSeek = false;
                            }
                        }
                    });
                }
            });
            videoView.seekTo(savedPosition);
        }
    }

    private void onBannersFailed() {
        findViewById(R.id.video_guide_skip).setOnClickListener(this);
        findViewById(R.id.video_guide_root).setOnClickListener(this);
        videoView = (VideoView) findViewById(R.id.video_guide_view);
        videoView.setOnCompletionListener(this);
    }

    private void onComplete() {
        Bundle data = getIntent().getBundleExtra("data");
        if (data != null) {
            videoPaths = data.getStringArrayList("video_path");
        }
        LogUtils.logDebug(TAG, videoPaths);
        if (videoPaths == null || videoPaths.isEmpty()) {
            finish();
            return;
        }
        // Paths are sorted as strings, so play order does not depend on the caller's list order;
        // with two paths, index 0 plays now and currentIndex becomes 1.
        Collections.sort(videoPaths);
        videoView.setVideoPath(videoPaths.get(currentIndex++));
        videoView.requestFocus();
        videoView.start();
        // The watch time that finish reports is measured from here.
        startTimeMillis = System.currentTimeMillis();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        onFansGiftReceived();
    }

    private void onFansGiftReceived() {
        // Another clip remains while currentIndex is below the list size; for example, with three
        // paths, the clips at 1 and 2 play before the else branch runs.
        if (videoPaths.size() > currentIndex) {
            videoView.setVideoPath(videoPaths.get(currentIndex++));
            videoView.requestFocus();
            videoView.start();
        } else {
            // After the last clip, the first merged room is opened if the list has one; either way
            // the guide then closes.
            if (!LiveDataManager.getInstance().getMergedRooms().isEmpty()) {
                RoomBean room = (RoomBean) LiveDataManager.getInstance().getMergedRooms().get(0);
                if (room != null) LivePlayerActivity.launch(this, room, null, "", false);
            } else {
                LogUtils.logError(TAG, "LiveDataManager.getInstance().getMergedRooms().isEmpty()");
            }
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Advances to the next clip exactly as a natural completion would.
            case R.id.video_guide_root://模拟点击Completion回调
                onFansGiftReceived();
                break;
            case R.id.video_guide_skip:
                finish();
                EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("c000_guide_pass"));
                break;
        }
    }

    @Override
    public void finish() {
        // Elapsed time since the first clip started, in whole seconds, is logged on every way out,
        // including skip and reaching the end of the list.
        long timeSeconds = (System.currentTimeMillis() - startTimeMillis) / 1000;
        EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("t000_guide_watch").setValue("" + timeSeconds));
        super.finish();
    }

}
