/*
 * Stand-in: Tencent short-video SDK (LiteAV UGC) recorder, which no registry serves; a camera is a
 * device that is not rebuilt here. Recording is timed on the clock: each part from start or resume
 * to pause is written as a file, progress is reported every 100 ms on the main thread, and stop
 * joins the parts into the output video and writes the cover image.
 */
package com.tencent.ugc;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import com.tencent.rtmp.ui.TXCloudVideoView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class TXUGCRecord {
    private static TXUGCRecord instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final TXUGCPartsManager partsManager = new TXUGCPartsManager();
    private TXRecordCommon.ITXVideoRecordListener recordListener;
    private VideoCustomProcessListener processListener;
    private TXCloudVideoView previewView;
    private int minDuration;
    private int maxDuration;
    private int mFps = 20;
    private int recordSpeed = 2;
    private String videoPath;
    private String coverPath;
    private long partStart = -1;
    private String bgmPath;
    private boolean bgmPlaying;
    private boolean torchOn;
    private boolean frontCamera;
    private Bitmap filter;

    public interface VideoCustomProcessListener {
        int onTextureCustomProcess(int textureId, int width, int height);

        void onTextureDestroyed();

        void onDetectFacePoints(float[] points);
    }

    private final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            if (partStart < 0) {
                return;
            }
            long total = partsManager.getDuration() + current();
            if (recordListener != null) {
                recordListener.onRecordProgress(Math.min(total, maxDuration));
            }
            if (total >= maxDuration) {
                stopRecord();
            } else {
                handler.postDelayed(this, 100);
            }
        }
    };

    public static synchronized TXUGCRecord getInstance(Context context) {
        if (instance == null) {
            instance = new TXUGCRecord();
        }
        return instance;
    }

    public void setVideoRecordListener(TXRecordCommon.ITXVideoRecordListener listener) {
        recordListener = listener;
    }

    /**
     * The listener is stored but never called in this stub, whereas the SDK calls it for the
     * camera frames.
     */
    public void setVideoProcessListener(VideoCustomProcessListener listener) {
        processListener = listener;
    }

    /**
     * Orientation, rotation, aspect ratio and beauty settings are ignored in this stub, whereas
     * the SDK applies them to the preview and the recorded video.
     */
    public void setHomeOrientation(int orientation) {
    }

    public void setRenderRotation(int rotation) {
    }

    public void setAspectRatio(int ratio) {
    }

    public void setBeautyDepth(int style, int beauty, int white, int ruddy) {
    }

    /**
     * The filter is kept but never applied to the picture, unlike in the SDK.
     */
    public void setFilter(Bitmap bitmap) {
        filter = bitmap;
    }

    /**
     * The speed is kept, but part lengths follow the clock here, whereas the SDK's record speed
     * changes the pace of the recorded video.
     */
    public void setRecordSpeed(int speed) {
        recordSpeed = speed;
    }

    public void startCameraSimplePreview(TXRecordCommon.TXUGCSimpleConfig config, TXCloudVideoView view) {
        startPreview(config.minDuration, config.maxDuration, config.isFront, view);
    }

    public void startCameraCustomPreview(TXRecordCommon.TXUGCCustomConfig config, TXCloudVideoView view) {
        // Only the frame rate is kept, and nothing reads it. Resolution and bitrate do not shape
        // the output, which parts and the final video always write at 720 by 1280.
        mFps = config.videoFps;
        startPreview(config.minDuration, config.maxDuration, config.isFront, view);
    }

    private void startPreview(int min, int max, boolean front, TXCloudVideoView view) {
        minDuration = min;
        maxDuration = max;
        frontCamera = front;
        previewView = view;
        view.showVideoFrame(front ? 0xFF455A64 : 0xFF546E7A);
    }

    public void stopCameraPreview() {
        if (previewView != null) {
            previewView.clearVideoFrame();
        }
        previewView = null;
    }

    public void switchCamera(boolean isFront) {
        frontCamera = isFront;
    }

    /** The torch exists on the back camera only. */
    public boolean toggleTorch(boolean enable) {
        torchOn = enable && !frontCamera;
        return torchOn == enable;
    }

    /**
     * 0, or -1 while a part is recorded or parts wait for a resume, -2 for an empty path, -4
     * before the preview shows.
     */
    public int startRecord(String videoFilePath, String coverFilePath) {
        if (partStart >= 0 || (videoPath != null && !partsManager.getPartsPathList().isEmpty())) {
            return -1;
        }
        if (TextUtils.isEmpty(videoFilePath)) {
            return -2;
        }
        if (previewView == null) {
            return -4;
        }
        videoPath = videoFilePath;
        coverPath = coverFilePath;
        startPart();
        return 0;
    }

    public int pauseRecord() {
        if (partStart < 0) {
            return -1;
        }
        closePart();
        return 0;
    }

    public int resumeRecord() {
        if (videoPath == null || partStart >= 0) {
            return -1;
        }
        if (previewView == null) {
            return -4;
        }
        startPart();
        return 0;
    }

    /** Joins the parts into the video: retCode 0, or -1 when nothing was recorded. */
    public int stopRecord() {
        if (videoPath == null) {
            return -1;
        }
        if (partStart >= 0) {
            closePart();
        }
        TXRecordCommon.TXRecordResult result = new TXRecordCommon.TXRecordResult();
        result.videoPath = videoPath;
        result.coverPath = coverPath;
        long duration = partsManager.getDuration();
        if (duration <= 0 || !TXVideoInfoReader.write(videoPath, duration, 720, 1280)) {
            result.retCode = -1;
            result.descMsg = "nothing recorded";
        } else {
            writeCover(coverPath, duration);
            result.descMsg = "record ok";
        }
        videoPath = null;
        coverPath = null;
        final TXRecordCommon.TXRecordResult done = result;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (recordListener != null) {
                    recordListener.onRecordComplete(done);
                }
            }
        });
        return 0;
    }

    public TXUGCPartsManager getPartsManager() {
        return partsManager;
    }

    public int setBGM(String path) {
        if (path == null || !new File(path).isFile()) {
            bgmPath = null;
            return -1;
        }
        bgmPath = path;
        return 0;
    }

    /**
     * Start and end are ignored and no sound is played, whereas the SDK plays the music into the
     * recording.
     */
    public boolean playBGMFromTime(int start, int end) {
        bgmPlaying = bgmPath != null;
        return bgmPlaying;
    }

    public boolean pauseBGM() {
        bgmPlaying = false;
        return true;
    }

    public boolean resumeBGM() {
        bgmPlaying = bgmPath != null;
        return bgmPlaying;
    }

    public boolean stopBGM() {
        bgmPlaying = false;
        return true;
    }

    public void release() {
        handler.removeCallbacks(ticker);
        partStart = -1;
        videoPath = null;
        previewView = null;
        recordListener = null;
    }

    private long current() {
        return partStart < 0 ? 0 : SystemClock.uptimeMillis() - partStart;
    }

    private void startPart() {
        partStart = SystemClock.uptimeMillis();
        handler.postDelayed(ticker, 100);
    }

    private void closePart() {
        long length = Math.min(current(), maxDuration - partsManager.getDuration());
        partStart = -1;
        handler.removeCallbacks(ticker);
        String part = videoPath + ".part" + partsManager.getPartsPathList().size();
        if (length > 0 && TXVideoInfoReader.write(part, length, 720, 1280)) {
            partsManager.addPart(part, length);
        }
        final Bundle param = new Bundle();
        param.putString("EVT_MSG", "part closed");
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (recordListener != null) {
                    recordListener.onRecordEvent(TXRecordCommon.EVT_ID_PAUSE, param);
                }
            }
        });
    }

    private static void writeCover(String path, long duration) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        try (FileOutputStream out = new FileOutputStream(path)) {
            TXVideoInfoReader.frame(0, duration, 90, 160).compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException ignored) {
        }
    }
}
