/*
 * Drives a per-frame OpenGL beauty pipeline over a camera texture using the Beautify handles.
 * drawFrame does one-time setup on its first call after construction or deleteTextures. It then
 * applies filter, sticker and gift-sticker changes requested through the flag-setting methods,
 * copies the input texture into an RGBA buffer through a framebuffer, and chains the beauty,
 * sticker and gift-sticker stages before returning the last output texture. The change flags and
 * the static InfoBean strengths are the state shared between the setters and the render call, and
 * the GL methods must run on the thread holding the GL context.
 */
package com.megvii.beautify.sdk;

import android.content.Context;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.cs.glive.LiveApplication;
import com.cs.glive.R;
import com.cs.glive.utils.DeviceInfo;
import com.cs.glive.utils.LogUtils;

import java.nio.ByteBuffer;
import java.util.HashMap;

public class IRenderer {

    private Context mContext;

    /* 渲染显示相关 */
    private boolean mInitialized = false;

    private int mSurfaceWidth;

    private int mSurfaceHeight;

    private int mTextureId = -1;

    /**
     * Background looper thread for detection work; pending work on its handler is cleared in
     * onDestroy.
     */
    private HandlerThread mDetectThread;
    private Handler mDetectHandler;

    /* 滤镜、贴纸 更换标记 */
    private boolean mIsChangerFilter = false;
    private boolean mIsChangerSticker = false;

    /* 礼物贴纸相关 */
    private boolean mIsChangerGiftSticker = false;
    private boolean mGiftStickerAnimating = false;

    private Beautify mBeautify;
    private int[] mBeautyOutID = null;
    private int[] mStickerOutID = null;
    private int[] mGiftStickerOutID = null;

    private ByteBuffer mRGBABuffer;
    private int[]      mFrameBuffer;

    /**
     * Per-frame face landmarks; the sticker stage runs only while this is non-null, and
     * clearFaceData resets it.
     */
    private float[] mFaceData;
    /**
     * Reference face loaded from assets, used to place gift stickers when there is no face data.
     */
    private float[] mStandardFaceData;

    private int mRotation = 0;

    private InfoBean mInfoBean;

    public IRenderer(Context context, InfoBean infoBean, int rotation) {
        this.mContext = context;
        mBeautify = new Beautify();
        mInfoBean = infoBean;
        mRotation = rotation;

        // Started here so that mDetectHandler has a looper to post to.
        mDetectThread = new HandlerThread("detect");
        mDetectThread.start();
        mDetectHandler = new Handler(mDetectThread.getLooper());

        // 从 Assets 资源文件读取标准人脸数据
        readStandardFaceData();
    }

    public IRenderer(Context context, InfoBean infoBean) {
        this(context, infoBean, 0);
    }

    /**
     * Only sets a flag; the filter swap itself happens on the GL thread at the next drawFrame,
     * which re-reads mInfoBean.filterPath at that point.
     */
    public void changerFilter() {
        mIsChangerFilter = true;
    }

    public void changerSticker(){
        mIsChangerSticker = true;
    }

    boolean isDetectSuccess;

    public void onDetectFrame(final byte[] data, final int width, final int height) {
        if (isDetectSuccess) {
            return;
        }
    }

    private void faceDetect(byte[] data, int width, int height) {
    }

    /**
     * Frees the GL objects only if a texture was recorded since the last reset, but clears
     * mInitialized unconditionally, so the next drawFrame rebuilds the textures and SDK handles.
     */
    public void deleteTextures() {
        if (mTextureId != -1) {
            int[] tex = {mTextureId};
            GLES20.glDeleteTextures(1, tex, 0);
            mTextureId = -1;

            if (mBeautyOutID != null) {
                GLES20.glDeleteTextures(1, mBeautyOutID, 0);
                mBeautyOutID = null;
            }

            if (mStickerOutID != null) {
                GLES20.glDeleteTextures(1, mStickerOutID, 0);
                mStickerOutID = null;
            }

            if (mFrameBuffer != null) {
                GLES20.glDeleteFramebuffers(1, mFrameBuffer, 0);
            }
        }

        mInitialized = false;
    }

    public void onDestroy() {
        if (mDetectHandler != null) {
            mDetectHandler.removeCallbacksAndMessages(null);
        }

        mContext = null;

        if (mRGBABuffer != null)
            mRGBABuffer = null;
        if (mFaceData != null)
            mFaceData = null;

        if (mFrameBuffer != null)
            mFrameBuffer = null;
    }

