package com.tencent.rtmp;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.tencent.rtmp.ui.TXCloudVideoView;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in: the live player of the Tencent live SDK, a decoder and a renderer. It decodes
 * nothing: startPlay checks the url against the play type and reports the events the app waits for
 * (connected, first frame, begin), and its view shows the frame colour. A stream that a pusher of
 * this process stops ends its players with PLAY_EVT_PLAY_END; a stream that stopped here before
 * the play starts fails with PLAY_ERR_NET_DISCONNECT.
 */
public class TXLivePlayer {
    public static final int PLAY_TYPE_LIVE_RTMP = 0;
    public static final int PLAY_TYPE_LIVE_FLV = 1;
    public static final int PLAY_TYPE_VOD_FLV = 2;
    public static final int PLAY_TYPE_VOD_HLS = 3;
    public static final int PLAY_TYPE_VOD_MP4 = 4;
    public static final int PLAY_TYPE_LIVE_RTMP_ACC = 5;
    public static final int PLAY_TYPE_LOCAL_VIDEO = 6;

    private static final int VIDEO_COLOR = Color.rgb(0x6a, 0x55, 0x8c);
    private static final List<TXLivePlayer> PLAYING = new ArrayList<>();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private TXCloudVideoView playerView;
    private ITXLivePlayListener playListener;
    private TXLivePlayConfig config = new TXLivePlayConfig();
    private boolean hardwareDecode;
    private boolean autoPlay = true;
    private int renderMode;
    /**
     * The render mode and rotation are only stored; the view shows the same frame colour whichever
     * mode or rotation is set.
     */
    private int renderRotation;
    private String streamName;
    private boolean playing;
    private boolean paused;
    private int position;

    public TXLivePlayer(Context context) {
    }

    public void setPlayerView(TXCloudVideoView view) {
        playerView = view;
    }

    public void setPlayListener(ITXLivePlayListener listener) {
        playListener = listener;
    }

    public void setConfig(TXLivePlayConfig config) {
        if (config != null) {
            this.config = config;
        }
    }

    public boolean enableHardwareDecode(boolean enable) {
        hardwareDecode = enable;
        return true;
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public void setRenderMode(int mode) {
        renderMode = mode;
    }

    public void setRenderRotation(int rotation) {
        renderRotation = rotation;
    }

    /** Returns 0 when the play starts, -1 for an empty url, -2 for a url that the type can't play. */
    public int startPlay(String url, int type) {
        if (TextUtils.isEmpty(url)) {
            return -1;
        }
        String lower = url.trim().toLowerCase();
        boolean rtmp = lower.startsWith("rtmp://");
        boolean http = lower.startsWith("http://") || lower.startsWith("https://");
        if ((type == PLAY_TYPE_LIVE_RTMP || type == PLAY_TYPE_LIVE_RTMP_ACC) && !rtmp
                || (type >= PLAY_TYPE_LIVE_FLV && type <= PLAY_TYPE_VOD_MP4) && !http
                || type == PLAY_TYPE_LOCAL_VIDEO && (rtmp || http)) {
            return -2;
        }
        stopPlay(false);
        streamName = TXLivePusher.streamName(url.trim());
        playing = true;
        paused = !autoPlay;
        position = 0;
        PLAYING.add(this);
        if (TXLivePusher.ENDED_STREAMS.contains(streamName) && !TXLivePusher.LIVE_STREAMS.containsKey(streamName)) {
            post(TXLiveConstants.PLAY_ERR_NET_DISCONNECT, "stream not found");
            return 0;
        }
        // No server is contacted: these three events are queued on the main looper at once,
        // whatever the url's host, and the SDK's progress and net status reports never follow.
        post(TXLiveConstants.PLAY_EVT_CONNECT_SUCC, "connected");
        post(TXLiveConstants.PLAY_EVT_RCV_FIRST_I_FRAME, "first frame");
        post(TXLiveConstants.PLAY_EVT_PLAY_BEGIN, "play begin");
        return 0;
    }

    public int stopPlay(boolean clearLastFrame) {
        handler.removeCallbacksAndMessages(null);
        PLAYING.remove(this);
        playing = false;
        if (clearLastFrame && playerView != null) {
            playerView.clearVideoFrame();
        }
        return 0;
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    /**
     * Only records the value, clamped at 0; nothing moves, and no PLAY_EVT_PLAY_PROGRESS is ever
     * sent, which the SDK sends while a file plays.
     */
    public int seek(int seconds) {
        position = Math.max(0, seconds);
        return 0;
    }

    public boolean isPlaying() {
        return playing && !paused;
    }

    static void onStreamEnded(String name) {
        for (TXLivePlayer player : new ArrayList<>(PLAYING)) {
            if (name != null && name.equals(player.streamName)) {
                player.post(TXLiveConstants.PLAY_EVT_PLAY_END, "stream ended");
            }
        }
    }

    private void post(final int event, final String msg) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (event == TXLiveConstants.PLAY_EVT_RCV_FIRST_I_FRAME && playerView != null) {
                    playerView.showVideoFrame(VIDEO_COLOR);
                }
                if (event < 0 || event == TXLiveConstants.PLAY_EVT_PLAY_END) {
                    PLAYING.remove(TXLivePlayer.this);
                    playing = false;
                }
                if (playListener != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString(TXLiveConstants.EVT_MSG, msg);
                    playListener.onPlayEvent(event, bundle);
                }
            }
        });
    }
}
