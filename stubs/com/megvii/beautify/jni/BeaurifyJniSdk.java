package com.megvii.beautify.jni;

import android.content.Context;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in: the Megvii beautify JNI, a face detector and GL renderer that no registry serves. It
 * renders nothing: it keeps what the app hands it (the handle, the beauty levels, the sticker and
 * gift packages) and counts the frames it is asked to process.
 */
public class BeaurifyJniSdk {
    private static boolean handleCreated;
    private static final Map<Integer, Integer> beautyParams = new HashMap<>();
    private static String stickerPackage;
    private static String giftPackage;
    private static int processedFrames;
    private static int lastOutputTexture;

    /** 0 when both models are there, -1 otherwise. */
    public static synchronized int nativeCreateBeautyHandle(Context context, int width, int height, int rotation,
                                                           int mode, byte[] beautifyModel, byte[] faceModel) {
        handleCreated = context != null && width > 0 && height > 0 && beautifyModel != null && beautifyModel.length > 0
                && faceModel != null && faceModel.length > 0;
        return handleCreated ? 0 : -1;
    }

    public static synchronized void nativeReleaseResources() {
        handleCreated = false;
        stickerPackage = null;
        giftPackage = null;
    }

    public static synchronized int nativeSetBeautyParam(int type, int value) {
        if (!handleCreated) {
            return -1;
        }
        beautyParams.put(type, value);
        return 0;
    }

    public static synchronized int nativeChangePackage(String path) {
        if (!handleCreated || path == null || !new File(path).exists()) {
            return -1;
        }
        stickerPackage = path;
        return 0;
    }

    public static synchronized int nativeDisablePackage() {
        stickerPackage = null;
        return 0;
    }

    public static synchronized int nativeChangeGiftPackage(String path) {
        if (!handleCreated || path == null || !new File(path).exists()) {
            return -1;
        }
        giftPackage = path;
        return 0;
    }

    public static synchronized int nativeDisableGiftPackage() {
        giftPackage = null;
        return 0;
    }

    public static synchronized int nativeProcessTexture(int inputTexture, int outputTexture) {
        if (!handleCreated) {
            return -1;
        }
        processedFrames++;
        lastOutputTexture = outputTexture;
        return 0;
    }

    /** Finds no face: returns -1 (the orientation is unknown). */
    public static synchronized int nativeDetectFaceOrientation(byte[] data, int width, int height, int format, int rotation) {
        return -1;
    }

    public static synchronized Integer getBeautyParam(int type) {
        return beautyParams.get(type);
    }

    public static synchronized String getStickerPackage() {
        return stickerPackage;
    }

    public static synchronized String getGiftPackage() {
        return giftPackage;
    }

    public static synchronized int getProcessedFrames() {
        return processedFrames;
    }
}