    public int drawFrame(int inputTexture, final int srcWidth, final int srcHeight) {

        mTextureId = inputTexture;

        if (mRGBABuffer == null) {
            // Sized once from the first frame and reused for later frames; for example, 720x1280
            // gives 720*1280*4 = 3,686,400 bytes.
            mRGBABuffer = ByteBuffer.allocate(srcHeight * srcWidth * 4);
        }

        // One-time setup: output textures of the source size, the beauty handle built from the
        // bundled model, then the sticker and gift-sticker handles.
        if (!mInitialized) {
            mSurfaceWidth = DeviceInfo.getScreenWidth(mContext);
            mSurfaceHeight = DeviceInfo.getScreenHeight(mContext);

            if (mBeautyOutID == null) {
                mBeautyOutID = OpenglUtil.initTextureID(srcWidth, srcHeight);
            }

            if (mStickerOutID == null) {
                mStickerOutID = OpenglUtil.initTextureID(srcWidth, srcHeight);
            }

            if (mGiftStickerOutID == null) {
                mGiftStickerOutID = OpenglUtil.initTextureID(srcWidth, srcHeight);
            }
            String errorType = mBeautify.createBeautyHandle(mContext, srcWidth, srcHeight, mRotation, ConUtil.getFileContent(mContext, R.raw.mgbeautify_1_2_4_model));
            // An empty error string is logged as unknown, and setup continues whatever the result.
            LogUtils.logDebug(IRenderer.class.getSimpleName(), "createBeautyHandle errorType = " + (TextUtils.isEmpty(errorType) ? "unknown" : errorType));
            mBeautify.createStickerHandle();
            mBeautify.createGiftStickerHandle();
            GLES20.glViewport(0, 0, mSurfaceWidth, mSurfaceHeight);

            mInitialized = true;
        }

        // 更换滤镜
        if (mIsChangerFilter) {
            // Cleared first so that one request triggers exactly one swap; the old filter is
            // removed even when no new path is set.
            mIsChangerFilter = false;
            mBeautify.removeFilter();
            if (mInfoBean.filterPath != null){
                String filterPath = mInfoBean.filterPath;
                mBeautify.setFilter(filterPath);
            }
        }

        //更换贴纸
        if (mIsChangerSticker) {
            mIsChangerSticker = false;
            // An empty or null sticker path turns stickers off instead of loading a package.
            if (TextUtils.isEmpty(mInfoBean.stickerPath)) {
                mBeautify.disablePackage();
            } else {
                mBeautify.changePackage(mInfoBean.stickerPath);
            }
        }

        // 更换礼物贴纸（自动播放）
        if (mIsChangerGiftSticker) {
            mIsChangerGiftSticker = false;
            if (TextUtils.isEmpty(mInfoBean.giftStickerPath)) {
                mBeautify.disableGiftStickerPackage();
            } else {
                mBeautify.changeGiftStickerPackage(mInfoBean.giftStickerPath);
            }
        }

        // Rewinds so that glReadPixels writes from the start of the reused buffer.
        mRGBABuffer.rewind();
        int outputTextureId = mTextureId;
        readByteBuffer(srcWidth, srcHeight, outputTextureId, mRGBABuffer);

        //检测人脸数据
        if (mRGBABuffer != null){
            onDetectFrame(mRGBABuffer.array(), srcWidth, srcHeight);
        }

        long border = System.currentTimeMillis();
        HashMap<String, String> beautyMap = new HashMap<>();

        //美白
        mBeautify.setBeautyParam(3, InfoBean.brightnessProgress * 2);
        //磨皮
        mBeautify.setBeautyParam(4, InfoBean.denoiseProgress * 2);
        // 大眼
        mBeautify.setBeautyParam(1, InfoBean.enlargeEyeProgress * 2);
        //瘦脸
        mBeautify.setBeautyParam(2, InfoBean.shrinkFaceProgress * 2);

        // The strengths above are read from static InfoBean fields on each frame and doubled, so
        // the default 3 is sent as 6. The SDK ids are 1 eye, 2 face, 3 whitening and 4 smoothing,
        // which differ from setBeautyLevel's 0 to 3.
        long beautyStartTime = System.currentTimeMillis();
        // The output lands in mBeautyOutID, which feeds the later stages.
        mBeautify.beautyProcessTexture(outputTextureId, mBeautyOutID[0], mFaceData, srcWidth, srcHeight, 0);
        long beautyEndTime = System.currentTimeMillis();
        beautyMap.put("beautyProcessTime", "" + (beautyEndTime - beautyStartTime));

        outputTextureId = mBeautyOutID[0];

        // With face data, stickers go onto the beauty output and a running gift sticker is layered
        // on top. Without it, the gift sticker alone is drawn against the standard face, but only
        // once that face has finished loading.
        if (mFaceData != null) {
            // 贴纸渲染
            long stickerStartTime = System.currentTimeMillis();
            mBeautify.stickerProcessTexture(outputTextureId, mStickerOutID[0], mFaceData, srcWidth, srcHeight, 0);
            long stickerEndTime = System.currentTimeMillis();
            beautyMap.put("stickerProcessTime", "" + (stickerEndTime - stickerStartTime));

            if (mGiftStickerAnimating) {
                mBeautify.giftStickerProcessTexture(mStickerOutID[0], mGiftStickerOutID[0], mFaceData, srcWidth, srcHeight, 0);
                outputTextureId = mGiftStickerOutID[0];
            } else {
                outputTextureId = mStickerOutID[0];
            }

            //还原 GL 状态
            GLES20.glDisable(GLES20.GL_BLEND);
            // Rebinds the default framebuffer so that later drawing does not go to whatever target
            // the stage left bound.
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);

        } else if (mGiftStickerAnimating && mStandardFaceData != null) {
            mBeautify.giftStickerProcessTexture(outputTextureId, mGiftStickerOutID[0], mStandardFaceData, srcWidth, srcHeight, 0);
            outputTextureId = mGiftStickerOutID[0];

            //还原 GL 状态
            GLES20.glDisable(GLES20.GL_BLEND);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        }

