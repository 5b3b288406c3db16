/*
 * Plays a recorded video in the live-room screen and replays cached chat messages on their
 * recorded schedule, so the room looks active. onCreate sets up the views and the presenter, fills
 * the member list from the bean, starts the message replay chain and then starts playback. After
 * that, player events show and hide a loading overlay and open the end page. Replayed messages and
 * messages from the chat manager both go through onCustomMessage, which hands each type to the
 * presenter, the gift display or the barrage views. finish() tears down playback, the chat
 * manager, pending replay callbacks and the phone-call listener.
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
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cs.glive.LiveApplication;
import com.cs.glive.R;
import com.cs.glive.app.barrage.model.BarrageMessage;
import com.cs.glive.app.barrage.model.EncodedBarrageMessage;
import com.cs.glive.app.live.LiveCommonPresenter;
import com.cs.glive.app.live.LiveHelper;
import com.cs.glive.app.live.LiveViewHost;
import com.cs.glive.app.live.RateLimiter;
import com.cs.glive.app.live.adapter.ViewPagerAdapter;
import com.cs.glive.app.live.bean.FakeVideoBean;
import com.cs.glive.app.live.bean.GiftInfo;
import com.cs.glive.app.live.bean.GiftItem;
import com.cs.glive.app.live.bean.ImMessage;
import com.cs.glive.app.live.bean.UserInfo;
import com.cs.glive.app.live.bean.UserProfile;
import com.cs.glive.app.live.listener.StateListener;
import com.cs.glive.app.live.view.ExpandVideoLayout;
import com.cs.glive.app.live.view.LivePlayMainPageLayout;
import com.cs.glive.app.live.view.LiveViewPager;
import com.cs.glive.app.live.view.PlayerEndPageView;
import com.cs.glive.common.analytics2.AfEvents;
import com.cs.glive.common.stats.EventTracker;
import com.cs.glive.manager.ChatRoomManager;
import com.cs.glive.manager.FakeImManager;
import com.cs.glive.manager.GiftListManager;
import com.cs.glive.manager.PromptManager;
import com.cs.glive.presenter.LiveRoomContext;
import com.cs.glive.presenter.gift.GiftContract;
import com.cs.glive.presenter.gift.GiftPresenterImpl;
import com.cs.glive.utils.CommonUtils;
import com.cs.glive.utils.DeviceInfo;
import com.cs.glive.utils.FullScreenHelper;
import com.cs.glive.utils.GsonUtils;
import com.cs.glive.utils.ImageLoader;
import com.cs.glive.utils.LogUtils;
import com.cs.glive.utils.SystemHelper;
import com.cs.glive.utils.ToastUtils;
import com.cs.glive.view.dialog.CustomDialog;
import com.tencent.TIMMessage;
import com.tencent.rtmp.ITXLivePlayListener;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;

/**
 * Serves as view host, gift presenter, chat listener and player listener for one replayed room;
 * its state lives in the fields below.
 */
