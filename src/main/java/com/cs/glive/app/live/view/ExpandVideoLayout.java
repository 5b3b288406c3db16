/*
 * Plays a stream URL full-screen through TXLivePlayer into a LiveVideoView child, and can move to
 * a new URL by starting a second hidden player and view and swapping them in once the new stream
 * delivers its first I-frame. playWithType resolves the URL's play type through LiveHelper, then
 * either starts a switch play, when asked and already playing, or stops the current play and
 * starts the main player. isPlaying and playUrl describe the main player, and stopPlay clears
 * both. isVod and playListener are read when a play starts, so changing them affects only the next
 * start.
 */
package com.cs.glive.app.live.view;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.cs.glive.app.live.LiveHelper;
import com.cs.glive.utils.FirehoseReporter;
import com.cs.glive.utils.LogUtils;
import com.tencent.rtmp.ITXLivePlayListener;
import com.tencent.rtmp.TXLiveConstants;
import com.tencent.rtmp.TXLivePlayConfig;
import com.tencent.rtmp.TXLivePlayer;
import com.tencent.rtmp.ui.TXCloudVideoView;

/**
 * 占整个屏幕的视频显示控件
 */
public class ExpandVideoLayout extends FrameLayout {

    /**
     * Current URL; it starts empty, so the first call with any non-empty URL is never treated as a
     * repeat.
     */
    private String playUrl = "";

    /**
     * Play type from LiveHelper.getPlayType, passed to TXLivePlayer.startPlay; type 5 gets a
     * different config in initPlayer.
     */
    private int playType = 1;

    /**
     * 是否已开始播放
     */
    private boolean isPlaying = false;

    /**
     * Shared by main and switch players; created on the first initPlayer, so applyPlayConfig does
     * nothing before then.
     */
    protected TXLivePlayConfig playConfig;

    private ITXLivePlayListener playListener;

    private TXCloudVideoView videoView;

    private TXLivePlayer livePlayer;

    private boolean isVod = false;

    /**
     * Second view and player used while switching; after a successful switch they become the main
     * pair.
     */
    private TXCloudVideoView switchVideoView;

    private TXLivePlayer switchPlayer;

    public ExpandVideoLayout(Context context) {
        this(context, null);
    }

