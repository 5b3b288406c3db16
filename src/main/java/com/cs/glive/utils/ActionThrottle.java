/*
 * Time-based throttle used as one shared instance. tryAcquire both checks and records the action
 * time, hasElapsed only checks, and markTime only records. A negative difference, where the clock
 * has moved backwards, counts as elapsed.
 */
package com.cs.glive.utils;

public class ActionThrottle {

    private long lastActionTime = -1;

    private ActionThrottle() {
    }

    public static synchronized ActionThrottle getInstance() {
        return ThrottleHolder.instance;
    }

    private static class ThrottleHolder {
        private static final ActionThrottle instance = new ActionThrottle();
    }

    public boolean tryAcquire() {
        return tryAcquire(500);
    }

    public boolean tryAcquire(long mills) {
        long now = System.currentTimeMillis();
        // An action exactly mills ms after the last one is still refused. The window is open only
        // once the gap exceeds mills.
        if (lastActionTime != -1 && now - lastActionTime <= mills && now - lastActionTime >= 0) {
            return false;
        }
        lastActionTime = now;
        return true;
    }

    public boolean hasElapsed() {
        return hasElapsed(500);
    }

    public boolean hasElapsed(long mills) {
        long now = System.currentTimeMillis();
        return (lastActionTime == -1 || now - lastActionTime > mills || now - lastActionTime < 0);
    }

    public void markTime() {
        lastActionTime = System.currentTimeMillis();
    }

}
