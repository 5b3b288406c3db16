/*
 * Drives one floating link-mic window. It binds the child views under rootView, owns a Tencent
 * live player that renders into videoView, and switches between loading, video and audio-only
 * looks. Player events reach it through LinkMicPlayListener, which calls showVideoView,
 * updateAudioState and stop. play uses the URL given to setPlayUrl. The window can be dragged by
 * its margins, a tap opens a viewer dialog, and ViewCallback tells the owner when playback starts
 * and stops.
 */
package com.cs.glive.app.live.bean.linkmic;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cs.glive.LiveApplication;
import com.cs.glive.R;
import com.cs.glive.activity.LivePlayerActivity;
import com.cs.glive.app.live.LiveHelper;
import com.cs.glive.app.live.LiveViewHost;
import com.cs.glive.app.live.bean.UserInfo;
import com.cs.glive.app.live.view.WaveView;
import com.cs.glive.common.level.UserProfile;
import com.cs.glive.dialog.ViewerInfoDialog;
import com.cs.glive.utils.DeviceInfo;
import com.cs.glive.utils.ImageLoader;
import com.cs.glive.utils.RtlHelper;
import com.cs.glive.view.CircleImageView;
import com.gau.go.gostaticsdk.util.ScreenUtil;
import com.tencent.rtmp.TXLivePlayConfig;
import com.tencent.rtmp.TXLivePlayer;
import com.tencent.rtmp.ui.TXCloudVideoView;

public class LinkMicViewHolder {

    /**
     * Called by LinkMicPlayListener on the first I-frame, and when playback ends or the network
     * drops.
     */
    public interface ViewCallback {
        void onPlaying(LinkMicViewHolder holder);

        void onStopped(LinkMicViewHolder holder);
    }

    public String playUrl;
    public String viewerId;
    /**
     * Set on the first I-frame. Until then, updateAudioState only records audioOnly and leaves the
     * views alone.
     */
    public boolean firstFrameReceived;
    public boolean audioOnly;
    public TXCloudVideoView videoView;
    public ViewGroup rootView;
    public ViewGroup loadingBg;
    public ImageView bgCover;
    public ImageView loadingImage;
    public ViewGroup audioCoverLayout;
    public WaveView waveView;
    public CircleImageView avatarView;
    public TextView timeView;
    private TXLivePlayer player;
    private TXLivePlayConfig playConfig;
    private Context context;
    /**
     * Last raw touch position, used to turn each move event into a delta.
     */
    private int lastX;
    private int lastY;
    /**
     * Position at ACTION_DOWN, used to tell a tap from a drag.
     */
    private int downX, downY;
    private UserInfo userInfo;

    private ViewCallback listener;

    /**
     * userInfo must not be null, because its user id is read first. initViews runs before
     * initPlayer so the player can be given videoView.
     */
    public LinkMicViewHolder(Context context, ViewGroup rootView, UserInfo userInfo) {
        this.context = context;
        this.rootView = rootView;
        this.viewerId = userInfo.getUserId();
        this.userInfo = userInfo;
        initViews();
        initPlayer();
    }

