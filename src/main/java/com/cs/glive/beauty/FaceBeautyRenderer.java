/*
 * Applies face beautification and stickers to camera frames held in OpenGL textures through the
 * native BeaurifyJniSdk. processFrame, called on the GL thread, creates the native handle on the
 * first frame, pushes the current beauty levels and any pending sticker change, reads the frame
 * into memory, queues face detection on a background thread and returns the texture the SDK
 * rendered into. The sticker setters only raise flags, which the next frame applies. release
 * issues GL calls, so it belongs on the thread owning the context; destroy frees native resources
 * on API levels above 20 and drops queued detection.
 */
package com.cs.glive.beauty;

import android.content.Context;
import android.opengl.GLES20;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.cs.glive.R;
import com.cs.glive.utils.LogUtils;
import com.megvii.beautify.jni.BeaurifyJniSdk;
import com.megvii.beautify.sdk.ConUtil;
import com.megvii.beautify.sdk.InfoBean;
import com.megvii.beautify.sdk.OpenglUtil;

import java.nio.ByteBuffer;

public class FaceBeautyRenderer {

    private Context context;
    private InfoBean beautyInfo;

    /**
     * Last input texture handed to processFrame; -1 means none, and release checks it before
     * deleting any GL object.
     */
    private int textureId = -1;
    private int[] textureIds;
    private int[] framebufferIds;
    private ByteBuffer pixelBuffer;
    private Handler handler;
    /**
     * Model bytes are loaded once per process by the static block below and passed to every handle
     * creation; they stay null if loading throws.
     */
    public static byte[] faceModelData;
    public static byte[] beautifyModelData;
    private int mode = 0;
    private boolean giftStickerEnabled = false;

    static {
        try {
            if (faceModelData == null) {
                faceModelData = ConUtil.getFileContent(R.raw.megviifacepp_0_4_7_model);
            }

            if (beautifyModelData == null) {
                beautifyModelData = ConUtil.getFileContent(R.raw.mgbeautify_1_2_4_model);
            }
        } catch (Throwable exception) {
            exception.printStackTrace();
        }
    }

    /**
     * handleAttempted makes handle creation happen once per instance, and handleReady records
     * whether it succeeded; a failed creation is not retried.
     */
    private boolean handleReady = false;
    private boolean handleAttempted = false;
    /**
     * Set while a detection task is queued or running, so frames arriving meanwhile skip detection
     * instead of piling up tasks.
     */
    private boolean detecting = false;
    private boolean packageChangePending = false;
    private boolean giftPackageChangePending = false;

    public FaceBeautyRenderer(Context context, InfoBean beautyInfo) {
        this.context = context;
        this.beautyInfo = beautyInfo;
        if (this.beautyInfo == null) {
            this.beautyInfo = new InfoBean();
        }
        // Detection runs on its own looper thread so the native face detection call does not hold
        // up the GL thread.
        HandlerThread detectionThread = new HandlerThread("detect_face");
        detectionThread.start();
        handler = new Handler(detectionThread.getLooper());
        mode = 0;
    }

    public FaceBeautyRenderer(Context context, InfoBean beautyInfo, int mode) {
        this(context, beautyInfo);
        this.mode = mode;
    }

    public int processFrame(int inputTextureId, int width, int height) {
        textureId = inputTextureId;
        // The output texture and the native handle are both sized from the first frame only.
        if (!handleAttempted) {
            textureIds = OpenglUtil.initTextureID(width, height);
            long startTime = System.currentTimeMillis();
            int result = BeaurifyJniSdk.nativeCreateBeautyHandle(context, width, height, mode, 1, beautifyModelData, faceModelData);
            LogUtils.logDebug("FaceppRenderer", "Create handle result = " + result + "||| cost = " + (System.currentTimeMillis() - startTime));
            handleAttempted = true;
            handleReady = result == 0;
        }
        // Without a handle the frame passes through unchanged, and native resources are released
        // on every such frame.
        if (!handleReady) {
            BeaurifyJniSdk.nativeReleaseResources();
            return inputTextureId;
        }
        // Progress values are doubled before being passed, so a progress of 3 is sent as 6; the
        // filter level comes straight from BeautyConfig.
        BeaurifyJniSdk.nativeSetBeautyParam(1, InfoBean.enlargeEyeProgress * 2);
        BeaurifyJniSdk.nativeSetBeautyParam(2, InfoBean.shrinkFaceProgress * 2);
        BeaurifyJniSdk.nativeSetBeautyParam(4, InfoBean.denoiseProgress * 2);
        BeaurifyJniSdk.nativeSetBeautyParam(3, InfoBean.brightnessProgress * 2);
        BeaurifyJniSdk.nativeSetBeautyParam(5, BeautyConfig.filterLevel);
        // Each flag is cleared before its change is applied, and an empty path disables the
        // package instead of loading one.
        if (packageChangePending) {
            packageChangePending = false;
            if (TextUtils.isEmpty(beautyInfo.stickerPath)) {
                BeaurifyJniSdk.nativeDisablePackage();
            } else {
                BeaurifyJniSdk.nativeChangePackage(beautyInfo.stickerPath);
            }
        }

        if (giftPackageChangePending) {
            giftPackageChangePending = false;
            if (TextUtils.isEmpty(beautyInfo.giftStickerPath)) {
                BeaurifyJniSdk.nativeDisableGiftPackage();
            } else {
                BeaurifyJniSdk.nativeChangeGiftPackage(beautyInfo.giftStickerPath);
            }
        }
        // Allocated once at four bytes per RGBA pixel, sized by the first frame; a 1280 by 720
        // frame gives 3,686,400 bytes.
        if (pixelBuffer == null) {
            pixelBuffer = ByteBuffer.allocate(height * width * 4);
        }

        readTexturePixels(width, height, inputTextureId, pixelBuffer);

        if (pixelBuffer != null) {
            final byte[] data = pixelBuffer.array();
            detectFace(data, width, height);
        }

        // Leaves blending off, the default framebuffer bound and the viewport reset to the frame
        // size, so later drawing starts from a known state.
        BeaurifyJniSdk.nativeProcessTexture(inputTextureId, textureIds[0]);
        GLES20.glDisable(GLES20.GL_BLEND);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GLES20.glViewport(0, 0, width, height);
        return textureIds[0];
    }

