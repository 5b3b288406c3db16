/*
 * Plays one live room at a time for a viewer. The room comes either as a bean in the intent or as
 * an id that getRoomDetail resolves through onSuccess; either way enterRoom counts the viewer,
 * joins the chat group and starts the loading view and the stream. Player events, chat commands
 * and group state come back through the listener interfaces and drive the loading view, the
 * presenter and the end page. switchRoom and finish both go through leaveRoom; switchRoom then
 * resets the per-room fields and fetches the next room.
 */
package com.cs.glive.activity;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cs.glive.R;
import com.cs.glive.api.LiveRoomApi;
import com.cs.glive.app.capture.ui.SharePreviewDialog;
import com.cs.glive.app.linkmic2.LinkMicPlayMainManager;
import com.cs.glive.app.live.LiveCommonPresenter;
import com.cs.glive.app.live.LiveHelper;
import com.cs.glive.app.live.RateLimiter;
import com.cs.glive.app.live.adapter.ViewPagerAdapter;
import com.cs.glive.app.live.bean.GiftInfo;
import com.cs.glive.app.live.bean.RoomBean;
import com.cs.glive.app.live.bean.StreamUrl;
import com.cs.glive.app.live.bean.UnionLiveInfo;
import com.cs.glive.app.live.bean.UserInfo;
import com.cs.glive.app.live.bean.linkmic.LinkMicRoomBean;
import com.cs.glive.app.live.bean.payload.ExitRoomInfo;
import com.cs.glive.app.live.bean.payload.UnionLiveResult;
import com.cs.glive.app.live.contract.FollowStateListener;
import com.cs.glive.app.live.listener.StateListener;
import com.cs.glive.app.live.view.ExpandVideoLayout;
import com.cs.glive.app.live.view.LivePlayMainPageLayout;
import com.cs.glive.app.live.view.LiveViewPager;
import com.cs.glive.app.live.view.PlayerEndPageView;
import com.cs.glive.dialog.GiftDialog;
import com.cs.glive.manager.ChatRoomManager;
import com.cs.glive.manager.ReportManager;
import com.cs.glive.network.NetworkManager;
import com.cs.glive.presenter.gift.GiftContract;
import com.cs.glive.presenter.gift.GiftPresenterImpl;
import com.cs.glive.utils.DeviceInfo;
import com.cs.glive.utils.FullScreenHelper;
import com.cs.glive.utils.LogUtils;
import com.cs.glive.utils.ToastUtils;
import com.tencent.TIMMessage;
import com.tencent.rtmp.ITXLivePlayListener;
import com.tencent.rtmp.TXLivePlayer;

import java.util.ArrayList;
import java.util.List;

/**
 * The viewer's room: plays the room's stream, joins its chat group, and hosts the room's common
 * views through LiveCommonPresenter. Started by launch() from every list, card and notice that
 * opens a room.
 */
