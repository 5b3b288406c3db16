/*
 * Fixed-window rate limiter: tryAcquire grants up to maxCount calls per window, then denies until
 * the window expires. Before configure, maxCount is 0, so every call is denied.
 */
package com.cs.glive.app.live;

public class RateLimiter {
    private int maxCount = 0;
    private int intervalSeconds = 0;
    private int count = 0;
    private long windowStartMillis = 0L;

    public void configure(int maxCount, int seconds) {
        this.maxCount = maxCount;
        this.intervalSeconds = seconds;
        this.count = 0;
        this.windowStartMillis = 0;
    }

    public boolean tryAcquire() {
        long now = System.currentTimeMillis();
        // A new window opens on the first call after configure or once more than the interval has
        // passed; configure(3, 10) grants three calls, denies the fourth, then grants again after
        // 10 000 ms.
        if (windowStartMillis == 0 || now - windowStartMillis > intervalSeconds * 1000) {
            windowStartMillis = now;
            count = 0;
        }
        if (count < maxCount) {
            count++;
            return true;
        }
        return false;
    }

}
