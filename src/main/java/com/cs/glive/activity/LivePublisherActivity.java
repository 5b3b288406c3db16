/*
 * Runs the anchor's side of a live broadcast. It asks the server to create a room, joins the
 * room's chat group, and pushes video through a controller chosen by room type: the camera
 * controller, LivePushController in game rooms or MultiUnionPushBridge in multi rooms. When the
 * push reports success it runs a countdown, marks the room living and starts its periodic timers.
 * The create-room callback fills roomId, pushUrl, streamKey and groupId, which later calls read,
 * so anything running before that answer sees them empty. Chat messages are dispatched by numeric
 * type to LiveCommonPresenter or local handlers, and link-mic and union events go to
 * LinkMicAnchorManager and PkUnionAnchorManager; ending a live runs stopPublishing, closeRoom and
 * stopLiveTimer, then shows the summary dialog.
 */
package com.cs.glive.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cs.glive.R;
import com.cs.glive.api.ActivityApi;
import com.cs.glive.api.AnchorApi;
import com.cs.glive.api.FollowApi;
import com.cs.glive.api.LiveRoomApi;
import com.cs.glive.api.UserApi;
import com.cs.glive.app.act.template.ActTemplateInfo;
import com.cs.glive.app.linkmic.LinkMicAnchorManager;
import com.cs.glive.app.live.LiveCommonPresenter;
import com.cs.glive.app.live.LiveDataReporter;
import com.cs.glive.app.live.LiveHelper;
import com.cs.glive.app.live.LiveViewHost;
import com.cs.glive.app.live.adapter.StickerAdapter;
import com.cs.glive.app.live.adapter.ViewPagerAdapter;
import com.cs.glive.app.live.bean.ActivityRewards;
import com.cs.glive.app.live.bean.FilterItem;
import com.cs.glive.app.live.bean.GiftInfo;
import com.cs.glive.app.live.bean.LiveRoomInfo;
import com.cs.glive.app.live.bean.UserLiveSettings;
import com.cs.glive.app.live.bean.RoomBean;
import com.cs.glive.app.live.bean.ThemeStyle;
import com.cs.glive.app.live.bean.LiveRoomSummary;
import com.cs.glive.app.live.bean.UserAnchorIssueTitleBean;
import com.cs.glive.app.live.bean.UserInfo;
import com.cs.glive.app.live.bean.linkmic.LinkMicSupport;
import com.cs.glive.app.live.bean.payload.AdminChange;
import com.cs.glive.app.live.bean.payload.AdminInfo;
import com.cs.glive.app.live.bean.payload.FloatingText;
import com.cs.glive.app.live.bean.payload.LiveEndPayload;
import com.cs.glive.app.live.bean.payload.PkSession;
import com.cs.glive.app.live.state.LiveStateListener;
import com.cs.glive.app.live.view.BeautyLayout;
import com.cs.glive.app.live.view.CountdownLottieView;
import com.cs.glive.app.live.view.LiveIncomeInfoLayout;
import com.cs.glive.app.live.view.LivePushMainPageLayout;
import com.cs.glive.app.live.view.LiveViewPager;
import com.cs.glive.app.live.view.WaterMarkView;
import com.cs.glive.app.multiunion.common.view.MultiUnionMainContainer;
import com.cs.glive.app.capture.ScreenShotter;
import com.cs.glive.app.share.ShareHelper;
import com.cs.glive.app.share.bean.ShareBean;
import com.cs.glive.app.soundeffect.dialog.SoundEffectDialog;
import com.cs.glive.app.union.PkUnionAnchorManager;
import com.cs.glive.common.CommonConfig;
import com.cs.glive.common.constant.LiveStatus;
import com.cs.glive.common.constant.ExperienceType;
import com.cs.glive.common.constant.path.StoragePath;
import com.cs.glive.common.stats.EventTracker;
import com.cs.glive.common.thread.BasicThreadFactory;
import com.cs.glive.common.level.UserProfile;
import com.cs.glive.dialog.LiveBeautyDialog;
import com.cs.glive.dialog.LiveExposureDialog;
import com.cs.glive.dialog.LiveStickerDialog;
import com.cs.glive.dialog.MenuMoreDialog;
import com.cs.glive.dialog.PublishDetailDialog;
import com.cs.glive.dialog.RedEnvelopeDialog;
import com.cs.glive.dialog.StickerDialog;
import com.cs.glive.dialog.UnitedLiveListDialog;
import com.cs.glive.dialog.UnitedLiveSettingDialog;
import com.cs.glive.dialog.base.BaseDialogFragment;
import com.cs.glive.manager.ActTaskManager;
import com.cs.glive.manager.ChatRoomManager;
import com.cs.glive.manager.GiftListManager;
import com.cs.glive.manager.ImManager;
import com.cs.glive.manager.LiveC2CMsgManager;
import com.cs.glive.manager.LiveErrorController;
import com.cs.glive.manager.LivePushController;
import com.cs.glive.manager.LivePushController2;
import com.cs.glive.manager.LivePusher;
import com.cs.glive.manager.MultiUnionPushBridge;
import com.cs.glive.manager.RateManager;
import com.cs.glive.manager.StickerManager;
import com.cs.glive.manager.TipsManager;
import com.cs.glive.network.JsonCallback;
import com.cs.glive.network.NetworkManager;
import com.cs.glive.service.AWSAlarmService;
import com.cs.glive.test.config.TestServerConfig;
import com.cs.glive.utils.BitmapUtils;
import com.cs.glive.utils.ClickFilter;
import com.cs.glive.utils.ActionThrottle;
import com.cs.glive.utils.DeviceInfo;
import com.cs.glive.utils.FirehoseReporter;
import com.cs.glive.utils.GsonUtils;
import com.cs.glive.utils.ImageLoader;
import com.cs.glive.utils.LogUtils;
import com.cs.glive.utils.PrefsHelper;
import com.cs.glive.utils.SystemHelper;
import com.cs.glive.utils.TimeUtils;
import com.cs.glive.utils.ToastUtils;
import com.cs.glive.view.StickerInputLayout;
import com.cs.glive.view.VerticalViewPager;
import com.cs.glive.view.dialog.CustomDialog;
import com.cs.glive.view.callback.BitmapLoadCallback;
import com.cs.glive.view.sticker.DrawableSticker;
import com.cs.glive.view.sticker.Sticker;
import com.cs.glive.view.sticker.StickerPadding;
import com.cs.glive.view.sticker.StickerView;
import com.cs.glive.view.sticker.TextSticker;
import com.gau.go.gostaticsdk.utils.ScreenUtil;
import com.tencent.TIMElemType;
import com.tencent.TIMMessage;
import com.tencent.rtmp.ITXLivePushListener;
import com.tencent.rtmp.TXLivePushConfig;
import com.tencent.rtmp.TXLivePusher;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Set;
import java.util.TimerTask;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

