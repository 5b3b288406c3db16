/*
 * Plays one short video at a time full screen with a TXVodPlayer and lets the viewer like, comment
 * on, share, report or delete it, follow its author and swipe vertically to neighbouring videos.
 * start() keeps the VideoLoader in a static field and passes the video in the Intent. onCreate and
 * onNewIntent then funnel into bindVideo(), which resets state, builds the views once, starts
 * playback and fills in author and count data. Player callbacks drive the spinner, cover, looping
 * and analytics, while network callbacks update the shared ShortVideoInfo holding like and comment
 * counts. dispatchTouchEvent routes vertical drags to the switch pager, whose settled page change
 * calls bindVideo() again for the selected video.
 */
package com.cs.glive.app.shortvideo.play.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.cs.glive.LiveApplication;
import com.cs.glive.R;
import com.cs.glive.api.FollowApi;
import com.cs.glive.api.ShortVideoApi;
import com.cs.glive.api.UserApi;
import com.cs.glive.api.VideoInteractionApi;
import com.cs.glive.activity.BaseAppCompatActivity;
import com.cs.glive.activity.fragment.FragmentUserProfile;
import com.cs.glive.app.live.adapter.SwitchRoomAdapter;
import com.cs.glive.app.live.adapter.ViewPagerAdapter;
import com.cs.glive.app.live.bean.LiveUserInfo;
import com.cs.glive.app.live.listener.StateListener;
import com.cs.glive.app.live.view.AvatarLayout;
import com.cs.glive.app.live.view.LiveLottieAnimationView;
import com.cs.glive.app.live.view.LiveViewPager;
import com.cs.glive.app.share.ShareHelper;
import com.cs.glive.app.share.dialog.ShortVideoShareDialogFragment;
import com.cs.glive.app.shortvideo.common.bean.CommentContent;
import com.cs.glive.app.shortvideo.common.bean.CommentProfile;
import com.cs.glive.app.shortvideo.common.bean.ShortVideoInfo;
import com.cs.glive.app.shortvideo.common.bean.VideoRelatedCount;
import com.cs.glive.app.shortvideo.play.b.CommentInputDialog;
import com.cs.glive.app.shortvideo.play.b.CommentListDialog;
import com.cs.glive.app.shortvideo.play.loader.VideoLoader;
import com.cs.glive.app.shortvideo.play.view.ShortVideoPlayHorizontalView;
import com.cs.glive.app.shortvideo.play.view.VideoContributeLayout;
import com.cs.glive.common.SwitchCoverProvider;
import com.cs.glive.common.level.UserProfile;
import com.cs.glive.common.analytics.FollowInfo;
import com.cs.glive.common.constant.AppConstants;
import com.cs.glive.common.stats.EventTracker;
import com.cs.glive.dialog.MenuPopWindow;
import com.cs.glive.dialog.ViewerInfoDialog;
import com.cs.glive.dialog.base.BaseDialogFragment;
import com.cs.glive.manager.ReportManager;
import com.cs.glive.network.NetworkManager;
import com.cs.glive.service.AWSAlarmService;
import com.cs.glive.utils.ActionThrottle;
import com.cs.glive.utils.FirehoseReporter;
import com.cs.glive.utils.ImageLoader;
import com.cs.glive.utils.LogUtils;
import com.cs.glive.utils.SystemHelper;
import com.cs.glive.utils.ToastUtils;
import com.cs.glive.view.SwitchRoomViewPager;
import com.cs.glive.view.dialog.CustomDialog;
import com.gau.go.gostaticsdk.util.ScreenUtil;
import com.tencent.rtmp.ITXVodPlayListener;
import com.tencent.rtmp.TXLiveConstants;
import com.tencent.rtmp.TXVodPlayConfig;
import com.tencent.rtmp.TXVodPlayer;
import com.tencent.rtmp.ui.TXCloudVideoView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * Implements the listener interfaces itself, so follow, user-info, count, comment-submit,
 * playlist, dialog-dismiss and player callbacks all land on this instance and work directly on its
 * views and videoInfo.
 */
