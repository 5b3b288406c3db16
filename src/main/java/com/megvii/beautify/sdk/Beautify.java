package com.megvii.beautify.sdk;

import android.content.Context;

import com.megvii.beautify.jni.BeaurifyJniSdk;

/**
 * Stand-in: the Java face of the Megvii beautify SDK, handing each call on to the JNI stand-in.
 * Filters, stickers and gift stickers are kept; the passes render nothing.
 */
public class Beautify {
    private String filterPath;

    /** Returns null when the handle is made, else the error's name. */
    public String createBeautyHandle(Context context, int width, int height, int rotation, byte[] model) {
        int result = BeaurifyJniSdk.nativeCreateBeautyHandle(context, width, height, rotation, 1, model, model);
        return result == 0 ? null : "MG_RETCODE_INVALID_ARGUMENT";
    }

    public void createStickerHandle() {
    }

    public void createGiftStickerHandle() {
    }

    public void setFilter(String path) {
        filterPath = path;
    }

    public void removeFilter() {
        filterPath = null;
    }

    public void changePackage(String path) {
        BeaurifyJniSdk.nativeChangePackage(path);
    }

    public void disablePackage() {
        BeaurifyJniSdk.nativeDisablePackage();
    }

    public void changeGiftStickerPackage(String path) {
        BeaurifyJniSdk.nativeChangeGiftPackage(path);
    }

    public void disableGiftStickerPackage() {
        BeaurifyJniSdk.nativeDisableGiftPackage();
    }

    public void setBeautyParam(int type, int value) {
        BeaurifyJniSdk.nativeSetBeautyParam(type, value);
    }

    public void beautyProcessTexture(int input, int output, float[] faceData, int width, int height, int rotation) {
        BeaurifyJniSdk.nativeProcessTexture(input, output);
    }

    public void stickerProcessTexture(int input, int output, float[] faceData, int width, int height, int rotation) {
        BeaurifyJniSdk.nativeProcessTexture(input, output);
    }

    public void giftStickerProcessTexture(int input, int output, float[] faceData, int width, int height, int rotation) {
        BeaurifyJniSdk.nativeProcessTexture(input, output);
    }
}
