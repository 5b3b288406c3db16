/*
 * Records the screen to an H.264 MP4 at outputPath on its own thread. The caller first calls
 * startRecording(), which opens the system screen-capture consent screen, and the host activity
 * must pass its result for REQUEST_CODE into beginCapture, which stores it and starts the thread.
 * run() turns that result into a MediaProjection and mirrors the screen into a virtual display
 * that draws on the MediaRecorder's surface. It then polls every 100 ms until requestStop() sets
 * the flag or interrupts the sleep. Errors go to the error listener, on the caller's thread from
 * startRecording and on this thread from run.
 */
package com.cs.glive.app.capture;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;

import com.tencent.rtmp.TXLivePlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Records the screen into an mp4 through the system's screen capture: startRecording() asks for
 * the capture permission (request 99); beginCapture, with the answer, runs the recording on this
 * thread until requestStop(). Failures reach the error listener.
 */
public class ScreenRecorder extends Thread {
    public static final int REQUEST_CODE = 99;

    public interface RecordErrorListener {
        void onError(Exception e);
    }

    private final Activity activity;
    private final int width;
    private final int height;
    private final int dpi;
    private final String outputPath;
    private RecordErrorListener errorListener;
    private List<TXLivePlayer> players = new ArrayList<>();
    private int resultCode;
    private Intent resultData;
    /**
     * volatile so the value requestStop writes on the caller's thread is seen by the polling loop
     * in run().
     */
    private volatile boolean stopRequested;

    public ScreenRecorder(Activity activity, int width, int height, int dpi, String outputPath) {
        super("screen-recorder");
        this.activity = activity;
        // The encoder wants even sizes.
        this.width = width / 2 * 2;
        this.height = height / 2 * 2;
        this.dpi = dpi;
        this.outputPath = outputPath;
    }

    public void setErrorListener(RecordErrorListener listener) {
        errorListener = listener;
    }

    /** The players on screen, whose pictures the recording holds. */
    public void setPlayers(List<TXLivePlayer> players) {
        // The list is copied, so later changes to the caller's list do not change the one held
        // here.
        this.players = new ArrayList<>(players);
    }

    public void startRecording() {
        MediaProjectionManager manager = (MediaProjectionManager) activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        if (manager == null) {
            fail(new IllegalStateException("no screen capture"));
            return;
        }
        activity.startActivityForResult(manager.createScreenCaptureIntent(), REQUEST_CODE);
    }

    /**
     * Thread.start may be called only once per Thread, so a second beginCapture on the same
     * instance throws IllegalThreadStateException; each recording needs a new ScreenRecorder.
     */
    public void beginCapture(int resultCode, Intent data) {
        this.resultCode = resultCode;
        this.resultData = data;
        start();
    }

    public void requestStop() {
        stopRequested = true;
        // The interrupt wakes the 100 ms sleep at once, so the loop ends without waiting out the
        // current sleep.
        interrupt();
    }

    public String getOutputPath() {
        return outputPath;
    }

    @Override
    public void run() {
        MediaProjection projection = null;
        MediaRecorder recorder = null;
        VirtualDisplay display = null;
        try {
            MediaProjectionManager manager = (MediaProjectionManager) activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
            // resultCode and resultData must come from the consent screen; a refused request
            // yields null, which is turned into an error below.
            projection = manager.getMediaProjection(resultCode, resultData);
            if (projection == null) {
                throw new IllegalStateException("screen capture refused");
            }
            // Creates missing parent folders, so opening the output file during prepare() does not
            // fail for lack of a folder.
            File dir = new File(outputPath).getParentFile();
            if (dir != null && !dir.exists()) {
                dir.mkdirs();
            }
            recorder = new MediaRecorder();
            // MediaRecorder requires this order: video source, then output format, then encoder,
            // size, rate and bitrate, then prepare(); calling these out of order throws
            // IllegalStateException.
            recorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            recorder.setVideoSize(width, height);
            recorder.setVideoFrameRate(30);
            // About 4 bits per pixel per second, e.g. 1080 x 1920 gives 8,294,400 bit/s, roughly
            // 8.3 Mbit/s.
            recorder.setVideoEncodingBitRate(width * height * 4);
            recorder.setOutputFile(outputPath);
            recorder.prepare();
            // The recorder's surface is available only after prepare(), so the virtual display
            // that draws into it is created here, just before recording starts.
            display = projection.createVirtualDisplay("screen-recorder", width, height, dpi,
                    DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC, recorder.getSurface(), null, null);
            recorder.start();
            while (!stopRequested) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    break;
                }
            }
            // stop() finalises the MP4 so the file can be played; the finally block then releases
            // the recorder, display and projection, both after success and after an error.
            recorder.stop();
        } catch (Exception e) {
            fail(e);
        } finally {
            if (recorder != null) {
                recorder.release();
            }
            if (display != null) {
                display.release();
            }
            if (projection != null) {
                projection.stop();
            }
        }
    }

    private void fail(Exception e) {
        if (errorListener != null) {
            errorListener.onError(e);
        }
    }
}
