/*
 * Runs the viewer side of a co-hosting ("link mic") session in a live room, where the viewer
 * pushes a camera stream and plays the anchor's stream in its place. A viewer-started request goes
 * through canRequestLinkMic, a level check in onLoaded, LiveRoomApi.createRoom, a requesting-count
 * dialog and an invite message. The viewer then waits up to 30 s for onInviteResponse, which on
 * acceptance starts the pusher; PUSH_BEGIN then notifies the anchor and swaps the CDN playback for
 * the anchor's stream. An anchor-started invite arrives through onLinkMicInvite and is answered
 * through onAccept or onRespond. Shared flags such as waitingForResponse and the activity's
 * linkMicConnected gate every step, and stopLinkMic undoes all of it; init must run before any
 * push, while views inflate lazily.
 */
package com.cs.glive.app.linkmic2;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cs.glive.LiveApplication;
import com.cs.glive.R;
import com.cs.glive.activity.LivePlayerActivity;
import com.cs.glive.api.LiveRoomApi;
import com.cs.glive.api.UserApi;
import com.cs.glive.app.live.LiveHelper;
import com.cs.glive.app.live.bean.FilterItem;
import com.cs.glive.app.live.bean.LiveRoomInfo;
import com.cs.glive.app.live.bean.UserInfo;
import com.cs.glive.app.live.bean.payload.ConnectionState;
import com.cs.glive.app.live.bean.payload.UserLinkMic;
import com.cs.glive.app.live.view.AnswerConnectLayout;
import com.cs.glive.app.live.view.BeautyLayout;
import com.cs.glive.app.live.view.LinkMicAudioPauseLayout;
import com.cs.glive.app.live.view.LinkMicPlayerMangerLayout;
import com.cs.glive.app.live.view.LinkMicRequestLayout;
import com.cs.glive.app.live.view.WaveView;
import com.cs.glive.app.multiunion.common.b.BeautyController;
import com.cs.glive.common.CommonConfig;
import com.cs.glive.common.level.UserProfile;
import com.cs.glive.common.stats.EventTracker;
import com.cs.glive.common.analytics2.AfEvents;
import com.cs.glive.dialog.LinkMicRequestDialog;
import com.cs.glive.manager.ChatRoomManager;
import com.cs.glive.manager.LiveC2CMsgManager;
import com.cs.glive.utils.ActionThrottle;
import com.cs.glive.utils.CommonUtils;
import com.cs.glive.utils.DeviceInfo;
import com.cs.glive.utils.FirehoseReporter;
import com.cs.glive.utils.GsonUtils;
import com.cs.glive.utils.ImageLoader;
import com.cs.glive.utils.LogUtils;
import com.cs.glive.utils.RtlHelper;
import com.cs.glive.utils.SystemHelper;
import com.cs.glive.utils.ToastUtils;
import com.cs.glive.view.CircleImageView;
import com.cs.glive.view.dialog.CustomDialog;
import com.cs.glive.view.callback.BitmapLoadCallback;
import com.tencent.rtmp.ITXLivePlayListener;
import com.tencent.rtmp.ITXLivePushListener;
import com.tencent.rtmp.TXLiveConstants;
import com.tencent.rtmp.TXLivePushConfig;
import com.tencent.rtmp.TXLivePusher;
import com.tencent.rtmp.ui.TXCloudVideoView;

/**
 * Serves as its own callback for the room created on a viewer request, the anchor profile lookup,
 * the beauty panel, the accept/decline layout and the pusher's events; the room for an anchor's
 * invite uses the separate pullCallback instead.
 */
