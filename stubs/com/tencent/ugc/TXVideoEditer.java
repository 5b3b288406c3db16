/*
 * Stand-in: Tencent short-video SDK (LiteAV UGC) editor, which no registry serves; the video
 * renderer is not rebuilt. It reads the source file's length, makes thumbnails, plays a preview
 * range on the clock (progress every 100 ms on the main thread), keeps the cut range, music,
 * filter and effects, and generation writes the output file of the cut length.
 */
package com.tencent.ugc;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.List;

public class TXVideoEditer {
    public interface TXVideoProcessListener {
        void onProcessProgress(float progress);

        void onProcessComplete(TXVideoEditConstants.TXGenerateResult result);
    }

    public interface TXThumbnailListener {
        void onThumbnail(int index, long timeMs, Bitmap bitmap);
    }

    public interface TXVideoGenerateListener {
        void onGenerateProgress(float progress);

        void onGenerateComplete(TXVideoEditConstants.TXGenerateResult result);
    }

    public interface TXVideoPreviewListener {
        void onPreviewProgress(int time);

        void onPreviewFinished();
    }

    /** Time effects: none, reverse, repeat a stretch, slow motion. */
    public static final int TIME_EFFECT_NONE = 0;
    public static final int TIME_EFFECT_REVERSE = 1;
    public static final int TIME_EFFECT_REPEAT = 2;
    public static final int TIME_EFFECT_SLOW = 3;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private TXVideoEditConstants.TXVideoInfo info;
    private String videoPath;
    private TXVideoProcessListener processListener;
    private TXThumbnailListener thumbnailListener;
    private TXVideoGenerateListener generateListener;
    private TXVideoPreviewListener previewListener;
    private TXVideoEditConstants.TXThumbnail thumbnail;
    private TXVideoEditConstants.TXPreviewParam previewParam;
    private final List<long[]> effects = new ArrayList<>();
    private long cutStart;
    private long cutEnd = -1;
    private String bgmPath;
    private long bgmStart;
    private long bgmEnd;
    private Bitmap filter;
    private int timeEffect;
    private long timeEffectAt;
    private long playFrom;
    private long playTo;
    private long playStartedAt = -1;
    private long pausedAt = -1;
    private boolean cancelled;

    private final Runnable previewTicker = new Runnable() {
        @Override
        public void run() {
            if (playStartedAt < 0) {
                return;
            }
            long position = playFrom + SystemClock.uptimeMillis() - playStartedAt;
            if (position >= playTo) {
                playStartedAt = -1;
                if (previewListener != null) {
                    previewListener.onPreviewProgress((int) playTo);
                    previewListener.onPreviewFinished();
                }
                return;
            }
            if (previewListener != null) {
                previewListener.onPreviewProgress((int) position);
            }
            handler.postDelayed(this, 100);
        }
    };

    public TXVideoEditer(Context context) {
    }

    /** 0, or -1 when the file holds no readable video. */
    public int setVideoPath(String path) {
        videoPath = path;
        info = TXVideoInfoReader.getInstance().getVideoFileInfo(path);
        return info == null ? -1 : 0;
    }

    public void setVideoProcessListener(TXVideoProcessListener listener) {
        processListener = listener;
    }

    public void setThumbnail(TXVideoEditConstants.TXThumbnail thumbnail) {
        this.thumbnail = thumbnail;
    }

    public void setThumbnailListener(TXThumbnailListener listener) {
        thumbnailListener = listener;
    }

    public void setVideoGenerateListener(TXVideoGenerateListener listener) {
        generateListener = listener;
    }

    public void setTXVideoPreviewListener(TXVideoPreviewListener listener) {
        previewListener = listener;
    }

