/*
 * Shows another anchor's stream during a joint (union) live, playing it with a TXLivePlayer into a
 * TXCloudVideoView and overlaying that anchor's name and a close-or-follow button. Its behaviour
 * depends on the host context: inside LivePublisherActivity the button asks to end the union, and
 * inside LivePlayerActivity it follows the anchor once a profile lookup allows it. Callers set the
 * anchor with setUnionAnchorInfo and then call play(url), which creates the player lazily,
 * registers this view as play listener and starts the stream. A network disconnect shows a blurred
 * loading overlay and is passed to playWatcher, which calls back onRetry to restart after two
 * seconds or onErrorConfirmed to end or hide the union. stopPlay detaches the listener and UI
 * hooks, and release also drops the player and watcher.
 */
package com.cs.glive.app.live.view;

import android.animation.LayoutTransition;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cs.glive.R;
import com.cs.glive.api.FollowApi;
import com.cs.glive.api.UserApi;
import com.cs.glive.activity.LivePlayerActivity;
import com.cs.glive.activity.LivePublisherActivity;
import com.cs.glive.app.live.LiveHelper;
import com.cs.glive.app.live.LiveViewHost;
import com.cs.glive.app.live.bean.UnionLiveInfo;
import com.cs.glive.app.live.bean.UserInfo;
import com.cs.glive.app.live.bean.UserProfile;
import com.cs.glive.common.stats.EventTracker;
import com.cs.glive.dialog.ViewerInfoDialog;
import com.cs.glive.manager.LiveErrorController;
import com.cs.glive.utils.ActionThrottle;
import com.cs.glive.utils.DimenUtils;
import com.cs.glive.utils.ImageLoader;
import com.cs.glive.utils.LogUtils;
import com.cs.glive.utils.RtlHelper;
import com.cs.glive.utils.ToastUtils;
import com.cs.glive.view.dialog.CustomDialog;
import com.tencent.rtmp.ITXLivePlayListener;
import com.tencent.rtmp.TXLiveConstants;
import com.tencent.rtmp.TXLivePlayConfig;
import com.tencent.rtmp.TXLivePlayer;
import com.tencent.rtmp.ui.TXCloudVideoView;

import jp.wasabeef.glide.transformations.BlurTransformation;