        // Restores the screen-sized viewport for the caller that draws the returned texture.
        GLES20.glViewport(0, 0, mSurfaceWidth, mSurfaceHeight);

        long total = System.currentTimeMillis();
        beautyMap.put("totalTime", ""+(total-border));

        return outputTextureId;
    }

    /**
     * 在 onResume 里更新默认贴纸
     */
    public void onResume() {
        changerSticker();
    }


    /**
     * Attaches inTextureId to the shared framebuffer and reads it back as RGBA bytes, so
     * pixelBuffer needs at least srcWidth*srcHeight*4 bytes. Returns false without reading when
     * the attachment is incomplete.
     */
    public boolean readByteBuffer(int srcWidth, int srcHeight, int inTextureId, ByteBuffer pixelBuffer) {
        // Created lazily on the first read and reused for every later frame.
        if (mFrameBuffer == null) {
            mFrameBuffer = new int[1];
            GLES20.glGenFramebuffers(mFrameBuffer.length, mFrameBuffer, 0);
        }

        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFrameBuffer[0]);

        // 绑定到实际的纹理
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, inTextureId, 0);
        if (GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER) != GLES20.GL_FRAMEBUFFER_COMPLETE) {
            return false;
        }

        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

        // 从纹理中读取像素
        GLES20.glReadPixels(0, 0, srcWidth, srcHeight, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixelBuffer);

        // 取消对FBO的绑定
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);

        return true;
    }

    /**
     * 设置美型和美颜
     * @param type 美型或者美颜类型
     * @param level 强度
     */
    public void setBeautyLevel(int type, int level){

        // Only updates the stored strengths, which take effect at the next drawFrame. Types
        // outside 0 to 3 are ignored, and because the fields are static the change reaches every
        // renderer.
        if(mInfoBean != null){
            //种类 0:大眼 1:瘦脸 2:磨皮 3:美白
            switch (type){
                case 0:
                    mInfoBean.enlargeEyeProgress = level;
                    break;
                case 1:
                    InfoBean.shrinkFaceProgress = level;
                    break;
                case 2:
                    InfoBean.denoiseProgress = level;
                    break;
                case 3:
                    InfoBean.brightnessProgress = level;
                    break;
            }
        }
    }

    //标准脸的数据
    private void readStandardFaceData() {
        // Parsed off the GL thread; until it completes, mStandardFaceData stays null and the
        // no-face gift path is skipped.
        LiveApplication.postToWorker(new Runnable() {
            @Override
            public void run() {
                // onDestroy nulls mContext, so a task that runs late stops here.
                if (mContext == null){
                    return ;
                }
               String content = OpenglUtil.loadFromAssetsFile(mContext, "standard_face_data.txt");
                if (TextUtils.isEmpty(content)){
                    return ;
                }

                String[] dataStr = content.split(",");
                if (dataStr == null){
                    return ;
                }

                mStandardFaceData = new float[dataStr.length];

                // Each comma-separated token becomes one float, in file order.
                for (int i = 0; i < dataStr.length; i++){
                    mStandardFaceData[i] = Float.valueOf(dataStr[i]);
                }
            }
        });

    }

    /**
     * Stores the package path and sets both flags, so the next drawFrame loads the package and
     * renders it on that same frame.
     */
    public void addGiftStickerAnim(String packagePath) {
        if (mInfoBean != null){
            mInfoBean.giftStickerPath = packagePath;
        }
        mIsChangerGiftSticker = true;
        mGiftStickerAnimating = true;
    }

    /**
     * A null path makes the next drawFrame disable the gift package; the animating flag turns
     * false at once, so the gift stage is skipped from that frame on.
     */
    public void removeGiftStickerAnim() {
        if (mInfoBean != null){
            mInfoBean.giftStickerPath = null;
        }
        mIsChangerGiftSticker = true;
        mGiftStickerAnimating = false;
    }

    public boolean isGiftStickerAnimating() {
        return mGiftStickerAnimating;
    }

    /**
     * With the face data cleared, drawFrame skips the sticker stage until new data is set.
     */
    public void clearFaceData(){
        this.mFaceData = null;
    }

}
