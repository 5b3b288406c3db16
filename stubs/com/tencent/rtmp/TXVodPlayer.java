/*
 * Stand-in: Tencent LiteAV video-on-demand player, which no registry serves; decoding and the
 * renderer are not rebuilt. startPlay reads the video (a local file, or a URL fetched with the
 * configured headers), then reports on the main thread what a player reports: the video size
 * (2009), the first frame (2003), the start (2004), progress each second (2005) and the end
 * (2006); a source that cannot be read gives -2301.
 */
package com.tencent.rtmp;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.ugc.TXVideoEditConstants;
import com.tencent.ugc.TXVideoInfoReader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class TXVodPlayer {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ITXVodPlayListener listener;
    private TXVodPlayConfig config;
    private TXCloudVideoView view;
    private boolean autoPlay = true;
    private int session;
    private long duration;
    private long position;
    private long startedAt = -1;

    private final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            if (startedAt < 0) {
                return;
            }
            long now = position + SystemClock.uptimeMillis() - startedAt;
            if (now >= duration) {
                startedAt = -1;
                position = duration;
                progress(duration);
                event(TXLiveConstants.PLAY_EVT_PLAY_END, "play end");
                return;
            }
            progress(now);
            handler.postDelayed(this, 1000);
        }
    };

    public TXVodPlayer(Context context) {
    }

    public void setPlayerView(TXCloudVideoView view) {
        this.view = view;
    }

    public void setVodListener(ITXVodPlayListener listener) {
        this.listener = listener;
    }

    public void setConfig(TXVodPlayConfig config) {
        this.config = config;
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    /**
     * Does nothing in this stub, whereas the SDK switches between hardware and software decoding.
     */
    public void enableHardwareDecode(boolean enable) {
    }

    /**
     * The rotation is ignored here, whereas the SDK rotates the picture it renders into the view.
     */
    public void setRenderRotation(int rotation) {
    }

    /**
     * The mode is ignored here, whereas the SDK fills or fits the picture to the view.
     */
    public void setRenderMode(int mode) {
    }

    /** 0 when the source is being opened, -1 for an empty one. */
    public int startPlay(final String url) {
        stopPlay(false);
        if (TextUtils.isEmpty(url)) {
            return -1;
        }
        final int current = ++session;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final TXVideoEditConstants.TXVideoInfo info = TXVideoInfoReader.getInstance().getVideoFileInfo(local(url));
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (current == session) {
                            opened(info);
                        }
                    }
                });
            }
        }, "TXVodPlayer").start();
        return 0;
    }

    public void pause() {
        if (startedAt >= 0) {
            position += SystemClock.uptimeMillis() - startedAt;
            startedAt = -1;
            handler.removeCallbacks(ticker);
        }
    }

    public void resume() {
        if (startedAt < 0 && duration > 0 && position < duration) {
            startedAt = SystemClock.uptimeMillis();
            handler.post(ticker);
        }
    }

    public int stopPlay(boolean clearLastFrame) {
        session++;
        startedAt = -1;
        position = 0;
        handler.removeCallbacks(ticker);
        if (clearLastFrame && view != null) {
            view.clearVideoFrame();
        }
        return 0;
    }

    public boolean isPlaying() {
        return startedAt >= 0;
    }

    private void opened(TXVideoEditConstants.TXVideoInfo info) {
        if (info == null) {
            event(TXLiveConstants.PLAY_ERR_NET_DISCONNECT, "the video could not be read");
            return;
        }
        duration = info.duration;
        Bundle size = new Bundle();
        size.putInt("EVT_PARAM1", info.width);
        size.putInt("EVT_PARAM2", info.height);
        send(2009, size);
        if (view != null) {
            view.showVideoFrame(0xFF37474F);
        }
        event(TXLiveConstants.PLAY_EVT_RCV_FIRST_I_FRAME, "first frame");
        if (autoPlay) {
            event(TXLiveConstants.PLAY_EVT_PLAY_BEGIN, "play begin");
            resume();
        }
    }

    /** A local path as it is, or the URL downloaded into the cache folder. */
    private String local(String url) {
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            return url.startsWith("file://") ? url.substring(7) : url;
        }
        try {
            // The whole file is downloaded before playback starts, whereas the SDK streams from
            // the network. The cache-count setting is never read here.
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            if (config != null && config.headers != null) {
                for (Map.Entry<String, String> header : config.headers.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            if (connection.getResponseCode() != 200) {
                return null;
            }
            String folder = config != null && config.cacheFolderPath != null
                    ? config.cacheFolderPath : System.getProperty("java.io.tmpdir");
            File file = new File(folder, "vod_" + Integer.toHexString(url.hashCode()));
            file.getParentFile().mkdirs();
            try (InputStream in = connection.getInputStream(); FileOutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            }
            return file.getPath();
        } catch (Exception e) {
            return null;
        }
    }

    private void progress(long now) {
        Bundle param = new Bundle();
        param.putInt("EVT_PLAY_DURATION_MS", (int) duration);
        param.putInt("EVT_PLAYABLE_DURATION_MS", (int) duration);
        param.putInt("EVT_PLAY_PROGRESS_MS", (int) now);
        send(TXLiveConstants.PLAY_EVT_PLAY_PROGRESS, param);
    }

    private void event(int code, String message) {
        Bundle param = new Bundle();
        param.putString("EVT_MSG", message);
        send(code, param);
    }

    private void send(int code, Bundle param) {
        if (listener != null) {
            listener.onPlayEvent(this, code, param);
        }
    }
}
