/*
 * Measures the frame rate of the thread whose Choreographer is used, through one shared instance.
 * The first listener added resets the counters and starts a frame callback that posts itself again
 * after each frame. Each frame is counted, and once a second or more has passed, every listener
 * receives that window's frame count and the running average. Removing the last listener cancels
 * the callback and stops counting.
 */
package com.cs.glive.utils;

import android.view.Choreographer;

import java.util.ArrayList;
import java.util.List;

/**
 * Counts the frames the main thread draws and reports, once a second, the last second's frame rate
 * and the average since the start.
 */
public class FpsMonitor implements Choreographer.FrameCallback {

    public interface FpsListener {
        void onFpsUpdate(int fps, int avgFps);
    }

    /**
     * One shared monitor, so every listener sees the same counts.
     */
    private static final FpsMonitor INSTANCE = new FpsMonitor();

    /**
     * Not synchronized; Choreographer.getInstance() returns the calling thread's choreographer, so
     * start, stop and doFrame are expected to run on one looper thread.
     */
    private final List<FpsListener> listeners = new ArrayList<>();
    private long secondStart;
    private int frames;
    private int seconds;
    private long totalFrames;

    public static FpsMonitor getInstance() {
        return INSTANCE;
    }

    /**
     * Null and already-added listeners are ignored. Only the first listener resets the counters
     * and posts the callback; later ones join a measurement already running.
     */
    public void start(FpsListener listener) {
        if (listener == null || listeners.contains(listener)) {
            return;
        }
        listeners.add(listener);
        if (listeners.size() == 1) {
            secondStart = 0;
            frames = 0;
            seconds = 0;
            totalFrames = 0;
            Choreographer.getInstance().postFrameCallback(this);
        }
    }

    public void stop(FpsListener listener) {
        listeners.remove(listener);
        if (listeners.isEmpty()) {
            // With no listeners left, the pending callback is cancelled, and doFrame would not
            // post again either.
            Choreographer.getInstance().removeFrameCallback(this);
        }
    }

    @Override
    public void doFrame(long frameTimeNanos) {
        // 0 marks a new measurement, so the first frame's time starts the first window.
        if (secondStart == 0) {
            secondStart = frameTimeNanos;
        }
        frames++;
        // The frame that reaches one second is counted in the window it closes, so a window can
        // last slightly over a second.
        if (frameTimeNanos - secondStart >= 1000000000L) {
            seconds++;
            totalFrames += frames;
            // The integer average over all whole windows: counts of 60, 58 and 55 give 173 / 3 =
            // 57.
            int avg = (int) (totalFrames / seconds);
            // A copy is iterated, so a listener may call stop() from inside its callback.
            for (FpsListener listener : new ArrayList<>(listeners)) {
                listener.onFpsUpdate(frames, avg);
            }
            frames = 0;
            secondStart = frameTimeNanos;
        }
        // The callback is posted again only while someone is listening.
        if (!listeners.isEmpty()) {
            Choreographer.getInstance().postFrameCallback(this);
        }
    }
}