public class LivePublisherActivity extends LivePushSettingActivity
        implements View.OnClickListener, ActivityApi.ActivityInfoCallback, LiveRoomApi.RoomActivityCallback,
        LiveRoomApi.RobotCallback, LiveCommonPresenter.OnRootClickListener, LiveViewHost,
        LiveStateListener, BeautyLayout.BeautyCallBack,
        ChatRoomManager.ChatMessageListener, LiveC2CMsgManager.MessageListener, LiveC2CMsgManager.UnionListener,
        LiveErrorController.ErrorCallback, BaseDialogFragment.DismissListener,
        MenuMoreDialog.OnItemClickListener, StickerView.OnStickerOperationListener, ITXLivePushListener {

    private static final String LOG_TAG = "LivePublisherActivity";

    // a muted user stays muted for 1 minute on the test server, 15 minutes otherwise
    protected static final long disableSpeakDuration = TestServerConfig.isTestEnv ? 60000L : 900000L;

    /**
     * Last event code passed to onPushEvent. reportPushStatus reports an error status when it is
     * negative, a busy status when it is 1101, and the normal status otherwise.
     */
    private int lastEventCode;
    /**
     * Single daemon thread that runs PushTimerTask once a second. A non-null value means the live
     * timer is running; stopLiveTimer sets it back to null so startLiveTimer can build a fresh
     * one.
     */
    private ScheduledThreadPoolExecutor pushTimer;
    private PushTimerTask pushTimerTask;
    /**
     * Page last selected in the vertical pager: 0 is the income page, 1 is the horizontal live
     * pager. It is only acted on once scrolling settles.
     */
    private int lastPageIndex;
    /**
     * Seconds counted while isLiving is true; each multiple of 60 advances the living-time task
     * counters. The RANKINGS_ACTIVITY_TASK_CLEAR system message sets it back to zero.
     */
    private int livingTimeTicks;
    /**
     * Seconds of the current link-mic session, used for minute task steps. The task-clear system
     * message also zeroes it, unlike linkMicTotalTicks.
     */
    private int linkMicTicks;
    /**
     * Link-mic seconds shown as the session duration. It is zeroed only once the link mic is no
     * longer active, and that zeroing also resets two link-mic task progresses.
     */
    private int linkMicTotalTicks;
    /**
     * Retry controller built with type 2 for push errors. Its retries arrive in onRetry(2), which
     * checks the room and restarts the pusher; a final failure arrives in onErrorConfirmed(2).
     */
    private LiveErrorController pushRetryTimer;
    /**
     * Retry controller built with type 1 for joining the chat group. onRetry(1) rejoins after 3
     * seconds, and onErrorConfirmed(1) ends the live.
     */
    private LiveErrorController imRetryTimer;
    private ScreenShotter screenshotHelper;
    private StickerInputLayout inputLayout;
    /**
     * Set by onStop. The five-minute check in PushTimerTask closes a game live only while this is
     * still false.
     */
    private boolean pausedInBackground;
    private LiveIncomeInfoLayout incomeInfoLayout;
    /**
     * Screenshot button on the full-screen page. It is hidden on API levels below 21, and hidden
     * briefly while a full-screen capture is taken.
     */
    private View snapshotView;
    private StickerView stickerView;
    private StickerDialog stickerDialog;
    /**
     * Sticker most recently clicked. The one confirm listener of inputLayout writes to this field,
     * so it always edits whichever text sticker was clicked last.
     */
    private Sticker selectedSticker;
    /**
     * Guide overlay that exists only in game rooms. It fades together with the live pager while
     * the vertical pager scrolls.
     */
    private ViewGroup gameGuideView;
    private LiveDataReporter roomMessageHelper;
    private LinkMicAnchorManager livePushPresenter;
    private PkUnionAnchorManager unionPresenter;
    private LiveBeautyDialog beautyDialog;
    private LiveStickerDialog adornDialog;
    private LiveExposureDialog lightDialog;
    /**
     * Horizontal pager. Page 0 is the full-screen layout with the screenshot button, page 1 is the
     * main interaction page, and it starts on page 1.
     */
    private LiveViewPager livePager;
    private List<View> pagerViews;
    private ViewPagerAdapter pagerAdapter;
    private CountdownLottieView countdownView;
    private ImageView blurBgView;
    private View loadingView;
    private ImageView loadingImage;
    private ScheduledThreadPoolExecutor robotPullExecutor;
    private RobotPullTask robotPullTask;
    private ScheduledThreadPoolExecutor praiseExecutor;
    private PraiseUploadTask praiseTask;
    /**
     * Pages of the vertical pager: index 0 is the income info layout and index 1 is livePager
     * itself.
     */
    private List<View> incomeViews;
    private ViewPagerAdapter incomeAdapter;
    /**
     * Server address from the latest onNetStatus bundle. Pings and push-event reports send it, so
     * it stays null until the first status arrives.
     */
    private String pushServerIp;
    private ActivityRewards roomActivity;
    /**
     * Orders UserInfo entries by contribution, largest first. It is built in setupPushLayout and
     * used to keep topRanks sorted.
     */
    private Comparator rankComparator;
    /**
     * First-place contributor last announced to the room. updateTopRank compares the current
     * leader in topRanks against it.
     */
    private UserInfo topRankEntry;
    /**
     * True between onStart and onStop. PushTimerTask counts living-time ticks only while it holds.
     */
    private boolean isLiving;
    private View headUserInfoView;
    protected LiveCommonPresenter livePresenter;
    /**
     * Created on the first push retry and reused, so every backup-stream request shares one
     * callback.
     */
    private LiveRoomApi.StreamBackupCallback streamBackupCallback;
    private LiveRoomApi.CreateRoomCallback createRoomCallback;
    private NetworkManager.ErrorCallback adminCallback;
    private NetworkManager.ErrorCallback pushStatusCallback;
    /**
     * Created on the first subscribeRoomStatus call and reused for every later room-detail fetch.
     */
    private LiveRoomApi.RoomDetailCallback roomPollCallback;
    private NetworkManager.ErrorCallback connectCallback;
    private NetworkManager.ErrorCallback blockUserCallback;
    /**
     * Room data from the create-room answer. roomInfoBean, pushUrl, roomId and groupId stay null
     * until it arrives, which is why many methods check roomId with TextUtils.isEmpty before using
     * it.
     */
    protected LiveRoomInfo roomInfoBean;
    protected String pushUrl;
    protected String streamKey;
    protected String roomId;
    protected String groupId;
    protected LivePushMainPageLayout mainPageLayout;
    public WaterMarkView watermarkView;
    /**
     * Ids of muted viewers. startPushStream rebuilds it from stored mute times, and onMemberEnter
     * mutes again anyone found in it.
     */
    protected List<String> disabledSpeakUsers;
    protected VerticalViewPager verticalPager;
    protected UnitedLiveSettingDialog groupDialog;
    protected RelativeLayout pushLayout;
    /**
     * Whether the server allows this room to open a union live; copied from the create-room
     * answer.
     */
    public boolean isPkRoom;
    protected boolean unionLiveOn;
    /**
     * Pushes the stream: cameraController in ordinary rooms, LivePushController in game rooms,
     * MultiUnionPushBridge in multi rooms. initViews chooses it before setupPushLayout runs.
     */
    protected LivePusher pusherController;
    protected MultiUnionMainContainer multiUnionContainer;
    protected PublishDetailDialog liveEndDialog;
    protected MenuMoreDialog toolboxDialog;
    protected SoundEffectDialog soundEffectDialog;
    /**
     * Seconds since the push timer first ticked. It is written on the timer thread and read on the
     * UI thread for display, the end summary and closeRoom; stopping the timer does not reset it.
     */
    private long livingSeconds = 0L;
    /**
     * Makes the income page refresh and report its show event once per visit. It is armed again
     * when the user returns to the live page.
     */
    private boolean incomePageFirstShow = true;
    protected Handler mainHandler = new Handler();
    private boolean hasStartedPending = false;
    /**
     * Set by onStop and cleared by the next onResume. shouldShowBackgroundTip also reads it.
     */
    public boolean wasStopped = false;
    /**
     * The three identity fields start from UserProfile. restoreUserInfo may overwrite them with
     * values saved before the activity was recreated.
     */
    protected String userId = UserProfile.getInstance().getUserId();
    private String headPicUrl = UserProfile.getInstance().getAvatarUrl();
    private String nickName = UserProfile.getInstance().getNickname();
    private Random random = new Random();
    /**
     * Distinct ids of viewers who entered, robots included. Its size is the watch count shown in
     * the summary and sent with the live-end message.
     */
    private ArrayList<String> viewerIds = new ArrayList<>();
    /**
     * True until the first rank gift arrives; onGiftMessage handles that first gift with extra
     * announcements.
     */
    private boolean isFirstRankUpdate = true;
    /**
     * Top contributors in descending order of contribution. addRankEntry trims it to two entries
     * after each insert.
     */
    private LinkedList<UserInfo> topRanks = new LinkedList<>();
    /**
     * Users whose share has already been announced, so each user is announced at most once while
     * this activity lives.
     */
    private HashMap<String, Boolean> sharedUsers = new HashMap<>();
    /**
     * Used for the CREATED to LIVING status change; both outcomes are only logged.
     */
    private NetworkManager.ErrorCallback statusCallback = new NetworkManager.ErrorCallback() {
        @Override
        public void onComplete() {
            LogUtils.logDebug(LOG_TAG, "Change Status Success!");
        }

        @Override
        public void onError(int errorCode, String errorMessage) {
            LogUtils.logDebug(LOG_TAG, "Change Status Fail!");
        }
    };
    /**
     * Used for every LIVING to CLOSED change. On success, LiveHelper forgets the living room.
     */
    private NetworkManager.ErrorCallback liveStatusCallback = new NetworkManager.ErrorCallback() {
        @Override
        public void onComplete() {
            LiveHelper.getInstance().clearLivingRoom();
            LogUtils.logDebug(LOG_TAG, "Change Status Success!");
        }

        @Override
        public void onError(int errorCode, String errorMessage) {
            LogUtils.logDebug(LOG_TAG, "Change Status Fail!");
        }
    };
    /**
     * Link-mic switch. It is seeded from the create-room answer, forced false on devices without
     * link-mic support, and flipped by showConnectDialog after the server accepts.
     */
    public boolean isConnectEnabled = true;
    /**
     * 1 while the full-screen page 0 of livePager is selected, 2 otherwise. takeScreenshot chooses
     * its capture path by this value.
     */
    private int layoutMode = 2;
    /**
     * Flipped by togglePauseScreenPush and handed to the pusher in onStop.
     */
    private boolean screenPushPaused = false;
    /**
     * True while the vertical pager is dragging or settling. Buttons that change pages are ignored
     * during that time.
     */
    private boolean pageSwitching = false;
    /**
     * Last measured keyboard height. Starting at -1 makes the first layout pass apply its
     * measurement even when the keyboard is hidden (height 0).
     */
    private int keyboardHeight = -1;
    private Rect visibleFrame = new Rect();
    private boolean softInputShowing = false;
    /**
     * True while a backup stream URL is being fetched, so repeated 3004 events do not start a
     * second request.
     */
    private boolean pushRestarting = false;
    /**
     * Only ever set to true in this class, at the end of the countdown, so messages keep flowing
     * for the rest of the activity once it is set.
     */
    private boolean pushReadyFlag = false;
    /**
     * Praise count taken by the last PraiseUploadTask run. It is kept until the upload answers, so
     * a failure can hand it back to the presenter.
     */
    private long pendingPraiseCount = 0L;
    /**
     * The presenter's pending praise is cleared before the upload. So on failure the held count is
     * returned through restorePendingPraise; on success it is simply dropped.
     */
    private NetworkManager.ErrorCallback praiseUploadCallback = new NetworkManager.ErrorCallback() {
        @Override
        public void onComplete() {
            pendingPraiseCount = 0L;
        }

        @Override
        public void onError(int errorCode, String errorMessage) {
            if (livePresenter != null) {
                livePresenter.restorePendingPraise(pendingPraiseCount);
                pendingPraiseCount = 0L;
            }
        }
    };
    /**
     * Clears the game notice. scheduleGameNoticeClear posts it, first removing any copy still
     * pending.
     */
    private Runnable clearGameNoticeTask = new Runnable() {
        @Override
        public void run() {
            ChatRoomManager.getInstance().setGameNotice("");
        }
    };

    @Override
    public LiveCommonPresenter getPresenter() {
        return livePresenter;
    }

    /**
     * Registers a view whose touches must not swipe either pager. It does nothing until
     * setupPushLayout has created both pagers.
     */
    @Override
    public void addViewPagerConflictView(View conflictView) {
        if (livePager != null && verticalPager != null && conflictView != null) {
            livePager.addNonSwipeView(conflictView);
            verticalPager.addNonSwipeView(conflictView);
        }
    }

    /**
     * Undoes addViewPagerConflictView on both pagers, under the same null checks.
     */
    @Override
    public void removeViewPagerConflictView(View conflictView) {
        if (livePager != null && verticalPager != null && conflictView != null) {
            livePager.removeNonSwipeView(conflictView);
            verticalPager.removeNonSwipeView(conflictView);
        }
    }

    /**
     * Reports the keyboard state measured by the global layout listener in setupPushLayout.
     */
    @Override
    public boolean isViewPagerConflicted() {
        return softInputShowing;
    }

    protected void setSoftInputShowing(boolean softInputShowing) {
        this.softInputShowing = softInputShowing;
        LogUtils.logDebug(LOG_TAG, "isSoftInputShowing = " + softInputShowing);
    }

    /**
     * The presenter, data reporter, link-mic manager and union manager are created here, after
     * restoreUserInfo. setupPushLayout and requestRoomAndGroup call livePresenter without a null
     * check, so they rely on it existing.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        restoreUserInfo(savedInstanceState);
        livePresenter = new LiveCommonPresenter(this, LiveCommonPresenter.LiveType.PUBLISHER, isLandscapeLive());
        roomMessageHelper = new LiveDataReporter(livePresenter);
        livePushPresenter = new LinkMicAnchorManager(this);
        unionPresenter = new PkUnionAnchorManager(this);
        StickerManager.getInstance().reload();
    }

    /**
     * Saves the profile's current values rather than the fields. A recreated activity therefore
     * restores whatever UserProfile held at save time.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            outState.putString("key_user_id", UserProfile.getInstance().getUserId());
            outState.putString("key_nick_name", UserProfile.getInstance().getNickname());
            outState.putString("key_headpic_url", UserProfile.getInstance().getAvatarUrl());
        }
    }

    /**
     * Only non-empty saved values replace the defaults taken from UserProfile. A null Bundle
     * leaves all three fields untouched.
     */
    private void restoreUserInfo(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            String id = savedInstanceState.getString("key_user_id");
            String nick = savedInstanceState.getString("key_nick_name");
            String photo_url = savedInstanceState.getString("key_headpic_url");
            if (!TextUtils.isEmpty(id)) {
                userId = id;
            }
            if (!TextUtils.isEmpty(nick)) {
                nickName = nick;
            }
            if (!TextUtils.isEmpty(photo_url)) {
                headPicUrl = photo_url;
            }
        }
    }

    @Override
    protected void initViews() {
        super.initViews();
        // Global reference to this publisher. Both finish and onDestroy set it back to null.
        LiveHelper.publisherActivity = this;
        // With screenMode 2 every lifecycle method here takes the full publishing path; with 1
        // they only call super.
        screenMode = 2;
        pushRetryTimer = new LiveErrorController(this, 2);
        imRetryTimer = new LiveErrorController(this, 1);
        // Room type decides pusherController before setupPushLayout builds the overlay on top of
        // videoView.
        if (isGameRoom()) {
            openGameLayout();
        } else if (isMultiRoom()) {
            openMultiUnionLayout();
        } else {
            openDefaultLayout();
        }
        // Order matters. setupPushLayout creates stickerView and the pagers that initListeners
        // wires up, and requestRoomAndGroup starts the asynchronous chain that ends in the push.
        setupPushLayout();
        initListeners();
        requestRoomAndGroup();
        // Receives one-to-one link-mic, union and mute commands; onDestroy unregisters it.
        LiveC2CMsgManager.getInstance().setListener(this);
        if (livePresenter != null) {
            livePresenter.setLandscape(isLandscapeLive());
            livePresenter.incrementCounter("LIVING_COUNT");
            livePresenter.startLiveTasks();
        }
    }

    /**
     * Game rooms push the captured screen, so the camera controller and its preview are released
     * and replaced by LivePushController.
     */
    private void openGameLayout() {
        // Solid background behind the game area, since the camera preview is removed below.
        videoView.setBackgroundColor(ContextCompat.getColor(this, R.color.color_live_play_bg));
        gameGuideView = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.open_game_guide_layout, null);
        // 16:9 area for the captured game screen
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) (ScreenUtil.screenWidth * 0.5625F));
        // Height is the screen width times 0.5625; for example, 1080 px wide gives (int) 607.5 =
        // 607 px. The area sits below the landscape top margin.
        params.topMargin = getResources().getDimensionPixelSize(R.dimen.play_video_land_top);
        gameGuideView.setLayoutParams(params);
        videoView.addView(gameGuideView);
        // The game controller takes the place of the camera controller, and removePreviewView then
        // releases the camera.
        pusherController = new LivePushController(this);
        removePreviewView();
    }

    private void openMultiUnionLayout() {
        videoView.setBackgroundResource(R.drawable.bg_guardian_multi_union_live);
        multiUnionContainer = new MultiUnionMainContainer(this);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // 56 dp top margin; the container's height wraps its content.
        params.topMargin = ScreenUtil.dipToPx(56.0F);
        videoView.addView(multiUnionContainer, params);
        // The bridge pushes through the multi-union container, and the presenter is given the same
        // container.
        pusherController = new MultiUnionPushBridge(this, multiUnionContainer);
        livePresenter.setMultiUnionContainer(multiUnionContainer);
        removePreviewView();
    }

    private void openDefaultLayout() {
        // Ordinary rooms keep the camera: its preview starts here and the camera controller itself
        // becomes pusherController, so pusherController is null when cameraController is null.
        if (cameraController != null) {
            cameraController.startPreview2();
        }
        pusherController = cameraController;
    }

    /**
     * After this, cameraController is null, so in game and multi-union rooms the sound-effect
     * dialog receives null.
     */
    private void removePreviewView() {
        if (cameraController != null) {
            cameraController.release();
            cameraController = null;
        }
        if (previewView != null) {
            videoView.removeView(previewView);
            previewView = null;
        }
    }

    private void joinImGroup() {
        LogUtils.logDebug(LOG_TAG, "**********Live step 2 : \u5f00\u59cb\u52a0\u5165IM\u7fa4\u7ec4*********");
        // The listener is set before joining, so the join result reaches onJoinResult.
        ChatRoomManager.getInstance().setMessageListener(this);
        ChatRoomManager.getInstance().joinGroup(groupId);
    }

    private void startAwsAlarm() {
        // Marks the live as ongoing before starting the alarm. This runs on every onResume, and
        // onStop marks it not living.
        AWSAlarmService.setLiving(true);
        AWSAlarmService.startAlarm();
    }

    protected void setupPushLayout() {
        // The push overlay fills videoView; the lookups below expect its layout to supply these
        // ids.
        pushLayout = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.live_push_layout, null);
        videoView.addView(pushLayout, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        verticalPager = (VerticalViewPager) findViewById(R.id.vp_vertical);
        headUserInfoView = findViewById(R.id.layout_head_userinfo);
        blurBgView = (ImageView) pushLayout.findViewById(R.id.player_blur_bg);
        loadingView = pushLayout.findViewById(R.id.live_loading);
        loadingImage = (ImageView) pushLayout.findViewById(R.id.loading_image);
        // The loading animation starts at once and stops only when the push succeeds (event 1002).
        showLoadingAnimation();

        livePager = new LiveViewPager(this);
        // Horizontal swiping is disabled in landscape, here and in setPagerMovable.
        livePager.setCanMoved(!SystemHelper.isLandscape(this));
        pagerViews = new ArrayList<>();
        mainPageLayout = new LivePushMainPageLayout(this, livePresenter, LiveCommonPresenter.LiveType.PUBLISHER);
        videoView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (visibleFrame == null) {
                    visibleFrame = new Rect();
                }
                getWindow().getDecorView().getWindowVisibleDisplayFrame(visibleFrame);
                // Keyboard height is the videoView height minus the visible frame height. For
                // example, a 1920 px view with a visible frame from 0 to 1100 gives 820: the head
                // view moves up 820 px and the main page scrolls by 820. Without a keyboard the
                // result is 0, so both return to rest. Work happens only when the value changes.
                int currentKeyboardHeight = videoView.getHeight() - (visibleFrame.bottom - visibleFrame.top);

                if (currentKeyboardHeight != keyboardHeight) {
                    keyboardHeight = currentKeyboardHeight;

                    if (headUserInfoView != null) {
                        headUserInfoView.setTranslationY(-currentKeyboardHeight);
                    }
                    LivePushMainPageLayout livePushMainPageLayout = mainPageLayout;
                    if (livePushMainPageLayout != null) {
                        mainPageLayout.scrollTo(0, currentKeyboardHeight);
                    }
                    setSoftInputShowing(currentKeyboardHeight > 0);
                }
            }
        });

        // The presenter receives the main page and head view. The head view is then registered so
        // that touches on it do not swipe pages.
        livePresenter.attachViews(mainPageLayout, headUserInfoView);
        addViewPagerConflictView(headUserInfoView);
        livePresenter.setOnRootClickListener(this);
        if (!isLandscapeLive()) {
            livePresenter.setPanelPosition(0);
        }
        // Page 0 of livePager: a bare layout holding the screenshot button and the share watermark
        // used in full-screen captures.
        View layout = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.live_full_screen_layout, null);
        snapshotView = layout.findViewById(R.id.live_screen_snapshot);
        snapshotView.setVisibility(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP ? View.GONE : View.VISIBLE);
        watermarkView = (WaterMarkView) layout.findViewById(R.id.share_watermark);
        snapshotView.setOnClickListener(this);
        pagerViews.add(layout);
        pagerViews.add(mainPageLayout);
        pagerAdapter = new ViewPagerAdapter(pagerViews);
        livePager.setAdapter(pagerAdapter);
        // Starts on the interaction page.
        livePager.setCurrentItem(1);
        livePager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            private int selectedPage;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Once page 0 has settled (offset 0), the screenshot button is made visible again
                // on API 21 and above.
                if (positionOffset == 0.0F && selectedPage == 0
                        && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    snapshotView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageSelected(int position) {
                selectedPage = position;
                boolean active = true;
                // On the full-screen page the presenter is inactive and any guide is hidden.
                // layoutMode records which capture path takeScreenshot will take.
                if (position == 0) {
                    layoutMode = 1;
                    active = false;
                    if (mainPageLayout != null && mainPageLayout.isGuideShowing()) {
                        mainPageLayout.hideGuide();
                    }
                } else {
                    layoutMode = 2;
                }
                if (livePresenter != null) {
                    livePresenter.setActive(active);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        countdownView = (CountdownLottieView) findViewById(R.id.live_countdown);

        // Vertical pager with the income page above and the live pager below. It starts on the
        // live pager at index 1.
        incomeViews = new ArrayList<>();
        incomeInfoLayout = new LiveIncomeInfoLayout(this);
        incomeViews.add(incomeInfoLayout);
        incomeViews.add(livePager);
        incomeAdapter = new ViewPagerAdapter(incomeViews);
        verticalPager.setAdapter(incomeAdapter);
        verticalPager.setCurrentItem(1);

        // Larger contribution first.
        rankComparator = new Comparator() {
            @Override
            public int compare(Object obj, Object obj2) {
                return compareEntries((UserInfo) obj, (UserInfo) obj2);
            }

            public int compareEntries(UserInfo userInfo, UserInfo userInfo2) {
                if (userInfo.getContributeValue() > userInfo2.getContributeValue()) {
                    return -1;
                }
                return 1;
            }
        };
        // The sticker view comes from the main page layout and is placed relative to the head
        // view.
        stickerView = mainPageLayout.createStickerView(headUserInfoView);
        // The link-mic manager builds its views only now that the layouts exist.
        livePushPresenter.initViews();
    }

    /**
     * Called from the create-room callback once roomId exists. It resets the main page, reloads
     * muted users, gives the presenter room and anchor data, requests room activity info, and may
     * add the link-mic item to the more menu.
     */
    public void startPushStream() {
        if (mainPageLayout != null) {
            mainPageLayout.resetViews();
        }
        disabledSpeakUsers = new ArrayList<>();
        loadDisabledSpeakers();
        livePresenter.setRoomInfo(roomId, userId, nickName);
        UserProfile profile = UserProfile.getInstance();
        UserAnchorIssueTitleBean issueTitle = profile.getIssueTitle();
        // Title icon: the issued title's icon when present and non-empty, otherwise the profile's
        // default icon.
        String titleIcon = issueTitle != null && !TextUtils.isEmpty(issueTitle.getIcon())
                ? issueTitle.getIcon() : profile.getDefaultTitleIcon();
        livePresenter.setAnchorInfo(profile.getAnchorLevel(), titleIcon);
        requestRoomActivity();
        // Devices without link-mic support force the switch off, whatever the server answered.
        if (!LinkMicSupport.isSupported()) {
            isConnectEnabled = false;
        }
        // The link-mic item goes in at menu position 1, except in compact mode or with setting
        // type 2. Its icon reflects the switch at this moment.
        if (!compactMode && getSettingType() != 2 && LinkMicSupport.isSupported()) {
            if (toolboxDialog == null) {
                toolboxDialog = new MenuMoreDialog();
            }
            toolboxDialog.insertItem(1, new MenuMoreDialog.MenuItem(8,
                    getString(R.string.link_connet), R.color.white,
                    isConnectEnabled
                            ? R.drawable.ic_live_connect
                            : R.drawable.ic_live_disconnect));
        }
    }

    private void showLoadingAnimation() {
        blurBgView.setVisibility(View.VISIBLE);
        // The background shows a blurred copy of the cover image, or of the avatar when imageUrl
        // is empty.
        ImageLoader.loadWithTransform(this, TextUtils.isEmpty(imageUrl) ? headPicUrl : imageUrl,
                new jp.wasabeef.glide.transformations.BlurTransformation(this), blurBgView);
        loadingView.setVisibility(View.VISIBLE);
        loadingImage.setImageResource(R.drawable.live_loading_animation);
        ((AnimationDrawable) loadingImage.getDrawable()).start();
    }

    private void stopPlayLoadingAnimation() {
        LogUtils.logDebug(LOG_TAG, "stopPlayLoadingAnimation");
        // Stops the frame animation only if it is running, then hides the blurred background and
        // the loading view.
        AnimationDrawable animationDrawable = (AnimationDrawable) loadingImage.getDrawable();
        if (animationDrawable != null && animationDrawable.isRunning()) {
            animationDrawable.stop();
        }
        blurBgView.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
    }

    private void requestRoomActivity() {
        // One ActivityRewards object is reused across requests. The room activity answer reaches
        // onRoomActivityLoaded, and the activity info reaches onActivityInfoLoaded.
        if (roomActivity == null) {
            roomActivity = new ActivityRewards();
        }
        LiveRoomApi.requestRoomActivity(roomId, roomActivity, this);
        ActivityApi.requestActivityInfo(roomId, this);
    }

    private void initListeners() {
        // Sticker operations come back to onStickerAdded, onStickerClicked, onStickerDeleted and
        // onStickerDragFinished.
        stickerView.setOnStickerOperationListener(this);
        verticalPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Each pass overwrites translation and progress, so with two pages the values from
                // index 1 are the ones applied. Position 1 (live page) gives progress equal to the
                // offset, which is 0 when settled; position 0 gives 1 minus the offset, or 1 when
                // settled on the income page. Alpha is 1 minus progress: 1 on the live page, 0 on
                // the income page, 0.5 halfway.
                int count = incomeAdapter.getCount();
                int translation = 0;
                float progress = 0.0F;
                for (int index = 0; index < count; index++) {
                    View page = incomeAdapter.instantiateItem(livePager, index);
                    if (index == position) {
                        progress = positionOffset;
                        translation = positionOffsetPixels;
                    } else if (index == position + 1) {
                        if (positionOffset == 0.0F) {
                            translation = 0;
                            progress = 1.0F;
                        } else {
                            translation = -(int) page.getTranslationY() + positionOffsetPixels;
                            progress = Math.abs(1.0F - positionOffset);
                        }
                    } else {
                        translation = 0;
                        progress = 0.0F;
                    }
                }
                livePager.setTranslationY((float) translation);
                float alpha = 1.0F - progress;
                livePager.setAlpha(alpha);
                headUserInfoView.setAlpha(alpha);
                if (gameGuideView != null) {
                    gameGuideView.setAlpha(alpha);
                }
            }

            @Override
            public void onPageSelected(int position) {
                // Only recorded here; onPageScrollStateChanged acts on it once scrolling settles.
                lastPageIndex = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // State 0 is the idle state, meaning the page has settled.
                if (state == 0) {
                    if (lastPageIndex == 0) {
                        // First settle on the income page in this visit: report the show event,
                        // refresh the figures, and stop blocking swipes on the head view.
                        if (incomePageFirstShow) {
                            String eventName = isGameRoom() ? "f000_live_game_record" : "f000_live_record_show";
                            EventTracker.getCenter().track(new EventTracker.AnalyticsEvent(eventName));
                            refreshIncomeInfo();
                            removeViewPagerConflictView(headUserInfoView);
                            incomePageFirstShow = false;
                        }
                    } else if (lastPageIndex == 1) {
                        // Back on the live page: arm the next income visit, block swipes on the
                        // head view again, and reset the income layout.
                        incomePageFirstShow = true;
                        addViewPagerConflictView(headUserInfoView);
                        if (incomeInfoLayout != null) {
                            incomeInfoLayout.reset();
                        }
                    }
                    if (unionPresenter != null) {
                        // Tells the union manager whether the live page is showing.
                        unionPresenter.setMainPageVisible(lastPageIndex == 1);
                    }
                    pageSwitching = false;
                } else {
                    pageSwitching = true;
                }
            }
        });
        // Income page back button: acts at most once per second and never while a page switch is
        // running.
        incomeInfoLayout.setILiveIncomeInfo(new LiveIncomeInfoLayout.IncomeInfoListener() {
            @Override
            public void onBackClick() {
                if (ActionThrottle.getInstance().tryAcquire(1000L) && !pageSwitching) {
                    if (verticalPager != null) {
                        verticalPager.scrollToPage(1, true);
                    }
                }
            }
        });
    }

    private void loadDisabledSpeakers() {
        // Stored keys are user ids and values are mute times in ms; a user stays muted if the mute
        // is younger than disableSpeakDuration. For example, outside the test server a mute 10
        // minutes old is kept (600000 < 900000), while one 20 minutes old is skipped even though
        // its entry stays stored.
        disabledSpeakUsers.clear();
        PrefsHelper prefs = PrefsHelper.getInstance("sp_publish_disable_speak");
        Set<String> keys = prefs.getPreferences().getAll().keySet();
        if (keys.size() > 0) {
            for (String key : keys) {
                long disableTime = prefs.getLong(key);
                if (System.currentTimeMillis() - disableTime < disableSpeakDuration) {
                    disabledSpeakUsers.add(key);
                }
            }
        }
    }

    private void refreshIncomeInfo() {
        // Needs roomId. The watch count is the number of distinct viewer ids.
        if (incomeInfoLayout != null && !TextUtils.isEmpty(roomId)) {
            incomeInfoLayout.setRoomId(roomId);
            incomeInfoLayout.updateIncome(livePresenter.getNewFollowerCount(), viewerIds == null ? 0 : viewerIds.size());
        }
    }

    protected void preparePush() {
        // Runs after the create-room answer. The link-mic manager gets the URL and the camera
        // resumes; the push then starts with a 480×480 blurred avatar as its cover, or with no
        // cover when there is no avatar or it fails to load.
        LogUtils.logDebug(LOG_TAG, "\u5927\u4e3b\u64ad\u7684\u63a8\u6d41\u5730\u5740\uff1a = " + pushUrl);
        if (livePushPresenter != null) {
            livePushPresenter.setPushUrl(pushUrl);
        }
        if (cameraController != null) {
            cameraController.onResume();
        }
        if (TextUtils.isEmpty(headPicUrl)) {
            startPushWithCover((Bitmap) null);
        } else {
            ImageLoader.loadBitmap(this, headPicUrl, 480, 480, new jp.wasabeef.glide.transformations.BlurTransformation(this),
                    new BitmapLoadCallback<Bitmap>() {
                        @Override
                        public void onLoadFailed(Exception e, Drawable errorDrawable) {
                            startPushWithCover((Bitmap) null);
                        }

                        @Override
                        public void onResourceReady(Bitmap bitmap,
                                com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> animation) {
                            startPushWithCover(bitmap);
                        }
                    });
        }
    }

    private void startPushWithCover(Bitmap cover) {
        // Encode type 1 is reported when the API level is 18 or higher and the device supports
        // hardware encoding, 0 otherwise. The report is sent even when no controller exists to
        // push.
        if (Build.VERSION.SDK_INT >= 18 && DeviceInfo.isHardwareEncodeSupported()) {
            FirehoseReporter.reportEncodeType(pushUrl, roomId, 1);
        } else {
            FirehoseReporter.reportEncodeType(pushUrl, roomId, 0);
        }
        if (pusherController != null) {
            // This activity is the push listener, so events arrive in onPushEvent and onNetStatus.
            pusherController.startPushWithCover(cover, pushUrl, this);
            LogUtils.logDebug(LOG_TAG, "**********Live step 3 : \u5f00\u59cb\u63a8\u6d41*********");
        }
    }

    protected void stopPublishing() {
        // Shared first step of every end path: the controller gets startPreview, and any link-mic
        // or union session is stopped.
        if (pusherController != null) {
            pusherController.startPreview();
        }
        if (livePushPresenter != null) {
            livePushPresenter.stopLinkMic();
        }
        if (unionPresenter != null) {
            unionPresenter.stopUnion();
        }
    }

    private void startLiveTimer() {
        // Calling this twice keeps one timer. The first tick comes after one second, then one
        // every second.
        if (pushTimer == null) {
            pushTimer = new ScheduledThreadPoolExecutor(1, new BasicThreadFactory.Builder()
                    .namingPattern("push-timer-%d").daemon(true).build());
            pushTimerTask = new PushTimerTask();
            pushTimer.scheduleAtFixedRate(pushTimerTask, 1000L, 1000L, TimeUnit.MILLISECONDS);
        }
    }

    private void stopLiveTimer() {
        if (pushTimer != null) {
            // shutdown lets a running tick finish. livingSeconds is kept, so a later start
            // continues counting from it.
            pushTimer.shutdown();
            pushTimer = null;
            pushTimerTask = null;
        }
    }

    @Override
    public void onRootClick() {
        // Any root tap unlocks the horizontal pager that showMessageInput locked.
        setPagerMovable(true);
        // The chat input closes first and the tap stops there. The sticker text input is closed
        // only when the chat input is not showing.
        if (livePresenter.inputTextLayout != null
                && livePresenter.inputTextLayout.getVisibility() == View.VISIBLE) {
            livePresenter.inputTextLayout.hideInput();
            livePresenter.inputTextLayout.setVisibility(View.GONE);
            mainPageLayout.setBottomLayoutVisibility(View.VISIBLE);
            return;
        }
        if (inputLayout != null
                && inputLayout.getVisibility() == View.VISIBLE) {
            inputLayout.hideKeyboard();
            inputLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onRoomActivityLoaded(ActivityRewards activityRewards) {
        if (activityRewards != null) {
            livePresenter.setRoomActivity(activityRewards);
            // -1 means no time limit; any other value is minutes turned into ms, for example 90
            // becomes 5400000.
            int limit = activityRewards.getLiveLimitMinutes();
            livePresenter.setLiveTimeLimit(limit == -1 ? -1L : limit * 60000L);
            livePresenter.setRecentTitles(CommonConfig.recentTitles);
            // The red envelope item goes to menu position 0 when its switch is on, the live is
            // portrait, and the setting type is not 2.
            if (activityRewards.isRedEnvelopeSwitch() && !isLandscapeLive() && getSettingType() != 2) {
                if (toolboxDialog == null) {
                    toolboxDialog = new MenuMoreDialog();
                }
                toolboxDialog.insertItem(0, new MenuMoreDialog.MenuItem(7, getString(R.string.red_envelope_name),
                        R.color.white, R.drawable.gift_redpacket_1));
            }
        }
    }

    @Override
    public void onStickerAdded(Sticker sticker) {
        // The new sticker's relative position, id and type go to the server through
        // reportStickerUpdate and to the room as a sticker-add message; its text starts empty.
        FloatingText floatingTextBean = new FloatingText();
        ThemeStyle item = sticker.getStickerData();
        floatingTextBean.setXPercentage(sticker.getXPercentage());
        floatingTextBean.setYPercentage(sticker.getYPercentage());
        floatingTextBean.setMessageId(item.getId());
        floatingTextBean.setType(item.getType());
        floatingTextBean.setText("");
        reportStickerUpdate(sticker, floatingTextBean);
        floatingTextBean.setSendTime(System.currentTimeMillis());
        ChatRoomManager.getInstance().sendStickerAdd(GsonUtils.toJson(floatingTextBean));
    }

    @Override
    public void onStickerClicked(Sticker sticker) {
        // Only TextSticker clicks open the editor. The input layout is inflated from its stub on
        // first use and reused afterwards.
        selectedSticker = sticker;
        if (selectedSticker != null && selectedSticker instanceof TextSticker) {
            if (inputLayout == null) {
                inputLayout = (StickerInputLayout) mainPageLayout.inputStub.inflate()
                        .findViewById(R.id.input_text_root);
                inputLayout.setConfirmListener(new StickerInputLayout.OnConfirmListener() {
                    @Override
                    public void onConfirm(String text) {
                        // Empty text is refused with a toast and the input stays open. Accepted
                        // text rebuilds the sticker layout, redraws, and is reported to both
                        // server and room.
                        if (!TextUtils.isEmpty(text)) {
                            ((TextSticker) selectedSticker).setText(text);
                            ((TextSticker) selectedSticker).buildLayout();
                            if (stickerView != null) {
                                stickerView.invalidate();
                            }
                            reportStickerText(selectedSticker, text);
                            inputLayout.hideKeyboard();
                            inputLayout.setVisibility(View.GONE);
                        } else {
                            ToastUtils.showToast(getResources().getString(R.string.toast_input_sticker_text));
                        }
                    }
                });
            }
            if (inputLayout != null) {
                inputLayout.setVisibility(View.VISIBLE);
                String txt = ((TextSticker) sticker).getText();
                inputLayout.showInput(txt);
            }
        }
    }

    @Override
    public void onStickerDeleted(Sticker sticker) {
        // The room is told, by id and type, which sticker went away; the server receives a null
        // payload for it.
        FloatingText floatingTextBean = new FloatingText();
        floatingTextBean.setMessageId(sticker.getStickerData().getId());
        floatingTextBean.setSendTime(System.currentTimeMillis());
        floatingTextBean.setType(sticker.getStickerData().getType());
        ChatRoomManager.getInstance().sendStickerDelete(GsonUtils.toJson(floatingTextBean));
        reportStickerUpdate(sticker, (FloatingText) null);
    }

    @Override
    public void onStickerDragFinished(Sticker sticker) {
        // After a drag, only the new relative position is reported; the text is not sent.
        FloatingText text = new FloatingText();
        text.setMessageId(sticker.getStickerData().getId());
        text.setType(sticker.getStickerData().getType());
        text.setXPercentage(sticker.getXPercentage());
        text.setYPercentage(sticker.getYPercentage());
        reportStickerUpdate(sticker, text);
        text.setSendTime(System.currentTimeMillis());
        ChatRoomManager.getInstance().sendStickerMove(GsonUtils.toJson(text));
    }

    public void reportStickerText(Sticker sticker, String text) {
        // Sends id, type, position and the new text to the server, and to the room as a
        // sticker-text message.
        FloatingText text2 = new FloatingText();
        text2.setMessageId(sticker.getStickerData().getId());
        text2.setType(sticker.getStickerData().getType());
        text2.setXPercentage(sticker.getXPercentage());
        text2.setYPercentage(sticker.getYPercentage());
        text2.setText(text);
        reportStickerUpdate(sticker, text2);
        text2.setSendTime(System.currentTimeMillis());
        ChatRoomManager.getInstance().sendStickerText(GsonUtils.toJson(text2));
    }

    private void reportStickerUpdate(Sticker sticker, FloatingText floatingText) {
        // PATTERN and TEXT map to the server's sticker field names; any other type is reported
        // with an empty name. Both callbacks only log.
        String stickerType = "";
        if (sticker.getStickerData().getType().equals("PATTERN")) {
            stickerType = "screen_sticker_drawable";
        } else if (sticker.getStickerData().getType().equals("TEXT")) {
            stickerType = "screen_sticker_text";
        }
        LiveRoomApi.updateScreenSticker(roomId, stickerType, floatingText, new JsonCallback() {
            @Override
            public void onSuccess(JSONObject object) {
                LogUtils.logInfo(LOG_TAG, "updateScreenSticker onGetRoomListSuccess");
            }

            @Override
            public void onFailure(int errorCode, String errorMessage, Object... extras) {
                LogUtils.logInfo(LOG_TAG, "updateScreenSticker onGetRoomListFail");
            }
        });
    }

    @Override
    public void onActivityInfoLoaded(ActivityRewards info) {
        if (info != null && livePresenter != null) {
            livePresenter.setActivityInfo(info);
        }
    }

    @Override
    public void onFilterChanged(FilterItem filter) {
        // Beauty and exposure dialogs forward filter and slider changes to the active controller.
        // Without a controller these do nothing, and getProgress returns 0.
        if (pusherController != null) {
            pusherController.onFilterChanged(filter);
        }
    }

    @Override
    public void onProgressChanged(int type, int progress) {
        if (pusherController != null) {
            pusherController.onProgressChanged(type, progress);
        }
    }

    @Override
    public void onStartTracking(int type) {
        if (pusherController != null) {
            pusherController.onStartTracking(type);
        }
    }

    @Override
    public int getProgress(int type) {
        if (pusherController != null) {
            return pusherController.getProgress(type);
        }
        return 0;
    }

    @Override
    public void onItemClick(int pos, View view, MenuMoreDialog.MenuItem item) {
        // pos selects the action; 4 and unknown values do nothing. The red envelope case (7)
        // ignores fast repeated clicks.
        switch (pos) {
            case 1:
                showStickerPanel();
                break;
            case 2:
                showBeautyPanel();
                break;
            case 3:
                switchCameraAction();
                break;
            case 5:
                showMessageInput();
                break;
            case 6:
                openLightPanel();
                break;
            case 7:
                if (ClickFilter.isFastClick()) {
                    return;
                }
                EventTracker.getCenter().track(new EventTracker.AnalyticsEvent("c000_red_envelope").putValue("2"));
                RedEnvelopeDialog.show(getFragmentManager(), roomId, true);
                break;
            case 8:
                showConnectDialog(item);
                break;
            default:
                break;
        }
    }

    public void showLiveEndDialog(PublishDetailDialog.DismissCallback callback) {
        // Returns if the summary is already showing, so several end paths reaching here show one
        // summary.
        if (liveEndDialog != null && liveEndDialog.isAdded()) {
            return;
        }
        if (livePresenter != null) {
            livePresenter.stopLiveStatus();
        }
        // 1 is the portrait orientation. The live timer stops here, so livingSeconds is frozen for
        // the summary.
        setRequestedOrientation(1);
        stopLiveTimer();
        FirehoseReporter.reportPushEvent(2006, 1, roomId, 2, pushUrl, pushServerIp,
                livePresenter.isLinkMicActive(), "");
        liveEndDialog = new PublishDetailDialog();
        Bundle args = new Bundle();
        // Figures are passed as strings, except coins; counts are formatted as plain integers with
        // Locale.CHINA.
        args.putString("time", TimeUtils.formatDuration(livingSeconds));
        args.putString("heart_count", String.format(Locale.CHINA, "%d", livePresenter.getHeartCount()));
        args.putString("watch_count", String.format(Locale.CHINA, "%d", viewerIds == null ? 0 : viewerIds.size()));
        args.putString("new_fans", String.format(Locale.CHINA, "%d", livePresenter.getNewFollowerCount()));
        args.putLong("coins", livePresenter.getCoins());
        args.putString("head_icon", headPicUrl);
        args.putString("room_id", roomId);
        liveEndDialog.setArguments(args);
        liveEndDialog.setCancelable(false);
        liveEndDialog.show(getFragmentManager(), "");
        if (callback != null) {
            liveEndDialog.setDismissCallback(callback);
        }
        EventTracker.getCenter().track(new EventTracker.AnalyticsEvent("f000_live_close_show"));
        // Whole minutes, for example 3725 seconds gives 62.
        long durationInMinutes = livingSeconds / 60L;
        EventTracker.getCenter().trackImmediately(new EventTracker.AnalyticsEvent("t000_live_info")
                .putValue(userId).putExtra(nickName).putDuration("" + durationInMinutes));
    }

    public void showRemindDialog(String msg, Boolean forceClose) {
        // Suppressed while the summary dialog is already showing.
        if (liveEndDialog != null && liveEndDialog.isAdded()) {
            return;
        }
        showConfirmDialog(msg, getString(R.string.confirm), getString(R.string.cancel), forceClose, null);
    }

    public void showConfirmDialog(String message, String leftBtnText, String rightBtnText, Boolean forceClose,
            PublishDetailDialog.DismissCallback callback) {
        // Nothing is shown unless SystemHelper.isActivityAlive holds.
        if (!SystemHelper.isActivityAlive(this)) {
            return;
        }
        final CustomDialog dialog = new CustomDialog(this);
        dialog.showWithStats("7", "5");
        dialog.addTitleAndMessage(getString(R.string.live_remind), message);
        dialog.setCanceledOnTouchOutside(false);
        // forceClose makes the dialog non-cancelable and ends the live at once; otherwise ending
        // waits for the left button.
        dialog.setCancelable(!forceClose);
        if (!forceClose) {
            dialog.setPositiveButton(leftBtnText, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    if (blurBgView != null) {
                        blurBgView.setVisibility(View.VISIBLE);
                    }
                    // Confirmed quit: the blurred background shows, then publishing stops, the
                    // room closes, and the timer stops before the summary appears.
                    stopPublishing();
                    closeRoom();
                    stopLiveTimer();
                    PrefsHelper prefs = PrefsHelper.getInstance("rate_manager");
                    int normalLiveQuitCount = prefs.getInt("normol_quit_broastcast_count", 0);
                    int level = com.cs.glive.common.level.UserProfile.getInstance().getLevel();
                    // The rating prompt comes on the first normal quit ever, and on every quit for
                    // users above level 1; a level-1 user sees it only when the stored count is 0.
                    // The count grows by one on each confirmed quit.
                    if (normalLiveQuitCount == 0 || level > 1) {
                        RateManager.getInstance().prepare(true, getString(R.string.complete_task_tip3), 1);
                    }
                    prefs.edit().putInt("normol_quit_broastcast_count", normalLiveQuitCount + 1).apply();
                    showLiveEndDialog(callback);
                    String eventName = isGameRoom() ? "c000_live_game_close" : "c000_live_close_cli";
                    EventTracker.getCenter().track(new EventTracker.AnalyticsEvent(eventName).putValue("1"));
                }
            });
            dialog.setNegativeButton(rightBtnText, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        } else {
            // Forced path: the live is torn down before the user presses anything. The only button
            // reports the room closed and shows the summary.
            stopPublishing();
            closeRoom();
            stopLiveTimer();
            dialog.setPositiveButtonRes(R.string.confirm, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LiveHelper.getInstance().onRoomClosed(roomId);
                    dialog.dismiss();
                    showLiveEndDialog((PublishDetailDialog.DismissCallback) null);
                    String eventName = isGameRoom() ? "c000_live_game_close" : "c000_live_close_cli";
                    EventTracker.getCenter().track(new EventTracker.AnalyticsEvent(eventName).putValue("1"));
                }
            });
            dialog.setNegativeVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        // screenMode 1 keeps the default back handling.
        if (screenMode == 1) {
            super.onBackPressed();
            return;
        }
        // Back closes, in order, the income page and then the sticker text input, and only then
        // asks whether to quit.
        setPagerMovable(true);
        if (verticalPager.getCurrentItem() == 0) {
            verticalPager.setCurrentItem(1);
        } else if (inputLayout != null && inputLayout.getVisibility() == View.VISIBLE) {
            inputLayout.setVisibility(View.GONE);
        } else {
            showRemindDialog(getString(R.string.live_quit_content), Boolean.valueOf(false));
            String eventName = isGameRoom() ? "c000_live_game_close" : "c000_live_close_cli";
            EventTracker.getCenter().track(new EventTracker.AnalyticsEvent(eventName).putValue("2"));
        }
    }

    public void closeRoom() {
        // The room gets a live-end message with the seconds and the distinct viewer count; then
        // the server is asked to move the room from LIVING to CLOSED.
        ChatRoomManager.getInstance().sendLiveEnd(new LiveEndPayload(livingSeconds,
                viewerIds == null ? 0L : viewerIds.size()));
        LiveRoomApi.changeRoomStatus(roomId, RoomBean.RoomStatus.LIVING,
                RoomBean.RoomStatus.CLOSED, liveStatusCallback);
    }

    @Override
    protected void onResume() {
        // The presenter session resumes even when screenMode is 1.
        if (livePresenter != null) {
            livePresenter.resumeSession();
        }
        if (screenMode == 1) {
            super.onResume();
            return;
        }
        super.onResume();
        // Each resume fetches room detail once and restarts the alarm, so a room closed while in
        // the background ends the live here.
        subscribeRoomStatus();
        startAwsAlarm();
        if (livePresenter != null) {
            livePresenter.setActive(true);
        }
        // After a stop, the flag is cleared and destroy is called on the controller once.
        if (wasStopped && pusherController != null) {
            wasStopped = false;
            pusherController.destroy();
        }
        if (livePushPresenter != null) {
            livePushPresenter.onResume();
        }
        if (unionPresenter != null) {
            unionPresenter.onResume();
        }
    }

    @Override
    protected void onPause() {
        if (screenMode == 1) {
            super.onPause();
            return;
        }
        super.onPause();
        if (livePresenter != null) {
            livePresenter.setActive(false);
        }
        if (livePushPresenter != null) {
            livePushPresenter.onPause();
        }
    }

    @Override
    protected void onStart() {
        // Reported before the screenMode check, but only once roomId is known.
        reportOnStart();
        // isLiving becomes true even with screenMode 1.
        isLiving = true;
        if (livePresenter != null) {
            livePresenter.startSession();
        }
        if (screenMode == 1) {
            super.onStart();
            return;
        }
        super.onStart();
    }

    private void reportOnStart() {
        if (!TextUtils.isEmpty(roomId) && livePresenter != null) {
            FirehoseReporter.reportPushEvent(9004, 1, roomId, 2, pushUrl, pushServerIp,
                    livePresenter.isLinkMicActive(), "");
        }
    }

    @Override
    protected void onStop() {
        // Event 9003 marks the stop, the counterpart of onStart's 9004.
        reportOnStop();
        isLiving = false;
        if (screenMode == 1) {
            super.onStop();
            return;
        }
        super.onStop();
        wasStopped = true;
        pausedInBackground = true;
        // Not sent once the summary dialog exists; the argument is the current screen-push paused
        // flag.
        if (pusherController != null && liveEndDialog == null) {
            pusherController.sendMessage(Boolean.valueOf(screenPushPaused));
        }
        if (livePushPresenter != null) {
            livePushPresenter.onStop();
        }
        // Counterpart of startAwsAlarm in onResume.
        AWSAlarmService.setLiving(false);
    }

    private void reportOnStop() {
        if (!TextUtils.isEmpty(roomId) && livePresenter != null) {
            FirehoseReporter.reportPushEvent(9003, 1, roomId, 2, pushUrl, pushServerIp,
                    livePresenter.isLinkMicActive(), "");
        }
    }

    @Override
    public void finish() {
        if (screenMode == 1) {
            super.finish();
            return;
        }
        // Clears the global room and anchor ids, stops all timers and sessions, releases chat and
        // images, and drops every pending main-handler post (scheduled unmutes, robot messages,
        // retries); the global publisher reference is cleared last.
        LiveHelper.liveRoomId = "";
        LiveHelper.liveAnchorId = "";
        stopLiveTimer();
        stopRobotPull();
        stopRoomMessages();
        stopPraiseTimer();
        stopPublishing();
        ChatRoomManager.getInstance().release();
        releaseResources();
        ImageLoader.clear(this);
        if (mainHandler != null) {
            mainHandler.removeCallbacksAndMessages(null);
        }
        if (unionPresenter != null) {
            unionPresenter.onFinish();
        }
        LiveHelper.publisherActivity = null;
        UserProfile.getInstance().setLiving(false);
        super.finish();
    }

    @Override
    protected void onDestroy() {
        if (screenMode == 1) {
            super.onDestroy();
            return;
        }
        // The presenter is released before super.onDestroy. The stop calls below do nothing when
        // finish already ran, because each checks and nulls its executor.
        if (livePresenter != null) {
            livePresenter.release();
        }
        super.onDestroy();
        stopRobotPull();
        stopRoomMessages();
        stopPraiseTimer();
        if (mainPageLayout != null) {
            mainPageLayout.release();
            mainPageLayout = null;
        }
        if (pusherController != null) {
            pusherController.resume();
            pusherController = null;
        }
        if (livePushPresenter != null) {
            livePushPresenter.onDestroy();
        }
        LiveHelper.publisherActivity = null;
        ChatRoomManager.getInstance().release();
        LiveC2CMsgManager.getInstance().setListener((LiveC2CMsgManager.MessageListener) null);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_effect:
                openAdornPanel();
                break;
            case R.id.btn_gift_income:
                // Gift income button: throttled to once per second and ignored while a page switch
                // runs; a refused tap returns without doing anything.
                if (ActionThrottle.getInstance().tryAcquire(1000L) && !pageSwitching) {
                    if (verticalPager != null) {
                        verticalPager.scrollToPage(0, true);
                    }
                    break;
                }
                return;
            case R.id.btn_kick_out:
                if (livePushPresenter != null) {
                    livePushPresenter.showKickOutDialog();
                }
                break;
            case R.id.btn_message_input:
            case R.id.btn_message_text:
                showMessageInput();
                break;
            case R.id.btn_more:
                showMoreMenu();
                // Opening the menu hides its red dot once and tells TipsManager so.
                View redDot = findViewById(R.id.more_set_reddot);
                if (redDot != null && redDot.getVisibility() == View.VISIBLE) {
                    redDot.setVisibility(View.INVISIBLE);
                    TipsManager.getInstance().setMoreMenuClicked();
                }
                EventTracker.getCenter().track(new EventTracker.AnalyticsEvent("c000_live_more"));
                break;
            case R.id.btn_open_game_app:
                openGameApp();
                EventTracker.getCenter().track(new EventTracker.AnalyticsEvent("c000_live_game_desktop"));
                break;
            case R.id.btn_pause_game_push:
                togglePauseScreenPush();
                EventTracker.getCenter().track(new EventTracker.AnalyticsEvent("c000_live_game_screen"));
                break;
            case R.id.btn_share:
            case R.id.btn_share_live:
                shareLive();
                break;
            case R.id.btn_sound_effect:
                showSoundEffectDialog();
                EventTracker.getCenter().track(new EventTracker.AnalyticsEvent("c000_live_sound"));
                break;
            case R.id.btn_united_live:
                showGroupDialog();
                break;
            case R.id.close_layout:
                // Close button: throttled. During link mic or an active union the user gets a
                // specific confirmation; otherwise the plain quit prompt.
                if (!ActionThrottle.getInstance().tryAcquire()) {
                    return;
                }
                if (livePresenter != null && livePresenter.isLinkMicActive()) {
                    showRemindDialog(getString(R.string.link_mic_anchor_quit_confirm_tips), Boolean.valueOf(false));
                    break;
                }
                if (unionPresenter != null && unionPresenter.isUnionLiving()) {
                    // The left button ends the live with the union, the right button keeps it
                    // running.
                    showConfirmDialog(getString(R.string.union_live_close_live_confirm_tips),
                            getString(R.string.union_live_close_live_confirm_disconnect),
                            getString(R.string.union_live_close_live_confirm_continue),
                            Boolean.valueOf(false), null);
                    break;
                }
                showRemindDialog(getString(R.string.live_quit_content), Boolean.valueOf(false));
                break;
            case R.id.live_new_guide:
                mainPageLayout.hideGuide();
                break;
            case R.id.live_screen_snapshot:
                takeScreenshot();
                break;
            default:
                // Ids not listed here go to the presenter.
                livePresenter.onClick(view);
                break;
        }
    }

    private void showStickerPanel() {
        // The dialog and its selection listener are made once. Choosing a sticker whose type is
        // already on screen restyles that sticker in place and sends an update; otherwise a new
        // sticker of that type is added. A null drawable adds nothing, but the dialog still closes
        // and the use is tracked.
        if (stickerDialog == null) {
            stickerDialog = new StickerDialog();
            stickerDialog.setOnStickerSelectListener(new StickerAdapter.OnStickerSelectListener() {
                @Override
                public void onStickerSelected(ThemeStyle item) {
                    String type = item.getType();
                    Drawable drawable = item.getDrawable();
                    if (drawable != null) {
                        List<Sticker> list = stickerView.getStickerList();
                        // a new sticker is only added when none of this type is on screen yet
                        boolean addFlag = true;
                        for (int i = 0; i < list.size(); i++) {
                            Sticker sticker2 = list.get(i);
                            // A PATTERN sticker keeps its position and only takes the new drawable
                            // and data.
                            if (sticker2.getStickerData().getType().equals(type)
                                    && type.equals("PATTERN")) {
                                ((DrawableSticker) sticker2).setDrawable(drawable);
                                stickerView.invalidate();
                                FloatingText floatingTextBean = new FloatingText();
                                floatingTextBean.setMessageId(item.getId());
                                floatingTextBean.setXPercentage(sticker2.getXPercentage());
                                floatingTextBean.setYPercentage(sticker2.getYPercentage());
                                floatingTextBean.setType("PATTERN");
                                sticker2.setStickerData(item);
                                reportStickerUpdate(sticker2, floatingTextBean);
                                floatingTextBean.setSendTime(System.currentTimeMillis());
                                ChatRoomManager.getInstance().sendStickerUpdate(
                                        GsonUtils.toJson(floatingTextBean));
                                addFlag = false;
                            }

                            // A TEXT sticker keeps its text and position and takes the new
                            // background, colour, size and padding.
                            if (sticker2.getStickerData().getType().equals(type)
                                    && type.equals("TEXT")) {
                                TextSticker sticker = (TextSticker) sticker2;
                                sticker.setDrawable(drawable)
                                        .setTextColor(item.getFontColor())
                                        .setTextSize(item.getFontSize())
                                        .setPadding(new StickerPadding(item.getPadding().left,
                                                item.getPadding().top,
                                                item.getPadding().right,
                                                item.getPadding().bottom))
                                        .buildLayout();
                                stickerView.invalidate();
                                FloatingText floatingTextBean = new FloatingText();
                                floatingTextBean.setMessageId(item.getId());
                                floatingTextBean.setXPercentage(sticker2.getXPercentage());
                                floatingTextBean.setYPercentage(sticker2.getYPercentage());
                                floatingTextBean.setText(sticker.getText());
                                floatingTextBean.setType("TEXT");
                                sticker2.setStickerData(item);
                                reportStickerUpdate(sticker2, floatingTextBean);
                                floatingTextBean.setSendTime(System.currentTimeMillis());
                                ChatRoomManager.getInstance().sendStickerUpdate(
                                        GsonUtils.toJson(floatingTextBean));
                                addFlag = false;
                            }
                        }

                        if (addFlag) {
                            if ("PATTERN".equals(type)) {
                                Sticker drawableSticker = new DrawableSticker(drawable);
                                drawableSticker.setStickerData(item);
                                stickerView.addSticker(drawableSticker, 3);
                            } else if ("TEXT".equals(type)) {
                                // New text stickers start with the placeholder string for sticker
                                // input.
                                Sticker textSticker = new TextSticker(LivePublisherActivity.this)
                                        .setDrawable(drawable)
                                        .setText(getResources().getString(R.string.input_sticker_text))
                                        .setTextColor(item.getFontColor())
                                        .setTextSize(item.getFontSize())
                                        .setPadding(new StickerPadding(item.getPadding().left,
                                                item.getPadding().top,
                                                item.getPadding().right,
                                                item.getPadding().bottom))
                                        .buildLayout();
                                textSticker.setStickerData(item);
                                stickerView.addSticker(textSticker, 3);
                            }
                        }
                    }
                    stickerDialog.dismiss();
                    EventTracker.getCenter().track(
                            new EventTracker.AnalyticsEvent("stickers_use").putValue(item.getId()));
                }
            });
        }
        stickerDialog.showDialog(getFragmentManager());
        EventTracker.getCenter().track(new EventTracker.AnalyticsEvent("c000_stickers_cli"));
    }

    private void switchCameraAction() {
        // Tracked even when there is no controller to switch.
        EventTracker.getCenter().track(new EventTracker.AnalyticsEvent("c000_live_lens"));
        if (pusherController != null) {
            pusherController.switchCamera();
        }
    }

    /**
     * The pager is locked so typing does not swipe pages; onRootClick unlocks it.
     */
    private void showMessageInput() {
        setPagerMovable(false);
        // The bottom bar becomes INVISIBLE, keeping its space, while the presenter's input is
        // shown.
        mainPageLayout.setBottomLayoutVisibility(View.INVISIBLE);
        livePresenter.inputTextLayout.setVisibility(View.VISIBLE);
        livePresenter.inputTextLayout.showInput();
        String eventName = isGameRoom() ? "c000_live_game_mess" : "c000_live_enter";
        EventTracker.getCenter().track(new EventTracker.AnalyticsEvent(eventName));
    }

    private void showBeautyPanel() {
        // Bottom panels hide for each panel dialog; onDismissed shows them again, keyed by the
        // dialog's tag.
        hideBottomPanels();
        if (beautyDialog == null) {
            beautyDialog = new LiveBeautyDialog();
            beautyDialog.setCallback(this);
        }
        if (SystemHelper.isActivityAlive(this)) {
            beautyDialog.showDialog(getFragmentManager());
        }
        EventTracker.getCenter().track(new EventTracker.AnalyticsEvent("c000_live_beauty_cli"));
    }

    private void openAdornPanel() {
        hideBottomPanels();
        if (adornDialog == null) {
            adornDialog = new LiveStickerDialog();
            // adornDialog reports its dismissal to onDismissed.
            adornDialog.setDismissListener(this);
        }
        if (SystemHelper.isActivityAlive(this)) {
            adornDialog.showStickerDialog(getFragmentManager());
        }
        EventTracker.getCenter().track(new EventTracker.AnalyticsEvent("c000_adorn_cli"));
    }

    private void openLightPanel() {
        hideBottomPanels();
        if (lightDialog == null) {
            lightDialog = new LiveExposureDialog();
            lightDialog.setCallback(this);
        }
        if (SystemHelper.isActivityAlive(this)) {
            lightDialog.showDialog(getFragmentManager());
        }
        EventTracker.getCenter().track(new EventTracker.AnalyticsEvent("c000_light_cli"));
    }

    private void showMoreMenu() {
        // Compact mode hides all bottom panels; otherwise only the presenter's top and bottom bars
        // become invisible.
        if (compactMode) {
            hideBottomPanels();
        } else {
            if (livePresenter != null && livePresenter.getBottomBar() != null) {
                livePresenter.getBottomBar().setVisibility(View.INVISIBLE);
            }
            if (livePresenter != null && livePresenter.getTopBar() != null) {
                livePresenter.getTopBar().setVisibility(View.INVISIBLE);
            }
        }
        if (toolboxDialog == null) {
            toolboxDialog = new MenuMoreDialog();
        }
        // The listener is set on every open, because startPushStream or onRoomActivityLoaded may
        // have created the dialog earlier.
        toolboxDialog.setOnItemClickListener(this);
        if (SystemHelper.isActivityAlive(this)) {
            toolboxDialog.showMenu(getSettingType(), this, getFragmentManager());
        }
    }

    private void shareLive() {
        hideBottomPanels();
        if (livePresenter != null) {
            livePresenter.openShare();
        }
        String eventName = isGameRoom() ? "c000_live_game_share" : "c000_live_share_cli";
        EventTracker.getCenter().track(new EventTracker.AnalyticsEvent(eventName));
    }

    private void showSoundEffectDialog() {
        hideBottomPanels();
        soundEffectDialog = SoundEffectDialog.showDialog(getFragmentManager(), cameraController);
        soundEffectDialog.setDismissListener(this);
    }

    @Override
    public void onDismissed(DialogInterface dialog, String tag) {
        // These tags restore the panels; any other tag is ignored.
        switch (tag) {
            case "LiveBeautyDialogFragment":
            case "LiveFaceStickerDialogFragment":
            case "LiveExposureDialogFragment":
            case "LiveShareDialogFragment":
            case "LiveSoundEffectDialog":
                showBottomPanels();
                break;
            case "MenuMoreDialogFragment":
                onMoreMenuDismissed();
                break;
            default:
                break;
        }
    }

    private void onMoreMenuDismissed() {
        showBottomPanels();
    }

    private void hideBottomPanels() {
        if (mainPageLayout != null) {
            mainPageLayout.setBottomLayoutVisibility(View.GONE);
        }
        if (livePresenter != null && livePresenter.getBottomBar() != null) {
            livePresenter.getBottomBar().setVisibility(View.INVISIBLE);
        }
        if (livePresenter != null && livePresenter.getTopBar() != null) {
            livePresenter.getTopBar().setVisibility(View.INVISIBLE);
        }
    }

    private void showBottomPanels() {
        if (mainPageLayout != null) {
            mainPageLayout.setBottomLayoutVisibility(View.VISIBLE);
        }
        if (livePresenter != null && livePresenter.getBottomBar() != null) {
            livePresenter.getBottomBar().setVisibility(View.VISIBLE);
        }
        if (livePresenter != null && livePresenter.getTopBar() != null) {
            livePresenter.restoreToolbar();
        }
    }

    protected void showGroupDialog() {
        // Union setup is refused during link mic or while the link-mic manager is busy.
        if (livePresenter != null && livePresenter.isLinkMicActive()) {
            return;
        }
        if (livePushPresenter != null && !livePushPresenter.isIdle()) {
            return;
        }
        // Created on first open, so it starts from the unionLiveOn value at that moment.
        if (groupDialog == null) {
            groupDialog = UnitedLiveSettingDialog.newInstance(unionLiveOn);
        }
        groupDialog.show(getFragmentManager(), UnitedLiveListDialog.TAG);
        EventTracker.getCenter().track(new EventTracker.AnalyticsEvent("c000_live_group_cli"));
    }

    public void togglePauseScreenPush() {
        if (pusherController != null) {
            // The icon and toast follow the value before the flip at the end of this block.
            if (screenPushPaused) {
                pusherController.pausePush();
                ToastUtils.showToastRes(R.string.toast_resume_screen_pusher);
            } else {
                pusherController.stopPush();
                ToastUtils.showToastRes(R.string.toast_pause_screen_pusher);
            }
            ImageView pause = (ImageView) findViewById(R.id.btn_pause_game_push);
            if (pause != null) {
                pause.setImageResource(screenPushPaused ? R.drawable.ic_game_visible : R.drawable.ic_game_invisible);
            }
            screenPushPaused ^= true;
        }
    }

    public void openGameApp() {
        // This game id has no app to open, so the home screen is shown.
        if ("game.live.others".equals(gameId)) {
            SystemHelper.goHome(this);
            return;
        }
        // Otherwise the game package launches when installed. When it is missing or unknown, the
        // home screen shows with a not-found toast.
        if (liveInfo != null && !TextUtils.isEmpty(liveInfo.getPackageName())) {
            if (SystemHelper.isPackageInstalled(this, liveInfo.getPackageName())) {
                SystemHelper.launchApp(this, liveInfo.getPackageName());
            } else {
                SystemHelper.goHome(this);
                ToastUtils.showToastRes(R.string.game_not_found_tips);
            }
        } else {
            SystemHelper.goHome(this);
            ToastUtils.showToastRes(R.string.game_not_found_tips);
        }
    }

    protected void closeLive(String tips) {
        // Common end path for errors and server closes: an optional toast, then the same teardown
        // as a confirmed quit, without asking.
        if (!TextUtils.isEmpty(tips)) {
            ToastUtils.showToast(tips);
        }
        stopPublishing();
        closeRoom();
        stopLiveTimer();
        showLiveEndDialog((PublishDetailDialog.DismissCallback) null);
    }

    @Override
    public void onPushEvent(int event, Bundle param) {
        // Every event is stored for reportPushStatus and reported before it is handled.
        lastEventCode = event;
        LogUtils.logVerbose(LOG_TAG, "onPushEvent event = " + event + "|||bundle = " + param.toString());
        FirehoseReporter.reportPushEvent(event, 1, roomId, 1, pushUrl, pushServerIp,
                livePresenter.isLinkMicActive(), param.toString());
        switch (event) {
            // -1307 goes to the push retry controller, which calls back onRetry(2) or
            // onErrorConfirmed(2).
            case -1307:
                if (pushRetryTimer != null) {
                    pushRetryTimer.handleError();
                }
                break;
            case 1101:
                break;
            // 3004 switches to a backup stream through handlePushRetry.
            case 3004:
                handlePushRetry();
                break;
            // -1302 and -1301 end the live with a microphone or camera failure toast.
            case -1302:
                closeLive(getString(R.string.toast_open_mic_fail));
                FirehoseReporter.reportError(2, "\u7528\u6237\u672a\u6388\u4e88\u5f55\u97f3\u6743\u9650!");
                break;
            case -1301:
                closeLive(getString(R.string.toast_open_camera_fail));
                FirehoseReporter.reportError(2, "\u7528\u6237\u672a\u6388\u4e88\u6444\u50cf\u5934\u6743\u9650!");
                break;
            // 1001 resets the push retry controller.
            case 1001:
                if (pushRetryTimer != null) {
                    pushRetryTimer.reset();
                }
                break;
            // 1002 is treated as push success: loading stops, the countdown starts, the room moves
            // from CREATED to LIVING, and the robot, message, praise and live timers start. Chat
            // messages still wait for the countdown to end.
            case 1002:
                LogUtils.logDebug(LOG_TAG,
                        "**********Live step 3 : \u63a8\u6d41\u6210\u529f, \u81f3\u6b64\u5f00\u64ad\u6d41\u7a0b\u8d70\u5b8c!!!*********");
                FirehoseReporter.pingServer(this, pushUrl, pushServerIp, 1);
                stopPlayLoadingAnimation();
                startCountdown();
                showLiveMainPage();
                LiveRoomApi.changeRoomStatus(roomId, RoomBean.RoomStatus.CREATED, RoomBean.RoomStatus.LIVING,
                        statusCallback);
                LiveHelper.getInstance().onRoomLiving(roomId);
                startRobotPull();
                startRoomMessages();
                startPraiseTimer();
                startLiveTimer();
                break;
            case -1303:
            case 1103:
                // fall back to software encoding
                LogUtils.logDebug(LOG_TAG, "\u5f53\u524d\u673a\u578b\u4e0d\u652f\u6301\u89c6\u9891\u786c\u7f16\u7801");
                // Only LivePushController2 exposes its config. Hardware acceleration is set to 0
                // and the config is applied back.
                if (pusherController != null && pusherController instanceof LivePushController2) {
                    TXLivePushConfig config = ((LivePushController2) pusherController).getPushConfig();
                    if (config != null) {
                        config.setHardwareAcceleration(0);
                    }
                    ((LivePushController2) pusherController).setPushConfig(config);
                }
                FirehoseReporter.reportEncodeType(pushUrl, roomId, 0);
                break;
            default:
                // Any other negative event ends everything without a summary: a toast with
                // EVT_MSG, the room closed on the server, the timer stopped, and the activity
                // finished.
                if (event < 0) {
                    ToastUtils.showToast(param.getString("EVT_MSG"));
                    if (previewView != null) {
                        previewView.onPause();
                    }
                    LiveRoomApi.changeRoomStatus(roomId, RoomBean.RoomStatus.LIVING,
                            RoomBean.RoomStatus.CLOSED, liveStatusCallback);
                    stopLiveTimer();
                    finish();
                    FirehoseReporter.reportError(2, param.toString());
                }
                break;
        }
    }

    private void handlePushRetry() {
        // During link mic no stream switch is attempted; the live is torn down with a forced
        // dialog.
        if (livePresenter.isLinkMicActive()) {
            stopPublishing();
            showRemindDialog(getResources().getString(R.string.live_close_tip), Boolean.valueOf(true));
            return;
        }
        // One backup request at a time. The pusher stops, and the callback clears pushRestarting
        // on every outcome.
        if (!pushRestarting) {
            if (blurBgView != null) {
                blurBgView.setVisibility(View.VISIBLE);
            }
            if (getLivePusher() != null) {
                getLivePusher().stopPusher();
            }
            pushRestarting = true;
            if (streamBackupCallback == null) {
                streamBackupCallback = new LiveRoomApi.StreamBackupCallback() {
                    @Override
                    public void onSuccess(String newPushUrl, String newStreamKey) {
                        pushRestarting = false;
                        // A non-empty URL replaces pushUrl and streamKey and restarts the pusher
                        // on it. An empty URL ends the live, just like an error.
                        if (!TextUtils.isEmpty(newPushUrl)) {
                            pushUrl = newPushUrl;
                            streamKey = newStreamKey;
                            if (SystemHelper.isActivityAlive(LivePublisherActivity.this)
                                    && getLivePusher() != null) {
                                getLivePusher().startPusher(pushUrl);
                            }
                        } else if (SystemHelper.isActivityAlive(LivePublisherActivity.this)) {
                            stopPublishing();
                            showRemindDialog(getResources().getString(R.string.live_close_tip), Boolean.valueOf(true));
                        }
                    }

                    @Override
                    public void onError(String errorInfo) {
                        pushRestarting = false;
                        if (SystemHelper.isActivityAlive(LivePublisherActivity.this)) {
                            stopPublishing();
                            showRemindDialog(getResources().getString(R.string.live_close_tip), Boolean.valueOf(true));
                        }
                    }

                    @Override
                    public void onCutOff(String cutOffReason) {
                        // cutOffReason goes to forceOffline, which turns it into a message.
                        pushRestarting = false;
                        if (SystemHelper.isActivityAlive(LivePublisherActivity.this)) {
                            forceOffline(cutOffReason);
                        }
                    }
                };
            }
            LiveRoomApi.getLiveStreamBackup(roomId, streamBackupCallback);
        }
    }

    /** The camera preview, which a united live shrinks to make room for the other anchor. */
    public View getPusherVideoView() {
        return videoView;
    }

    public void postDelayedTask(Runnable task, long delayMillis) {
        // Posts on mainHandler; finish drops all such posts.
        mainHandler.postDelayed(task, delayMillis);
    }

    public void removeTask(Runnable task) {
        mainHandler.removeCallbacks(task);
    }

    public boolean isLiving() {
        return isLiving;
    }

    public TXLivePusher getLivePusher() {
        // Null when no controller exists.
        if (pusherController != null) {
            return pusherController.getPusher();
        }
        return null;
    }

    /**
     * Three-step countdown. Only when it finishes does pushReadyFlag become true, so chat messages
     * arriving earlier are dropped by onCustomMessage. The view is removed and nulled, so a later
     * call does nothing.
     */
    private void startCountdown() {
        if (countdownView != null) {
            AnimatorListenerAdapter listener = new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    if (pushLayout != null) {
                        pushLayout.removeView(countdownView);
                        countdownView = null;
                    }
                    blurBgView.setVisibility(View.GONE);
                    startGameFloatWindow();
                    pushReadyFlag = true;
                }
            };
            countdownView.startCountdown(3, listener);
        }
    }

    @Override
    public void onNetStatus(Bundle param) {
        LogUtils.logVerbose(LOG_TAG, param.toString());
        // Refreshed on every status bundle; used by pings and later reports.
        pushServerIp = param.getString("SERVER_IP");
        if (previewView != null) {
            previewView.setLogText(param, null, 0);
        }
        // During link mic the report carries flag 1 and the partner's id; otherwise 0 and an empty
        // string.
        if (livePresenter.isLinkMicActive()) {
            FirehoseReporter.reportNetStatus(pushUrl, param, 1, roomId, 1, livePushPresenter.getLinkMicUserId());
        } else {
            FirehoseReporter.reportNetStatus(pushUrl, param, 1, roomId, 0, "");
        }
    }

    @Override
    public void onJoinResult(int code, String msg) {
        // 0 is success and is only logged. 1265 ends the live with an IM login failure, and other
        // codes go to imRetryTimer, which leads to onRetry(1) or onErrorConfirmed(1).
        if (code != 0) {
            if (code != 1265) {
                LogUtils.logDebug(LOG_TAG,
                        "**********Live step 2 : \u52a0\u5165IM\u7fa4\u7ec4\u5931\u8d25, \u91cd\u8bd5!!!********* code = "
                                + code + "||| msg = " + msg);
                // A timer created here gets a 120000 ms timeout; the one built in initViews keeps
                // its own setting.
                if (imRetryTimer == null) {
                    imRetryTimer = new LiveErrorController(this, 1);
                    imRetryTimer.setTimeout(120000L);
                }
                imRetryTimer.handleError();
            } else {
                LogUtils.logDebug(LOG_TAG,
                        "**********Live step 2 : \u52a0\u5165IM\u7fa4\u7ec4\u5931\u8d25, IM\u8d26\u53f7\u5c1a\u672a\u767b\u5f55, \u5173\u95ed\u76f4\u64ad\u95f4!!!*********");
                closeLive(getString(R.string.error_imlogin_fail));
            }
        } else {
            LogUtils.logDebug(LOG_TAG,
                    "**********Live step 2 : \u52a0\u5165IM\u7fa4\u7ec4\u6210\u529f!!!********* groupId = " + groupId);
        }
    }

    private void requestRoomAndGroup() {
        // Game info reaches the presenter before the room exists.
        livePresenter.setGameInfo(liveInfo);
        LogUtils.logDebug(LOG_TAG,
                "**********Live step 1 : \u5f00\u59cb\u8bf7\u6c42\u63a8\u6d41\u5730\u5740\u548cIM\u7fa4\u7ec4Id*********");
        if (createRoomCallback == null) {
            createRoomCallback = new LiveRoomApi.CreateRoomCallback() {
                @Override
                public void onSuccess(LiveRoomInfo info) {
                    // A null room ends the live with a forced dialog.
                    if (info == null) {
                        showRemindDialog(getString(R.string.publish_create_room_failed), Boolean.valueOf(true));
                        return;
                    }
                    // Room data is stored first, because joinImGroup, preparePush and
                    // startPushStream read groupId, pushUrl or roomId.
                    roomInfoBean = info;
                    pushUrl = info.getPushUrl();
                    roomId = info.getRoomId();
                    LiveHelper.liveRoomId = roomId;
                    LiveHelper.liveAnchorId = UserProfile.getInstance().getUserId();
                    streamKey = info.getPlayRtmpUrl();
                    livePresenter.setTotalDiamondCount(info.getAnchorDiamondNum());
                    livePresenter.setMemberCount(info.getMemberNum());
                    isConnectEnabled = info.isLinkMicOn();
                    isPkRoom = info.isSupportOpenUnionLive();
                    unionLiveOn = info.isUnionLiveOn();
                    groupId = info.getGroupId();
                    LogUtils.logDebug(LOG_TAG,
                            "**********Live step 1 : \u8bf7\u6c42\u63a8\u6d41\u5730\u5740\u548cIM\u7fa4\u7ec4Id\u6210\u529f!!!*********");
                    LogUtils.logDebug(LOG_TAG, "Push url = " + pushUrl
                            + "||| roomId = " + roomId + "||| groupId = " + groupId);
                    joinImGroup();
                    preparePush();
                    startPushStream();
                    EventTracker.getCenter().trackImmediately(
                            new EventTracker.AnalyticsEvent("c000_cli_est_room").putValue(roomId));
                    EventTracker.getCenter().track(new EventTracker.AnalyticsEvent("a000_ready_start_succ_landscape")
                            .putValue(isLandscapeLive() ? "2" : "1"));
                }

                @Override
                public void onError(int errorStatus, String errorCode, Object extra) {
                    LogUtils.logDebug(LOG_TAG,
                            "**********Live step 1 : \u8bf7\u6c42\u63a8\u6d41\u5730\u5740\u548cIM\u7fa4\u7ec4Id\u5931\u8d25!!!********* errorStatus = "
                                    + errorStatus + "||| errorCode = " + errorCode);
                    long durationTime;
                    // The forbiddance duration is read only from a JSONObject extra; it is -1 when
                    // missing.
                    if (extra != null && extra instanceof JSONObject) {
                        durationTime = ((JSONObject) extra).optInt("live_forbiddance_duration_time", -1);
                    } else {
                        durationTime = -1L;
                    }
                    // LIVE_FORBIDDEN with -1 shows the permanent text; otherwise duration / 60 + 1
                    // fills the message, so 3599 gives 60 and 0 gives 1. Any other error shows the
                    // generic create-failure text. Every path force-closes.
                    String message = errorCode.equals("LIVE_FORBIDDEN")
                            ? durationTime == -1L
                            ? getResources().getString(R.string.forbid_live_tip_forever)
                            : String.format(getResources().getString(R.string.forbid_live_tip),
                            String.valueOf(durationTime / 60L + 1L))
                            : getResources().getString(R.string.publish_create_room_failed);
                    showRemindDialog(message, Boolean.valueOf(true));
                }
            };
        }
        boolean isEmulator = DeviceInfo.isEmulator();
        // First argument is empty, a null title becomes an empty string, and setting type 2 sends
        // an empty tag.
        LiveRoomInfo.CreateParams builder = new LiveRoomInfo.CreateParams("", publishTitle == null ? "" : publishTitle,
                getSettingType() == 2 ? "" : publishTag, imageUrl);
        // Location is sent only when a name exists and it is not the location-failure text.
        if (!TextUtils.isEmpty(locationName)
                && !getResources().getString(R.string.text_live_lbs_fail).equals(locationName)) {
            builder.setLocation(locationName, latitude, longitude);
        }
        builder.setRoomType(LiveRoomInfo.getRoomTypeName(getSettingType()));
        // Game rooms use category Games, fall back to the game name when no title was typed, and
        // send the game id; without game info a default id is sent.
        if (isGameRoom()) {
            builder.category = "Games";
            if (liveInfo != null) {
                builder.title = TextUtils.isEmpty(publishTitle) ? liveInfo.getName() : publishTitle;
                builder.setGameId(liveInfo.getGameId());
            } else {
                builder.setGameId("com.cs.glive");
            }
        }
        LiveRoomApi.createRoom(builder.setAudioLive(false).setEmulator(isEmulator).setLandscape(isLandscapeLive()),
                createRoomCallback);
    }

    private void showLiveMainPage() {
        // The guide shows only in portrait.
        if (mainPageLayout != null && !SystemHelper.isLandscape(this)) {
            mainPageLayout.showGuide();
        }
    }

    @Override
    public void onMessageSent(int retCode, TIMMessage item) {
        // Only element 0 is checked for its type; the results are only logged.
        if (item != null) {
            if (retCode == 0) {
                TIMElemType type = item.getElement(0).getType();
                if (type == TIMElemType.Text) {
                    LogUtils.logDebug(LOG_TAG, "onSendTextMsgsuccess:" + retCode);
                } else if (type == TIMElemType.Custom) {
                    LogUtils.logDebug(LOG_TAG, "onSendCustomMsgsuccess:" + retCode);
                }
            } else {
                LogUtils.logDebug(LOG_TAG, "onSendMsgfail:" + retCode + " msg:" + item.getMsgId());
            }
        }
    }

    @Override
    public void onSystemMessage(String type, String data, long time) {
        LogUtils.logDebug(LOG_TAG, "onReceiveSystemMsg", "type = " + type + "||||data = " + data);
        // Both special handlers return false, so every system message still reaches the presenter.
        boolean denyDispatch = false;
        switch (type) {
            case "RANKINGS_ACTIVITY_STATUS_SYNC":
                denyDispatch = handleActTemplate(data);
                break;
            case "RANKINGS_ACTIVITY_TASK_CLEAR":
                denyDispatch = resetTaskCounters();
                break;
            default:
                break;
        }
        if (!denyDispatch) {
            livePresenter.handleSystemMessage(type, data, time);
        }
    }

    public boolean handleActTemplate(String data) {
        // Registers task tracking when the ranking activity is ongoing and ActTaskManager does not
        // know its group yet. It always lets the message through.
        ActTemplateInfo info = ActTemplateInfo.parse(data);
        if (info != null && !TextUtils.isEmpty(info.getGroupId()) && LiveStatus.StatusCheck.isOngoing(info.getStatus())
                && !ActTaskManager.getInstance().hasTaskGroup(info.getGroupId())) {
            ActTaskManager.getInstance().register();
        }
        return false;
    }

    private boolean resetTaskCounters() {
        // Zeroes the minute counters, so task progress restarts from the next full minute.
        linkMicTicks = 0;
        livingTimeTicks = 0;
        return false;
    }

    @Override
    public void onCustomMessage(int msgType, UserInfo user, String data) {
        LogUtils.logDebug("Msg", "type " + msgType + " " + data);
        if (!pushReadyFlag) {
            return;
        }
        // Numeric types map to handlers: 14 is ignored and unknown types go to addRawMessage. Type
        // 2 (member entry) clears the medals first.
        switch (msgType) {
            case 1:
                onTextMessage(user, data);
                break;
            case 2:
                user.setMedals((JSONArray) null);
                onMemberEnter(user, data);
                break;
            case 3:
                onMemberQuit(user);
                break;
            case 4:
                onLikeMessage(user, data);
                break;
            case 6:
                onGiftMessage(user, data);
                break;
            case 7:
                onAdminChangeMessage(user, data);
                break;
            case 8:
                onFollowMessage(user, data);
                break;
            case 9:
                onKickMessage(user, data);
                break;
            case 10:
                onBarrageMessage(user, data);
                break;
            case 11:
                onShareMessage(user, data);
                break;
            case 14:
                onEmptyMessage(user, data);
                break;
            case 15:
                onRoomNoticeMessage(user, data);
                break;
            case 16:
                onDiamondMessage(user, data);
                break;
            case 18:
                onLevelUpMessage(user, data);
                break;
            case 19:
                onGuardMessage(user, data);
                break;
            case 20:
                onVipEnter(user, data);
                break;
            case 21:
                onMountMessage(user, data);
                break;
            case 22:
                livePresenter.handleLinkMicMessage(user, data);
                break;
            case 23:
                livePresenter.handleRoomTip(data);
                break;
            case 24:
                livePresenter.handleUserEvent(user, data);
                break;
            case 30:
                livePresenter.handleTipMessage(data);
                break;
            case 33:
                livePresenter.handleUserStateMessage(user, data);
                break;
            case 34:
                livePresenter.handleStatusNotice(data);
                break;
            default:
                livePresenter.addRawMessage(user, data);
                break;
        }
    }

    private void updateTopRank(UserInfo userInfo, String data) {
        // Null users are ignored.
        if (userInfo != null) {
            sortRankEntry(userInfo, data);
            // announce when someone else takes first place with a higher contribution
            if (topRankEntry != null && !topRanks.get(0).getUserId().equals(topRankEntry.getUserId())
                    && topRanks.get(0).getContributeValue() > topRankEntry.getContributeValue()) {
                ChatRoomManager.getInstance().sendRankChange(userInfo);
                topRankEntry = topRanks.get(0);
            }
        }
    }

    private void addRankEntry(UserInfo userInfo, String data) {
        // data is the entrant's diamond total; anything non-numeric counts as 0. The anchor and
        // users already listed are skipped. Otherwise the user is inserted, the list sorted and
        // the third entry dropped: [A 50, B 30] plus C 40 becomes [A 50, C 40, B 30], then [A 50,
        // C 40].
        long diamonds = 0L;
        try {
            diamonds = Long.parseLong(data);
        } catch (NumberFormatException e) {
        }
        if (userInfo != null && !TextUtils.isEmpty(userInfo.getUserId())) {
            userInfo.setContributeValue(diamonds);
            if (userInfo.getUserId().equals(userId)) {
                return;
            }
            for (UserInfo info : topRanks) {
                if (info.getUserId().equals(userInfo.getUserId())) {
                    return;
                }
            }
            topRanks.add(0, userInfo);
            Collections.sort(topRanks, rankComparator);
            if (topRanks.size() > 2) {
                topRanks.remove(2);
            }
        }
    }

    private void sortRankEntry(UserInfo info, String data) {
        // The payload is parsed, and the gift is looked up for its price.
        com.cs.glive.app.live.bean.payload.GiftInfo giftMessage = GsonUtils.fromJson(data, com.cs.glive.app.live.bean.payload.GiftInfo.class);
        GiftInfo giftInfo = GiftListManager.getInstance().getGiftById(giftMessage.getGiftId());
        boolean changed = false;
        // A listed user's contribution grows by the gift's price; a gift that is not found changes
        // nothing.
        for (UserInfo info2 : topRanks) {
            if (info2.getUserId().equals(info.getUserId()) && giftInfo != null) {
                info2.setContributeValue(info2.getContributeValue() + giftInfo.getPrice());
                changed = true;
                break;
            }
        }
        // An unlisted user replaces the last entry only when their own contribution is higher; for
        // example, a last entry at 20 and a newcomer at 35 swap. An empty list simply takes the
        // user.
        if (!changed) {
            UserInfo lastEntry = topRanks.isEmpty() ? null : topRanks.get(topRanks.size() - 1);
            if (lastEntry != null && lastEntry.getContributeValue() < info.getContributeValue()) {
                topRanks.add(info);
                topRanks.remove(lastEntry);
                changed = true;
            }
        }
        if (topRanks.isEmpty()) {
            topRanks.add(info);
        }
        if (changed) {
            Collections.sort(topRanks, rankComparator);
        }
    }

    private void sendAdminsTo(UserInfo info) {
        if (info == null) {
            return;
        }
        // Robots get no admin list, and an empty list is not sent.
        if (!info.isRobot()) {
            ArrayList<AdminInfo> administrators = getPresenter().getAdministrators();
            if (administrators != null && administrators.size() > 0) {
                LiveC2CMsgManager.getInstance().sendAdminList(info.getUserId(), administrators);
            }
        }
    }

    private void onVipEnter(UserInfo info, String data) {
        if (info == null) {
            return;
        }
        // A VIP entry plays the entry animation and sends the admin list, but does not count the
        // viewer or touch the ranking.
        livePresenter.onEnterAnim(info, data);
        sendAdminsTo(info);
    }

    public void onMemberEnter(UserInfo info, String data) {
        if (info == null) {
            return;
        }
        // Distinct viewer ids only, so repeated entries count once.
        if (viewerIds == null) {
            viewerIds = new ArrayList<>();
        }
        if (!viewerIds.contains(info.getUserId())) {
            viewerIds.add(info.getUserId());
        }
        // A viewer still within a mute period is muted again on entry.
        if (disabledSpeakUsers != null && disabledSpeakUsers.contains(info.getUserId())) {
            muteUser(info.getUserId(), info.getNickName());
        }
        // The ranking receives a clone taken before the presenter handles info.
        UserInfo temp = (UserInfo) info.clone();
        livePresenter.onMemberEnter(info, data);
        addRankEntry(temp, data);
        sendAdminsTo(info);
    }

    public void onMountMessage(UserInfo userInfo, String data) {
        livePresenter.onEnterAnim(userInfo, data);
    }

    public void onMemberQuit(UserInfo userInfo) {
        livePresenter.removeMember(userInfo);
    }

    public void onLikeMessage(UserInfo userInfo, String data) {
        livePresenter.onPraise(userInfo, data);
    }

    public void onGuardMessage(UserInfo userInfo, String data) {
        livePresenter.handleGuardMessage(userInfo, data);
    }

    public void onTextMessage(UserInfo userInfo, String data) {
        livePresenter.onChatText(userInfo, data);
    }

    public void onGiftMessage(UserInfo userInfo, String data) {
        com.cs.glive.app.live.bean.payload.GiftInfo giftMessage = GsonUtils.fromJson(data, com.cs.glive.app.live.bean.payload.GiftInfo.class);
        // Only rank gifts touch the ranking. The first one outside multi rooms announces the
        // sender as top contributor and as a rank change, and sets topRankEntry; later ones
        // announce only a change of leader.
        if (giftMessage != null) {
            GiftInfo giftInfo = GiftListManager.getInstance().getGiftById(giftMessage.getGiftId());
            if (giftInfo != null && giftInfo.isRankGift()) {
                UserInfo copy = (UserInfo) userInfo.clone();
                if (isFirstRankUpdate && copy != null && !isMultiRoom()) {
                    ChatRoomManager.getInstance().sendTopContributor(copy);
                    ChatRoomManager.getInstance().sendRankChange(copy);
                    updateTopRank(copy, data);
                    topRankEntry = topRanks.get(0);
                    isFirstRankUpdate = false;
                } else {
                    updateTopRank(copy, data);
                }
            }
        }
        // Every gift reaches the presenter, ranked or not.
        livePresenter.onGift(userInfo, data);
    }

    public void onAdminChangeMessage(UserInfo userInfo, String data) {
        livePresenter.onAdminChange(GsonUtils.fromJson(data, AdminChange.class));
    }

    public void onFollowMessage(UserInfo userInfo, String data) {
        livePresenter.handleFollowMessage(userInfo, data);
    }

    public void onKickMessage(UserInfo userInfo, String data) {
        livePresenter.onMute(userInfo, data);
    }

    public void onBarrageMessage(UserInfo userInfo, String data) {
        livePresenter.onBarrage(userInfo, data);
    }

    public void onShareMessage(UserInfo userInfo, String data) {
        livePresenter.onShareMessage(userInfo, data);
        // A user's first share is broadcast to the room; later shares only go to the presenter.
        if (!sharedUsers.containsKey(userInfo.getUserId())) {
            sharedUsers.put(userInfo.getUserId(), true);
            ChatRoomManager.getInstance().sendShareNotice(
                    GsonUtils.toJson(new ShareBean(userInfo.getNickName(), userInfo.getAvatar())));
        }
    }

    private void onLevelUpMessage(UserInfo userInfo, String data) {
        livePresenter.handleLevelUpMessage(userInfo, data);
    }

    public void onRoomNoticeMessage(UserInfo userInfo, String data) {
        livePresenter.handleRoomNotice(userInfo, data);
    }

    public void onDiamondMessage(UserInfo userInfo, String data) {
        livePresenter.handleDiamondMessage(userInfo, data);
        EventTracker.getCenter().track(new EventTracker.AnalyticsEvent("f000_room_chat_diamond_show"));
    }

    @Override
    public void triggerSearch(String query, Bundle appSearchData) {
        super.triggerSearch(query, appSearchData);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 98 is the screen-capture request: a good result goes to ScreenShotter, and anything else
        // calls its listener with null. 100 ends a share.
        if (requestCode == 98) {
            if (data != null && livePresenter != null && resultCode == RESULT_OK) {
                if (screenshotHelper != null) {
                    screenshotHelper.onCaptureResult(this, resultCode, data);
                }
            } else if (screenshotHelper != null && screenshotHelper.getListener() != null) {
                screenshotHelper.getListener().onCaptured(null);
            }
        }
        if (requestCode == 100) {
            ShareHelper.resetSharing();
        }
    }

    public void muteUser(String targetId, String targetNick) {
        // Empty ids are ignored. Otherwise the user and the room are told, and the id is listed
        // once.
        if (TextUtils.isEmpty(targetId)) {
            return;
        }
        LiveC2CMsgManager.getInstance().sendMuteMessage(targetId);
        ChatRoomManager.getInstance().sendMuteNotice(targetId + "&" + targetNick);
        if (disabledSpeakUsers == null) {
            disabledSpeakUsers = new ArrayList<>();
        }
        if (!disabledSpeakUsers.contains(targetId)) {
            disabledSpeakUsers.add(targetId);
        }
        // Remaining mute time is the duration minus the time since the stored mute. For example, a
        // 15-minute mute stored 5 minutes ago schedules the unmute 600000 ms later. No unmute is
        // posted when nothing remains.
        long disableTime = PrefsHelper.getInstance("sp_publish_disable_speak").getLong(targetId);
        long restDisableSpeak = disableSpeakDuration - (System.currentTimeMillis() - disableTime);
        if (restDisableSpeak > 0L) {
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    unmuteUser(targetId);
                }
            }, restDisableSpeak);
        }
    }

    public void startRoomMessages() {
        if (roomMessageHelper != null) {
            roomMessageHelper.start();
        }
    }

    public void stopRoomMessages() {
        if (roomMessageHelper != null) {
            roomMessageHelper.stop();
        }
    }

    private void startRobotPull() {
        // Robots are first requested after 3 s, then every 30 s; calling this again while running
        // does nothing.
        if (robotPullExecutor == null) {
            LogUtils.logDebug(LOG_TAG, "startPullRobot()");
            robotPullExecutor = new ScheduledThreadPoolExecutor(1, new BasicThreadFactory.Builder()
                    .namingPattern("push-timer-%d").daemon(true).build());
            robotPullTask = new RobotPullTask();
            robotPullExecutor.scheduleAtFixedRate(robotPullTask, 3000L, 30000L, TimeUnit.MILLISECONDS);
        }
    }

    private void stopRobotPull() {
        if (robotPullExecutor != null) {
            robotPullExecutor.shutdown();
            robotPullExecutor = null;
            robotPullTask = null;
        }
    }

    private void startPraiseTimer() {
        // Praise is uploaded every 10 s, the first time after 10 s.
        if (praiseExecutor == null) {
            praiseExecutor = new ScheduledThreadPoolExecutor(1, new BasicThreadFactory.Builder()
                    .namingPattern("push-timer-%d").daemon(true).build());
            praiseTask = new PraiseUploadTask();
            praiseExecutor.scheduleAtFixedRate(praiseTask, 10000L, 10000L, TimeUnit.MILLISECONDS);
        }
    }

    private void stopPraiseTimer() {
        if (praiseExecutor != null) {
            praiseExecutor.shutdown();
            praiseExecutor = null;
            praiseTask = null;
        }
    }

    @Override
    public void onError(String errorMsg, String query) {
    }

    /** The room's chat group is deleted when the server closes the room: the live ends. */
    @Override
    public void onGroupDeleted() {
        closeLive(getString(R.string.live_close_tip));
    }

    @Override
    public void onSuccess(List<UserLiveSettings> robots) {
        // Each robot enters like a viewer with data "0", so its rank contribution is 0. It praises
        // after 30 s and, outside game rooms, speaks after 90 s.
        if (robots != null && !robots.isEmpty()) {
            for (UserLiveSettings robot : robots) {
                UserInfo entry = new UserInfo(robot.getId2(), robot.getName(), robot.getAvatar(),
                        robot.getLevel());
                entry.setRobot(true);
                onMemberEnter(entry, "0");
                scheduleRobotPraise(robot);
                if (!isGameRoom()) {
                    scheduleRobotSpeech(robot);
                }
            }
        }
    }

    @Override
    public void onRoomStatusChanged(String errorCode, String errorInfo) {
        // ROOM_CLOSED stops robots and forces the end dialog; other codes are ignored.
        if ("ROOM_CLOSED".equals(errorCode)) {
            stopRobotPull();
            showRemindDialog(getString(R.string.room_close_due_to_network_error), Boolean.valueOf(true));
            FirehoseReporter.reportError(4, "Room has been closed due to network error or other reasons.");
        }
    }

    public void setAdministrator(boolean isAdd, String adminId, String adminNick) {
        // Each call builds a new callback that captures isAdd and the target. Error -92 shows the
        // setting-limit toast; other errors are silent.
        if (!TextUtils.isEmpty(adminId)) {
            adminCallback = new NetworkManager.ErrorCallback() {
                @Override
                public void onComplete() {
                    ToastUtils.showToastRes(R.string.success);
                    ChatRoomManager.getInstance().sendAdminNotice(
                            GsonUtils.toJson(new AdminChange(isAdd, adminId, adminNick)));
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    if (errorCode == -92) {
                        ToastUtils.showToastRes(R.string.tip_administrator_setting_limit);
                    }
                }
            };
            LiveRoomApi.setAnchorAdministrator(isAdd, adminId, adminCallback);
        }
    }

    @Override
    public void onNetworkRestored() {
        super.onNetworkRestored();
        // Pings only after both the push URL and the server address are known.
        if (!TextUtils.isEmpty(pushUrl) && !TextUtils.isEmpty(pushServerIp)) {
            FirehoseReporter.pingServer(this, pushUrl, pushServerIp, 1);
        }
    }

    @Override
    public void onMobileConnected() {
        super.onMobileConnected();
        if (!TextUtils.isEmpty(pushUrl) && !TextUtils.isEmpty(pushServerIp)) {
            FirehoseReporter.pingServer(this, pushUrl, pushServerIp, 1);
        }
    }

    public void reportPushStatus() {
        String status = LiveHelper.pushStatusNormal;
        if (lastEventCode < 0) {
            status = LiveHelper.pushStatusError;
        } else if (lastEventCode == 1101) {
            status = LiveHelper.pushStatusNetBusy;
        }
        if (pushStatusCallback == null) {
            pushStatusCallback = new NetworkManager.ErrorCallback() {
                @Override
                public void onError(int errorCode, String errorMessage) {
                }

                @Override
                public void onComplete() {
                }
            };
        }
        // Nothing is sent before the room exists; the callback ignores both outcomes.
        if (!TextUtils.isEmpty(roomId)) {
            LiveRoomApi.reportStreamStatus(roomId, status, pushStatusCallback);
        }
    }

    public void showWarningDialog(String cutOffReason) {
        CustomDialog dialog = new CustomDialog(this);
        dialog.show();
        Resources res = getResources();
        String info;
        // SWINDLE, OTHERS and unknown reasons share the generic text. The dialog has no negative
        // button and ignores taps outside it.
        switch (cutOffReason) {
            case "ADV":
                info = res.getString(R.string.live_warming_adv);
                break;
            case "HARASS":
                info = res.getString(R.string.live_warming_harass);
                break;
            case "OTHERS":
                info = res.getString(R.string.live_warming_others);
                break;
            case "PORNOGRAPHIC":
                info = res.getString(R.string.live_warming_pornographic);
                break;
            case "SMOKING":
                info = res.getString(R.string.live_warming_smoking);
                break;
            case "SWINDLE":
                info = res.getString(R.string.live_warming_others);
                break;
            case "VIOLENCE":
                info = res.getString(R.string.live_warming_violence);
                break;
            default:
                info = res.getString(R.string.live_warming_others);
                break;
        }
        dialog.addTitleAndMessage(getString(R.string.live_remind), info);
        dialog.setNegativeVisibility(View.GONE);
        dialog.setCanceledOnTouchOutside(false);
    }

    public void forceOffline(String roomStatus) {
        // Publishing stops first; the forced dialog then closes the room. ZOMBIE_LIVE_ROOM has its
        // own text, while SWINDLE, OTHERS and unknown reasons share the generic one.
        stopPublishing();
        Resources res = getResources();
        String message;
        switch (roomStatus) {
            case "ZOMBIE_LIVE_ROOM":
                message = res.getString(R.string.live_force_offline_zombie);
                break;
            case "ADV":
                message = res.getString(R.string.live_force_offline_adv);
                break;
            case "HARASS":
                message = res.getString(R.string.live_force_offline_harass);
                break;
            case "OTHERS":
                message = res.getString(R.string.live_force_offline_others);
                break;
            case "PORNOGRAPHIC":
                message = res.getString(R.string.live_force_offline_pornographic);
                break;
            case "SMOKING":
                message = res.getString(R.string.live_force_offline_smoking);
                break;
            case "SWINDLE":
                message = res.getString(R.string.live_force_offline_others);
                break;
            case "VIOLENCE":
                message = res.getString(R.string.live_force_offline_violence);
                break;
            default:
                message = res.getString(R.string.live_force_offline_others);
                break;
        }
        showRemindDialog(message, Boolean.valueOf(true));
    }

    @Override
    public void onNetworkActive() {
        super.onNetworkActive();
        LogUtils.logDebug(LOG_TAG, "onNetworkActive!!!!!!!!");
        // When the network comes back, room detail is fetched again and the union manager is told.
        subscribeRoomStatus();
        if (unionPresenter != null) {
            unionPresenter.onNetworkActive();
        }
    }

    @Override
    public void onRetry(int type) {
        // Type 1 rejoins the chat group after 3 s if groupId is known. Type 2 waits 2 s, asks
        // whether the room is alive, and restarts the pusher unless the error is ROOM_CLOSED,
        // which ends the live.
        switch (type) {
            case 1:
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!TextUtils.isEmpty(groupId)) {
                            ChatRoomManager.getInstance().joinGroup(groupId);
                        }
                    }
                }, 3000L);
                break;
            case 2:
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        LiveRoomApi.checkRoomAlive(roomId, new NetworkManager.ErrorCallback() {
                            @Override
                            public void onComplete() {
                                restartPusherNow();
                            }

                            @Override
                            public void onError(int errorCode, String errorInfo) {
                                if ("ROOM_CLOSED".equals(errorInfo)) {
                                    closeLive(getString(R.string.live_close_tip));
                                } else {
                                    restartPusherNow();
                                }
                            }
                        });
                    }
                }, 2000L);
                break;
            default:
                break;
        }
    }

    @Override
    public void onErrorConfirmed(int type) {
        // Final failure after retries: type 1 closes with the create-room failure text, type 2
        // forces a network-error dialog.
        switch (type) {
            case 1:
                closeLive(getString(R.string.publish_create_room_failed));
                break;
            case 2:
                showRemindDialog(getString(R.string.app_network_error), Boolean.valueOf(true));
                break;
            default:
                break;
        }
    }

    private void restartPusherNow() {
        TXLivePusher pusher = getLivePusher();
        // The listener is detached while stopping, so stop events do not reach onPushEvent, then
        // reattached before restarting on the same pushUrl.
        if (pusher != null && !TextUtils.isEmpty(pushUrl)) {
            pusher.setPushListener(null);
            pusher.stopPusher();
            pusher.setPushListener(this);
            pusher.startPusher(pushUrl);
        }
    }

    private void subscribeRoomStatus() {
        // Needs roomId. Each call makes a single fetch; nextPoll is not used here.
        if (TextUtils.isEmpty(roomId)) {
            return;
        }
        if (roomPollCallback == null) {
            roomPollCallback = new LiveRoomApi.RoomDetailCallback() {
                @Override
                public void onSuccess(RoomBean roomBean, long nextPoll) {
                    if (roomBean != null && SystemHelper.isActivityAlive(LivePublisherActivity.this)) {
                        boolean isLiveDialogAdded = liveEndDialog != null && liveEndDialog.isAdded();
                        // A CLOSED room ends the live unless the summary is already showing;
                        // otherwise the member, heart and diamond counts are updated.
                        if (RoomBean.RoomStatus.CLOSED.getType().equals(roomBean.getStatus())
                                && !isLiveDialogAdded) {
                            closeLive(getString(R.string.live_close_tip));
                            return;
                        }
                        if (livePresenter != null) {
                            livePresenter.setMemberCount((long) roomBean.getMemberNum());
                            livePresenter.setHeartCount(roomBean.getHeartCount());
                            livePresenter.setTotalDiamondCount(roomBean.getAnchorDiamondNum());
                        }
                    }
                }

                @Override
                public void onError(int errorCode) {
                }
            };
        }
        LiveRoomApi.getRoomDetail(roomId, roomPollCallback);
    }

    private void scheduleRobotPraise(UserLiveSettings robot) {
        final UserInfo entry = new UserInfo(robot.getId2(), robot.getName(), robot.getAvatar(),
                robot.getLevel());
        // The praise is sent 30 s later, only if the robot's praise switch is on, and reported
        // with the robot and anchor ids.
        if (robot.isPraiseOn()) {
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ChatRoomManager.getInstance().sendChatWithUser("praise_first_send", entry);
                    FirehoseReporter.reportPraise(1, roomId, entry.getUserId(), userId);
                }
            }, 30000L);
        }
    }

    private void scheduleRobotSpeech(final UserLiveSettings robot) {
        final UserInfo entry = new UserInfo(robot.getId2(), robot.getName(), robot.getAvatar(),
                robot.getLevel());
        // Robot speech is posted 90 s later, only when its speak switch is on.
        if (robot.isSpeakOn()) {
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ChatRoomManager.getInstance().sendPublicMessageWithUser(robot.getSpeechContent(), entry);
                    FirehoseReporter.reportSpeech(1, roomId, entry.getUserId(), userId);
                }
            }, 90000L);
        }
    }

    public void playGiftEffect(GiftInfo gift) {
        // Gift effects apply only with LivePushController2.
        if (pusherController != null && pusherController instanceof LivePushController2) {
            ((LivePushController2) pusherController).applyEffect(gift);
        }
    }

    public void setPagerMovable(boolean movable) {
        if (livePager != null) {
            // Landscape never allows horizontal swiping, whatever is passed.
            livePager.setCanMoved(!SystemHelper.isLandscape(this) && movable);
        }
    }

    public void setBottomVisibility(int visibility) {
        if (mainPageLayout != null) {
            mainPageLayout.setBottomLayoutVisibility(visibility);
        }
    }

    protected void updateLinkMicDuration(long seconds) {
        if (livePushPresenter != null) {
            livePushPresenter.updateDuration(seconds);
        }
    }

    public void updateUnionDuration(long seconds) {
        if (unionPresenter != null) {
            unionPresenter.updateDuration(seconds);
        }
    }

    public void takeScreenshot() {
        EventTracker.getCenter().track(new EventTracker.AnalyticsEvent("c000_live_screenshot"));
        // ScreenShotter is created on first use.
        if (screenshotHelper == null) {
            screenshotHelper = new ScreenShotter(this);
        }
        // On the interaction page, the capture is saved as-is; the counter and toast are posted to
        // mainHandler.
        if (layoutMode == 2) {
            screenshotHelper.capture(new ScreenShotter.CaptureListener() {
                @Override
                public void onCaptured(Bitmap screenBitmap) {
                    if (BitmapUtils.saveBitmap(screenBitmap,
                            StoragePath.screenshotDir + System.currentTimeMillis() + "_share.jpg",
                            Bitmap.CompressFormat.JPEG)) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                livePresenter.incrementCounter("SCREENSHOT_COUNT");
                                ToastUtils.showToastRes(R.string.anchor_screen_snapshot_finish);
                            }
                        });
                    }
                }
            });
        } else {
            // On the full-screen page, the head view and screenshot button are hidden during the
            // capture and restored afterwards.
            headUserInfoView.setVisibility(View.GONE);
            snapshotView.setVisibility(View.GONE);
            screenshotHelper.capture(new ScreenShotter.CaptureListener() {
                @Override
                public void onCaptured(final Bitmap screenBitmap) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                headUserInfoView.setVisibility(View.VISIBLE);
                                snapshotView.setVisibility(View.VISIBLE);
                                watermarkView.setAnchorName(userId);
                                watermarkView.setmAnchorIdTextView("ID:" + userId);
                                if (screenBitmap == null) {
                                    return;
                                }
                                // The watermark shows the anchor id and is drawn over the capture
                                // at 10 dp, 110 dp before saving. A null capture stops right after
                                // the views are restored. Any Error thrown in this block is
                                // caught.
                                Bitmap watermarkBitmap = BitmapUtils.captureView(watermarkView);
                                if (BitmapUtils.saveBitmap(BitmapUtils.composeWithOverlay(screenBitmap, watermarkBitmap,
                                        new Paint(), ScreenUtil.dipToPx(10.0F), ScreenUtil.dipToPx(110.0F)),
                                        StoragePath.screenshotDir + System.currentTimeMillis() + "_share.jpg",
                                        Bitmap.CompressFormat.JPEG)) {
                                    livePresenter.incrementCounter("SCREENSHOT_COUNT");
                                    ToastUtils.showToastRes(R.string.anchor_screen_snapshot_finish);
                                }
                            } catch (Error e) {
                            }
                        }
                    });
                }
            });
        }
    }

    private void showGameBackgroundTip() {
        // Only the game controller has resumeScreenPush.
        if (pusherController != null && pusherController instanceof LivePushController) {
            ((LivePushController) pusherController).resumeScreenPush();
        }
    }

    // reminds at the first minute and then every five minutes while a game live is in the background
    private boolean shouldShowBackgroundTip() {
        // For example, 60, 300 and 600 pass the time check while 120 does not; the tip then also
        // needs wasStopped in a game room.
        if (livingSeconds != 60L && livingSeconds % 300L != 0L) {
            return false;
        }
        return wasStopped && isGameRoom();
    }

    private void onLiveSecondTick(long seconds) {
        // Every full minute the game controller records the live time, for example at 120 s.
        if (seconds % 60L == 0L && pusherController != null && pusherController instanceof LivePushController) {
            ((LivePushController) pusherController).saveLastGameTime(seconds);
        }
    }

    public LivePushController getGameLiveController() {
        return pusherController != null && pusherController instanceof LivePushController
                ? (LivePushController) pusherController : null;
    }

    private void startGameFloatWindow() {
        // No float window for the generic game id.
        if (pusherController != null && pusherController instanceof LivePushController
                && !"game.live.others".equals(gameId)) {
            ((LivePushController) pusherController).showGameDialog();
        }
    }

    public void scheduleGameNoticeClear(int seconds) {
        // Replaces any pending clear; for example, 5 gives 5000 ms.
        mainHandler.removeCallbacks(clearGameNoticeTask);
        mainHandler.postDelayed(clearGameNoticeTask, seconds * 1000);
    }

    @Override
    public void onLinkMicRequest(String s1, String s2, String s3, String s4, String s5) {
        // Link-mic events are forwarded unchanged when the manager exists.
        if (livePushPresenter != null) {
            livePushPresenter.onLinkMicRequest(s1, s2, s3, s4, s5);
        }
    }

    @Override
    public void onLinkMicStateChanged(String state, int detail, String description, String targetId) {
        if (livePushPresenter != null) {
            livePushPresenter.onLinkMicStateChanged(state, detail, description, targetId);
        }
    }

    @Override
    public void onLinkMicAccepted(String s1, String s2, String s3) {
        if (livePushPresenter != null) {
            livePushPresenter.onLinkMicAccepted(s1, s2, s3);
        }
    }

    @Override
    public void onLinkMicCanceled(String s1) {
        if (livePushPresenter != null) {
            livePushPresenter.onLinkMicCanceled(s1);
        }
    }

    @Override
    public void onLinkMicRefused(String s1, String s2) {
        if (livePushPresenter != null) {
            livePushPresenter.onLinkMicRefused(s1, s2);
        }
    }

    @Override
    public void onLinkMicMuteChanged(String s1, boolean muted) {
        if (livePushPresenter != null) {
            livePushPresenter.onLinkMicMuteChanged(s1, muted);
        }
    }

    @Override
    public void onLinkMicEnded(String s1) {
        if (livePushPresenter != null) {
            livePushPresenter.onLinkMicEnded(s1);
        }
    }

    @Override
    public void onMuteCommand(String s1, String data) {
        if (TextUtils.isEmpty(data)) {
            return;
        }
        // data is "userId&nickName"
        String[] parts = data.split("&");
        // One part means the id doubles as the nick. Any other count leaves the id empty, and
        // muteUser then ignores it; for example, "a&b&c" gives 3 parts.
        String targetId = "";
        String targetNick = "xx";
        if (parts != null && parts.length == 2) {
            targetId = parts[0];
            targetNick = parts[1];
        } else if (parts != null && parts.length == 1) {
            targetId = parts[0];
            targetNick = targetId;
        }
        muteUser(targetId, targetNick);
    }

    @Override
    public void onUnionInvite(String s1, String s2, String s3, int state) {
        // Open union and sound dialogs close before the invite is handled.
        if (groupDialog != null && groupDialog.isAdded()) {
            groupDialog.dismiss();
        }
        if (soundEffectDialog != null && soundEffectDialog.isAdded()) {
            soundEffectDialog.dismiss();
        }
        if (unionPresenter != null) {
            unionPresenter.onUnionInvite(s1, s2, s3, state);
        }
    }

    @Override
    public void onUnionAccepted(String s1, String s2, int score, String s3, String s4, String s5) {
        if (unionPresenter != null) {
            unionPresenter.onUnionAccepted(s1, s2, score, s3, s4, s5);
        }
    }

    @Override
    public void onUnionRefused(String s1, String s2) {
        if (unionPresenter != null) {
            unionPresenter.onUnionRefused(s1, s2);
        }
    }

    @Override
    public void onUnionCanceled(String s1, String s2) {
        if (unionPresenter != null) {
            unionPresenter.onUnionCanceled(s1, s2);
        }
    }

    @Override
    public void onUnionScoreUpdate(String s1, long score) {
        if (unionPresenter != null) {
            unionPresenter.onUnionScoreUpdate(s1, score);
        }
    }

    public final boolean postDelayedOnMain(Runnable runnable, long delayMillis) {
        return mainHandler.postDelayed(runnable, delayMillis);
    }

    public final void removeCallbacksOnMain(Runnable runnable) {
        mainHandler.removeCallbacks(runnable);
    }

    public String getStreamKey() {
        return streamKey;
    }

    public String getPushServerIp() {
        if (roomInfoBean != null) {
            return roomInfoBean.getPlayFlvUrl();
        }
        return "";
    }

    public String getGroupId() {
        return groupId;
    }

    public ViewGroup getMainContainer() {
        return videoView;
    }

    public String getRoomId() {
        return roomId;
    }

    private void showConnectDialog(MenuMoreDialog.MenuItem item) {
        final CustomDialog dialog = new CustomDialog(this);
        dialog.show();
        // The tip depends on the current switch, and confirming asks the server for the opposite
        // value.
        String tips = getString(isConnectEnabled
                ? R.string.anchor_link_mic_close_tips
                : R.string.anchor_link_mic_open_tips);
        dialog.addTitleAndMessage(getString(R.string.live_remind), tips);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setPositiveButtonRes(R.string.confirm, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (connectCallback == null) {
                    connectCallback = new NetworkManager.ErrorCallback() {
                        @Override
                        public void onComplete() {
                            // The local switch flips only after the server accepts; the menu icon
                            // and a room message follow.
                            isConnectEnabled = !isConnectEnabled;
                            EventTracker.getCenter().track(new EventTracker.AnalyticsEvent("s000_connect_switch")
                                    .putValue(isConnectEnabled ? "0" : "1"));
                            if (item != null) {
                                item.setIcon(isConnectEnabled
                                        ? R.drawable.ic_live_connect
                                        : R.drawable.ic_live_disconnect);
                            }
                            LogUtils.logDebug(LOG_TAG,
                                    isConnectEnabled ? "\u5f00\u542f\u8fde\u9ea6" : "\u5173\u95ed\u8fde\u9ea6");
                            ChatRoomManager.getInstance().sendLinkMicSwitch(isConnectEnabled);
                        }

                        @Override
                        public void onError(int errorCode, String errorInfo) {
                            ToastUtils.showToastRes(R.string.fail);
                        }
                    };
                }
                AnchorApi.setLinkMicSwitch(!isConnectEnabled, connectCallback);
            }
        });
        dialog.setNegativeButtonRes(R.string.cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    private void unmuteUser(String targetId) {
        if (TextUtils.isEmpty(targetId)) {
            return;
        }
        // The unmute is sent even if the id is not listed. The stored mute time is removed, so
        // loadDisabledSpeakers forgets the user.
        LiveC2CMsgManager.getInstance().sendUnmuteMessage(targetId);
        if (disabledSpeakUsers != null && disabledSpeakUsers.contains(targetId)) {
            disabledSpeakUsers.remove(targetId);
        }
        PrefsHelper.getInstance("sp_publish_disable_speak").remove(new String[]{targetId});
    }

    public void blockUser(String targetId) {
        if (TextUtils.isEmpty(targetId)) {
            return;
        }
        // The direct block message goes out only after the server confirms the block.
        blockUserCallback = new NetworkManager.ErrorCallback() {
            @Override
            public void onComplete() {
                LogUtils.logDebug(LOG_TAG, "Block User Success!");
                LiveC2CMsgManager.getInstance().sendBlockMessage(targetId);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                LogUtils.logDebug(LOG_TAG, "Block User Failed! errorCode = " + errorCode);
            }
        };
        FollowApi.setBlackUser(true, targetId, blockUserCallback);
    }

    public void kickUser(String targetId, String targetKey, String targetNick) {
        // Needs both id and key: the room gets "key&nick", and the user gets a direct kick
        // message.
        if (!TextUtils.isEmpty(targetId) && !TextUtils.isEmpty(targetKey)) {
            ChatRoomManager.getInstance().sendKickNotice(targetKey + "&" + targetNick);
            LiveC2CMsgManager.getInstance().sendKickMessage(targetId, targetKey);
        }
    }

    public void handleLinkMicUser(UserInfo user, boolean flag) {
        if (livePushPresenter != null) {
            livePushPresenter.onApplyUser(user, flag);
        }
    }

    public void scheduleRoomReport() {
        if (livePresenter != null) {
            livePresenter.refreshRoomInfo();
        }
    }

    public boolean isAdministrator(String targetId) {
        if (livePresenter != null) {
            return livePresenter.isAdministrator(targetId);
        }
        return false;
    }

    public boolean isLinkMicEnabled() {
        return isConnectEnabled;
    }

    public boolean hasBlockingDialog() {
        // A showing group dialog counts as blocking; otherwise the union manager decides.
        boolean unionDialogShowing = unionPresenter.isDialogShowing();
        return groupDialog != null && groupDialog.isAdded() ? true : unionDialogShowing;
    }

    public boolean canShowConnect() {
        // True only when the link-mic manager is ready and no group or union dialog is showing.
        return livePushPresenter != null && livePushPresenter.isLinkMicReady() && !hasBlockingDialog();
    }

    public String getUnionRejectReason() {
        // Checked in this order and the first match wins; null means an invite can be accepted.
        // Busy interactions (link mic, link-mic manager, union) give the interact reason before
        // the landscape, closing and click checks.
        if (livePresenter != null && livePresenter.isLinkMicActive()) {
            return "union_reject_reason_interact";
        }
        if (livePushPresenter != null && !livePushPresenter.isIdle()) {
            return "union_reject_reason_interact";
        }
        if (unionPresenter != null && !unionPresenter.isIdle()) {
            return "union_reject_reason_interact";
        }
        if (isLandscapeLive()) {
            return "union_reject_reason_landscape_live";
        }
        if (liveEndDialog != null && liveEndDialog.isAdded()) {
            return "union_reject_reason_close_live";
        }
        if (groupDialog != null && !groupDialog.canAccept()) {
            return "union_reject_reason_click";
        }
        return null;
    }

    public void cancelUnionInvite() {
        if (unionPresenter != null) {
            unionPresenter.cancelInvite();
        }
    }

    public void updateUnionPair(LiveRoomSummary left, LiveRoomSummary right) {
        if (unionPresenter != null) {
            unionPresenter.checkRoomAndStart(left, right);
        }
    }

    public void forwardUnionFlag(boolean sendFinishMessage, String reason) {
        if (unionPresenter != null) {
            unionPresenter.stopUnionLive(sendFinishMessage, reason);
        }
    }

    public void forwardUnionInvite(String s) {
        if (unionPresenter != null) {
            unionPresenter.sendInvite(s);
        }
    }

    public void forwardUnionNotice(String s) {
        if (unionPresenter != null) {
            unionPresenter.acceptInvite(s);
        }
    }

    public void forwardUnionAck(String s, String s1) {
        if (unionPresenter != null) {
            unionPresenter.endUnionByPeer(s, s1);
        }
    }

    public void forwardUnionUpdate(String s, String s1) {
        if (unionPresenter != null) {
            unionPresenter.declineInvite(s, s1);
        }
    }

    public void setUnionState(boolean b, boolean b1, String s) {
        if (unionPresenter != null) {
            unionPresenter.reportUnionClose(b, b1, s);
        }
    }

    public void setUnionEnabled(boolean enabled) {
        // Passes enabled, false and an empty string to reportUnionClose.
        setUnionState(enabled, false, "");
    }

    public void forwardUnionClose(String s) {
        if (unionPresenter != null) {
            unionPresenter.startUnionWithMode(s);
        }
    }

    public void forwardUnionStatus(boolean isValid, String endTime) {
        if (unionPresenter != null) {
            unionPresenter.stopUnionLive(isValid, endTime);
        }
    }

    public boolean isUnionActive() {
        return unionPresenter != null && unionPresenter.isUnionActive();
    }

    public void setUnionMode(int timeMinutes) {
        if (unionPresenter != null) {
            unionPresenter.setCountdownMinutes(timeMinutes);
        }
    }

    public void resetUnionState() {
        if (unionPresenter != null) {
            unionPresenter.clearCountdown();
        }
    }

    public synchronized void updateUnionInfo(PkSession result) {
        if (unionPresenter != null) {
            unionPresenter.showUnionResult(result);
        }
    }

    public void endUnionSession() {
        if (unionPresenter != null) {
            unionPresenter.showWaitDialog();
        }
    }

    @Override
    public void onInputShown() {
    }

    @Override
    public void onRoomActivityFailed(int errorCode, String errorMessage, ActivityRewards activityRewards) {
    }

    @Override
    public void onStateChangedLocal(String typeName, boolean result) {
    }

    @Override
    public void onGuideFinished() {
    }

    @Override
    public void onMessageError(int errorCode, String errorMessage) {
    }

    @Override
    public void onLinkMicCountdown(String s1, int seconds) {
    }

    @Override
    public void onStickerDoubleTapped(Sticker sticker) {
    }

    @Override
    public void onUnionStart(String s1, String s2) {
    }

    @Override
    public void onUnionStop(String s1, String s2) {
    }

    @Override
    public void onUnionSync(String s1, String s2) {
    }

    @Override
    public void onLinkMicTimeout(String s1) {
    }

    @Override
    public void onLinkMicBusy(String s1) {
    }

    public void onEmptyMessage(UserInfo userInfo, String data) {
    }

    private class PraiseUploadTask extends TimerTask {
        @Override
        public void run() {
            // Runs on the praise thread. It takes the pending count, clears it in the presenter
            // and uploads it as an int; a count of zero or less sends nothing, and without roomId
            // nothing is uploaded.
            if (livePresenter != null) {
                pendingPraiseCount = livePresenter.getPendingPraiseCount();
                if (pendingPraiseCount <= 0L) {
                    return;
                }
                livePresenter.clearPendingPraise();
                if (!TextUtils.isEmpty(roomId)) {
                    LiveRoomApi.uploadPraise(roomId, (int) pendingPraiseCount, praiseUploadCallback);
                }
            }
        }
    }

    private class RobotPullTask extends TimerTask {
        @Override
        public void run() {
            // Asks for 2 to 4 robots: nextInt(3) gives 0 to 2, plus 2.
            if (!TextUtils.isEmpty(roomId)) {
                LiveRoomApi.requestRobots(roomId, random.nextInt(3) + 2, LivePublisherActivity.this);
            }
        }
    }

    private class PushTimerTask extends TimerTask {
        @Override
        public void run() {
            // Runs once a second on the timer thread; UI work goes through runOnUiThread.
            ++livingSeconds;
            // Once a minute the IM connection state and the chat sent and received counts are
            // reported.
            if (livingSeconds % 60L == 0L) {
                FirehoseReporter.reportMonitor(0, "monitor publisher im : " + ImManager.isConnected(), roomId,
                        "im_monitor", ChatRoomManager.getInstance().getReceivedCount(),
                        ChatRoomManager.getInstance().getSentCount());
            }
            // Each link-mic minute advances three task progresses; the presenter refreshes if any
            // of them returns true.
            if (livePresenter.isLinkMicActive()) {
                ++linkMicTicks;
                ++linkMicTotalTicks;
                updateLinkMicDuration((long) linkMicTotalTicks);
                if (linkMicTicks % 60 == 0) {
                    boolean firstTime = ActTaskManager.getInstance().incrementProgress("LINK_MIC_FIRSTLY_TIME");
                    boolean accumulate = ActTaskManager.getInstance().incrementProgress("LINK_MIC_ACCUMULATE_TIME");
                    boolean timeAndCount = ActTaskManager.getInstance().incrementLimitedProgress("LINK_MIC_TIME_AND_COUNT");
                    if (firstTime || accumulate || timeAndCount) {
                        livePresenter.refreshTaskProgress();
                    }
                }
            } else {
                // After the link mic ends, both counters zero and two task progresses reset.
                if (linkMicTicks != 0) {
                    linkMicTicks = 0;
                }
                if (linkMicTotalTicks != 0) {
                    linkMicTotalTicks = 0;
                    ActTaskManager.getInstance().resetProgress("LINK_MIC_FIRSTLY_TIME");
                    ActTaskManager.getInstance().resetProgress("LINK_MIC_TIME_AND_COUNT");
                }
            }
            if (unionPresenter != null) {
                unionPresenter.onTimerTick();
            }
            // Living minutes advance only between onStart and onStop.
            if (isLiving) {
                livingTimeTicks++;
                if (livingTimeTicks % 60 == 0) {
                    boolean firstTime = ActTaskManager.getInstance().incrementProgress("LIVING_FIRSTLY_TIME");
                    boolean accumulate = ActTaskManager.getInstance().incrementCachedProgress("LIVING_ACCUMULATE_TIME");
                    boolean timeAndCount = ActTaskManager.getInstance().incrementLimitedProgress("LIVING_TIME_AND_COUNT");
                    if (firstTime || accumulate || timeAndCount) {
                        livePresenter.refreshTaskProgress();
                    }
                }
            }
            // User experience is granted every 10 minutes from 600 to 7200 s, 12 grants in all;
            // anchor experience continues to 14400 s, 24 grants.
            if (livingSeconds >= 600L && livingSeconds <= 7200L && livingSeconds % 600L == 0L) {
                UserApi.addExperience(ExperienceType.OPEN_LIVE_ROOM, null);
            }
            if (livingSeconds >= 600L && livingSeconds <= 14400L && livingSeconds % 600L == 0L) {
                AnchorApi.addExperience(ExperienceType.OPEN_LIVE_ROOM, null);
            }
            // The living time is shown only while the income page is the current page.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (verticalPager.getCurrentItem() == 0 && incomeInfoLayout != null) {
                        incomeInfoLayout.setLivingTime(TimeUtils.formatDuration(livingSeconds));
                    }
                }
            });
            if (shouldShowBackgroundTip()) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showGameBackgroundTip();
                    }
                });
            }
            // At exactly 300 s, a game live that has never been stopped closes itself with no
            // toast text.
            if (livingSeconds == 300L && isGameRoom() && !pausedInBackground) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        closeLive((String) null);
                    }
                });
            }
            // Also records game time at full minutes through the game controller.
            onLiveSecondTick(livingSeconds);
        }
    }
}
