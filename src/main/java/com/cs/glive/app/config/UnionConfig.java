/*
 * Holds process-wide, mutable settings for a union broadcast, with one set of duration, count and
 * interval values for mode 1 and another for every other mode. getDuration and getCount pick a set
 * by reading the shared mode field.
 */
package com.cs.glive.app.config;

/**
 * Description: 联播配置
 */
public class UnionConfig {

    public static boolean running;

    public static String unionId = "";

    public static int mode = 1;

    public static int modeOneDuration = 60 * 10;

    public static int modeTwoDuration = 60 * 10;

    public static int modeOneCount = 5;

    public static int modeTwoCount = 5;

    public static int waitSeconds = 2 * 60;

    public static int modeOneInterval = 10;

    public static int modeTwoInterval = 10;

    public static int getDuration() {
        if (UnionConfig.mode == 1) {
            return modeOneDuration;
        } else {
            return modeTwoDuration;
        }
    }

    public static int getCount() {
        if (UnionConfig.mode == 1) {
            return modeOneCount;
        } else {
            return modeTwoCount;
        }
    }
}