public class LiveFakeVideoActivity extends BaseAppCompatActivity implements View.OnClickListener, LiveCommonPresenter.OnRootClickListener, LiveViewHost,
        StateListener, ChatRoomManager.ChatMessageListener, LiveRoomContext,
        GiftContract.GiftPresenter, ITXLivePlayListener {
    private LiveCommonPresenter presenter;
    protected CustomDialog exitDialog;
    private ViewGroup rootLayout;
    private ViewGroup videoContainer;
    private ExpandVideoLayout videoLayout;
    private FakeImManager fakeImManager;
    private ViewPagerAdapter pagerAdapter;
    private LiveViewPager viewPager;
    private List<View> pageViews;
    private LivePlayMainPageLayout mainPageLayout;
    private View headUserInfoView;
    private RelativeLayout contentLayout;
    private View loadingView;
    private ImageView loadingImage;
    private View topGradientView;
    private View bottomGradientView;
    private PlayerEndPageView endPageView;
    private FakeVideoBean fakeVideoBean;
    /**
     * Replay queue taken from fakeImManager; playNextEvent polls one message off its head per
     * call.
     */
    private LinkedList<ImMessage> pendingEvents;
    /**
     * Timestamp of the last scheduled replay message; 0 means nothing has been scheduled yet, so
     * the next delay is the message's own time.
     */
    private long lastEventTime;
    private ImageView blurBackground;
    /**
     * True once the loading overlay has been hidden; event 2007 brings the overlay back only when
     * this is set.
     */
    private boolean isLoadingStopped;
    /**
     * Set by showEndPage; from then on the back key finishes directly instead of going through
     * showExitDialog.
     */
    private boolean endPageShown;
    /**
     * Starts at -1 so the first layout pass always applies an offset, even an offset of 0.
     */
    private int lastKeyboardOffset = -1;
    /**
     * Reused buffer for getWindowVisibleDisplayFrame, filled by both the layout listener and
     * isViewPagerConflicted.
     */
    private Rect visibleFrame = new Rect();
    private GiftContract.GiftView playController;
    /**
     * When true, header views get the status-bar height as top margin and the keyboard calculation
     * subtracts the frame top.
     */
    private boolean hasStatusBar;
    private boolean isStarted;
    /**
     * Set when event 2003 arrives; showEndPage measures the watched duration from this value.
     */
    private long playStartTime = -1;
    /**
     * Counts only the praises the rate limiter accepts; the 1st and the 50th send marker messages.
     */
    private int praiseCount = 0;
    private ChatRoomManager chatRoomManager;
    private RateLimiter rateLimiter;
    /**
     * Created together with the activity, so its callbacks run on the activity's main thread;
     * finish() removes all pending callbacks.
     */
    protected Handler handler = new Handler();
    /**
     * Mirrors the anchor group's mute state from onStateChanged2 and is passed to the end page.
     */
    private boolean isChatMuted = false;
    private PhoneStateListener phoneListener;


    /**
     * Follows the app's debug flag; when it is false, logging in the video layout is disabled.
     */
    protected boolean isTranscodeEnabled = LiveApplication.debugMode;

    /**
     * Does nothing if either argument is null. The bean travels under the "data_info" key and is
     * read back in onCreate.
     */
    public static void start2(Activity activity, FakeVideoBean bean) {
        if (activity == null || bean == null) {
            return;
        }
        Intent starter = new Intent(activity, LiveFakeVideoActivity.class);
        starter.putExtra("data_info", bean);
        activity.startActivity(starter);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FakeVideoBean bean = (FakeVideoBean) getIntent().getParcelableExtra("data_info");
        // Without a bean there is nothing to play, so the activity closes at once; finish() is
        // overridden, and its null checks let it run before any view exists.
        if (bean == null) {
            finish();
            return;
        }

        playController = new GiftPresenterImpl(this, true);

        EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("f000_promotion_live"));
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_fake_play);
        // Stays true while this screen is open; finish() sets it back to false.
        LiveHelper.isPublishing = true;
        // Must run before onBannersFailed, because adjustTopMargins and the keyboard listener read
        // hasStatusBar.
        hasStatusBar = FullScreenHelper.enableTransparentStatusBar(this);

        chatRoomManager = ChatRoomManager.getInstance();
        chatRoomManager.setMessageListener(this);

        this.fakeVideoBean = bean;
        LogUtils.logDebug("LiveFakeVideoActivity", "onCreate: " + (fakeVideoBean != null ? fakeVideoBean.toString() : "bean is null"));
        // The presenter must exist before onBannersFailed, which gives it to the main page layout
        // and attaches views to it.
        presenter = new LiveCommonPresenter(this, LiveCommonPresenter.LiveType.FAKEPLAYER);

        // Finds and wires the views; it must come before initVideoView, which inserts into the
        // rootLayout found here.
        onBannersFailed();

        initVideoView();

        fakeImManager = new FakeImManager();
        // Cached messages must be loaded before playNextEvent takes the queue.
        fakeImManager.loadCachedMessages();
        presenter.setOnRootClickListener(this);
        presenter.setRoomInfo(fakeVideoBean.getRoomId(), fakeVideoBean.getAnchorId(), fakeVideoBean.getAnchorName());

        // Runs after setRoomInfo, so members are added to a room the presenter already knows.
        initChatList();
        playNextEvent();

        // Playback starts last, once the views and the message replay are in place.
        initPlayback();
    }

    private void initPlayback() {
        if (fakeVideoBean == null) {
            return;
        }
        // Starts the bean's URL, shows the loading overlay until a player event hides it, then
        // begins listening for phone calls.
        videoLayout.play(fakeVideoBean.getPlayUrl(), false);
        onComplete();
        startPhoneListener();
    }

    private void initVideoView() {
        // Removes an earlier container so a repeated call does not stack two players.
        if (videoContainer != null) {
            rootLayout.removeView(videoContainer);
        }
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        videoContainer = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.live_play_video_layout, null);
        // Inserted at index 1 (right after the content root's first child) and sized to fill the
        // root.
        rootLayout.addView(videoContainer, 1, layoutParams);

        // Looked up through the activity, so this works only after the container has been attached
        // above.
        videoLayout = (ExpandVideoLayout)findViewById(R.id.video_view);
        videoLayout.setLogDisabled(!isTranscodeEnabled);
        videoLayout.setIsVod(true);
        videoLayout.setPlayListener(this);
        videoLayout.clearLogs();
    }
    /**
     * Does its setup only once: a non-null rootLayout makes any later call return at once. It
     * collects views from the content layout, installs the keyboard-tracking layout listener and
     * builds the two-page pager.
     */
    protected void onBannersFailed() {

        if (rootLayout != null) return;

        rootLayout = (ViewGroup) findViewById(android.R.id.content);
        topGradientView = findViewById(R.id.live_top_gradient);
        bottomGradientView = findViewById(R.id.live_bottom_gradient);
        viewPager = (LiveViewPager) findViewById(R.id.viewpager);
        viewPager.setCanMoved(true);
        headUserInfoView = findViewById(R.id.layout_head_userinfo);
        contentLayout = (RelativeLayout) findViewById(R.id.live_content);
        blurBackground = (ImageView) findViewById(R.id.player_blur_bg);
        loadingView = findViewById(R.id.live_loading);
        loadingImage = (ImageView) findViewById(R.id.loading_image);
        pageViews = new ArrayList<>();
        mainPageLayout = new LivePlayMainPageLayout(this, presenter, LiveCommonPresenter.LiveType.FAKEPLAYER);
        rootLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.color_live_play_bg));
        rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (visibleFrame == null) {
                    visibleFrame = new Rect();
                }
                getWindow().getDecorView().getWindowVisibleDisplayFrame(visibleFrame);

                int height = rootLayout.getHeight();
                if (hasStatusBar) {
                    height -= visibleFrame.top;
                }

                // The offset is how much usable height is hidden. With a status bar, root height
                // 1920 and frame 60..1920 give 1860 - 1860 = 0; when a keyboard moves the frame
                // bottom to 1100, the result is 1860 - 1040 = 820.
                int keyboardOffset = height - (visibleFrame.bottom - visibleFrame.top);
                if (keyboardOffset != lastKeyboardOffset) {
                    // Reacts only to changes, so steady layout passes do not re-apply the same
                    // offset.
                    lastKeyboardOffset = keyboardOffset;

                    //点击礼物键盘伸缩
                    if (headUserInfoView != null) {
                        // The header is translated by the offset and the main page is scrolled to
                        // it, so both follow the keyboard together.
                        headUserInfoView.setTranslationY(keyboardOffset);
                    }

                    if (mainPageLayout != null) {
                        mainPageLayout.scrollTo(0, keyboardOffset);
                    }
                }

            }
        });

        // Margins are applied for the non-full-screen case before the pages are built.
        adjustTopMargins(false);
        presenter.attachViews(mainPageLayout, headUserInfoView);
        // Kept hidden until initChatList makes it visible.
        presenter.getMessageContainer().setVisibility(View.GONE);
        // Swipes that start on the header are not treated as page swipes.
        addViewPagerConflictView(headUserInfoView);
        // Page 0 is a plain full-screen layout and page 1 is the main room page; the pager opens
        // on page 1.
        View pageView = LayoutInflater.from(this).inflate(R.layout.live_full_screen_layout, null);
        pageViews.add(pageView);
        pageViews.add(mainPageLayout);

        pagerAdapter = new ViewPagerAdapter(pageViews);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(1);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                boolean userMode;
                // Page 0 hides the barrage, logs an event and closes any open popup; any other
                // page shows the barrage again.
                if (position == 0) {
                    userMode = false;
                    EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("t000_room_screen"));
                    if(mainPageLayout != null && mainPageLayout.isPopupShowing()){
                        mainPageLayout.dismissPopup();
                    }
                } else {
                    userMode = true;
                }

                presenter.setBarrageVisible(userMode);
            }
        });

}
    /**
     * Adds every listed user except null entries and the current user, each with content "0". The
     * count is the list size plus one, including skipped entries: 3 users give a count of 4.
     */
    private void initChatList() {
        presenter.getMessageContainer().setVisibility(View.VISIBLE);

        List<UserProfile> users = fakeVideoBean.getRoomUsers();
        for (UserProfile user : users) {
            if (user != null && !com.cs.glive.common.level.UserProfile.getInstance().isCurrentUser(user.getId2())) {
                UserInfo item = new UserInfo(user.getId2(), user.getName(), user.getAvatar(), user.getLevel());
                item.setContributeValue(user.getContributeValue());
                presenter.onMemberEnter(item, "0");
            }
        }
        presenter.setMemberCount(users.size() + 1);
    }

    /**
     * Acts only with a transparent status bar; full screen uses 0, otherwise the status-bar
     * height. The header's margin is added to its existing margin, while the two main-page layouts
     * have theirs replaced. Example: header margin 10 and status bar 60 give 70 for the header and
     * 60 for the others.
     */
    public void adjustTopMargins(boolean isFullScreen){
        if(!hasStatusBar) {
            return;
        }
        int topMargin = 0;
        if(!isFullScreen){
            topMargin = DeviceInfo.getStatusBarHeight(this);
        }
        RelativeLayout.LayoutParams topMarginLayoutParams = (RelativeLayout.LayoutParams)headUserInfoView.getLayoutParams();
        topMarginLayoutParams.topMargin += topMargin;
        headUserInfoView.setLayoutParams(topMarginLayoutParams);

        FrameLayout.LayoutParams topMarginLayoutParams2 = (FrameLayout.LayoutParams)mainPageLayout.getLiveCommonLayout().getLayoutParams();
        topMarginLayoutParams2.topMargin = topMargin;
        mainPageLayout.getLiveCommonLayout().setLayoutParams(topMarginLayoutParams2);

        FrameLayout.LayoutParams topMarginLayoutParams3 = (FrameLayout.LayoutParams)mainPageLayout.getLiveDifferentLayout().getLayoutParams();
        topMarginLayoutParams3.topMargin = topMargin;
        mainPageLayout.getLiveDifferentLayout().setLayoutParams(topMarginLayoutParams3);
    }
    /**
     * Shows the loading overlay. It clears isLoadingStopped, shows the blurred anchor avatar (or a
     * fallback drawable when the avatar is empty) and starts the frame animation.
     */
    protected void onComplete() {

        LogUtils.logDebug("LiveFakeVideoActivity", "startPlayLoadingAnimation");
        isLoadingStopped = false;
        if (blurBackground != null) {
            blurBackground.setVisibility(View.VISIBLE);
        }

        String url = fakeVideoBean.getAnchorAvatar();

        if (TextUtils.isEmpty(url)) {
            ImageLoader.loadTransformedResImage(LiveApplication.getInstance(), R.drawable.pic_next_live, new jp.wasabeef.glide.transformations.BlurTransformation(this), blurBackground);
        } else {
            ImageLoader.loadTransformedImage(LiveApplication.getInstance(), url, new jp.wasabeef.glide.transformations.BlurTransformation(this), blurBackground);
        }

        loadingView.setVisibility(View.VISIBLE);
        // The animation drawable is set right here, which is what makes the cast on the next line
        // hold.
        loadingImage.setImageResource(R.drawable.live_loading_animation);
        ((AnimationDrawable) loadingImage.getDrawable()).start();
    }

    /**
     * Reverses onComplete: it stops the animation if it is running, hides the blur and loading
     * views, and marks the overlay as stopped.
     */
    protected void onFansGiftReceived() {

        LogUtils.logDebug("LiveFakeVideoActivity", "stopPlayLoadingAnimation");
        isLoadingStopped = true;
        AnimationDrawable animationDrawable = (AnimationDrawable) loadingImage.getDrawable();
        if (animationDrawable != null && animationDrawable.isRunning()) {
            animationDrawable.stop();
        }

        blurBackground.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
    }

    @Override
    public void onPlayEvent(int i, Bundle bundle) {
        // 2004 hides the overlay. 2005 is ignored. -2301 shows a network toast, and both -2301 and
        // 2006 hide the overlay and open the end page. 2007 brings the overlay back only if it had
        // been hidden. 2003 records the start time and hides the overlay. Any other code is
        // ignored.
        if (i == 2004) {
            onFansGiftReceived();
        } else if(i == 2005){
            // nothing to do
        } else if (i == -2301 || i == 2006) {
            if (i == -2301) {
                ToastUtils.showToastRes(R.string.app_network_error);
            }
            onFansGiftReceived();//隐藏转圈界面
            showEndPage(1);
        } else if(i == 2007){
            if(isLoadingStopped) {
                onComplete();
            }
        } else if (i == 2003) {
            playStartTime = System.currentTimeMillis();
            onFansGiftReceived();
        }
    }

    public void showEndPage(final int reason) {
        // The presenter reset and the portrait lock happen before the alive check, so they take
        // effect even when the activity is going away.
        presenter.reset();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        if (!SystemHelper.isActivityAlive(this)) {
            return;
        }
        presenter.inputTextLayout.hideInput();
        presenter.inputTextLayout.setVisibility(View.GONE);
        if (videoLayout != null) {
            videoLayout.stopPlay(true);
        }

        endPageView = new PlayerEndPageView(this);

        // Elapsed milliseconds become whole seconds before formatting: 95400 ms since the start
        // gives 95.
        String duration = CommonUtils.formatDurationWithHours((System.currentTimeMillis() - playStartTime) / 1000L);

        String followCount = String.format(Locale.CHINA, "%d", presenter.getNewFollowerCount());
        endPageView.show(duration, followCount, fakeVideoBean.getAnchorAvatar(), fakeVideoBean.getAnchorName(), fakeVideoBean.getAnchorId(), isChatMuted,
                "", "");
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) endPageView.getCloseLayout().getLayoutParams();
        // With a transparent status bar, the close button is pushed down below the status bar.
        lp.topMargin = hasStatusBar ? DeviceInfo.getStatusBarHeight(this) : 0;
        endPageView.getCloseLayout().setLayoutParams(lp);
        contentLayout.addView(endPageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        endPageView.bringToFront();
        // From here on the back key finishes directly.
        endPageShown = true;
    }

    @Override
    public LiveCommonPresenter getPresenter() {
        return presenter;
    }

    @Override
    public void addViewPagerConflictView(View view) {
        if (viewPager == null || view == null) {
            return;
        }

        viewPager.addNonSwipeView(view);
    }

    @Override
    public void removeViewPagerConflictView(View view) {
        if (viewPager == null || view == null) {
            return;
        }

        viewPager.removeNonSwipeView(view);
    }

    /**
     * True when the root is taller than the visible frame, meaning part of the window is covered.
     * Example: root 1920 with frame 60..1100 gives 1920 - 1040 = 880 > 0. Unlike the layout
     * listener, this applies no status-bar correction. Returns false before rootLayout exists.
     */
    @Override
    public boolean isViewPagerConflicted() {
        if (visibleFrame == null) {
            visibleFrame = new Rect();
        }

        getWindow().getDecorView().getWindowVisibleDisplayFrame(visibleFrame);

        if (rootLayout != null) {
            return (rootLayout.getHeight() - (visibleFrame.bottom - visibleFrame.top)) > 0;
        }

        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_message_input:
            case R.id.btn_message_text:
                EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("c000_promotion_message"));
                // Paging stays off while typing; onRootClick turns it back on.
                setViewPagerCanMoved(false);
                mainPageLayout.setShareTipVisibility(View.INVISIBLE);
                mainPageLayout.setBottomLayoutVisibility(View.INVISIBLE);
                presenter.inputTextLayout.setVisibility(View.VISIBLE);
                presenter.inputTextLayout.showInput();
                EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("c000_room_enter"));
                break;
            case R.id.btn_gift:
                AfEvents.trackGiftClick(com.cs.glive.common.level.UserProfile.getInstance().getUserId());
                EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("c000_promotion_gift"));
                // Opens the gift dialog with id -1.
                sendGift(-1);
                // Decrements prompt counter 2 only while that prompt is still needed.
                if (PromptManager.getInstance().isNeedPrompt(2)) {
                    PromptManager.getInstance().decrementCount(2);
                }
                break;
            case R.id.close_layout:
                // finish() performs the full teardown.
                finish();
                break;
            default:
                break;
        }
    }
    /**
     * Hides the bottom bar in two ways, then opens the gift dialog for the anchor. Without a bean,
     * getAnchorUser is null and no dialog opens, but the bar stays hidden until onRechargeRequest
     * or another caller shows it.
     */
    public void sendGift(int id) {
        mainPageLayout.setBottomLayoutVisibility(View.INVISIBLE);
        mainPageLayout.getBottomLayout().setVisibility(View.INVISIBLE);
        if (getAnchorUser() != null) {
            playController.showGiftDialog(id, 1, true, false, getAnchorUser());
        }
    }

    public void setViewPagerCanMoved(boolean canMove){
        if(viewPager != null){
            viewPager.setCanMoved(canMove);
        }
    }

    private void praise(boolean isValid) {
        String anchorId = getAnchorId();
        if(rateLimiter == null) {
            rateLimiter = new RateLimiter();
            // Created and configured with (3, 1) on the first praise only.
            rateLimiter.configure(3,1);
        }

        ChatRoomManager manager = ChatRoomManager.getInstance();
        // Everything below runs only when the limiter grants a permit; rejected taps leave
        // praiseCount unchanged.
        if(manager != null && rateLimiter.tryAcquire()) {
            presenter.addLocalHeart();
            praiseCount++;
            // The 1st accepted praise sends "praise_first_send" and the 50th sends
            // "praise_reach_fifty"; every other one, the 51st onward included, sends an empty
            // string.
            if (praiseCount == 1) {
                manager.sendChatMessage("praise_first_send");
            } else if (praiseCount == 50) {
                manager.sendChatMessage("praise_reach_fifty");
            } else {
                manager.sendChatMessage("");
            }
            // onRootClick passes true, which selects the screen-click event over the room-praise
            // event.
            if(isValid){
                EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("c000_screen_cli"));
            } else {
                EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("c000_room_praise"));
            }
            presenter.reportTaskEventWithValue("ANCHOR_LIKE_COUNT", anchorId);
        }
    }

    @Override
    public void onRechargeRequest() {
        // Restores the bottom bar that sendGift hid.
        mainPageLayout.setBottomLayoutVisibility(View.VISIBLE);
        mainPageLayout.getBottomLayout().setVisibility(View.VISIBLE);
    }

    @Override
    public void onGiftStart() {

    }

    @Override
    public void onGiftFailed() {

    }

    @Override
    public GiftContract.GiftView getGiftView() {
        return playController;
    }

    @Override
    public void onRootClick() {
        // With the input open, a tap closes it and restores the bottom bar. Otherwise the tap
        // turns paging back on and sends a praise, so after closing the input, paging returns only
        // on the next tap.
        if(presenter.inputTextLayout != null && presenter.inputTextLayout.getVisibility() == View.VISIBLE) {
            presenter.inputTextLayout.hideInput();
            presenter.inputTextLayout.setVisibility(View.GONE);
            mainPageLayout.setBottomLayoutVisibility(View.VISIBLE);
        }else {
            setViewPagerCanMoved(true);
            praise(true);
        }
    }

    @Override
    public void onCustomMessage(int msgType, UserInfo sender, String content) {
        // Routes each message type to a handler or to the presenter; types not listed are dropped.
        // Replayed messages arrive here too.
        switch (msgType) {
            case 1:
                handleSystemNotice(sender, content);
                break;
            case 2:
                // Badges are cleared before the message is forwarded.
                sender.setBadgeUrls((JSONArray) null);
                handleChatText(sender, content);
                break;
            case 3:
                handleSystemMessage(sender);
                break;
            case 4:
                handleProfileUpdate(sender, content);
                break;
            case 6:
                handleGift(sender, content);
                break;
            case 8:
                handleRoomState(sender, content);
                break;
            case 13:
                // Type 13 reads the sender from the content itself and forwards "0" as the
                // content.
                handleChatText(GsonUtils.fromJson(content, UserInfo.class), "0");
                break;
            case 19:
                handleBarrage(sender, content);
                break;
            case 20:
                presenter.onEnterAnim(sender, content);
                break;
            case 21:
                handleCustomAction(sender, content);
                break;
            case 22:
                presenter.addRawMessage(sender, content);
                break;
            case 23:
                presenter.addRawMessage(sender, content);
                break;
            case 24:
                presenter.onMute(sender, content);
                break;
            case 30:
                presenter.addRawMessage(sender, content);
                break;
            case 33:
                presenter.addRawMessage(sender, content);
                break;
            case 34:
                presenter.addRawMessage(sender, content);
                break;
            default:
                break;
        }
    }

    /**
     * Each handler below forwards to exactly one presenter call; the pairing is fixed by these
     * bodies and by the switch in onCustomMessage.
     */
    public void handleChatText(UserInfo sender, String content) {
        presenter.onMemberEnter(sender, content);
    }

    public void handleCustomAction(UserInfo sender, String content) {
        presenter.onEnterAnim(sender, content);
    }
    public void handleSystemMessage(UserInfo sender) {
        presenter.removeMember(sender);
    }
    public void handleProfileUpdate(UserInfo sender, String content) {
        presenter.onPraise(sender, content);
    }
    public void handleSystemNotice(UserInfo sender, String content) {
        presenter.onChatText(sender, content);
    }
 public void handleRoomState(UserInfo sender, String content) {
        presenter.addRawMessage(sender, content);
    }



    public void setBottomLayoutVisibility(int visible) {
        if (mainPageLayout != null) {
            mainPageLayout.setBottomLayoutVisibility(visible);
        }
    }

    /**
     * Schedules the next replay message, and each run schedules the one after it. The delay is the
     * message's time for the first message and the gap from the previous one afterwards: times
     * 1000, 2500, 4000 give delays 1000, 1500, 1500. The chain ends when the queue is null or
     * empty, or when finish() clears the handler.
     */
    private void playNextEvent() {
        if (fakeImManager == null) {
            return;
        }

        pendingEvents = fakeImManager.getImMessages();
        if (pendingEvents == null || pendingEvents.size() == 0) {
            return;
        }

        // Polling removes the message from the queue, so it is not scheduled again.
        final ImMessage message = pendingEvents.poll();

        // replay the recorded messages with their original spacing
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs through the same dispatch as live messages, then chains on to the next
                // message.
                onCustomMessage(message.getType(), message.getUserInfo(), message.getContent());
                playNextEvent();
            }
        }, (lastEventTime == 0) ? message.getTime() : message.getTime() - lastEventTime);

        // Updated after posting, so the next delay is measured from this message. A message
        // stamped 0 leaves this at 0, and the next delay becomes that message's full time.
        lastEventTime = message.getTime();
    }

    public void handleBarrage(UserInfo sender,String content) {
        if (presenter == null){
            return;
        }
        // Both branches need barrageView, including type 1, which goes to advanceBarrageView.
        if (presenter.barrageView != null) {
            EncodedBarrageMessage message = GsonUtils.fromJson(content,
                    EncodedBarrageMessage.class);
            // Skips payloads that fail to parse or have an empty encode info.
            if(message != null && !TextUtils.isEmpty(message.getEncodeInfo())){
                if (message.getDanmuType() == 1) {
                    BarrageMessage barrageMsg = new BarrageMessage(message.getMessage(), sender,
                            1);
                    presenter.advanceBarrageView.addBarrage(barrageMsg);
                } else {
                    BarrageMessage barrageMsg = new BarrageMessage(message.getMessage(), sender,message.getDanmuType());
                    presenter.barrageView.addBarrage(barrageMsg);
                }
            }

        }
    }

    @Override
    public void onMessageSent(int msgId, TIMMessage msg) {

    }


    @Override
    public void onNetStatus(Bundle bundle) {
        // Do nothing
    }

    public void handleGift(UserInfo sender, String content) {
        // For a gold-coin gift that shows, the total is the batch count times the unit price: 5 ×
        // 20 = 100, which is added to the diamonds and to the sender's contribution.
        com.cs.glive.app.live.bean.payload.GiftInfo info = GsonUtils.fromJson(content, com.cs.glive.app.live.bean.payload.GiftInfo.class);
        // Price 0 is passed to the gift display.
        if (sendRoomMessage(sender, info, 0)) {
            GiftInfo giftInfo = GiftListManager.getInstance().getGiftById(info.getGiftId());
            if (giftInfo != null && giftInfo.isGoldCoin()) {
                long balance = info.getBatchGiftCount() * giftInfo.getGiftPrice();
                presenter.addDiamonds(balance);
                presenter.addContribution(sender, balance);
            }
        }
    }
    public boolean sendRoomMessage(UserInfo sender, com.cs.glive.app.live.bean.payload.GiftInfo info,
                                   float price) {
        // Returns false, showing nothing, for a null payload, an empty encode info, a missing
        // presenter, an empty gift id or a gift id that GiftListManager does not know.
        if (info == null || TextUtils.isEmpty(info.getEncodeInfo()) || presenter == null) {
            return false;
        }
        String giftId = info.getGiftId();
        if (TextUtils.isEmpty(giftId)) {
            return false;
        }

        if (GiftListManager.getInstance().getGiftById(giftId) == null) {
            return false;
        }

        GiftItem giftItem = new GiftItem.GiftItemBuilder()
                .setGiftInfo(giftId)
                .setGiftId(info.getGiftGroupId())
                .setSender(sender)
                .setGiftConfig(info)
                .build();
        // true tells handleGift the gift was shown, so it may update the totals.
        presenter.showGift(giftItem, price, true);
        return true;
    }

    @Override
    public void onGiftSendSuccess(GiftInfo giftInfo, String id) {
    }

    @Override
    public void onStateChanged2(String groupId, boolean isMuteGroup) {
        String anchorId = getAnchorId();
        // Only a group id equal to the anchor id counts; other groups are ignored.
        if (!TextUtils.isEmpty(anchorId) && anchorId.equals(groupId)) {
            isChatMuted = isMuteGroup;
            if (isChatMuted) {
                if (presenter != null) {
                    presenter.getMessageContainer().setVisibility(View.GONE);
                }
                if (chatRoomManager != null) {
                    // When chat is muted, a seat request for the anchor is sent as well as the
                    // messages being hidden.
                    chatRoomManager.sendSeatRequest(anchorId);
                }
            } else {//取消禁言
                if (presenter != null) {
                    presenter.getMessageContainer().setVisibility(View.VISIBLE);
                }
            }
        }
    }

    public void showAtText(String userName) {
        // Prefills the input with "@" + userName + " ". Unlike the input buttons, it does not call
        // showInput.
        mainPageLayout.setBottomLayoutVisibility(View.GONE);
        presenter.inputTextLayout.setVisibility(View.VISIBLE);
        presenter.inputTextLayout.setAtText("@" + userName + " ");
    }

    @Override
    public void onGroupDeleted() {

    }
    @Override
    public boolean isAnchorMode() {
        return false;
    }

    /**
     * The argument is ignored; this returns the anchor's avatar, or null without a bean.
     */
    @Override
    public String getUserIcon(String playerId) {
        return fakeVideoBean != null ? fakeVideoBean.getAnchorAvatar() : null;
    }


    /**
     * The name is ignored; returns the room id, or "" without a bean.
     */
    @Override
    public String getPlayerId(String name) {
        return fakeVideoBean != null ? fakeVideoBean.getRoomId() : "";
    }

    @Override
    public String getAnchorId() {
        // Returns "" without a bean; praise and onStateChanged2 rely on the empty-string check.
        return fakeVideoBean != null ? fakeVideoBean.getAnchorId() : "";
    }

    @Override
    public UserInfo getAnchorUser() {
        // Builds a new UserInfo with level 0 on each call; returns null without a bean, which
        // sendGift checks.
        return fakeVideoBean != null ? new UserInfo(fakeVideoBean.getAnchorId(),
                fakeVideoBean.getAnchorName(),
                fakeVideoBean.getAnchorAvatar(),
                0) : null;
    }

    @Override
    public boolean isGameRoom() {
        return false;
    }

    @Override
    public boolean isMultiRoom() {
        return false;
    }

    @Override
    public boolean isStickerAllowed() {
        return true;
    }

    @Override
    public void onCurrencyNotEnough(GiftInfo info) {
    }


    @Override
    public FragmentManager getFragmentManager2() {
        return getFragmentManager();
    }

    @Override
    public void onSystemMessage(String gameId, String type, long prizeId) {

    }

    @Override
    public void onJoinResult(int code, String desc) {

    }

    @Override
    public void onBackPressed() {
        // Before the end page, the back key goes through showExitDialog; after it, the activity
        // finishes directly.
        if (endPageShown) {
            finish();
        } else {
            showExitDialog();
        }
    }

    public void showExitDialog() {
        // Sets up the dialog: tapping outside cancels it, confirm exits through exitRoom and logs
        // a close event, and cancel dismisses it.
        exitDialog = new CustomDialog(LiveFakeVideoActivity.this);
        exitDialog.statPage = "5";
        exitDialog.statTag = "1";
        exitDialog.addTitleAndMessage(getString(R.string.live_remind), getString(R.string.live_quit_room_tips));
        exitDialog.setCanceledOnTouchOutside(true);
        exitDialog.setPositiveButton(R.string.confirm, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitRoom(0);
                EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("c000_room_close_cli").setType("2"));
            }
        });
        exitDialog.setNegativeButton(R.string.cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitDialog.dismiss();
            }
        });
    }

    private void exitRoom(int code) {
        // finish() does all the teardown.
        finish();
    }



    @Override
    protected void onStart() {
        super.onStart();
        isStarted = true;
        // Null check covers a start without a presenter.
        if (presenter != null) {
            presenter.resumeActEntrances();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume and onPause switch barrage visibility and the end page's resume and pause as a
        // pair.
        if (presenter != null) {
            presenter.setBarrageVisible(true);
        }
        if (endPageView != null) {
            endPageView.resume();
        }

        presenter.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (presenter != null) {
            presenter.setBarrageVisible(false);
        }
        if (endPageView != null) {
            endPageView.pause();
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
        isStarted = false;
    }
    @Override
    public void finish() {
        // Teardown runs in finish() rather than onDestroy, so playback, chat, images, the main
        // page, pending replay callbacks, the gift dialog and the phone listener all stop as soon
        // as closing begins.
        LiveHelper.isPublishing = false;
        if (videoLayout != null) {
            videoLayout.stopPlay(true);
            videoLayout.destroyViews();
        }
        if (chatRoomManager != null) {
            chatRoomManager.onDestroy();
        }
        ImageLoader.releaseResources(this);
        if (mainPageLayout != null) {
            mainPageLayout.release();
        }
        if (handler != null) {
            // Removing every callback also ends the replay chain from playNextEvent.
            handler.removeCallbacksAndMessages(null);
        }
        if (playController != null) {
            playController.dismissGiftDialog();
        }
        stopPhoneListener();
        super.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            // The presenter is released last, after finish() has already stopped everything else.
            presenter.release();
        }
    }

    private void startPhoneListener() {
        // Registers only once. The listener is built around videoLayout, so this must run after
        // initVideoView.
        if (phoneListener == null) {
            phoneListener = new LivePlayerActivity.PhoneCallListener(videoLayout);
            TelephonyManager tm = (TelephonyManager) getApplicationContext()
                    .getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                tm.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
            }
        }
    }

    private void stopPhoneListener() {
        if (phoneListener != null) {
            TelephonyManager tm = (TelephonyManager) getApplicationContext()
                    .getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                // Unregisters the call-state listener; the field is cleared only when the
                // TelephonyManager was available.
                tm.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
                phoneListener = null;
            }
        }
    }

}
