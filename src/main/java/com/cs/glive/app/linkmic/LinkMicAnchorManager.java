/*
 * Runs the host side of a co-streaming session. It answers a guest's query for the pending request
 * count, then queues or rejects incoming requests. It accepts one user or sends that user an
 * invite, plays the guest's stream in a draggable small window, and asks the server to mix or
 * unmix the two streams. Guest messages arrive through the public handlers, and
 * LinkMicRequestLayout calls back onAccept and onRespond. These share state through fields:
 * linkMicUserId marks the single guest, pendingUsers maps accepted users to their stream URL,
 * pullUrl and playKey describe the playing stream, and connecting guards the 30-second timeout.
 * initViews must run before anything else, because it creates the views and the player.
 */
package com.cs.glive.app.linkmic;

import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cs.glive.LiveApplication;
import com.cs.glive.R;
import com.cs.glive.api.LiveRoomApi;
import com.cs.glive.activity.LivePublisherActivity;
import com.cs.glive.app.live.LiveHelper;
import com.cs.glive.app.live.bean.UserInfo;
import com.cs.glive.app.live.bean.linkmic.LinkMicSupport;
import com.cs.glive.app.live.view.AnswerConnectLayout;
import com.cs.glive.app.live.view.LinkMicRequestLayout;
import com.cs.glive.app.live.view.WaveView;
import com.cs.glive.common.CommonConfig;
import com.cs.glive.common.stats.EventTracker;
import com.cs.glive.manager.LiveC2CMsgManager;
import com.cs.glive.network.NetworkManager;
import com.cs.glive.network.ResponseCallback;
import com.cs.glive.utils.CommonUtils;
import com.cs.glive.utils.DeviceInfo;
import com.cs.glive.utils.FirehoseReporter;
import com.cs.glive.utils.GsonUtils;
import com.cs.glive.utils.ImageLoader;
import com.cs.glive.utils.LogUtils;
import com.cs.glive.utils.RtlHelper;
import com.cs.glive.utils.ToastUtils;
import com.cs.glive.view.CircleImageView;
import com.cs.glive.view.dialog.CustomDialog;
import com.gau.go.gostaticsdk.util.ScreenUtil;
import com.tencent.rtmp.ITXLivePlayListener;
import com.tencent.rtmp.TXLivePlayConfig;
import com.tencent.rtmp.TXLivePlayer;
import com.tencent.rtmp.TXLivePusher;
import com.tencent.rtmp.ui.TXCloudVideoView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class LinkMicAnchorManager implements LinkMicRequestLayout.LinkMicCallback {
    /**
     * Host screen that supplies the views, the delayed-task scheduling, the room and group ids,
     * the pusher and the publish fragment.
     */
    private LivePublisherActivity activity;
    private AnswerConnectLayout answerConnectLayout;
    private RelativeLayout smallWindowLayout;
    private LinearLayout audioCoverLayout;
    private WaveView audioWaveView;
    private CircleImageView linkMicAvatar;
    private TextView linkMicTimeView;
    /**
     * Created in initViews and bound to playerView; it plays the guest's pull URL and reports
     * events to PlayListener.
     */
    private TXLivePlayer linkMicPlayer;
    private TXCloudVideoView playerView;
    /**
     * Queue of incoming requests; its child count serves as the number of waiting requesters in
     * reportRequestCount, isIdle and isNotInviting.
     */
    private LinkMicRequestLayout linkMicRequestLayout;
    // 小主播的userId
    private String linkMicUserId;
    /**
     * When true, sessionless requests are rejected as busy; accepting or a state change resets it
     * to false.
     */
    private boolean hasPendingRequest;
    // 邀请用户显示
    private boolean inviteShowing;
    // 连麦用户是否为纯音频连麦
    private boolean remoteVideoMuted;
    /**
     * Fixed for the lifetime of this manager once initViews runs; it is sent with every accept and
     * invite.
     */
    private String sessionId;
    // 连麦中用户的流id
    private String userStreamId;
    /**
     * Extra value that arrives with the guest's stream URL in onPushStarted. When non-empty,
     * mixing, unmixing and audio-only changes go through linkMicRequest instead of linkMic.
     */
    private String playKey;
    /**
     * Built lazily on the first sendMixStream call and reused afterwards. It clears the mixing
     * flag and drives the retry count.
     */
    private NetworkManager.ErrorCallback mixCallback;
    /**
     * Replaced on every linkMicRequest call; it only logs the outcome.
     */
    private ResponseCallback createMixCallback;
    private RelativeLayout loadingBackground;
    private ImageView loadingImage;
    // 合流请求是否正在进行
    private boolean mixing = false;
    // 合流失败重试的次数
    private int retryCount = 0;
    /**
     * Sender of the latest onPushStarted, recorded even before the membership check; it is passed
     * along with network stats.
     */
    private String remoteUserId;
    /** 连麦过程的背景封面. */
    private ImageView linkMicBgCover;
    /**
     * Shown only after the guest's video is up (hideLoading(true)); it stays hidden or gone while
     * loading and after the session ends.
     */
    private Button kickOutButton;
    // 服务器地址
    private String serverIp;
    /**
     * Last raw touch point; each move is applied as the difference from here, so the window
     * follows the finger without jumping.
     */
    private int lastTouchX;
    private int lastTouchY;
    /**
     * Ends the session if the guest's stream has not started within 30 s of accept. It is always
     * removed before being re-posted, so only one instance is pending.
     */
    private ConnectTimeoutTask timeoutTask = new ConnectTimeoutTask();
    // 找到的用户和拉流地址
    private Map<String, String> pendingUsers = new HashMap<>();
    // 等待用户响应计时器
    private WaitTimeoutTask waitTask = new WaitTimeoutTask();
    /**
     * True from accept until the player reports event 2004. The timeout and endLinkMic act on the
     * connect timer only while it is set.
     */
    private boolean connecting;
    /**
     * Non-empty means a guest stream has been started; later stream announcements are ignored
     * until endLinkMic clears it.
     */
    private String pullUrl;
    // 主播的流id
    private String anchorStreamId;

    /**
     * Only stores the activity; every view and the player stay null until initViews runs.
     */
    public LinkMicAnchorManager(LivePublisherActivity activity) {
        this.activity = activity;
    }

    /**
     * Looks up all views, creates the player and fixes sessionId. The request layout's callback is
     * wired to this manager before any request can arrive.
     */
    public void initViews() {
        linkMicRequestLayout = findView(R.id.link_mic_request_layout);
        linkMicRequestLayout.setLinkMicCallback(this);
        linkMicBgCover = findView(R.id.linkmic_bg_cover);
        answerConnectLayout = findView(R.id.answer_connect_layout);
        smallWindowLayout = findView(R.id.small_window_layout);
        // Drags the small window. The listener returns true for every event, so the window
        // consumes all touches and none fall through to views beneath it.
        smallWindowLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int rawX = (int) event.getRawX();
                int rawY = (int) event.getRawY();
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        lastTouchX = rawX;
                        lastTouchY = rawY;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Example: a finger at x=300 that moves to x=310 gives dx=10. The baseline
                        // is then updated, so the next delta is measured from 310, not from the
                        // touch-down point.
                        int dx = rawX - lastTouchX;
                        int dy = rawY - lastTouchY;
                        moveSmallWindow(dx, dy);
                        lastTouchX = rawX;
                        lastTouchY = rawY;
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        // Tracked once per gesture when it ends or is cancelled, even if the
                        // window never moved.
                        EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("a000_live_connect_move"));
                        break;
                }
                return true;
            }
        });
        audioCoverLayout = findView(R.id.audio_link_mic_cover_layout);
        audioWaveView = findView(R.id.audio_wave_view);
        linkMicAvatar = findView(R.id.link_mic_avatar);
        linkMicTimeView = findView(R.id.link_mic_time);
        sessionId = generateSessionId();
        playerView = findView(R.id.small_video_view);
        loadingImage = findView(R.id.linkmic_loading);
        loadingBackground = findView(R.id.linkmic_loading_bg);
        kickOutButton = findView(R.id.btn_kick_out);
        linkMicPlayer = new TXLivePlayer(activity);
        linkMicPlayer.setPlayListener(new PlayListener());
        linkMicPlayer.setPlayerView(playerView);
        linkMicPlayer.enableHardwareDecode(true);
        // Echo cancellation is on, and the cache time is pinned with min and max both at 0.2 s, so
        // auto adjustment cannot grow latency during the conversation.
        TXLivePlayConfig playConfig = new TXLivePlayConfig();
        playConfig.enableAEC(true);
        playConfig.setAutoAdjustCacheTime(true);
        playConfig.setMinAutoAdjustCacheTime(0.2f);
        playConfig.setMaxAutoAdjustCacheTime(0.2f);
        playConfig.setEnableNearestIP(false);
        linkMicPlayer.setConfig(playConfig);
        // Registers the draggable window, the invite panel and the kick-out button with the
        // activity as views that conflict with its pager.
        activity.addViewPagerConflictView(smallWindowLayout);
        activity.addViewPagerConflictView(answerConnectLayout);
        activity.addViewPagerConflictView(kickOutButton);
    }

    /**
     * The window is anchored by its right (or end) and bottom margins. Moving the finger right
     * therefore shrinks the right margin: with rightMargin 100 and dx 20 the new margin is 80.
     */
    private void moveSmallWindow(int dx, int dy) {
        if (smallWindowLayout == null) {
            return;
        }
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) smallWindowLayout.getLayoutParams();
        if (layoutParams == null) {
            return;
        }
        int rightMargin;
        // In RTL on API 17 and later the end margin sits on the left edge, so a rightward drag
        // grows it instead of shrinking it.
        if (RtlHelper.isRtl() && Build.VERSION.SDK_INT >= 17) {
            rightMargin = layoutParams.getMarginEnd() + dx;
        } else {
            rightMargin = layoutParams.rightMargin - dx;
        }
        int bottomMargin = layoutParams.bottomMargin - dy;
        // 不能移出边界
        if (rightMargin > ScreenUtil.screenWidth - smallWindowLayout.getWidth()
                || rightMargin <= 0
                || bottomMargin <= 0
                || bottomMargin > ScreenUtil.screenHeight - smallWindowLayout.getHeight() - DeviceInfo.getStatusBarHeight(LiveApplication.getInstance())) {
            return;
        }
        // Both the right margin and the end margin get the new value, so the position holds in
        // either layout direction.
        layoutParams.rightMargin = rightMargin;
        RtlHelper.setMarginEndCompat(layoutParams, rightMargin);
        layoutParams.bottomMargin = bottomMargin;
        smallWindowLayout.setLayoutParams(layoutParams);
    }

    /**
     * The current time in milliseconds occupies only low bits, below the fixed high-bit constant,
     * so OR-ing keeps both intact. The id is the decimal form of the result.
     */
    private String generateSessionId() {
        return String.valueOf(System.currentTimeMillis() | 0x1F9A000000000000L);
    }

    private String getRoomId() {
        return activity.getRoomId();
    }

    /**
     * The return type is inferred at the call site; a mismatch throws ClassCastException at the
     * assignment, not here.
     */
    private <T extends View> T findView(int id) {
        return activity.findViewById(id);
    }

    private String getStringRes(int id) {
        return activity.getString(id);
    }

    /**
     * Does nothing when there is no publish fragment. It is turned off while an invite or guest is
     * active and back on when that ends.
     */
    private void setPushEnabled(boolean enabled) {
        if (activity.getPublishFragment() != null) {
            activity.getPublishFragment().setPushEnabled(enabled);
        }
    }

    /**
     * Clears only the per-guest fields. pendingUsers is pruned separately in endLinkMic, while
     * userStreamId and remoteUserId keep their last values.
     */
    private void resetLinkMicState() {
        connecting = false;
        remoteVideoMuted = false;
        linkMicUserId = null;
        pullUrl = null;
        playKey = null;
    }

    /**
     * The loading drawable is set just before the cast, so the AnimationDrawable cast refers to
     * that resource.
     */
    private void showLoading() {
        smallWindowLayout.setVisibility(View.VISIBLE);
        kickOutButton.setVisibility(View.INVISIBLE);
        loadingBackground.setVisibility(View.VISIBLE);
        loadingImage.setVisibility(View.VISIBLE);
        loadingImage.setImageResource(R.drawable.live_loading_animation);
        ((AnimationDrawable) loadingImage.getDrawable()).start();
    }

    /**
     * The kick-out button becomes visible only on a successful connection; otherwise it is removed
     * from layout.
     */
    private void hideLoading(boolean connected) {
        kickOutButton.setVisibility(connected ? View.VISIBLE : View.GONE);
        loadingBackground.setVisibility(View.GONE);
        loadingImage.setVisibility(View.GONE);
        AnimationDrawable animationDrawable = (AnimationDrawable) loadingImage.getDrawable();
        if (animationDrawable != null) {
            animationDrawable.stop();
        }
    }

    /**
     * Fills the small window with a blurred copy of the avatar behind a cropped avatar, falling
     * back to the default avatar image.
     */
    private void showAvatarCover(String avatarUrl) {
        smallWindowLayout.setVisibility(View.VISIBLE);
        findView(R.id.linkmic_loading_bg).setVisibility(View.VISIBLE);
        linkMicBgCover.setVisibility(View.VISIBLE);
        ImageLoader.loadTransformedImage(activity, avatarUrl, new jp.wasabeef.glide.transformations.BlurTransformation(activity), linkMicBgCover);
        ImageLoader.loadCroppedImage(activity, avatarUrl, R.drawable.avatar_default, linkMicAvatar);
    }

    private void hideAvatarCover() {
        smallWindowLayout.setVisibility(View.GONE);
        findView(R.id.linkmic_loading_bg).setVisibility(View.GONE);
        linkMicBgCover.setVisibility(View.GONE);
    }

    /**
     * Only one mix request is in flight at a time; calls made while one is pending are dropped,
     * not queued.
     */
    private void sendMixStream(boolean on) {
        if (mixing) {
            return;
        }
        mixing = true;
        LinkMicSupport linkMicSupport;
        if (on) {
            linkMicSupport = new LinkMicSupport(anchorStreamId, userStreamId);
        } else {
            // A warning is reported before every close request, independent of its outcome.
            FirehoseReporter.reportPlayerWarning(2006, 2, getRoomId(), 2, getPushLiveId(), serverIp, true, "");
            linkMicSupport = new LinkMicSupport(anchorStreamId, false);
        }
        LogUtils.logDebug("LinkMicAnchorMainManager", "Mix Stream anchorStreamId = " + anchorStreamId);
        LogUtils.logDebug("LinkMicAnchorMainManager", "Mix Stream userStreamId = " + userStreamId);
        LogUtils.logDebug("LinkMicAnchorMainManager", "Mix Stream Json = " + linkMicSupport.toJson());
        if (mixCallback == null) {
            mixCallback = new NetworkManager.ErrorCallback() {
                @Override
                public void onComplete() {
                    mixing = false;
                    FirehoseReporter.reportPlayerJoinFirst(true);
                    LogUtils.logDebug("LinkMicAnchorMainManager", "Mix Stream Success!");
                    retryCount = 0;
                }

                @Override
                public void onError(int error, String errorMessage) {
                    mixing = false;
                    FirehoseReporter.reportPlayerJoinFirst(false);
                    LogUtils.logDebug("LinkMicAnchorMainManager", "Mix Stream Failed ! errorCode = " + error);
                    // Allows two retries 3 s apart, so at most three attempts are made. The
                    // counter resets after success or after giving up, so the next session starts
                    // fresh.
                    if (retryCount < 2) {
                        retryCount++;
                        activity.postDelayedTask(new Runnable() {
                            @Override
                            public void run() {
                                sendMixStream(on);
                            }
                        }, 3 * 1000);
                    } else {
                        retryCount = 0;
                    }
                }
            };
        }
        // The request type follows the same on/off flag as the payload built above.
        String type = "";
        if (on) {
            type = "OPEN_LINK_MIC";
        } else {
            type = "CLOSE_LINK_MIC";
        }
        LiveRoomApi.linkMic(getRoomId(), type, linkMicSupport.toJson(), mixCallback);
    }

    /**
     * Used instead of sendMixStream when a playKey exists. The pusher preset switches to 4 while
     * linked and back to 1 afterwards, and bitrate auto-adjust defaults to on when no privileges
     * are loaded.
     */
    private void updateVideoQualityAndMix(boolean on) {
        boolean autoAdjustBitrate = CommonConfig.anchorPrivileges == null || CommonConfig.anchorPrivileges.isAutoAdjustBitrate();
        int linkType = on ? 4 : 1;
        TXLivePusher mPusher = activity.getLivePusher();
        if (mPusher != null) {
            mPusher.setVideoQuality(linkType, autoAdjustBitrate, false);
        }
        // A failure is only logged; unlike sendMixStream, this path never retries.
        createMixCallback = new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject obj) {
                LogUtils.logDebug("LinkMicAnchorMainManager", "Create Mix Stream Success!");
            }

            @Override
            public void onError(int error, String errorMessage, Object... o) {
                LogUtils.logDebug("LinkMicAnchorMainManager", "Create Mix Stream Fail: errorCode = " + error);
            }
        };
        String audioMixType;
        if (on) {
            audioMixType = "OPEN_LINK_MIC";
        } else {
            audioMixType = "CLOSE_LINK_MIC";
        }
        LiveRoomApi.linkMicRequest(getRoomId(), audioMixType, playKey, remoteVideoMuted, createMixCallback);
    }

    /**
     * Tells the server that the guest switched between audio-only and video mid-session, reusing
     * the current playKey.
     */
    private void sendAudioOnlyChange() {
        createMixCallback = new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject obj) {
                LogUtils.logDebug("LinkMicAnchorMainManager", "Update Audio Link Mic Success!");
            }

            @Override
            public void onError(int error, String errorMessage, Object... o) {
                LogUtils.logDebug("LinkMicAnchorMainManager", "Update Audio Link Mic Fail: errorCode = " + error);
            }
        };
        LiveRoomApi.linkMicRequest(getRoomId(), "CHANGE_LINK_MIC_TYPE", playKey, remoteVideoMuted, createMixCallback);
    }

    /**
     * Negative durations are ignored. Visibility is checked on the calling thread, and the text is
     * posted to the UI thread, so a timer thread may call this.
     */
    public void updateLinkMicTime(final long duration) {
        if (duration < 0) {
            return;
        }
        if (linkMicTimeView != null && linkMicTimeView.getVisibility() == View.VISIBLE) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    linkMicTimeView.setText(CommonUtils.formatDurationWithHours(duration));
                }
            });
        }
    }

    /**
     * Role 1 clears the invite panel and, when no guest exists yet, takes the sender as guest. It
     * starts the same 30 s connect timeout as startLinkMic, without sending an accept or touching
     * push. Role 2 tears down the invite and re-enables push. Any other role is ignored.
     */
    public void onLinkMicStateChanged(String from, int role, String extra, String sessionId) {
        if (1 == role) {// 小主播端
            activity.removeTask(waitTask);
            inviteShowing = false;
            answerConnectLayout.setVisibility(View.GONE);
            answerConnectLayout.progressBar.setVisibility(View.GONE);
            answerConnectLayout.avatarView.setVisibility(View.GONE);
            answerConnectLayout.inviteTipsView.setVisibility(View.GONE);
            answerConnectLayout.refuseView.setVisibility(View.GONE);
            // Only the first sender becomes the guest; later role-1 messages only clear the invite
            // UI.
            if (TextUtils.isEmpty(linkMicUserId)) {
                linkMicUserId = from;
                connecting = true;
                showLoading();
                timeoutTask.setUserId(from);
                activity.removeTask(timeoutTask);
                activity.postDelayedTask(timeoutTask, 30 * 1000);
                pendingUsers.put(from, "");
            }
            hasPendingRequest = false;
        } else if (2 == role) {
            activity.removeTask(waitTask);
            inviteShowing = false;
            hideAvatarCover();
            answerConnectLayout.setVisibility(View.GONE);
            answerConnectLayout.progressBar.setVisibility(View.GONE);
            answerConnectLayout.avatarView.setVisibility(View.GONE);
            answerConnectLayout.inviteTipsView.setVisibility(View.GONE);
            answerConnectLayout.refuseView.setVisibility(View.GONE);
            setPushEnabled(true);
            // Only the exact extra "waiting_time_out" selects the no-response toast; anything else
            // shows the cancelled toast.
            if ("waiting_time_out".equals(extra)) {
                ToastUtils.showToastRes(R.string.link_mic_no_response);
            } else {
                ToastUtils.showToastRes(R.string.toast_connection_was_cancel);
            }
        }
    }

    /**
     * Removes the request row whose tag is the userId.
     */
    public void updateRequestItem(String userId, String extra) {
        if (linkMicRequestLayout != null) {
            linkMicRequestLayout.dismissItem(linkMicRequestLayout.findViewWithTag(userId), userId);
        }
    }

    /**
     * The flag is stored only for a user in pendingUsers, and the server hears of it only once a
     * playKey exists. The window switches between the video and the audio cover with the wave
     * animation no matter who sent the message.
     */
    public void setRemoteVideoMuted(String from, boolean videoMuted) {
        if (pendingUsers.containsKey(from)) {
            remoteVideoMuted = videoMuted;
            if (!TextUtils.isEmpty(playKey)) {
                sendAudioOnlyChange();
            }
        }
        if (videoMuted) {
            findView(R.id.small_video_view).setVisibility(View.GONE);
            findView(R.id.linkmic_loading_bg).setVisibility(View.VISIBLE);
            findView(R.id.linkmic_loading).setVisibility(View.GONE);
            linkMicBgCover.setVisibility(View.VISIBLE);
            audioCoverLayout.setVisibility(View.VISIBLE);
            audioWaveView.start();
        } else {
            findView(R.id.small_video_view).setVisibility(View.VISIBLE);
            findView(R.id.linkmic_loading_bg).setVisibility(View.GONE);
            findView(R.id.linkmic_loading).setVisibility(View.GONE);
            linkMicBgCover.setVisibility(View.GONE);
            audioCoverLayout.setVisibility(View.GONE);
            audioWaveView.stop();
        }
    }

    public void onIdle() {

    }

    /**
     * Reports how busy the host is. The number of queued rows is overridden to 1 when the publish
     * fragment is active, an invite is showing or a blocking dialog is up. Example: with no rows
     * but an invite showing, the guest receives 1.
     */
    public void reportRequestCount(String toGroupId) {
        LogUtils.logDebug("LinkMicAnchorMainManager", "**********Step 1 :　接收到小主播查询当前请求连麦人数**********");
        int requestingNumber = (linkMicRequestLayout != null
                ? linkMicRequestLayout.getChildCount()
                : 0);
        if (activity.getPublishFragment() != null && activity.getPublishFragment().isActive()) {
            requestingNumber = 1;
        }
        // 有邀请连麦显示人数为1
        if (inviteShowing) {
            requestingNumber = 1;
        }
        if (activity.hasBlockingDialog()) {
            requestingNumber = 1;
        }
        LiveC2CMsgManager.getInstance().sendRequestingNumber(toGroupId, requestingNumber);
        LogUtils.logDebug("LinkMicAnchorMainManager", "**********Step 1 :　回应小主播查询连麦人数**********requestingNumber = " + requestingNumber);
    }

    /**
     * Checks in order: a foreign group id (only when the host's own group is known), a
     * switched-off connect setting, then busy state and queue size. Each rejection replies with
     * code 2. A request carrying a real session id instead of the marker string gets no reply and
     * is not queued.
     */
    public void onLinkMicRequest(String from, String userInfoJson, String sessionId, String extra, String reqGroupId) {
        LogUtils.logDebug("LinkMicAnchorMainManager", "**********Step 2 :　接收到小主播连麦请求**********");
        EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("t000_live_connect_req"));
        String myGroupId = activity.getGroupId();
        if (!TextUtils.isEmpty(myGroupId) && !myGroupId.equals(reqGroupId)) {// 非当前房间
            LiveC2CMsgManager.getInstance().onLinkMicAccept(from, 2, getStringRes(R.string.link_mic_has_reach_max_count), "");
            LogUtils.logDebug("LinkMicAnchorMainManager", "**********Step 2 :　拒绝连麦请求, groupId不匹配**********");
            return;
        }
        // 当前不接受连麦消息
        if (!activity.isConnectEnabled) {
            LiveC2CMsgManager.getInstance().onLinkMicAccept(from, 2, "anchor_link_mic_switch_off", "");
            LogUtils.logDebug("LinkMicAnchorMainManager", "**********Step 2 :　拒绝连麦请求, 主播已关闭连麦功能**********");
            return;
        }
        if (TextUtils.isEmpty(sessionId) || sessionId.equals("session_id_no_need")) {
            // Busy means there is an accepted user, a pending request flag, a visible invite or a
            // blocking dialog.
            if (pendingUsers.size() < 1 && !hasPendingRequest && !inviteShowing && !activity.hasBlockingDialog()) {
                if (linkMicRequestLayout != null) {
                    // The queue holds at most four requests; a fifth is rejected with the
                    // max-count message.
                    if (linkMicRequestLayout.getLinkMicMemList() != null && linkMicRequestLayout.getLinkMicMemList().size() >= 4) {
                        LiveC2CMsgManager.getInstance().onLinkMicAccept(from, 2, getStringRes(R.string.link_mic_has_reach_max_count), "");
                        LogUtils.logDebug("LinkMicAnchorMainManager", "**********Step 2 :　拒绝连麦请求, 当前请求人数已经满员**********");
                        return;
                    }
                    UserInfo userInfo = GsonUtils.fromJson(userInfoJson, UserInfo.class);
                    // If the user info parses to null, nothing is queued and no reply is sent.
                    if (userInfo != null) {
                        linkMicRequestLayout.addRequest(userInfo);
                    }
                    LogUtils.logDebug("LinkMicAnchorMainManager", "**********Step 2 :　展示连麦请求**********");
                }
            } else {
                LiveC2CMsgManager.getInstance().onLinkMicAccept(from, 2, getStringRes(R.string.link_mic_has_reach_max_count), "");
                LogUtils.logDebug("LinkMicAnchorMainManager", "**********Step 2 :　拒绝连麦请求, 很多原因**********");
            }
        }
    }

    @Override
    public void onAccept(UserInfo userInfo) {
        if (userInfo == null || TextUtils.isEmpty(userInfo.getUserId())) {
            return;
        }
        startLinkMic(userInfo);
        List<UserInfo> linkMicMemList = linkMicRequestLayout.getLinkMicMemList();
        if (linkMicMemList != null) {
            for (UserInfo linkMicMember : linkMicMemList) {
                if (!userInfo.getUserId().equals(linkMicMember.getUserId())) {
                    onRespond(linkMicMember, false);
                }
            }
        }
        linkMicRequestLayout.clearRequests();
    }

    @Override
    public void onRespond(UserInfo userInfo, boolean accept) {
        if (userInfo == null || TextUtils.isEmpty(userInfo.getUserId())) {
            return;
        }
        LiveC2CMsgManager.getInstance().onLinkMicAccept(userInfo.getUserId(), 2, "", "");
        LogUtils.logDebug("LinkMicAnchorMainManager", "**********Step 2 :　主播拒绝连麦请求, 主播当前心情不爽!**********");
    }

    /**
     * Enforces a single guest: the call is ignored while linkMicUserId is set. Otherwise it
     * replies with code 1 plus the session id and push id, turns the host's push off, shows the
     * avatar and loading state, and arms the 30 s connect timeout.
     */
    private void startLinkMic(UserInfo userInfo) {
        if (!TextUtils.isEmpty(linkMicUserId)) {
            return;
        }
        LogUtils.logDebug("LinkMicAnchorMainManager", "**********Step 3 :　主播接受连麦请求! 等待小主播端推流ing...**********");
        LiveC2CMsgManager.getInstance().onLinkMicAccept(userInfo.getUserId(), 1, sessionId, getPushLiveId());
        linkMicUserId = userInfo.getUserId();
        setPushEnabled(false);
        showAvatarCover(userInfo.getHeadPic());
        showLoading();
        connecting = true;
        timeoutTask.setUserId(userInfo.getUserId());
        activity.removeTask(timeoutTask);
        activity.postDelayedTask(timeoutTask, 30 * 1000);
        // An empty URL marks the user as accepted but not yet streaming; onPushStarted fills it
        // in.
        pendingUsers.put(userInfo.getUserId(), "");
        hasPendingRequest = false;
    }

    /**
     * Accepts a stream only from a user in pendingUsers and only while nothing is playing yet.
     * userStreamId and remoteUserId are updated before those checks, so an unknown sender still
     * changes them.
     */
    public void onPushStarted(String from, String streamUrl, String extra) {
        LogUtils.logDebug("LinkMicAnchorMainManager", "**********Step 3 :　小主播端推流成功**********");
        if (TextUtils.isEmpty(from) || TextUtils.isEmpty(streamUrl)) {
            return;
        }
        remoteUserId = from;
        userStreamId = LinkMicSupport.extractStreamName(streamUrl);
        LogUtils.logDebug("LinkMicAnchorMainManager", "mPlayerStreamId = " + userStreamId);
        if (!pendingUsers.containsKey(from)) {
            return;
        }
        pendingUsers.put(from, streamUrl);
        // 已经有一个人在上面了，此次忽略
        if (!TextUtils.isEmpty(pullUrl)) {
            return;
        }
        if (TextUtils.isEmpty(streamUrl)) {
            failLinkMic("获取拉流防盗链key失败");
            return;
        }
        pullUrl = streamUrl;
        playKey = extra;
        LogUtils.logDebug("LinkMicAnchorMainManager", "小主播的拉流地址： = " + pullUrl);
        // If the activity is stopped, the URL and key are kept but playback is not started here.
        if (activity.wasStopped) {
            return;
        }
        if (playerView != null) {
            playerView.clearLog();
        }
        LogUtils.logDebug("LinkMicAnchorMainManager", "**********Step 4 :　大主播拉小主播加速流或flv普通流**********");
        // The playback type is derived from the URL's form and passed to the player together with
        // it.
        int playType = LiveHelper.getUrlType(pullUrl);
        linkMicPlayer.startPlay(pullUrl, playType);
    }

    /**
     * Sends a stop to the guest through endLinkMic, shows the reason and tracks the failure.
     */
    private void failLinkMic(String errorMsg) {
        endLinkMic(true);
        ToastUtils.showToast(errorMsg);
        EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("u000_connect_fail"));
    }

    /**
     * The stop message is not sent, since the peer has already left; users that were never
     * accepted are ignored.
     */
    public void onPeerLeft(String from) {
        if (pendingUsers.containsKey(from)) {
            endLinkMic(false);
        }
    }

    /**
     * Asks before cutting the guest off. Confirm ends the session and notifies the guest; cancel
     * only dismisses the dialog.
     */
    public void confirmInterrupt() {
        final CustomDialog customDialog = new CustomDialog(activity);
        customDialog.show();
        customDialog.addTitleAndMessage(getStringRes(R.string.live_remind), getStringRes(R.string.link_mic_sure_to_interrupt_connect));
        customDialog.setCanceledOnTouchOutside(true);
        customDialog.setPositiveButton(R.string.confirm, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                endLinkMic(true);
            }
        });

        customDialog.setNegativeButton(R.string.cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customDialog.dismiss();
            }
        });
    }

    // 结束连麦
    private void endLinkMic(boolean sendEnd) {
        // Unmixes through the same path that mixed: linkMic when there is no playKey,
        // linkMicRequest otherwise. sendEnd is false only when the guest left on their own.
        if (TextUtils.isEmpty(playKey)) {
            sendMixStream(false);
        } else {
            updateVideoQualityAndMix(false);
        }
        if (sendEnd) {
            LiveC2CMsgManager.getInstance().sendLinkMicStop(linkMicUserId);
        }
        // Must run before resetLinkMicState nulls linkMicUserId, or the accepted user would stay
        // in pendingUsers and block new requests.
        pendingUsers.remove(linkMicUserId);
        if (!TextUtils.isEmpty(pullUrl)) {
            linkMicPlayer.stopPlay(true);
        }
        // The timeout is still pending only while connecting; after the first frames, connecting
        // is already false.
        if (connecting) {
            activity.removeTask(timeoutTask);
        }
        linkMicRequestLayout.clearRequests();
        smallWindowLayout.setVisibility(View.GONE);
        audioCoverLayout.setVisibility(View.GONE);
        audioWaveView.stop();
        hideLoading(false);
        setPushEnabled(true);
        // Runs last, so every step above can still read the guest's id, pull URL and play key.
        resetLinkMicState();
    }

    /**
     * Without preview, this accepts the user directly. With preview, it is ignored while an invite
     * shows or a user is pending; otherwise it sends an invite, shows a waiting panel with only a
     * refuse button, turns push off and starts the 30 s wait timer.
     */
    public void onInviteReceived(final UserInfo userInfo, boolean enablePreview) {
        if (!enablePreview) {
            startLinkMic(userInfo);
        } else {
            if (inviteShowing || pendingUsers.size() >= 1) {
                return;
            }
            LiveC2CMsgManager.getInstance().sendLinkMicInvite(userInfo.getUserId(), sessionId, getPushLiveId(), activity.getGroupId());
            inviteShowing = true;
            showAvatarCover(userInfo.getHeadPic());
            answerConnectLayout.setVisibility(View.VISIBLE);
            answerConnectLayout.progressBar.setVisibility(View.VISIBLE);
            answerConnectLayout.avatarView.setVisibility(View.VISIBLE);
            ImageLoader.loadCroppedImage(activity, userInfo.getHeadPic(), R.drawable.avatar_default, answerConnectLayout.avatarView);
            answerConnectLayout.inviteTipsView.setVisibility(View.VISIBLE);
            answerConnectLayout.inviteTipsView.setText(R.string.link_mic_waiting_for_response);
            answerConnectLayout.acceptView.setVisibility(View.GONE);
            answerConnectLayout.refuseView.setVisibility(View.VISIBLE);
            answerConnectLayout.refuseView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Refusing sends the interrupt text to the invited user, undoes the panel,
                    // restores push and cancels the wait timer.
                    LiveC2CMsgManager.getInstance().sendLinkMicCommand(userInfo.getUserId(), getStringRes(R.string.link_mic_interrupt_tips));
                    hideAvatarCover();
                    answerConnectLayout.setVisibility(View.GONE);
                    answerConnectLayout.progressBar.setVisibility(View.GONE);
                    answerConnectLayout.avatarView.setVisibility(View.GONE);
                    answerConnectLayout.inviteTipsView.setVisibility(View.GONE);
                    answerConnectLayout.acceptView.setVisibility(View.GONE);
                    answerConnectLayout.refuseView.setVisibility(View.GONE);
                    setPushEnabled(true);
                    inviteShowing = false;
                    activity.removeTask(waitTask);
                }
            });
            setPushEnabled(false);
            // Cancelled by the refuse button or by onLinkMicStateChanged; otherwise
            // WaitTimeoutTask closes the invite.
            activity.postDelayedTask(waitTask, 30 * 1000);
            EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("f000_connect_dialog_show"));
        }
    }

    /**
     * True only when there is no accepted user, no invite showing and no queued request row.
     */
    public boolean isIdle() {
        return pendingUsers.size() < 1 && !inviteShowing && linkMicRequestLayout.getChildCount() == 0;
    }

    /**
     * Looks only at queued rows and the invite; an accepted or connected guest does not count.
     */
    public boolean isNotInviting() {
        if (linkMicRequestLayout != null && linkMicRequestLayout.getChildCount() > 0) {
            return false;
        }
        return !inviteShowing;
    }

    /**
     * Stores only the stream name taken from the URL; the mix payloads in sendMixStream use this
     * name.
     */
    public void setAnchorStreamId(String anchorStreamId) {
        this.anchorStreamId = LinkMicSupport.extractStreamName(anchorStreamId);
        LogUtils.logDebug("LinkMicAnchorMainManager", "mAnchorStreamId = " + this.anchorStreamId);
    }

    /**
     * Fires when an invite goes unanswered for 30 s: it shows the no-response toast, hides the
     * panel and cover, and re-enables push.
     */
    private class WaitTimeoutTask implements Runnable {

        @Override
        public void run() {
            // 邀请超时
            inviteShowing = false;
            ToastUtils.showToastRes(R.string.link_mic_no_response);
            hideAvatarCover();
            answerConnectLayout.setVisibility(View.GONE);
            answerConnectLayout.progressBar.setVisibility(View.GONE);
            answerConnectLayout.avatarView.setVisibility(View.GONE);
            answerConnectLayout.inviteTipsView.setVisibility(View.GONE);
            answerConnectLayout.acceptView.setVisibility(View.GONE);
            answerConnectLayout.refuseView.setVisibility(View.GONE);
            setPushEnabled(true);
            if (activity.getPublishFragment() != null) {
                activity.getPublishFragment().setPushEnabled(true);
            }
        }
    }

    /**
     * Drives the session from player events. 2003 triggers mixing through the path chosen by
     * playKey, 2004 finishes loading and shows the kick-out button, and 2006 or -2301 end the
     * session with a stop message whether or not it was still connecting.
     */
    private class PlayListener implements ITXLivePlayListener {

        @Override
        public void onPlayEvent(int event, Bundle param) {
            LogUtils.logDebug("LinkMicAnchorMainManager", "LinkMic onPlayEvent = " + event + "|||param = " + param);
            reportPlayEvent(event, param);
            if (playerView != null) {
                playerView.setLogText(null, param, event);
            }
            switch (event) {
                case 2003:
                    LogUtils.logDebug("LinkMicAnchorMainManager", "**********Step 4 :　大主播拉小主播加速流成功**********");
                    LogUtils.logDebug("LinkMicAnchorMainManager", "**********至此腾讯大主播连麦基本完成**********");
                    if (TextUtils.isEmpty(playKey)) {
                        sendMixStream(true);
                    } else {
                        updateVideoQualityAndMix(true);
                    }
                    activity.getPublishFragment().recordEvent("LINK_MIC_COUNT");
                    EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("a000_connect_succ"));
                    break;
                case 2004:
                    // Clearing connecting here also makes the still-scheduled connect timeout a
                    // no-op.
                    if (connecting) {
                        connecting = false;
                        hideLoading(true);
                    }
                    break;
                case 2006:
                case -2301:
                    if (connecting) {
                        failLinkMic(getStringRes(R.string.link_mic_interrupt_tips));
                        LogUtils.logDebug("LinkMicAnchorMainManager", "event = " + event + "|||||拉流失败，结束连麦");
                    } else {
                        failLinkMic(getStringRes(R.string.link_mic_interrupt_tips));
                        LogUtils.logDebug("LinkMicAnchorMainManager", "event = " + event + "|||||连麦观众视频断流，结束连麦");
                    }
                    break;
            }
        }

        @Override
        public void onNetStatus(Bundle status) {
            LogUtils.logDebug("LinkMicAnchorMainManager", "LinkMic status = " + status.toString());
            // The latest server IP is cached for the warning reports sent from reportPlayEvent and
            // sendMixStream.
            serverIp = status.getString("SERVER_IP");
            FirehoseReporter.reportPlayerNet(getPushLiveId(), status, 2, getRoomId(), 1, remoteUserId);
            if (playerView != null) {
                playerView.setLogText(status, null, 0);
            }
        }
    }

    /**
     * Reports every player event except 2005 as a warning, using the most recent cached server IP.
     */
    private void reportPlayEvent(int event, Bundle param) {
        if (event == 2005) {
            return;
        }
        FirehoseReporter.reportPlayerWarning(event,
                2, getRoomId(), 1, getPushLiveId(), serverIp, true, param.toString());
    }

    /**
     * Unlike endLinkMic, this passes false to stopPlay and keeps pullUrl and all session state.
     */
    public void stopPlayback() {
        if (!TextUtils.isEmpty(pullUrl)) {
            linkMicPlayer.stopPlay(false);
        }
    }

    /**
     * The resume, pause and destroy calls are forwarded to the player view, which exists only
     * after initViews.
     */
    public void resumePlayerView() {
        if (playerView != null) {
            playerView.onResume();
        }
    }

    public void pausePlayerView() {
        if (playerView != null) {
            playerView.onPause();
        }
    }

    public void destroyPlayerView() {
        if (playerView != null) {
            playerView.onDestroy();
        }
    }

    public String getRemoteUserId() {
        return remoteUserId;
    }

    /**
     * Play type 5 selects the stream key and any other type selects the push server IP.
     * CommonConfig.anchorPrivileges must be set before this is called, since it is read without a
     * null check.
     */
    private String getPushLiveId() {
        return 5 == CommonConfig.anchorPrivileges.getLinkMicPlayType()
                ? activity.getStreamKey() : activity.getPushServerIp();
    }

    /**
     * Stores the user id at arming time; when run, it ends the session only if the guest has not
     * yet produced frames.
     */
    private class ConnectTimeoutTask implements Runnable {
        private String userId;

        public void setUserId(String userId) {
            this.userId = userId;
        }

        @Override
        public void run() {
            // endLinkMic sends the stop and already resets connecting through resetLinkMicState
            // before the toast is shown.
            if (connecting) {
                endLinkMic(true);
                ToastUtils.showToastRes(R.string.link_mic_timeout);
                connecting = false;
            }
        }
    }
}
