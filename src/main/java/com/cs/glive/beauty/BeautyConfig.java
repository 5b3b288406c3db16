/*
 * Process-wide, mutable beauty settings shared through static fields; FaceBeautyRenderer reads
 * filterLevel on every processed frame.
 */
package com.cs.glive.beauty;

public class BeautyConfig {
    public static boolean enabled = false;
    public static int selectedIndex = 0;
    public static final String[] beautyKeys = {"KEY_STICKER", "KEY_FILTER"};
    public static int enlargeEyeLevel = 3;
    public static int shrinkFaceLevel = 3;
    public static int denoiseLevel = 3;
    public static int brightnessLevel = 3;
    public static int filterLevel = 3;
}