public class LinkMicPlayMainManager implements LiveRoomApi.CreateRoomCallback, UserApi.UserInfoCallback,
        BeautyLayout.BeautyCallBack, LinkMicRequestLayout.LinkMicCallback, ITXLivePushListener {

    private static final String TAG = "LinkMicPlayMainManager";

    private LivePlayerActivity activity;
    private AnswerConnectLayout answerConnectLayout;
    private LinkMicPlayerMangerLayout linkMicManagerLayout;
    private RelativeLayout smallWindowLayout;
    private TXCloudVideoView smallVideoView;
    private ImageView loadingImage;
    private RelativeLayout loadingBackground;

    /**
     * True from sending an invite (or accepting one in onAccept) until a response, timeout, cancel
     * or stop; onInviteResponse and the timeout runnable act only while it is set.
     */
    private boolean waitingForResponse = false;
    /**
     * Set while the camera push is paused and the blurred audio cover is showing; stopLinkMic
     * resets it together with the cover views.
     */
    private boolean cameraPaused = false;
    /**
     * Set by onAnchorCancelled and cleared when a new invite's room is created; while set,
     * onRespond sends no decline back.
     */
    private boolean invitationCancelled = false;
    /**
     * Marks that the acceptance came from this viewer answering an anchor invite, which picks the
     * toast in onInviteResponse; it is cleared there.
     */
    private boolean invitedByViewer = false;
    /**
     * Armed when a request is sent and consumed at the first received I-frame, so requestCount
     * grows once per request that really starts playing.
     */
    private boolean pendingFirstPlay = false;
    /**
     * True from the createRoom call in onLoaded until that room call reports success or error;
     * canRequestLinkMic refuses new requests meanwhile.
     */
    private boolean requestingLinkMic = false;
    /**
     * Gates toggleCameraPause; set from outside through setLinkMicAllowed and cleared by
     * stopLinkMic.
     */
    private boolean linkMicAllowed = false;

    /**
     * The anchor's session id and stream URL; on rejection the session id carries the reason code
     * read by showRejectReason.
     */
    private String peerSessionId;
    private String peerPlayUrl;
    /**
     * Filled from the created room: the push URL feeds the pusher, and one of the two pull URLs is
     * sent to the anchor on PUSH_BEGIN.
     */
    private String linkPushUrl;
    private String linkPullUrl;
    private String linkPullUrlAlt;
    private String linkSessionId;

    /**
     * canRequestLinkMic refuses further requests once either counter reaches 2; the shown code
     * only ever increments them.
     */
    private int rejectCount;
    private int requestCount;
    /**
     * lastX/lastY hold the previous raw touch point for per-move deltas, and downX/downY the
     * gesture start for tap detection.
     */
    private int lastX, lastY;
    private int downX, downY;
    private ImageView coverImage;
    /**
     * Callback for the room created in answer to an anchor's invite, kept separate from this
     * object's own request-path callbacks.
     */
    private LiveRoomApi.CreateRoomCallback pullCallback;
    private LinkMicRequestDialog requestDialog;
    /**
     * Latest server IP from the peer stream's net status, attached to the play warnings sent to
     * FirehoseReporter.
     */
    private String serverIp;

    private TXLivePusher pusher; // 小主播
    private TXLivePushConfig pushConfig;

    private LinkMicPlayListener playListener; // 小主播拉大主播的流
    private LinearLayout audioCoverLayout;
    private CircleImageView avatarView;
    private TextView timeText;
    private WaveView audioWaveView;
    /**
     * Runs beauty and filter work on every camera texture; releasePusher releases and nulls it
     * only while linkMicConnected is still true.
     */
    private BeautyController videoProcessor;
    /**
     * The last CustomDialog shown (kick-out confirm or forced-offline notice), so dismissDialog
     * can close it.
     */
    private CustomDialog dialog;

    public LinkMicPlayMainManager(LivePlayerActivity activity) {
        this.activity = activity;
    }

    /**
     * The return type is inferred from the assignment target, so a wrong target type fails with
     * ClassCastException at the call site.
     */
    private <T extends View> T findView(int id) {
        return activity.findViewById(id);
    }

    private String getStringById(int res) {
        return activity.getString(res);
    }


    /**
     * Passed false while a request is pending and true again once it ends by timeout, cancel,
     * rejection or stop.
     */
    private void setActivityLinkMicState(boolean open) {
        activity.setLinkMicEnabled(open);
    }

    /**
     * Does nothing when the activity has no presenter yet.
     */
    private void setControllerEnabled(boolean enabled) {
        if (activity.getPresenter() != null) {
            activity.getPresenter().setControlsEnabled(enabled);
        }
    }

    /**
     * Must run before any push: startPushing, setPauseCover and releasePusher all work on the
     * pusher and config created here.
     */
    public void init() {
        initPusher();
    }

    /**
     * smallWindowLayout is the marker because inflateViews assigns it only after the stub has been
     * inflated.
     */
    private boolean isViewInflated() {
        return smallWindowLayout != null;
    }

    /**
     * Idempotent: the stub can be inflated only once, and the non-null smallWindowLayout skips the
     * block on later calls; every lookup has to follow stub.inflate() or it finds nothing.
     */
    private void inflateViews() {
        if (smallWindowLayout == null) {
            ViewStub stub = findView(R.id.link_mic_play_main_layout_stub);
            stub.inflate();
            answerConnectLayout = (AnswerConnectLayout) findView(R.id.answer_connect_layout);
            answerConnectLayout.setLinkMicCallback(this);
            smallVideoView = (TXCloudVideoView) findView(R.id.small_video_view);
            smallVideoView.disableLog(true);
            linkMicManagerLayout = (LinkMicPlayerMangerLayout) findView(R.id.link_mic_manager_layout);
            linkMicManagerLayout.setChildClickListener(activity);
            linkMicManagerLayout.setOnTouchListener(touchListener);
            smallWindowLayout = (RelativeLayout) findView(R.id.small_window_layout);
            loadingImage = (ImageView) findView(R.id.linkmic_loading);
            loadingBackground = (RelativeLayout) findView(R.id.linkmic_loading_bg);
            coverImage = (ImageView) findView(R.id.linkmic_bg_cover);
            audioCoverLayout = (LinearLayout) findView(R.id.audio_link_mic_cover_layout);
            audioWaveView = (WaveView) findView(R.id.audio_wave_view);
            avatarView = (CircleImageView) findView(R.id.link_mic_avatar);
            timeText = (TextView) findView(R.id.link_mic_time);
            // Both layouts take touch drags, so they are registered with the activity's view-pager
            // conflict list.
            activity.addViewPagerConflictView(answerConnectLayout);
            activity.addViewPagerConflictView(linkMicManagerLayout);
        }
    }

    /**
     * Builds the pusher once, loads a blurred cover for pauses and routes each camera texture
     * through the beauty processor.
     */
    private void initPusher() {
        pusher = new TXLivePusher(activity);
        pushConfig = new TXLivePushConfig();
        playListener = new LinkMicPlayListener();

        // With no avatar URL, null is passed on and setPauseCover replaces it with the default
        // avatar; otherwise a 480x480 blurred copy of the avatar arrives asynchronously.
        if (TextUtils.isEmpty(UserProfile.getInstance().getAvatarUrl())) {
            setPauseCover((Bitmap) null);
        } else {
            ImageLoader.loadTransformedBitmap(activity, UserProfile.getInstance().getAvatarUrl(), 480, 480,
                    new jp.wasabeef.glide.transformations.BlurTransformation(activity), new BitmapLoadCallback<Bitmap>() {
                @Override
                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                    setPauseCover(null);
                }

                @Override
                public void onResourceReady(Bitmap resource, com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> transition) {
                    setPauseCover(resource);
                }
            });
        }
        // Echo cancellation is on and hardware encoding is tried first; onPushEvent drops to
        // software encoding if it fails. The bitrate is fixed at 200 with auto-adjust off, and
        // audio is sampled at 48000 Hz.
        pushConfig.enableAEC(true);
        pushConfig.setHardwareAcceleration(1);
        pushConfig.setAudioSampleRate(48000);
        pushConfig.setVideoResolution(7);
        pushConfig.setVideoBitrate(200);
        pushConfig.setAutoAdjustBitrate(false);
        // Both beauty levels come from CommonUtils.divideByRatio(9, 100, 0); the third level is 0.
        pushConfig.setBeautyFilter(
                CommonUtils.divideByRatio(9, 100, 0),
                CommonUtils.divideByRatio(9, 100, 0),
                0);
        pushConfig.enableNearestIP(false);
        pushConfig.setTouchFocus(false);
        // Registers this object for push events before applying the config, so onPushEvent sees
        // every event of later pushes.
        pusher.setPushListener(this);
        pusher.setConfig(pushConfig);
        pusher.setMicVolume(2f);
        pusher.setVideoQuality(5, false, false);

        initVideoProcessor();
    }

    /**
     * A null bitmap falls back to the decoded default avatar; if decoding throws, the trace is
     * printed and null goes on to the pause layout.
     */
    private void setPauseCover(Bitmap resource) {
        if (resource == null) {
            try {
                resource = BitmapFactory.decodeResource(activity.getResources(), R.drawable.avatar_default);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The pause layout is looked up in the activity; if it is absent, no pause frame is set on
        // the pusher.
        LinkMicAudioPauseLayout pauseLayout = findView(R.id.link_mic_audio_pause_layout);
        if (pauseLayout != null) {
            pauseLayout.setPauseFrame(pusher, pushConfig, resource);
        }
    }


    /**
     * Skipped when no pusher exists; the processor wraps the same pusher it processes textures
     * for.
     */
    private void initVideoProcessor() {
        if (pusher != null) {
            videoProcessor = new BeautyController(pusher);
            pusher.setVideoProcessListener(new TXLivePusher.VideoCustomProcessListener() {
                @Override
                public int onTextureCustomProcess(int textureId, int width, int height) {
                    // Returns the processed texture id to push, or the camera texture unchanged
                    // once videoProcessor has been released and nulled.
                    if (videoProcessor != null) {
                        return videoProcessor.process(textureId, width, height);
                    }
                    return textureId;
                }

                @Override
                public void onTextureDestoryed() {
                    // When the pusher reports its textures destroyed, start() is called on the
                    // processor.
                    if (videoProcessor != null) {
                        videoProcessor.start();
                    }
                }

                @Override
                public void onDetectFacePoints(float[] floats) { }
            });
        }
    }

    /**
     * Drags the small window by the raw pointer delta between events. An up or cancel that ends
     * within touch slop of the down point counts as a tap and calls performClick, which
     * onButtonClick routes to toggleAdjustPanel. Example: down at (100,200) and up at (104,203)
     * with slop 8 is a tap. Returning true consumes every event, so performClick is the only way a
     * click reaches this layout.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            final int x = (int) event.getRawX();
            final int y = (int) event.getRawY();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    lastX = x;
                    lastY = y;
                    downX = x;
                    downY = y;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // lastX/lastY are updated after each move, so each delta is relative to the
                    // previous event rather than to the gesture start.
                    final int dx = x - lastX, dy = y - lastY;
                    moveSmallWindow(dx, dy);
                    lastX = x;
                    lastY = y;
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    int touchSlop = ViewConfiguration.get(LiveApplication.getInstance())
                            .getScaledTouchSlop();
                    if (Math.abs(x - downX) < touchSlop && Math.abs(y - downY) < touchSlop) {
                        linkMicManagerLayout.performClick();
                    }
                    break;
                default:
                    break;
            }
            return true;
        }
    };

    /**
     * Margins are measured from the end and bottom, so moving right shrinks the end margin in LTR
     * (rightMargin minus dx). In RTL on API 17+ the end is on the left, so dx is added instead.
     * Moving down shrinks the bottom margin.
     */
    private void moveSmallWindow(int dx, int dy) {
        if (smallWindowLayout == null) {
            return;
        }
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) smallWindowLayout.getLayoutParams();
        if (layoutParams == null) {
            return;
        }
        int endMargin;
        if (RtlHelper.isRtl() && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
            endMargin = layoutParams.getMarginEnd() + dx;
        } else {
            endMargin = layoutParams.rightMargin - dx;
        }
        int bottomMargin = layoutParams.bottomMargin - dy;
        // 边界保护
        if (endMargin > com.gau.go.gostaticsdk.f.b.c_3 - smallWindowLayout.getWidth() || endMargin <= 0
                || bottomMargin <= 0 || bottomMargin > com.gau.go.gostaticsdk.f.b.d - smallWindowLayout.getHeight()
                - DeviceInfo.getStatusBarHeight(LiveApplication.getInstance())) {
            return;
        }
        // Writes both rightMargin and marginEnd so the position holds whichever direction the
        // layout resolves.
        layoutParams.rightMargin = endMargin;
        RtlHelper.setMarginEndCompat(layoutParams, endMargin);
        layoutParams.bottomMargin = bottomMargin;
        smallWindowLayout.setLayoutParams(layoutParams);
    }

    /**
     * Returns false for ids it does not own so the activity can handle them; the camera event
     * records "0" when the toggle has just paused the camera.
     */
    public boolean onButtonClick(View view) {
        boolean handled = true;
        switch (view.getId()) {
            case R.id.link_mic_enable_cam:
                toggleCameraPause();
                EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("c000_connect_voice_cli")
                        .setValue(cameraPaused ? "0" : "1"));
                break;
            case R.id.btn_kick_out:
                showKickOutDialog();
                break;
            case R.id.link_mic_switch_cam:
                switchCamera();
                EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("c000_connect_lens_cli"));
                break;
            case R.id.link_mic_beauty:
                openBeauty();
                EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("c000_connect_beauty_cli"));
                break;
            case R.id.btn_linkmic:
                requestLinkMic();
                AfEvents.trackLinkmic(UserProfile.getInstance().getUserId());
                EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("c000_room_connect"));
                break;
            case R.id.link_mic_manager_layout:
                toggleAdjustPanel();
                break;
            default:
                handled = false;
                break;
        }
        return handled;
    }

    /**
     * Kept in the dialog field so dismissDialog can close it; confirming ends the link without the
     * interrupt toast.
     */
    private void showKickOutDialog() {
        dialog = new CustomDialog(activity);
        dialog.show();
        dialog.addTitleAndMessage((CharSequence) getStringById(R.string.live_remind),
                (CharSequence) getStringById(R.string.link_mic_sure_to_interrupt_connect));
        dialog.setCanceledOnTouchOutside(true);
        dialog.setPositiveButton(R.string.confirm, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopLinkMicWithNotice(false);
            }
        });
        dialog.setNegativeButton(R.string.cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    private void openBeauty() {
        activity.showBeautyLayout();
    }

    /**
     * Ignored until linkMicAllowed is set. The fans notice is built after the flag flips, so it
     * carries the new paused state. Pausing hides the camera view, puts the blurred avatar and
     * audio wave over the window and closes the beauty panel; resuming reverses this. Either way
     * the panel ends closed, with the kick-out button shown.
     */
    private void toggleCameraPause() {
        if (!linkMicAllowed) {
            return;
        }
        if (!cameraPaused) {
            cameraPaused = true;
            if (pusher != null) {
                pusher.pausePusher();
            }
            ChatRoomManager.getInstance().sendFansNotice(GsonUtils.toJson(new UserLinkMic(UserProfile.getInstance().getUserId(), cameraPaused)));
            ImageLoader.loadTransformedImage(activity, UserProfile.getInstance().getAvatarUrl(), new jp.wasabeef.glide.transformations.BlurTransformation(activity), coverImage);
            smallVideoView.setVisibility(View.GONE);
            activity.hideBeautyLayout();
            linkMicManagerLayout.setEnableCamBtnRes(false);
            loadingBackground.setVisibility(View.VISIBLE);
            loadingImage.setVisibility(View.GONE);
            coverImage.setVisibility(View.VISIBLE);
            audioCoverLayout.setVisibility(View.VISIBLE);
            audioWaveView.start();
        } else {
            cameraPaused = false;
            if (pusher != null) {
                pusher.resumePusher();
            }

            ChatRoomManager.getInstance().sendFansNotice(GsonUtils.toJson(new UserLinkMic(UserProfile.getInstance().getUserId(), cameraPaused)));
            smallVideoView.setVisibility(View.VISIBLE);
            linkMicManagerLayout.setEnableCamBtnRes(true);
            loadingBackground.setVisibility(View.GONE);
            loadingImage.setVisibility(View.GONE);
            coverImage.setVisibility(View.GONE);
            audioCoverLayout.setVisibility(View.GONE);
            audioWaveView.stop();
        }
        linkMicManagerLayout.hideControls();
        linkMicManagerLayout.setKickOutBtnVisibility(View.VISIBLE);
    }

    private void switchCamera() {
        // Only while connected, since the preview otherwise isn't running.
        if (activity.linkMicConnected && pusher != null) {
            pusher.switchCamera();
        }
    }

    /**
     * Visibility of the camera button serves as the panel's open state. While paused, the audio
     * cover is swapped with the controls: hidden when they open and shown again when they close.
     */
    private void toggleAdjustPanel() {
        if (!linkMicManagerLayout.isCamButtonVisible()) {
            linkMicManagerLayout.showControls(cameraPaused);
            linkMicManagerLayout.setKickOutBtnVisibility(View.GONE);
            if (cameraPaused) {
                audioCoverLayout.setVisibility(View.GONE);
            }
            EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("f000_connect_adjust_show"));
        } else {
            linkMicManagerLayout.hideControls();
            linkMicManagerLayout.setKickOutBtnVisibility(View.VISIBLE);
            if (cameraPaused) {
                audioCoverLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Entry point of a viewer request; after the checks it fetches the anchor's profile and the
     * flow continues in onLoaded. An empty anchor id stops it silently.
     */
    private void requestLinkMic() {
        if (!canRequestLinkMic()) {
            return;
        }
        String anchorId = activity.getAnchorId();
        if (!TextUtils.isEmpty(anchorId)) {
            UserApi.getUserInfo(anchorId, this);
        }
    }

    /**
     * Rejects a missing profile or one below level 5 with a toast. Otherwise it creates a
     * link-mic-only room in the current group; the result comes back to this object's onSuccess or
     * onError.
     */
    @Override
    public void onLoaded(com.cs.glive.app.live.bean.UserProfile userDetail) {
        if (userDetail == null || userDetail.getLevel() < 5) {
            ToastUtils.showToastRes(R.string.link_mic_user_not_over_level_five);
            return;
        }
        LogUtils.logDebug(TAG, "**********Step 1 : 开始请求连麦地址**********");
        LiveRoomApi.createRoom(new LiveRoomInfo.LiveRoomInfoBuilder(
                activity.getGroupId(), getStringById(R.string.connect), "", "")
                .setLinkMicEnabled(true).setUnionLiveEnabled(false).setSupportsUnion(false), this);
        requestingLinkMic = true;
    }

    /**
     * Stores the room's URLs and session, then asks the anchor how many viewers are requesting.
     * The reply arrives through onRequestCountResult; if none comes within 2000 ms, pullRunnable
     * assumes 0. The runnable is removed before posting so only one fallback is pending.
     */
    @Override
    public void onSuccess(LiveRoomInfo event) {
        LogUtils.logDebug(TAG, "**********Step 1 : 请求连麦地址成功!!!**********");
        LogUtils.logDebug(TAG, "连麦推流地址 = " + event.getPushUrl() + "|||" + " 拉流地址 = " + event.getPlayUrl());
        linkPushUrl = event.getPushUrl();
        linkPullUrl = event.getPlayUrl();
        linkPullUrlAlt = event.getAccelerateUrl();
        linkSessionId = event.getSessionId();

        LogUtils.logDebug(TAG, "**********Step 2 : 开始查询当前正在请求的人数**********");
        LiveC2CMsgManager.getInstance().sendRequestingNumber(activity.getAnchorId());
        activity.removeFromMain(pullRunnable);
        activity.postOnMainDelayed(pullRunnable, 2000);
        requestingLinkMic = false;
    }

    /**
     * Any room-creation error clears the request flags so a new request can pass
     * canRequestLinkMic; only LIVE_FORBIDDEN gets its own toast.
     */
    @Override
    public void onError(int errorStatus, String errorMsg, Object extenalData) {
        LogUtils.logDebug(TAG, "**********Step 1 : 请求连麦地址失败!!!**********");
        LogUtils.logDebug(TAG, "errorStatus = " + errorStatus + " ||| errorCode = " + errorMsg);
        switch (errorMsg) {
            case "LIVE_FORBIDDEN":
                ToastUtils.showToastRes(R.string.forbid_linkMic_live_tip);
                break;
            default:
                break;
        }
        activity.linkMicConnected = false;
        waitingForResponse = false;
        requestingLinkMic = false;
    }

    // 查询当前正在请求的人数
    private Runnable pullRunnable = new Runnable() {
        @Override
        public void run() {
            if (activity != null) {
                onRequestCountResult(activity.getAnchorId(), 0);
            }
        }
    };

    /**
     * Drops replies from a different anchor; an empty userId is accepted. The fallback runnable is
     * cancelled and the count shown in the request dialog only while the activity is still alive.
     */
    public void onRequestCountResult(String userId, int requestingNumber) {
        if (!TextUtils.isEmpty(userId) && !userId.equals(activity.getCurrentAnchorId())) {
            return;
        }
        LogUtils.logDebug(TAG, "**********Step 2 : 查询当前正在请求的人数成功!!!**********");
        LogUtils.logDebug(TAG, "requestingNumber = " + requestingNumber);
        if (!SystemHelper.isActivityAlive(activity)) {
            return;
        }
        activity.removeFromMain(pullRunnable);
        showRequestDialog(requestingNumber);
    }

    /**
     * Sends the invite and moves the UI into waiting mode: the small window shows blurred covers,
     * the waiting view shows the anchor avatar, and the link button and controls are disabled. A
     * 30000 ms timeout replaces any earlier one.
     */
    public void sendLinkMicRequest() {
        LogUtils.logDebug(TAG, "**********Step 3 : 开始发送连麦请求!!!**********");
        LiveC2CMsgManager.getInstance().sendLinkMicInvite(activity.getAnchorId(), "session_id_no_need", "play_url_no_need", activity.getGroupId());
        pendingFirstPlay = true;
        waitingForResponse = true;
        inflateViews();
        showSmallWindow();
        showWaitingView();
        setActivityLinkMicState(false);
        setControllerEnabled(false);
        activity.removeFromMain(timeoutRunnable);
        activity.postOnMainDelayed(timeoutRunnable, 30000);
    }

    // 一段时间后主播仍然没有回应，则主动断开请求
    private Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            if (waitingForResponse) {
                LogUtils.logDebug(TAG, "**********Step 3 : 主播无回应超时,取消连麦请求!!!**********");
                waitingForResponse = false;
                hideSmallWindow();
                hideWaitingView();
                setActivityLinkMicState(true);
                setControllerEnabled(true);
                dismissRequestDialog();
                ToastUtils.showToastRes(R.string.link_mic_no_response);
            }
        }
    };

    /**
     * Tells the anchor the request is withdrawn, restores the idle UI and cancels the pending
     * timeout.
     */
    public void cancelLinkMicRequest() {
        LogUtils.logDebug(TAG, "**********Step 3 : 取消连麦请求!!!**********");
        LiveC2CMsgManager.getInstance().sendLinkMicCommand(activity.getAnchorId(), getStringById(R.string.link_mic_interrupt_tips));
        waitingForResponse = false;
        hideSmallWindow();
        hideWaitingView();
        setActivityLinkMicState(true);
        setControllerEnabled(true);
        activity.removeFromMain(timeoutRunnable);
        ToastUtils.showToastRes(R.string.toast_connection_cancel_successfully);
    }

    /**
     * Ignored unless a request is pending and the sender is the current anchor (an empty sender
     * passes). Response 1 accepts and starts pushing, and 2 rejects with a reason toast. Any other
     * value only ends the waiting state and closes the dialog. An acceptance with an empty session
     * id returns before pushing.
     */
    public void onInviteResponse(String userId, int response, String peerSessionId, String peerPlayUrl) {
        if (!waitingForResponse) {
            return;
        }

        if (!TextUtils.isEmpty(userId) && !userId.equals(activity.getCurrentAnchorId())) {
            return;
        }
        waitingForResponse = false;
        dismissRequestDialog();
        // linkMicConnected is set before startPushing, because onPushEvent only notifies the
        // anchor on PUSH_BEGIN when it is true.
        if (1 == response) {
            LogUtils.logDebug(TAG, "**********Step 3 : 主播端接受了连麦请求!!!**********");
            this.peerSessionId = peerSessionId;
            this.peerPlayUrl = peerPlayUrl;
            LogUtils.logDebug(TAG, "小主播的推流地址：" + " = " + linkPushUrl);
            LogUtils.logDebug(TAG, "大主播的拉流地址：" + " = " + peerPlayUrl);
            if (TextUtils.isEmpty(this.peerSessionId)) {
                return;
            }
            if (!invitedByViewer) {
                ToastUtils.showToastRes(R.string.link_mic_anchor_agree_to_invitation);
            } else {
                ToastUtils.showToastRes(R.string.link_mic_viewer_agree_to_invitation);
                invitedByViewer = false;
            }
            activity.linkMicConnected = true;
            startPushing(linkPushUrl);
        } else if (2 == response) {
            LogUtils.logDebug(TAG, "**********Step 3 : 主播端拒绝了连麦请求!!!**********");
            rejectCount++;
            showRejectReason(peerSessionId);
            hideSmallWindow();
            hideWaitingView();
            setActivityLinkMicState(true);
            setControllerEnabled(true);
            activity.linkMicConnected = false;
        }
    }

    /**
     * On rejection the session id holds a reason code. An empty code means the anchor cancelled,
     * and unknown codes mean the anchor is already linked with someone. anchor_link_mic_switch_off
     * also clears anchorLinkMicEnabled, so later requests stop at canRequestLinkMic.
     */
    private void showRejectReason(String peerSessionId) {
        if (TextUtils.isEmpty(peerSessionId)) {
            ToastUtils.showToastRes(R.string.toast_connection_was_cancel);
        } else if (peerSessionId.equals("not_support_link_mic")) {
            ToastUtils.showToastRes(R.string.link_mic_anchor_not_support);
        } else if (peerSessionId.equals("anchor_link_mic_switch_off")) {
            activity.anchorLinkMicEnabled = false;
            if (activity.getLinkMicButton() != null) {
                activity.getLinkMicButton().setImageResource(R.drawable.ic_live_disconnect);
            }
            ToastUtils.showToastRes(R.string.anchor_link_mic_close_toast);
        } else {
            ToastUtils.showToastRes(R.string.link_mic_anchor_on_the_line);
        }
    }

    /**
     * The camera preview renders into the small window while pushing to the room URL. The loading
     * animation stays until onPushEvent reports the first frame.
     */
    private void startPushing(String linkPushUrl) {
        LogUtils.logDebug(TAG, "**********Step 4 : 小主播端开始推流!!!**********");
        activity.prepareLinkMicPush();
        if (smallVideoView != null) {
            smallVideoView.setVisibility(View.VISIBLE);
            smallVideoView.clearLog();
        }
        if (pusher != null) {
            pusher.startCameraPreview(smallVideoView);
            pusher.startPusher(linkPushUrl);
        }
        showPushLoading();
    }

    /**
     * Connection, camera and mic failures end the link with a toast. Encoder failures switch to
     * software encoding, and PUSH_BEGIN hands the anchor this viewer's stream.
     */
    @Override
    public void onPushEvent(int event, Bundle bundle) {
        LogUtils.logDebug(TAG, "onPushEvent = " + event + "||||" + "bundle = " + bundle.toString());
        switch (event) {
            case TXLiveConstants.PUSH_ERR_NET_DISCONNECT:
                showErrorAndStop(getStringById(R.string.link_mic_connect_failed));
                break;
            case TXLiveConstants.PUSH_ERR_OPEN_CAMERA_FAIL:
                showErrorAndStop(getStringById(R.string.link_mic_permission_access_camera_denied));
                break;
            case TXLiveConstants.PUSH_ERR_OPEN_MIC_FAIL:
                showErrorAndStop(getStringById(R.string.link_mic_permission_access_mic_denied));
                break;
            case TXLiveConstants.PUSH_WARNING_HW_ACCELERATION_FAIL:
            case TXLiveConstants.PUSH_ERR_VIDEO_ENCODE_FAIL:
                // 硬编失败时改用软编
                if (pusher != null && pushConfig != null) {
                    pushConfig.setHardwareAcceleration(0);// 软编
                    pusher.setConfig(pushConfig);
                }
                break;
            case TXLiveConstants.PUSH_EVT_FIRST_FRAME_AVAILABLE:
                hideLoading();
                break;
            case TXLiveConstants.PUSH_EVT_PUSH_BEGIN:
                if (activity.linkMicConnected) {
                    LogUtils.logDebug(TAG, "**********Step 4 : 小主播端推流成功, 向主播发送加入连麦的通知!!!**********");
                    // When the anchor privilege's play type is 5, the room's play URL is sent; for
                    // any other type the accelerated URL is sent.
                    String linkMicPushUrl = 5 == CommonConfig.anchorPrivileges.getLinkMicPlayType() ?
                            linkPullUrl : linkPullUrlAlt;
                    LiveC2CMsgManager.getInstance().sendLinkMicJoined(activity.getAnchorId(),
                            UserProfile.getInstance().getUserId(),
                            linkMicPushUrl, linkSessionId);
                    // The relay pull starts only while the activity's video is not already marked
                    // paused, and is marked paused right before starting.
                    if (!activity.videoPaused) {
                        activity.setVideoPaused(true);
                        startRelayPull();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Stops the CDN playback and plays the anchor's peer URL through the activity's link-mic
     * player, with the type derived from the URL. Nothing happens without that player; the
     * listener is recreated if missing.
     */
    private void startRelayPull() {
        LogUtils.logDebug(TAG, "**********Step 5 : 小主播端停止拉cdn流,开始拉加速流或者flv普通流!!!**********");
        if (activity.getLinkMicPlayer() != null) {
            if (playListener == null) {
                playListener = new LinkMicPlayListener();
            }
            activity.getLinkMicPlayer().setPlayListener(playListener);
            activity.stopCdnPlay();
            int playType = LiveHelper.getUrlType(peerPlayUrl);
            activity.getLinkMicPlayer().startPlay(peerPlayUrl, playType);
        }
    }

    /**
     * Checks run in order and stop at the first failure. The throttle comes first, so even refused
     * taps use it. Being connected, waiting or mid-request fails silently; the other failures
     * toast.
     */
    private boolean canRequestLinkMic() {
        if (!ActionThrottle.getInstance().tryAcquire()) {
            return false;
        }
        if (!activity.anchorLinkMicEnabled) {
            ToastUtils.showToast(getStringById(R.string.anchor_link_mic_close_toast));
            return false;
        }
        if (activity.linkMicConnected || waitingForResponse || requestingLinkMic) {
            return false;
        }
        if (rejectCount >= 2 || requestCount >= 2) {
            ToastUtils.showToastRes(R.string.link_mic_request_too_frequent);
            return false;
        }
        if (activity.getPresenter() != null && activity.getPresenter().isAnchorLinking()) {
            ToastUtils.showToastRes(R.string.link_mic_anchor_on_the_line);
            return false;
        }
        if (activity.unionMode) {
            ToastUtils.showToastRes(R.string.union_live_anchor_is_interacting);
            return false;
        }
        if (UserProfile.getInstance().getLevel() < 5) {
            ToastUtils.showToastRes(R.string.link_mic_limit_over_level_five);
            return false;
        }
        return true;
    }

    /**
     * Only acts while connected; after teardown the activity's normal playback is started again.
     */
    private void stopLinkMicWithNotice(boolean needToast) {
        if (!activity.linkMicConnected) {
            return;
        }
        if (needToast) {
            ToastUtils.showToastRes(R.string.link_mic_interrupt_tips);
        }
        stopLinkMic();
        activity.startPlayback();
    }

    /**
     * Tears down every part of a link whatever its stage: reports the play end, sends exit
     * messages only if connected, drops any pending timeout and hides the windows. The order
     * matters: releasePusher runs before linkMicConnected is cleared, because it frees the video
     * processor only while connected. The paused branch can touch views directly because
     * cameraPaused is only set after they exist.
     */
    public synchronized void stopLinkMic() {
        FirehoseReporter.reportPlayerWarning(TXLiveConstants.PLAY_EVT_PLAY_END, 1, activity.getLiveType(activity.getCurrentAnchorId()),
                2, linkPushUrl, serverIp, true, "");
        if (linkMicManagerLayout != null) {
            linkMicManagerLayout.setKickOutBtnVisibility(View.GONE);
            linkMicManagerLayout.hideControls();
            linkMicManagerLayout.setVisibility(View.GONE);
        }
        if (activity.linkMicConnected) {
            LiveC2CMsgManager.getInstance().sendLinkMicExit(activity.getAnchorId(), UserProfile.getInstance().getUserId());
            ChatRoomManager.getInstance().sendFlyBarrage(GsonUtils.toJson(new ConnectionState(false)));
        }
        if (waitingForResponse) {
            waitingForResponse = false;
            activity.removeFromMain(timeoutRunnable);
        }
        setActivityLinkMicState(true);
        setControllerEnabled(true);
        if (smallWindowLayout != null) {
            smallWindowLayout.setVisibility(View.GONE);
        }
        if (answerConnectLayout != null) {
            answerConnectLayout.setVisibility(View.GONE);
        }
        if (cameraPaused) {
            cameraPaused = false;
            linkMicManagerLayout.setEnableCamBtnRes(true);
            smallVideoView.setVisibility(View.GONE);
            loadingBackground.setVisibility(View.GONE);
            loadingImage.setVisibility(View.GONE);
            coverImage.setVisibility(View.GONE);
            audioCoverLayout.setVisibility(View.GONE);
            audioWaveView.stop();
        }
        setLinkMicAllowed(false);
        stopRemotePlayer();
        releasePusher();
        activity.linkMicConnected = false;
    }

    /**
     * Used while this viewer waits: shows the anchor's cropped avatar and the waiting tip, and
     * hides the accept and refuse buttons that an anchor invite would show.
     */
    private void showWaitingView() {
        if (answerConnectLayout == null) {
            return;
        }
        answerConnectLayout.setVisibility(View.VISIBLE);
        answerConnectLayout.progressBar.setVisibility(View.VISIBLE);
        answerConnectLayout.avatarView.setVisibility(View.VISIBLE);
        ImageLoader.loadCroppedImage(activity, activity.getAnchorAvatar(), R.drawable.avatar_default, answerConnectLayout.avatarView);
        answerConnectLayout.inviteTipsView.setVisibility(View.VISIBLE);
        answerConnectLayout.inviteTipsView.setText(R.string.link_mic_waiting_for_response);
        answerConnectLayout.acceptView.setVisibility(View.GONE);
        answerConnectLayout.refuseView.setVisibility(View.GONE);
        EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("f000_room_connect_state"));
    }

    private void hideWaitingView() {
        if (answerConnectLayout == null) {
            return;
        }
        answerConnectLayout.setVisibility(View.GONE);
        answerConnectLayout.progressBar.setVisibility(View.GONE);
        answerConnectLayout.avatarView.setVisibility(View.GONE);
        answerConnectLayout.inviteTipsView.setVisibility(View.GONE);
        answerConnectLayout.acceptView.setVisibility(View.GONE);
        answerConnectLayout.refuseView.setVisibility(View.GONE);
    }

    private void showRequestDialog(int requestingNumber) {
        requestDialog = LinkMicRequestDialog.showLinkMicRequest(activity.getFragmentManager(), requestingNumber);
    }

    /**
     * Dismisses only a dialog that is still attached to its fragment manager.
     */
    private void dismissRequestDialog() {
        if (requestDialog != null && requestDialog.isAdded()) {
            requestDialog.dismiss();
        }
    }

    /**
     * Needs inflateViews first, since the views are used without null checks. It shows the blurred
     * anchor avatar as the window background and this user's own avatar on the audio cover.
     */
    private void showSmallWindow() {
        smallWindowLayout.setVisibility(View.VISIBLE);
        loadingBackground.setVisibility(View.VISIBLE);
        coverImage.setVisibility(View.VISIBLE);
        ImageLoader.loadTransformedImage(activity, activity.getAnchorAvatar(), new jp.wasabeef.glide.transformations.BlurTransformation(activity), coverImage);
        ImageLoader.loadCroppedImage(activity, UserProfile.getInstance().getAvatarUrl(),
                R.drawable.avatar_default, avatarView);
    }

    /**
     * Same precondition as showSmallWindow: the views must already be inflated.
     */
    private void hideSmallWindow() {
        smallWindowLayout.setVisibility(View.GONE);
        loadingBackground.setVisibility(View.GONE);
        coverImage.setVisibility(View.GONE);
    }

    public void setLinkMicAllowed(boolean allowed) {
        linkMicAllowed = allowed;
    }

    /**
     * Also stops the loading animation, then stops the activity's link-mic player when one exists.
     */
    private void stopRemotePlayer() {
        if (activity.getLinkMicPlayer() != null) {
            hideLoading();
            activity.getLinkMicPlayer().stopPlay(true);
        }
    }

    /**
     * Stops the preview and push but keeps the pusher for later links. Once the processor has been
     * released here, later textures pass through onTextureCustomProcess unprocessed.
     */
    private void releasePusher() {
        if (pusher != null) {
            pusher.stopCameraPreview(true);
            pusher.stopPusher();
        }
        if (videoProcessor != null && activity.linkMicConnected) {
            videoProcessor.release();
            videoProcessor = null;
        }
    }

    /**
     * No-op before inflation. It replaces the waiting view with the small window, starts the frame
     * animation and shows the control layout.
     */
    private void showPushLoading() {
        if (!isViewInflated()) {
            return;
        }
        hideWaitingView();
        showSmallWindow();
        loadingImage.setVisibility(View.VISIBLE);
        loadingImage.setImageResource(R.drawable.live_loading_animation);
        AnimationDrawable playLoadingAnimationDrawable = (AnimationDrawable) loadingImage.getDrawable();
        if (playLoadingAnimationDrawable != null) {
            playLoadingAnimationDrawable.start();
        }
        linkMicManagerLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Called on the first pushed frame and in stopRemotePlayer; the animation is read back from
     * the image view so it can be stopped.
     */
    private void hideLoading() {
        if (!isViewInflated()) {
            return;
        }
        loadingBackground.setVisibility(View.GONE);
        loadingImage.setVisibility(View.GONE);
        AnimationDrawable playLoadingAnimationDrawable = (AnimationDrawable) loadingImage.getDrawable();
        if (playLoadingAnimationDrawable != null) {
            playLoadingAnimationDrawable.stop();
        }
    }

    /**
     * Only while connected. Each known reason code maps to its own text, while SWINDLE, OTHERS and
     * any unknown code share the generic one. The dialog has no cancel button, and confirming ends
     * the link.
     */
    public void showForceOffline(String type) {
        if (!activity.linkMicConnected) {
            return;
        }
        String liveInfo;
        Resources resources = activity.getResources();
        switch (type) {
            case "VIOLENCE":
                liveInfo = resources.getString(R.string.live_force_offline_violence);
                break;
            case "PORNOGRAPHIC":
                liveInfo = resources.getString(R.string.live_force_offline_pornographic);
                break;
            case "ADV":
                liveInfo = resources.getString(R.string.live_force_offline_adv);
                break;
            case "HARASS":
                liveInfo = resources.getString(R.string.live_force_offline_harass);
                break;
            case "SMOKING":
                liveInfo = resources.getString(R.string.live_force_offline_smoking);
                break;
            case "ZOMBIE_LIVE_ROOM":
                liveInfo = resources.getString(R.string.live_force_offline_zombie);
                break;
            case "SWINDLE":
                liveInfo = resources.getString(R.string.live_force_offline_others);
                break;
            case "OTHERS":
                liveInfo = resources.getString(R.string.live_force_offline_others);
                break;
            default:
                liveInfo = resources.getString(R.string.live_force_offline_others);
                break;
        }
        dialog = new CustomDialog(activity);
        dialog.show();
        dialog.addTitleAndMessage((CharSequence) getStringById(R.string.live_remind),
                (CharSequence) liveInfo);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setPositiveButton(R.string.confirm, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopLinkMicWithNotice(false);
            }
        });
        dialog.setNegativeVisibility(View.GONE);
    }

    /**
     * Closes whichever dialog was shown last, if any.
     */
    public void dismissDialog(String... pushStreamAnchorIds) {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Order matters: a pending request is withdrawn and an on-screen anchor invite declined while
     * state still says so, then stopLinkMic clears everything.
     */
    public void onDestroy() {
        if (smallVideoView != null) {
            smallVideoView.onDestroy();
        }
        if (waitingForResponse) {
            cancelLinkMicRequest();
        }
        if (answerConnectLayout != null && answerConnectLayout.getCurrentUserInfo() != null &&
                answerConnectLayout.avatarView.getVisibility() == View.VISIBLE) {
            answerConnectLayout.respond(false);
        }
        stopLinkMic();
    }

    /**
     * Negative durations are ignored. The text is only updated while connected and paused with the
     * timer visible, and the update is run on the UI thread.
     */
    public void updateLinkMicTime(final long linkMicDuration) {
        if (linkMicDuration < 0) {
            return;
        }
        if (activity.linkMicConnected && cameraPaused && timeText != null && timeText.getVisibility() == View.VISIBLE) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    timeText.setText(CommonUtils.formatDurationWithHours(linkMicDuration));
                }
            });
        }
    }

    /**
     * Inflates the stub on demand so callers always get the window container.
     */
    public ViewGroup getContainerView() {
        inflateViews();
        return smallWindowLayout;
    }

    /**
     * Shows the message itself, so the stop is called without its own toast.
     */
    private void showErrorAndStop(String errorString) {
        ToastUtils.showToast(errorString);
        stopLinkMicWithNotice(false);
    }

    /**
     * The viewer accepted an anchor invite. waitingForResponse is set first so onInviteResponse
     * passes its guard, and response 1 then pushes with the room and peer values stored by
     * pullCallback. The acceptance is sent to the anchor afterwards.
     */
    @Override
    public void onAccept(UserInfo userInfo) {
        waitingForResponse = true;
        invitedByViewer = true;
        onInviteResponse(userInfo.getUserId(), 1, peerSessionId, peerPlayUrl);
        LiveC2CMsgManager.getInstance().onLinkMicAccept(
                userInfo.getUserId(), 1, "session_id_no_need", "play_url_no_need");
    }

    /**
     * Declines an anchor invite unless the anchor already cancelled it. needResponse true sends
     * the timeout reason; false sends the rejected text.
     */
    @Override
    public void onRespond(UserInfo userInfo, boolean needResponse) {
        hideSmallWindow();
        setControllerEnabled(true);
        if (!invitationCancelled) {
            if (needResponse) {
                LiveC2CMsgManager.getInstance().onLinkMicAccept(
                        userInfo.getUserId(), 2, "waiting_time_out", "play_url_no_need");
            } else {
                LiveC2CMsgManager.getInstance().onLinkMicAccept(
                        userInfo.getUserId(), 2, getStringById(R.string.link_mic_invitation_been_rejected), "play_url_no_need");
            }
        }
        ToastUtils.showToastRes(R.string.toast_cancel_connection);
    }

    /**
     * Inflates first because the cancel can arrive before any window exists; the flag stops
     * onRespond from answering an invite the anchor has withdrawn.
     */
    public void onAnchorCancelled(String userId, String message) {
        inflateViews();
        invitationCancelled = true;
        hideSmallWindow();
        answerConnectLayout.setVisibility(View.GONE);
        setControllerEnabled(true);
        ToastUtils.showToastRes(R.string.link_mic_interrupt_tips);
    }

    /**
     * Declines invites from anyone but the current anchor, or from another group when the current
     * group id is non-empty. Otherwise it creates this viewer's own push room. Only after that
     * succeeds does it store the peer values and show the accept/decline layout with the inviter's
     * info.
     */
    public void onLinkMicInvite(final String userId, final String userInfoJson,
                                final String sessionId, final String playUrl, final String groupId) {
        EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("t000_room_connect_req"));
        String currentAnchorId = activity.getAnchorId();
        if (!TextUtils.isEmpty(userId) && !userId.equals(currentAnchorId)) {
            LiveC2CMsgManager.getInstance().onLinkMicAccept(
                    userId, 2, getStringById(R.string.link_mic_invitation_been_rejected), "play_url_no_need");
            return;
        }

        String currentGroupId = activity.getGroupId();
        if (!TextUtils.isEmpty(currentGroupId) &&
                !currentGroupId.equals(groupId)) {
            LiveC2CMsgManager.getInstance().onLinkMicAccept(
                    userId, 2, getStringById(R.string.link_mic_invitation_been_rejected), "");
            return;
        }

        inflateViews();
        pullCallback = new LiveRoomApi.CreateRoomCallback() {
            @Override
            public void onSuccess(LiveRoomInfo event) {
                String pushUrl = event.getPushUrl();
                linkPullUrl = event.getPlayUrl();
                linkPullUrlAlt = event.getAccelerateUrl();
                linkPushUrl = pushUrl;
                linkSessionId = event.getSessionId();
                peerSessionId = sessionId;
                peerPlayUrl = playUrl;
                invitationCancelled = false;
                showSmallWindow();
                UserInfo userInfo = GsonUtils.fromJson(userInfoJson, UserInfo.class);
                answerConnectLayout.setVisibility(View.VISIBLE);
                answerConnectLayout.showRequest(userInfo);
                setControllerEnabled(false);
                EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("f000_room_connect_dialog"));
            }

            @Override
            public void onError(int errorStatus, String errorMsg, Object extenalData) {
                LogUtils.logDebug(TAG, "拉取连麦推流地址失败，error=" + errorStatus);
                LiveC2CMsgManager.getInstance().onLinkMicAccept(
                        userId, 2, getStringById(R.string.link_mic_invitation_been_rejected), "play_url_no_need");
                // A failed room creation declines the invite, then clears the connection and
                // waiting flags as the request path does.
                switch (errorMsg) {
                    case "LIVE_FORBIDDEN":
                        ToastUtils.showToastRes(R.string.forbid_linkMic_live_tip);
                        break;
                    default:
                        break;
                }
                activity.linkMicConnected = false;
                waitingForResponse = false;
            }
        };
        LiveRoomApi.createRoom(new LiveRoomInfo.LiveRoomInfoBuilder(
                currentGroupId, getStringById(R.string.connect), "", "")
                .setLinkMicEnabled(true).setUnionLiveEnabled(false).setSupportsUnion(false), pullCallback);
    }

    /**
     * The same stop as kick-out, but with the interrupt toast.
     */
    public void interruptLinkMic() {
        stopLinkMicWithNotice(true);
    }

    /**
     * Before teardown, withdraws a pending request and declines an on-screen anchor invite, so the
     * anchor is not left waiting.
     */
    public void exitLinkMic() {
        String anchorId = activity.getAnchorId();
        if (waitingForResponse) {
            LiveC2CMsgManager.getInstance().sendLinkMicCommand(anchorId, getStringById(R.string.link_mic_interrupt_tips));
        }
        if (answerConnectLayout != null && answerConnectLayout.getCurrentUserInfo() != null &&
                answerConnectLayout.avatarView.getVisibility() == View.VISIBLE) {
            LiveC2CMsgManager.getInstance().onLinkMicAccept(
                    anchorId, 2, getStringById(R.string.link_mic_invitation_been_rejected), "play_url_no_need");
        }
        stopLinkMic();
    }

    // 处理滤镜
    @Override
    public void onFilterChanged(FilterItem filter) {
        // A no-op once the processor has been released.
        if (videoProcessor != null) {
            videoProcessor.applyEffect(filter);
        }
    }

    // 美颜的回调
    @Override
    public void onProgressChanged(int value, int type) {
        if (videoProcessor != null) {
            videoProcessor.setBeautyValue(value, type);
        }
    }

    // 获取存储的值
    @Override
    public int getProgress(int type) {
        // Reports 0 for every type when no processor exists.
        return videoProcessor != null ? videoProcessor.getBeautyValue(type) : 0;
    }

    /**
     * Periodic progress events are skipped; every other play event is sent with the push URL and
     * last server IP.
     */
    private void reportPushEvent(int event, Bundle param) {
        if (event != TXLiveConstants.PLAY_EVT_PLAY_PROGRESS) {
            FirehoseReporter.reportPlayerWarning(event, 1, activity.getLiveType(activity.getCurrentAnchorId()), 1,
                    linkPushUrl, serverIp, true, param.toString());
        }
    }

    /**
     * Link-mic text messages and notices need no handling here, so these callbacks are empty.
     */
    public void onLinkMicMessage(String userId, String message, String extra) { }

    @Override
    public void onStartTracking(int type) { }

    @Override
    public void onRequestFailed(int code, String message) { }

    public void onLinkMicNotice(String notification) { }

    @Override
    public void onNetStatus(Bundle status) { }

    /**
     * Listens to the anchor's stream played in place of the CDN. A disconnect or play end ends the
     * link. The first I-frame completes the connection: it updates the count tip, stops the
     * loading, shows kick-out and announces the link in the chat room.
     */
    private class LinkMicPlayListener implements ITXLivePlayListener {
        /**
         * @param event 播放事件，参看{@link com.tencent.rtmp.TXLiveConstants}中 PLAY_EVT_xxx 的定义，
         *              小于0的是错误事件，大于0的是信息事件
         */
        @Override
        public void onPlayEvent(int event, Bundle param) {
            LogUtils.logDebug(TAG, "onPlayEvent = " + event + "||||" + "bundle = " + param.toString());
            reportPushEvent(event, param);
            switch (event) {
                case TXLiveConstants.PLAY_ERR_NET_DISCONNECT:
                case TXLiveConstants.PLAY_EVT_PLAY_END:
                    LogUtils.logDebug(TAG, "event = " + event + "|||||主播的流拉取失败，结束连麦");
                    showErrorAndStop(getStringById(R.string.link_mic_interrupt_tips));
                    break;
                case TXLiveConstants.PLAY_EVT_RCV_FIRST_I_FRAME:
                    LogUtils.logDebug(TAG, "**********Step 5 : 小主播拉加速流成功!!!**********");
                    LogUtils.logDebug(TAG, "**********至此小主播端连麦基本上完成!!!**********");
                    if (activity.linkMicConnected) {
                        activity.getPresenter().updateNumberTip("LINK_MIC_COUNT");
                        activity.stopPlayLoading();
                        linkMicManagerLayout.setKickOutBtnVisibility(View.VISIBLE);
                        ChatRoomManager.getInstance().sendFlyBarrage(GsonUtils.toJson(new ConnectionState(true)));
                    }
                    // 只有首次连麦播放成功才计入连麦请求次数中
                    if (pendingFirstPlay) {
                        requestCount++;
                        pendingFirstPlay = false;
                    }
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onNetStatus(Bundle status) {
            // Stores the server IP used by later play warnings and reports net status along with
            // the push URL and anchor id.
            serverIp = status.getString("SERVER_IP");
            FirehoseReporter.reportPlayerNet(linkPushUrl, status, 1, activity.getLiveType(activity.getCurrentAnchorId()),
                    1, activity.getAnchorId());
        }
    }

}
