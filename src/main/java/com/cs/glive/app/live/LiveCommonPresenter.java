package com.cs.glive.app.live;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.LayoutTransition;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Fragment;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.CustomRecyclerView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.cs.glive.LiveApplication;
import com.cs.glive.activity.BaseAppCompatActivity;
import com.cs.glive.activity.LiveFakeVideoActivity;
import com.cs.glive.activity.LivePlayerActivity;
import com.cs.glive.activity.LivePublisherActivity;
import com.cs.glive.activity.MyCoinsActivity;
import com.cs.glive.api.ActivityRequests;
import com.cs.glive.api.AnchorApi;
import com.cs.glive.api.CoinApi;
import com.cs.glive.api.FollowApi;
import com.cs.glive.api.GuardianTeamApi;
import com.cs.glive.api.LeaderboardApi;
import com.cs.glive.api.LiveApi;
import com.cs.glive.api.RedPacketApi;
import com.cs.glive.api.UserApi;
import com.cs.glive.api.VitemApi;
import com.cs.glive.app.act.ActEntranceConfig;
import com.cs.glive.app.act.pk.PkActivityData;
import com.cs.glive.app.act.pk.PkPlayerRank;
import com.cs.glive.app.act.reward.RewardActData;
import com.cs.glive.app.act.starredgiftbox.StarredGiftBoxInfo;
import com.cs.glive.app.act.template.ActTemplateInfo;
import com.cs.glive.app.act.template.ActTemplateRanking;
import com.cs.glive.app.act.template.ActTemplateTaskGroup;
import com.cs.glive.app.amazingbox.AmazingBoxDrawResult;
import com.cs.glive.app.amazingbox.AmazingBoxItem;
import com.cs.glive.app.amazingbox.AmazingBoxOpenResult;
import com.cs.glive.app.amazingbox.AmazingBoxRewardInfo;
import com.cs.glive.app.barrage.BarrageTypeManager;
import com.cs.glive.app.barrage.model.BarrageMessage;
import com.cs.glive.app.barrage.model.EncodedBarrageMessage;
import com.cs.glive.app.barrage.view.AdvancedBarrageView;
import com.cs.glive.app.barrage.view.BarrageView;
import com.cs.glive.app.barrage.view.GameBarrageView;
import com.cs.glive.app.guardian.bean.GuardianInfo;
import com.cs.glive.app.guardian.bean.GuardianUser;
import com.cs.glive.app.guardian.view.GuardianAnimationView;
import com.cs.glive.app.guardianteam.bean.GuardianTeamBean;
import com.cs.glive.app.guardianteam.dialog.GuardianDetailsDialog;
import com.cs.glive.app.guardianteam.dialog.GuardianJoinDialog;
import com.cs.glive.app.guardianteam.dialog.GuardianRankDialog;
import com.cs.glive.app.leaderboard2.LeaderboardEntry;
import com.cs.glive.app.live.adapter.ChatMessageAdapter2;
import com.cs.glive.app.live.adapter.FloatChatAdapter;
import com.cs.glive.app.live.bean.BarrageConsumption;
import com.cs.glive.app.live.bean.DownloadBean;
import com.cs.glive.app.live.bean.DecoratedUserInfo;
import com.cs.glive.app.live.bean.GiftInfo;
import com.cs.glive.app.live.bean.GiftItem;
import com.cs.glive.app.live.bean.GiftVerification;
import com.cs.glive.app.live.bean.LiveRoomDetail;
import com.cs.glive.app.live.bean.GameInfo;
import com.cs.glive.app.live.bean.PrivilegeItem;
import com.cs.glive.app.live.bean.UserLiveSettings;
import com.cs.glive.app.live.bean.ActivityRewards;
import com.cs.glive.app.live.bean.OptionItem;
import com.cs.glive.app.live.bean.RoomInfo;
import com.cs.glive.app.live.bean.StreamUrl;
import com.cs.glive.app.live.bean.UnionLiveInfo;
import com.cs.glive.app.live.bean.UserInfo;
import com.cs.glive.app.live.bean.VirtualItemBean;
import com.cs.glive.app.live.bean.linkmic.LinkMicRoomBean;
import com.cs.glive.app.live.bean.payload.ActivityRanking;
import com.cs.glive.app.live.bean.payload.ActivityRef;
import com.cs.glive.app.live.bean.payload.AdminChange;
import com.cs.glive.app.live.bean.payload.AnchorLevelUpMessage;
import com.cs.glive.app.live.bean.payload.EnterInfo;
import com.cs.glive.app.live.bean.payload.GiftAnim;
import com.cs.glive.app.live.bean.payload.GiftNotice;
import com.cs.glive.app.live.bean.payload.GuardianJoinMessage;
import com.cs.glive.app.live.bean.payload.GuardianLevelUpMessage;
import com.cs.glive.app.live.bean.payload.LinkMicInfo;
import com.cs.glive.app.live.bean.payload.LinkMicStatus;
import com.cs.glive.app.live.bean.payload.MultiplePeriod;
import com.cs.glive.app.live.bean.payload.PkRanking;
import com.cs.glive.app.live.bean.payload.RankingList;
import com.cs.glive.app.live.bean.payload.RobotSendGift;
import com.cs.glive.app.live.bean.payload.StarredGiftBoxActivation;
import com.cs.glive.app.live.bean.payload.TaskIds;
import com.cs.glive.app.live.bean.payload.UnionLiveResult;
import com.cs.glive.app.live.bean.payload.UserLevelUpMessage;
import com.cs.glive.app.live.bean.payload.UserLinkMic;
import com.cs.glive.app.live.contract.FollowStateListener;
import com.cs.glive.app.live.view.AvatarLayout;
import com.cs.glive.app.live.view.GameFloatingView;
import com.cs.glive.app.live.view.InputTextLayout;
import com.cs.glive.app.live.view.LiveTopLayout;
import com.cs.glive.app.live.view.LottieAnimationLayout;
import com.cs.glive.app.multiunion.common.view.MultiUnionItem;
import com.cs.glive.app.multiunion.common.view.MultiUnionMainContainer;
import com.cs.glive.app.redenvelope.RedEnvelopePresenter;
import com.cs.glive.app.redenvelope.model.RedEnvelopeInfo;
import com.cs.glive.app.redenvelope.model.RedEnvelopeMessage;
import com.cs.glive.app.redenvelope.model.RedEnvelopeWinner;
import com.cs.glive.app.redenvelope.view.RedEnvelopeEntranceView;
import com.cs.glive.app.redenvelope.view.RedEnvelopeLayout;
import com.cs.glive.app.redpacket.data.RedPacketInfo;
import com.cs.glive.app.redpacket.data.RedPacketAward;
import com.cs.glive.app.redpacket.data.RedPacketResult;
import com.cs.glive.app.redpacket.data.RedPacketTheme;
import com.cs.glive.app.redpacket.view.RedPacketLottieAnimView;
import com.cs.glive.app.redpacket.view.RedPacketOriginalAnimView;
import com.cs.glive.app.share.ShareHelper;
import com.cs.glive.app.share.bean.ShareEffect;
import com.cs.glive.app.share.bean.ShareMessage;
import com.cs.glive.app.share.dialog.ShareDialog;
import com.cs.glive.app.share.view.ShareAnimationView;
import com.cs.glive.app.weeklystar.WeeklyStarBean;
import com.cs.glive.app.weeklystar.WeeklyStarEntranceBean;
import com.cs.glive.app.weeklystar.WeeklyStarEntranceView;
import com.cs.glive.app.weeklystar.WeeklyStarTopRank;
import com.cs.glive.common.constant.AppConstants;
import com.cs.glive.common.constant.ExperienceType;
import com.cs.glive.common.constant.GiftConstants;
import com.cs.glive.common.level.UserProfile;
import com.cs.glive.common.stats.EventTracker;
import com.cs.glive.dialog.ActPromptDialog;
import com.cs.glive.dialog.ActivityWebDialog;
import com.cs.glive.dialog.GiftDialog;
import com.cs.glive.dialog.LoadingDialogWrapper;
import com.cs.glive.dialog.RedPacketResultDialog;
import com.cs.glive.dialog.ViewerInfoDialog;
import com.cs.glive.dialog.ViewersListDialog;
import com.cs.glive.dialog.share.BaseShareDialog;
import com.cs.glive.manager.ActTaskManager;
import com.cs.glive.manager.ChatRoomManager;
import com.cs.glive.manager.GameLiveController;
import com.cs.glive.manager.EnterRoomAnimController;
import com.cs.glive.manager.GiftListManager;
import com.cs.glive.manager.ItemCacheManager;
import com.cs.glive.manager.PrivilegeManager;
import com.cs.glive.manager.DownloadManager;
import com.cs.glive.manager.MultiLanguageManager;
import com.cs.glive.manager.linkmic.LinkMicHost;
import com.cs.glive.network.NetworkManager;
import com.cs.glive.presenter.LiveRoomContext;
import com.cs.glive.share.Platform;
import com.cs.glive.share.PlatformListener;
import com.cs.glive.share.ins.InsClientNotExistException;
import com.cs.glive.share.line.LineClientNotExistException;
import com.cs.glive.share.whatsapp.WhatsAppClientNotExistException;
import com.cs.glive.utils.ActionThrottle;
import com.cs.glive.utils.SystemHelper;
import com.cs.glive.utils.BitmapUtils;
import com.cs.glive.utils.GsonUtils;
import com.cs.glive.utils.ImageLoader;
import com.cs.glive.utils.LogUtils;
import com.cs.glive.utils.PrefsHelper;
import com.cs.glive.utils.RtlHelper;
import com.cs.glive.utils.SecurityUtil;
import com.cs.glive.utils.ToastUtils;
import com.cs.glive.utils.sensitive.SensitiveWordFilter;
import com.cs.glive.view.AllRoomNotificationLayout;
import com.cs.glive.view.EnterRoomAnimLayout;
import com.cs.glive.view.GiftLayout;
import com.cs.glive.view.GiftNumTipsLayout;
import com.cs.glive.view.HeartLayout;
import com.cs.glive.view.carousel.ActEntranceCarouselLayout;
import com.cs.glive.view.dialog.CustomDialog;
import com.gau.go.gostaticsdk.util.ScreenUtil;
import com.tortetix.transaction.callback.TimedCallback;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LiveCommonPresenter implements View.OnClickListener, ActivityRequests.TaskListCallback,
        LiveApi.ShareCallback, GuardianTeamApi.GroupInfoListener, LeaderboardApi.OverviewCallback,
        RedPacketApi.RedPacketOpenListener, InputTextLayout.InputTextCallback, GiftLayout.RemoveCallback {
    /**
     * Created at the end of initViews from the red envelope layout and entrance view; it receives
     * envelopes from handleRedEnvelope, setRedEnvelopes and updateRedEnvelope, and reset clears
     * it.
     */
    private RedEnvelopePresenter redEnvelopePresenter;
    private View newMessageView;
    private View anchorHeadView;
    /**
     * Start margin in pixels that setRoomInfo gives the top layout's head layout: the anchor
     * head's measured width plus 8dp, so the head layout starts just past the anchor head.
     */
    private int headOffset;
    private AllRoomNotificationLayout allRoomNotification;
    private ViewGroup messageContainer;
    private ImageView chatSwitchView;
    private ViewGroup rootView;
    private View headView;
    private GiftLayout giftLayout;
    private GiftNumTipsLayout giftNumTips;
    private HeartLayout heartLayout;
    private AvatarLayout avatarLayout;
    private ImageView headTitleIcon;
    private TextView hostNameText;
    private TextView anchorIdText;
    private ImageView hostFollow;
    private ChatMessageAdapter2 chatAdapter;
    /**
     * While true, showActEntrances and the template, PK, PK-multiplier and reward status handlers
     * ignore their input. setRoomInfo sets it from isMultiUnion and reset clears it.
     */
    private boolean actDisabled;
    /**
     * While true, red packet display, theme preloading, starred gift box status and the starred
     * gift box part of onRoomActivities are skipped. It is set together with actDisabled.
     */
    private boolean redPacketDisabled;
    private WeeklyStarEntranceView weeklyStarEntrance;
    private RelativeLayout redPacketContainer;
    public InputTextLayout inputTextLayout;
    /**
     * Ids of users who followed the current user while they were publishing, kept without
     * duplicates. The list is created on first use and its size is what getNewFollowerCount
     * reports.
     */
    private ArrayList<String> newFollowerIds;
    private OnRootClickListener rootClickListener;
    /**
     * Created on the first praise from another user and configured with 5 and 1. It only limits
     * how many floating hearts are drawn; the heart counter is still bumped for every praise.
     */
    private RateLimiter heartRateLimiter;
    private ViewersListDialog viewersDialog;
    /**
     * Room admin user ids. The list may be null until setAdminIds or addAdmin runs, and it is
     * passed as is to the viewers dialog when that dialog opens.
     */
    private ArrayList<String> adminIds;
    /**
     * User ids reported through markUser or addMarkedUsers. The list is null until the first of
     * those calls; isMarkedUser answers false while it is null.
     */
    private ArrayList<String> markedUserIds;
    /**
     * Wall-clock time in milliseconds taken in setRoomInfo. onShareMessage measures from it to
     * hold back the share guide during the first 30 seconds in the room.
     */
    private long enterTime;
    private int giftSendCount;
    private int messageSendCount;
    /**
     * Encoded secrets of limited gifts already displayed, so a repeat delivery carrying the same
     * secret is not drawn twice. The set is created on first use and only grows until the
     * presenter is dropped.
     */
    private HashSet<String> handledGiftSecrets;
    private LiveTopLayout liveTopLayout;
    private ImageView guardianTeamImg;
    /**
     * Runnable kept in a field so each guardian team reply can cancel the pending refresh before
     * it schedules the next one.
     */
    private Runnable guardianRefreshRunnable;
    private MultiUnionMainContainer multiUnionContainer;
    /**
     * Animator used by the animated path of toggleChatSize. While it is running, further toggles
     * return without flipping chatCollapsed.
     */
    private ValueAnimator chatResizeAnimator;
    /**
     * Listeners that platformListener relays every share result to. They are held weakly, and a
     * reference whose listener has been collected is skipped rather than removed.
     */
    private List<WeakReference<PlatformListener>> shareListeners;
    /**
     * Copied from the room detail's red envelope switch. handleRedEnvelope and
     * handleRedEnvelopePrize return early while it is false.
     */
    private boolean redEnvelopeEnabled;
    private FollowApi.FollowListener followListener;
    public CustomRecyclerView messageListView;
    protected EnterRoomAnimLayout enterRoomAnimLayout;
    public LottieAnimationLayout lottieAnimLayout;
    public ShareAnimationView shareAnimationView;
    public GuardianAnimationView guardianAnimationView;
    public BarrageView barrageView;
    public AdvancedBarrageView advanceBarrageView;
    public CustomDialog rechargeDialog;
    public CustomDialog frozenDialog;
    public CustomDialog tipDialog;
    public ActEntranceCarouselLayout actEntranceCarouselLayout;
    public ActivityRewards roomActivities;
    public WeeklyStarBean weeklyStarBean;
    public PkActivityData pkActivity;
    public GameBarrageView gameBarrageView;
    /**
     * Orientation passed in at construction and handed to the chat adapter in setRoomInfo.
     * isLandscape does not read it and asks the activity instead.
     */
    private boolean landscape = false;
    /**
     * Room and anchor identity. These are empty strings rather than null until setRoomInfo, so the
     * equals and isEmpty checks against them do not throw before a room is bound.
     */
    protected String roomId = "";
    protected String anchorId = "";
    protected String anchorName = "";
    protected String anchorAvatar = "";
    /**
     * Main-thread handler. Chat inserts, task refreshes, share toasts, the guardian refresh and
     * privilege expiry timers are queued on it, and both reset and release drop everything still
     * queued.
     */
    protected Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Barrage type from the most recent barrage submission, or -1 before any. The item and coin
     * send paths read it to look up the price and item type, and onBarrageSent reads it for
     * tracking.
     */
    private int barrageType = -1;
    /**
     * Hearts and diamonds received in this session. They accumulate only when liveType is
     * PUBLISHER; receivedHeartCount can also be reset or increased from outside.
     */
    private long receivedHeartCount = 0L;
    private long receivedDiamondCount = 0L;
    protected boolean canSpeak = true;
    /**
     * Deadline on the elapsedRealtime clock, in milliseconds. 0 means not forbidden, -1 means
     * forbidden with no end, and any other value ends the ban once the clock passes it.
     */
    protected long forbiddenUntil = 0L;
    private long forbiddenStartTime = SystemClock.elapsedRealtime();
    /**
     * True while the chat list rests at its bottom. New messages then scroll into view; when it is
     * false they raise the new-message marker instead.
     */
    private boolean autoScroll = true;
    /**
     * When false, gift bar entries, gift animations and remote hearts are suppressed, and the
     * publisher caches gifts meant for the anchor in giftLayout instead. The multi-union lottie
     * path does not check it.
     */
    private boolean effectsEnabled = true;
    private boolean linkMicMode = false;
    /**
     * True for the compact 160dp chat and false for the enlarged one. toggleChatSize flips it, and
     * setLinkMicLayout can force it back to true.
     */
    private boolean chatCollapsed = true;
    /**
     * One-shot layout listener. After headView's next layout it moves the top layout's head layout
     * to start at headView's width plus 8dp, then unregisters itself; setFollowVisibility
     * registers it again whenever the follow button changes visibility.
     */
    private View.OnLayoutChangeListener headLayoutListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop,
                int oldRight, int oldBottom) {
            // Example: a head 120px wide at density 2 gives 120 + 16 = 136px of start margin.
            int margin = right - left + ScreenUtil.dip2px(8.0F);
            if (LiveCommonPresenter.this.liveTopLayout != null) {
                View headLayout = LiveCommonPresenter.this.liveTopLayout.getHeadLayout();
                if (headLayout != null) {
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) headLayout.getLayoutParams();
                    layoutParams.setMargins(margin, 0, 0, 0);
                    RtlHelper.setMarginStartCompat(layoutParams, margin);
                    headLayout.setLayoutParams(layoutParams);
                }
            }
            // Removing itself here means later layouts of the head, such as from text changes, do
            // not reposition the top layout until setFollowVisibility registers it again.
            LiveCommonPresenter.this.headView.removeOnLayoutChangeListener(LiveCommonPresenter.this.headLayoutListener);
        }
    };
    /**
     * Platform chosen in the most recent share call. It only labels the tracking remark when the
     * result comes back through platformListener.
     */
    private String sharePlatform = "";
    /**
     * Callback for the share experience report; it only logs success or the error code and shows
     * nothing to the user.
     */
    private NetworkManager.ErrorCallback shareExperienceCallback = new NetworkManager.ErrorCallback() {
        @Override
        public void onComplete() {
            LogUtils.logDebug("LiveCommonPresenter", "\u5206\u4eab\u589e\u52a0\u7ecf\u9a8c\u6210\u529f");
        }

        @Override
        public void onError(int code, String message) {
            LogUtils.logDebug("LiveCommonPresenter", "\u5206\u4eab\u589e\u52a0\u7ecf\u9a8c\u9519\u8bef \uff1a" + code);
        }
    };
    /**
     * Receives share results from ShareHelper.shareContent. It first runs this presenter's own
     * completion, error or cancel handling, tracks an event named for the room kind, then relays
     * the result to each listener still alive in shareListeners.
     */
    protected PlatformListener platformListener = new PlatformListener() {
        @Override
        public void onSuccess(Platform platform) {
            LiveCommonPresenter.this.onShareComplete(platform, LiveCommonPresenter.this.liveType == LiveType.PUBLISHER);
            String event = "a000_room_share_succ";
            // Game live is checked before multi-union, so a room that is both uses the game event
            // name.
            if (LiveCommonPresenter.this.isGameLive()) {
                event = "a000_room_sgame_hare";
            } else if (LiveCommonPresenter.this.isMultiUnion()) {
                event = "a000_multi_share";
            }
            EventTracker.getInstance()
                    .track(new EventTracker.Event(event).setTab("1")
                    .setPosition(LiveCommonPresenter.this.liveType == LiveType.PUBLISHER ? "1" : "2")
                    .setRemark(ShareHelper.getPlatformCode(LiveCommonPresenter.this.sharePlatform)));
            // A null list simply means no external listener gets the result.
            if (LiveCommonPresenter.this.shareListeners != null) {
                for (WeakReference<PlatformListener> reference : LiveCommonPresenter.this.shareListeners) {
                    PlatformListener listener = reference.get();
                    if (listener != null) {
                        listener.onSuccess(platform);
                    }
                }
            }
        }

        @Override
        public void onError(Platform platform, Throwable error) {
            // onShareError resets ShareHelper's sharing state and posts a toast whose text depends
            // on the error type.
            LiveCommonPresenter.this.onShareError(platform, error);
            String event = "u000_room_share_fail";
            if (LiveCommonPresenter.this.isGameLive()) {
                event = "u000_room_game_share";
            } else if (LiveCommonPresenter.this.isMultiUnion()) {
                event = "u000_multi_share";
            }
            EventTracker.getInstance()
                    .track(new EventTracker.Event(event).setTab("1")
                    .setPosition(LiveCommonPresenter.this.liveType == LiveType.PUBLISHER ? "1" : "2")
                    .setRemark(ShareHelper.getPlatformCode(LiveCommonPresenter.this.sharePlatform)));
            if (LiveCommonPresenter.this.shareListeners != null) {
                for (WeakReference<PlatformListener> reference : LiveCommonPresenter.this.shareListeners) {
                    PlatformListener listener = reference.get();
                    if (listener != null) {
                        listener.onError(platform, error);
                    }
                }
            }
        }

        // A cancel is relayed to listeners but, unlike success and error, no tracking event is
        // sent.
        @Override
        public void onCancel(Platform platform) {
            LiveCommonPresenter.this.onShareCancel(platform);
            if (LiveCommonPresenter.this.shareListeners != null) {
                for (WeakReference<PlatformListener> reference : LiveCommonPresenter.this.shareListeners) {
                    PlatformListener listener = reference.get();
                    if (listener != null) {
                        listener.onCancel(platform);
                    }
                }
            }
        }
    };
    public Activity activity;
    public LiveType liveType;

    /**
     * Only stores the activity and role. No view is touched until attachViews, so view-based
     * methods must not run before then.
     */
    public LiveCommonPresenter(Activity activity, LiveType liveType, boolean landscape) {
        this.activity = activity;
        this.liveType = liveType;
        this.landscape = landscape;
    }

    /**
     * Convenience form that starts in portrait.
     */
    public LiveCommonPresenter(Activity activity, LiveType type) {
        this(activity, type, false);
    }

    public void setLandscape(boolean landscape) {
        this.landscape = landscape;
    }

    /**
     * Reads the activity's current orientation rather than the landscape field.
     */
    public boolean isLandscape() {
        return SystemHelper.isLandscape(activity);
    }

    /**
     * Must run before setRoomInfo and before any message handler, because initViews fills every
     * view field from group and view and several methods dereference those fields without null
     * checks.
     */
    public void attachViews(ViewGroup group, View view) {
        rootView = group;
        headView = view;
        initViews();
    }

    /**
     * Binds all overlay views and their listeners. Views come from rootView, except the host name,
     * anchor id, follow button, guardian icon, avatar and title icon, which come from headView.
     */
    private void initViews() {
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (LiveCommonPresenter.this.rootClickListener != null) {
                    LiveCommonPresenter.this.rootClickListener.onRootClick();
                }
            }
        });
        rootView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Records the long press in a global flag and returns false so the press is not
                // consumed and normal click handling still happens.
                LiveApplication.longPressed = true;
                return false;
            }
        });
        RelativeLayout bottomLayout = (RelativeLayout) rootView.findViewById(com.cs.glive.R.id.bottom);
        // Shortens the bottom bar's existing layout transition to 100ms; a layout without a
        // transition is left without one.
        LayoutTransition layoutTransition = bottomLayout.getLayoutTransition();
        if (layoutTransition != null) {
            layoutTransition.setDuration(100L);
            bottomLayout.setLayoutTransition(layoutTransition);
        }
        messageContainer = (ViewGroup) rootView.findViewById(com.cs.glive.R.id.recycleview_container);
        messageListView = (CustomRecyclerView) rootView.findViewById(com.cs.glive.R.id.im_msg_listview);
        // Zero durations make chat inserts, removals and moves appear immediately, so scrolling to
        // the newest row is not fighting an item animation.
        messageListView.getItemAnimator().setAddDuration(0L);
        messageListView.getItemAnimator().setRemoveDuration(0L);
        messageListView.getItemAnimator().setMoveDuration(0L);
        messageListView.getItemAnimator().setChangeDuration(0L);
        enterRoomAnimLayout = (EnterRoomAnimLayout) rootView.findViewById(com.cs.glive.R.id.enter_room_anim_layout);
        heartLayout = (HeartLayout) rootView.findViewById(com.cs.glive.R.id.heart_layout);
        // On the publisher screen the heart stream sits 24dp above the bottom edge.
        if (liveType == LiveType.PUBLISHER) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) heartLayout.getLayoutParams();
            if (layoutParams != null) {
                layoutParams.bottomMargin = ScreenUtil.dip2px(24.0F);
            }
        }
        hostNameText = (TextView) headView.findViewById(com.cs.glive.R.id.head_host_name);
        anchorIdText = (TextView) headView.findViewById(com.cs.glive.R.id.head_anchor_id);
        anchorHeadView = headView;
        hostFollow = (ImageView) headView.findViewById(com.cs.glive.R.id.host_follow);
        // 8 is View.GONE: the follow button starts hidden and setFollowVisibility decides later
        // whether to show it.
        hostFollow.setVisibility(8);
        guardianTeamImg = (ImageView) headView.findViewById(com.cs.glive.R.id.guardian_team_img);
        guardianTeamImg.setOnClickListener(this);
        liveTopLayout = (LiveTopLayout) rootView.findViewById(com.cs.glive.R.id.top_layout);
        // The top layout is given this presenter, so it can call back into the public methods
        // here.
        liveTopLayout.init(activity, this);
        liveTopLayout.getMemberCountText().setOnClickListener(this);
        LinearLayoutManager manager = new LinearLayoutManager(activity);
        // Orientation 1 is vertical. Stacking from the end makes a short chat hug the bottom of
        // its container, with the newest message lowest.
        manager.setOrientation(1);
        manager.setStackFromEnd(true);
        messageListView.setLayoutManager(manager);
        hostFollow.setOnClickListener(this);
        // A tap on the anchor head opens the anchor info without the throttle used for the avatar.
        anchorHeadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LiveCommonPresenter.this.showAnchorInfo();
            }
        });
        avatarLayout = (AvatarLayout) headView.findViewById(com.cs.glive.R.id.iv_avatar_icon);
        avatarLayout.setVisibility(0);
        avatarLayout.setAlpha(1.0F);
        headTitleIcon = (ImageView) headView.findViewById(com.cs.glive.R.id.iv_head_title_icon);
        View.OnClickListener avatarClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ActionThrottle drops repeat taps that come too quickly, so a double tap on the
                // avatar opens one dialog.
                if (!ActionThrottle.getInstance().tryAcquire()) {
                    return;
                }
                LiveCommonPresenter.this.showAnchorInfo();
            }
        };
        avatarLayout.setOnClickListener(avatarClickListener);
        giftLayout = (GiftLayout) rootView.findViewById(com.cs.glive.R.id.live_gift_layout);
        giftLayout.setRemoveCallback(this);
        giftNumTips = (GiftNumTipsLayout) rootView.findViewById(com.cs.glive.R.id.gift_num_tips_layout);
        lottieAnimLayout = (LottieAnimationLayout) rootView.findViewById(com.cs.glive.R.id.lottie_animation_layout);
        shareAnimationView = (ShareAnimationView) rootView.findViewById(com.cs.glive.R.id.share_effect_layout);
        guardianAnimationView = (GuardianAnimationView) rootView.findViewById(com.cs.glive.R.id.guardian_animation_layout);
        // Only the player activity supplies a status bar transparency flag to the guardian
        // animation.
        if (activity instanceof LivePlayerActivity) {
            guardianAnimationView.setStatusBarTransparent(((LivePlayerActivity) activity).statusBarTransparent);
        }
        newMessageView = rootView.findViewById(com.cs.glive.R.id.im_new_msg);
        allRoomNotification = (AllRoomNotificationLayout) rootView.findViewById(com.cs.glive.R.id.layout_gift_notification);
        inputTextLayout = (InputTextLayout) rootView.findViewById(com.cs.glive.R.id.layout_input_text);
        // The input bar starts hidden. hideInputLayout hides it again and restores the host's
        // bottom bar and swipe.
        inputTextLayout.setVisibility(8);
        inputTextLayout.setHintText(activity.getResources().getString(com.cs.glive.R.string.live_chat_say_something));
        inputTextLayout.setInputTextCallback(this);
        inputTextLayout.setLiveType(liveType);
        inputTextLayout.setCommonPresenter(this);
        // A tap on the input layout behaves like a tap on the root.
        inputTextLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (LiveCommonPresenter.this.rootClickListener != null) {
                    LiveCommonPresenter.this.rootClickListener.onRootClick();
                }
            }
        });
        inputTextLayout.setIOnBackPress(new InputTextLayout.OnBackPressListener() {
            @Override
            public void onBackPressed() {
                LiveCommonPresenter.this.hideInputLayout();
            }
        });
        barrageView = (BarrageView) rootView.findViewById(com.cs.glive.R.id.barrage_view);
        advanceBarrageView = (AdvancedBarrageView) rootView.findViewById(com.cs.glive.R.id.barrage_advanced_view);
        // Both barrage layers start visible; setBarrageVisible and isBarrageHidden decide what is
        // shown later.
        barrageView.setVisibility(0);
        advanceBarrageView.setVisibility(0);
        actEntranceCarouselLayout = (ActEntranceCarouselLayout) rootView.findViewById(com.cs.glive.R.id.act_template_entrance_lay);
        weeklyStarEntrance = (WeeklyStarEntranceView) rootView.findViewById(com.cs.glive.R.id.weekly_entrance_layout);
        weeklyStarEntrance.setOnClickListener(this);
        redPacketContainer = (RelativeLayout) rootView.findViewById(com.cs.glive.R.id.red_packet_lay);
        RedEnvelopeLayout redEnvelopeLayout = (RedEnvelopeLayout) rootView.findViewById(com.cs.glive.R.id.red_envelope_layout);
        RedEnvelopeEntranceView entranceView = (RedEnvelopeEntranceView) rootView.findViewById(com.cs.glive.R.id.red_envelope_entrance);
        // The red envelope presenter needs this presenter plus its two views, so it is created
        // last, once every view lookup is done.
        redEnvelopePresenter = new RedEnvelopePresenter(this, redEnvelopeLayout, entranceView);
    }

    /**
     * Binds the presenter to a room. It must follow attachViews, since it dereferences
     * liveTopLayout, hostNameText, anchorHeadView and allRoomNotification without null checks. It
     * recreates the chat adapter, which empties the chat before the system tip is posted as the
     * first message.
     */
    public void setRoomInfo(String roomId, String anchorId, String anchorName) {
        enterTime = System.currentTimeMillis();
        this.roomId = roomId;
        this.anchorId = anchorId;
        this.anchorName = anchorName;
        // Activity entrances and red packets are switched off for multi-union rooms; reset turns
        // both back on.
        setActDisabled(isMultiUnion());
        setRedPacketDisabled(isMultiUnion());
        liveTopLayout.setRoomInfo(this.roomId, this.anchorId);
        chatAdapter = new ChatMessageAdapter2(activity, roomId, messageListView, anchorId);
        chatAdapter.setLandscape(landscape);
        messageListView.setAdapter(chatAdapter);
        RoomInfo tipMessage = new RoomInfo();
        tipMessage.setInfo(new UserInfo("", activity.getString(com.cs.glive.R.string.live_chat_tip_go_live)));
        tipMessage.setTitle(activity.getString(com.cs.glive.R.string.live_system_warn));
        // The system tip uses -1 in the unread count field, the same value used for the admin,
        // mute and kick notices further down.
        tipMessage.setUnreadCount(-1);
        addChatMessage(tipMessage);
        hostNameText.setText(this.anchorName);
        anchorIdText.setText("ID: " + this.anchorId);
        // measure(0, 0) measures with unspecified constraints, so getMeasuredWidth below gives the
        // head's natural width before the first layout pass.
        anchorHeadView.measure(0, 0);
        if (liveTopLayout != null) {
            View headLayout = liveTopLayout.getHeadLayout();
            if (headLayout != null) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) headLayout.getLayoutParams();
                // Example: at density 3 a head measured at 150px gives 24 + 150 = 174px of start
                // margin.
                headOffset = ScreenUtil.dip2px(8.0F) + anchorHeadView.getMeasuredWidth();
                layoutParams.setMargins(headOffset, 0, 0, 0);
                RtlHelper.setMarginStartCompat(layoutParams, headOffset);
                headLayout.setLayoutParams(layoutParams);
            }
        }
        allRoomNotification.setRoomID(this.roomId);
        // initMessageList runs after the adapter is set, because its scroll and marker listeners
        // read the adapter's message count.
        initMessageList();
        resizeMessageContainer();
        initGameBarrage();
        // A silent guardian team fetch with showType 0; it only updates the mute flag and the
        // refresh timer.
        requestGuardianTeam();
        initChatSwitch();
    }

    /**
     * The chat switch is looked up only when the host activity enables it. Otherwise the field
     * stays null, and refreshChatSwitch, the icon updates and trackChatSize skip it.
     */
    private void initChatSwitch() {
        if (isChatSwitchEnabled()) {
            chatSwitchView = (ImageView) rootView.findViewById(com.cs.glive.R.id.msg_chat_switch);
        }
    }

    /**
     * Only viewers of a game live room get the game barrage view; for other rooms gameBarrageView
     * stays as it was.
     */
    private void initGameBarrage() {
        if (rootView == null) {
            return;
        }
        if (isGameLive() && liveType == LiveType.PLAYER) {
            gameBarrageView = (GameBarrageView) rootView.findViewById(com.cs.glive.R.id.game_barrage_view);
            gameBarrageView.bindBarrages();
        }
    }

    public void setTopInfo(GameInfo topInfo) {
        liveTopLayout.updateGameInfo(topInfo);
    }

    /**
     * showType 0 means no loading dialog and no dialog after the reply.
     */
    public void requestGuardianTeam() {
        requestGuardianTeamInfo(0);
    }

    /**
     * Unlike reset, leaves flags, counters, room ids and the chat adapter untouched.
     */
    public void release() {
        releaseViews();
    }

    /**
     * Each view is null-checked, so this can run even if the views were never bound. The
     * ActTaskManager and handler calls run in every case.
     */
    private void releaseViews() {
        if (allRoomNotification != null) {
            allRoomNotification.clear();
        }
        if (actEntranceCarouselLayout != null) {
            actEntranceCarouselLayout.clear();
        }
        if (liveTopLayout != null) {
            liveTopLayout.cancelAnimations();
        }
        if (giftLayout != null) {
            giftLayout.clearAll();
        }
        if (giftNumTips != null) {
            giftNumTips.clearTips();
        }
        if (shareAnimationView != null) {
            shareAnimationView.clear();
        }
        if (guardianAnimationView != null) {
            guardianAnimationView.reset();
        }
        if (lottieAnimLayout != null) {
            lottieAnimLayout.reset();
        }
        if (barrageView != null) {
            barrageView.clearBarrages();
        }
        // Active task ids live in the ActTaskManager singleton, so clearing them here affects any
        // other user of that manager.
        ActTaskManager.getInstance().clearActiveTaskIds();
        // Drops every pending chat insert, task refresh, guardian refresh and privilege expiry
        // timer queued on the handler.
        handler.removeCallbacksAndMessages(null);
        // Reports the chat size as a status event, not a click; nothing is reported when the chat
        // switch view does not exist.
        trackChatSize(false);
    }

    /**
     * Applies the room detail. Ranking templates are cached in ActTaskManager and shown as
     * entrances together with the PK activity, tasks are checked when enabled, and then the weekly
     * star entrance, the guardian flag and a leaderboard overview request follow. The overview
     * reply arrives in onSuccess.
     */
    public void onRoomDetail(LiveRoomDetail detail) {
        GiftListManager.getInstance().registerListener();
        EnterRoomAnimController.getInstance().reset();
        redEnvelopeEnabled = detail.isRedEnvelopeSwitch();
        // Raw list because it mixes templates and PK data; both are passed on as ActEntranceConfig
        // entries.
        List entrances = new ArrayList<>();
        List<ActTemplateInfo> templates = detail.getRankingsActivities();
        // Templates are cached before checkActTasks runs, so getActTemplate finds them by id from
        // here on.
        if (templates != null && templates.size() > 0) {
            cacheActTemplates(templates);
            entrances.addAll(templates);
        }
        if (ActTaskManager.getInstance().getTasksEnabled()) {
            checkActTasks(detail);
        }
        // A missing PK activity replaces any previously held one with null.
        pkActivity = detail.getPkActivity();
        if (pkActivity != null) {
            entrances.add(pkActivity);
        }
        // showActEntrances ignores the list when activities are disabled or when it is empty.
        showActEntrances(entrances);
        weeklyStarBean = detail.getWeeklyStarActivity();
        refreshWeeklyStarEntrance();
        updateGuardianFlag(detail.getGuardianUserId());
        LeaderboardApi.loadOptimumOverview(getAnchorId(), this);
    }

    /**
     * Stores the room's activity rewards. Nothing happens once the host activity is no longer
     * alive.
     */
    public void onRoomActivities(ActivityRewards roomActivities) {
        if (!SystemHelper.isActivityAlive(activity)) {
            return;
        }
        this.roomActivities = roomActivities;
        if (this.roomActivities != null) {
            // With red packets disabled the starred gift box, prompt and red packets are all
            // skipped, while the reward activity entrance below is still processed.
            if (!redPacketDisabled) {
                StarredGiftBoxInfo giftBox = this.roomActivities.getStarredGiftBox();
                if (liveTopLayout != null) {
                    liveTopLayout.setStarredGiftCallback(giftBox);
                }
                if (liveType == LiveType.PLAYER && giftBox != null) {
                    String actId = giftBox.getActivityId();
                    // The prompt is shown only for an activity id that differs from the one stored
                    // under starred_gift_box_had_prompt_act_id in the common prefs; an empty id
                    // never prompts.
                    if (!TextUtils.isEmpty(actId)
                            && !actId.equals(PrefsHelper.getInstance("common").getString("starred_gift_box_had_prompt_act_id"))) {
                        StarredGiftBoxInfo.ActivityDialogInfo prompt = giftBox.getActivityDialog();
                        if (prompt != null) {
                            // The prompt text is a language key resolved through
                            // MultiLanguageManager; when it resolves to nothing, no dialog is
                            // shown.
                            String realContent = MultiLanguageManager.getInstance().resolve(prompt.getContent(), null);
                            if (!TextUtils.isEmpty(realContent)) {
                                prompt.setRealContent(realContent);
                                // The dialog waits for the header image bitmap to load and is
                                // shown from Glide's ready callback; if the image never loads, no
                                // prompt appears.
                                ImageLoader.loadBitmap(activity, prompt.getHeaderImgUrl(), new SimpleTarget<Bitmap>() {
                                    @Override
                                    public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> animation) {
                                        ActPromptDialog.show(LiveCommonPresenter.this.activity.getFragmentManager(), actId,
                                                prompt);
                                    }
                                });
                            }
                        }
                    }
                }
                // Lottie files and images are queued for preloading before any pending red packet
                // records are shown.
                preloadRedPacketThemes(this.roomActivities.getRedPacketItems());
                List<RedPacketResult> redPackets = this.roomActivities.getRedPacketRecords();
                // Each stored red packet record is replayed through showRedPacket in list order.
                if (redPackets != null && redPackets.size() > 0) {
                    for (RedPacketResult redPacket : redPackets) {
                        showRedPacket(redPacket);
                    }
                }
            }
            RewardActData rewardAct = this.roomActivities.getRewardConfig();
            if (rewardAct != null) {
                // A one-element list lets the reward activity reuse the same entrance path as the
                // templates.
                List<ActEntranceConfig> entrances = new ArrayList<>(1);
                entrances.add(rewardAct);
                showActEntrances(entrances);
            }
        }
    }

    public boolean isActDisabled() {
        return actDisabled;
    }

    public void setActDisabled(boolean disabled) {
        actDisabled = disabled;
    }

    public boolean isRedPacketDisabled() {
        return redPacketDisabled;
    }

    public void setRedPacketDisabled(boolean disabled) {
        redPacketDisabled = disabled;
    }

    public boolean isRedEnvelopeEnabled() {
        return redEnvelopeEnabled;
    }

    /**
     * For each non-null theme, a LOTTIE theme with a url queues a download keyed by its theme id
     * into the red packet folder. The theme's images and open images are preloaded whatever its
     * animation type.
     */
    private void preloadRedPacketThemes(List<RedPacketTheme> themes) {
        if (themes != null && !themes.isEmpty()) {
            for (RedPacketTheme theme : themes) {
                if (theme != null) {
                    if ("LOTTIE".equals(theme.getAnimType()) && !TextUtils.isEmpty(theme.getLottieUrl())) {
                        DownloadManager.getInstance()
                                .startDownload(new DownloadBean("TYPE_RED_PACKET", theme.getId(), theme.getLottieUrl(),
                                AppConstants.Path.RED_PACKET));
                    }
                    ImageLoader.preloadImages(activity, theme.getImages());
                    ImageLoader.preloadImages(activity, theme.getOpenImages());
                }
            }
        }
    }

    /**
     * Shows a red packet and its optional chat line. It is skipped while disabled, in landscape,
     * when the container is missing, when the packet is null, or when the packet has no theme.
     */
    private void showRedPacket(RedPacketResult redPacket) {
        if (!redPacketDisabled && !SystemHelper.isLandscape(activity) && redPacketContainer != null && redPacket != null) {
            RedPacketTheme theme = redPacket.getTheme();
            if (theme == null) {
                return;
            }
            String messageKey = redPacket.getMessage();
            // The message is a language key; a line is posted only when the key resolves to text.
            if (!TextUtils.isEmpty(messageKey)) {
                String text = MultiLanguageManager.getInstance().resolve(messageKey, null);
                if (!TextUtils.isEmpty(text)) {
                    RoomInfo message = new RoomInfo();
                    message.setUnreadCount(22);
                    message.setTitle(text);
                    addChatMessage(message);
                }
            }
            // LOTTIE themes try the downloaded lottie first and fall back to the bitmap animation;
            // every other type uses the bitmap animation directly.
            if ("LOTTIE".equals(theme.getAnimType())) {
                showLottieRedPacket(redPacket, theme);
            } else {
                showOriginalRedPacket(redPacket, theme);
            }
        }
    }

    /**
     * played stays false when the url is empty, when the downloaded resource is not ready yet, or
     * when loadAnimation returns false; any of these falls back to showOriginalRedPacket.
     */
    private void showLottieRedPacket(RedPacketResult redPacket, RedPacketTheme theme) {
        String lottieUrl = theme.getLottieUrl();
        boolean played;
        if (!TextUtils.isEmpty(lottieUrl)) {
            RedPacketLottieAnimView view = new RedPacketLottieAnimView(activity, redPacket);
            view.setResource("TYPE_RED_PACKET", lottieUrl, AppConstants.Path.RED_PACKET, theme.getId());
            if (view.isResourceReady()) {
                // The lottie view fills the container, matching the parent in both directions.
                redPacketContainer.addView(view, new RelativeLayout.LayoutParams(-1, -1));
                played = view.loadAnimation();
            } else {
                played = false;
            }
        } else {
            played = false;
        }
        if (!played) {
            showOriginalRedPacket(redPacket, theme);
        }
    }

    /**
     * Loads the theme images with the application context. RedPacketBitmapCallback scales them and
     * adds the animation view once they arrive; a theme with no image list shows nothing.
     */
    private void showOriginalRedPacket(RedPacketResult redPacket, RedPacketTheme theme) {
        List<String> images = theme.getImages();
        if (images != null) {
            ImageLoader.loadBitmaps(LiveApplication.getInstance(), images, new RedPacketBitmapCallback(this, redPacket));
        }
    }

    /**
     * Multi-union rooms leave the entrance as it is. ONGOING with a top gift image plays the rank
     * animation and shows the entrance when it finishes; ONGOING without one shows the star layout
     * at once; any other status, or no bean, hides the entrance.
     */
    private void refreshWeeklyStarEntrance() {
        if (weeklyStarEntrance != null && !isMultiUnion()) {
            if (weeklyStarBean != null && "ONGOING".equals(weeklyStarBean.getStatus())) {
                if (weeklyStarBean.getTopRankGift() != null && !TextUtils.isEmpty(weeklyStarBean.getTopRankGift().getImgUrl())) {
                    weeklyStarEntrance.showRank(weeklyStarBean.getTopRankGift().getImgUrl(),
                            weeklyStarBean.getTopRankGift().getRank(), new WeeklyStarEntranceView.RankCallback() {
                        @Override
                        public void onFinished() {
                            LiveCommonPresenter.this.weeklyStarEntrance.setVisibility(0);
                        }
                    });
                } else {
                    weeklyStarEntrance.showStarLayout();
                    weeklyStarEntrance.setVisibility(0);
                }
            } else {
                weeklyStarEntrance.setVisibility(8);
            }
        }
    }

    /**
     * Caches each non-null template in ActTaskManager under its activity id; a later template with
     * the same id replaces the earlier one.
     */
    private void cacheActTemplates(List<ActTemplateInfo> templates) {
        for (ActTemplateInfo template : templates) {
            if (template != null) {
                ActTaskManager.getInstance().putTemplate(template.getActivityId(), template);
            }
        }
    }

    /**
     * The first call starts the carousel with the given list, without looping. Once it has
     * started, later lists are appended one entrance at a time.
     */
    private void showActEntrances(List<ActEntranceConfig> entrances) {
        if (!actDisabled && entrances != null && !entrances.isEmpty()) {
            if (!actEntranceCarouselLayout.isStarted()) {
                actEntranceCarouselLayout.setEntrances(entrances).setLoop(false).start();
            } else {
                for (ActEntranceConfig entrance : entrances) {
                    addActEntrance(entrance);
                }
            }
        }
    }

    /**
     * Null entrances are dropped before reaching the carousel.
     */
    private void addActEntrance(ActEntranceConfig entrance) {
        if (entrance != null) {
            actEntranceCarouselLayout.addEntrance(entrance);
        }
    }

    private void removeActEntrance(String activityId) {
        actEntranceCarouselLayout.removeEntrance(activityId);
    }

    /**
     * Registers the template in ActTaskManager before adding its entrance, so detail and rank
     * lookups by id succeed as soon as the entrance appears.
     */
    private void addActTemplate(ActTemplateInfo template) {
        if (template != null) {
            ActTaskManager.getInstance().putTemplate(template.getActivityId(), template);
            addActEntrance((ActEntranceConfig) template);
        }
    }

    /**
     * Removes the template from ActTaskManager and its entrance from the carousel.
     */
    private void removeActTemplate(String activityId) {
        ActTaskManager.getInstance().removeTemplate(activityId);
        removeActEntrance(activityId);
    }

    /**
     * Returns null for an empty id, or when ActTaskManager holds no template for that id.
     */
    public ActTemplateInfo getActTemplate(String activityId) {
        if (!TextUtils.isEmpty(activityId)) {
            return ActTaskManager.getInstance().getTemplate(activityId);
        }
        return null;
    }

    /**
     * After every scroll state change it waits 50ms for the list to settle, then sets autoScroll
     * from isListAtBottom and hides the new-message marker when the list is at the bottom.
     */
    private void initMessageList() {
        messageListView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView view, int newState) {
                super.onScrollStateChanged(view, newState);
                LiveApplication.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (LiveCommonPresenter.this.isListAtBottom(LiveCommonPresenter.this.messageListView)) {
                            LiveCommonPresenter.this.autoScroll = true;
                            LiveCommonPresenter.this.newMessageView.setVisibility(8);
                        } else {
                            LiveCommonPresenter.this.autoScroll = false;
                        }
                    }
                }, 50L);
            }

            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                super.onScrolled(view, dx, dy);
            }
        });
        // Tapping the marker jumps to the last message with offset 0, hides the marker and resumes
        // auto scrolling.
        newMessageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((LinearLayoutManager) LiveCommonPresenter.this.messageListView.getLayoutManager())
                        .scrollToPositionWithOffset(LiveCommonPresenter.this.chatAdapter.getMessages().size() - 1, 0);
                LiveCommonPresenter.this.newMessageView.setVisibility(8);
                LiveCommonPresenter.this.autoScroll = true;
            }
        });
    }

    /**
     * Does nothing unless the input bar is visible (0 is View.VISIBLE). Each role restores its own
     * activity's bottom bar and swipe; the casts assume the activity matches liveType.
     */
    public void hideInputLayout() {
        if (inputTextLayout != null && inputTextLayout.getVisibility() == 0) {
            inputTextLayout.setVisibility(8);
            if (liveType == LiveType.PLAYER) {
                ((LivePlayerActivity) activity).setBottomBarVisibility(0);
                ((LivePlayerActivity) activity).setSlideEnabled(true);
            }
            if (liveType == LiveType.PUBLISHER) {
                ((LivePublisherActivity) activity).setBottomBarVisibility(0);
                ((LivePublisherActivity) activity).setSlideEnabled(true);
            }
            if (liveType == LiveType.FAKEPLAYER) {
                ((LiveFakeVideoActivity) activity).setBottomLayoutVisibility(0);
                ((LiveFakeVideoActivity) activity).setViewPagerCanMoved(true);
            }
        }
    }

    /**
     * Requests the task list when any template in the detail is unknown to ActTaskManager or
     * carries a different version, or when no tasks have been loaded yet. The reply arrives in
     * onTaskListLoaded or onTaskListFailed.
     */
    private void checkActTasks(LiveRoomDetail detail) {
        List<ActTemplateInfo> templates = detail.getRankingsActivities();
        boolean changed = false;
        if (templates != null) {
            for (ActTemplateInfo template : templates) {
                if (template != null) {
                    String activityId = template.getActivityId();
                    if (ActTaskManager.getInstance().getTemplate(activityId) == null
                            || template.getVersion() != ActTaskManager.getInstance().getTemplate(activityId).getVersion()) {
                        changed = true;
                        break;
                    }
                }
            }
        }
        if (changed || !ActTaskManager.getInstance().hasLoadedTasks()) {
            ActivityRequests.getTaskList(this);
        }
    }

    /**
     * At the bottom means the last visible item is the last message and that item's bottom edge
     * lies within the list height. Example: list height 600 and last child bottom 610 gives false;
     * a bottom of 600 gives true. A missing child view counts as at the bottom.
     */
    public boolean isListAtBottom(RecyclerView view) {
        LinearLayoutManager layoutManager = (LinearLayoutManager) view.getLayoutManager();
        int lastVisible = layoutManager.findLastVisibleItemPosition();
        int lastIndex = chatAdapter.getMessages().size() - 1;
        boolean atBottom = false;
        if (lastVisible == lastIndex) {
            // The child index is relative to the first visible position, because getChildAt only
            // indexes the attached children.
            View childAt = view.getChildAt(layoutManager.findLastVisibleItemPosition() - layoutManager.findFirstVisibleItemPosition());
            if (childAt == null) {
                return true;
            }
            if (view.getHeight() >= childAt.getBottom()) {
                atBottom = true;
            }
        }
        return atBottom;
    }

    public ArrayList<String> getAdminIds() {
        return adminIds;
    }

    public void setAdminIds(ArrayList<String> adminIds) {
        this.adminIds = adminIds;
    }

    /**
     * Adds the id without duplicates, creating the list if needed, and mirrors the change into an
     * open viewers dialog.
     */
    public void addAdmin(String userId) {
        if (adminIds == null) {
            adminIds = new ArrayList<>();
        }
        if (!adminIds.contains(userId)) {
            adminIds.add(userId);
        }
        if (viewersDialog != null) {
            viewersDialog.addAdmin(userId);
        }
    }

    /**
     * Removes the id when the list exists, and mirrors the change into an open viewers dialog.
     */
    public void removeAdmin(String userId) {
        if (adminIds != null) {
            adminIds.remove(userId);
        }
        if (viewersDialog != null) {
            viewersDialog.removeAdmin(userId);
        }
    }

    /**
     * Sets the anchor avatar and the title icon over it in one call.
     */
    public void setAnchorHead(UserInfo user, String titleIconUrl) {
        setAnchorAvatar(user);
        setHeadTitleIcon(titleIconUrl);
    }

    public void setHeadTitleIcon(String url) {
        ImageLoader.loadImage(activity, url, headTitleIcon);
    }

    public void setAnchorAvatar(UserInfo user) {
        avatarLayout.setData(user);
    }

    /**
     * Handles submitted input in this order: empty check, sensitive-word masking, then the mute
     * and forbiddance checks, so blocked text is never sent. Plain chat goes to the chat room and
     * counts as chatting; barrage text is paid with an item or with coins, depending on useItem.
     */
    @Override
    public void onInputSubmit(String text, boolean isBarrage, boolean useItem, int type) {
        if (text.length() == 0) {
            return;
        }
        if (liveType == LiveType.FAKEPLAYER) {
            EventTracker.getInstance().track(new EventTracker.Event("a000_promotion_messsage_send"));
        }
        // Sensitive words are masked with '*' before any send path sees the text.
        String filtered = SensitiveWordFilter.getInstance().replaceSensitiveWords(text, 1, "*");
        // Mute is checked before forbiddance, so a user who is both sees the mute toast.
        if (isMuted()) {
            ToastUtils.show(com.cs.glive.R.string.message_nospeak);
            return;
        }
        if (isForbidden()) {
            ToastUtils.show(com.cs.glive.R.string.forbiddance_tip);
            return;
        }
        // Messages the anchor sends in their own room are not counted as sent messages.
        if (!UserProfile.getInstance().isCurrentUser(anchorId)) {
            increaseMessageSendCount();
        }
        if (!isBarrage) {
            ChatRoomManager.getInstance().sendChatMessage(filtered);
            reportTaskEvent("CHATTING_COUNT");
            if (liveType == LiveType.PLAYER && isGameLive()) {
                EventTracker.getInstance().track(new EventTracker.Event("a000_room_game_message_send"));
            }
        } else {
            // Stored so the send path can look up price and item type, and so onBarrageSent can
            // tag its tracking.
            barrageType = type;
            if (useItem) {
                sendBarrageWithItem(filtered);
            } else {
                sendBarrageWithCoins(filtered);
            }
        }
        // Mention progress is reported for any text containing '@' that got past the checks,
        // before any barrage payment result is known.
        if (filtered.contains("@")) {
            reportTaskEvent("MENTION_COUNT");
        }
    }

    /**
     * Always posted to the main-thread handler, so callers on any thread can use it and messages
     * keep their posting order. A missing adapter skips the insert, but the scroll and switch
     * refresh still run. For the publisher, the message also goes to the game floating chat while
     * that window is shown.
     */
    public void addChatMessage(RoomInfo message) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (LiveCommonPresenter.this.chatAdapter != null) {
                    LiveCommonPresenter.this.chatAdapter.addMessage(message);
                }
                LiveCommonPresenter.this.scrollToLatest();
                LiveCommonPresenter.this.refreshChatSwitch();
                if (LiveCommonPresenter.this.activity != null
                        && LiveCommonPresenter.this.activity instanceof LivePublisherActivity) {
                    GameLiveController controller = ((LivePublisherActivity) LiveCommonPresenter.this.activity)
                            .getGameLiveController();
                    if (controller != null) {
                        GameFloatingView view = controller.getFloatingView();
                        if (view != null && view.isShown()) {
                            FloatChatAdapter floatChatAdapter = view.getFloatChatAdapter();
                            if (floatChatAdapter != null) {
                                floatChatAdapter.addMessage(message);
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Shows the chat switch once the chat holds more than 12 messages. This method never hides it;
     * only resetChatSwitch does.
     */
    public void refreshChatSwitch() {
        if (chatAdapter != null) {
            List<RoomInfo> messages = chatAdapter.getMessages();
            if (messages != null && chatSwitchView != null && messages.size() > 12) {
                chatSwitchView.setVisibility(0);
            }
        }
    }

    /**
     * When the user has scrolled away from the bottom, shows the new-message marker instead of
     * moving the list. Otherwise the scroll is posted to the list, so it runs after the inserted
     * row is laid out.
     */
    private void scrollToLatest() {
        if (!autoScroll) {
            newMessageView.setVisibility(0);
        } else {
            messageListView.post(new Runnable() {
                @Override
                public void run() {
                    if (LiveCommonPresenter.this.chatAdapter != null) {
                        ((LinearLayoutManager) LiveCommonPresenter.this.messageListView.getLayoutManager())
                                .scrollToPositionWithOffset(LiveCommonPresenter.this.chatAdapter.getMessages().size() - 1, 0);
                    }
                }
            });
        }
    }

    /**
     * The viewer's own tap draws a heart and adds one to the top counter. Both are skipped in
     * multi-union rooms.
     */
    public void addLocalHeart() {
        if (heartLayout != null && !isMultiUnion()) {
            heartLayout.addRandomHeart();
            addHeart(1);
        }
    }

    public View getMessageContainer() {
        return messageContainer;
    }

    public ImageView getChatSwitchView() {
        return chatSwitchView;
    }

    /**
     * Removing the listener before adding it keeps at most one registration, and re-arming it
     * makes the top layout realign after the follow button changes the head's width.
     */
    public void setFollowVisibility(int visibility) {
        if (headView != null) {
            headView.removeOnLayoutChangeListener(headLayoutListener);
            headView.addOnLayoutChangeListener(headLayoutListener);
        }
        hostFollow.setVisibility(visibility);
    }

    /**
     * The guardian icon may show only in portrait, in rooms that are not game, multi-union or
     * fake-player. In any other case it is forced to GONE whatever visibility was asked for.
     * Making it visible also tracks an exposure event.
     */
    public void setGuardianTeamVisibility(int visibility) {
        if (guardianTeamImg != null && !isGameLive() && !isMultiUnion() && liveType != LiveType.FAKEPLAYER
                && !SystemHelper.isLandscape(activity)) {
            guardianTeamImg.setVisibility(visibility);
            if (visibility == 0) {
                EventTracker.getInstance().track(new EventTracker.Event("f000_live_room_guard_entry"));
            }
            return;
        }
        if (guardianTeamImg != null) {
            guardianTeamImg.setVisibility(8);
        }
    }

    /**
     * Routes room messages by their numeric type; types other than 36 to 43 are ignored.
     */
    public void dispatchRoomMessage(int type, UserInfo user, String data) {
        switch (type) {
            case 36:
                handleStarredGiftBoxUpdate(data);
                break;
            case 37:
                handleRedPacketWin(user, data);
                break;
            case 38:
                addRawMessage(user, data);
                break;
            case 39:
                handleAmazingBoxDraw(user, data);
                break;
            case 40:
                onMultiUnionBegin(user);
                break;
            case 41:
                handleGuardianJoin(user, data);
                break;
            case 42:
                handleRedEnvelopePrize(user, data);
                break;
            case 43:
                handleLeaderboardOverview(data);
                break;
            default:
                break;
        }
    }

    /**
     * Routes system messages by type name to the handlers below. Unknown types and
     * CLIENT_LINK_MIC_TYPE_CHANGE take no action. The timestamp is used only by GIFT_SYNC.
     */
    public void handleSystemMessage(String type, String data, long timestamp) {
        LogUtils.logDebug("LiveCommonPresenter", "type = " + type + "||||data = " + data);
        switch (type) {
            case "USER_LEVEL_UPGRADE":
                handleUserLevelUp(data);
                break;
            case "ANCHOR_LEVEL_UPGRADE":
                handleAnchorLevelUp(data);
                break;
            case "LIVE_ROOM_SYNC":
                handleRoomSync(data);
                break;
            case "ROBOT_LEAVE":
                handleRobotLeave(data);
                break;
            case "ROBOT_JOIN":
                handleRobotJoin(data);
                break;
            case "ZOMBIE_LIVE_ROOM_STATUS_ACK":
                handleZombieStatusAck();
                break;
            case "LIVE_WARNING":
                handleLiveWarning(data);
                break;
            case "CUT_OFF_LIVE_STREAM":
                handleCutOffStream(data);
                break;
            case "CHATTING_MANAGE":
                handleChattingManage(data);
                break;
            case "OPEN_LINK_MIC":
                handleLinkMic(true, data);
                break;
            case "CLOSE_LINK_MIC":
                handleLinkMic(false, "");
                break;
            case "SEND_ADVANCE_GIFT":
                handleAdvancedGift(data);
                break;
            case "ROBOT_SEND_GIFT":
                handleRobotSendGift(data);
                break;
            case "PLAY_URL_SWITCH":
                handlePlayUrlSwitch(data);
                break;
            case "ANCHOR_DIAMOND_DAY_RANK_TOP_ONE":
                // Both rank-top types share one notification builder, which picks the wording from
                // the type string.
                showRankTopNotification("ANCHOR_DIAMOND_DAY_RANK_TOP_ONE");
                break;
            case "ANCHOR_DIAMOND_WEEK_RANK_TOP_ONE":
                showRankTopNotification("ANCHOR_DIAMOND_WEEK_RANK_TOP_ONE");
                break;
            case "RANKINGS_ACTIVITY_STATUS_SYNC":
                handleActTemplateStatus(data);
                break;
            case "RANKINGS_ACTIVITY_TASK_CLEAR":
                handleTaskClear(data);
                break;
            case "RANKINGS_ACTIVITY_TASK_COMPLETED":
                handleTaskCompleted(data);
                break;
            case "CLIENT_OPEN_LINK_MIC":
                handleClientOpenLinkMic(data);
                break;
            case "CLIENT_CLOSE_LINK_MIC":
                handleClientCloseLinkMic(data);
                break;
            case "WEEKLY_STAR_ACTIVITY_STATUS_SYNC":
                handleWeeklyStarSync(data);
                break;
            case "WEEKLY_STAR_ACTIVITY_ALTERNATION":
                handleWeeklyStarAlternation(data);
                // An alternation updates the weekly star gift list first and then posts the weekly
                // star banner.
                showWeeklyStarNotification("WEEKLY_STAR_ACTIVITY_ALTERNATION");
                break;
            case "OPEN_UNION_LIVE":
                handleOpenUnionLive(data);
                break;
            case "CLOSE_UNION_LIVE":
                handleCloseUnionLive(data);
                break;
            case "PK_ACTIVITY_STATUS_SYNC":
                handlePkStatus(data);
                break;
            case "PK_ACTIVITY_MULTIPLE_PERIOD":
                handlePkMultiplePeriod(data);
                break;
            case "ANCHOR_GUARDIAN_BIDDING_SUCCESS":
                handleGuardianBidding(data);
                break;
            case "UNION_LIVE_TIME_OUT":
                handleUnionLiveTimeout(data);
                break;
            case "STARRED_GIFT_BOX_ACTIVITY_STATUS_SYNC":
                handleStarredGiftBoxStatus(data);
                break;
            case "RED_PACKET":
                handleRedPacketMessage(data);
                break;
            case "RED_PACKET_THEME":
                handleRedPacketTheme(data);
                break;
            case "STARRED_GIFT_BOX_ACTIVATION_NOTICE":
                handleStarredGiftBoxActivation(data);
                break;
            case "GIFT_SYNC":
                handleGiftSync(data, timestamp);
                break;
            case "REWARD_ACTIVITY_STATUS_SYNC":
                handleRewardActStatus(data);
                break;
            case "COMMON_CONFIG_SYNC":
                handleCommonConfig(data);
                break;
            case "RED_ENVELOPE":
                handleRedEnvelope(data);
                break;
            case "GUARDING_GROUP_LEVEL_UPGRADE":
                handleGuardianTeamLevelUp(data);
                break;
            case "CLIENT_LINK_MIC_TYPE_CHANGE":
            default:
                break;
        }
    }

    /**
     * Only the player activity switches its stream; a malformed payload is logged and ignored.
     */
    private void handlePlayUrlSwitch(String data) {
        LogUtils.logDebug("LiveCommonPresenter", "handlePlayUrlSwitch: " + data);
        if (activity instanceof LivePlayerActivity && !TextUtils.isEmpty(data)) {
            try {
                StreamUrl streamUrl = StreamUrl.parse(new JSONObject(data));
                ((LivePlayerActivity) activity).switchPlayUrl(streamUrl);
            } catch (JSONException e) {
                LogUtils.logDebug("LiveCommonPresenter", new Object[]{"handlePlayUrlSwitch: ", e});
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds a sender from the robot's fields and hands it to onRobotGift together with the gift
     * id.
     */
    private void handleRobotSendGift(String data) {
        RobotSendGift robotGift = GsonUtils.fromJson(data, RobotSendGift.class);
        LogUtils.logDebug("RobotTest", robotGift.getName(), "IM_SYSTEM_ROBOT_SEND_GIFT");
        onRobotGift(new UserInfo(robotGift.getId(), robotGift.getName(), robotGift.getAvatar(), robotGift.getLevel()),
                robotGift.getGiftId());
    }

    /**
     * Builds an all-room banner for an advanced gift. Unknown gift ids are dropped, and the text
     * template differs when the gift was sent in the current room.
     */
    private void handleAdvancedGift(String data) {
        GiftNotice notice = GsonUtils.fromJson(data, GiftNotice.class);
        if (notice != null) {
            GiftInfo gift = GiftListManager.getInstance().getGiftById(notice.getGiftId());
            if (gift == null) {
                return;
            }
            String senderName = notice.getSenderName();
            String receiverName = notice.getAnchorName();
            String giftName = gift.getGiftName();
            String giftIcon = gift.getImgUrl();
            String content = !TextUtils.isEmpty(roomId) && roomId.equals(notice.getRoomId())
                    ? String.format(LiveApplication.getInstance().getString(com.cs.glive.R.string.current_gift_room_notification),
                    senderName, giftName, receiverName)
                    : String.format(LiveApplication.getInstance().getString(com.cs.glive.R.string.gift_room_notification),
                    senderName, giftName, receiverName);
            OptionItem notification = new OptionItem();
            // Anniversary gifts cut sender and receiver names to their first 8 characters plus
            // '...'. Example: 'Starlight99' becomes 'Starligh...', and a name of exactly 8
            // characters also gains the ellipsis.
            if (notice.isAnniversary()) {
                if (!TextUtils.isEmpty(senderName) && senderName.length() >= 8) {
                    senderName = senderName.substring(0, 8) + "...";
                }
                if (!TextUtils.isEmpty(receiverName) && receiverName.length() >= 8) {
                    receiverName = receiverName.substring(0, 8) + "...";
                }
                // The anniversary text replaces the one built above and carries the sender's wish;
                // the in-room form leaves out the receiver.
                content = !TextUtils.isEmpty(notice.getRoomId()) && notice.getRoomId().equals(roomId)
                        ? String.format(LiveApplication.getInstance()
                        .getString(com.cs.glive.R.string.anniversary_gift_wish_content_in_room), senderName, giftName,
                        notice.getAnniversaryWish())
                        : String.format(LiveApplication.getInstance()
                        .getString(com.cs.glive.R.string.anniversary_gift_wish_content), senderName, giftName,
                        receiverName, notice.getAnniversaryWish());
                notification.setType(7);
            } else {
                notification.setType(1);
            }
            // The text is parsed with Html.fromHtml, so markup in the string templates takes
            // effect.
            notification.setText(Html.fromHtml(content));
            // The OptionItem fields carry the banner data: title holds the gift icon url, url and
            // hint both hold the source room id, label the receiver name and tag the sender's head
            // picture.
            notification.setTitle(giftIcon);
            notification.setUrl(notice.getRoomId());
            notification.setLabel(receiverName);
            notification.setHint(notice.getRoomId());
            notification.setTag(notice.getSenderHeadpic());
            allRoomNotification.addNotification(notification);
        }
    }

    /**
     * Both known types insert the anchor name into their template; any other type leaves the
     * notification without text.
     */
    private void showRankTopNotification(String type) {
        OptionItem notification = new OptionItem();
        if ("ANCHOR_DIAMOND_DAY_RANK_TOP_ONE".equals(type)) {
            notification.setType(2);
            notification.setText((CharSequence) LiveApplication.getInstance()
                    .getString(com.cs.glive.R.string.barrage_income_rank_day_top, anchorName));
        } else if ("ANCHOR_DIAMOND_WEEK_RANK_TOP_ONE".equals(type)) {
            notification.setType(3);
            notification.setText((CharSequence) LiveApplication.getInstance()
                    .getString(com.cs.glive.R.string.barrage_income_rank_week_top, anchorName));
        }
        allRoomNotification.addNotification(notification);
    }

    /**
     * Every call builds the same weekly star banner, passing the speaker drawable id through the
     * count field.
     */
    private void showWeeklyStarNotification(String type) {
        OptionItem notification = new OptionItem();
        notification.setType(4);
        notification.setText((CharSequence) LiveApplication.getInstance()
                .getString(com.cs.glive.R.string.weekly_star_notification));
        notification.setCount(com.cs.glive.R.drawable.ic_speaker);
        allRoomNotification.addNotification(notification);
    }

    /**
     * Resolves the localized text from its key and arguments, falling back to the payload's
     * default text when resolution yields nothing.
     */
    private void handleStarredGiftBoxActivation(String data) {
        StarredGiftBoxActivation activation = StarredGiftBoxActivation.parse(data);
        if (activation != null) {
            OptionItem notification = new OptionItem();
            notification.setType(5);
            notification.setLabel(activation.getUserName());
            notification.setUrl(activation.getRoomId());
            notification.setHint(activation.getJumpData());
            String text = MultiLanguageManager.getInstance().resolve(activation.getTextKey(), activation.getTextArgs());
            notification.setText(TextUtils.isEmpty(text) ? (CharSequence) activation.getDefaultText()
                    : (CharSequence) text);
            allRoomNotification.addNotification(notification);
        }
    }

    /**
     * The timestamp arrives in seconds and is converted to milliseconds, so 1500 becomes 1500000.
     * An open gift dialog in the player is refreshed; malformed JSON leaves the gift list
     * unchanged.
     */
    private void handleGiftSync(String data, long timestamp) {
        try {
            JSONArray array = new JSONArray(data);
            GiftListManager.getInstance().parseTabs(array, timestamp * 1000L);
            if (activity instanceof LivePlayerActivity) {
                GiftDialog giftDialog = ((LivePlayerActivity) activity).getGiftDialog();
                if (giftDialog != null && giftDialog.isAdded()) {
                    giftDialog.refreshGifts();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Ignored for an empty or unparsable payload and for any role but the player.
     */
    private void handleLinkMic(boolean open, String data) {
        if (TextUtils.isEmpty(data)) {
            return;
        }
        LinkMicInfo linkMicInfo = GsonUtils.fromJson(data, LinkMicInfo.class);
        if (linkMicInfo == null) {
            return;
        }
        if (liveType == LiveType.PLAYER) {
            // setLinkMicLayout receives !open, so an open message switches the chat to the narrow
            // link-mic layout.
            setLinkMicLayout(!open);
            ((LivePlayerActivity) activity).onLinkMicOpened(linkMicInfo.getLinkUrl(), true);
        }
    }

    /**
     * For viewers, a message about the current user reports the user's own link-mic change; a
     * message about anyone else is passed to the player as another user's link-mic opening.
     */
    private void handleClientOpenLinkMic(String data) {
        if (TextUtils.isEmpty(data)) {
            return;
        }
        LinkMicRoomBean roomBean = GsonUtils.fromJson(data, LinkMicRoomBean.class);
        if (roomBean == null) {
            return;
        }
        if (liveType == LiveType.PLAYER) {
            if (!UserProfile.getInstance().isCurrentUser(roomBean.getUserId())) {
                ((LivePlayerActivity) activity).onClientLinkMicOpened(roomBean);
            } else {
                ((LivePlayerActivity) activity).onSelfLinkMicChanged(true);
            }
        }
    }

    /**
     * Mirror of the open handler: the current user gets their own closed state, and other users
     * are passed by id to the player.
     */
    private void handleClientCloseLinkMic(String data) {
        if (TextUtils.isEmpty(data)) {
            return;
        }
        UserLinkMic linkMic = GsonUtils.fromJson(data, UserLinkMic.class);
        if (linkMic == null) {
            return;
        }
        if (liveType == LiveType.PLAYER) {
            if (!UserProfile.getInstance().isCurrentUser(linkMic.getUserId())) {
                ((LivePlayerActivity) activity).onClientLinkMicClosed(linkMic.getUserId());
            } else {
                ((LivePlayerActivity) activity).onSelfLinkMicChanged(false);
            }
        }
    }

    /**
     * The player receives the whole union info, while the publisher receives only the other
     * anchor's id.
     */
    private void handleOpenUnionLive(String data) {
        if (TextUtils.isEmpty(data)) {
            return;
        }
        UnionLiveInfo unionInfo = GsonUtils.fromJson(data, UnionLiveInfo.class);
        if (unionInfo != null) {
            if (liveType == LiveType.PLAYER) {
                ((LivePlayerActivity) activity).startUnionLive(unionInfo);
            } else if (liveType == LiveType.PUBLISHER) {
                ((LivePublisherActivity) activity).startUnionLive(unionInfo.getAnchorId());
            }
        }
    }

    /**
     * A normal close posts a result line; a timeout result does not, since handleUnionLiveTimeout
     * posts its own. Both roles then end the union on their activity.
     */
    private void handleCloseUnionLive(String data) {
        if (TextUtils.isEmpty(data)) {
            return;
        }
        UnionLiveResult result = GsonUtils.fromJson(data, UnionLiveResult.class);
        if (!result.isTimeout()) {
            // These names are used only when the result carries no nicknames; see
            // buildUnionLiveResultText.
            result.setFirstName(anchorId);
            result.setSecondName(anchorName);
            addUnionLiveResultMessage(result);
        }
        if (liveType == LiveType.PLAYER) {
            ((LivePlayerActivity) activity).stopUnionLive();
        } else {
            ((LivePublisherActivity) activity).setUnionLive(false, "");
        }
    }

    /**
     * Marks the result as a timeout before building the line, which selects the timeout wording,
     * then informs the activity for the current role.
     */
    private void handleUnionLiveTimeout(String data) {
        if (TextUtils.isEmpty(data)) {
            return;
        }
        UnionLiveResult result = GsonUtils.fromJson(data, UnionLiveResult.class);
        result.setTimeout(true);
        result.setFirstName(anchorId);
        result.setSecondName(anchorName);
        addUnionLiveResultMessage(result);
        if (liveType == LiveType.PLAYER) {
            ((LivePlayerActivity) activity).onUnionLiveTimeout(result);
        } else if (liveType == LiveType.PUBLISHER) {
            ((LivePublisherActivity) activity).onUnionLiveTimeout(result);
        }
    }

    /**
     * Only the publisher acts on the status acknowledgement.
     */
    private void handleZombieStatusAck() {
        if (activity != null && activity instanceof LivePublisherActivity) {
            ((LivePublisherActivity) activity).onZombieStatusAck();
        }
    }

    /**
     * The raw warning payload is forwarded unparsed to whichever live activity hosts the
     * presenter.
     */
    private void handleLiveWarning(String data) {
        if (activity != null) {
            if (activity instanceof LivePublisherActivity) {
                ((LivePublisherActivity) activity).onLiveWarning(data);
            } else if (activity instanceof LivePlayerActivity) {
                ((LivePlayerActivity) activity).onLiveWarning(data);
            }
        }
    }

    /**
     * FORBIDDANCE carries a duration in minutes, with -1 meaning no end: 5 minutes becomes
     * 300000ms. CANCEL_FORBIDDANCE clears the ban with 0. The long multiplier keeps large minute
     * counts from overflowing int.
     */
    private void handleChattingManage(String data) {
        JSONObject object;
        try {
            object = new JSONObject(data);
        } catch (JSONException e) {
            e.printStackTrace();
            object = null;
        }
        if (object == null) {
            return;
        }
        String action = object.optString("action");
        if (TextUtils.isEmpty(action)) {
            return;
        }
        int duration = object.optInt("duration", 0);
        if ("FORBIDDANCE".equals(action)) {
            setForbiddance(duration == -1 ? -1L : duration * 60000L);
        } else if ("CANCEL_FORBIDDANCE".equals(action)) {
            setForbiddance(0L);
        }
    }

    /**
     * The cut-off payload is forwarded unparsed to the host activity.
     */
    private void handleCutOffStream(String data) {
        if (activity != null) {
            if (activity instanceof LivePublisherActivity) {
                ((LivePublisherActivity) activity).onStreamCutOff(data);
            } else if (activity instanceof LivePlayerActivity) {
                ((LivePlayerActivity) activity).onStreamCutOff(data);
            }
        }
    }

    /**
     * Ignored for the publisher. Each robot in the array is announced as a member entry with
     * contribution 0. A parse error part way keeps the robots already read, because the list is
     * created before the loop.
     */
    private void handleRobotJoin(String data) {
        if (liveType != LiveType.PUBLISHER && !TextUtils.isEmpty(data)) {
            List robots = null;
            try {
                JSONArray array = new JSONArray(data);
                robots = new ArrayList<>();
                for (int index = 0; index < array.length(); index++) {
                    robots.add(UserLiveSettings.parse(array.getJSONObject(index)));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (robots != null && !robots.isEmpty()) {
                for (UserLiveSettings robot : (List<UserLiveSettings>) robots) {
                    onMemberEnter(new UserInfo(robot.getId2(), robot.getName(), robot.getAvatar(), robot.getLevel()), "0");
                }
            }
        }
    }

    /**
     * The top layout parses the payload itself to drop the departing robots.
     */
    private void handleRobotLeave(String data) {
        if (liveTopLayout != null) {
            liveTopLayout.removeRobots(data);
        }
    }

    /**
     * The top layout parses the sync payload itself to update its live stats.
     */
    private void handleRoomSync(String data) {
        if (liveTopLayout != null) {
            liveTopLayout.updateLiveStats(data);
        }
    }

    /**
     * For the current user, the gain over the stored profile level is added as USER_LEVEL task
     * progress, e.g. stored 10 and new 13 adds 3; the profile is then saved and the barrage
     * chooser refreshed. Every level-up also posts a chat line and queues the level-up animation.
     */
    private void handleUserLevelUp(String data) {
        UserLevelUpMessage levelUp = GsonUtils.fromJson(data, UserLevelUpMessage.class);
        if (levelUp != null) {
            if (UserProfile.getInstance().isCurrentUser(levelUp.getUserId())) {
                // Progress is computed before setLevel overwrites the stored level; reversing the
                // two would always give 0.
                int increase = levelUp.getLevel() - UserProfile.getInstance().getLevel();
                if (increase > 0) {
                    addTaskProgress("USER_LEVEL", increase);
                }
                UserProfile.getInstance().setLevel(levelUp.getLevel());
                UserProfile.getInstance().saveToDisk();
                inputTextLayout.refreshBarrageChooser();
            }
            RoomInfo message = new RoomInfo();
            message.setUnreadCount(11);
            message.setInfo(new UserInfo(levelUp.getUserId(),
                    LiveApplication.getInstance().getResources().getString(com.cs.glive.R.string.live_chat_tip_go_live)));
            message.setTitle(String.format(activity.getResources().getString(com.cs.glive.R.string.live_chat_user_upgrade),
                    levelUp.getName(), Integer.valueOf(levelUp.getLevel())));
            addChatMessage(message);
            UserInfo user = new UserInfo(levelUp.getUserId(), levelUp.getName(), levelUp.getAvatar(), levelUp.getLevel());
            lottieAnimLayout.enqueueAnimation("EFFECT_TYPE_LEVEL_UP", 1, user, null, 0.0F);
        }
    }

    /**
     * For the current user, the anchor level is saved to the profile. Every anchor level-up posts
     * a chat line and queues its own animation type.
     */
    private void handleAnchorLevelUp(String data) {
        AnchorLevelUpMessage levelUp = GsonUtils.fromJson(data, AnchorLevelUpMessage.class);
        if (levelUp != null) {
            if (UserProfile.getInstance().isCurrentUser(levelUp.getUserId())) {
                UserProfile.getInstance().setAnchorLevel(levelUp.getLevel());
                UserProfile.getInstance().saveToDisk();
            }
            RoomInfo message = new RoomInfo();
            message.setUnreadCount(14);
            message.setInfo(new UserInfo(levelUp.getUserId(),
                    LiveApplication.getInstance().getResources().getString(com.cs.glive.R.string.live_chat_tip_go_live)
                    + levelUp.getName()));
            message.setTitle(String.format(activity.getResources().getString(com.cs.glive.R.string.anchor_level_up_broadcast_tip),
                    Integer.valueOf(levelUp.getLevel())));
            addChatMessage(message);
            UserInfo user = new UserInfo(levelUp.getUserId(), levelUp.getName(), levelUp.getAvatar(), levelUp.getLevel());
            lottieAnimLayout.enqueueAnimation("EFFECT_TYPE_ANCHOR_LEVEL_UP", 1, user, null, 0.0F);
        }
    }

    /**
     * Diamonds from joining reach the top bar for every role. Received-diamond counting, task
     * progress and the activity counter are added only for the publisher. A chat line is posted
     * only for a team join with this room's anchor.
     */
    private void handleGuardianJoin(UserInfo user, String data) {
        GuardianJoinMessage joinMessage = GsonUtils.fromJson(data, GuardianJoinMessage.class);
        if (joinMessage != null) {
            addDiamonds((long) joinMessage.getDiamonds());
            if (liveType == LiveType.PUBLISHER) {
                receivedDiamondCount += (long) joinMessage.getDiamonds();
                addTaskProgress("DIAMOND_RECEIVE_ACCUMULATE_COUNT", joinMessage.getDiamonds());
                ((LivePublisherActivity) activity).addDiamonds((long) joinMessage.getDiamonds());
            }
            if (joinMessage.isTeamJoin() && !TextUtils.isEmpty(anchorId) && anchorId.equals(joinMessage.getAnchorId())) {
                RoomInfo message = new RoomInfo();
                message.setUnreadCount(27);
                message.setTitle(String.format(LiveApplication.getInstance()
                        .getString(com.cs.glive.R.string.guardian_team_join_tip), user.getDisplayName()));
                addChatMessage(message);
            }
        }
    }

    /**
     * Posts the team's new level as a chat line tied to the user id from the payload.
     */
    private void handleGuardianTeamLevelUp(String data) {
        GuardianLevelUpMessage levelUp = GsonUtils.fromJson(data, GuardianLevelUpMessage.class);
        if (levelUp != null) {
            RoomInfo message = new RoomInfo();
            message.setUnreadCount(28);
            message.setTitle(String.format(LiveApplication.getInstance()
                    .getString(com.cs.glive.R.string.guardian_team_level_up_tip), levelUp.getTeamName(),
                    Integer.valueOf(levelUp.getLevel())));
            message.setInfo(new UserInfo(levelUp.getUserId(), ""));
            addChatMessage(message);
        }
    }

    /**
     * Opens the template entrance only when the template is cached; an unknown id does nothing.
     */
    public void showActDetail(String activityId, String from) {
        if (getActTemplate(activityId) != null) {
            ActTaskManager.getInstance().openTemplateEntrance(activity, getActTemplate(activityId), from);
        }
    }

    /**
     * Shows the rank result only for a cached template.
     */
    public void showActRank(String activityId, String from) {
        if (getActTemplate(activityId) != null) {
            ActTaskManager.getInstance().showRankResult(activity, getActTemplate(activityId), from);
        }
    }

    public void refreshActEntrances() {
        if (actEntranceCarouselLayout != null) {
            actEntranceCarouselLayout.refresh();
        }
    }

    public void pauseActEntrances() {
        if (actEntranceCarouselLayout != null) {
            actEntranceCarouselLayout.pause();
        }
    }

    public void resumeActEntrances() {
        if (actEntranceCarouselLayout != null) {
            actEntranceCarouselLayout.resume();
        }
    }

    /**
     * Posted to the main thread. It refreshes the entrances and reloads an open activity web
     * dialog, so both show the latest task state.
     */
    public void refreshActTasks() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                LiveCommonPresenter.this.refreshActEntrances();
                Fragment fragment = LiveCommonPresenter.this.activity.getFragmentManager()
                        .findFragmentByTag(ActivityWebDialog.TAG);
                if (fragment != null && fragment.isAdded() && fragment instanceof ActivityWebDialog) {
                    ((ActivityWebDialog) fragment).refreshWebView();
                }
            }
        });
    }

    public void reportTaskEvent(String event) {
        reportTaskEventWithValue(event, null);
    }

    /**
     * The UI is refreshed only when recordUniqueProgress returns true.
     */
    public void reportTaskEventWithValue(String event, String value) {
        if (ActTaskManager.getInstance().recordUniqueProgress(event, null, value)) {
            refreshActTasks();
        }
    }

    public void addTaskProgress(String event, int count) {
        addTaskProgressWithTag(event, null, count);
    }

    /**
     * The presenter itself is passed along with the progress to ActTaskManager.
     */
    public void addTaskProgressWithTag(String event, String tag, int count) {
        ActTaskManager.getInstance().addTaskProgress(event, tag, count, this);
    }

    public void handleActRankingSync(String data) {
        updateActRankings(GsonUtils.fromJson(data, RankingList.class));
    }

    /**
     * A ranking is stored on the cached template only when its activity id is set, its condition
     * is valid and the ranking exists. The entrance is refreshed for every entry either way.
     */
    public void updateActRankings(RankingList rankingList) {
        if (rankingList != null) {
            List<ActivityRanking> rankings = rankingList.getRankings();
            if (rankings != null) {
                for (ActivityRanking ranking : rankings) {
                    String activityId = ranking.getActivityId();
                    ActTemplateRanking templateRanking = ranking.getRanking();
                    if (!TextUtils.isEmpty(activityId) && ActTaskManager.getInstance().isConditionValid(activityId)
                            && templateRanking != null) {
                        ActTemplateInfo template = getActTemplate(activityId);
                        if (template != null) {
                            template.setRanking(templateRanking);
                        }
                    }
                    actEntranceCarouselLayout.refreshEntrance(activityId);
                }
            }
        }
    }

    /**
     * Replaces the whole weekly star bean and refreshes the entrance; an EXPIRED status also posts
     * the weekly star banner.
     */
    public void handleWeeklyStarSync(String data) {
        LogUtils.logDebug("LiveCommonPresenter", data);
        WeeklyStarBean bean = GsonUtils.fromJson(data, WeeklyStarBean.class);
        if (bean != null) {
            weeklyStarBean = bean;
            String url = weeklyStarBean.getRankingsPageUrl();
            weeklyStarBean.setRankingsPageUrl(url);
            refreshWeeklyStarEntrance();
            if ("EXPIRED".equals(bean.getStatus())) {
                showWeeklyStarNotification("WEEKLY_STAR_ACTIVITY_ALTERNATION");
            }
        }
    }

    /**
     * Applies only to the activity already held. The new gift id list replaces the old one and the
     * top rank gift is cleared, so the entrance shows the star layout until a new rank arrives.
     */
    public void handleWeeklyStarAlternation(String data) {
        Object[] logArgs = new Object[1];
        int index = 0;
        logArgs[0] = data;
        LogUtils.logDebug("LiveCommonPresenter", logArgs);
        JSONObject object;
        try {
            object = new JSONObject(data);
        } catch (JSONException e) {
            e.printStackTrace();
            object = null;
        }
        if (object == null) {
            return;
        }
        String activityId = object.optString("activity_id");
        JSONArray array = object.optJSONArray("activity_gift_ids");
        if (array != null && weeklyStarBean != null && weeklyStarBean.getActivityId() != null
                && weeklyStarBean.getActivityId().equals(activityId)) {
            List<String> giftIds = new ArrayList<>();
            for (; index < array.length(); index++) {
                // optString returns an empty string rather than null for a missing entry, so such
                // ids are kept as empty strings.
                String giftId = array.optString(index);
                if (giftId != null) {
                    giftIds.add(giftId);
                }
            }
            weeklyStarBean.setTopRankGift(null);
            weeklyStarBean.setActivityGiftIds(giftIds);
            refreshWeeklyStarEntrance();
        }
    }

    /**
     * Ignored until a weekly star bean is held; the top rank gift is replaced and the entrance
     * redrawn with it.
     */
    public void handleWeeklyStarRank(String data) {
        WeeklyStarTopRank topRank = GsonUtils.fromJson(data, WeeklyStarTopRank.class);
        if (topRank != null) {
            if (weeklyStarBean != null) {
                weeklyStarBean.setTopRankGift(topRank.getTopRankGift());
                refreshWeeklyStarEntrance();
            }
        }
    }

    public void handlePkRanking(String data) {
        updatePkRanking(GsonUtils.fromJson(data, PkRanking.class));
    }

    /**
     * Rankings for any activity other than the current PK are ignored; a match stores both sides
     * and refreshes that entrance.
     */
    public void updatePkRanking(PkRanking ranking) {
        if (ranking != null) {
            String activityId = ranking.getActivityId();
            PkPlayerRank redRank = ranking.getCurrentAnchorRanking();
            PkPlayerRank blueRank = ranking.getCompetitorRanking();
            if (pkActivity != null && !TextUtils.isEmpty(activityId) && activityId.equals(pkActivity.getActivityId())) {
                pkActivity.setCurrentAnchorRanking(redRank);
                pkActivity.setCompetitorRanking(blueRank);
                actEntranceCarouselLayout.refreshEntrance(activityId);
            }
        }
    }

    public void handleLeaderboardOverview(String data) {
        showLeaderboardOverview(GsonUtils.fromJson(data, LeaderboardEntry.class));
    }

    /**
     * Ignored when the overview is null or the top layout is missing.
     */
    public void showLeaderboardOverview(LeaderboardEntry overview) {
        if (overview != null && liveTopLayout != null) {
            liveTopLayout.setDiamondRank(overview);
        }
    }

    /**
     * Empty tips are ignored; the duration is passed through to the top layout.
     */
    public void showTopTip(CharSequence tip, int duration) {
        if (liveTopLayout != null && !TextUtils.isEmpty(tip)) {
            liveTopLayout.showLeaderboardTips(tip, duration);
        }
    }

    /**
     * Diamonds from a winning bid go to the top bar and, for the publisher, to the received count,
     * task progress and the activity. The guardian flag, the chat line (create or contested
     * wording, chosen by isContender), the portrait animation and the publisher's callback follow.
     */
    public void handleGuardianBidding(String data) {
        GuardianInfo guardianInfo = GsonUtils.fromJson(data, GuardianInfo.class);
        if (guardianInfo != null && guardianInfo.getGuardian() != null) {
            GuardianUser guardian = guardianInfo.getGuardian();
            addDiamonds((long) guardian.getDiamonds());
            if (liveType == LiveType.PUBLISHER) {
                receivedDiamondCount += (long) guardian.getDiamonds();
                addTaskProgress("DIAMOND_RECEIVE_ACCUMULATE_COUNT", guardian.getDiamonds());
                ((LivePublisherActivity) activity).addDiamonds((long) guardian.getDiamonds());
            }
            updateGuardianFlag(guardian.getId());
            RoomInfo message = new RoomInfo();
            UserInfo user = new UserInfo(guardian.getId(), guardian.getName(), guardian.getAvatar(), guardian.getLevel());
            user.setAnchorGuardian(true);
            message.setInfo(user);
            if (!guardianInfo.isContender()) {
                message.setTitle(String.format(LiveApplication.getInstance().getApplicationContext()
                        .getString(com.cs.glive.R.string.anchor_guardian_create), "" + guardianInfo.getPrice()));
            } else {
                message.setTitle(String.format(LiveApplication.getInstance().getApplicationContext()
                        .getString(com.cs.glive.R.string.anchor_guardian_create_fight), "" + guardianInfo.getPrice()));
            }
            addChatMessage(message);
            if (!SystemHelper.isLandscape(activity)) {
                guardianAnimationView.enqueue(guardian.getName(), guardian.getAvatar());
            }
            if (activity instanceof LivePublisherActivity) {
                ((LivePublisherActivity) activity).onGuardianChanged(guardian.getGuardianData());
            }
        }
    }

    /**
     * Updates the gift box progress in the top bar; unparsable data is ignored.
     */
    public void handleStarredGiftBoxUpdate(String data) {
        StarredGiftBoxInfo giftBox = StarredGiftBoxInfo.parse(data);
        if (giftBox != null && liveTopLayout != null) {
            liveTopLayout.updateProgressOf(giftBox);
        }
    }

    /**
     * Marks every listed task as COMPLETED and refreshes once after the loop, not per task.
     */
    public void handleTaskCompleted(String data) {
        TaskIds taskIds = GsonUtils.fromJson(data, TaskIds.class);
        if (taskIds != null) {
            List<String> ids = taskIds.getTaskIds();
            if (ids != null && !ids.isEmpty()) {
                for (String taskId : ids) {
                    ActTaskManager.getInstance().setTaskStatus(taskId, "COMPLETED");
                }
                refreshActTasks();
            }
        }
    }

    /**
     * Clears the cached tasks of one activity and redraws the entrances.
     */
    public void handleTaskClear(String data) {
        ActivityRef activityRef = GsonUtils.fromJson(data, ActivityRef.class);
        if (activityRef != null) {
            ActTaskManager.getInstance().clearTaskCacheFor(activityRef.getActivityId());
            refreshActEntrances();
        }
    }

    /**
     * Every status is recorded as the activity's condition and active-task state before the
     * switch. ONGOING adds the template's entrance; FROZEN moves an open web dialog for the same
     * activity to its frozen page and updates the cached ranking; PAUSE and EXPIRED remove the
     * template and close its dialog.
     */
    public void handleActTemplateStatus(String data) {
        if (!actDisabled) {
            ActTemplateInfo template = ActTemplateInfo.parse(data);
            if (template != null) {
                String status = template.getStatus();
                ActTaskManager.getInstance().putCondition(template.getActivityId(), status);
                ActTaskManager.getInstance().updateActiveTask(template.getActivityId(), status);
                if (status != null) {
                    switch (status) {
                        case "ONGOING":
                            addActTemplate(template);
                            break;
                        case "FROZEN":
                            {
                                // Only a dialog already showing this very activity is redirected;
                                // dialogs for other activities stay as they are.
                                Fragment fragment = activity.getFragmentManager().findFragmentByTag(ActivityWebDialog.TAG);
                                if (fragment != null && fragment instanceof ActivityWebDialog && fragment.isAdded()) {
                                    ActivityWebDialog webDialog = (ActivityWebDialog) fragment;
                                    String shownId = webDialog.getActivityId();
                                    String activityId = template.getActivityId();
                                    if (!TextUtils.isEmpty(shownId) && shownId.equals(activityId)) {
                                        ActTemplateInfo cached = getActTemplate(activityId);
                                        if (cached != null) {
                                            webDialog.loadUrl(cached.getFrozenPageUrl());
                                            String role = isAnchor() ? "1" : "2";
                                            EventTracker.getInstance()
                                                    .track(new EventTracker.Event("f000_template_result_rank_show")
                                                    .setTab(role).setPosition(activityId).setRemark("1"));
                                        }
                                    }
                                }
                                // The ranking is updated on the cached template whether or not a
                                // dialog was open, and the entrance is refreshed with it.
                                ActTemplateInfo cached = getActTemplate(template.getActivityId());
                                if (cached != null) {
                                    cached.setRanking(template.getRanking());
                                }
                                actEntranceCarouselLayout.refreshEntrance(template.getActivityId());
                                break;
                            }
                        case "PAUSE":
                        case "EXPIRED":
                            removeActTemplate(template.getActivityId());
                            ActivityWebDialog.dismissByTag(activity.getFragmentManager(), ActivityWebDialog.TAG,
                                    template.getActivityId());
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * Stores the task groups and refreshes the entrances and any open web dialog.
     */
    @Override
    public void onTaskListLoaded(HashMap<String, List<ActTemplateTaskGroup>> tasks) {
        ActTaskManager.getInstance().setTaskGroups(tasks);
        refreshActTasks();
    }

    /**
     * ONGOING replaces pkActivity and adds its entrance. PAUSE or EXPIRED removes the entrance
     * only when both the activity id and the session id match the one held, so an end message for
     * an older session leaves the current PK in place.
     */
    public void handlePkStatus(String data) {
        if (!actDisabled) {
            PkActivityData pkData = PkActivityData.fromJson(data);
            if (pkData != null) {
                String status = pkData.getStatus();
                if (status != null) {
                    switch (status) {
                        case "ONGOING":
                            pkActivity = pkData;
                            addActEntrance(pkData);
                            break;
                        case "PAUSE":
                        case "EXPIRED":
                            {
                                String activityId = pkData.getActivityId();
                                String sessionId = pkData.getSessionId();
                                if (!TextUtils.isEmpty(activityId) && !TextUtils.isEmpty(sessionId) && pkActivity != null
                                        && activityId.equals(pkActivity.getActivityId()) && sessionId.equals(pkActivity.getSessionId())) {
                                    removeActEntrance(activityId);
                                    ActivityWebDialog.dismissByTag(activity.getFragmentManager(), ActivityWebDialog.TAG,
                                            activityId);
                                    pkActivity = null;
                                }
                                break;
                            }
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * Applies only to the current PK activity. START stores the multiplier and remaining time, END
     * sets the multiplier to 0; both clear the animated flag and post a banner. Any other message
     * type only refreshes the entrance.
     */
    private void handlePkMultiplePeriod(String data) {
        if (!actDisabled) {
            MultiplePeriod period = GsonUtils.fromJson(data, MultiplePeriod.class);
            if (period != null) {
                String activityId = period.getActivityId();
                if (pkActivity != null && !TextUtils.isEmpty(activityId) && activityId.equals(pkActivity.getActivityId())) {
                    String status = period.getMsgType();
                    OptionItem notification = new OptionItem();
                    notification.setType(6);
                    notification.setCount(com.cs.glive.R.drawable.ic_speaker);
                    if ("START".equals(status)) {
                        pkActivity.setMultiple(period.getMultiple());
                        pkActivity.setMultiplePeriodLeftTime(period.getMultiplePeriodLeftTime());
                        pkActivity.setMultipleAnimated(false);
                        notification.setText((CharSequence) LiveApplication.getInstance()
                                .getString(com.cs.glive.R.string.pk_multiple_start_tips));
                        allRoomNotification.addNotification(notification);
                    } else if ("END".equals(status)) {
                        pkActivity.setMultiple(0);
                        pkActivity.setMultipleAnimated(false);
                        notification.setText((CharSequence) LiveApplication.getInstance()
                                .getString(com.cs.glive.R.string.pk_multiple_end_tips));
                        allRoomNotification.addNotification(notification);
                    }
                    actEntranceCarouselLayout.refreshEntrance(activityId);
                }
            }
        }
    }

    /**
     * ONGOING creates roomActivities when needed to hold the box and hands the box to the top bar.
     * PAUSE and EXPIRED close the box's web dialog, clear it from roomActivities and hide it in
     * the top bar.
     */
    public void handleStarredGiftBoxStatus(String data) {
        if (!redPacketDisabled) {
            StarredGiftBoxInfo giftBox = StarredGiftBoxInfo.parse(data);
            if (giftBox != null) {
                String status = giftBox.getStatus();
                if (status != null) {
                    switch (status) {
                        case "ONGOING":
                            if (roomActivities == null) {
                                roomActivities = new ActivityRewards();
                            }
                            roomActivities.setStarredGiftBox(giftBox);
                            if (liveTopLayout != null) {
                                liveTopLayout.setStarredGiftCallback(giftBox);
                            }
                            break;
                        case "PAUSE":
                        case "EXPIRED":
                            {
                                String activityId = giftBox.getActivityId();
                                ActivityWebDialog.dismissByTag(activity.getFragmentManager(), ActivityWebDialog.TAG,
                                        activityId);
                                if (roomActivities != null) {
                                    roomActivities.setStarredGiftBox((StarredGiftBoxInfo) null);
                                }
                                if (liveTopLayout != null) {
                                    liveTopLayout.hideStarredGiftBox(activityId);
                                }
                                break;
                            }
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * Adds or removes the reward activity entrance by status; the template cache in ActTaskManager
     * is not involved.
     */
    private void handleRewardActStatus(String data) {
        if (!actDisabled) {
            RewardActData rewardAct = RewardActData.parse(data);
            if (rewardAct != null) {
                String status = rewardAct.getStatus();
                if (status != null) {
                    switch (status) {
                        case "ONGOING":
                            addActEntrance(rewardAct);
                            break;
                        case "PAUSE":
                        case "EXPIRED":
                            removeActEntrance(rewardAct.getActivityId());
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * Only ANNIVERSARY_GIFT_ENTRANCE_SWITCH is acted on, and only in the player; other keys are
     * skipped. A missing value reads as false through optBoolean.
     */
    private void handleCommonConfig(String data) {
        try {
            JSONArray array = new JSONArray(data);
            if (array != null) {
                for (int index = 0; index < array.length(); index++) {
                    JSONObject object = array.optJSONObject(index);
                    if (object != null) {
                        String key = object.optString("key");
                        if (!TextUtils.isEmpty(key)) {
                            switch (key) {
                                case "ANNIVERSARY_GIFT_ENTRANCE_SWITCH":
                                    boolean enabled = object.optBoolean("value");
                                    if (activity instanceof LivePlayerActivity) {
                                        ((LivePlayerActivity) activity).setAnniversaryEntranceEnabled(enabled);
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Ignored unless the room detail enabled red envelopes. CREATE adds the envelope to the
     * envelope presenter; ROBOT_OPEN posts a prize line built from the opener and coin fields of
     * the message.
     */
    private void handleRedEnvelope(String data) {
        if (!isRedEnvelopeEnabled()) {
            return;
        }
        RedEnvelopeMessage message = RedEnvelopeMessage.parse(data);
        if (message != null && !TextUtils.isEmpty(message.getMsgType())) {
            String action = message.getMsgType();
            switch (action) {
                case "RED_ENVELOPE_CREATE":
                    if (redEnvelopePresenter != null) {
                        redEnvelopePresenter.addEnvelope(RedEnvelopeInfo.fromMessage(message));
                    }
                    break;
                case "RED_ENVELOPE_ROBOT_OPEN":
                    {
                        UserInfo user = new UserInfo(message.getOpenUserId(), message.getOpenUserName(), "", message.getOpenUserLevel());
                        RedEnvelopeWinner winner = new RedEnvelopeWinner();
                        winner.setCreateUserName(message.getCreateUserName());
                        winner.setGainsGoldCoin(message.getGainsGoldCoin());
                        showRedEnvelopePrize(user, winner);
                        break;
                    }
                default:
                    break;
            }
        }
    }

    /**
     * Parses every theme in the array and preloads them all; a malformed array stops the whole
     * batch.
     */
    private void handleRedPacketTheme(String data) {
        if (!redPacketDisabled) {
            try {
                JSONArray array = new JSONArray(data);
                List<RedPacketTheme> themes = new ArrayList<>();
                int length = array.length();
                for (int index = 0; index < length; index++) {
                    themes.add(RedPacketTheme.parse(array.optJSONObject(index)));
                }
                preloadRedPacketThemes(themes);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds a red packet from the message and shows it through the same checks as the stored
     * records.
     */
    private void handleRedPacketMessage(String data) {
        if (!redPacketDisabled) {
            try {
                RedPacketResult redPacket = RedPacketResult.fromJson(new JSONObject(data));
                if (redPacket != null) {
                    showRedPacket(redPacket);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The result comes back through onOpenLoaded or onOpenError.
     */
    public void openRedPacket(String redPacketId, String themeId, String from, String extra) {
        RedPacketApi.openRedPacket(roomId, redPacketId, themeId, from, extra, this);
    }

    private void handleRedEnvelopePrize(UserInfo user, String data) {
        if (!isRedEnvelopeEnabled()) {
            return;
        }
        showRedEnvelopePrize(user, RedEnvelopeWinner.parse(data));
    }

    /**
     * Prizes of zero coins or fewer post nothing.
     */
    private void showRedEnvelopePrize(UserInfo user, RedEnvelopeWinner winner) {
        if (winner != null && winner.getGainsGoldCoin() > 0) {
            RoomInfo message = new RoomInfo();
            message.setInfo(user);
            message.setUnreadCount(26);
            message.setTitle(String.format(activity.getString(com.cs.glive.R.string.red_envelope_prize_tips),
                    winner.getCreateUserName(), Integer.valueOf(winner.getGainsGoldCoin())));
            addChatMessage(message);
        }
    }

    /**
     * Posts one chat line per reward item whose theme name and item name both resolve through
     * MultiLanguageManager; items whose keys do not resolve are skipped.
     */
    public void handleRedPacketWin(UserInfo user, String data) {
        RedPacketAward result = RedPacketAward.fromJson(data);
        if (result != null && result.getRewards() != null) {
            for (RedPacketAward.RewardItem award : result.getRewards()) {
                if (award != null) {
                    String packetName = MultiLanguageManager.getInstance().resolve(result.getThemeName(), null);
                    String awardName = MultiLanguageManager.getInstance().resolve(award.getItemName(), null);
                    if (!TextUtils.isEmpty(packetName) && !TextUtils.isEmpty(awardName)) {
                        RoomInfo message = new RoomInfo();
                        message.setInfo(user);
                        message.setUnreadCount(21);
                        message.setTitle(String.format(activity.getString(com.cs.glive.R.string.red_packet_win_msg),
                                packetName, Long.valueOf(award.getAmount()), awardName));
                        addChatMessage(message);
                    }
                }
            }
        }
    }

    /**
     * Posts the raw payload as the message extra, so the adapter renders it; a null payload posts
     * nothing.
     */
    public void addRawMessage(UserInfo user, String data) {
        if (data != null) {
            RoomInfo message = new RoomInfo();
            message.setInfo(user);
            message.setUnreadCount(23);
            message.setExtra(data);
            addChatMessage(message);
        }
    }

    /**
     * The open result is a JSON string nested inside the payload. If it fails to parse, null is
     * passed on to AmazingBoxDrawResult.fromJson along with the box id.
     */
    public void handleAmazingBoxDraw(UserInfo user, String data) {
        AmazingBoxOpenResult drawResult = GsonUtils.fromJson(data, AmazingBoxOpenResult.class);
        if (drawResult != null) {
            JSONObject object = null;
            try {
                object = new JSONObject(drawResult.getOpenResult());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            playAmazingBox(AmazingBoxDrawResult.fromJson(drawResult.getBoxId(), object), user);
        }
    }

    public void handleDrawResult(UserInfo user, AmazingBoxDrawResult drawResult) {
        playAmazingBox(drawResult, user);
    }

    /**
     * data carries the user's contribution value as a decimal string; anything unparsable,
     * including null, counts as 0. An open viewers dialog gets the new member count only when the
     * top layout's addViewer returns true.
     */
    public void onMemberEnter(UserInfo user, String data) {
        if (user == null) {
            return;
        }
        long value = 0L;
        try {
            value = Long.parseLong(data);
        } catch (NumberFormatException e) {}
        user.setContributeValue(value);
        RoomInfo message = new RoomInfo();
        message.setInfo(user);
        message.setTitle(activity.getString(com.cs.glive.R.string.live_msg_member_enter));
        message.setUnreadCount(1);
        addChatMessage(message);
        if (liveTopLayout != null && liveTopLayout.addViewer(user) && viewersDialog != null) {
            viewersDialog.setViewersNum(liveTopLayout.getCurrentMemberCount());
        }
    }

    /**
     * Queues an entrance animation when the payload parses into EnterInfo.
     */
    public void onEnterAnim(UserInfo user, String data) {
        if (user != null && !TextUtils.isEmpty(data)) {
            EnterInfo enterInfo = GsonUtils.fromJson(data, EnterInfo.class);
            if (enterInfo != null && enterRoomAnimLayout != null) {
                enterRoomAnimLayout.enqueue(new DecoratedUserInfo(user, enterInfo));
            }
        }
    }

    public ArrayList<GiftAnim> getCurrentGiftAnimations() {
        return lottieAnimLayout.getCurGiftAnimList();
    }

    /**
     * Removes the viewer from the top layout only; the chat is not told about the departure.
     */
    public void removeMember(UserInfo user) {
        if (liveTopLayout != null) {
            liveTopLayout.removeViewer(user);
        }
    }

    /**
     * Praise from another user draws a rate-limited heart unless effects are off or the room is
     * multi-union. It also counts toward received hearts for the publisher and bumps the top
     * counter. A non-empty data value then posts a chat line, including for the current user's own
     * praise.
     */
    public void onPraise(UserInfo user, String data) {
        if (user != null && !UserProfile.getInstance().isCurrentUser(user.getUserId())) {
            if (heartRateLimiter == null) {
                heartRateLimiter = new RateLimiter();
                heartRateLimiter.configure(5, 1);
            }
            if (heartLayout != null && heartRateLimiter.tryAcquire() && effectsEnabled && !isMultiUnion()) {
                heartLayout.addRandomHeart();
            }
            if (liveType == LiveType.PUBLISHER) {
                receivedHeartCount += 1L;
            }
            addHeart(1);
        }
        if (TextUtils.isEmpty(data)) {
            return;
        }
        RoomInfo message = new RoomInfo();
        message.setInfo(user);
        // Only the two milestone keys set a title; any other non-empty value posts the line with
        // no title.
        if ("praise_first_send".equals(data)) {
            message.setTitle(activity.getString(com.cs.glive.R.string.send_gift_text) + " ");
        } else if ("praise_reach_fifty".equals(data)) {
            message.setTitle(activity.getString(com.cs.glive.R.string.send_gift_text) + " 50 ");
        }
        message.setUnreadCount(3);
        addChatMessage(message);
    }

    /**
     * Publisher only; the begin line is posted when the payload parses as a user.
     */
    public void onUnionLiveBegin(UserInfo user, String data) {
        if (user != null && !TextUtils.isEmpty(data) && liveType == LiveType.PUBLISHER) {
            if ((UserInfo) GsonUtils.fromJson(data, UserInfo.class) != null) {
                RoomInfo message = new RoomInfo();
                message.setInfo(user);
                message.setTitle(activity.getString(com.cs.glive.R.string.union_live_begin_anchor_msg));
                message.setUnreadCount(19);
                addChatMessage(message);
            }
        }
    }

    /**
     * Uses the same unread count value as the union begin line, with the multi-union wording.
     */
    public void onMultiUnionBegin(UserInfo user) {
        if (user == null) {
            return;
        }
        RoomInfo message = new RoomInfo();
        message.setInfo(user);
        message.setTitle(activity.getString(com.cs.glive.R.string.multi_union_begin_msg));
        message.setUnreadCount(19);
        addChatMessage(message);
    }

    /**
     * Posts the result text as a system chat line without a sender.
     */
    private void addUnionLiveResultMessage(UnionLiveResult result) {
        if (result != null) {
            RoomInfo message = new RoomInfo();
            message.setTitle(buildUnionLiveResultText(result));
            message.setUnreadCount(18);
            addChatMessage(message);
        }
    }

    /**
     * Nicknames win over names. With no timeout and no names, the text reports only the diamonds.
     * On timeout a draw has its own text; otherwise the winner's name is used, with streak wording
     * when the streak is 2 or more. Without timeout, the names are swapped unless the winner name
     * equals the second name: winner B with first A and second B formats (B, A).
     */
    private String buildUnionLiveResultText(UnionLiveResult result) {
        String firstName;
        if (TextUtils.isEmpty(result.getFirstNickname())) {
            firstName = result.getFirstName();
        } else {
            firstName = result.getFirstNickname();
        }
        String secondName;
        if (TextUtils.isEmpty(result.getSecondNickname())) {
            secondName = result.getSecondName();
        } else {
            secondName = result.getSecondNickname();
        }
        if (!result.isTimeout() && TextUtils.isEmpty(firstName) && TextUtils.isEmpty(secondName)) {
            return activity.getString(com.cs.glive.R.string.union_live_finish_rec_diamond_msg, "" + result.getDiamonds());
        }
        String text;
        if (result.isTimeout()) {
            if (result.isDraw()) {
                text = activity.getString(com.cs.glive.R.string.pk_union_finish_deuce_msg);
            } else {
                // firstName is overwritten with the winner's name, so one variable feeds both
                // templates.
                if (!result.isFirstWinner()) {
                    firstName = secondName;
                }
                int winStreak = result.getWinStreak();
                text = winStreak >= 2
                        ? activity.getString(com.cs.glive.R.string.pk_union_continued_win_msg, firstName,
                        Integer.valueOf(winStreak))
                        : activity.getString(com.cs.glive.R.string.pk_union_finish_msg, firstName);
            }
        } else {
            // The comparison uses the raw second name, not the nickname chosen above.
            if (TextUtils.isEmpty(result.getWinnerName()) || !result.getWinnerName().equals(result.getSecondName())) {
                String swap = secondName;
                secondName = firstName;
                firstName = swap;
            }
            int winStreak = result.getWinStreak();
            text = winStreak >= 2
                    ? activity.getString(com.cs.glive.R.string.pk_union_abnormal_continued_win_msg, firstName,
                    Integer.valueOf(winStreak))
                    : activity.getString(com.cs.glive.R.string.pk_union_abnormal_finish_msg, secondName, firstName);
        }
        return text;
    }

    /**
     * A barrage is drawn only if its encoded secret decrypts to a record whose price equals the
     * claimed one. Type 1 goes to the advanced view and the other types to the normal view;
     * nothing is drawn while the host hides barrages.
     */
    public void onBarrage(UserInfo user, String data) {
        if (barrageView != null) {
            EncodedBarrageMessage barrage = GsonUtils.fromJson(data, EncodedBarrageMessage.class);
            if (barrage == null || TextUtils.isEmpty(barrage.getEncodeInfo())) {
                return;
            }
            if (!verifyBarrage(barrage.getEncodeInfo(), barrage.getPrice())) {
                return;
            }
            if (barrage.getDanmuType() == 1) {
                if (!isBarrageHidden()) {
                    advanceBarrageView.addBarrage(new BarrageMessage(barrage.getMessage(), user, 1));
                }
            } else if (!isBarrageHidden()) {
                barrageView.addBarrage(new BarrageMessage(barrage.getMessage(), user, barrage.getDanmuType()));
            }
        }
    }

    /**
     * Reads the host's barrageHidden flag; other hosts never hide barrages.
     */
    private boolean isBarrageHidden() {
        if (activity instanceof LivePlayerActivity) {
            return ((LivePlayerActivity) activity).barrageHidden;
        }
        if (activity instanceof LivePublisherActivity) {
            return ((LivePublisherActivity) activity).barrageHidden;
        }
        return false;
    }

    /**
     * Appends ':' to the user's display name on the passed object, so any other holder of that
     * UserInfo sees the changed nickname. The text is also offered to the game barrage.
     */
    public void onChatText(UserInfo user, String text) {
        RoomInfo message = new RoomInfo();
        user.setNickName(user.getDisplayName() + ":");
        message.setInfo(user);
        message.setTitle(text);
        message.setUnreadCount(0);
        addChatMessage(message);
        showGameBarrage(user, text);
    }

    /**
     * Game barrages appear only for viewers of a game live room while barrages are not hidden.
     */
    public void showGameBarrage(UserInfo user, String text) {
        if (gameBarrageView != null && !isBarrageHidden() && user != null && liveType == LiveType.PLAYER && isGameLive()) {
            gameBarrageView.dispatchBarrage(new BarrageMessage(text, user, 3));
        }
    }

    public void onGift(UserInfo user, String data) {
        handleGift(user, GsonUtils.fromJson(data, com.cs.glive.app.live.bean.payload.GiftInfo.class));
    }

    /**
     * Only gifts that pass verification in tryShowGift are counted. Gold coin gifts to the anchor,
     * or with no receiver, add batch count times price in diamonds, using the origin price for
     * source-one messages: 3 gifts at 100 give 300. The publisher also counts them as received and
     * as task progress.
     */
    public void handleGift(UserInfo user, com.cs.glive.app.live.bean.payload.GiftInfo giftMessage) {
        if (giftMessage != null && tryShowGift(user, giftMessage, 0.0F)) {
            GiftInfo gift = GiftListManager.getInstance().getGiftById(giftMessage.getGiftId());
            UserInfo receiver = giftMessage.getUserInfo();
            boolean toAnchor = receiver == null || anchorId.equals(receiver.getUserId());
            if (toAnchor && gift != null && gift.isGoldCoin()) {
                int price = giftMessage.isFromSourceOne() ? gift.getOriginPrice() : gift.getGiftPrice();
                int total = giftMessage.getBatchGiftCount() * price;
                long diamonds = total;
                addDiamonds(diamonds);
                if (liveType == LiveType.PUBLISHER) {
                    receivedDiamondCount += diamonds;
                    addTaskProgress("DIAMOND_RECEIVE_ACCUMULATE_COUNT", total);
                    ((LivePublisherActivity) activity).addDiamonds(diamonds);
                }
                // The sender's contribution in the top layout rises by the same diamond amount.
                addContribution(user, diamonds);
            }
        }
    }

    /**
     * Robot gifts skip verification and the duplicate check. The combo id is the robot's user id
     * plus the current time, so each robot gift stands on its own. Gold coin gifts add one unit of
     * the gift price.
     */
    public void onRobotGift(UserInfo user, String giftId) {
        if (user != null && !TextUtils.isEmpty(giftId)) {
            if (!TextUtils.isEmpty(giftId)) {
                GiftInfo gift = GiftListManager.getInstance().getGiftById(giftId);
                if (gift != null) {
                    UserInfo receiver = new UserInfo(anchorId, anchorName, anchorAvatar, 0);
                    // The message targets this room's anchor with a batch and combo of 1 and
                    // carries the multi-union flag.
                    com.cs.glive.app.live.bean.payload.GiftInfo giftMessage = new com.cs.glive.app.live.bean.payload.GiftInfo.Builder().setBatchGiftCount(1).setComboCountV2(1).setUserInfo(receiver)
                            .setMultiUnionLive(isMultiUnion()).build();
                    showGift(new GiftItem.GiftItemBuilder().setGiftInfo(giftId).setGiftId(user.getUserId() + System.currentTimeMillis())
                            .setSender(user).setGiftConfig(giftMessage).build(), 0.0F, false);
                    if (gift.isGoldCoin()) {
                        addDiamonds((long) gift.getGiftPrice());
                        if (liveType == LiveType.PUBLISHER) {
                            receivedDiamondCount += (long) gift.getGiftPrice();
                        }
                        addContribution(user, gift.getGiftPrice());
                    }
                }
            }
        }
    }

    /**
     * Forwards the sender and diamond amount to the top layout's viewer list.
     */
    public void addContribution(UserInfo user, long diamonds) {
        if (liveTopLayout != null) {
            liveTopLayout.updateViewerTime(user, diamonds);
        }
    }

    /**
     * Decrypts the secret with the room id as key and requires the gift id, price, room and sender
     * to all match. Any empty room, sender or secret, or any mismatch, yields false.
     */
    private boolean verifyGift(String secret, String giftId, int price, String senderId) {
        if (!TextUtils.isEmpty(roomId) && !TextUtils.isEmpty(senderId) && !TextUtils.isEmpty(secret)) {
            GiftVerification verification = GsonUtils.fromJson(SecurityUtil.decrypt(roomId, secret),
                    GiftVerification.class);
            return verification != null && giftId.equals(verification.getGiftId()) && price == verification.getPrice()
                    && roomId.equals(verification.getRoomId()) && senderId.equals(verification.getUserId());
        }
        return false;
    }

    /**
     * Decrypts the secret with the room id and accepts when the decoded price equals the claimed
     * price; an empty secret or undecodable record yields false.
     */
    private boolean verifyBarrage(String secret, int price) {
        if (TextUtils.isEmpty(secret)) {
            return false;
        }
        BarrageConsumption consumption = GsonUtils.fromJson(SecurityUtil.decrypt(roomId, secret),
                BarrageConsumption.class);
        if (consumption != null) {
            return consumption.getPrice() == price;
        }
        return false;
    }

    /**
     * An added admin is recorded and announced in the chat; a removed admin is dropped silently.
     */
    public void onAdminChange(AdminChange adminChange) {
        if (adminChange == null) {
            return;
        }
        if (adminChange.isAdd()) {
            addAdmin(adminChange.getAdminId());
            RoomInfo message = new RoomInfo();
            message.setInfo(new UserInfo("",
                    LiveApplication.getInstance().getResources().getString(com.cs.glive.R.string.live_chat_tip_go_live)));
            message.setTitle(adminChange.getAdminName() + " " + activity.getString(com.cs.glive.R.string.live_msg_as_admin));
            message.setUnreadCount(-1);
            addChatMessage(message);
        } else {
            removeAdmin(adminChange.getAdminId());
        }
    }

    /**
     * While publishing, a follow of the current user records the follower's id once. Every follow
     * event posts a chat line, whoever was followed.
     */
    public void onFollowAnchor(UserInfo user, String followedId) {
        if (liveType == LiveType.PUBLISHER && !TextUtils.isEmpty(followedId)
                && followedId.equals(UserProfile.getInstance().getUserId())) {
            if (newFollowerIds == null) {
                newFollowerIds = new ArrayList<>();
            }
            if (!newFollowerIds.contains(user.getUserId())) {
                newFollowerIds.add(user.getUserId());
            }
        }
        RoomInfo message = new RoomInfo();
        message.setInfo(user);
        message.setTitle(activity.getString(com.cs.glive.R.string.live_msg_follow_anchor));
        message.setUnreadCount(6);
        addChatMessage(message);
    }

    /**
     * Types 1 and 3 pick a title; other types post a line without one. Viewers who have been in
     * the room at least 30 seconds also get a one-time share guide per room id, remembered in the
     * share_guide prefs.
     */
    public void onShareMessage(UserInfo user, String data) {
        ShareMessage shareMessage = GsonUtils.fromJson(data, ShareMessage.class);
        if (shareMessage == null) {
            return;
        }
        RoomInfo message = new RoomInfo();
        message.setInfo(user);
        int shareType = shareMessage.getType();
        if (shareType != 1) {
            if (shareType == 3) {
                message.setTitle(activity.getString(com.cs.glive.R.string.live_msg_share_video));
            }
        } else {
            message.setTitle(activity.getString(com.cs.glive.R.string.live_msg_share));
        }
        message.setUnreadCount(5);
        addChatMessage(message);
        // Example: entering at 10000ms and seeing a share at 45000ms passes the 30000ms threshold.
        if (System.currentTimeMillis() - enterTime >= 30000L && !isShareTipShown() && liveType == LiveType.PLAYER) {
            // The flag is written before the guide is posted, so a second share in the same room
            // finds it set.
            PrefsHelper.getInstance("share_guide").putBoolean(String.format("share_message_tip_shown_%s", roomId), true);
            RoomInfo guideMessage = new RoomInfo();
            guideMessage.setInfo(user);
            guideMessage.setTitle(activity.getString(com.cs.glive.R.string.live_msg_share));
            guideMessage.setUnreadCount(15);
            addChatMessage(guideMessage);
        }
    }

    private boolean isShareTipShown() {
        return PrefsHelper.getInstance("share_guide").getBooleanWithDefault(String.format("share_message_tip_shown_%s", roomId), false);
    }

    /**
     * Plays the share effect with the payload's platform and user name.
     */
    public void onShareEffect(UserInfo user, String data) {
        ShareEffect shareEffect = GsonUtils.fromJson(data, ShareEffect.class);
        shareAnimationView.addShare(shareEffect.getPlatform(), shareEffect.getUserName());
    }

    /**
     * data is split on '&'. Two parts use the second as the name, one part uses it whole, and any
     * other count keeps the placeholder name.
     */
    public void onMute(UserInfo user, String data) {
        String[] parts = data.split("&");
        String name = "xx";
        if (parts != null && parts.length == 2) {
            name = parts[1];
        } else if (parts != null && parts.length == 1) {
            name = parts[0];
        }
        RoomInfo message = new RoomInfo();
        message.setInfo(new UserInfo("",
                LiveApplication.getInstance().getResources().getString(com.cs.glive.R.string.live_chat_tip_go_live)));
        message.setTitle(name + " " + activity.getString(com.cs.glive.R.string.live_msg_mute));
        message.setUnreadCount(-1);
        addChatMessage(message);
    }

    /**
     * Same name parsing as onMute, with the kick-out wording.
     */
    public void onKickOut(UserInfo user, String data) {
        String[] parts = data.split("&");
        String name = "xx";
        if (parts != null && parts.length == 2) {
            name = parts[1];
        } else if (parts != null && parts.length == 1) {
            name = parts[0];
        }
        RoomInfo message = new RoomInfo();
        message.setInfo(new UserInfo("",
                LiveApplication.getInstance().getResources().getString(com.cs.glive.R.string.live_chat_tip_go_live)));
        message.setTitle(name + " " + activity.getString(com.cs.glive.R.string.live_msg_kick_out));
        message.setUnreadCount(-1);
        addChatMessage(message);
    }

    /**
     * The sender comes from the payload, not from the user argument; an unparsable payload posts
     * nothing.
     */
    public void onFirstGift(UserInfo user, String data) {
        RoomInfo message = new RoomInfo();
        UserInfo sender = GsonUtils.fromJson(data, UserInfo.class);
        if (sender != null) {
            message.setInfo(sender);
            message.setTitle(activity.getString(com.cs.glive.R.string.first_send_gift_msg));
            message.setUnreadCount(12);
            addChatMessage(message);
        }
    }

    /**
     * The payload user's nickname is replaced with the tip label before the line is built.
     */
    public void onContributeTop(UserInfo user, String data) {
        RoomInfo message = new RoomInfo();
        UserInfo topUser = GsonUtils.fromJson(data, UserInfo.class);
        if (topUser != null) {
            topUser.setNickName(LiveApplication.getInstance().getResources().getString(com.cs.glive.R.string.live_chat_tip_go_live));
            message.setInfo(topUser);
            message.setTitle(String.format(activity.getString(com.cs.glive.R.string.user_contribute_top), topUser.getDisplayName()));
            message.setUnreadCount(13);
            addChatMessage(message);
        }
    }

    /**
     * Keeps marked ids unique; the list is created on first use.
     */
    public void markUser(UserInfo user, String data) {
        if (markedUserIds == null) {
            markedUserIds = new ArrayList<>();
        }
        if (markedUserIds.contains(user.getUserId())) {
            return;
        }
        markedUserIds.add(user.getUserId());
    }

    /**
     * Posts the connect or disconnect wording from the status; an empty or unparsable payload
     * posts nothing.
     */
    public void onLinkMicStatus(UserInfo user, String data) {
        if (user != null && !TextUtils.isEmpty(data)) {
            LinkMicStatus status = GsonUtils.fromJson(data, LinkMicStatus.class);
            if (status != null) {
                RoomInfo message = new RoomInfo();
                message.setInfo(user);
                message.setTitle(activity.getString(status.isConnected()
                        ? com.cs.glive.R.string.live_msg_player_connect_to_anchor
                        : com.cs.glive.R.string.live_msg_player_disconnect_to_anchor));
                message.setUnreadCount(17);
                addChatMessage(message);
            }
        }
    }

    /**
     * Only hosts implementing LinkMicHost are told, with the user id and the close reason.
     */
    public void onLinkMicUserClosed(UserInfo user, String data) {
        if (user != null && !TextUtils.isEmpty(data)) {
            UserLinkMic linkMic = GsonUtils.fromJson(data, UserLinkMic.class);
            if (linkMic != null && activity instanceof LinkMicHost) {
                ((LinkMicHost) activity).onLinkMicUserClosed(user.getUserId(), linkMic.getReason());
            }
        }
    }

    /**
     * Builds the reward summary and, when the anchor's reward is a gift, a gift message to the
     * room's anchor. The drawer's own draw that is not a sure draw broadcasts both to the room;
     * any other case shows them locally, the gift through handleGift and the summary as a chat
     * line.
     */
    public void showAmazingBoxResult(AmazingBoxDrawResult openResult, UserInfo user) {
        if (openResult != null) {
            AmazingBoxItem reward = openResult.getUserItem();
            AmazingBoxItem giftReward = openResult.getAnchorItem();
            AmazingBoxRewardInfo rewardInfo = new AmazingBoxRewardInfo();
            rewardInfo.setBoxId(openResult.getDrawId());
            GiftInfo box = GiftListManager.getInstance().getGiftById(openResult.getDrawId());
            if (box != null) {
                rewardInfo.setBoxImgUrl(box.getImgUrl());
            }
            if (giftReward != null) {
                rewardInfo.setAnchorImgUrl(giftReward.getImgUrl());
                rewardInfo.setAnchorName(giftReward.getVitemName());
            }
            if (reward != null) {
                rewardInfo.setUserImgUrl(reward.getImgUrl());
                rewardInfo.setUserName(reward.getVitemName());
            }
            // The combo id is the current user id followed by the current time in milliseconds.
            String comboId = UserProfile.getInstance().getUserId() + System.currentTimeMillis();
            UserInfo noReceiver = null;
            com.cs.glive.app.live.bean.payload.GiftInfo giftMessage = null;
            if (giftReward != null && GiftConstants.GiftTypeCheck.isGift(giftReward.getModule())) {
                UserInfo receiver = activity instanceof LiveRoomContext ? ((LiveRoomContext) activity).getAnchorUser()
                        : noReceiver;
                boolean multiUnion = activity instanceof LiveRoomContext && ((LiveRoomContext) activity).isMultiRoom();
                giftMessage = new com.cs.glive.app.live.bean.payload.GiftInfo.Builder().setGiftId(giftReward.getModuleId()).setGiftGroupId(comboId).setBatchGiftCount(1)
                        .setComboCountV2(1).setUserInfo(receiver)
                        .setMultiUnionLive(multiUnion).setFrom(1).build();
            }
            // The activity card toast appears once and is then remembered under
            // amazing_box_activity_card_tips in the common prefs.
            if (reward != null && UserProfile.getInstance().isCurrentUser(user.getUserId()) && "ACTIVITY_CARD".equals(reward.getCategory())
                    && !PrefsHelper.getInstance("common").getBooleanWithDefault("amazing_box_activity_card_tips", false)) {
                ToastUtils.show(com.cs.glive.R.string.amazing_box_reward_activity_card_tips);
                PrefsHelper.getInstance("common").putBoolean("amazing_box_activity_card_tips", true);
            }
            if (user != null && UserProfile.getInstance().isCurrentUser(user.getUserId()) && !openResult.isSureDraw()) {
                if (giftMessage != null) {
                    ChatRoomManager.getInstance().sendLiveCommand(giftMessage);
                }
                ChatRoomManager.getInstance().sendLuckyGiftNotice(GsonUtils.toJson(rewardInfo));
            } else {
                if (giftMessage != null) {
                    handleGift(user, giftMessage);
                }
                RoomInfo message = new RoomInfo();
                message.setInfo(user);
                message.setUnreadCount(23);
                message.setExtra(GsonUtils.toJson(rewardInfo));
                addChatMessage(message);
            }
        }
    }

    /**
     * False for an empty id or when no ids are held.
     */
    public boolean isMarkedUser(String userId) {
        if (markedUserIds != null && !TextUtils.isEmpty(userId)) {
            return markedUserIds.contains(userId);
        }
        return false;
    }

    /**
     * When no ids are held yet, the caller's list becomes the backing list itself; otherwise the
     * ids are appended without a duplicate check.
     */
    public void addMarkedUsers(ArrayList<String> markedUserIds) {
        if (markedUserIds == null) {
            return;
        }
        if (this.markedUserIds == null) {
            this.markedUserIds = markedUserIds;
        } else {
            this.markedUserIds.addAll(markedUserIds);
        }
    }

    /**
     * True only when the message carries an encoded secret, names a known gift, and verifies
     * against that gift's current price and the sender. The display priority is the receiver's
     * multi-union slot, or -1.
     */
    public boolean tryShowGift(UserInfo sender, com.cs.glive.app.live.bean.payload.GiftInfo giftMessage, float offset) {
        if (giftMessage != null && !TextUtils.isEmpty(giftMessage.getEncodeInfo())) {
            String giftId = giftMessage.getGiftId();
            if (!TextUtils.isEmpty(giftId)) {
                GiftInfo gift = GiftListManager.getInstance().getGiftById(giftId);
                if (gift != null && verifyGift(giftMessage.getEncodeInfo(), giftId, gift.getGiftPrice(), sender.getUserId())) {
                    showGift(new GiftItem.GiftItemBuilder().setGiftInfo(giftId).setGiftId(giftMessage.getGiftGroupId()).setSender(sender)
                            .setGiftConfig(giftMessage).setPriority(getMultiUnionIndex(giftMessage.getUserInfo()))
                            .build(), offset, true);
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    /**
     * With checkDuplicate set, a limited gift whose secret was already handled is dropped, and a
     * new secret is recorded before display. The multi-union flag on the message picks the display
     * path.
     */
    public void showGift(GiftItem event, float offset, boolean checkDuplicate) {
        if (event == null) {
            return;
        }
        GiftInfo gift = event.getGiftInfo();
        com.cs.glive.app.live.bean.payload.GiftInfo giftMessage = event.getGiftConfig();
        if (gift != null && giftMessage != null) {
            if (checkDuplicate && gift.isLimited()) {
                if (handledGiftSecrets == null) {
                    handledGiftSecrets = new HashSet<>();
                }
                String secret = giftMessage.getEncodeInfo();
                if (handledGiftSecrets.contains(secret)) {
                    return;
                }
                handledGiftSecrets.add(secret);
            }
            if (giftMessage.isMultiUnionLive()) {
                showMultiUnionGift(event, offset);
            } else {
                showNormalGift(event, offset);
            }
        }
    }

    /**
     * With effects on, the gift enters the gift bar and may play a sticker animation (publisher
     * only) or a lottie animation (portrait and not game live). The chat line is posted only when
     * the unit value is at most 1.
     */
    private void showNormalGift(GiftItem event, float offset) {
        if (giftLayout == null) {
            return;
        }
        GiftInfo gift = event.getGiftInfo();
        if (effectsEnabled) {
            giftLayout.addGift(event);
            String animationType = gift.getAnimType();
            switch (animationType) {
                case "STICKER_ANIMATE":
                    if (liveType == LiveType.PUBLISHER) {
                        ((LivePublisherActivity) activity).playStickerGift(gift);
                    }
                    break;
                case "LOTTIE_ANIMATE":
                    if (!SystemHelper.isLandscape(activity) && !isGameLive()) {
                        lottieAnimLayout.enqueueAnimation(gift.getGiftId(), 0, event.getSender(), event.getGiftConfig(), offset);
                    }
                    break;
                default:
                    break;
            }
        } else if (liveType == LiveType.PUBLISHER) {
            giftLayout.cacheAnchorGift(event);
        }
        if (event.getUnitValue() <= 1) {
            RoomInfo message = new RoomInfo();
            message.setInfo(event.getSender());
            message.setTitle(String.format(activity.getString(com.cs.glive.R.string.send_batch_gift_text),
                    Integer.valueOf(event.getCount())) + " ");
            message.setSubtitle(gift.getImgUrl());
            message.setUnreadCount(4);
            addChatMessage(message);
        }
    }

    /**
     * Needs both the multi-union container and the gift bar; a missing receiver drops the gift.
     * Lottie animations play even with effects off, and the chat line always names the receiver.
     */
    private void showMultiUnionGift(GiftItem event, float offset) {
        if (multiUnionContainer != null && giftLayout != null) {
            GiftInfo gift = event.getGiftInfo();
            UserInfo receiver = event.getGiftConfig().getUserInfo();
            if (receiver == null) {
                return;
            }
            if (effectsEnabled) {
                giftLayout.addGift(event);
            } else if (liveType == LiveType.PUBLISHER && anchorId.equals(receiver.getUserId())) {
                giftLayout.cacheAnchorGift(event);
            }
            multiUnionContainer.onGiftReceived(event);
            if (gift.isLottieAnimate() && lottieAnimLayout != null) {
                lottieAnimLayout.enqueueAnimation(gift.getGiftId(), 0, event.getSender(), event.getGiftConfig(), offset);
            }
            RoomInfo message = new RoomInfo();
            message.setInfo(event.getSender());
            message.setTitle(String.format(activity.getString(com.cs.glive.R.string.multi_union_send_gift_msg),
                    receiver.getDisplayName(), Integer.valueOf(event.getCount())) + " ");
            message.setSubtitle(gift.getImgUrl());
            message.setUnreadCount(4);
            addChatMessage(message);
        }
    }

    /**
     * In portrait rooms that are not game live, the result waits in the lottie queue; otherwise it
     * is shown at once.
     */
    public void playAmazingBox(AmazingBoxDrawResult openResult, UserInfo user) {
        if (!SystemHelper.isLandscape(activity) && !isGameLive()) {
            lottieAnimLayout.enqueueGiftMessage(openResult, user);
        } else {
            showAmazingBoxResult(openResult, user);
        }
    }

    public void setMemberCount(long count) {
        if (liveTopLayout != null) {
            liveTopLayout.setCurrentMemberCount(count);
        }
    }

    /**
     * 0 when the top layout is missing.
     */
    public long getMemberCount() {
        return liveTopLayout == null ? 0L : liveTopLayout.getCurrentMemberCount();
    }

    public long getHeartCount() {
        return liveTopLayout == null ? 0L : liveTopLayout.getHeartCount();
    }

    public void setCanSpeak(boolean canSpeak) {
        this.canSpeak = canSpeak;
    }

    /**
     * The duration is in milliseconds from now, with -1 for no end. 0 makes the deadline equal to
     * now, so isForbidden turns false at once. Example: 300000 at elapsed time 1000000 gives a
     * deadline of 1300000.
     */
    public void setForbiddance(long duration) {
        forbiddenStartTime = SystemClock.elapsedRealtime();
        forbiddenUntil = duration != -1L ? forbiddenStartTime + duration : -1L;
    }

    public boolean isMuted() {
        return !canSpeak;
    }

    /**
     * True for the -1 marker, or while the elapsed clock is still below the deadline.
     */
    public boolean isForbidden() {
        return forbiddenUntil == -1L || SystemClock.elapsedRealtime() < forbiddenUntil;
    }

    public void setHeartCount(long count) {
        if (liveTopLayout != null) {
            liveTopLayout.setHeartCount(count);
        }
    }

    public long getReceivedHeartCount() {
        return receivedHeartCount;
    }

    /**
     * Resets only the received hearts; received diamonds keep counting.
     */
    public void resetReceivedHeartCount() {
        receivedHeartCount = 0L;
    }

    public long getReceivedDiamondCount() {
        return receivedDiamondCount;
    }

    public void setOnRootClickListener(OnRootClickListener rootClickListener) {
        this.rootClickListener = rootClickListener;
    }

    public void updateMember(UserInfo user) {
        if (liveTopLayout != null) {
            liveTopLayout.refreshViewer(user);
        }
    }

    public void addHeart(int count) {
        if (liveTopLayout != null) {
            liveTopLayout.addHearts(count);
        }
    }

    public void addDiamonds(long diamonds) {
        if (liveTopLayout != null) {
            liveTopLayout.addDiamonds(diamonds);
        }
    }

    public void setTotalDiamondCount(long count) {
        if (liveTopLayout != null) {
            liveTopLayout.setTotalDiamondCount(count);
        }
    }

    public void addReceivedHeartCount(long count) {
        receivedHeartCount += count;
    }

    /**
     * 0 until someone follows during publishing.
     */
    public int getNewFollowerCount() {
        if (newFollowerIds == null) {
            return 0;
        }
        return newFollowerIds.size();
    }

    public void setEffectsEnabled(boolean effectsEnabled) {
        this.effectsEnabled = effectsEnabled;
    }

    public boolean containsMember(String userId) {
        if (liveTopLayout != null) {
            return liveTopLayout.isViewerListed(userId);
        }
        return false;
    }

    /**
     * A removed gift with a unit value of 30 or more queues a count tip, posted to the tips view's
     * message queue.
     */
    @Override
    public void onGiftRemoved(GiftItem event) {
        if (event != null && event.getUnitValue() >= 30 && giftNumTips != null) {
            giftNumTips.post(new Runnable() {
                @Override
                public void run() {
                    LiveCommonPresenter.this.giftNumTips.enqueueTip(event);
                }
            });
        }
    }

    /**
     * The listener is created once and reused. Success hides the follow button, tells a
     * FollowStateListener host, and adds task progress only for a first follow; failure shows a
     * toast.
     */
    public void followAnchor() {
        if (followListener == null) {
            followListener = new FollowApi.FollowListener() {
                @Override
                public void onFollowChanged(String userId, boolean firstFollow, boolean mutual) {
                    LiveCommonPresenter.this.setFollowVisibility(8);
                    if (LiveCommonPresenter.this.activity instanceof FollowStateListener) {
                        ((FollowStateListener) LiveCommonPresenter.this.activity).onFollowStateChanged(userId, true);
                    }
                    if (firstFollow) {
                        LiveCommonPresenter.this.addTaskProgress("ANCHOR_FOLLOWING_COUNT", 1);
                    }
                }

                @Override
                public void setRelativeFail(int code) {
                    ToastUtils.show(com.cs.glive.R.string.fail);
                }
            };
        }
        FollowApi.setFollowing(true, anchorId, followListener);
    }

    /**
     * Throttled like the avatar tap. The screen record and snapshot ids are passed on to the
     * player activity.
     */
    @Override
    public void onClick(View view) {
        if (!ActionThrottle.getInstance().tryAcquire()) {
            return;
        }
        switch (view.getId()) {
            case com.cs.glive.R.id.btn_screen_record:
                if (activity instanceof LivePlayerActivity) {
                    ((LivePlayerActivity) activity).onClick(view);
                }
                break;
            case com.cs.glive.R.id.guardian_team_img:
                // The publisher opens the rank dialog with showType 2 and viewers the join or
                // details dialog with showType 1; fake players do nothing.
                if (liveType == LiveType.PUBLISHER) {
                    requestGuardianTeamInfo(2);
                    EventTracker.getInstance().track(new EventTracker.Event("c000_host_guard_entry"));
                    break;
                }
                if (liveType == LiveType.PLAYER) {
                    requestGuardianTeamInfo(1);
                    EventTracker.getInstance().track(new EventTracker.Event("c000_live_room_guard_entry"));
                }
                break;
            case com.cs.glive.R.id.host_follow:
                if (liveType == LiveType.FAKEPLAYER) {
                    EventTracker.getInstance().track(new EventTracker.Event("c000_promotion_follow").setTab(anchorId));
                } else {
                    // The fake player uses its own event; other roles use the game or normal
                    // follow event, tagged with the anchor id.
                    String event = isGameLive() ? "c000_room_game_follow" : "c000_room_follow_anchor";
                    EventTracker.getInstance().track(new EventTracker.Event(event).setTab(anchorId));
                }
                followAnchor();
                break;
            case com.cs.glive.R.id.live_screen_snapshot:
                if (activity instanceof LivePlayerActivity) {
                    ((LivePlayerActivity) activity).onClick(view);
                    EventTracker.getInstance().track(new EventTracker.Event("c000_room_full_screenshot"));
                }
                break;
            case com.cs.glive.R.id.msg_chat_switch:
                toggleChatSize(true);
                break;
            case com.cs.glive.R.id.tv_top_member_counts:
                {
                    boolean isAnchor = UserProfile.getInstance().isCurrentUser(anchorId);
                    viewersDialog = ViewersListDialog.newInstance(activity.getFragmentManager(), roomId, anchorId, getAdminIds(),
                            liveTopLayout == null ? 0L : liveTopLayout.getCurrentMemberCount());
                    if (isAnchor) {
                        String event = isGameLive() ? "c000_live_game_number" : "c000_live_viewers_cli";
                        EventTracker.getInstance().track(new EventTracker.Event(event));
                        break;
                    }
                    // The multi-union event is used only outside game live.
                    String event = !isGameLive() && isMultiUnion() ? "c000_multi_viewer" : "c000_room_viewers";
                    EventTracker.getInstance().track(new EventTracker.Event(event));
                    break;
                }
            case com.cs.glive.R.id.weekly_entrance_layout:
                // Opens the weekly rankings page when a bean is held; tracking then tags the role
                // (2 for player, 1 otherwise) and the entrance type.
                if (weeklyStarBean != null) {
                    ActivityWebDialog.showWebDialog(activity.getFragmentManager(), weeklyStarBean.getRankingsPageUrl(),
                            weeklyStarBean.getActivityId(), "WEB_TYPE_WEEKLY");
                }
                if (weeklyStarEntrance == null) {
                    break;
                }
                if (liveType == LiveType.PLAYER) {
                    EventTracker.getInstance()
                            .track(new EventTracker.Event("c000_weeklystar_rank_cli").setTab("2")
                            .setRemark("" + weeklyStarEntrance.getType()));
                    break;
                }
                EventTracker.getInstance()
                        .track(new EventTracker.Event("c000_weeklystar_rank_cli").setTab("1")
                        .setRemark("" + weeklyStarEntrance.getType()));
                break;
            default:
                break;
        }
    }

    /**
     * Flips chatCollapsed unless an animation is running. Collapsed is 160dp high with an 84dp end
     * margin; expanded is the screen height minus 232dp with an 8dp margin; the barrage bottom
     * margin follows at 44dp or 4dp. Example: a 1920px screen at density 3 gives 1920 − 696 =
     * 1224px expanded.
     */
    private void toggleChatSize(boolean animate) {
        if (messageContainer != null && barrageView != null) {
            if (chatResizeAnimator != null && chatResizeAnimator.isRunning()) {
                return;
            }
            chatCollapsed ^= true;
            if (animate) {
                animateChatSize();
                trackChatSize(true);
            } else {
                if (chatResizeAnimator != null && chatResizeAnimator.isRunning()) {
                    chatResizeAnimator.cancel();
                }
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) messageContainer.getLayoutParams();
                RelativeLayout.LayoutParams barrageParams = (RelativeLayout.LayoutParams) barrageView.getLayoutParams();
                if (chatCollapsed) {
                    layoutParams.height = ScreenUtil.dip2px(160.0F);
                    layoutParams.rightMargin = ScreenUtil.dip2px(84.0F);
                    RtlHelper.setMarginEndCompat(layoutParams, ScreenUtil.dip2px(84.0F));
                    barrageParams.bottomMargin = ScreenUtil.dip2px(44.0F);
                } else {
                    layoutParams.height = ScreenUtil.getScreenHeight(activity) - ScreenUtil.dip2px(232.0F);
                    layoutParams.rightMargin = ScreenUtil.dip2px(8.0F);
                    RtlHelper.setMarginEndCompat(layoutParams, ScreenUtil.dip2px(8.0F));
                    barrageParams.bottomMargin = ScreenUtil.dip2px(4.0F);
                }
                messageContainer.setLayoutParams(layoutParams);
                barrageView.setLayoutParams(barrageParams);
                // In RTL the adapter is notified so rows are rebound at the new width.
                if (RtlHelper.isRtl() && chatAdapter != null) {
                    chatAdapter.notifyDataSetChanged();
                }
                if (chatSwitchView != null) {
                    chatSwitchView.setImageResource(chatCollapsed ? com.cs.glive.R.drawable.ic_livechat_unfold
                            : com.cs.glive.R.drawable.ic_livechat_fold);
                }
            }
        }
    }

    /**
     * Targets come from chatCollapsed, which toggleChatSize has already flipped. Height and margin
     * are tweened over 300ms, while the barrage margin and switch icon change only when the
     * animation ends.
     */
    private void animateChatSize() {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) messageContainer.getLayoutParams();
        RelativeLayout.LayoutParams barrageParams = (RelativeLayout.LayoutParams) barrageView.getLayoutParams();
        int endHeight;
        int startHeight;
        int endMargin;
        int startMargin;
        if (chatCollapsed) {
            endHeight = ScreenUtil.dip2px(160.0F);
            startHeight = layoutParams.height;
            endMargin = ScreenUtil.dip2px(84.0F);
            startMargin = layoutParams.rightMargin;
        } else {
            endHeight = ScreenUtil.getScreenHeight(activity) - ScreenUtil.dip2px(232.0F);
            startHeight = layoutParams.height;
            endMargin = ScreenUtil.dip2px(8.0F);
            startMargin = layoutParams.rightMargin;
        }
        chatResizeAnimator = ValueAnimator.ofFloat(0.0F, 1.0F);
        chatResizeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                float animatedFraction = animator.getAnimatedFraction();
                // Example: from 480 to 1224 at fraction 0.5 gives 480 + 372 = 852.
                layoutParams.height = startHeight + (int) ((endHeight - startHeight) * animatedFraction);
                layoutParams.rightMargin = startMargin + (int) ((endMargin - startMargin) * animatedFraction);
                RtlHelper.setMarginEndCompat(layoutParams, layoutParams.rightMargin);
                LiveCommonPresenter.this.messageContainer.setLayoutParams(layoutParams);
            }
        });
        chatResizeAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                super.onAnimationEnd(animator);
                if (LiveCommonPresenter.this.chatCollapsed) {
                    barrageParams.bottomMargin = ScreenUtil.dip2px(44.0F);
                } else {
                    barrageParams.bottomMargin = ScreenUtil.dip2px(4.0F);
                }
                LiveCommonPresenter.this.barrageView.setLayoutParams(barrageParams);
                if (LiveCommonPresenter.this.chatSwitchView != null) {
                    LiveCommonPresenter.this.chatSwitchView.setImageResource(LiveCommonPresenter.this.chatCollapsed
                            ? com.cs.glive.R.drawable.ic_livechat_unfold : com.cs.glive.R.drawable.ic_livechat_fold);
                }
            }
        });
        chatResizeAnimator.setInterpolator(new DecelerateInterpolator());
        chatResizeAnimator.setDuration(300L);
        chatResizeAnimator.start();
    }

    /**
     * Tab 2 is sent while collapsed and 1 while expanded; the event name depends on the host and
     * on whether this was a click or a status report.
     */
    private void trackChatSize(boolean clicked) {
        if (activity != null && chatSwitchView != null) {
            if (activity instanceof LivePlayerActivity) {
                String event = clicked ? "c000_room_enlarge" : "t000_room_status";
                EventTracker.getInstance().track(new EventTracker.Event(event).setTab(chatCollapsed ? "2" : "1"));
            } else if (activity instanceof LivePublisherActivity) {
                String event = clicked ? "c000_screen_enlarge" : "t000_screen_status";
                EventTracker.getInstance().track(new EventTracker.Event(event).setTab(chatCollapsed ? "2" : "1"));
            }
        }
    }

    /**
     * Ignored once the activity is not alive. A host implementing the share dialog listener is
     * attached to the dialog.
     */
    public void showShareDialog() {
        if (!SystemHelper.isActivityAlive(activity)) {
            return;
        }
        ShareDialog shareDialog = ShareDialog.show(activity.getFragmentManager(), roomId, anchorId, anchorName, getCoverUrl());
        if (activity instanceof BaseShareDialog.OnShareDialogListener) {
            shareDialog.setShareDialogListener((BaseShareDialog.OnShareDialogListener) activity);
        }
    }

    /**
     * The platform is remembered before sharing starts, so platformListener can label its
     * tracking.
     */
    public void share(String sharePlatform) {
        this.sharePlatform = sharePlatform;
        ShareHelper.shareContent(activity, sharePlatform, 1, roomId, anchorId, anchorName, getCoverUrl(), platformListener);
    }

    /**
     * Uses the host's cover and falls back to anchorAvatar when it is empty; any other host gets
     * an empty string.
     */
    private String getCoverUrl() {
        String coverUrl = "";
        if (activity instanceof LivePlayerActivity) {
            coverUrl = ((LivePlayerActivity) activity).getCoverUrl();
            if (TextUtils.isEmpty(coverUrl)) {
                coverUrl = anchorAvatar;
            }
        }
        if (activity instanceof LivePublisherActivity) {
            coverUrl = ((LivePublisherActivity) activity).coverUrl;
            if (TextUtils.isEmpty(coverUrl)) {
                coverUrl = anchorAvatar;
            }
        }
        return coverUrl;
    }

    public void dismissViewersDialog() {
        if (viewersDialog == null) {
            return;
        }
        if (viewersDialog.isAdded()) {
            viewersDialog.dismiss();
        }
    }

    /**
     * Resets ShareHelper's sharing state, reports experience for the user (and for the anchor when
     * publishing), and records the share with the server. It then posts to the main thread a share
     * notice from viewers, a toast and share task progress.
     */
    public void onShareComplete(Platform platform, boolean isPublisher) {
        ShareHelper.resetSharing();
        String platformName = platform.getName();
        UserApi.reportExperience(ExperienceType.SHARE, shareExperienceCallback);
        LiveApi.shareLiveRoom(roomId, platform.getName().toUpperCase(), "BOTTOM_OPERATION_BAR", new JSONObject(), this);
        if (isPublisher) {
            AnchorApi.updateExperience(ExperienceType.SHARE, null);
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!SystemHelper.isActivityAlive(LiveCommonPresenter.this.activity)) {
                    return;
                }
                if (LiveCommonPresenter.this.liveType == LiveType.PLAYER) {
                    ChatRoomManager.getInstance().sendShareNotice(GsonUtils.toJson(new ShareMessage(1)));
                }
                ToastUtils.showText(platformName + LiveCommonPresenter.this.activity.getString(com.cs.glive.R.string.share_success));
                LiveCommonPresenter.this.reportTaskEvent("LIVING_SHARE_COUNT");
            }
        });
    }

    /**
     * Toasts a client-missing message for Instagram, LINE or WhatsApp errors and a generic failure
     * otherwise, after resetting the sharing state.
     */
    private void onShareError(Platform platform, Throwable error) {
        LogUtils.logDebug("LiveCommonPresenter", error.toString());
        ShareHelper.resetSharing();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (error instanceof InsClientNotExistException) {
                    ToastUtils.show(com.cs.glive.R.string.share_ins_fail);
                } else if (error instanceof LineClientNotExistException) {
                    ToastUtils.show(com.cs.glive.R.string.share_line_fail);
                } else if (error instanceof WhatsAppClientNotExistException) {
                    ToastUtils.show(com.cs.glive.R.string.share_whatsapp_fail);
                } else {
                    ToastUtils.showText(platform.getName() + LiveApplication.getInstance().getString(com.cs.glive.R.string.share_fail));
                }
            }
        });
    }

    /**
     * Resets the sharing state and toasts the cancel on the main thread.
     */
    private void onShareCancel(Platform platform) {
        ShareHelper.resetSharing();
        String platformName = platform.getName();
        handler.post(new Runnable() {
            @Override
            public void run() {
                ToastUtils.showText(platformName + LiveCommonPresenter.this.activity.getString(com.cs.glive.R.string.share_cancel));
            }
        });
    }

    /**
     * Ignored with no anchor id, or while the red packet container holds a view and effects are
     * on. The anchor's own id is sent as both the anchor and the viewer id, so the dialog shows
     * the anchor.
     */
    public void showAnchorInfo() {
        if (TextUtils.isEmpty(anchorId)) {
            return;
        }
        if (effectsEnabled && redPacketContainer != null && redPacketContainer.getChildCount() > 0) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("args_anchor_id", anchorId);
        bundle.putString("args_viewer_id", anchorId);
        bundle.putString("args_viewer_name", anchorName);
        bundle.putString("args_viewer_head_pic", anchorAvatar);
        bundle.putBoolean("args_viewer_is_anchor", UserProfile.getInstance().isCurrentUser(anchorId));
        if (activity instanceof LivePlayerActivity) {
            bundle.putBoolean("args_viewer_is_admin", ((LivePlayerActivity) activity).isAdmin());
        }
        ViewerInfoDialog.newInstance(activity.getFragmentManager(), bundle);
        if (liveType == LiveType.PLAYER) {
            EventTracker.getInstance().track(new EventTracker.Event("c000_room_anchor"));
        }
    }

    /**
     * The send counters accumulate until resetSendCounts, which reset also calls.
     */
    public void increaseGiftSendCount() {
        giftSendCount++;
    }

    public void increaseMessageSendCount() {
        messageSendCount++;
    }

    public void resetSendCounts() {
        giftSendCount = 0;
        messageSendCount = 0;
    }

    public int getGiftSendCount() {
        return giftSendCount;
    }

    public int getMessageSendCount() {
        return messageSendCount;
    }

    /**
     * normal false narrows the chat with a 126dp end margin and normal true uses 84dp. An expanded
     * chat entering link-mic is forced back to 160dp and chatCollapsed flips to true; leaving
     * link-mic while expanded keeps the expanded size.
     */
    public void setLinkMicLayout(boolean normal) {
        linkMicMode = !normal;
        if (messageContainer == null) {
            return;
        }
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) messageContainer.getLayoutParams();
        if (normal) {
            layoutParams.rightMargin = ScreenUtil.dip2px(84.0F);
            RtlHelper.setMarginEndCompat(layoutParams, ScreenUtil.dip2px(84.0F));
        } else {
            layoutParams.rightMargin = ScreenUtil.dip2px(126.0F);
            RtlHelper.setMarginEndCompat(layoutParams, ScreenUtil.dip2px(126.0F));
        }
        if (!chatCollapsed) {
            if (barrageView != null) {
                RelativeLayout.LayoutParams barrageParams = (RelativeLayout.LayoutParams) barrageView.getLayoutParams();
                if (!normal) {
                    barrageParams.bottomMargin = ScreenUtil.dip2px(44.0F);
                } else {
                    barrageParams.bottomMargin = ScreenUtil.dip2px(4.0F);
                }
                barrageView.setLayoutParams(barrageParams);
            }
            if (!normal) {
                layoutParams.height = ScreenUtil.dip2px(160.0F);
                layoutParams.rightMargin = ScreenUtil.dip2px(126.0F);
                RtlHelper.setMarginEndCompat(layoutParams, ScreenUtil.dip2px(126.0F));
                chatCollapsed ^= true;
            } else {
                layoutParams.height = ScreenUtil.getScreenHeight(activity) - ScreenUtil.dip2px(232.0F);
                layoutParams.rightMargin = ScreenUtil.dip2px(8.0F);
                RtlHelper.setMarginEndCompat(layoutParams, ScreenUtil.dip2px(8.0F));
            }
            if (chatSwitchView != null) {
                chatSwitchView.setImageResource(chatCollapsed ? com.cs.glive.R.drawable.ic_livechat_unfold
                        : com.cs.glive.R.drawable.ic_livechat_fold);
            }
        }
        messageContainer.setLayoutParams(layoutParams);
        if (RtlHelper.isRtl() && chatAdapter != null) {
            chatAdapter.notifyDataSetChanged();
        }
    }

    public boolean isLinkMicMode() {
        return linkMicMode;
    }

    /**
     * Shows the result dialog with the role (1 for the anchor, 2 otherwise); a win is also
     * broadcast to the room as a lottery notice.
     */
    @Override
    public void onOpenLoaded(RedPacketAward result, String redPacketId, String from) {
        if (!SystemHelper.isActivityAlive(activity)) {
            return;
        }
        if (result != null) {
            String role = isAnchor() ? "1" : "2";
            RedPacketResultDialog.show(activity.getFragmentManager(), redPacketId, role, from, false, result);
            if (result.isWin()) {
                ChatRoomManager.getInstance().sendLotteryNotice(GsonUtils.toJson(result));
            }
        }
    }

    /**
     * Shows the same dialog in its error form, with no result.
     */
    @Override
    public void onOpenError(int code, String message, String redPacketId, String from) {
        if (!SystemHelper.isActivityAlive(activity)) {
            return;
        }
        String role = isAnchor() ? "1" : "2";
        RedPacketResultDialog.show(activity.getFragmentManager(), redPacketId, role, from, true, null);
    }

    /**
     * Only checks that the activity is alive; the share record reply needs no further handling
     * here.
     */
    @Override
    public void onShared(String platform, JSONObject result) {
        if (!SystemHelper.isActivityAlive(activity)) {
            return;
        }
    }

    /**
     * With no message, goes straight to recharge. The dialog is created once and reused across
     * calls. Source 2 logs an exposure with tab 0 and source 4 with tab 1; other sources log
     * nothing.
     */
    public void showRechargeDialog(String message, int source) {
        if (TextUtils.isEmpty(message)) {
            openRecharge();
        } else {
            if (rechargeDialog == null) {
                rechargeDialog = new CustomDialog(activity);
            }
            rechargeDialog.show();
            rechargeDialog.hideTitle();
            rechargeDialog.addTitleAndMessage((CharSequence) "", (CharSequence) message);
            rechargeDialog.setPositiveButton(com.cs.glive.R.string.confirm, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    LiveCommonPresenter.this.openRecharge();
                }
            });
            rechargeDialog.setNegativeButton(com.cs.glive.R.string.cancel, null);
            if (source != 2) {
                if (source == 4) {
                    EventTracker.getInstance().track(new EventTracker.Event("f000_recharge_dialog_show").setTab("1"));
                }
            } else {
                EventTracker.getInstance().track(new EventTracker.Event("f000_recharge_dialog_show").setTab("0"));
            }
        }
    }

    /**
     * The recharge source comes from the live role; see getRechargeSource.
     */
    public void openRecharge() {
        MyCoinsActivity.start(activity, 99, 2, getRechargeSource());
    }

    public String getRoomId() {
        return roomId;
    }

    /**
     * Needs a known item type and an owned item of that type; otherwise it returns without
     * sending. The barrage travels as payload to ItemConsumeCallback, which calls onBarrageSent
     * once the item use succeeds.
     */
    private void sendBarrageWithItem(String text) {
        int price = BarrageTypeManager.getInstance().getTypeCount(barrageType);
        String itemType = getBarrageItemType(barrageType);
        VirtualItemBean item = ItemCacheManager.getInstance().findItemByType(itemType);
        if (!TextUtils.isEmpty(itemType) && item != null) {
            BarrageConsumption consumption = new BarrageConsumption("BARRAGE", itemType, roomId, price);
            JSONObject object;
            try {
                object = new JSONObject(GsonUtils.toJson(consumption));
            } catch (JSONException e) {
                e.printStackTrace();
                object = null;
            }
            consumeItem(false, "USE", item, object, new EncodedBarrageMessage(text, barrageType, price));
        }
    }

    /**
     * A zero price shows a failure toast instead of charging. Type 1 closes the barrage chooser
     * before the charge, and the result arrives in BarrageCoinCallback.
     */
    private void sendBarrageWithCoins(String text) {
        String itemType = getBarrageItemType(barrageType);
        int price = BarrageTypeManager.getInstance().getTypeCount(barrageType);
        if (price != 0) {
            if (barrageType == 1) {
                inputTextLayout.hideBarrageChooser();
            }
            BarrageConsumption consumption = new BarrageConsumption("BARRAGE", itemType, roomId, price);
            CoinApi.sendBarrage("gold_coin", price,
                    UserProfile.getInstance().getUserId() + " send a " + BarrageTypeManager.getInstance().getTypeName(barrageType)
                    + " barrage",
                    UserProfile.getInstance().getUserId() + " send a " + BarrageTypeManager.getInstance().getTypeName(barrageType)
                    + " barrage",
                    GsonUtils.toJson(consumption), false,
                    new BarrageCoinCallback(activity, new EncodedBarrageMessage(text, barrageType, price)));
        } else {
            ToastUtils.show(com.cs.glive.R.string.fail);
        }
    }

    /**
     * The server's tran_secret becomes the barrage's encoded info, which receivers check in
     * verifyBarrage. optString returns an empty string for a missing key, so only a parse failure
     * stops the send. The text is sent as plain chat as well as a flying barrage.
     */
    private void onBarrageSent(String response, EncodedBarrageMessage barrage) {
        if (barrage == null) {
            return;
        }
        String taskTag = null;
        String secret;
        try {
            secret = new JSONObject(response).optString("tran_secret");
        } catch (JSONException e) {
            e.printStackTrace();
            secret = null;
        }
        if (secret == null) {
            return;
        }
        ChatRoomManager.getInstance().sendChatMessage(barrage.getMessage());
        barrage.setEncodeInfo(secret);
        ChatRoomManager.getInstance().sendFlyBarrage(GsonUtils.toJson(barrage));
        // Task progress is tagged by barrage type; other types add no progress.
        switch (barrage.getDanmuType()) {
            case 0:
                taskTag = "JUNIOR";
                break;
            case 1:
                taskTag = "ADVANCE";
                break;
            case 2:
                taskTag = "LEVEL";
                break;
            default:
                break;
        }
        if (taskTag != null) {
            addTaskProgressWithTag("FIX_BARRAGE_SENDING_COUNT", taskTag, 1);
        }
        if (liveType == LiveType.PLAYER) {
            EventTracker.getInstance().track(new EventTracker.Event("a000_room_barrage_send").setTab("" + barrageType));
        } else {
            EventTracker.getInstance().track(new EventTracker.Event("a000_live_barrage_send").setTab("" + barrageType));
        }
    }

    /**
     * Hides the carousel after clearing it and drops every cached template in ActTaskManager.
     */
    private void clearActEntrances() {
        if (actEntranceCarouselLayout != null) {
            actEntranceCarouselLayout.clear();
            actEntranceCarouselLayout.setVisibility(8);
        }
        ActTaskManager.getInstance().clearTemplates();
    }

    /**
     * Returns the presenter to a fresh-room state: flags, forbiddance, counters, animations,
     * notifications, barrages, red packets and envelopes are cleared and the chat is collapsed. It
     * assumes attachViews has run, since most views are used without null checks.
     */
    public void reset() {
        actDisabled = false;
        redPacketDisabled = false;
        clearActEntrances();
        setGuardianTeamVisibility(8);
        setFollowVisibility(8);
        hostFollow.setVisibility(8);
        newMessageView.setVisibility(8);
        // Both forbiddance fields are reset, so isForbidden turns false straight away.
        forbiddenUntil = 0L;
        forbiddenStartTime = SystemClock.elapsedRealtime();
        liveTopLayout.reset();
        lottieAnimLayout.reset();
        giftLayout.clearAll();
        giftNumTips.clearTips();
        allRoomNotification.clear();
        enterRoomAnimLayout.clearAll(true);
        barrageView.clearBarrages();
        shareAnimationView.clear();
        advanceBarrageView.clear();
        guardianAnimationView.reset();
        canSpeak = true;
        effectsEnabled = true;
        linkMicMode = false;
        autoScroll = true;
        if (gameBarrageView != null) {
            gameBarrageView.setVisibility(4);
        }
        // Both profile flags are cleared here; guardian info for the next room sets them again.
        UserProfile.getInstance().setLoaded(false);
        UserProfile.getInstance().setMuted(false);
        roomActivities = null;
        if (redPacketContainer != null) {
            redPacketContainer.removeAllViews();
        }
        // Runs before handler.removeCallbacksAndMessages, so the status event from the collapse is
        // sent before the queue is emptied.
        resetChatSwitch();
        resetSendCounts();
        handler.removeCallbacksAndMessages(null);
        if (redEnvelopePresenter != null) {
            redEnvelopePresenter.clear();
        }
    }

    public ActivityRewards getRoomActivities() {
        return roomActivities;
    }

    /**
     * Collapses an expanded chat without animation, then drops the switch view; initChatSwitch
     * looks it up again on the next setRoomInfo.
     */
    private void resetChatSwitch() {
        if (chatSwitchView != null) {
            chatSwitchView.setVisibility(8);
        }
        if (!chatCollapsed) {
            toggleChatSize(false);
        }
        chatSwitchView = null;
    }

    public View getHeadView() {
        return anchorHeadView;
    }

    public boolean isAnchor() {
        return UserProfile.getInstance().isCurrentUser(anchorId);
    }

    /**
     * Reapplies the orientation: lottie effects hide in landscape, the chat is rebound, barrages
     * are removed and their tracks reset, the advanced barrage and entrance heights change, and
     * envelopes hide in landscape.
     */
    public void onOrientationChanged() {
        boolean isLandscape = SystemHelper.isLandscape(activity);
        LottieAnimationLayout lottieLayout = this.lottieAnimLayout;
        // 4 is View.INVISIBLE, used for the guardian lottie in landscape.
        int hiddenVisibility = 4;
        if (lottieLayout != null) {
            this.lottieAnimLayout.setVisibility(isLandscape ? 4 : 0);
        }
        if (guardianAnimationView != null) {
            guardianAnimationView.setLottieAnimationVisibility(!isLandscape ? 0 : hiddenVisibility);
        }
        if (chatAdapter != null) {
            chatAdapter.setLandscape(isLandscape);
            chatAdapter.notifyDataSetChanged();
        }
        getMessageContainer().setVisibility(0);
        if (advanceBarrageView != null) {
            ((RelativeLayout.LayoutParams) advanceBarrageView.getLayoutParams()).topMargin = LiveApplication.getInstance()
                    .getResources().getDimensionPixelSize(isLandscape
                    ? com.cs.glive.R.dimen.advance_barrage_margin_top_landscape
                    : com.cs.glive.R.dimen.advance_barrage_margin_top);
        }
        if (barrageView != null) {
            barrageView.removeAllViews();
            barrageView.resetTracks();
        }
        if (enterRoomAnimLayout != null) {
            ((RelativeLayout.LayoutParams) enterRoomAnimLayout.getLayoutParams()).height = ScreenUtil.dip2px(isLandscape
                    ? 276.0F : 450.0F);
        }
        if (liveTopLayout != null) {
            liveTopLayout.updateHeaderHeight();
        }
        if (redEnvelopePresenter != null) {
            redEnvelopePresenter.setHidden(isLandscape);
        }
    }

    /**
     * At alpha 1 the overlays stay in place. Lower values fade the top layout and entrances and
     * slide the chat, barrages and weekly star entrance by the player's offsets times (1 − alpha);
     * at 0.25 they move three quarters of the way.
     */
    public void setOverlayAlpha(float alpha) {
        if (liveTopLayout != null) {
            liveTopLayout.setViewByValue(alpha);
        }
        if (actEntranceCarouselLayout != null && !isMultiUnion()) {
            actEntranceCarouselLayout.setAlpha(alpha);
            actEntranceCarouselLayout.setVisibility(alpha == 0.0F ? 4 : 0);
        }
        if (messageContainer != null) {
            messageContainer.setTranslationY(LivePlayerActivity.messageOffset * (1.0F - alpha));
        }
        if (advanceBarrageView != null) {
            advanceBarrageView.setTranslationY(LivePlayerActivity.barrageOffset * (1.0F - alpha));
        }
        if (gameBarrageView != null) {
            gameBarrageView.setTranslationY(LivePlayerActivity.barrageOffset * (1.0F - alpha));
        }
        if (weeklyStarEntrance != null) {
            weeklyStarEntrance.setTranslationY(LivePlayerActivity.weeklyStarOffset * (1.0F - alpha));
        }
    }

    public void hideActivityWebDialog() {
        if (activity != null) {
            Fragment fragment = activity.getFragmentManager().findFragmentByTag(ActivityWebDialog.TAG);
            if (fragment != null) {
                ((ActivityWebDialog) fragment).hideLoading();
            }
        }
    }

    /**
     * The result returns to ItemConsumeCallback with the given payload, such as a pending barrage.
     */
    public void consumeItem(boolean fromGiftDialog, String action, VirtualItemBean item, JSONObject extra, Object payload) {
        VitemApi.consumeVitem(fromGiftDialog, action, item, roomId, extra, new ItemConsumeCallback(this, payload));
    }

    /**
     * Only the two live activities can enable the chat switch.
     */
    private boolean isChatSwitchEnabled() {
        if (activity instanceof LivePublisherActivity) {
            return ((LivePublisherActivity) activity).isChatSwitchEnabled();
        }
        if (activity instanceof LivePlayerActivity) {
            return ((LivePlayerActivity) activity).isChatSwitchEnabled();
        }
        return false;
    }

    /**
     * Only the two live activities report game live; the fake-player host reads as false.
     */
    public boolean isGameLive() {
        if (activity instanceof LivePublisherActivity) {
            return ((LivePublisherActivity) activity).isGameLive();
        }
        if (activity instanceof LivePlayerActivity) {
            return ((LivePlayerActivity) activity).isGameLive();
        }
        return false;
    }

    /**
     * Only the two live activities report multi-union; any other host reads as false.
     */
    public boolean isMultiUnion() {
        if (activity instanceof LivePublisherActivity) {
            return ((LivePublisherActivity) activity).isMultiUnion();
        }
        if (activity instanceof LivePlayerActivity) {
            return ((LivePlayerActivity) activity).isMultiUnion();
        }
        return false;
    }

    /**
     * A portrait game publisher's chat fills the height left below a 16:9 video, the top offset,
     * the bottom bar and twice the message margin; a width of 1080 gives 607px of video. Other
     * game cases keep their height, and normal rooms use the fixed dimension.
     */
    private void resizeMessageContainer() {
        if (messageContainer == null) {
            return;
        }
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) messageContainer.getLayoutParams();
        if (isGameLive()) {
            if (liveType == LiveType.PUBLISHER && !SystemHelper.isLandscape(activity)) {
                int usedHeight = (int) (ScreenUtil.screenWidth * 0.5625F)
                        + activity.getResources().getDimensionPixelSize(com.cs.glive.R.dimen.play_video_land_top)
                        + activity.getResources().getDimensionPixelSize(com.cs.glive.R.dimen.live_bottom_player_height)
                        + activity.getResources().getDimensionPixelSize(com.cs.glive.R.dimen.game_live_msg_view_margin_top)
                        * 2;
                layoutParams.height = ScreenUtil.screenHeight - usedHeight;
            }
        } else {
            layoutParams.height = activity.getResources().getDimensionPixelSize(com.cs.glive.R.dimen.live_msg_view_height);
        }
        messageContainer.setLayoutParams(layoutParams);
    }

    /**
     * Hiding leaves the game barrage GONE but the other layers INVISIBLE.
     */
    public void setBarrageVisible(boolean visible) {
        if (visible) {
            if (barrageView != null) {
                barrageView.setVisibility(0);
            }
            if (advanceBarrageView != null) {
                advanceBarrageView.setVisibility(0);
            }
            if (gameBarrageView != null) {
                gameBarrageView.setVisibility(0);
            }
        } else {
            if (barrageView != null) {
                barrageView.setVisibility(4);
            }
            if (advanceBarrageView != null) {
                advanceBarrageView.setVisibility(4);
            }
            if (gameBarrageView != null) {
                gameBarrageView.setVisibility(8);
            }
        }
    }

    /**
     * Viewers map to 1, the publisher to 5 and the fake player to 25.
     */
    public String getRechargeSource() {
        String source = "1";
        switch (liveType) {
            case PLAYER:
                source = "1";
                break;
            case PUBLISHER:
                source = "5";
                break;
            case FAKEPLAYER:
                source = "25";
                break;
            default:
                break;
        }
        return source;
    }

    /**
     * Game rooms leave the flag as it is. Otherwise the profile's loaded flag is set to whether
     * the current user is this room's guardian.
     */
    private void updateGuardianFlag(String guardianId) {
        if (isGameLive()) {
            return;
        }
        if (!TextUtils.isEmpty(guardianId) && guardianId.equals(UserProfile.getInstance().getUserId())) {
            UserProfile.getInstance().setLoaded(true);
        } else {
            UserProfile.getInstance().setLoaded(false);
        }
    }

    public void setMultiUnionContainer(MultiUnionMainContainer multiUnionContainer) {
        this.multiUnionContainer = multiUnionContainer;
    }

    /**
     * Returns the receiver's slot in the multi-union container, or -1 outside multi-union or for
     * an unknown receiver.
     */
    private int getMultiUnionIndex(UserInfo receiver) {
        if (receiver != null && !TextUtils.isEmpty(receiver.getUserId()) && multiUnionContainer != null && isMultiUnion()) {
            MultiUnionItem item = multiUnionContainer.getItemByUserId(receiver.getUserId());
            if (item != null) {
                return item.getIndex();
            }
            return -1;
        }
        return -1;
    }

    /**
     * Needs an anchor id and a live activity. A non-zero showType shows a loading dialog that
     * onGroupInfoLoaded or onGroupInfoError dismisses.
     */
    public void requestGuardianTeamInfo(int showType) {
        if (!TextUtils.isEmpty(anchorId) && SystemHelper.isActivityAlive(activity)) {
            if (activity instanceof BaseAppCompatActivity && showType != 0) {
                ((BaseAppCompatActivity) activity).showLoading(null, LoadingDialogWrapper.LoadingType.SUSPEND);
            }
            GuardianTeamApi.fetchGroupInfo(anchorId, showType, this);
        }
    }

    /**
     * Members set the profile's muted flag and schedule the next refresh; non-members clear it.
     * showType 1 opens the details or join dialog, 2 the rank dialog, and 0 opens nothing.
     */
    @Override
    public void onGroupInfoLoaded(GuardianTeamBean bean, int showType) {
        if (!SystemHelper.isActivityAlive(activity)) {
            return;
        }
        if (activity instanceof BaseAppCompatActivity) {
            ((BaseAppCompatActivity) activity).dismissLoading();
        }
        if (bean.isInGroup()) {
            UserProfile.getInstance().setMuted(true);
            if (guardianRefreshRunnable == null) {
                guardianRefreshRunnable = new Runnable() {
                    @Override
                    public void run() {
                        LiveCommonPresenter.this.requestGuardianTeam();
                    }
                };
            }
            // Cancelling first keeps a single refresh pending, even when replies arrive in a row.
            handler.removeCallbacks(guardianRefreshRunnable);
            // Example: 50 remaining seconds posts the refresh after (50 + 10) × 1000 = 60000ms.
            if (bean.getMyStatus() != null) {
                // refresh again 10 seconds after the membership is due to expire
                handler.postDelayed(guardianRefreshRunnable, (bean.getMyStatus().getRemainSeconds() + 10) * 1000);
            }
        } else {
            UserProfile.getInstance().setMuted(false);
        }
        switch (showType) {
            case 1:
                if (bean.isInGroup()) {
                    GuardianDetailsDialog.showDetailsDialog(activity.getFragmentManager(), anchorId, anchorName, anchorAvatar, bean);
                    break;
                }
                GuardianJoinDialog.showJoinDialog(activity.getFragmentManager(), anchorId, anchorName, anchorAvatar, bean);
                break;
            case 2:
                GuardianRankDialog.showRankDialog(activity.getFragmentManager(), anchorId, anchorName, anchorAvatar, bean);
                break;
            default:
                break;
        }
    }

    @Override
    public void onGroupInfoError(int code, String message) {
        // Only dismisses the loading dialog; no dialog is shown on error.
        if (!SystemHelper.isActivityAlive(activity)) {
            return;
        }
        if (activity instanceof BaseAppCompatActivity) {
            ((BaseAppCompatActivity) activity).dismissLoading();
        }
    }

    /**
     * Schedules both expiry timers on the handler, so reset and release cancel them.
     */
    public void schedulePrivilegeExpiry() {
        scheduleAvatarDecorationExpiry();
        scheduleEntranceAnimationExpiry();
    }

    /**
     * The delay is the expiry time minus the synced server time; an item already expired, or one
     * that never expires, schedules nothing. When it fires, the publisher's avatar is redrawn
     * without decoration and a toast is shown.
     */
    public void scheduleAvatarDecorationExpiry() {
        PrivilegeItem item = PrivilegeManager.getInstance().getEquippedItem(PrivilegeItem.ItemType.AVATAR_DECORATION);
        if (item != null && !"NO_EXPIRE".equals(item.getExpireType())) {
            long delay = item.getExpireTime() - NetworkManager.getInstance().syncServerTime();
            if (delay > 0L) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (LiveCommonPresenter.this.activity != null
                                && LiveCommonPresenter.this.activity instanceof LivePublisherActivity) {
                            UserInfo user = UserProfile.getInstance().toSummary();
                            user.setAvatarDecorationId(null);
                            LiveCommonPresenter.this.setAnchorAvatar(user);
                        }
                        ToastUtils.showText(LiveApplication.getInstance().getResources()
                                .getString(com.cs.glive.R.string.my_equipment_avatar_expired));
                    }
                }, delay);
            }
        }
    }

    /**
     * Same delay rule as the avatar decoration; when it fires it only shows the expiry toast.
     */
    public void scheduleEntranceAnimationExpiry() {
        PrivilegeItem item = PrivilegeManager.getInstance().getEquippedItem(PrivilegeItem.ItemType.ENTRANCE_ANIMATION);
        if (item != null && !"NO_EXPIRE".equals(item.getExpireType())) {
            long delay = item.getExpireTime() - NetworkManager.getInstance().syncServerTime();
            if (delay > 0L) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showText(LiveApplication.getInstance().getResources()
                                .getString(com.cs.glive.R.string.my_equipment_enter_effect_expired));
                    }
                }, delay);
            }
        }
    }

    public void setRedEnvelopes(List<RedEnvelopeInfo> redEnvelopes) {
        if (redEnvelopePresenter != null) {
            redEnvelopePresenter.addEnvelopes(redEnvelopes);
        }
    }

    public void updateRedEnvelope(RedEnvelopeInfo redEnvelope, int state) {
        if (redEnvelopePresenter != null) {
            redEnvelopePresenter.showEnvelope(redEnvelope, state);
        }
    }

    /**
     * False when there is no envelope presenter.
     */
    public boolean isRedEnvelopeShowing() {
        if (redEnvelopePresenter != null) {
            return redEnvelopePresenter.isBusy();
        }
        return false;
    }

    public String getAnchorId() {
        return anchorId;
    }

    /**
     * Leaderboard overview reply to the request sent in onRoomDetail.
     */
    @Override
    public void onSuccess(LeaderboardEntry overview) {
        showLeaderboardOverview(overview);
    }

    /**
     * Unknown types map to an empty string, which sendBarrageWithItem treats as having no item.
     */
    private String getBarrageItemType(int type) {
        String itemType = "";
        switch (type) {
            case 0:
                itemType = "JUNIOR";
                break;
            case 1:
                itemType = "ADVANCED";
                break;
            case 2:
                itemType = "LEVEL";
                break;
            default:
                break;
        }
        return itemType;
    }

    @Override
    public void onTaskListFailed(int mode) {}

    public void onResume() {}

    @Override
    public void onShareError(int code, String message) {}

    public void onPause() {}

    @Override
    public void onError(int code, String message) {}

    /**
     * Static and holding the presenter weakly, so a pending item request does not keep the
     * presenter alive. Tracking runs even after the presenter is gone.
     */
    static class ItemConsumeCallback implements VitemApi.VitemUseListener {
        private WeakReference<LiveCommonPresenter> presenterRef;
        private Object payload;

        public ItemConsumeCallback(LiveCommonPresenter presenter, Object payload) {
            presenterRef = new WeakReference<>(presenter);
            this.payload = payload;
        }

        @Override
        public void onUseSucceeded(boolean fromGiftDialog, String action, VirtualItemBean item, String response,
                VirtualItemBean activatedItem) {
            LiveCommonPresenter presenter = presenterRef.get();
            if (item != null) {
                if ("ACTIVATE".equals(action)) {
                    EventTracker.getInstance()
                            .track(new EventTracker.Event("a000_bag_tools_active_success").setTab(item.getVitemId()));
                } else if ("USE".equals(action)) {
                    EventTracker.getInstance()
                            .track(new EventTracker.Event("a000_bag_tools_use_success").setTab(item.getVitemId()));
                }
            }
            // The category decides the follow-up: GIFT sends a package gift, PROP handles
            // activation or use, and other categories are only tracked.
            if (item != null && presenter != null) {
                Activity activity = presenter.activity;
                String category = item.getCategory();
                switch (category) {
                    case "GIFT":
                        {
                            VirtualItemBean.AttachInfo giftRef = item.getAttachInfo();
                            if (giftRef != null) {
                                String giftId = giftRef.getGiftId();
                                if (!TextUtils.isEmpty(giftId)) {
                                    GiftInfo gift = GiftListManager.getInstance().getGiftById(giftId);
                                    String comboId = UserProfile.getInstance().getUserId() + System.currentTimeMillis();
                                    // The gift is sent with the server response as the package
                                    // gift's proof, one unit at a time.
                                    if (activity != null && activity instanceof LivePlayerActivity) {
                                        ((LivePlayerActivity) activity).sendPackageGift(true, gift, response, comboId, 1, 1);
                                    }
                                }
                            }
                            break;
                        }
                    case "PROP":
                        if ("ACTIVATE".equals(action)) {
                            if (activatedItem != null) {
                                // Ownership is read before the item is added to the cache, so the
                                // toast can tell a top-up from a first grant.
                                boolean alreadyOwned = ItemCacheManager.getInstance().hasItem(activatedItem.getVitemId());
                                String toast = "";
                                String name = activatedItem.getVitemName();
                                // Counter and timer items get their own wording; any other kind
                                // leaves an empty toast.
                                if (activatedItem.isCounter()) {
                                    toast = alreadyOwned ? String.format(LiveApplication.getInstance()
                                            .getString(com.cs.glive.R.string.package_prop_activate_incr_counter), name)
                                            : String.format(LiveApplication.getInstance()
                                            .getString(com.cs.glive.R.string.package_prop_activate_get_counter), name);
                                } else if (activatedItem.isTimer()) {
                                    toast = alreadyOwned ? String.format(LiveApplication.getInstance()
                                            .getString(com.cs.glive.R.string.package_prop_activate_incr_timer), name,
                                            Integer.valueOf(activatedItem.getDuration()))
                                            : String.format(LiveApplication.getInstance()
                                            .getString(com.cs.glive.R.string.package_prop_activate_get_timer), name,
                                            Integer.valueOf(activatedItem.getDuration()));
                                }
                                ToastUtils.showText(toast);
                                ItemCacheManager.getInstance().addItem(activatedItem);
                            }
                            break;
                        }
                        if ("USE".equals(action)) {
                            // A used item is consumed from the cache before the module-specific
                            // follow-up.
                            ItemCacheManager.getInstance().consumeItem(item);
                            if ("ENTRANCE_ANIMATION".equals(item.getModule())) {
                                ChatRoomManager.getInstance().sendNobleNotice(
                                        GsonUtils.toJson(PrivilegeManager.getInstance().getEquippedItem(PrivilegeItem.ItemType.ENTRANCE_ANIMATION)));
                                break;
                            }
                            if ("BARRAGE".equals(item.getModule())) {
                                if (presenter.inputTextLayout != null) {
                                    presenter.inputTextLayout.refreshBarrageChooser();
                                }
                                // Only barrage payloads continue to onBarrageSent, where the
                                // server secret is attached.
                                if (payload != null && payload instanceof EncodedBarrageMessage) {
                                    presenter.onBarrageSent(response, (EncodedBarrageMessage) payload);
                                }
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        }

        /**
         * INVALID_VITEM and EXPIRED_VITEM show the invalid toast and, for a counter item being
         * used, also remove one use locally. UN_SUPPORTED and other codes show their own toasts. A
         * gift dialog that started the request reloads its package.
         */
        @Override
        public void onUseFailed(String errorCode, boolean fromGiftDialog, String action, VirtualItemBean item) {
            if (item != null) {
                if ("ACTIVATE".equals(action)) {
                    EventTracker.getInstance()
                            .track(new EventTracker.Event("u000_bag_tools_active_failed").setTab(item.getVitemId())
                            .setPosition(errorCode));
                } else if ("USE".equals(action)) {
                    EventTracker.getInstance()
                            .track(new EventTracker.Event("u000_bag_tools_use_failed").setTab(item.getVitemId())
                            .setPosition(errorCode));
                }
            }
            if (!"INVALID_VITEM".equals(errorCode) && !"EXPIRED_VITEM".equals(errorCode)) {
                if ("UN_SUPPORTED".equals(errorCode)) {
                    ToastUtils.show(com.cs.glive.R.string.my_package_gift_can_not_use);
                } else {
                    ToastUtils.show(com.cs.glive.R.string.package_consume_failed);
                }
            } else {
                ToastUtils.show(com.cs.glive.R.string.package_consume_invalid);
                if (item != null && item.isCounter() && "USE".equals(action)) {
                    ItemCacheManager.getInstance().consumeItem(item);
                }
            }
            LiveCommonPresenter presenter = presenterRef.get();
            if (item != null && presenter != null) {
                Activity activity = presenter.activity;
                if (fromGiftDialog && activity != null && activity instanceof LivePlayerActivity) {
                    GiftDialog giftDialog = ((LivePlayerActivity) activity).getGiftDialog();
                    if (giftDialog != null) {
                        giftDialog.initPackage();
                    }
                }
            }
        }
    }

    /**
     * An inner class, so it refers to the presenter directly; only the activity is held weakly and
     * checked before acting.
     */
    private class BarrageCoinCallback implements TimedCallback {
        private WeakReference<Activity> activityRef;
        private EncodedBarrageMessage barrage;

        private BarrageCoinCallback(Activity activity, EncodedBarrageMessage barrage) {
            activityRef = new WeakReference<>(activity);
            this.barrage = barrage;
        }

        @Override
        public void onTimedSuccess(String orderId, long balance, String response) {
            if ((Activity) activityRef.get() == null) {
                return;
            }
            if (barrage != null) {
                // On success the barrage is sent with the response secret, and its price counts as
                // coin consumption progress.
                LiveCommonPresenter.this.onBarrageSent(response, barrage);
                LiveCommonPresenter.this.addTaskProgress("COIN_CONSUMPTION_ACCUMULATE_COUNT", barrage.getPrice());
            }
            if (LiveCommonPresenter.this.liveType == LiveType.PLAYER && LiveCommonPresenter.this.isGameLive()) {
                EventTracker.getInstance().track(new EventTracker.Event("a000_room_game_barrage_send"));
            }
        }

        @Override
        public void onError(int code, String errorCode, Exception exception) {
            Activity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            // A frozen account gets a one-button notice dialog, shown only while the activity is
            // alive; every other error gets a toast.
            if ("VCOIN_TRAN_FORBIDDEN".equals(errorCode)) {
                if (SystemHelper.isActivityAlive(activity)) {
                    LiveCommonPresenter.this.frozenDialog = new CustomDialog(activity);
                    LiveCommonPresenter.this.frozenDialog.show();
                    LiveCommonPresenter.this.frozenDialog.addTitleAndMessage((CharSequence) activity.getResources()
                            .getString(com.cs.glive.R.string.notification),
                            (CharSequence) activity.getResources().getString(com.cs.glive.R.string.frozen_account_tip));
                    LiveCommonPresenter.this.frozenDialog.setPositiveButton((CharSequence) activity.getResources()
                            .getString(com.cs.glive.R.string.confirm), (View.OnClickListener) null);
                    LiveCommonPresenter.this.frozenDialog.setNegativeVisibility(4);
                }
            } else {
                ToastUtils.showText(activity.getString(com.cs.glive.R.string.send_danmu_failed));
            }
        }
    }

    /**
     * Lets the host react to taps on the root layout and on the input layout.
     */
    public interface OnRootClickListener {
        void onRootClick();
    }

    /**
     * Static with a weak presenter reference; the loaded bitmaps are scaled to the icon size
     * before the presenter is checked.
     */
    static class RedPacketBitmapCallback implements ImageLoader.LoadCallback {
        private WeakReference<LiveCommonPresenter> presenterRef;
        private RedPacketResult redPacket;

        public RedPacketBitmapCallback(LiveCommonPresenter presenter, RedPacketResult redPacket) {
            presenterRef = new WeakReference<>(presenter);
            this.redPacket = redPacket;
        }

        @Override
        public void onLoaded(List<Bitmap> bitmaps) {
            if (bitmaps != null && !bitmaps.isEmpty()) {
                List<Bitmap> scaled = new ArrayList<>(bitmaps.size());
                for (Bitmap bitmap : bitmaps) {
                    scaled.add(BitmapUtils.scale(bitmap, RedPacketOriginalAnimView.ICON_WIDTH,
                            RedPacketOriginalAnimView.ICON_HEIGHT));
                }
                LiveCommonPresenter presenter = presenterRef.get();
                // The animation view fills the red packet container, matching the parent in both
                // directions.
                if (presenter != null && redPacket != null) {
                    RedPacketOriginalAnimView view = new RedPacketOriginalAnimView(presenter.activity);
                    presenter.redPacketContainer.addView(view, new RelativeLayout.LayoutParams(-1, -1));
                    view.startAnimation(scaled, redPacket);
                }
            }
        }
    }

    /**
     * Role of the host activity. The role-specific casts in this class assume PLAYER pairs with
     * LivePlayerActivity, PUBLISHER with LivePublisherActivity and FAKEPLAYER with
     * LiveFakeVideoActivity.
     */
    public enum LiveType {
        PLAYER,
        PUBLISHER,
        FAKEPLAYER
    }
}