public class LivePlayerActivity extends BaseAppCompatActivity implements View.OnClickListener,
        LiveCommonPresenter.OnRootClickListener, GiftContract.GiftPresenter, StateListener,
        ChatRoomManager.ChatMessageListener, ITXLivePlayListener, LiveRoomApi.RoomDetailCallback,
        FollowStateListener {

    private static final String TAG = "LivePlayerActivity";
    private static final String EXTRA_ROOM = "extra_room";
    private static final String EXTRA_ROOM_ID = "extra_room_id";
    private static final String EXTRA_SOURCE = "extra_source";
    private static final String EXTRA_FROM_LIST = "extra_from_list";
    /**
     * Delay before hideControlsTask runs; each scheduleHideControls call restarts it.
     */
    private static final long HIDE_CONTROLS_DELAY = 5000L;

    /**
     * How far the header, the barrage, the chat list and the weekly-star entrance move away while
     * the controls are hidden; set from the screen in onCreate.
     */
    public static float HEADER_OFFSET;
    public static float barrageOffset;
    public static float messageOffset;
    public static float weeklyStarOffset;

    /**
     * Public flags that other views of the room read and set; isPaused follows onResume and
     * onPause.
     */
    public boolean isPaused;
    public boolean videoPaused;
    public boolean linkMicConnected;
    public boolean anchorLinkMicEnabled = true;
    public boolean unionMode;
    public boolean statusBarTransparent;
    public boolean barrageHidden;

    private LiveCommonPresenter presenter;
    private GiftContract.GiftView giftView;
    private LinkMicPlayMainManager linkMicManager;
    private ChatRoomManager chatRoomManager;
    /**
     * Carries the hide-controls task and whatever other views post through postOnMainDelayed;
     * finish clears all of it.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Rect visibleFrame = new Rect();

    private ViewGroup rootLayout;
    private ViewGroup videoContainer;
    private ExpandVideoLayout videoLayout;
    private LiveViewPager viewPager;
    private LivePlayMainPageLayout mainPageLayout;
    private View headUserInfoView;
    private RelativeLayout contentLayout;
    private View loadingView;
    private ImageView loadingImage;
    private ImageView blurBackground;
    private PlayerEndPageView endPageView;
    private TXLivePlayer linkMicPlayer;
    private PhoneStateListener phoneListener;
    /**
     * Created on the first like and kept for the life of the activity.
     */
    private RateLimiter rateLimiter;

    private RoomBean room;
    private String roomId;
    private String source;
    private String playUrl;
    private boolean endPageShown;
    private boolean controlsHidden;
    private boolean chatMuted;
    private boolean slideEnabled = true;
    private boolean anniversaryEntranceEnabled;
    /**
     * Stays -1 until the first playing event; watch time counts from then, so a room that never
     * played reports 0 seconds.
     */
    private long playStartTime = -1;
    private int praiseCount;

    /**
     * One instance, so removeCallbacks can cancel a hide that is still pending.
     */
    private final Runnable hideControlsTask = new Runnable() {
        @Override
        public void run() {
            hideControls();
        }
    };

    /**
     * Opens a room from its bean, or from its id alone when no bean is at hand (the room is then
     * fetched). fromList tells that the room came from a list the user scrolled.
     */
    public static void launch(Context context, RoomBean room, String roomId, String source, boolean fromList) {
        // A call with neither a bean nor an id does nothing.
        if (context == null || (room == null && TextUtils.isEmpty(roomId))) {
            return;
        }
        Intent intent = new Intent(context, LivePlayerActivity.class);
        if (room != null) {
            intent.putExtra(EXTRA_ROOM, room);
        }
        // When both are given, the bean's own id wins over the id argument.
        intent.putExtra(EXTRA_ROOM_ID, room != null ? room.getRoomId() : roomId);
        intent.putExtra(EXTRA_SOURCE, source);
        intent.putExtra(EXTRA_FROM_LIST, fromList);
        // A context that is not an activity, such as the application, needs a new task to start an
        // activity.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The platform requires the window feature to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_live_player);
        statusBarTransparent = FullScreenHelper.enableTransparentStatusBar(this);

        float density = getResources().getDisplayMetrics().density;
        // Offsets are dp values scaled to pixels: at density 3 the header moves -240 px and the
        // chat list 720 px. Being static, they hold the values set by the most recently created
        // screen.
        HEADER_OFFSET = -80 * density;
        barrageOffset = 160 * density;
        messageOffset = 240 * density;
        weeklyStarOffset = -120 * density;

        // Null when launched with an id only, which sends onCreate to the room fetch below.
        room = (RoomBean) getIntent().getSerializableExtra(EXTRA_ROOM);
        roomId = getIntent().getStringExtra(EXTRA_ROOM_ID);
        source = getIntent().getStringExtra(EXTRA_SOURCE);

        presenter = new LiveCommonPresenter(this, LiveCommonPresenter.LiveType.PLAYER);
        presenter.setOnRootClickListener(this);
        giftView = new GiftPresenterImpl(this, false);
        chatRoomManager = ChatRoomManager.getInstance();
        chatRoomManager.setMessageListener(this);
        linkMicManager = new LinkMicPlayMainManager(this);

        initViews();
        initVideoView();
        if (room != null) {
            enterRoom();
        } else {
            // The answer arrives later at onSuccess or onError; until then room is null and the
            // room getters return empty strings or false.
            LiveRoomApi.getRoomDetail(roomId, this);
        }
    }

    private void initViews() {
        rootLayout = (ViewGroup) findViewById(android.R.id.content);
        viewPager = (LiveViewPager) findViewById(R.id.viewpager);
        headUserInfoView = findViewById(R.id.layout_head_userinfo);
        contentLayout = (RelativeLayout) findViewById(R.id.live_content);
        blurBackground = (ImageView) findViewById(R.id.player_blur_bg);
        loadingView = findViewById(R.id.live_loading);
        loadingImage = (ImageView) findViewById(R.id.loading_image);
        // Built in code and passed to the presenter together with the header, so the presenter
        // owns both before the pager shows them.
        mainPageLayout = new LivePlayMainPageLayout(this, presenter, LiveCommonPresenter.LiveType.PLAYER);
        presenter.attachViews(mainPageLayout, headUserInfoView);

        List<View> pages = new ArrayList<>();
        pages.add(LayoutInflater.from(this).inflate(R.layout.live_full_screen_layout, null));
        pages.add(mainPageLayout);
        viewPager.setAdapter(new ViewPagerAdapter(pages));
        // Opens on page 1, the controls; page 0 is the bare full-screen layout the user can swipe
        // to.
        viewPager.setCurrentItem(1);
        viewPager.setCanMoved(true);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Swiping to the bare page closes any popup left open on the controls page.
                if (position == 0 && mainPageLayout.isPopupShowing()) {
                    mainPageLayout.dismissPopup();
                }
            }
        });
        // Touches that start on the header do not swipe the pager.
        addViewPagerConflictView(headUserInfoView);
    }

    private void initVideoView() {
        // Re-inflating first removes the older container, so only one video container sits in the
        // root.
        if (videoContainer != null) {
            rootLayout.removeView(videoContainer);
        }
        videoContainer = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.live_play_video_layout, null);
        // Index 0 places the video beneath the pager and the rest of the content.
        rootLayout.addView(videoContainer, 0, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        videoLayout = (ExpandVideoLayout) findViewById(R.id.video_view);
        videoLayout.setLogDisabled(true);
        videoLayout.setPlayListener(this);
    }

    /**
     * The room is known: the presenter shows its anchor and title, the server counts the viewer,
     * the chat group is joined and the stream played.
     */
    private void enterRoom() {
        roomId = room.getRoomId();
        // Shared marker of the room being watched; finish resets it to an empty string.
        LiveHelper.currentPlayRoomId = roomId;
        presenter.setRoomInfo(roomId, room.getAnchorId(), room.getAnchorName());
        presenter.setMemberCount(room.getMemberNum());
        presenter.setHeartCount(room.getHeartCount());
        // The viewer is counted, the group joined and the stream started here; leaveRoom undoes
        // each of these for the same room.
        LiveRoomApi.joinOrLeaveRoom(roomId, true, null);
        chatRoomManager.setMessageListener(this);
        chatRoomManager.joinGroup(room.getGroupId());
        startPlayLoading();
        startPlayback();
        // Registers only once per activity; rooms entered after switchRoom reuse the same
        // listener.
        startPhoneListener();
    }

    @Override
    public void onSuccess(RoomBean roomBean, long serverDate) {
        // A reply that arrives after the screen began closing is dropped.
        if (isFinishing()) {
            return;
        }
        room = roomBean;
        // A closed room goes straight to the end page without counting the viewer, joining the
        // group or playing.
        if (RoomBean.RoomStatus.CLOSED.name().equals(room.getStatus())) {
            showEndPage();
        } else {
            enterRoom();
        }
    }

    @Override
    public void onError(int code) {
        // Any fetch error, for the first room or one reached by switchRoom, closes the screen.
        ToastUtils.showToastRes(R.string.app_network_error);
        finish();
    }

    public void startPlayback() {
        if (room == null) {
            return;
        }
        // A URL already chosen, such as a switched stream or a link-mic URL, is kept; only an
        // empty one falls back to the room's FLV URL.
        if (TextUtils.isEmpty(playUrl)) {
            playUrl = room.getFlvUrl();
        }
        videoPaused = false;
        videoLayout.play(playUrl, false);
    }

    public void switchPlayUrl(StreamUrl streamUrl) {
        if (streamUrl != null && !TextUtils.isEmpty(streamUrl.getFlvUrl())) {
            playUrl = streamUrl.getFlvUrl();
            videoLayout.play(playUrl, true);
        }
    }

    public void stopCdnPlay() {
        videoLayout.stopPlay(false);
    }

    public void setVideoPaused(boolean paused) {
        videoPaused = paused;
        if (paused) {
            videoLayout.stopPlay(false);
        } else {
            // Resuming replays the current playUrl, which may differ from the room's own FLV URL.
            startPlayback();
        }
    }

    private void startPlayLoading() {
        loadingView.setVisibility(View.VISIBLE);
        blurBackground.setVisibility(View.VISIBLE);
        loadingImage.setImageResource(R.drawable.live_loading_animation);
        // The animation starts only if the resource inflates as an AnimationDrawable.
        if (loadingImage.getDrawable() instanceof AnimationDrawable) {
            ((AnimationDrawable) loadingImage.getDrawable()).start();
        }
    }

    public void stopPlayLoading() {
        if (loadingImage.getDrawable() instanceof AnimationDrawable) {
            ((AnimationDrawable) loadingImage.getDrawable()).stop();
        }
        loadingView.setVisibility(View.GONE);
        blurBackground.setVisibility(View.GONE);
    }

    @Override
    public void onPlayEvent(int event, Bundle bundle) {
        // Events 2004 and 2003 hide the loading view; only the first of them sets the watch-time
        // start.
        if (event == 2004 || event == 2003) {
            if (playStartTime < 0) {
                playStartTime = System.currentTimeMillis();
            }
            stopPlayLoading();
        } else if (event == 2006 || event == -2301) {
            stopPlayLoading();
            if (event == -2301) {
                ToastUtils.showToastRes(R.string.app_network_error);
            }
            showEndPage();
        } else if (event == 2007) {
            startPlayLoading();
        }
    }

    @Override
    public void onNetStatus(Bundle bundle) {
    }

    public void onStreamCutOff(String data) {
        LogUtils.logDebug(TAG, "stream cut off: " + data);
        showEndPage();
    }

    public void onLiveWarning(String data) {
        ToastUtils.showText(data);
    }

    /**
     * The live is over: the player stops and the end page shows the time watched and the
     * anchor, with the next rooms to go to.
     */
    public void showEndPage() {
        // Chat, player and group events can each end the room, and this guard keeps it to one end
        // page; switchRoom clears the guard.
        if (endPageShown) {
            return;
        }
        endPageShown = true;
        // Forces portrait before the page is laid over the content.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        videoLayout.stopPlay(true);
        endPageView = new PlayerEndPageView(this);
        // Whole seconds since the first playing event: a start 95,400 ms ago gives "95"; a room
        // that never played gives "0".
        long watched = playStartTime < 0 ? 0 : (System.currentTimeMillis() - playStartTime) / 1000L;
        endPageView.show(String.valueOf(watched), String.valueOf(presenter.getMemberCount()),
                room != null ? room.getHeadPic() : "", room != null ? room.getAnchorName() : "",
                getAnchorId(), isFollowingAnchor(), roomId, "");
        contentLayout.addView(endPageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // Raises the page above the other children of the content layout.
        endPageView.bringToFront();
    }

    /**
     * Leaves this room for another: the current one is left on the server and in the chat, and
     * the new one is fetched.
     */
    public void switchRoom(String newRoomId, String coverUrl) {
        // An empty id or the room already shown is ignored.
        if (TextUtils.isEmpty(newRoomId) || newRoomId.equals(roomId)) {
            return;
        }
        // Leaves before room is cleared, since leaveRoom takes the old room's ids and group from
        // the bean.
        leaveRoom();
        if (endPageView != null) {
            contentLayout.removeView(endPageView);
            endPageView = null;
        }
        endPageShown = false;
        // Cleared so startPlayback later picks the new room's URL rather than the old stream.
        playUrl = null;
        playStartTime = -1;
        room = null;
        roomId = newRoomId;
        presenter.reset();
        // Play resumes only when onSuccess reaches enterRoom; an error closes the screen instead.
        LiveRoomApi.getRoomDetail(newRoomId, this);
    }

    private void leaveRoom() {
        videoLayout.stopPlay(true);
        if (room != null) {
            LiveRoomApi.joinOrLeaveRoom(room.getRoomId(), false, null);
            // Watch time for the exit message, in whole seconds, computed the same way as on the
            // end page.
            long watched = playStartTime < 0 ? 0 : (System.currentTimeMillis() - playStartTime) / 1000L;
            chatRoomManager.exitRoom(new ExitRoomInfo(NetworkManager.getInstance().getUserId(), room.getRoomId(), watched));
            chatRoomManager.quitGroup(room.getGroupId(), null);
        }
    }

    public void closeWithRank(int rank, String anchorId, int from) {
        finish();
    }

    // ---- the controls: hidden after a while, shown again on a touch ----

    public void scheduleHideControls() {
        // Removing first makes repeated calls push the hide back rather than queue several hides.
        mainHandler.removeCallbacks(hideControlsTask);
        mainHandler.postDelayed(hideControlsTask, HIDE_CONTROLS_DELAY);
    }

    public void hideControls() {
        controlsHidden = true;
        presenter.setOverlayAlpha(0f);
    }

    public void showControls() {
        controlsHidden = false;
        presenter.setOverlayAlpha(1f);
        scheduleHideControls();
    }

    public void showControlsImmediately() {
        // Unlike showControls, this cancels any pending hide and schedules none, so the controls
        // stay until something hides them.
        mainHandler.removeCallbacks(hideControlsTask);
        controlsHidden = false;
        presenter.setOverlayAlpha(1f);
    }

    public void restoreControls() {
        // A touch reschedules only when the controls are hidden; while they show, the running
        // timer is left as it is.
        if (controlsHidden) {
            showControls();
        }
    }

    public void restoreControlsFull() {
        showControlsImmediately();
        setBottomBarVisibility(View.VISIBLE);
    }

    public void setBottomBarVisibility(int visibility) {
        mainPageLayout.setBottomLayoutVisibility(visibility);
    }

    public void setSlideEnabled(boolean enabled) {
        slideEnabled = enabled;
        viewPager.setCanMoved(enabled);
    }

    public int getScreenMode() {
        // 1 for requested landscape, 0 for any other requested orientation.
        return getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE ? 1 : 0;
    }

    public void setAnniversaryEntranceEnabled(boolean enabled) {
        anniversaryEntranceEnabled = enabled;
    }

    public void setUnionTransparent(boolean transparent, boolean animate) {
        // Hides the video by alpha only, so it keeps playing and keeps its layout.
        videoContainer.setAlpha(transparent ? 0f : 1f);
    }

    // ---- union live and link mic ----

    public void startUnionLive(UnionLiveInfo unionInfo) {
        unionMode = true;
        // Without a union URL the mode flag is still set but the stream is left unchanged.
        if (unionInfo != null && !TextUtils.isEmpty(unionInfo.getPlayFlvUrl())) {
            playUrl = unionInfo.getPlayFlvUrl();
            videoLayout.play(playUrl, true);
        }
    }

    public void stopUnionLive() {
        unionMode = false;
        // Clearing playUrl makes startPlayback return to the room's own FLV URL.
        playUrl = null;
        startPlayback();
    }

    public void hideUnionLive() {
        stopUnionLive();
    }

    public void onUnionLiveTimeout(UnionLiveResult result) {
        stopUnionLive();
    }

    public void onLinkMicOpened(String linkUrl, boolean opened) {
        if (opened && !TextUtils.isEmpty(linkUrl)) {
            // The link URL replaces playUrl, so later startPlayback calls keep playing it until a
            // union stop or a room switch clears it.
            playUrl = linkUrl;
            videoLayout.play(playUrl, true);
        }
    }

    public void onClientLinkMicOpened(LinkMicRoomBean roomBean) {
        linkMicConnected = true;
    }

    public void onClientLinkMicClosed(String userId) {
        linkMicConnected = false;
    }

    public void onSelfLinkMicChanged(boolean connected) {
        linkMicConnected = connected;
    }

    public void applyLinkMic() {
        linkMicManager.sendLinkMicRequest();
    }

    public void cancelLinkMic() {
        linkMicManager.cancelLinkMicRequest();
    }

    public void prepareLinkMicPush() {
        videoLayout.stopPlay(false);
    }

    public void setLinkMicEnabled(boolean enabled) {
        anchorLinkMicEnabled = enabled;
        ImageView button = getLinkMicButton();
        if (button != null) {
            button.setVisibility(enabled ? View.VISIBLE : View.GONE);
        }
    }

    public ImageView getLinkMicButton() {
        return (ImageView) findViewById(R.id.btn_link_mic);
    }

    public TXLivePlayer getLinkMicPlayer() {
        // Created on first use; finish stops it only if it was ever created.
        if (linkMicPlayer == null) {
            linkMicPlayer = new TXLivePlayer(this);
        }
        return linkMicPlayer;
    }

    public void showBeautyLayout() {
    }

    public void hideBeautyLayout() {
    }

    public void postOnMainDelayed(Runnable runnable, int delayMillis) {
        mainHandler.postDelayed(runnable, delayMillis);
    }

    public void removeFromMain(Runnable runnable) {
        mainHandler.removeCallbacks(runnable);
    }

    // ---- the room's people ----

    public String getGroupId() {
        return room != null ? room.getGroupId() : "";
    }

    public String getCurrentAnchorId() {
        return getAnchorId();
    }

    public String getLiveType(String anchorId) {
        return playUrl;
    }

    public String getAnchorAvatar() {
        return room != null ? room.getHeadPic() : "";
    }

    public String getCoverUrl() {
        return room != null ? room.getCoverUrl() : "";
    }

    public boolean isAdmin() {
        // Admin when the presenter's admin list holds the logged-in user's id; false while that
        // list is null.
        return presenter.getAdminIds() != null
                && presenter.getAdminIds().contains(NetworkManager.getInstance().getUserId());
    }

    public boolean isViewerAdmin() {
        return isAdmin();
    }

    public boolean isFollowingAnchor() {
        return room != null && room.isFollowAnchor();
    }

    public boolean isChatSwitchEnabled() {
        return !chatMuted;
    }

    public boolean isGameLive() {
        return room != null && room.isScreenCaptureLive();
    }

    public boolean isMultiUnion() {
        return room != null && room.isMultiUnionLive();
    }

    public void mentionUser(String userName) {
        mainPageLayout.setBottomLayoutVisibility(View.GONE);
        presenter.inputTextLayout.setVisibility(View.VISIBLE);
        // The mention ends in a space, so typed text follows the name directly.
        presenter.inputTextLayout.setAtText("@" + userName + " ");
    }

    public void onUserKickedOut(String anchorId, String viewerId, String viewerName) {
        presenter.removeMember(new UserInfo(viewerId, viewerName));
    }

    public void reportSubscription(String anchorId, String viewerId, String viewerName) {
        ReportManager.getInstance().reportTarget(this, 1, viewerId);
    }

    public void sendReport(int type, String userId, String reason) {
        LiveRoomApi.reportUser(reason, userId, roomId, "", null);
    }

    public void prepareReportScreenshot(int type, String userId, int from) {
        // With no user id, the report targets the anchor.
        ReportManager.getInstance().reportRoom(this, TextUtils.isEmpty(userId) ? getAnchorId() : userId, roomId);
    }

    /**
     * A screenshot (1) or a recording (2) of the room was saved: its preview opens to share it.
     */
    public void reportRecordResult(int type, String path, int width, int height) {
        // Type 2 opens the recording preview; any other type is treated as a screenshot.
        if (type == 2) {
            SharePreviewDialog.showRecording(getFragmentManager(), path, width, height);
        } else {
            SharePreviewDialog.showScreenshot(getFragmentManager(), path, width, height);
        }
    }

    public void showShare() {
        presenter.showShareDialog();
    }

    // ---- gifts ----

    public GiftDialog getGiftDialog() {
        return giftView.getGiftDialog();
    }

    public void showGiftPanel(int tabId, String giftId, int count) {
        giftView.showGiftPanel(count);
    }

    public void sendPackageGift(boolean fromPackage, GiftInfo gift, String response, String comboId,
                                int count, int comboCount) {
        if (gift != null) {
            giftView.handleGiftResult(false, gift, response, comboId, count, comboCount, getAnchorUser());
        }
    }

    @Override
    public void onRechargeRequest() {
        mainPageLayout.setBottomLayoutVisibility(View.VISIBLE);
    }

    @Override
    public void onGiftStart() {
    }

    @Override
    public void onGiftSendSuccess(GiftInfo gift, String giftTag) {
    }

    @Override
    public void onGiftFailed() {
    }

    @Override
    public void onCurrencyNotEnough(GiftInfo gift) {
        onRechargeRequest();
    }

    @Override
    public GiftContract.GiftView getGiftView() {
        return giftView;
    }

    // ---- LiveViewHost and LiveRoomContext ----

    @Override
    public LiveCommonPresenter getPresenter() {
        return presenter;
    }

    @Override
    public void addViewPagerConflictView(View view) {
        if (viewPager != null && view != null) {
            viewPager.addNonSwipeView(view);
        }
    }

    @Override
    public void removeViewPagerConflictView(View view) {
        if (viewPager != null && view != null) {
            viewPager.removeNonSwipeView(view);
        }
    }

    @Override
    public boolean isViewPagerConflicted() {
        getWindow().getDecorView().getWindowVisibleDisplayFrame(visibleFrame);
        // True when the window's visible frame is shorter than the root: a 1920 px root with a
        // 1200 px visible frame gives 720 > 0.
        return rootLayout != null && rootLayout.getHeight() - (visibleFrame.bottom - visibleFrame.top) > 0;
    }

    @Override
    public boolean isAnchorMode() {
        return false;
    }

    @Override
    public boolean isMultiRoom() {
        return isMultiUnion();
    }

    @Override
    public boolean isGameRoom() {
        return isGameLive();
    }

    @Override
    public FragmentManager getFragmentManager2() {
        return getFragmentManager();
    }

    @Override
    public String getAnchorId() {
        return room != null ? room.getAnchorId() : "";
    }

    @Override
    public String getUserIcon(String uid) {
        return getAnchorAvatar();
    }

    @Override
    public String getPlayerId(String uid) {
        return roomId;
    }

    @Override
    public boolean isStickerAllowed() {
        return true;
    }

    @Override
    public UserInfo getAnchorUser() {
        // Null until a room is loaded, which is why onClick opens the gift dialog only when this
        // is non-null.
        return room != null ? new UserInfo(room.getAnchorId(), room.getAnchorName(), room.getHeadPic(), 0) : null;
    }

    // ---- the chat group ----

    @Override
    public void onMessageSent(int retCode, TIMMessage msg) {
    }

    /**
     * The room's chat group messages, by ChatRoomManager's command numbers.
     */
    @Override
    public void onCustomMessage(int cmd, UserInfo userInfo, String content) {
        // PUBLIC_GROUP and CUSTOM_TEXT share the chat handling, as do LEAVE and EXIT; any command
        // not listed is added as a raw message.
        switch (cmd) {
            case ChatRoomManager.IMWORD_CMD.PUBLIC_GROUP:
            case ChatRoomManager.IMWORD_CMD.CUSTOM_TEXT:
                presenter.onChatText(userInfo, content);
                break;
            case ChatRoomManager.IMWORD_CMD.CUSTOM_LIVE_BEAN:
                presenter.onGift(userInfo, content);
                break;
            case ChatRoomManager.IMWORD_CMD.CUSTOM_ENTER_ROOM:
                presenter.onMemberEnter(userInfo, content);
                break;
            case ChatRoomManager.IMWORD_CMD.CUSTOM_LEAVE_ROOM:
            case ChatRoomManager.IMWORD_CMD.CUSTOM_EXIT_ROOM:
                presenter.removeMember(userInfo);
                break;
            case ChatRoomManager.IMWORD_CMD.CUSTOM_LIKE:
                presenter.onPraise(userInfo, content);
                break;
            case ChatRoomManager.IMWORD_CMD.CUSTOM_FLY_BARRAGE:
                presenter.onBarrage(userInfo, content);
                break;
            case ChatRoomManager.IMWORD_CMD.SHARE_NOTICE:
                presenter.onShareMessage(userInfo, content);
                break;
            case ChatRoomManager.IMWORD_CMD.MUTE_STATE:
                presenter.onMute(userInfo, content);
                break;
            case ChatRoomManager.IMWORD_CMD.CUSTOM_LUCKY_GIFT:
                presenter.handleAmazingBoxDraw(userInfo, content);
                break;
            case ChatRoomManager.IMWORD_CMD.EVENT_END:
                // The group announcing the event's end closes the room like a player stop does.
                showEndPage();
                break;
            default:
                presenter.addRawMessage(userInfo, content);
                break;
        }
    }

    @Override
    public void onJoinResult(int status, String msg) {
        // A failed join is only logged; the stream keeps playing.
        if (status != 0) {
            LogUtils.logDebug(TAG, "join group failed: " + status + " " + msg);
        }
    }

    @Override
    public void onSystemMessage(String category, String msg, long timestamp) {
        presenter.handleSystemMessage(category, msg, timestamp);
    }

    @Override
    public void onGroupDeleted() {
        showEndPage();
    }

    @Override
    public void onStateChanged2(String groupId, boolean isMuteGroup) {
        // Mute changes for any other group are ignored; chatMuted is what isChatSwitchEnabled
        // reports.
        if (!TextUtils.isEmpty(groupId) && groupId.equals(getGroupId())) {
            chatMuted = isMuteGroup;
            presenter.setCanSpeak(!isMuteGroup);
        }
    }

    /**
     * Following the anchor, from any dialog of the room, hides the header's follow button.
     */
    @Override
    public void onFollowStateChanged(String userId, boolean following) {
        // Only the current anchor's id counts; the bean keeps the state, so the end page shows it
        // too.
        if (room != null && userId != null && userId.equals(room.getAnchorId())) {
            room.setFollowAnchor(following);
            presenter.setFollowVisibility(following ? View.GONE : View.VISIBLE);
        }
    }

    // ---- touches ----

    @Override
    public void onRootClick() {
        // Each tap on the room's root both sends a like and brings back hidden controls.
        praise();
        restoreControls();
    }

    /**
     * A like: at most three a second go to the server and the chat; the heart shows for each.
     */
    private void praise() {
        // Built once and kept across switchRoom, so rooms visited in a row share one limit.
        if (rateLimiter == null) {
            rateLimiter = new RateLimiter();
            rateLimiter.configure(3, 1);
        }
        if (rateLimiter.tryAcquire()) {
            praiseCount++;
            presenter.addHeart(1);
            LiveRoomApi.praiseRoom(roomId, 1, null);
            // Only the first accepted like of this screen carries the marker text; every later
            // like sends an empty string.
            chatRoomManager.sendLikeMessage(praiseCount == 1 ? "praise_first_send" : "");
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_message_input || id == R.id.btn_message_text) {
            // Swiping stays off while typing; onBackPressed turns it back on.
            setSlideEnabled(false);
            mainPageLayout.setBottomLayoutVisibility(View.INVISIBLE);
            presenter.inputTextLayout.setVisibility(View.VISIBLE);
            presenter.inputTextLayout.showInput();
        } else if (id == R.id.btn_gift) {
            mainPageLayout.setBottomLayoutVisibility(View.INVISIBLE);
            if (getAnchorUser() != null) {
                giftView.showGiftDialog(-1, 1, true, false, getAnchorUser());
            }
        } else if (id == R.id.close_layout || id == R.id.btn_close) {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open input box and restores the bottom bar and swiping; only when
        // no input is open does it leave.
        if (presenter.inputTextLayout != null && presenter.inputTextLayout.getVisibility() == View.VISIBLE) {
            presenter.hideInputLayout();
            mainPageLayout.setBottomLayoutVisibility(View.VISIBLE);
            setSlideEnabled(true);
        } else {
            finish();
        }
    }

    // ---- the life cycle ----

    @Override
    protected void onResume() {
        super.onResume();
        isPaused = false;
        presenter.onResume();
        // The end page pauses and resumes with the screen only while it exists.
        if (endPageView != null) {
            endPageView.resume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        isPaused = true;
        presenter.onPause();
        if (endPageView != null) {
            endPageView.pause();
        }
    }

    /**
     * Leaving stops the player and tells the server and the chat group before the screen goes.
     */
    @Override
    public void finish() {
        // Clears every pending runnable on this handler, the hide task and anything posted by
        // other views alike.
        mainHandler.removeCallbacksAndMessages(null);
        // videoLayout is null only if onCreate stopped before initVideoView, in which case there
        // is no room to leave.
        if (videoLayout != null) {
            leaveRoom();
            videoLayout.destroyViews();
        }
        if (linkMicPlayer != null) {
            linkMicPlayer.stopPlay(true);
        }
        if (linkMicManager != null) {
            linkMicManager.stopLinkMic();
        }
        if (giftView != null) {
            giftView.dismissGiftDialog();
        }
        if (mainPageLayout != null) {
            mainPageLayout.release();
        }
        stopPhoneListener();
        // Reset before the screen goes, so no room stays marked as playing.
        LiveHelper.currentPlayRoomId = "";
        super.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs after finish has already left the group through leaveRoom.
        if (chatRoomManager != null) {
            chatRoomManager.onDestroy();
        }
        if (presenter != null) {
            presenter.release();
        }
    }

    private void startPhoneListener() {
        if (phoneListener == null) {
            // Created once; it is registered on the application context's telephony service and
            // unregistered with LISTEN_NONE in stopPhoneListener.
            phoneListener = new PhoneCallListener(videoLayout);
            TelephonyManager tm = (TelephonyManager) getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                tm.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
            }
        }
    }

    private void stopPhoneListener() {
        if (phoneListener != null) {
            TelephonyManager tm = (TelephonyManager) getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                tm.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
            }
            phoneListener = null;
        }
    }

    /**
     * Stops the room's sound while a phone call rings or is taken, and plays again after it.
     */
    public static class PhoneCallListener extends PhoneStateListener {
        private final ExpandVideoLayout videoLayout;

        public PhoneCallListener(ExpandVideoLayout videoLayout) {
            this.videoLayout = videoLayout;
        }

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            if (videoLayout == null) {
                return;
            }
            // Idle starts playback again; any other call state stops it.
            if (state == TelephonyManager.CALL_STATE_IDLE) {
                videoLayout.startPlay();
            } else {
                videoLayout.stopPlay(false);
            }
        }
    }
}