public class ShortVideoPlayActivity extends BaseAppCompatActivity implements View.OnClickListener,
    FollowApi.FollowListener, UserApi.UserInfoCallback, VideoInteractionApi.RelatedCountListener,
        FragmentUserProfile.BackListener, StateListener, CommentInputDialog.OnCommentSubmitListener,
        VideoLoader.LoadListener<SwitchCoverProvider>, BaseDialogFragment.DismissListener, ITXVodPlayListener {

    /**
     * Full-screen spinner container; loadingImageView holds the frame animation that showLoading()
     * starts and hideLoading() stops.
     */
    private View loadingView;
    private ImageView loadingImageView;
    /**
     * Created lazily by initVodPlayer() on the first bind and reused across video switches;
     * stopped with its last frame cleared and nulled in onDestroy().
     */
    private TXVodPlayer vodPlayer;
    /**
     * Kept across switches so initVodPlayer() reconfigures the same config object instead of
     * creating a new one when it is already set.
     */
    private TXVodPlayConfig playConfig;

    // views
    private TXCloudVideoView videoView;
    private AvatarLayout avatarLayout;
    private TextView hostNameView;
    private TextView anchorIdView;
    private ImageView followButton;
    private ViewGroup mainPageView;
    private ShortVideoPlayHorizontalView horizontalView;
    private ImageView likeButton;
    private ImageView moreButton;
    private TextView likeCountView;
    private TextView commentCountView;
    private VideoContributeLayout contributeLayout;
    private TextView titleView;
    private TextView topicView;
    private LiveLottieAnimationView likeAnimationView;
    private ImageView playIconView;
    private GestureDetector gestureDetector;

    // dialogs
    private CommentInputDialog inputDialog;
    private CommentListDialog commentListFragment;
    private ShortVideoShareDialogFragment shareDialog;
    private CustomDialog deleteCommentDialog;
    private CustomDialog deleteVideoDialog;

    // user actions
    private VideoInteractionApi.LikeListener likeListener;
    /**
     * Blocks a second like request while one is in flight; cleared in both callbacks of the
     * listener toggleLike() creates, and by resetPlayerState().
     */
    private boolean likeRequesting = false;
    private VideoInteractionApi.CommentPostListener commentListener;
    /**
     * Guards followAuthor() against repeat taps until onFollowChanged() or setRelativeFail()
     * reports back; also cleared on every rebind.
     */
    private boolean followRequesting = false;

    // data
    private ShortVideoInfo videoInfo;
    private String playUrl;
    /**
     * Static, so start() can hand the loader to the instance it launches without putting it in the
     * Intent; initSwitchPager() reads it and onDestroy() clears it. Null means no vertical
     * switching is set up.
     */
    private static VideoLoader playlistProvider;
    /**
     * Wall-clock time of the latest first-frame event; stopVideo() reports a watch span only while
     * this is positive, so -1 means nothing has been watched yet.
     */
    private long watchStartTime = -1;
    /**
     * True from the first-frame event until stopVideo() or a loop restart; pause, resume and the
     * mid-play buffering spinner only act while it is set.
     */
    private boolean playing = false;
    /**
     * Starts true and is set back to true by stopVideo(); while true, single taps are ignored, so
     * the viewer cannot pause before frames arrive.
     */
    private boolean buffering = true;
    /**
     * Ensures the seven-second progress stat is sent once per play-through; reset when playback
     * loops and when a new video is bound.
     */
    private boolean progressReported = false;
    /**
     * Ensures the view action is reported only once per bound video, even though the first-frame
     * path runs again after each loop.
     */
    private boolean viewCounted = false;
    private NetworkManager.ErrorCallback verifyListener;
    private NetworkManager.ErrorCallback deleteCommentListener;
    private NetworkManager.ErrorCallback deleteVideoListener;
    /**
     * Result of the latest startPlay() call; pausePlayback() and resumePlayback() do nothing while
     * it is false, and stopVideo() clears it.
     */
    private boolean playerReady;
    /**
     * Set whenever pausePlayback() pauses, including the pause onStop() triggers; a single tap
     * then resumes instead of pausing again.
     */
    private boolean pausedByUser;

    //video related
    private ImageView blurBackgroundView;
    /**
     * Render mode last chosen by onVideoSizeChanged(); at loop end the cover is shown again only
     * in full-fill mode.
     */
    private int renderMode = TXLiveConstants.RENDER_MODE_FULL_FILL_SCREEN;
    /**
     * Total duration from the latest progress event, sent with play result stats; stays 0 until a
     * progress event arrives.
     */
    private int playDurationMs;

    //switch related
    private SwitchRoomViewPager switchViewPager;
    private SwitchRoomAdapter switchAdapter;
    /**
     * Instance copy of the static provider, registered as the source of cover lists and asked for
     * more items when the page changes.
     */
    private VideoLoader activePlaylist;
    /**
     * True between a settled page switch and the first frame of the new video;
     * dispatchTouchEvent() withholds events from child views during that window.
     */
    private boolean pendingSwitch;
    /**
     * Page view of the selected item in the switch pager, shown with a spinner over the player
     * until the new video's first frame.
     */
    private View switchPageView;
    private View switchLoadingView;
    private ImageView switchLoadingImage;
    /**
     * Platform scaled touch slop in pixels; set only when a switch pager with a playlist is built,
     * otherwise it stays 0.
     */
    private int touchSlop;
    /**
     * Down point of the current gesture, used for drag deltas and handed to the switch pager with
     * non-move events.
     */
    private float touchDownX;
    private float touchDownY;
    /**
     * Whether the current gesture may become a vertical switch drag; recomputed on every move from
     * touchRect and the switch page's visibility.
     */
    private boolean swipeAllowed;
    /**
     * Set once a move qualifies as a vertical drag; from then on events stop reaching child views
     * until the next down resets it.
     */
    private boolean verticalScrolling;
    /**
     * True from down until the drag is classified either way; the horizontal test only runs while
     * it is set.
     */
    private boolean horizontalCandidate;
    /**
     * Once a gesture is classified as horizontal, vertical switching is locked out for the rest of
     * that gesture.
     */
    private boolean horizontalSwipe;
    /**
     * Selects the content in onCreate(): true uses ShortVideoPlayHorizontalView, which has a
     * profile panel, false the plain layout; back presses and touch routing check it before using
     * the panel.
     */
    private boolean withUserProfile = true;
    /**
     * Entrance value from the Intent; broadcastVideoDeleted() only sends when it equals one
     * specific value.
     */
    private String entrance;
    /**
     * Set by initViews(); non-null means the views are built, which makes initViews() and
     * initSwitchPager() return early and lets resetPlayerState() run.
     */
    private ViewGroup rootView;

    /**
     * A drag that starts inside this area may not switch videos, unless the switch page is
     * showing.
     */
    private Rect touchRect = new Rect();

    /**
     * Times of the last warning and net-status reports; each throttles its own report to one per
     * 2000 ms.
     */
    private long lastEventLogTime;
    private long lastNetLogTime;

    /**
     * Does nothing when activity or videoInfo is null. The loader goes to the static field rather
     * than the Intent, and the topic is only added when non-empty. trackPlay runs after
     * startActivity() returns, with an empty second argument.
     */
    public static void start(Activity activity, ShortVideoInfo videoInfo, String entrance, String topic,
                              VideoLoader videoLoader, boolean withUserProfile) {
        if (activity == null || videoInfo == null) {
            return;
        }

        playlistProvider = videoLoader;

        Intent intent = new Intent(activity, ShortVideoPlayActivity.class);
        Bundle args = new Bundle();
        args.putParcelable("ugc_short_video_info", videoInfo);
        if (!TextUtils.isEmpty(topic)) {
            args.putString("ugc_short_video_topic", topic);
        }
        args.putString("entrance", entrance);
        args.putBoolean("ugc_short_video_with_user_profile", true);
        args.putBoolean("ugc_short_video_with_user_profile", withUserProfile);
        intent.putExtras(args);
        activity.startActivity(intent);
        videoInfo.trackPlay(entrance, "");
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Defaults to true when the extra is missing, matching the field's initial value.
        withUserProfile = getIntent().getBooleanExtra("ugc_short_video_with_user_profile", true);
        if (withUserProfile) {
            horizontalView = new ShortVideoPlayHorizontalView(this);
            setContentView(horizontalView);
        } else {
            setContentView(R.layout.activity_short_video_play);
        }

        inputDialog = new CommentInputDialog(this, R.style.InputDialog);
        inputDialog.setOnCommentSubmitListener(this);

        loadVideoFromIntent();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        loadVideoFromIntent();
    }

    @Override
    protected void onStop() {
        super.onStop();
        pausePlayback();
        AWSAlarmService.setPlayerRunning(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumePlayback();
        resumeAlarmService();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (vodPlayer != null) {
            vodPlayer.stopPlay(true);
            vodPlayer = null;
        }
        if (videoView != null) {
            videoView.onDestroy();
            videoView = null;
        }
        playConfig = null;
        releaseDialogs();
        playlistProvider = null;
    }

    @Override
    public void onBackPressed() {
        if (withUserProfile && !horizontalView.isProfileHidden()) {
            horizontalView.hideProfile();
            return;
        }
        stopVideo(false);
        super.onBackPressed();
        EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("c000_play_close").withValue("2"));
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        if (requestCode == 100) {
            ShareHelper.resetSharing();
        }
    }

    @Override
    public void finish() {
        releaseDialogs();
        FirehoseReporter.reportAwsPeriodically();
        super.finish();
    }

    @Override
    public void onClick(final View v) {
        if (!ActionThrottle.getInstance().tryAcquire()) {
            return;
        }
        switch (v.getId()) {
            case R.id.iv_ugc_play_close:
                stopVideo(false);
                finish();
                EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("c000_play_close").withValue("1"));
                break;
            case R.id.ugc_anchor_info:
                showAuthorProfile();
                EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("c000_play_author"));
                break;
            case R.id.host_follow:
                followAuthor();
                EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("c000_author_follow"));
                break;
            case R.id.iv_ugc_play_like:
                toggleLike();
                // isLiked() is read after toggleLike(), which changes the stored liked flag only
                // in its network callback, so while that callback is pending the value reflects
                // the state before the tap.
                EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("c000_play_like").withValue(!isLiked() ? "1" : "2"));
                break;
            case R.id.iv_ugc_play_more:
                showMoreMenu();
                break;
            case R.id.iv_ugc_play_comment:
                showCommentList();
                EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("c000_play_comment"));
                break;
            case R.id.et_ugc_play_input_edit:
                showInputDialog();
                EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("c000_play_input"));
                break;
            case R.id.iv_ugc_play_share:
                showShareDialog();
                EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("c000_play_share"));
                break;
            case R.id.tv_ugc_play_topic:
                onTopicClicked();
                EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("c000_play_topic"));
                break;
            default:
                break;
        }
    }

    @Override
    public void onDismissed(final DialogInterface dialog, final String tag) {
        switch (tag) {
            case "ShortVideoShareDialogFragment":
                if (mainPageView != null) {
                    mainPageView.setVisibility(View.VISIBLE);
                }
            default:
                break;
        }
    }

    private boolean isLiked() {
        return videoInfo != null && videoInfo.isLiked();
    }

    /**
     * Returns the server record id of the current like, or -1 when the video is not liked; the
     * value is passed to likeVideo().
     */
    private long getLikeRecordId() {
        if (isLiked()) {
            return videoInfo.getLikeId();
        } else {
            return -1;
        }
    }

    /**
     * Throttled to one report per 2000 ms: after a report at t=0, an event at t=1500 is dropped,
     * and one at t=2000 goes through and restarts the window. A null videoInfo or param skips the
     * report without touching the timer.
     */
    private void reportPlayEvent(int event, Bundle param) {
        if (videoInfo != null && param != null) {
            if (System.currentTimeMillis() - lastEventLogTime >= 2000) {
                FirehoseReporter.reportVideoWarning(videoInfo.getVideoId(), videoInfo.getVideoUrl(), event, param.getString("EVT_MSG"));
                lastEventLogTime = System.currentTimeMillis();
            }
        }
    }

    /**
     * Same 2000 ms throttle as reportPlayEvent(), but with its own timestamp, so warnings and net
     * stats never suppress each other.
     */
    private void reportNetStatus(Bundle param) {
        if (videoInfo != null && param != null) {
            if (System.currentTimeMillis() - lastNetLogTime >= 2000) {
                FirehoseReporter.reportVideoPlayerNet(videoInfo.getVideoId(), videoInfo.getVideoUrl(), param);
                lastNetLogTime = System.currentTimeMillis();
            }
        }
    }

    @Override
    public void onPlayEvent(TXVodPlayer player, int event, Bundle param) {
        LogUtils.logDebug("ShortVideoPlayActivity", "onPlayEvent  event = " + event + "||| bundle = " + param);

        reportPlayEvent(event, param);
        switch (event) {
            case 2003:
                onFirstFrame();
                break;
            case 2004:
                onFansGiftReceived();
                break;
            case 2005:
                onPlayProgress(param);
                break;
            case 2006:
                getPresenter();
                break;
            case 2007:
                onBufferingStart();
                break;
            case 2009:
                onVideoSizeChanged(param);
                break;
            // These two codes end the activity with the failure toast and report a failed play
            // with the code as its message text; the next three codes are ignored.
            case -2301:
            case -2303:
                exitWithMessage(getString(R.string.short_video_play_fail_toast));
                reportPlayResult(false, "" + event);
                break;
            case -2305:
            case 2011:
            case 2103:
                break;
            default:
                // Any other negative code shows the player's own EVT_MSG text as a toast; other
                // positive codes do nothing.
                if (event < 0) {
                    ToastUtils.showToast(param.getString("EVT_MSG"));
                }
                break;
        }
    }

    /**
     * Handles event 2004: clears buffering and hides the spinner only once the first frame has set
     * playing, then reports a successful play every time it fires.
     */
    private void onFansGiftReceived() {
        if (playing) {
            buffering = false;
            hideLoading();
        }
        reportPlayResult(true, "success");
    }

    /**
     * Reads total, buffered and played milliseconds from the progress bundle. Once progress
     * reaches 7000 ms a single stat is sent: a 15 s clip reports at its 7 s mark and not again
     * until a loop resets progressReported, while a 5 s clip never reports.
     */
    private void onPlayProgress(Bundle param) {
        // 总长度
        int duration = param.getInt("EVT_PLAY_DURATION_MS");
        playDurationMs = duration;

        // 缓存长度
        int playable = param.getInt("EVT_PLAYABLE_DURATION_MS");

        // 播放长度
        int progress = param.getInt("EVT_PLAY_PROGRESS_MS");

        LogUtils.logDebug("ShortVideoPlayActivity", "总长：" + duration + "ms ||| 已缓存： " +
                playable + "ms ||| 已播放： " + progress + "ms");

        if (progress >= 7 * 1000 && !progressReported) {
            progressReported = true;
            FirehoseReporter.reportVideoStat(videoInfo.getVideoId(), 3, 1);
        }
    }

    /**
     * Handles event 2006 by looping: the blurred cover is shown in full-fill mode over the
     * restart, playing is cleared so the next first frame runs the first-frame path again, and the
     * same URL restarts with stopPlay(false) keeping the last frame.
     */
    private void getPresenter() {
        if (renderMode == TXLiveConstants.RENDER_MODE_FULL_FILL_SCREEN) {
            setCoverVisible(View.VISIBLE);
        }
        // playback ended: restart the video from the beginning
        if (vodPlayer != null) {
            playing = false;
            vodPlayer.stopPlay(false);
            vodPlayer.startPlay(playUrl);
            // Lets the seven-second stat fire again on the new pass.
            progressReported = false;
        }
    }

    /**
     * Buffering before the first frame is left alone, since bindVideo() already showed the
     * spinner; only mid-play stalls show it again.
     */
    private void onBufferingStart() {
        if (playing) {
            buffering = true;
            showLoading();
        }
    }

    /**
     * Marks playback started, starts the watch timer and hides the cover, spinner and any switch
     * page. Hiding the switch page also clears pendingSwitch so touches reach views again; the
     * view action is reported once per bound video.
     */
    private void onFirstFrame() {
        playing = true;
        buffering = false;
        watchStartTime = System.currentTimeMillis();
        setCoverVisible(View.GONE);
        hideLoading();
        hideSwitchLoading();
        if (!viewCounted) {
            viewCounted = true;
            if (videoInfo != null) {
                ShortVideoApi.reportAction(videoInfo.getVideoId(), 1);
            }
        }
    }

    /**
     * Landscape frames get ADJUST_RESOLUTION and everything else, square included,
     * FULL_FILL_SCREEN: 1280x720 gives adjust, while 720x1280 or 720x720 gives full fill. The
     * choice is stored so getPresenter() knows whether to show the cover.
     */
    private void onVideoSizeChanged(Bundle param) {
        int videoWidth = param.getInt("EVT_PARAM1");
        int videoHeight = param.getInt("EVT_PARAM2");
        int renderMode = TXLiveConstants.RENDER_MODE_FULL_FILL_SCREEN;
        if (videoWidth > videoHeight) {
            renderMode = TXLiveConstants.RENDER_MODE_ADJUST_RESOLUTION;
        }
        this.renderMode = renderMode;
        if (vodPlayer != null) {
            vodPlayer.setRenderMode(renderMode);
        }
    }

    @Override
    public void onNetStatus(TXVodPlayer player, Bundle param) {
        LogUtils.logDebug("ShortVideoPlayActivity", "onNetStatus bundle = " + param);
        reportNetStatus(param);
    }

    @Override
    public void onCommentSubmit(final String inputText) {
        sendComment(inputText, false, null);
    }

    @Override
    public void onCountsLoaded(HashMap<String, VideoRelatedCount> counts) {
        if (counts == null || videoInfo == null) {
            return;
        }
        VideoRelatedCount initCount = counts.get(videoInfo.getVideoId());
        if (initCount != null) {
            videoInfo.setRelatedCount(initCount);
            if (commentCountView != null) {
                commentCountView.setText(String.valueOf(videoInfo.getCommentCount()));
            }
            if (likeCountView != null) {
                likeCountView.setText(String.valueOf(videoInfo.getLikeCount()));
            }
            if (likeButton != null) {
                likeButton.setImageResource(videoInfo.isLiked() ? R.drawable.ic_video_liked : R.drawable.ic_video_like);
            }
        }
    }

    @Override
    public void onLoaded(com.cs.glive.app.live.bean.UserProfile userInfo) {
        if (!userInfo.isFollowing()) {
            setFollowButtonVisible(false);
        }
    }

    @Override
    public void onFailure(int errCode, String errMsg) {

    }

    @Override
    public void onFollowChanged(String roomId, boolean status, boolean fromLive) {
        ToastUtils.showToastRes(R.string.toast_follow_success);
        setFollowButtonVisible(true);
        followRequesting = false;
        if (videoInfo != null) {
            FirehoseReporter.reportSocialEvent(UserProfile.getInstance().getUserId(), videoInfo.getPublisherId(), 1,
                    new FollowInfo(new FollowInfo.FollowDetail(videoInfo.getVideoId(), 1)));
        }
    }

    @Override
    public void setRelativeFail(int errCode) {
        ToastUtils.showToastRes(R.string.fail);
        followRequesting = false;
    }

    @Override
    public void onStateChanged2(String userId, boolean followed) {
        if (videoInfo != null && !TextUtils.isEmpty(userId) && userId.equals(videoInfo.getPublisherId())) {
            setFollowButtonVisible(followed);
            if (followed) {
                FirehoseReporter.reportSocialEvent(UserProfile.getInstance().getUserId(), videoInfo.getPublisherId(), 1,
                        new FollowInfo(new FollowInfo.FollowDetail(videoInfo.getVideoId(), 2)));
            }
        }
    }

    /**
     * A missing or unreadable video ends the activity with the failure toast.
     */
    private void loadVideoFromIntent() {
        ShortVideoInfo info = readVideoInfoFromIntent();
        if (info != null) {
            bindVideo(info);
        } else {
            exitWithMessage(getString(R.string.short_video_play_fail_toast));
        }
    }

    /**
     * Prefers the parcelable video; if it is absent, builds one from separate extras, but only
     * when a non-empty videoId extra exists. Publish time falls back to the current time. The
     * fallback path calls trackPlay itself, as start() does for the parcelable path. Entrance is
     * read on both paths.
     */
    private ShortVideoInfo readVideoInfoFromIntent() {
        if (getIntent().getExtras() == null) {
            return null;
        }
        ShortVideoInfo info = null;
        Intent intent = getIntent();
        info = intent.getExtras().getParcelable("ugc_short_video_info");
        if (info == null) {
            if (!TextUtils.isEmpty(intent.getStringExtra("videoId"))) {
                info = new ShortVideoInfo();
                info.setVideoId(intent.getStringExtra("videoId"));
                info.setPublisherId(intent.getStringExtra("publisherId"));
                info.setPublisherName(intent.getStringExtra("publisherName"));
                info.setPublisherAvatar(intent.getStringExtra("publisherAvatar"));
                info.setPublishTime(Long.valueOf(intent.getLongExtra("publishTime", System.currentTimeMillis())));
                info.setVideoUrl(intent.getStringExtra("videoUrl"));
                info.setStaticCover(intent.getStringExtra("staticCover"));
                info.setTitle(intent.getStringExtra("title"));
                info.setResolutionText(intent.getStringExtra("resolution"));
                info.trackPlay(intent.getStringExtra("entrance"), "");
            }
        }

        entrance = intent.getStringExtra("entrance");
        return info;
    }

    /**
     * Runs on first load and on every switch. State is reset before videoInfo changes, so
     * stopVideo() reports watch time for the old video. initSwitchPager() precedes initViews()
     * because both return once rootView is set, and initViews() sets it. A failed startPlay()
     * exits before author data is bound.
     */
    private void bindVideo(final ShortVideoInfo info) {
        resetPlayerState();
        this.videoInfo = info;
        registerVerifyListener();
        initSwitchPager(videoInfo.getVideoId());
        initViews();
        loadCover();
        showLoading();
        playerReady = startVodPlayback();
        if (!playerReady) {
            exitWithMessage(getString(R.string.short_video_play_fail_toast));
            return;
        }
        bindViewData();
        // The profile panel is pointed at the new publisher on every bind.
        if (withUserProfile) {
            horizontalView.setUserId(videoInfo.getPublisherId());
        }
    }

    /**
     * Skipped on the first bind, when no views exist yet. Stops the old video without clearing its
     * last frame, returns like, comment and follow UI to defaults, and drops dialog references so
     * the comment list and share dialog are rebuilt for the new video.
     */
    private void resetPlayerState() {
        if (!isRootViewReady()) {
            return;
        }

        stopVideo(false);

        if (contributeLayout != null) {
            contributeLayout.reset();
        }
        if (likeButton != null) {
            likeButton.setImageResource(R.drawable.ic_video_like);
        }
        if (likeCountView != null) {
            likeCountView.setText("0");
        }
        if (commentCountView != null) {
            commentCountView.setText("0");
        }
        if (inputDialog != null) {
            inputDialog.clearInput();
        }
        if (playIconView != null) {
            playIconView.setVisibility(View.GONE);
            playIconView.setAlpha(0f);
        }
        // Passing true hides the follow button until the user-info check decides.
        setFollowButtonVisible(true);
        commentListFragment = null;
        shareDialog = null;
        likeRequesting = false;
        followRequesting = false;
        progressReported = false;
        viewCounted = false;
    }

    /**
     * Asks the server to verify the video; only error code -91 has an effect, ending the activity
     * with the deleted-video toast. The callback is held in a field and replaced on every bind.
     */
    private void registerVerifyListener() {
        verifyListener = new NetworkManager.ErrorCallback() {
            @Override
            public void onError(int errCode, String msg) {
                if (-91 == errCode) {
                    exitWithMessage(getString(R.string.short_video_toast_verify_deleted));
                }
            }

            @Override
            public void onComplete() {
            }
        };

        if (videoInfo != null) {
            ShortVideoApi.verifyVideo(videoInfo.getVideoId(), verifyListener);
        }
    }

    /**
     * Runs once, returning when rootView is already set. Builds a two-page horizontal pager with a
     * full-screen page at index 0 and the main control page at index 1, opened on index 1, with
     * swiping disabled and the author strip excluded from swipes.
     */
    private void initViews() {
        if (isRootViewReady()) {
            return;
        }
        rootView = (ViewGroup) findViewById(android.R.id.content);
        rootView.setBackgroundColor(ContextCompat.getColor(this,
                R.color.color_live_play_bg));
        videoView = findViewById(R.id.ugc_play_video_view);
        ViewGroup innerView = findViewById(R.id.ugc_anchor_info);
        innerView.setLayoutTransition(new LayoutTransition());
        innerView.setOnClickListener(this);
        avatarLayout = findViewById(R.id.iv_avatar_icon);
        hostNameView = findViewById(R.id.head_host_name);
        anchorIdView = findViewById(R.id.head_anchor_id);
        followButton = findViewById(R.id.host_follow);
        // The follow button stays hidden until onLoaded() finds the author unfollowed.
        followButton.setVisibility(View.GONE);
        followButton.setOnClickListener(this);

        LiveViewPager viewPager = findViewById(R.id.ugc_viewpager);
        viewPager.setCanMoved(false);
        viewPager.addNonSwipeView(innerView);
        viewPager.setLayoutTransition(new LayoutTransition());
        View fullScreenView = LayoutInflater.from(this).inflate(R.layout.live_full_screen_layout,
                null);

        mainPageView = (ViewGroup) LayoutInflater.from(this)
                .inflate(R.layout.short_video_play_main_page, null);

        fullScreenView.setOnClickListener(this);
        initGestureDetector();
        // Main-page touches go only to the gesture detector and are always consumed, so taps there
        // pause, resume or like instead of passing on.
        mainPageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                gestureDetector.onTouchEvent(event);
                return true;
            }
        });

        List<View> views = new ArrayList<>();
        views.add(fullScreenView);
        views.add(mainPageView);
        viewPager.setAdapter(new ViewPagerAdapter(views));
        viewPager.setCurrentItem(1);

        mainPageView.findViewById(R.id.iv_ugc_play_close).setOnClickListener(this);
        mainPageView.findViewById(R.id.iv_ugc_play_share).setOnClickListener(this);
        mainPageView.findViewById(R.id.iv_ugc_play_comment).setOnClickListener(this);
        mainPageView.findViewById(R.id.et_ugc_play_input_edit).setOnClickListener(this);
        likeButton = mainPageView.findViewById(R.id.iv_ugc_play_like);
        likeButton.setOnClickListener(this);
        moreButton = mainPageView.findViewById(R.id.iv_ugc_play_more);
        moreButton.setOnClickListener(this);
        likeCountView = mainPageView.findViewById(R.id.tv_ugc_play_like_count);
        commentCountView = mainPageView.findViewById(R.id.tv_ugc_play_comment_count);
        contributeLayout = mainPageView.findViewById(R.id.short_video_play_contribute_layout);
        titleView = mainPageView.findViewById(R.id.tv_ugc_play_title);
        topicView = mainPageView.findViewById(R.id.tv_ugc_play_topic);
        topicView.setOnClickListener(this);

        // The like animation is sized to a square of screen width.
        likeAnimationView = findViewById(R.id.ugc_video_like);
        ViewGroup.LayoutParams lp = likeAnimationView.getLayoutParams();
        lp.width = lp.height = ScreenUtil.screenWidth;
        likeAnimationView.setLayoutParams(lp);

        playIconView = findViewById(R.id.iv_ugc_play);
        blurBackgroundView = findViewById(R.id.player_blur_bg);
        loadingView = findViewById(R.id.live_loading);
        loadingImageView = findViewById(R.id.loading_image);
    }

    /**
     * Fills author, contributor and title views and sets the topic as #topic from the Intent, then
     * starts the count query and follow check whose callbacks finish the UI. When the Intent has
     * no topic, the topic view keeps its previous text.
     */
    private void bindViewData() {
        updateAvatar();
        anchorIdView.setText(videoInfo.getPublisherId());
        hostNameView.setText(videoInfo.getPublisherName());
        contributeLayout.loadContributors(videoInfo.getPublisherId());
        titleView.setText(videoInfo.getTitle());
        if (getIntent().getExtras() != null) {
            String topic = getIntent().getExtras().getString("ugc_short_video_topic");
            if (!TextUtils.isEmpty(topic)) {
                topicView.setText("#" + topic);
            }
        }
        fetchRelatedCounts();
        checkFollowStatus();
    }

    /**
     * Non-null rootView means initViews() has already run.
     */
    protected boolean isRootViewReady() {
        return rootView != null;
    }

    /**
     * Creates the player on first use, attaches this activity as listener again, since stopVideo()
     * removes it, and starts the video's URL; success means startPlay() returned 0.
     */
    private boolean startVodPlayback() {
        if (vodPlayer == null) {
            initVodPlayer();
        }
        vodPlayer.setVodListener(this);
        playUrl = videoInfo.getVideoUrl();
        LogUtils.logDebug("ShortVideoPlayActivity", "播放地址 = " + playUrl);
        return vodPlayer.startPlay(playUrl) == 0;
    }

    /**
     * Sets software decoding, portrait rotation and full-fill rendering before autoplay; the
     * shared config caches up to three videos in the app cache folder and sends a Referer header.
     */
    private void initVodPlayer() {
        if (vodPlayer == null) {
            vodPlayer = new TXVodPlayer(this);
        }
        vodPlayer.setPlayerView(videoView);
        vodPlayer.enableHardwareDecode(false);
        vodPlayer.setRenderRotation(TXLiveConstants.RENDER_ROTATION_PORTRAIT);
        vodPlayer.setRenderMode(TXLiveConstants.RENDER_MODE_FULL_FILL_SCREEN);
        vodPlayer.setAutoPlay(true);

        if (playConfig == null) {
            playConfig = new TXVodPlayConfig();
        }
        playConfig.setCacheFolderPath(AppConstants.PathConstants.VIDEO_CACHE_PATH);
        playConfig.setMaxCacheItems(3);
        Map<String, String> headers = new HashMap<>();
        headers.put("Referer", "http://vod.cdn.example");
        playConfig.setHeaders(headers);
        vodPlayer.setConfig(playConfig);
    }

    /**
     * Detaches the listener before stopping, so no late event from the old video reaches the
     * handlers. Play flags return to their pre-play values, and the span from the last first frame
     * to now is reported as watch time.
     */
    private void stopVideo(boolean clearLastShot) {
        // The cover is hidden only if the video had started playing.
        if (playing) {
            setCoverVisible(View.GONE);
        }
        hideLoading();
        if (vodPlayer != null) {
            vodPlayer.setVodListener(null);
            vodPlayer.stopPlay(clearLastShot);
        }
        pausedByUser = false;
        playerReady = false;
        playing = false;
        buffering = true;
        long currentTime = System.currentTimeMillis();
        if (videoInfo != null && watchStartTime > 0) {
            LogUtils.logDebug("ShortVideoPlayActivity", "Watch time = " + (currentTime - watchStartTime));
            FirehoseReporter.reportVideoWatchStat(videoInfo.getVideoId(), watchStartTime, currentTime);
        }
    }

    /**
     * Only a ready, playing video is paused; shows the play icon with a 50 ms fade from half to
     * full opacity and records the pause so the next tap resumes.
     */
    private void pausePlayback() {
        if (playerReady && playing) {
            if (vodPlayer != null && playIconView != null) {
                vodPlayer.pause();
                playIconView.setVisibility(View.VISIBLE);
                ObjectAnimator
                        .ofFloat(playIconView, View.ALPHA, 0.5f, 1.0f)
                        .setDuration(50)
                        .start();
                pausedByUser = true;
            }
        }
    }

    /**
     * Reverses pausePlayback(): resumes and hides the icon, again only when ready and playing.
     */
    private void resumePlayback() {
        if (playerReady && playing) {
            if (vodPlayer != null && playIconView != null) {
                vodPlayer.resume();
                playIconView.setVisibility(View.GONE);
                playIconView.setAlpha(0f);
                pausedByUser = false;
            }
        }
    }

    /**
     * Fades the spinner in over 100 ms and restarts its frame animation from the resource; does
     * nothing before initViews().
     */
    private void showLoading() {
        if (loadingView == null || loadingImageView == null) {
            return;
        }
        loadingView.setVisibility(View.VISIBLE);
        ObjectAnimator.ofFloat(loadingView, View.ALPHA, 0.0f, 1.0f).setDuration(100).start();
        loadingImageView.setImageResource(R.drawable.live_loading_animation);
        AnimationDrawable animationDrawable = (AnimationDrawable) loadingImageView.getDrawable();
        animationDrawable.start();
    }

    /**
     * Stops the frame animation, then fades out over 100 ms and sets GONE only when the fade ends.
     */
    private void hideLoading() {
        if (loadingView == null || loadingImageView == null) {
            return;
        }
        AnimationDrawable animationDrawable = (AnimationDrawable) loadingImageView.getDrawable();
        if (animationDrawable != null && animationDrawable.isRunning()) {
            animationDrawable.stop();
        }
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(loadingView, View.ALPHA, 1.0f, 0.0f).setDuration(100);
        objectAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                loadingView.setVisibility(View.GONE);
            }
        });
        objectAnimator.start();
    }

    /**
     * The blurred background doubles as the cover shown before play and at loop end; null before
     * initViews().
     */
    private void setCoverVisible(int visibility) {
        if (blurBackgroundView != null) {
            blurBackgroundView.setVisibility(visibility);
        }
    }

    /**
     * Picks the switch cover URL, then the publisher avatar, then a bundled placeholder when both
     * are empty.
     */
    private void loadCover() {
        if (videoInfo == null || blurBackgroundView == null) {
            return;
        }
        blurBackgroundView.setVisibility(View.VISIBLE);
        String coverUrl = TextUtils.isEmpty(videoInfo.getSwitchCoverUrl()) ?
                videoInfo.getPublisherAvatar() : videoInfo.getSwitchCoverUrl();
        if (TextUtils.isEmpty(coverUrl)) {
            ImageLoader.loadResImage(this, R.drawable.pic_next_live, blurBackgroundView);
        } else {
            ImageLoader.loadImage(this, coverUrl, blurBackgroundView);
        }
    }

    private void updateAvatar() {
        if (videoInfo == null) {
            return;
        }
        if (avatarLayout != null) {
            avatarLayout.setAvatarUrls(videoInfo.getPublisherAvatar(), videoInfo.getAvatarDecorationId());
        }
    }

    /**
     * Optimistic: icon, animation and count change at once, while videoInfo changes only on
     * success. With 10 likes and not liked, the view shows 11; success stores liked, the record id
     * and 11; failure redraws from videoInfo, back to 10. Ignored before counts load or while a
     * request is pending.
     */
    private void toggleLike() {
        if (videoInfo == null || !videoInfo.hasRelatedCount() || likeRequesting) {
            return;
        }
        likeRequesting = true;
        if (likeButton != null) {
            likeButton.setImageResource(!isLiked() ? R.drawable.ic_video_liked : R.drawable.ic_video_like);
        }
        // The animation plays only when liking, not when unliking.
        if (!isLiked()) {
            playLikeAnimation();
        }
        long likeCount = !isLiked() ? videoInfo.getLikeCount() + 1 : videoInfo.getLikeCount() - 1;
        if (likeCountView != null) {
            likeCountView.setText(String.valueOf(likeCount));
        }
        likeListener = new VideoInteractionApi.LikeListener() {
            @Override
            public void onLikeUpdated(long recordId) {
                // The branch reads the still-unchanged liked flag, so it flips to the state the
                // request was sent for.
                if (videoInfo != null && videoInfo.hasRelatedCount()) {
                    if (!isLiked()) {
                        videoInfo.setLikeId(recordId);
                        videoInfo.setLiked(true);
                        videoInfo.setLikeCount(videoInfo.getLikeCount() + 1);
                    } else {
                        videoInfo.setLikeId(-1L);
                        videoInfo.setLiked(false);
                        videoInfo.setLikeCount(videoInfo.getLikeCount() - 1);
                    }
                }
                likeRequesting = false;
            }

            @Override
            public void onFailure(int errCode, String errMsg) {
                if (likeButton != null) {
                    likeButton.setImageResource(isLiked() ? R.drawable.ic_video_liked : R.drawable.ic_video_like);
                }
                if (likeCountView != null) {
                    likeCountView.setText(String.valueOf(videoInfo.getLikeCount()));
                }
                likeRequesting = false;
            }
        };
        // Sends the target state, the opposite of the current one, and for an unlike the existing
        // record id.
        VideoInteractionApi.likeVideo(videoInfo.getVideoId(), !isLiked(), getLikeRecordId(), likeListener);
    }

    /**
     * A running animation is not restarted, so rapid double taps play it once.
     */
    private void playLikeAnimation() {
        if (likeAnimationView == null) {
            return;
        }
        if (likeAnimationView.isAnimating()) {
            return;
        }
        likeAnimationView.setVisibility(View.VISIBLE);
        likeAnimationView.playAnimation();
    }

    /**
     * Queries counts for just this video; onCountsLoaded() receives the result.
     */
    private void fetchRelatedCounts() {
        if (videoInfo == null) {
            return;
        }
        HashSet<String> videoIds = new HashSet<>();
        videoIds.add(videoInfo.getVideoId());
        VideoInteractionApi.queryRelatedCounts(videoIds, this);
    }

    /**
     * Replies go to the replied comment's author with its id as parent; top-level comments go to
     * the publisher with parent 0, so commentContent must be non-null when reply is true. Empty
     * text or no video sends nothing.
     */
    public void sendComment(final String commentText, final boolean reply, final CommentContent commentContent) {
        if (videoInfo == null) {
            return;
        }
        if (TextUtils.isEmpty(commentText)) {
            return;
        }
        final CommentProfile.Builder profileBuilder = new CommentProfile.Builder(
                videoInfo.getVideoId());
        profileBuilder.withFromUserId(UserProfile.getInstance().getUserId())
                .withToUserId(reply ? commentContent.getFromUserId() : videoInfo.getPublisherId())
                .withParentId(reply ? commentContent.getCommentId() : 0L)
                .withContent(commentText);
        final CommentProfile profile = profileBuilder.build();
        commentListener = new VideoInteractionApi.CommentPostListener() {
            @Override
            public void onCommentPosted(long commentId) {
                // On success the count rises by one, and if the list dialog exists a locally built
                // comment is added to it without reloading; the target name follows the same reply
                // rule as the addressing above.
                if (videoInfo != null && videoInfo.hasRelatedCount()) {
                    videoInfo.setCommentCount(videoInfo.getCommentCount() + 1);
                    if (commentCountView != null) {
                        commentCountView.setText(String.valueOf(videoInfo.getCommentCount()));
                    }
                    if (commentListFragment != null) {
                        // Add the new comment to the existing comment list.
                        CommentContent newComment = new CommentContent(profile);
                        newComment.setCommentId(commentId);
                        newComment.setFromName(UserProfile.getInstance().getNickname());
                        newComment.setHeadPic(UserProfile.getInstance().getAvatarUrl());
                        newComment.setToName(reply ? commentContent.getFromName() : videoInfo.getPublisherName());
                        // Creation time is the local clock, not a server value.
                        newComment.setCreateTime(System.currentTimeMillis());
                        commentListFragment.addComment(newComment);
                        commentListFragment.setCommentCount(videoInfo.getCommentCount());
                    }
                }
                ToastUtils.showToastRes(R.string.short_video_comment_success);
                EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("a000_comment_send_sucess"));
            }

            @Override
            public void onFailure(int errCode, String errMsg) {
                ToastUtils.showToastRes(R.string.fail);
                EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("u000_comment_send_fail"));
            }
        };
        VideoInteractionApi.postComment(profile, commentListener);
    }

    /**
     * Rebuilds the dialog if releaseDialogs() dropped it, widens it to the screen, asks for the
     * keyboard and shows it only while the activity is alive.
     */
    private void showInputDialog() {
        if (inputDialog == null) {
            inputDialog = new CommentInputDialog(this, R.style.InputDialog);
            inputDialog.setOnCommentSubmitListener(this);
        }
        if (inputDialog.getWindow() != null) {
            WindowManager.LayoutParams lp = inputDialog.getWindow().getAttributes();
            lp.width = ScreenUtil.screenWidth;
            inputDialog.getWindow().setAttributes(lp);
            inputDialog.setCancelable(true);
            inputDialog.getWindow()
                    .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            if (SystemHelper.isActivityAlive(this)) {
                inputDialog.show();
            }
        }
    }

    /**
     * Offers Delete for the viewer's own video and Report for others. The click handler matches
     * the chosen item by its text, so each branch fires only for its own label.
     */
    private void showMoreMenu() {

        if (videoInfo == null) return;

        final List<MenuPopWindow.MenuItem> menuItems = new ArrayList<>();
        if (UserProfile.getInstance().isCurrentUser(videoInfo.getPublisherId())) {
            menuItems.add(new MenuPopWindow.MenuItem(getResources().getString(R.string.Delete)));
        } else {
            menuItems.add(new MenuPopWindow.MenuItem(getResources().getString(R.string.report)));
        }
        final MenuPopWindow menu = new MenuPopWindow(this, menuItems);
        menu.setItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                menu.dismiss();
                if (getResources().getString(R.string.Delete).equals(menuItems.get(position).getText())) {
                    confirmDeleteVideo();
                    EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("c000_video_delete"));
                }
                if (getResources().getString(R.string.report).equals(menuItems.get(position)
                        .getText())) {
                    ReportManager.getInstance().reportTarget(ShortVideoPlayActivity.this,
                            2, String.valueOf(videoInfo.getVideoId()));
                }
            }
        });
        menu.showAligned(moreButton, MenuPopWindow.GravityOrientation.ALIGN_RIGHT,
                -ScreenUtil.dip2px(0), MenuPopWindow.GravityOrientation.TOP,
                ScreenUtil.dip2px(44)
        );
    }

    /**
     * Builds a new confirm dialog each time and keeps it in a field so releaseDialogs() can
     * dismiss it; the positive button starts deleteVideo(), the negative one only dismisses.
     */
    private void confirmDeleteVideo() {
        if (SystemHelper.isActivityAlive(this)) {
            deleteVideoDialog = new CustomDialog(this);
            deleteVideoDialog.show();
            deleteVideoDialog.addTitleAndMessage((CharSequence) getString(R.string.live_remind),
                    (CharSequence) getString(R.string.short_video_del_video_tips));
            deleteVideoDialog.setCanceledOnTouchOutside(true);
            deleteVideoDialog.setPositiveButton(R.string.Delete, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteVideo();
                }
            });
            deleteVideoDialog.setNegativeButton(R.string.cancel, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteVideoDialog.dismiss();
                }
            });
        }
    }

    /**
     * Needs counts loaded so the dialog gets the current comment count. The dialog is created once
     * per bound video with the video id, publisher id and count as arguments, and reused on later
     * opens until resetPlayerState() drops it.
     */
    private void showCommentList() {

        if (videoInfo == null || !videoInfo.hasRelatedCount()) {
            return;
        }
        if (commentListFragment == null) {
            commentListFragment = new CommentListDialog();
            Bundle bundle = new Bundle();
            bundle.putString("args_video_id", videoInfo.getVideoId());
            bundle.putString("args_publisher_id", videoInfo.getPublisherId());
            bundle.putLong("args_video_comment_count", videoInfo.getCommentCount());
            commentListFragment.setArguments(bundle);
        }
        if (SystemHelper.isActivityAlive(this)) {
            commentListFragment.showIn(getFragmentManager());
        }
        EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("f000_comment_list"));
    }

    /**
     * Public entry that confirms before deleteComment(); the dialog is kept in a field so
     * releaseDialogs() can dismiss it.
     */
    public void confirmDeleteComment(final CommentContent comment) {
        if (SystemHelper.isActivityAlive(this)) {
            deleteCommentDialog = new CustomDialog(this);
            deleteCommentDialog.show();
            deleteCommentDialog.addTitleAndMessage((CharSequence) getString(R.string.live_remind),
                    (CharSequence) getString(R.string.short_video_del_comment_tips));
            deleteCommentDialog.setCanceledOnTouchOutside(true);
            deleteCommentDialog.setPositiveButton(R.string.Delete, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteComment(comment);
                }
            });
            deleteCommentDialog.setNegativeButton(R.string.cancel, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteCommentDialog.dismiss();
                }
            });
        }
    }

    /**
     * The first call creates the dialog through newInstance() and registers this activity for its
     * dismissal; later calls reshow the same instance. Either way the main page is hidden until
     * onDismissed() makes it visible again.
     */
    private void showShareDialog() {
        if (videoInfo == null) {
            return;
        }
        if (!SystemHelper.isActivityAlive(this)) {
            return;
        }
        if (shareDialog == null) {
            shareDialog = ShortVideoShareDialogFragment
                    .newInstance(getFragmentManager(), String.valueOf(videoInfo.getVideoId()), videoInfo.getPublisherId(),
                            videoInfo.getPublisherName(), videoInfo.getStaticCover());
            shareDialog.setDismissListener(this);
        } else {
            shareDialog.showDialog(getFragmentManager());
        }
        mainPageView.setVisibility(View.INVISIBLE);
    }

    /**
     * Opens the viewer info dialog for the publisher, passed as both anchor and viewer, with the
     * anchor flag false.
     */
    private void showAuthorProfile() {
        if (videoInfo == null) {
            return;
        }
        Bundle args = new Bundle();
        args.putString("args_anchor_id", videoInfo.getPublisherId());
        args.putString("args_viewer_id", videoInfo.getPublisherId());
        args.putString("args_viewer_name", videoInfo.getPublisherName());
        args.putBoolean("args_viewer_is_anchor", false);
        if (SystemHelper.isActivityAlive(this)) {
            ViewerInfoDialog.newInstance(getFragmentManager(), args);
        }
    }

    /**
     * Shared exit path: optional toast, stop with a watch-time report, then finish.
     */
    private void exitWithMessage(String message) {
        if (!TextUtils.isEmpty(message)) {
            ToastUtils.showToast(message);
        }
        stopVideo(false);
        finish();
    }

    /**
     * Errors are ignored; on completion the count drops by one and the comment is removed from an
     * existing list dialog, but only when counts are loaded.
     */
    private void deleteComment(final CommentContent comment) {
        if (videoInfo == null || comment == null) {
            return;
        }
        deleteCommentListener = new NetworkManager.ErrorCallback() {
            @Override
            public void onError(int errCode, String msg) {
            }

            @Override
            public void onComplete() {
                if (videoInfo != null && videoInfo.hasRelatedCount()) {
                    videoInfo.setCommentCount(videoInfo.getCommentCount() - 1);
                    if (commentCountView != null) {
                        commentCountView.setText(String.valueOf(videoInfo.getCommentCount()));
                    }
                    if (commentListFragment != null) {
                        commentListFragment.removeComment(comment);
                        commentListFragment.setCommentCount(videoInfo.getCommentCount());
                    }
                }
            }
        };
        VideoInteractionApi.cancelComment(videoInfo.getVideoId(), comment.getCommentId(), deleteCommentListener);
    }

    /**
     * On success the deletion is broadcast, playback stops and the activity finishes; failure only
     * shows a toast.
     */
    private void deleteVideo() {
        if (videoInfo == null) {
            return;
        }
        deleteVideoListener = new NetworkManager.ErrorCallback() {
            @Override
            public void onError(int errCode, String msg) {
                ToastUtils.showToastRes(R.string.fail);
            }

            @Override
            public void onComplete() {
                ToastUtils.showToastRes(R.string.success);
                broadcastVideoDeleted();
                stopVideo(false);
                finish();
            }
        };
        ShortVideoApi.deleteVideo(videoInfo.getVideoId(), deleteVideoListener);
    }

    /**
     * Only sends for entrance value 21, as a local broadcast carrying the video id.
     */
    private void broadcastVideoDeleted() {
        if (videoInfo == null || !"21".equals(entrance)) {
            return;
        }
        LocalBroadcastManager.getInstance(LiveApplication.getInstance())
                .sendBroadcast(new Intent("com.cs.glive.action.delete_video")
                        .putExtra("videoId", videoInfo.getVideoId()));
    }

    /**
     * The flag hides the button when true and shows it when false; onLoaded() passes false for an
     * unfollowed author, and a successful follow passes true.
     */
    private void setFollowButtonVisible(boolean visible) {
        if (followButton != null) {
            followButton.setVisibility(visible ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * No lookup for an empty publisher id or the viewer's own video, so the follow button stays
     * hidden there.
     */
    private void checkFollowStatus() {
        if (videoInfo == null || TextUtils.isEmpty(videoInfo.getPublisherId())
                || UserProfile.getInstance().isCurrentUser(videoInfo.getPublisherId())) {
            return;
        }
        UserApi.getUserInfo(videoInfo.getPublisherId(), this);
    }

    /**
     * Only ever requests a follow, never an unfollow; the guard clears in onFollowChanged() or
     * setRelativeFail().
     */
    private void followAuthor() {
        if (videoInfo == null || TextUtils.isEmpty(videoInfo.getPublisherId()) || followRequesting) {
            return;
        }
        followRequesting = true;
        FollowApi.setFollowing(true, videoInfo.getPublisherId(), this);
    }

    /**
     * Dismisses only dialogs that are showing or added, then nulls every reference either way; a
     * second call does nothing.
     */
    private void releaseDialogs() {
        if (inputDialog != null && inputDialog.isShowing()) {
            inputDialog.dismiss();
        }
        inputDialog = null;
        if (commentListFragment != null && commentListFragment.isAdded()) {
            commentListFragment.dismiss();
        }
        commentListFragment = null;
        if (shareDialog != null && shareDialog.isAdded()) {
            shareDialog.dismiss();
        }
        shareDialog = null;
        if (deleteCommentDialog != null && deleteCommentDialog.isShowing()) {
            deleteCommentDialog.dismiss();
        }
        deleteCommentDialog = null;
        if (deleteVideoDialog != null && deleteVideoDialog.isShowing()) {
            deleteVideoDialog.dismiss();
        }
        deleteVideoDialog = null;
    }

    /**
     * Updates both the stored and the shown comment count, but only when counts are loaded and the
     * count view exists; otherwise the stored count is left unchanged.
     */
    public void setCommentCount(final int count) {
        if (videoInfo == null || !videoInfo.hasRelatedCount()) {
            return;
        }
        if (commentCountView != null) {
            videoInfo.setCommentCount(count);
            commentCountView.setText(String.valueOf(count));
        }
    }

    @Override
    public void onError9(int errCode, String errMsg) {

    }

    @Override
    public void onBannersFailed() {
        if (horizontalView != null) {
            horizontalView.hideProfile();
        }
    }

    private void onTopicClicked() {
    }

    /**
     * Single taps are confirmed only after the double-tap window, so a double tap never also
     * pauses. A tap while buffering is ignored; otherwise it resumes a paused video, or pauses and
     * tracks it. A double tap likes an unliked video or replays the animation for a liked one,
     * never unliking.
     */
    private void initGestureDetector() {
        gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (buffering) {
                    return false;
                }
                if (pausedByUser) {
                    resumePlayback();
                } else {
                    pausePlayback();
                    EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("c000_play_stop"));
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (isLiked()) {
                    playLikeAnimation();
                } else {
                    toggleLike();
                }
                return true;
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(final MotionEvent ev) {
        if (withUserProfile && !horizontalView.isProfileHidden()) {
            return super.dispatchTouchEvent(ev);
        }

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDownX = ev.getX();
                touchDownY = ev.getY();
                verticalScrolling = false;
                horizontalCandidate = true;
                horizontalSwipe = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaX = ev.getX() - touchDownX;
                float deltaY = ev.getY() - touchDownY;
                if (touchRect.contains((int) touchDownX, (int) touchDownY)) {
                    swipeAllowed = false;
                } else {
                    swipeAllowed = true;
                }
                if (switchPageView != null && switchPageView.getVisibility() == View.VISIBLE) {
                    swipeAllowed = true;
                }

                // With a slop of 24, dx=30 and dy=10 mark the gesture horizontal, and vertical
                // switching then stays blocked for the rest of it even if dy grows.
                if (horizontalCandidate && Math.abs(deltaY) < Math.abs(deltaX) && Math.abs(deltaX) > touchSlop) {
                    horizontalSwipe = true;
                    horizontalCandidate = false;
                }
                if (Math.abs(deltaY) > Math.abs(deltaX) && Math.abs(deltaY) > touchSlop && swipeAllowed
                        && !horizontalSwipe && !SystemHelper.isLandscape(this)) {
                    if (switchViewPager != null) {
                        switchViewPager.onTouchEvent(ev);
                    }
                    verticalScrolling = true;
                    horizontalCandidate = false;
                }
                break;
            default:
                break;
        }

        // Down, up and cancel reach the switch pager regardless of classification, together with
        // the stored down point.
        if (ev.getAction() != MotionEvent.ACTION_MOVE) {
            if (switchViewPager != null) {
                switchViewPager.setTouchDownPoint(touchDownX, touchDownY);
                switchViewPager.onTouchEvent(ev);
            }
        }

        // Children get the event unless a switch is pending or the gesture became vertical; then
        // false is returned and the views never see it.
        if (!pendingSwitch && !verticalScrolling) {
            return super.dispatchTouchEvent(ev);
        }
        return false;
    }

    /**
     * Only runs before the first initViews(). Without a playlist it just looks up the pager view.
     * With one, the page index is the video's list index plus one, staying 1 when the id is not
     * found: the third video, index 2, opens page 3, which is marked hidden and shown without
     * animation.
     */
    private void initSwitchPager(String videoId) {
        if (isRootViewReady()) {
            return;
        }
        if (playlistProvider == null) {
            if (switchViewPager == null) {
                switchViewPager = findViewById(R.id.ugc_switch_vp);
            }
            return;
        }

        int currentVideoIndex = 1;
        List<ShortVideoInfo> videos = playlistProvider.getVideos();
        for (int i = 0; i < videos.size(); i++) {
            ShortVideoInfo video = videos.get(i);
            if (video.getVideoId().equals(videoId)) {
                currentVideoIndex += i;
                break;
            }
        }
        // This activity receives loaded covers through onLoaded(List).
        activePlaylist = playlistProvider;
        activePlaylist.setListener(this);

        switchViewPager = findViewById(R.id.ugc_switch_vp);
        switchAdapter = new SwitchRoomAdapter(this, switchViewPager, (List) videos);
        switchAdapter.setHiddenPosition(currentVideoIndex);
        switchViewPager.setOffscreenPageLimit(1);
        switchViewPager.setAdapter(switchAdapter);
        switchViewPager.setCurrentPage(currentVideoIndex, false);
        // The slop is read only here, so without a playlist it stays 0.
        touchSlop = ViewConfiguration.get(this).getScaledTouchSlop();

        // Tracks the current and last selected page; a switch happens only when scrolling settles
        // on a different page, so a drag that snaps back does nothing.
        switchAdapter.setPageChangeListener(new ViewPager.OnPageChangeListener() {
            int currentPage = switchViewPager.getCurrentItem();
            int selectedPage = currentPage;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                selectedPage = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (state == ViewPager.SCROLL_STATE_IDLE && currentPage != selectedPage) {
                    pendingSwitch = true;
                    switchPageView = (View) switchAdapter.getViews().get(selectedPage);
                    ShortVideoInfo info = (ShortVideoInfo) switchAdapter.getDisplayList().get(selectedPage);
                    // pendingSwitch and switchPageView are set before bindVideo(); the switch is
                    // then tracked as 2 for a later page and 1 for an earlier one, and more items
                    // are requested from the selected position.
                    bindVideo(info);
                    String switchType = selectedPage > currentPage ? "2" : "1";
                    EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("t000_play_switch").withValue(switchType));
                    currentPage = selectedPage;
                    showSwitchLoading();
                    if (activePlaylist != null) {
                        activePlaylist.loadMore(selectedPage);
                    }
                }
            }
        });
    }

    /**
     * Shows the selected page with its own spinner over the player until the first frame hides it.
     */
    private void showSwitchLoading() {
        if (switchPageView != null) {
            switchPageView.setVisibility(View.VISIBLE);
            switchLoadingView = switchPageView.findViewById(R.id.switch_loading);
            switchLoadingView.setVisibility(View.VISIBLE);
            switchLoadingImage = switchPageView.findViewById(R.id.loading_image);
            switchLoadingImage.setImageResource(R.drawable.live_loading_animation);
            AnimationDrawable animationDrawable = (AnimationDrawable) switchLoadingImage.getDrawable();
            animationDrawable.start();
        }
    }

    /**
     * Runs on every first frame but acts only after a switch, clearing pendingSwitch so touches
     * reach views again. The page fades out over 100 ms and its alpha returns to 1 after hiding,
     * so it is fully opaque when shown next.
     */
    private void hideSwitchLoading() {
        if (pendingSwitch) {
            pendingSwitch = false;
            if (switchPageView != null) {
                ObjectAnimator objectAnimator = ObjectAnimator
                        .ofFloat(switchPageView, View.ALPHA, 1.0f, 0.0f)
                        .setDuration(100);
                objectAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        if (switchPageView != null) {
                            switchPageView.setVisibility(View.GONE);
                            switchPageView.setAlpha(1.0f);
                        }
                    }
                });
                objectAnimator.start();
            }
            if (switchLoadingView != null && switchLoadingImage != null) {
                switchLoadingView.setVisibility(View.GONE);
                AnimationDrawable animationDrawable = (AnimationDrawable) switchLoadingImage
                        .getDrawable();
                if (animationDrawable != null && animationDrawable.isRunning()) {
                    animationDrawable.stop();
                }
            }
        }
    }

    @Override
    public void onLoaded(List<SwitchCoverProvider> switchCoverProviders) {
        if (switchAdapter != null) {
            switchAdapter.setRoomList(switchCoverProviders);
        }
    }

    /**
     * Marks the player running before asking the alarm service to start or stop; onStop() marks it
     * not running.
     */
    private void resumeAlarmService() {
        AWSAlarmService.setPlayerRunning(true);
        AWSAlarmService.startOrStopAws();
    }

    /**
     * Sends 1 for success or 0 for failure, with the message and the last known duration, which is
     * 0 if no progress event has arrived.
     */
    private void reportPlayResult(boolean success, String errMsg) {
        if (videoInfo == null) {
            return;
        }
        int result = success ? 1 : 0;
        FirehoseReporter.reportVideoErrorStat(videoInfo.getVideoId(), 1, result, errMsg, playDurationMs);
    }
}