    /**
     * Attaches the input texture to a private framebuffer and reads it back as RGBA. On an
     * incomplete framebuffer it returns false, reads nothing and leaves that framebuffer bound.
     */
    private boolean readTexturePixels(int width, int height, int inputTextureId, ByteBuffer buffer) {
        if (framebufferIds == null) {
            framebufferIds = new int[1];
            GLES20.glGenFramebuffers(1, framebufferIds, 0);
        }
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebufferIds[0]);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, inputTextureId, 0);
        if (GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER) != GLES20.GL_FRAMEBUFFER_COMPLETE) {
            return false;
        } else {
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
            GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buffer);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
            return true;
        }
    }

    /**
     * At most one detection is queued at a time; the orientation call uses this renderer's mode.
     */
    private void detectFace(final byte[] data, final int width, final int height) {
        if (detecting) {
            return;
        }
        detecting = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                BeaurifyJniSdk.nativeDetectFaceOrientation(data, width, height, 3, mode);
                detecting = false;
            }
        });
    }

    public void pause() {
    }

    /**
     * GL objects are deleted only if a frame has been processed since the last release, and the
     * arrays are nulled so a second call does not delete them again.
     */
    public void release() {
        if (textureId != -1) {
            int[] textures = new int[]{textureId};
            GLES20.glDeleteTextures(1, textures, 0);
            textureId = -1;

            if (textureIds != null) {
                GLES20.glDeleteTextures(1, textureIds, 0);
                textureIds = null;
            }

            if (framebufferIds != null) {
                GLES20.glDeleteFramebuffers(1, framebufferIds, 0);
                framebufferIds = null;
            }
        }

        // On API 20 and lower, native resources are freed here after a 100 ms pause; on newer
        // versions destroy frees them.
        if (Build.VERSION.SDK_INT <= 20) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            BeaurifyJniSdk.nativeReleaseResources();
        }
    }

    public void destroy() {
        if (Build.VERSION.SDK_INT > 20) {
            BeaurifyJniSdk.nativeReleaseResources();
        }
        // Drops any queued detection task, so no detection starts after this point.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        context = null;
        pixelBuffer = null;
    }

    public void markPackageChanged() {
        this.packageChangePending = true;
    }

    /**
     * Types 0 to 3 set the eye-enlarging, face-shrinking, denoise and brightness levels, and other
     * types are ignored. The values land in static InfoBean fields, so they affect every renderer
     * from its next processed frame.
     */
    public void setBeautyParam(final int type, final int param) {
        switch(type) {
            case 0:
                InfoBean.enlargeEyeProgress = param;
                break;
            case 1:
                InfoBean.shrinkFaceProgress = param;
                break;
            case 2:
                InfoBean.denoiseProgress = param;
                break;
            case 3:
                InfoBean.brightnessProgress = param;
        }

    }



    public void refreshPackage() {
        markPackageChanged();
    }

    /**
     * Reports whether creation was attempted, which is true even when it failed.
     */
    public boolean isHandleInitialized() {
        return this.handleAttempted;
    }

    /**
     * The path is applied on the next processed frame; an empty path there disables the gift
     * package even though giftStickerEnabled becomes true.
     */
    public void setGiftSticker(String giftStickerPath) {
        if (beautyInfo != null) {
            beautyInfo.giftStickerPath = giftStickerPath;
        }
        this.giftPackageChangePending = true;
        this.giftStickerEnabled = true;
    }

    public void clearGiftSticker() {
        if (beautyInfo != null) {
            beautyInfo.giftStickerPath = null;
        }
        this.giftPackageChangePending = true;
        this.giftStickerEnabled = false;
    }

    public boolean isGiftStickerEnabled() {
        return this.giftStickerEnabled;
    }
}
