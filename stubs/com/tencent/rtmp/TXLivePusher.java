package com.tencent.rtmp;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.tencent.rtmp.ui.TXCloudVideoView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in: the pusher of the Tencent live SDK, a camera (or screen) and an encoder. It encodes
 * and sends nothing. The "camera" hands one texture a frame, at the configured frame rate, to the
 * custom process listener (where the app's beauty renderer runs) and shows the frame colour in the
 * preview view; startPusher checks the url and the camera and microphone permissions and reports
 * the push events the app waits for, then a net status every two seconds. A stream pushed here is
 * known by its name to the players of this process (TXLivePlayer), which end when it stops.
 */
public class TXLivePusher {

    public interface OnBGMNotify {
        void onBGMStart();

        void onBGMProgress(long progress, long duration);

        void onBGMComplete(int errCode);
    }

    public interface VideoCustomProcessListener {
        int onTextureCustomProcess(int textureId, int width, int height);

        void onDetectFacePoints(float[] points);

        void onTextureDestoryed();
    }

    static final Map<String, TXLivePusher> LIVE_STREAMS = new HashMap<>();
    static final List<String> ENDED_STREAMS = new ArrayList<>();

    private static final int FRONT_CAMERA_COLOR = Color.rgb(0x5d, 0x8a, 0x7a);
    private static final int BACK_CAMERA_COLOR = Color.rgb(0x4a, 0x62, 0x8c);
    private static final int SCREEN_COLOR = Color.rgb(0x60, 0x60, 0x60);

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private TXLivePushConfig config = new TXLivePushConfig();
    private ITXLivePushListener pushListener;
    private VideoCustomProcessListener processListener;
    private OnBGMNotify bgmNotify;
    private TXCloudVideoView previewView;
    private boolean capturing;
    private boolean screenCapture;
    private boolean frontCamera = true;
    private boolean pushing;
    private boolean paused;
    private String pushUrl;
    private String streamName;
    /**
     * Id 1 stands for no real GL texture or context, so a custom process listener that samples it
     * gets no camera image.
     */
    private final int cameraTexture = 1;
    private int frameCount;
    private int lastOutputTexture;
    private Bitmap filter;
    private int beautyStyle;
    private float exposure;
    private float micVolume = 1f;
    private float bgmVolume = 1f;
    private int renderRotation;
    private boolean bgmPlaying;
    private long bgmDuration;

    private final Runnable frameTask = new Runnable() {
        @Override
        public void run() {
            if (!capturing) {
                return;
            }
            renderFrame();
            handler.postDelayed(this, 1000L / Math.max(1, config.videoFPS));
        }
    };

    private final Runnable netStatusTask = new Runnable() {
        @Override
        public void run() {
            if (!pushing) {
                return;
            }
            Bundle status = new Bundle();
            status.putString(TXLiveConstants.NET_STATUS_SERVER_IP, Uri.parse(pushUrl).getHost());
            // The configured bitrate is reported, not a measured one; it drops to 0 only while
            // paused with flag bit 1 set, e.g. pauseFlag 3 gives 0 and pauseFlag 2 keeps 800.
            status.putInt(TXLiveConstants.NET_STATUS_VIDEO_BITRATE, paused && (config.pauseFlag & 1) != 0 ? 0 : config.videoBitrate);
            status.putInt(TXLiveConstants.NET_STATUS_VIDEO_FPS, capturing ? config.videoFPS : 0);
            if (pushListener != null) {
                pushListener.onNetStatus(status);
            }
            handler.postDelayed(this, 2000L);
        }
    };

    public TXLivePusher(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void setConfig(TXLivePushConfig config) {
        if (config != null) {
            this.config = config;
        }
    }

    public TXLivePushConfig getConfig() {
        return config;
    }

    public void setPushListener(ITXLivePushListener listener) {
        pushListener = listener;
    }

    public void setVideoProcessListener(VideoCustomProcessListener listener) {
        processListener = listener;
    }

    /** quality 1 is the standard anchor preset, 5 the small link-mic one. */
    public void setVideoQuality(int quality, boolean adjustBitrate, boolean adjustResolution) {
        // adjustResolution is ignored; only the auto-bitrate flag and a resolution index are set
        // (quality 5 gives 7, quality 2 gives 1).
        config.setAutoAdjustBitrate(adjustBitrate);
        config.setVideoResolution(quality == 5 ? 7 : quality - 1);
    }

    public void startCameraPreview(TXCloudVideoView view) {
        previewView = view;
        screenCapture = false;
        startCapture();
    }

    public void stopCameraPreview(boolean clearLastFrame) {
        if (clearLastFrame && previewView != null) {
            previewView.clearVideoFrame();
        }
        stopCapture();
    }

    public void startScreenCapture() {
        screenCapture = true;
        startCapture();
    }

    public void stopScreenCapture() {
        stopCapture();
    }

    public void switchCamera() {
        frontCamera = !frontCamera;
    }

    /**
     * Returns 0 when the push starts, -1 for an empty or non-rtmp url. A camera or microphone
     * without permission is reported as the SDK reports it, through the push listener.
     */
    public int startPusher(String url) {
        if (TextUtils.isEmpty(url) || !url.trim().toLowerCase().startsWith("rtmp://")) {
            return -1;
        }
        pushUrl = url.trim();
        streamName = streamName(pushUrl);
        if (capturing && !screenCapture && !granted(Manifest.permission.CAMERA)) {
            postPushEvent(TXLiveConstants.PUSH_ERR_OPEN_CAMERA_FAIL, "open camera failed");
            return 0;
        }
        if (!granted(Manifest.permission.RECORD_AUDIO)) {
            postPushEvent(TXLiveConstants.PUSH_ERR_OPEN_MIC_FAIL, "open microphone failed");
            return 0;
        }
        pushing = true;
        paused = false;
        LIVE_STREAMS.put(streamName, this);
        ENDED_STREAMS.remove(streamName);
        postPushEvent(TXLiveConstants.PUSH_EVT_CONNECT_SUCC, "connected to " + Uri.parse(pushUrl).getHost());
        postPushEvent(TXLiveConstants.PUSH_EVT_PUSH_BEGIN, "push begin");
        handler.removeCallbacks(netStatusTask);
        handler.postDelayed(netStatusTask, 2000L);
        return 0;
    }

    public void stopPusher() {
        handler.removeCallbacks(netStatusTask);
        if (pushing && LIVE_STREAMS.get(streamName) == this) {
            LIVE_STREAMS.remove(streamName);
            ENDED_STREAMS.add(streamName);
            TXLivePlayer.onStreamEnded(streamName);
        }
        pushing = false;
        paused = false;
    }

    /** While paused the stream carries the pause image (flag bit 1) and no sound (flag bit 2). */
    public void pausePusher() {
        // Only flips the flag: no pause image or silence is produced, and pauseImg is never read.
        paused = true;
    }

    public void resumePusher() {
        paused = false;
    }

    public boolean isPushing() {
        return pushing;
    }

    public void setFilter(Bitmap filter) {
        this.filter = filter;
    }

    public boolean setBeautyFilter(int style, int beauty, int whiteness, int ruddiness) {
        beautyStyle = style;
        config.setBeautyFilter(beauty, whiteness, ruddiness);
        return true;
    }

    public void setExposureCompensation(float value) {
        exposure = Math.max(-1f, Math.min(1f, value));
    }

    public void setRenderRotation(int rotation) {
        renderRotation = rotation;
    }

    public void setMicVolume(float volume) {
        // Volumes, exposure, filter and beauty style are only stored; nothing is mixed or drawn
        // with them.
        micVolume = volume;
    }

    public void setBGMNofify(OnBGMNotify notify) {
        bgmNotify = notify;
    }

    public void setBGMVolume(float volume) {
        bgmVolume = volume;
    }

    /** Plays a local music file into the stream: false when it does not exist. */
    public boolean playBGM(String path) {
        if (TextUtils.isEmpty(path) || !new File(path).isFile()) {
            return false;
        }
        handler.removeCallbacks(bgmEndTask);
        bgmPlaying = true;
        final long duration = durationOf(path);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (bgmNotify != null) {
                    bgmNotify.onBGMStart();
                }
            }
        });
        bgmDuration = duration;
        // No sound is played: a timer fires after the file's duration, progress is reported once
        // at the end instead of while playing, and a file whose duration can't be read (0 ms)
        // completes at once.
        handler.postDelayed(bgmEndTask, duration);
        return true;
    }

    public boolean stopBGM() {
        handler.removeCallbacks(bgmEndTask);
        boolean wasPlaying = bgmPlaying;
        bgmPlaying = false;
        return wasPlaying;
    }

    private final Runnable bgmEndTask = new Runnable() {
        @Override
        public void run() {
            bgmPlaying = false;
            if (bgmNotify != null) {
                bgmNotify.onBGMProgress(bgmDuration, bgmDuration);
                bgmNotify.onBGMComplete(0);
            }
        }
    };

    private static long durationOf(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String value = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return value == null ? 0L : Long.parseLong(value);
        } catch (RuntimeException e) {
            return 0L;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    private void startCapture() {
        capturing = true;
        handler.removeCallbacks(frameTask);
        handler.post(frameTask);
    }

    private void stopCapture() {
        if (!capturing) {
            return;
        }
        capturing = false;
        handler.removeCallbacks(frameTask);
        if (processListener != null) {
            processListener.onTextureDestoryed();
        }
    }

    private void renderFrame() {
        // The frame size is fixed at 540x960, or 960x540 when homeOrientation isn't 1, whatever
        // resolution is configured.
        boolean landscape = config.homeOrientation != 1;
        int width = landscape ? 960 : 540;
        int height = landscape ? 540 : 960;
        int texture = cameraTexture;
        if (processListener != null) {
            lastOutputTexture = processListener.onTextureCustomProcess(texture, width, height);
        } else {
            lastOutputTexture = texture;
        }
        frameCount++;
        if (frameCount == 1 && pushListener != null) {
            pushListener.onPushEvent(TXLiveConstants.PUSH_EVT_FIRST_FRAME_AVAILABLE, message("first frame"));
        }
        if (previewView != null && !screenCapture) {
            previewView.showVideoFrame(frontCamera ? FRONT_CAMERA_COLOR : BACK_CAMERA_COLOR);
        } else if (previewView != null) {
            previewView.showVideoFrame(SCREEN_COLOR);
        }
    }

    /** Frames handed to the custom process listener so far. */
    public int getFrameCount() {
        return frameCount;
    }

    private boolean granted(String permission) {
        return context.checkPermission(permission, android.os.Process.myPid(), android.os.Process.myUid())
                == PackageManager.PERMISSION_GRANTED;
    }

    private void postPushEvent(final int event, final String msg) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (pushListener != null) {
                    pushListener.onPushEvent(event, message(msg));
                }
            }
        });
    }

    private static Bundle message(String msg) {
        Bundle bundle = new Bundle();
        bundle.putString(TXLiveConstants.EVT_MSG, msg);
        return bundle;
    }

    /** The stream's name: the last path segment of a push or play url, without query or extension. */
    static String streamName(String url) {
        String path = Uri.parse(url).getPath();
        if (path == null) {
            return url;
        }
        String name = path.substring(path.lastIndexOf('/') + 1);
        int dot = name.indexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }
}
