/*
 * Plays one recorded stream or local video described by a VodRoomBean passed in the launch intent,
 * with an anchor header, a follow button and a seek bar. onCreate binds views and listeners, then
 * getPresenter reads the bean and calls togglePlayback, which validates the URL, picks the player
 * type and starts the TXLivePlayer. From then on the player drives the UI through onPlayEvent: it
 * hides the loading overlay, updates the seek bar and time text, and resets everything when
 * playback ends or the network drops. PlayHandler and dispatchTouchEvent share message 1, which
 * swaps the full controls for the thin progress bar after eight seconds without touch.
 */
package com.cs.glive.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cs.glive.LiveApplication;
import com.cs.glive.R;
import com.cs.glive.api.FollowApi;
import com.cs.glive.api.UserApi;
import com.cs.glive.app.live.bean.UserInfo;
import com.cs.glive.app.live.bean.UserProfile;
import com.cs.glive.app.live.bean.VodRoomBean;
import com.cs.glive.app.live.view.AvatarLayout;
import com.cs.glive.app.live.view.LiveVideoView;
import com.cs.glive.common.stats.EventTracker;
import com.cs.glive.manager.ActTaskManager;
import com.cs.glive.utils.ImageLoader;
import com.cs.glive.utils.LogUtils;
import com.cs.glive.utils.SystemHelper;
import com.cs.glive.utils.TimeFormatUtils;
import com.cs.glive.utils.ToastUtils;
import com.cs.glive.view.dialog.CustomDialog;
import com.tencent.rtmp.ITXLivePlayListener;
import com.tencent.rtmp.TXLiveConstants;
import com.tencent.rtmp.TXLivePlayConfig;
import com.tencent.rtmp.TXLivePlayer;

import java.lang.ref.WeakReference;

import jp.wasabeef.glide.transformations.BlurTransformation;