    private void initViews() {
        if (rootView != null) {
            videoView = (TXCloudVideoView) rootView.findViewById(R.id.small_video_view);
            loadingBg = (ViewGroup) rootView.findViewById(R.id.linkmic_loading_bg);
            bgCover = (ImageView) rootView.findViewById(R.id.linkmic_bg_cover);
            loadingImage = (ImageView) rootView.findViewById(R.id.linkmic_loading);
            audioCoverLayout = (ViewGroup) rootView.findViewById(R.id.audio_link_mic_cover_layout);
            waveView = (WaveView) rootView.findViewById(R.id.audio_wave_view);
            avatarView = (CircleImageView) rootView.findViewById(R.id.link_mic_avatar);
            timeView = (TextView) rootView.findViewById(R.id.link_mic_time);
            if (userInfo != null && !TextUtils.isEmpty(userInfo.getHeadPic())) {
                ImageLoader.loadTransformedImage(context, userInfo.getHeadPic(), new jp.wasabeef.glide.transformations.BlurTransformation(context), bgCover);
                ImageLoader.loadCroppedImage(context, userInfo.getHeadPic(), R.drawable.avatar_default, avatarView);
            }
            if (context instanceof LiveViewHost) {
                ((LiveViewHost) context).addViewPagerConflictView(rootView);
            }
            rootView.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    final int curX = (int) event.getRawX();
                    final int curY = (int) event.getRawY();

                    switch(event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            downX = lastX = curX;
                            downY = lastY = curY;
                            break;
                        case MotionEvent.ACTION_MOVE:
                            // Moves by the change since the last event. lastX and lastY update
                            // even when moveBy rejects the step, so a blocked step is dropped
                            // rather than saved up.
                            moveBy(curX - lastX, curY - lastY);
                            lastX = curX;
                            lastY = curY;
                            break;
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            final int scaleTouchSlop = ViewConfiguration.get(LiveApplication.getInstance()).getScaledTouchSlop();
                            // A gesture that ends within the system touch slop of where it began
                            // counts as a tap. For example, if the slop is 16 px, releasing 5 px
                            // away opens the viewer info.
                            if (Math.abs(curX - downX) < scaleTouchSlop && Math.abs(curY - downY) < scaleTouchSlop) {
                                showViewerInfo();
                            }
                            break;
                    }

                    // Consumes every event so the window keeps receiving the whole gesture.
                    return true;
                }
            });
        }
    }

    private void showViewerInfo() {
        if (!TextUtils.isEmpty(viewerId) && userInfo != null) {
            Bundle bundle = new Bundle();
            bundle.putString("args_anchor_id", LiveHelper.currentRoomId);
            bundle.putString("args_viewer_id", userInfo.getUserId());
            bundle.putString("args_viewer_name", userInfo.getDisplayName());
            bundle.putBoolean("args_viewer_is_anchor", UserProfile.getInstance().isCurrentUser(LiveHelper.currentRoomId));
            if (context instanceof LivePlayerActivity) {
                bundle.putBoolean("args_viewer_is_admin", ((LivePlayerActivity) context).isAdmin());
            }
            if (context instanceof Activity) {
                ViewerInfoDialog.newInstance(((Activity) context).getFragmentManager(), bundle);
            }
        }
    }

    // 设置 suface 位置
    private void moveBy(int x, int y) {
        if (rootView == null) return;

        // The cast assumes rootView sits in a RelativeLayout. The window is placed by its right
        // and bottom margins.
        final RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) rootView.getLayoutParams();
        if (lp == null) return;

        // Margins count from the right and bottom, so a finger moving right or down shrinks them.
        // For example, rightMargin 50 with x = 20 gives destX 30.
        final int destX = lp.rightMargin - x;
        final int destY = lp.bottomMargin - y;
        // If either axis would leave the allowed area, the whole move is skipped. Both margins
        // must stay above 0. The right margin may be at most the screen width minus the view
        // width. The bottom margin may be at most the screen height minus the view height and the
        // status bar.
        if (destX > ScreenUtil.screenWidth - rootView.getWidth() ||
                destX <= 0 ||
                destY <= 0 ||
                (destY > ScreenUtil.screenHeight - rootView.getHeight() - DeviceInfo.getStatusBarHeight(LiveApplication.getInstance()))) {
            return;
        }
        lp.rightMargin = destX;
        RtlHelper.setMarginEndCompat(lp, destX);
        lp.bottomMargin = destY;
        rootView.setLayoutParams(lp);
    }

    private void initPlayer() {
        if (player == null) {
            player = new TXLivePlayer(context);
            // 播放参数配置
            playConfig = new TXLivePlayConfig();
            playConfig.enableAEC(false);//关闭回音消除
            playConfig.setAutoAdjustCacheTime(true); // 自动调整缓冲时间
            // Min and max are equal, so the automatic cache time is pinned to one value.
            playConfig.setMinAutoAdjustCacheTime(1); // 最小自动设置时间
            playConfig.setMaxAutoAdjustCacheTime(1); // 最大自动设置时间
            playConfig.setEnableNearestIP(false); // 关闭nearestip
            player.setConfig(playConfig);

            player.enableHardwareDecode(true); //开启硬解
            // The listener holds this holder and drives its view changes. The player renders into
            // videoView, which initViews has already bound.
            player.setPlayListener(new LinkMicPlayListener(this));
            player.setPlayerView(videoView);
        }
    }

    /**
     * Drops the references to context, player, config and listener, and leaves the views
     * untouched. Afterwards play does nothing, and updateAudioState and showViewerInfo return
     * early because viewerId is null.
     */
    public void release() {
        context = null;
        viewerId = null;
        playUrl = null;
        player = null;
        playConfig = null;
        listener = null;
    }

    /**
     * An empty URL is ignored, keeping any URL set before.
     */
    public void setPlayUrl(String url) {
        if (TextUtils.isEmpty(url)) return;
        this.playUrl = url;
    }

    /**
     * Plays playUrl as a live FLV stream and shows the loading animation until LinkMicPlayListener
     * sees the first I-frame.
     */
    public void play() {
        if (player != null) {
            player.startPlay(playUrl, TXLivePlayer.PLAY_TYPE_LIVE_FLV);
            showLoading();
        }
    }

    /**
     * Hides the whole window and stops the loading animation. The play listener is removed before
     * stopPlay, so later player events no longer reach this holder.
     */
    public void stop(boolean clearLastFrame) {
        rootView.setVisibility(View.GONE);
        videoView.setVisibility(View.GONE);
        loadingBg.setVisibility(View.GONE);
        final AnimationDrawable drawable = (AnimationDrawable) loadingImage.getDrawable();
        if (drawable != null) drawable.stop();
        audioCoverLayout.setVisibility(View.GONE);
        if (player != null) {
            player.setPlayListener(null);
            player.stopPlay(clearLastFrame);
        }
    }

    public void showLoading() {
        rootView.setVisibility(View.VISIBLE);
        videoView.setVisibility(View.VISIBLE);
        loadingBg.setVisibility(View.VISIBLE);
        bgCover.setVisibility(View.VISIBLE);
        loadingImage.setVisibility(View.VISIBLE);
        loadingImage.setImageResource(R.drawable.live_loading_animation);
        final AnimationDrawable drawable = (AnimationDrawable) loadingImage.getDrawable();
        if (drawable != null) drawable.start();
    }

    public void showVideoView() {
        loadingBg.setVisibility(View.GONE);
        bgCover.setVisibility(View.GONE);
        loadingImage.setVisibility(View.GONE);
        videoView.setVisibility(View.VISIBLE);
        final AnimationDrawable drawable = (AnimationDrawable) loadingImage.getDrawable();
        if (drawable != null) drawable.stop();
    }

    public ViewCallback getListener() {
        return listener;
    }

    public void setListener(ViewCallback listener) {
        this.listener = listener;
    }

    public void updateAudioState(String id, boolean audioState) {
        // Updates for other viewers are ignored. audioOnly is stored even before the first frame,
        // so LinkMicPlayListener can choose the audio look when that frame arrives.
        if (TextUtils.isEmpty(viewerId) || !viewerId.equals(id)) return;
        audioOnly = audioState;
        if (!firstFrameReceived) return;

        // Audio-only hides the video and shows the blurred cover, the avatar layout and a running
        // wave. Otherwise the video returns and the wave stops. timeView is hidden here and not
        // shown again in the video branch.
        if (audioState) {
            videoView.setVisibility(View.GONE);
            loadingBg.setVisibility(View.VISIBLE);
            loadingImage.setVisibility(View.GONE);
            bgCover.setVisibility(View.VISIBLE);
            audioCoverLayout.setVisibility(View.VISIBLE);
            timeView.setVisibility(View.GONE);
            waveView.start();
        } else {
            videoView.setVisibility(View.VISIBLE);
            loadingBg.setVisibility(View.GONE);
            loadingImage.setVisibility(View.GONE);
            bgCover.setVisibility(View.GONE);
            audioCoverLayout.setVisibility(View.GONE);
            waveView.stop();
        }
    }

}