    public ExpandVideoLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExpandVideoLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        videoView = new LiveVideoView(context);
        addView(videoView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    public void setPlayListener(ITXLivePlayListener listener) {
        playListener = listener;
    }

    public int play(String playUrl, boolean mHWVideoDecode) {
        // -1 as play type keeps whatever type is resolved from the URL.
        int result = playWithType(playUrl, mHWVideoDecode, -1);
        LogUtils.logDebug("LivePlayerActivity", "start Play result " + result);
        return result;
    }

    public void setIsVod(boolean isVod) {
        this.isVod = isVod;
    }

    /**
     * Returns 2 when the URL and requested type match what is held, 3 when LiveHelper finds no
     * type for the URL, 4 when a switch play started, 1 when the main player started, and 0 when
     * starting failed; replaying the same URL with type -1 returns 2 without touching the player.
     */
    public int playWithType(String playUrl, boolean mHWVideoDecode, int playType) {
        int result = 0;

        LogUtils.logDebug("LivePlayerActivity", "start play url: " + playUrl + " needSwitch: " + mHWVideoDecode
                + " playType : " + playType);
        if (this.playUrl.equals(playUrl) && (playType == -1 || playType == this.playType)) {
            return 2;
        }
        // On success this stores the URL and its type in fields, which is where both start paths
        // read them from.
        boolean hasUrl = resolveUrlType(playUrl);
        // An explicit type overrides the resolved one, even when the URL is rejected just below.
        if (playType != -1) {
            this.playType = playType;
        }
        if (!hasUrl) {
            return 3;
        }
        // A switch happens only when hardware decode is asked for and a stream is already playing;
        // otherwise any old play is stopped first.
        boolean needSwitch = mHWVideoDecode && isPlaying;
        if (needSwitch) {
            boolean startSuc = startSwitchPlay();
            result = startSuc ? 4 : 0;
        } else {
            if (isPlaying) {
                stopPlay(true);
                // stopPlay empties playUrl, so it is set again before starting.
                this.playUrl = playUrl;
            }
            boolean startSuc = startLivePlay();
            result = startSuc ? 1 : 0;
        }
        return result;
    }

    public void startPlay() {
        // Restarts the held player with the held URL and type; does nothing before the first
        // player is created.
        if (livePlayer != null) {
            livePlayer.startPlay(playUrl, playType);
        }
    }

    public void stopPlay(boolean clearLastFrame) {
        // Acts only while playing; the listener is detached first so playListener gets no events
        // from this player after the stop.
        if (livePlayer != null && isPlaying) {
            livePlayer.setPlayListener(null);
            livePlayer.stopPlay(clearLastFrame);
            playUrl = "";
            isPlaying = false;
        }
    }

    public void setLogDisabled(boolean disabled) {
        if (videoView != null) {
            videoView.disableLog(disabled);
        }
        if (switchVideoView != null) {
            switchVideoView.disableLog(disabled);
        }
    }

    public void clearLogs() {
        if (videoView != null) {
            videoView.clearLog();
        }
        if (switchVideoView != null) {
            switchVideoView.clearLog();
        }
    }

    public void destroyViews() {
        if (videoView != null) {
            videoView.onDestroy();
        }
        if (switchVideoView != null) {
            switchVideoView.onDestroy();
        }
    }

    public TXLivePlayer getCurLivePlayer() {
        return livePlayer;
    }

    public void applyPlayConfig(boolean lowDelay) {
        if (livePlayer != null && playConfig != null) {
            // Both modes turn AEC off and enable auto cache; low delay fixes the cache at 1.0,
            // otherwise it ranges from 1.0 to 6.0.
            if (lowDelay) {
                playConfig.enableAEC(false);
                playConfig.setAutoAdjustCacheTime(true);
                playConfig.setMinAutoAdjustCacheTime(1.0f);
                playConfig.setMaxAutoAdjustCacheTime(1.0f);
            } else {
                playConfig.enableAEC(false);
                playConfig.setAutoAdjustCacheTime(true);
                playConfig.setMinAutoAdjustCacheTime(1.0f);
                playConfig.setMaxAutoAdjustCacheTime(6.0f);
            }
            livePlayer.setConfig(playConfig);
        }
    }

    private boolean resolveUrlType(String playUrl) {
        boolean result = false;
        int playType = LiveHelper.getPlayType(playUrl, isVod);
        // -1 from getPlayType means the URL is not playable here; the fields then keep their old
        // values.
        if (playType != -1) {
            this.playUrl = playUrl;
            this.playType = playType;
            result = true;
        }
        return result;
    }

    private boolean startLivePlay() {
        boolean success;

        // Creates or reuses the player and applies the config and view for the current playType.
        initPlayer();
        LogUtils.logDebug("LivePlayerActivity", "mPlayUrl = " + playUrl);
        livePlayer.setPlayListener(playListener);
        if (isVod) {
            // VOD play is set to start automatically.
            livePlayer.setAutoPlay(true);
        }
        int result = livePlayer.startPlay(playUrl, playType);
        // Any nonzero result pauses the view and stops play; -1 and other codes differ only in the
        // logged message.
        if (result != 0) {
            if (-1 == result) {
                LogUtils.logDebug("LivePlayerActivity", "非腾讯云链接，若要放开限制请联系腾讯云商务团队");
            } else {
                LogUtils.logDebug("LivePlayerActivity", "视频流播放失败，Error:");
            }
            if (videoView != null) {
                videoView.onPause();
            }
            stopPlay(true);
            success = false;
        } else {
            isPlaying = true;
            success = true;
        }
        LogUtils.logDebug("LivePlayerActivity", "Live Play is start url " + playUrl + " play type " + playType);
        return success;
    }

    private boolean startSwitchPlay() {
        boolean success = true;
        // The switch view is created once and reused; it is added to this layout on each switch.
        if (switchVideoView == null) {
            switchVideoView = new LiveVideoView(getContext());
        }
        addView(switchVideoView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        initSwitchPlayer();
        // A failed start detaches and stops only the switch player, so the main one keeps playing.
        if (switchPlayer.startPlay(playUrl, playType) != 0) {
            switchPlayer.setPlayListener(null);
            switchPlayer.stopPlay(true);
            success = false;
        }

        Log.d("LivePlayerActivity", "Live play switch result : " + success + " url : " + playUrl + " play type "
                + playType);
        return success;
    }

    private void initPlayer() {
        if (livePlayer == null) {
            livePlayer = new TXLivePlayer(getContext());
        }
        if (playConfig == null) {
            playConfig = new TXLivePlayConfig();
        }
        // Type 5 gets AEC, a fixed 0.2 cache, the nearest-IP option and hardware decode; other
        // types get a 1.0 to 6.0 auto cache with portrait full-fill rendering.
        if (playType == 5) {
            playConfig.enableAEC(true);
            playConfig.setAutoAdjustCacheTime(true);
            playConfig.setMinAutoAdjustCacheTime(0.2f);
            playConfig.setMaxAutoAdjustCacheTime(0.2f);
            playConfig.setEnableNearestIP(true);
            livePlayer.setConfig(playConfig);
            livePlayer.setPlayListener(playListener);
            livePlayer.setPlayerView(videoView);
            // 开启硬解码
            livePlayer.enableHardwareDecode(true);

        } else {
            playConfig.enableAEC(false);
            playConfig.setAutoAdjustCacheTime(true);
            playConfig.setMinAutoAdjustCacheTime(1.0f);
            playConfig.setMaxAutoAdjustCacheTime(6.0f);
            livePlayer.setConfig(playConfig);
            // 设置画面渲染方向
            livePlayer.setRenderRotation(TXLiveConstants.RENDER_ROTATION_PORTRAIT);
            // 设置画面渲染模式
            livePlayer.setRenderMode(TXLiveConstants.RENDER_MODE_FULL_FILL_SCREEN);
            livePlayer.setPlayListener(playListener);
            livePlayer.setPlayerView(videoView);
        }
    }

    private void initSwitchPlayer() {
        // A new switch player is built for each switch, and its view stays hidden until the first
        // I-frame arrives.
        switchPlayer = new TXLivePlayer(getContext());
        switchPlayer.setPlayerView(switchVideoView);
        switchVideoView.setVisibility(View.GONE);
        switchPlayer.setRenderRotation(TXLiveConstants.RENDER_ROTATION_PORTRAIT);
        switchPlayer.setRenderMode(TXLiveConstants.RENDER_MODE_FULL_FILL_SCREEN);
        switchPlayer.setPlayListener(new ITXLivePlayListener() {

            @Override
            public void onPlayEvent(int id, Bundle bundle) {
                switch (id) {
                    // Reports whether joining the new stream worked: a disconnect reports failure,
                    // the first I-frame success.
                    case TXLiveConstants.PLAY_ERR_NET_DISCONNECT:
                        FirehoseReporter.reportPlayerJoinLast(false);
                        break;
                    case TXLiveConstants.PLAY_EVT_RCV_FIRST_I_FRAME:
                        FirehoseReporter.reportPlayerJoinLast(true);
                        // On the first I-frame the new view is shown, the old player stopped, and
                        // the switch player becomes livePlayer with the caller's listener.
                        if (videoView != null) {
                            videoView.setVisibility(View.GONE);
                            switchVideoView.setVisibility(View.VISIBLE);

                            stopPlay(true);
                            // stopPlay just cleared isPlaying, so it is set back because the
                            // switched-in player is live.
                            isPlaying = true;
                            livePlayer = switchPlayer;
                            livePlayer.setPlayListener(playListener);

                            // 主从交换
                            TXCloudVideoView tmpView = videoView;
                            // The views swap roles so later calls act on the visible one; the old
                            // view is then detached, and startSwitchPlay adds it back as the next
                            // switch view.
                            videoView = switchVideoView;
                            switchVideoView = tmpView;
                            ((ViewGroup) switchVideoView.getParent()).removeView(switchVideoView);
                        }
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onNetStatus(Bundle bundle) {

            }
        });
        // The switch player uses the same config object as the main player, as last set by
        // initPlayer or applyPlayConfig.
        switchPlayer.setConfig(playConfig);
    }
}