    /** Decodes the source once: progress, one thumbnail per step of the asked count, then the result. */
    public void processVideo() {
        cancelled = false;
        final int count = thumbnail == null ? 0 : thumbnail.count;
        final long duration = info == null ? 0 : info.duration;
        for (int i = 0; i < count; i++) {
            final int index = i;
            final long timeMs = duration * i / count;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (cancelled) {
                        return;
                    }
                    if (thumbnailListener != null) {
                        thumbnailListener.onThumbnail(index, timeMs,
                                TXVideoInfoReader.frame(timeMs, duration, thumbnail.width, thumbnail.height));
                    }
                    if (processListener != null) {
                        processListener.onProcessProgress((index + 1) / (float) count);
                    }
                }
            });
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!cancelled && processListener != null) {
                    processListener.onProcessComplete(result(info != null, "process"));
                }
            }
        });
    }

    public void initWithPreview(TXVideoEditConstants.TXPreviewParam param) {
        previewParam = param;
    }

    /**
     * The range is only timed on the clock here, and nothing is drawn into the preview view,
     * unlike in the SDK.
     */
    public void startPlayFromTime(long from, long to) {
        handler.removeCallbacks(previewTicker);
        playFrom = Math.max(0, from);
        playTo = to;
        pausedAt = -1;
        playStartedAt = SystemClock.uptimeMillis();
        handler.post(previewTicker);
    }

    public void pausePlay() {
        if (playStartedAt >= 0) {
            pausedAt = playFrom + SystemClock.uptimeMillis() - playStartedAt;
            playStartedAt = -1;
            handler.removeCallbacks(previewTicker);
        }
    }

    public void resumePlay() {
        if (pausedAt >= 0) {
            playFrom = pausedAt;
            pausedAt = -1;
            playStartedAt = SystemClock.uptimeMillis();
            handler.post(previewTicker);
        }
    }

    public void stopPlay() {
        playStartedAt = -1;
        pausedAt = -1;
        handler.removeCallbacks(previewTicker);
    }

    /** Shows the frame at timeMs and stays there. */
    public void previewAtTime(long timeMs) {
        stopPlay();
        pausedAt = timeMs;
        if (previewParam != null && previewParam.videoView != null && info != null) {
            previewParam.videoView.setBackground(new android.graphics.drawable.BitmapDrawable(
                    previewParam.videoView.getResources(), TXVideoInfoReader.frame(timeMs, info.duration, 90, 160)));
        }
    }

    /**
     * Filter, music and the effects below are stored but never applied to the generated file,
     * whereas the SDK renders them into the output.
     */
    public void setFilter(Bitmap bitmap) {
        filter = bitmap;
    }

    public void setCutFromTime(long start, long end) {
        cutStart = start;
        cutEnd = end;
    }

    /** 0, or -1 when the music file is missing; null clears the music. */
    public int setBGM(String path) {
        if (path != null && !new java.io.File(path).isFile()) {
            return -1;
        }
        bgmPath = path;
        return 0;
    }

    public void setBGMStartTime(long start, long end) {
        bgmStart = start;
        bgmEnd = end;
    }

    public void startEffect(int type, long startTime) {
        effects.add(new long[]{type, startTime, -1});
    }

    public void stopEffect(int type, long endTime) {
        for (int i = effects.size() - 1; i >= 0; i--) {
            if (effects.get(i)[0] == type && effects.get(i)[2] < 0) {
                effects.get(i)[2] = endTime;
                return;
            }
        }
    }

    public void deleteLastEffect() {
        if (!effects.isEmpty()) {
            effects.remove(effects.size() - 1);
        }
    }

    public void setTimeEffect(int type, long startTime) {
        timeEffect = type;
        timeEffectAt = startTime;
    }

    /** Writes the cut range (the whole video when no cut is set) to outputPath. */
    public void generateVideo(int quality, final String outputPath) {
        // Quality is ignored here, whereas the SDK chooses the output resolution from it.
        cancelled = false;
        final long from = cutStart;
        final long to = cutEnd < 0 && info != null ? info.duration : cutEnd;
        for (int i = 1; i <= 4; i++) {
            final float progress = i / 5f;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (!cancelled && generateListener != null) {
                        generateListener.onGenerateProgress(progress);
                    }
                }
            });
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (cancelled) {
                    return;
                }
                long length = timeEffect == TIME_EFFECT_SLOW ? (to - from) * 2 : to - from;
                boolean ok = info != null && length > 0
                        && TXVideoInfoReader.write(outputPath, length, info.width, info.height);
                if (generateListener != null) {
                    generateListener.onGenerateProgress(1f);
                    generateListener.onGenerateComplete(result(ok, "generate"));
                }
            }
        });
    }

    public void cancel() {
        cancelled = true;
    }

    public void release() {
        cancel();
        stopPlay();
        previewListener = null;
        previewParam = null;
    }

    private static TXVideoEditConstants.TXGenerateResult result(boolean ok, String what) {
        TXVideoEditConstants.TXGenerateResult result = new TXVideoEditConstants.TXGenerateResult();
        result.retCode = ok ? TXVideoEditConstants.GENERATE_RESULT_OK : TXVideoEditConstants.GENERATE_RESULT_FAILED;
        result.descMsg = what + (ok ? " ok" : " failed");
        return result;
    }
}