public class LiveVodPlayActivity extends BaseAppCompatActivity
        implements View.OnClickListener, FollowApi.FollowListener, UserApi.UserInfoCallback, ITXLivePlayListener {

    private static final String logTag = "LiveVodPlayActivity";
    private TXLivePlayer livePlayer;
    private TXLivePlayConfig playConfig;
    private String playUrl;
    public String coverUrl;
    private int playType;
    /**
     * Set only by the play button toggle, so onResume does not restart a video the user paused.
     */
    private boolean isPaused;
    /**
     * True while the loading overlay is hidden, so a later PLAY_EVT_PLAY_LOADING (rebuffering)
     * shows it again, without the blurred cover.
     */
    private boolean isLoading;
    /**
     * Reset by stopPlayback after the stream ends, so the next tap on the play button starts
     * playback again instead of resuming.
     */
    private boolean started;
    /**
     * While the user drags the seek bar, progress events are ignored so the thumb is not pulled
     * back under the finger.
     */
    private boolean isSeeking;
    private AvatarLayout avatarView;
    private TextView hostNameText;
    private TextView anchorIdText;
    private ImageView blurBgView;
    private View loadingView;
    private ImageView loadingImage;
    private ImageView followButton;
    private ImageView closeButton;
    private LiveVideoView videoView;
    private PlayHandler handler;
    private VodRoomBean roomBean;
    private int lastProgress;
    /**
     * Time of the last seek bar refresh from a progress event, used to limit refreshes to one
     * every 500 ms.
     */
    private long lastUpdateTime;
    private int duration;
    private int playProgress;
    private SeekBar seekBar;
    private ImageView playStateButton;
    private TextView durationText;
    private LinearLayout progressLayout;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps the screen on and wakes it while the video plays.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_vod_play);
        // Views are bound first because bindListeners and getPresenter both use them.
        onFansGiftReceived();
        bindListeners();
        getPresenter();
        EventTracker.getInstance().uploadNow(
                new EventTracker.AnalyticsEvent("c000_record").setEntrance("2").setTime(TimeFormatUtils
                                                                                .getCurrentDateTime()));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resumes only if playback had started and the user had not paused it; onStop pauses in
        // every case.
        if (started && !isPaused && livePlayer != null) {
            livePlayer.resume();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (livePlayer != null) {
            livePlayer.pause();
        }
    }

    /**
     * Releases the player and video view and drops pending handler messages. The null checks let
     * it run more than once, as it does when onBackPressed calls finish after super.onBackPressed.
     */
    private void onComplete() {
        if (livePlayer != null) {
            livePlayer.stopPlay(false);
            livePlayer = null;
        }
        if (videoView != null) {
            videoView.onDestroy();
            videoView = null;
        }
        playConfig = null;
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Looks up every view; the avatar, name, id and follow views come from inside the header
     * layout.
     */
    private void onFansGiftReceived() {
        blurBgView = (ImageView) findViewById(R.id.player_blur_bg);
        loadingView = findViewById(R.id.live_loading);
        loadingImage = (ImageView) findViewById(R.id.loading_image);
        videoView = (LiveVideoView) findViewById(R.id.video_view);
        progressLayout = (LinearLayout) findViewById(R.id.play_progress);
        playStateButton = (ImageView) findViewById(R.id.iv_play_state);
        seekBar = (SeekBar) findViewById(R.id.vod_seekbar);
        progressBar = (ProgressBar) findViewById(R.id.vod_progressbar);
        durationText = (TextView) findViewById(R.id.duration);
        View headLayout = (View) findViewById(R.id.vod_head_usrinfo);
        avatarView = (AvatarLayout) headLayout.findViewById(R.id.iv_avatar_icon);
        hostNameText = (TextView) headLayout.findViewById(R.id.head_host_name);
        anchorIdText = (TextView) headLayout.findViewById(R.id.head_anchor_id);
        followButton = (ImageView) headLayout.findViewById(R.id.host_follow);
        closeButton = (ImageView) findViewById(R.id.vod_play_close);
    }


    /**
     * Resets playback state and starts playback. It expects the "vod_room" extra that start puts
     * into the intent; without extras the lookup fails.
     */
    private void getPresenter() {
        started = false;
        isPaused = false;
        isSeeking = false;
        lastUpdateTime = 0;
        // Hidden until onLoaded reports that the viewer does not yet follow the anchor.
        followButton.setVisibility(View.GONE);
        progressLayout.setVisibility(View.GONE);
        if (livePlayer == null) {
            livePlayer = new TXLivePlayer(this);
        }
        playConfig = new TXLivePlayConfig();
        handler = new PlayHandler(this);
        // Only a default: isValidPlayUrl overwrites it before the player starts.
        playType = TXLivePlayer.PLAY_TYPE_LIVE_RTMP;
        roomBean = (VodRoomBean) getIntent().getExtras().getSerializable("vod_room");
        coverUrl = roomBean.getCoverUrl();
        playUrl = roomBean.getPlayUrl();
        hostNameText.setText(roomBean.getAnchorName());
        anchorIdText.setText(roomBean.getAnchorId());
        // The profile is requested only for a logged-in viewer who is not the anchor, so anchors
        // never get a follow button on their own videos.
        if (!TextUtils.isEmpty(com.cs.glive.common.level.UserProfile.getInstance().getUserId())
                && !com.cs.glive.common.level.UserProfile.getInstance().getUserId().equals(roomBean.getAnchorId())) {
            UserApi.getUserInfo(roomBean.getAnchorId(), this);
        }
        // The avatar is filled from the bean right away; the profile request only decides the
        // follow button.
        setAnchorInfo(new UserInfo(roomBean.getAnchorId(), roomBean.getAnchorName(), roomBean
                .getHeadPic(), 0));
        // started is false here, so this starts playback rather than toggling pause.
        togglePlayback();
    }

    private void bindListeners() {
        playStateButton.setOnClickListener(this);
        followButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress and duration are in seconds, e.g. progress 75 with duration 130 shows
                // "01:15/02:10".
                durationText.setText(String.format("%02d:%02d/%02d:%02d", progress / 60, progress
                        % 60, duration / 60, duration % 60));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                isSeeking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (livePlayer != null) {
                    livePlayer.seek(seekBar.getProgress());
                }
                // Moving the throttle clock forward blocks progress updates for 500 ms, so a
                // progress event from before the seek does not move the thumb back.
                lastUpdateTime = System.currentTimeMillis();
                isSeeking = false;
            }
        });
    }

    /**
     * Any touch shows the full controls and cancels a pending hide; lifting the finger schedules
     * message 1, which hides them again after 8 seconds.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        handler.removeCallbacksAndMessages(null);
        progressLayout.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent
                .ACTION_CANCEL) {
            handler.sendEmptyMessageDelayed(1, 8000);
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * Does nothing when the activity or bean is null.
     */
    public static void start(Activity activity, VodRoomBean vodRoomBean) {
        if (activity != null && vodRoomBean != null) {
            Intent intent = new Intent(activity, LiveVodPlayActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("vod_room", vodRoomBean);
            intent.putExtras(bundle);
            activity.startActivity(intent);
        }
    }

    /**
     * Always shows the spinning overlay; with true it also shows a blurred cover, falling back to
     * the default picture when coverUrl is empty. The cast assumes the live_loading_animation
     * resource is an animation drawable.
     */
    protected void showLoading(boolean showLoading) {
        isLoading = false;
        if (showLoading) {
            if (blurBgView != null) {
                blurBgView.setVisibility(View.VISIBLE);
            }
            if (TextUtils.isEmpty(coverUrl)) {
                ImageLoader.loadTransformedResImage(LiveApplication.getInstance(), R.drawable
                        .pic_next_live, new BlurTransformation(this), blurBgView);
            } else {
                ImageLoader.loadTransformedPlaceholderImage(LiveApplication.getInstance(),
                                                            coverUrl, R.drawable.pic_next_live,
                                                            new BlurTransformation(this), blurBgView);
            }
        }
        loadingView.setVisibility(View.VISIBLE);
        loadingImage.setImageResource(R.drawable.live_loading_animation);
        ((AnimationDrawable) loadingImage.getDrawable()).start();
    }

    /**
     * Despite its name it hides the loading overlay and stops its animation, and marks isLoading
     * so a later rebuffer can show it again.
     */
    protected void onBannersFailed() {
        isLoading = true;
        AnimationDrawable loadingAnim = (AnimationDrawable) loadingImage.getDrawable();
        if (loadingAnim != null && loadingAnim.isRunning()) {
            loadingAnim.stop();
        }
        blurBgView.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
    }

    /**
     * View, listener and config must be set before startPlay. A non-zero result from startPlay
     * counts as failure, leaving started false so the next tap tries again.
     */
    private boolean startPlayback() {
        if (!isValidPlayUrl(playUrl)) {
            return false;
        }
        livePlayer.setPlayerView(videoView);
        livePlayer.setPlayListener(this);
        livePlayer.setConfig(playConfig);
        livePlayer.setAutoPlay(true);
        if (livePlayer.startPlay(playUrl, playType) != 0) {
            playStateButton.setImageResource(R.drawable.btn_replay_pause);
            return false;
        }
        return true;
    }

    /**
     * The player is released after the activity is marked finishing, whether the exit came from
     * the close button, back key or error dialog.
     */
    @Override
    public void finish() {
        super.finish();
        onComplete();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    private void stopPlayback() {
        playStateButton.setImageResource(R.drawable.btn_replay_play);
        if (livePlayer != null) {
            livePlayer.stopPlay(false);
            started = false;
        }
        isPaused = false;
    }

    private boolean isValidPlayUrl(String playUrl) {
        if (TextUtils.isEmpty(playUrl) || (!playUrl.startsWith("http://") && !playUrl.startsWith
                ("https://") && !playUrl.startsWith("rtmp://") && !playUrl.startsWith("/"))) {
            showErrorDialog(getString(R.string.live_playurl_error));
            return false;
        } else if (playUrl.startsWith("http://") || playUrl.startsWith("https://")) {
            if (playUrl.contains(".flv")) {
                playType = TXLivePlayer.PLAY_TYPE_VOD_FLV;
            } else if (playUrl.contains(".m3u8")) {
                playType = TXLivePlayer.PLAY_TYPE_VOD_HLS;
            } else if (playUrl.toLowerCase().contains(".mp4")) {
                playType = TXLivePlayer.PLAY_TYPE_VOD_MP4;
            } else {
                showErrorDialog(getString(R.string.live_playurl_error));
                return false;
            }
        } else if (playUrl.startsWith("/")) {
            if (playUrl.contains(".mp4") || playUrl.contains(".flv")) {
                playType = TXLivePlayer.PLAY_TYPE_LOCAL_VIDEO;
            } else {
                showErrorDialog(getString(R.string.live_playurl_error));
                return false;
            }
        } else {
            showErrorDialog(getString(R.string.live_playurl_error));
            return false;
        }
        return true;
    }

    @Override
    public void onPlayEvent(int event, Bundle param) {
        LogUtils.logDebug(logTag, "onPlayEvent = "
                + event + "|||bundle = " + param.toString());
        if (event == TXLiveConstants.PLAY_EVT_PLAY_BEGIN) {
            // The first playback event hides the loading overlay.
            onBannersFailed();
        } else if (event == TXLiveConstants.PLAY_EVT_PLAY_PROGRESS) {
            if (isSeeking) {
                return;
            }
            // The fields are stored before the throttle check, so duration stays current even for
            // skipped updates.
            playProgress = param.getInt("EVT_PLAY_PROGRESS");
            duration = param.getInt("EVT_PLAY_DURATION");
            int playableDuration = param.getInt("EVT_PLAYABLE_DURATION");
            lastProgress = playProgress;
            long now = System.currentTimeMillis();
            // With events arriving faster than every 500 ms, only the first in each 500 ms window
            // updates the views.
            if (Math.abs(now - lastUpdateTime) < 500) {
                return;
            }
            lastUpdateTime = now;
            if (seekBar != null) {
                seekBar.setProgress(lastProgress);
                progressBar.setProgress(lastProgress);
                // The secondary progress shows how far the stream is buffered.
                seekBar.setSecondaryProgress(playableDuration);
            }
            durationText.setText(String.format("%02d:%02d/%02d:%02d", lastProgress / 60,
                                               lastProgress % 60, duration / 60, duration % 60));
            seekBar.setMax(duration);
            progressBar.setMax(duration);
        } else if (event == TXLiveConstants.PLAY_ERR_NET_DISCONNECT || event == TXLiveConstants
                .PLAY_EVT_PLAY_END) {
            if (event == TXLiveConstants.PLAY_ERR_NET_DISCONNECT) {
                ToastUtils.showToastRes(R.string.app_network_error);
            }
            onBannersFailed();
            // stopPlayback clears started, so the play button restarts from the beginning.
            stopPlayback();
            if (durationText != null) {
                durationText.setText(String.format("00:00/%02d:%02d", duration / 60, duration % 60));
            }
            if (seekBar != null) {
                seekBar.setProgress(0);
                progressBar.setProgress(0);
            }
            // Pending hides are dropped so the controls, with the play icon, stay on screen after
            // the end.
            handler.removeCallbacksAndMessages(null);
            progressLayout.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        } else if (event == TXLiveConstants.PLAY_EVT_PLAY_LOADING) {
            // Shows the overlay again only once it was hidden by onBannersFailed, and without the
            // cover.
            if (isLoading) {
                showLoading(false);
            }
        } else if (event == TXLiveConstants.PLAY_EVT_RCV_FIRST_I_FRAME) {
            // Once the first frame arrives, the controls are shown and then hidden after 8 seconds
            // unless the user touches the screen.
            onBannersFailed();
            progressLayout.setVisibility(View.VISIBLE);
            handler.removeCallbacksAndMessages(null);
            handler.sendEmptyMessageDelayed(1, 8000);
        }
    }

    @Override
    public void onNetStatus(Bundle status) {

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_play_state) {
            togglePlayback();
        } else if (id == R.id.host_follow) {
            followAnchor();
        } else if (id == R.id.vod_play_close) {
            exitPage();
        }
    }

    private void exitPage() {
        finish();
    }

    /**
     * Before playback starts this shows the loading overlay and starts the player. After that it
     * pauses or resumes by asking the player whether it is playing, and flips isPaused. The type
     * check matches every type isValidPlayUrl sets.
     */
    private void togglePlayback() {
        if (started) {
            if (playType == TXLivePlayer.PLAY_TYPE_VOD_FLV || playType == TXLivePlayer
                    .PLAY_TYPE_VOD_HLS || playType == TXLivePlayer.PLAY_TYPE_VOD_MP4 || playType ==
                    TXLivePlayer.PLAY_TYPE_LOCAL_VIDEO) {
                if (!livePlayer.isPlaying()) {
                    livePlayer.resume();
                    playStateButton.setImageResource(R.drawable.btn_replay_pause);
                } else {
                    livePlayer.pause();
                    playStateButton.setImageResource(R.drawable.btn_replay_play);
                }
                isPaused = !isPaused;
            }
        } else {
            showLoading(true);
            playStateButton.setImageResource(R.drawable.btn_replay_pause);
            started = startPlayback();
        }
    }

    private void setAnchorInfo(UserInfo userInfo) {
        avatarView.setData(userInfo);
    }

    /**
     * Holds the activity weakly so pending delayed messages do not keep a finished activity alive,
     * and drops messages once the activity is no longer alive.
     */
    private static class PlayHandler extends Handler {
        private WeakReference<LiveVodPlayActivity> activityRef;

        public PlayHandler(LiveVodPlayActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            LiveVodPlayActivity activity = activityRef == null ? null : activityRef.get();
            if (!SystemHelper.isActivityAlive(activity)) {
                return;
            }

            switch (msg.what) {
                // What 0 shows the full controls and hides the thin progress bar; what 1 does the
                // opposite.
                case 0:
                    activity.progressLayout.setVisibility(View.VISIBLE);
                    activity.progressBar.setVisibility(View.GONE);
                    break;
                case 1:
                    activity.progressLayout.setVisibility(View.GONE);
                    activity.progressBar.setVisibility(View.VISIBLE);
                default:
                    break;
            }
        }
    }

    /**
     * The dialog has only a confirm button and ignores outside touches, so the user has to
     * confirm, which closes the player.
     */
    public void showErrorDialog(String alert) {
        final CustomDialog dialog = new CustomDialog(LiveVodPlayActivity.this);
        dialog.show();
        dialog.addTitleAndMessage((CharSequence) getString(R.string.live_remind), (CharSequence)
                alert);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setNegativeVisibility(View.GONE);
        dialog.setPositiveButton(R.string.confirm, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                dialog.dismiss();
            }
        });
    }

    private void followAnchor() {
        // The result comes back through onFollowChanged.
        FollowApi.setFollowing(true, this.roomBean.getAnchorId(), this);
    }

    /**
     * Result of the anchor profile request made in getPresenter.
     */
    @Override
    public void onLoaded(UserProfile user) {
        if (!user.isFollowing()) {
            this.followButton.setVisibility(View.VISIBLE);
        } else {
            this.followButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onFollowChanged(String matchId, boolean followed, boolean ret) {
        // The button is hidden after any follow response; only a successful follow adds one to the
        // ANCHOR_FOLLOWING_COUNT task.
        this.followButton.setVisibility(View.GONE);
        if (followed) {
            ActTaskManager.getInstance().addTaskProgress("ANCHOR_FOLLOWING_COUNT", null,
                                                         1, null);
        }
    }

    @Override
    public void setRelativeFail(int errorCode) {
    }

    @Override
    public void onError9(int errorCode, String errorMsg) {
    }
}
