/*
 * Holds per-instance filter, sticker and gift-sticker paths, while the four beauty strengths are
 * static and shared by all instances and renderers.
 */
package com.megvii.beautify.sdk;

import java.io.Serializable;

public class InfoBean implements Serializable {
    private static final long serialVersionUID = 6774292087784194477L;

    public String filterPath;
    public String stickerPath;

    public String giftStickerPath;

    public static int enlargeEyeProgress = 3; // 大眼
    public static int shrinkFaceProgress = 3; // 瘦脸

    public static int denoiseProgress = 3; // 磨皮
    public static int brightnessProgress = 3; // 美白

}