public class UnionLivePlayerVideoLayout extends FrameLayout implements View.OnClickListener,
        LiveErrorController.ErrorCallback, ITXLivePlayListener {

    /**
     * Scale factor exposed to other code: 1.3 when DimenUtils reports a small screen, otherwise
     * 1.5.
     */
    public static final float sizeScale = DimenUtils.isSmallScreen() ? 1.3f : 1.5f;

    /**
     * Created on the first play() by initPlayer and set to null by release(), so restartPlay and
     * the delayed retry in onRetry both check it before use.
     */
    private TXLivePlayer player;
    private TXLivePlayConfig playConfig;

    private TXCloudVideoView videoView;
    private TextView anchorName;
    private ImageView closeOrFollowButton;

    private ViewGroup anchorInfoLayout;

    /**
     * anchorId is set by setUnionAnchorInfo and gates the relation lookup, following, the viewer
     * card and the id match in updateFollowStatus.
     */
    private String anchorId, anchorHeadPic;
    private String playUrl;
    private String livingRoomId;

    private UserApi.UserInfoCallback relationListener;
    private FollowApi.FollowListener followListener;
    /**
     * True from the moment a follow request is sent until either listener callback runs, so
     * repeated taps cannot send duplicate requests.
     */
    private boolean followInProgress;

    private ImageView blurBackground;
    private View loadingView;
    private ImageView loadingImage;

    /**
     * Reset on each play() so the publisher-side union enable in onPlayEvent runs at most once per
     * play session, even though the first I-frame event can arrive again after reconnects.
     */
    private boolean firstFrameShown;

    /**
     * Receives this view as its ErrorCallback; release() clears the callback and the field, and
     * onPlayEvent recreates it if a disconnect arrives while it is null.
     */
    private LiveErrorController playWatcher;

    private CustomDialog confirmDialog;

    /**
     * The host's type, LivePublisherActivity or LivePlayerActivity, selects the behaviour in
     * almost every method below.
     */
    private Context context;

    public UnionLivePlayerVideoLayout(Context context) {
        this(context, null);
    }

    public UnionLivePlayerVideoLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UnionLivePlayerVideoLayout(Context context, AttributeSet attrs, int defStyleArr) {
        super(context, attrs, defStyleArr);
        this.context = context;
        playWatcher = new LiveErrorController(this, 3);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Child views only exist once inflation has finished, so lookups in initViews would return
        // null any earlier.
        initViews();
    }

    @Override
    public void onClick(View v) {
        // One shared throttle covers both buttons, so a rapid second tap on either is dropped.
        if(!ActionThrottle.getInstance().tryAcquire()) {
            return;
        }
        switch (v.getId()) {
            case R.id.union_anchor_name:
                // When the host reports a view-pager conflict, the tap on the name is ignored
                // instead of opening the viewer card.
                if(context instanceof LiveViewHost && ((LiveViewHost) context).isViewPagerConflicted())
                    return;
                showViewerCard();
                if(context instanceof LivePlayerActivity) {
                    EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("c000_grouplive_head"));
                }
                break;
            case R.id.union_close_or_follow:
                // The publisher taps this to close the union; the tracked position is "1" while
                // the union is active and "2" otherwise.
                if(context instanceof LivePublisherActivity) {
                    showCloseConfirm();
                    boolean isActive = ((LivePublisherActivity) context).isUnionActive();
                    EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("c000_live_group_stop").setPosition(isActive ? "1" : "2"));
                } else {
                    followAnchor();
                    EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("c000_pk_follow_click"));
                }
                break;
        }
    }

    @Override
    public void onPlayEvent(int event, Bundle bundle) {
        LogUtils.logDebug("UnionLivePlayerVideoLayout", "onPlayEvent event = " + event + "||| bundle = " + bundle);
        switch (event) {
            case TXLiveConstants.PLAY_ERR_NET_DISCONNECT:
                showLoading();
                // stopPlay(false) keeps the last frame instead of clearing it, while the blurred
                // loading overlay is shown.
                player.stopPlay(false);
                if(playWatcher == null) {
                    playWatcher = new LiveErrorController(this, 3);
                }
                playWatcher.handleError();
                break;
            case TXLiveConstants.PLAY_EVT_RCV_FIRST_I_FRAME:
                if(!firstFrameShown) {
                    firstFrameShown = true;
                    // On the publisher side, the first decoded frame of an active union is what
                    // switches the union on in the activity.
                    if(context != null && context instanceof LivePublisherActivity
                            && ((LivePublisherActivity) context).isUnionActive()) {
                        ((LivePublisherActivity) context).setUnionEnabled(true);
                    }
                }
                hideLoading();
                if (playWatcher != null) {
                    // A frame arrived, so the watcher's error timer restarts from zero.
                    playWatcher.resetTimer();
                }
                break;
        }
    }

    @Override
    public void onNetStatus(Bundle bundle) {
        LogUtils.logDebug("UnionLivePlayerVideoLayout", "onNetStatus bundle = " + bundle);
    }

    private void initViews() {
        videoView = (TXCloudVideoView) findViewById(R.id.union_play_video_view);
        anchorInfoLayout = (ViewGroup) findViewById(R.id.union_anchor_info_layout);
        // The transition is only shortened to 150 ms if the layout already defines one, which
        // affects how the follow button's show and hide is animated.
        LayoutTransition layoutTransition = anchorInfoLayout.getLayoutTransition();
        if(layoutTransition != null) {
            layoutTransition.setDuration(150);
            anchorInfoLayout.setLayoutTransition(layoutTransition);
        }
        anchorName = (TextView) findViewById(R.id.union_anchor_name);
        anchorName.setOnClickListener(this);
        closeOrFollowButton = (ImageView) findViewById(R.id.union_close_or_follow);
        closeOrFollowButton.setOnClickListener(this);
        // Viewers start with the follow button hidden and the add icon preloaded;
        // registerRelationListener shows it later only if the profile says the anchor can be
        // followed.
        if(context instanceof LivePlayerActivity) {
            updateAnchorViews(true);
            closeOrFollowButton.setImageResource(R.drawable.ic_unite_add);
        }
        blurBackground = (ImageView) findViewById(R.id.player_blur_bg);
        loadingView = findViewById(R.id.live_loading);
        loadingImage = (ImageView) findViewById(R.id.loading_image);
    }

    /**
     * Both branches enable hardware decoding and turn off nearest-IP selection; setting the
     * minimum and maximum auto-adjust cache to the same value pins the cache there. The publisher
     * side gets echo cancellation and a 0.2 s cache, the viewer side no echo cancellation and a 1
     * s cache.
     */
    private void initPlayer() {
        if(context instanceof LivePublisherActivity) {
            player = new TXLivePlayer(context);
            player.setPlayerView(videoView);
            player.enableHardwareDecode(true);

            playConfig = new TXLivePlayConfig();
            playConfig.enableAEC(true);
            playConfig.setAutoAdjustCacheTime(true);
            playConfig.setMinAutoAdjustCacheTime(0.2f);
            playConfig.setMaxAutoAdjustCacheTime(0.2f);
            playConfig.setEnableNearestIP(false);
            player.setConfig(playConfig);
        } else {
            player = new TXLivePlayer(context);
            playConfig = new TXLivePlayConfig();
            playConfig.enableAEC(false);
            playConfig.setAutoAdjustCacheTime(true);
            playConfig.setMinAutoAdjustCacheTime(1.f);
            playConfig.setMaxAutoAdjustCacheTime(1.f);
            playConfig.setEnableNearestIP(false);
            player.setConfig(playConfig);
            player.enableHardwareDecode(true);
            player.setPlayerView(videoView);
        }
    }

    /**
     * Registers the name and the button with a LiveViewHost while playing; stopPlay calls
     * removePagerConflictViews to undo it, and other hosts skip both.
     */
    public void addPagerConflictViews() {
        if(context == null || !(context instanceof  LiveViewHost))
            return;
        ((LiveViewHost) context).addViewPagerConflictView(anchorName);
        ((LiveViewHost) context).addViewPagerConflictView(closeOrFollowButton);
    }

    public void removePagerConflictViews() {
        if(context == null || !(context instanceof  LiveViewHost))
            return;
        ((LiveViewHost) context).removeViewPagerConflictView(anchorName);
        ((LiveViewHost) context).removeViewPagerConflictView(closeOrFollowButton);
    }

    /**
     * A null argument leaves the previous anchor in place. An empty display name falls back to the
     * id, so a name of "" with id "123" shows "123".
     */
    public void setUnionAnchorInfo(UserInfo anchorInfo) {
        if(anchorInfo == null)
            return;
        anchorId = anchorInfo.getUserId();
        if(anchorName != null) {
            anchorName.setText(TextUtils.isEmpty(anchorInfo.getDisplayName()) ?
                    anchorId : anchorInfo.getDisplayName());
        }
        anchorHeadPic = anchorInfo.getHeadPic();
    }

    public void setUnionAnchorInfo(UnionLiveInfo unionLiveInfo) {
        if(unionLiveInfo == null)
            return;
        // The fourth UserInfo argument is passed as 0; the room id is kept for the viewer card
        // opened from LivePlayerActivity.
        setUnionAnchorInfo(new UserInfo(unionLiveInfo.getAnchorId(), unionLiveInfo.getAnchorName(),
                unionLiveInfo.getAnchorHeadPic(), 0));
        livingRoomId = unionLiveInfo.getRoomId();
    }

    /**
     * The blurred background is built from anchorHeadPic, so setUnionAnchorInfo should run first.
     * The cast assumes the loading resource is an AnimationDrawable.
     */
    public void showLoading() {
        blurBackground.setVisibility(View.VISIBLE);
        ImageLoader.loadTransformedImage(context, anchorHeadPic,
                new BlurTransformation(context), blurBackground);
        loadingView.setVisibility(View.VISIBLE);
        loadingImage.setImageResource(R.drawable.live_loading_animation);
        ((AnimationDrawable)loadingImage.getDrawable()).start();
    }

    public void hideLoading() {
        // Stops the animation only if it is running, so calling this twice, or before showLoading,
        // is harmless.
        AnimationDrawable animationDrawable = (AnimationDrawable) loadingImage.getDrawable();
        if(animationDrawable != null && animationDrawable.isRunning()) {
            animationDrawable.stop();
        }
        blurBackground.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
    }

    /**
     * An empty url is ignored. The follow button is hidden again until the relation lookup
     * answers, and the listener is attached before startPlay so the first events reach
     * onPlayEvent. The play type comes from the url through LiveHelper.getUrlType.
     */
    public void play(String url) {
        if(TextUtils.isEmpty(url))
            return;
        LogUtils.logDebug("UnionLivePlayerVideoLayout", "playUrl = " + url);
        playUrl = url;
        firstFrameShown = false;
        if(player == null) {
            initPlayer();
        }
        addPagerConflictViews();
        updateAnchorViews(true);
        registerRelationListener();
        player.setPlayListener(this);
        int playType = LiveHelper.getUrlType(url);
        player.startPlay(url, playType);
    }

    /**
     * The player object is kept for a later play(); detaching the listener stops further events
     * from reaching this view.
     */
    public void stopPlay(boolean clearLastFrame) {
        if(player != null) {
            player.stopPlay(clearLastFrame);
            player.setPlayListener(null);
        }
        updateAnchorViews(true);
        removePagerConflictViews();
        dismissConfirmDialog();
    }

    /**
     * Does nothing before the first play() or after release(), because the url is empty or the
     * player is null. Unlike play(), it keeps firstFrameShown and does not repeat the relation
     * lookup.
     */
    public void restartPlay() {
        if(TextUtils.isEmpty(playUrl))
            return;
        if(player != null) {
            showLoading();
            player.stopPlay(false);
            player.setPlayListener(this);
            int playType = LiveHelper.getUrlType(playUrl);
            player.startPlay(playUrl, playType);
        }
    }

    /**
     * stopPlay(true) clears the last frame. Because the player becomes null, a retry already
     * posted by onRetry finds it null and skips the restart.
     */
    public void release() {
        stopPlay(true);
        player = null;
        playConfig = null;
        if(playWatcher != null) {
            playWatcher.setCallback(null);
            playWatcher = null;
        }
        dismissConfirmDialog();
    }

    /**
     * Only applies to the anchor shown here: a true isFollowing hides the button, and a false one
     * shows it on the viewer side.
     */
    public void updateFollowStatus(String anchorId, boolean isFollowing) {
        if(TextUtils.isEmpty(anchorId) || !anchorId.equals(this.anchorId))
            return;
        updateAnchorViews(isFollowing);
    }

    /**
     * Does nothing on the publisher side. Hiding the button gives the name the wider margin (b.a
     * of 8 instead of 2), set as both the right margin and the RTL-aware end margin.
     */
    private void updateAnchorViews(boolean hideFollowButton) {
        if(context instanceof LivePublisherActivity)
            return;
        if(anchorName != null) {
            int margin = com.gau.go.gostaticsdk.f.b.a(hideFollowButton ? 8.0f : 2.0f);
            LinearLayout.LayoutParams params =
                    (LinearLayout.LayoutParams) anchorName.getLayoutParams();
            if(params != null) {
                params.rightMargin = margin;
                RtlHelper.setMarginEndCompat(params, margin);
                anchorName.setLayoutParams(params);
            }
        }
        if(closeOrFollowButton != null) {
            closeOrFollowButton.setVisibility(hideFollowButton ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Skipped on the publisher side and when no anchor is set. The callback is created once and
     * reused; the button appears only when the profile reports canFollow, and errors leave it
     * hidden.
     */
    private void registerRelationListener() {
        if(TextUtils.isEmpty(anchorId) || context instanceof LivePublisherActivity)
            return;
        if(relationListener == null) {
            relationListener = new UserApi.UserInfoCallback() {
                @Override
                public void onLoaded(UserProfile userProfile) {
                    if(userProfile.canFollow()) {
                        updateAnchorViews(false);
                    }
                }

                @Override
                public void onError(int code, String message) {

                }
            };
        }
        UserApi.getUserInfo(anchorId, relationListener);
    }

    /**
     * Only one request can run at a time. Success shows a toast and hides the button; failure
     * shows a toast and keeps it, and both clear followInProgress so the user can try again.
     */
    private void followAnchor() {
        if(TextUtils.isEmpty(anchorId) || followInProgress || context instanceof LivePublisherActivity)
            return;
        followInProgress = true;
        if(followListener == null) {
            followListener = new FollowApi.FollowListener() {
                @Override
                public void onFollowChanged(String userId, boolean isFollowing, boolean s) {
                    ToastUtils.showToastRes(R.string.toast_follow_success);
                    updateAnchorViews(true);
                    followInProgress = false;
                }

                @Override
                public void setRelativeFail(int code) {
                    ToastUtils.showToastRes(R.string.fail);
                    followInProgress = false;
                }
            };
        }
        FollowApi.setFollowing(true, anchorId, followListener);
    }

    /**
     * The room's anchor, LiveHelper.currentAnchorId, goes in as the anchor and the union anchor as
     * the viewer; is_anchor is true when the current user owns that room. Viewers also pass their
     * admin flag and the union anchor's room, and the publisher side marks both anchors as
     * watching each other.
     */
    private void showViewerCard() {
        if (TextUtils.isEmpty(anchorId)) {
            return;
        }
        if (context == null) {
            return;
        }
        Bundle args = new Bundle();
        args.putString("args_anchor_id", LiveHelper.currentAnchorId);
        args.putString("args_viewer_id", anchorId);
        args.putString("args_viewer_head_pic", anchorHeadPic);
        args.putBoolean("args_viewer_is_anchor", com.cs.glive.common.level.UserProfile.getInstance().isCurrentUser(LiveHelper.currentAnchorId));
        if(context instanceof LivePlayerActivity) {
            args.putBoolean("args_viewer_is_admin", ((LivePlayerActivity) context).isAdmin());
            args.putBoolean("args_viewer_is_living", true);
            args.putString("args_viewer_living_room_id", livingRoomId);
        } else {
            args.putBoolean("args_union_anchor_watch_each_other", true);
        }
        if (context instanceof Activity)
            ViewerInfoDialog.newInstance(((Activity) context).getFragmentManager(), args);
    }

    /**
     * Each call creates a new dialog and overwrites confirmDialog, so dismissConfirmDialog only
     * reaches the latest one. The positive button ends the union with reason
     * "union_finish_reason_close_btn" and tracks it; the negative button dismisses the dialog.
     */
    private void showCloseConfirm() {
        if (context == null) {
            return;
        }
        confirmDialog = new CustomDialog(context);
        confirmDialog.show();
        confirmDialog.addTitleAndMessage(context.getString(R.string.live_remind), context.getString(R.string.union_live_close_union_confirm_tips));
        confirmDialog.setCanceledOnTouchOutside(true);
        confirmDialog.setPositiveButton(R.string.union_live_close_union_confirm_disconnect, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (context instanceof LivePublisherActivity) {
                    ((LivePublisherActivity) context).forwardUnionFlag(true, "union_finish_reason_close_btn");
                    boolean isActive = ((LivePublisherActivity) context).isUnionActive();
                    EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("c000_group_dialog_dis").setPosition(isActive ? "1" : "2"));
                }
            }
        });
        confirmDialog.setNegativeButton(R.string.cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDialog.dismiss();
            }
        });
    }

    private void dismissConfirmDialog() {
        if(confirmDialog != null && confirmDialog.isShowing())
            confirmDialog.dismiss();
    }

    /**
     * After 2000 ms the stream restarts with a play type chosen by the host rather than by the
     * url: accelerated RTMP for the publisher, FLV for viewers. The restart is skipped if the
     * player was released or no url was ever played.
     */
    @Override
    public void onRetry(int remainRetry) {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if(player != null && !TextUtils.isEmpty(playUrl)) {
                    int playType = context instanceof LivePublisherActivity ? TXLivePlayer.PLAY_TYPE_LIVE_RTMP_ACC :
                            TXLivePlayer.PLAY_TYPE_LIVE_FLV;
                    player.startPlay(playUrl, playType);
                }
            }
        }, 2000);
    }

    @Override
    public void onErrorConfirmed(int remainRetry) {
        if(context instanceof LivePublisherActivity) {
            ((LivePublisherActivity) context).forwardUnionFlag(true, "union_finish_reason_play_error");
        } else if(context instanceof LivePlayerActivity) {
            ((LivePlayerActivity) context).hideUnionLive();
        }
    }

    public TXLivePlayer getUnionLivePlayer() {
        return player;
    }

    public ViewGroup getUnionAnchorInfoLayout() {
        return anchorInfoLayout;
    }
}
