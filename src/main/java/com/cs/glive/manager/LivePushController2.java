/*
 * Drives a Tencent TXLivePusher camera stream with face-beauty processing. On construction it
 * loads per-user settings from preferences and configures the pusher from anchor privileges. On
 * devices DeviceInfo supports, it also builds a FaceBeautyRenderer that the pusher's texture
 * callback runs on each frame. Slider changes from onProgressChanged go either to the active
 * renderer (eye zoom, face slim) or to the pusher's own beauty filter (beauty, white), and filter
 * picks from onFilterChanged update the shared beautyInfo that renderers read. Camera switches and
 * orientation changes can replace activeFilter with a new renderer that gets the saved strengths
 * again, and a phone-state listener pauses and resumes the pusher around calls. release() saves
 * settings and tears everything down, leaving pusher, pushConfig and activity null.
 */
package com.cs.glive.manager;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Surface;
import android.view.View;

import com.cs.glive.R;
import com.cs.glive.activity.LivePublisherActivity;
import com.cs.glive.activity.LivePushSettingActivity;
import com.cs.glive.app.live.bean.FilterItem;
import com.cs.glive.app.live.bean.GiftInfo;
import com.cs.glive.beauty.FaceBeautyRenderer;
import com.cs.glive.common.CommonConfig;
import com.cs.glive.common.constant.AppConstants.PathConstants;
import com.cs.glive.common.level.UserProfile;
import com.cs.glive.test.config.TestServerConfig;
import com.cs.glive.utils.CommonUtils;
import com.cs.glive.utils.DeviceInfo;
import com.cs.glive.utils.LogUtils;
import com.cs.glive.utils.PrefsHelper;
import com.cs.glive.utils.SystemHelper;
import com.cs.glive.utils.ToastUtils;
import com.cs.glive.utils.BitmapUtils;
import com.cs.glive.utils.buildprop.AppConfig;
import com.megvii.beautify.sdk.InfoBean;
import com.tencent.rtmp.ITXLivePushListener;
import com.tencent.rtmp.TXLiveBase;
import com.tencent.rtmp.TXLivePushConfig;
import com.tencent.rtmp.TXLivePusher;
import com.tencent.rtmp.ui.TXCloudVideoView;

import java.lang.ref.WeakReference;

public class LivePushController2 implements LivePusher, TXLivePusher.OnBGMNotify {

    /**
     * Shared by every renderer created here; onFilterChanged writes its stickerPath and
     * filterPath, and startPushing reads filterPath. It stays null on unsupported devices, which
     * turns off the sticker, filter and gift paths.
     */
    private InfoBean beautyInfo;
    private TXCloudVideoView videoView;
    private Activity activity;
    private TXLivePusher pusher;
    private TXLivePushConfig pushConfig;

    private FaceBeautyRenderer defaultFilter;
    private FaceBeautyRenderer alternateFilter;
    /**
     * The renderer the texture callback runs on each frame. It may point at defaultFilter, at
     * alternateFilter, or at a renderer built by changeHomeOrientation that no other field holds.
     */
    private FaceBeautyRenderer activeFilter;
    /**
     * Gift effect queue built from activeFilter, lazily by onResume or applyEffect; it stays null
     * while there is no renderer.
     */
    private GiftStickerManager renderer;

    private String pushUrl;
    private PhoneStateListener phoneListener;

    /**
     * eyeZoom, faceSlim, beauty, white and filterId are written to preferences by saveSettings;
     * exposure is held only in memory.
     */
    private String filterId;
    private int eyeZoom = 0;
    private int faceSlim = 0;
    private int beauty = 0;
    private int white = 0;
    private int exposure = 0;

    /**
     * Set true when the phone rings and false when it goes idle; while true, a texture-destroy
     * callback keeps the beauty renderer instead of releasing it.
     */
    private boolean callPaused;
    /**
     * True from switchCamera until the delayed handler message clears it 3000 ms later; in that
     * window frames pass through unprocessed and further switch requests are ignored.
     */
    private boolean switchingCamera = false;
    /**
     * -1 means changeHomeOrientation reads the display rotation; any other value is used as the
     * Surface rotation and also skips the renderer rebuild and the preview restart.
     */
    private int rotationOverride = -1;

    /**
     * Handles message 0, posted with a 3000 ms delay by switchCamera: it calls pause on the
     * current renderer, if any, and ends the switch window.
     */
    private Handler switchHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == 0){
                if(activeFilter != null)
                activeFilter.pause();
                switchingCamera = false;
            }
        }
    };

    /**
     * Guards playBgm against starting a second track; set by onBGMStart and cleared by
     * onBGMComplete or stopBgm.
     */
    private boolean bgmPlaying = false;
    /**
     * The caller's listener from playBgm; the pusher notifies this controller, which updates its
     * own state before forwarding start and complete events here.
     */
    private TXLivePusher.OnBGMNotify bgmNotify;

    public LivePushController2(Activity activity, TXCloudVideoView videoView) {
        this.activity = activity;
        this.videoView = videoView;
        initialize();
    }

    /**
     * Order matters: loadSettings fills the strengths and filterId that initPusher and initFilters
     * read, and the pusher must exist before initFilters so a saved filter image can be set on it.
     */
    private void initialize() {
        loadSettings();
        initPusher();
        initFilters();
    }

    /**
     * Does nothing on unsupported devices, so beautyInfo and every renderer stay null and frames
     * pass through unchanged. A saved id other than "Original" maps to FILTER_DIR + id + "/" + id
     * + ".jpg"; for example id "abc" gives FILTER_DIR + "abc/abc.jpg", which is decoded and set on
     * the pusher.
     */
    private void initFilters() {
        if (DeviceInfo.isDeviceSupported()) {
            beautyInfo = new InfoBean();
            defaultFilter = new FaceBeautyRenderer(activity, beautyInfo);
            activeFilter = defaultFilter;

            if (!filterId.equals("Original")) {
                if (beautyInfo != null) {
                    beautyInfo.filterPath = PathConstants.FILTER_DIR + filterId + "/" + filterId + ".jpg";
                    if (pusher != null) {
                        pusher.setFilter(BitmapFactory.decodeFile(beautyInfo.filterPath));
                    }
                }
            }
            // Param 0 is eye zoom and param 1 is face slim. Both use the same 5/100 conversion as
            // onProgressChanged, so saved values and later slider moves give the same strength.
            activeFilter.setBeautyParam(0, CommonUtils.divideByRatio(5, 100, eyeZoom));
            activeFilter.setBeautyParam(1, CommonUtils.divideByRatio(5, 100, faceSlim));
        }
    }

    /**
     * Builds and configures the pusher only once, guarded by the null check. Without
     * anchorPrivileges it uses automatic bitrate, resolution 0 and 20 fps. With privileges,
     * resolution and fps come from them, and a false isAutoAdjustBitrate turns automatic bitrate
     * off and fixes the bitrate from getVideoBitrate.
     */
    private void initPusher() {
        TXLiveBase.setConsoleEnabled(TestServerConfig.testEnv);
        TXLiveBase.setLogLevel(1);
        if (pusher == null) {
            pusher = new TXLivePusher(activity);
            // Returns the renderer's output texture, or the camera texture unchanged when there is
            // no renderer or a camera switch is in progress.
            pusher.setVideoProcessListener(new TXLivePusher.VideoCustomProcessListener() {
                @Override
                public int onTextureCustomProcess(int textureId, int width, int height) {
                    int result = textureId;
                    if (activeFilter != null && !switchingCamera) {
                        result = activeFilter.processFrame(textureId, width, height);
                    }
                    return result;
                }

                @Override
                public void onDetectFacePoints(float[] points) {

                }

                @Override
                public void onTextureDestoryed() {
                    LogUtils.logDebug("LivePushController", "onTextureDestoryed");
                    if (activity != null && activity instanceof LivePublisherActivity) {
                        LivePublisherActivity lpa = (LivePublisherActivity) activity;
                        if(lpa.wasStopped || lpa.isLiving()){
                            return;
                        }
                    }
                    if(callPaused){
                        return;
                    }
                    if (activeFilter != null) {
                        activeFilter.release();
                    }
                }
            });

            boolean autoAdjustBitrate = CommonConfig.anchorPrivileges == null || CommonConfig.anchorPrivileges.isAutoAdjustBitrate();
            pusher.setVideoQuality(1, autoAdjustBitrate, false);
            pushConfig = pusher.getConfig();
            if (pushConfig == null) {
                pushConfig = new TXLivePushConfig();
            }
            pushConfig.setTouchFocus(false);

            int resolution = CommonConfig.anchorPrivileges == null ? 0 : CommonConfig.anchorPrivileges.getPortraitResolution();
            pushConfig.setVideoResolution(resolution);

            if (!autoAdjustBitrate) {
                pushConfig.setAutoAdjustBitrate(autoAdjustBitrate);
                int bitrate = CommonConfig.anchorPrivileges == null ? 800 : CommonConfig.anchorPrivileges.getVideoBitrate();
                pushConfig.setVideoBitrate(bitrate);
            }

            // Hardware encoding is turned off below API 18 and for models DeviceInfo rejects.
            if (Build.VERSION.SDK_INT < 18 || !DeviceInfo.isModelAllowed()) {
                LogUtils.logDebug("LivePushController", "当前手机API级别过低（最低18）,不支持硬件编码");
                pushConfig.setHardwareAcceleration(0);
            } else {
                pushConfig.setHardwareAcceleration(2);
            }

            int fps = CommonConfig.anchorPrivileges == null ? 20 : CommonConfig.anchorPrivileges.getFps();
            pushConfig.setVideoFPS(fps);
            pushConfig.enableHighResolutionCaptureMode(false);
            pushConfig.enableNearestIP(false);

            pushConfig.enableVideoHardEncoderMainProfile(false);
            // Beauty and white both use divideByRatio(9, 100, value), the same conversion
            // startPushing and onProgressChanged apply, so a saved level keeps the same strength
            // whichever path sets it.
            pushConfig.setBeautyFilter(CommonUtils.divideByRatio(9, 100, beauty), CommonUtils.divideByRatio(9, 100, white), 0);
            pusher.setRenderRotation(0);

            pushConfig.setHomeOrientation(1);

            pusher.setConfig(pushConfig);
        }
    }

    /**
     * Each call builds a new gift manager around the current activeFilter; with no renderer
     * nothing is built, and applyEffect then drops gifts.
     */
    private void initRenderer() {
        if (activeFilter != null) {
            renderer = new GiftStickerManager(activeFilter);
        }
    }

    /**
     * Registers at most once, because the field is checked first. The listener captures the pusher
     * that exists now, so it does not see a pusher created later.
     */
    private void registerPhoneListener() {
        if (activity != null && phoneListener == null) {
            phoneListener = new PhoneCallListener(pusher, this);
            TelephonyManager tManager = (TelephonyManager) activity.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
            if (tManager != null) tManager.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
        }
    }

    /**
     * LISTEN_NONE stops the callbacks, and clearing the field lets a later onResume register
     * again.
     */
    private void unregisterPhoneListener() {
        if (activity != null && phoneListener != null) {
            TelephonyManager tManager = (TelephonyManager) activity.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
            if (tManager != null) tManager.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
            phoneListener = null;
        }
    }

    /**
     * Rebuilds the gift manager from the current renderer and registers the phone listener; the
     * light sensor is registered only when CommonConfig.enabled is set.
     */
    public void onResume() {
        initRenderer();
        registerPhoneListener();
        if (CommonConfig.enabled) {
            LightSensorManager.getInstance().register(this);
        }
    }

    /**
     * Builds the pusher first if there is none, so the preview can be attached to videoView.
     */
    public void startPreview2(){
        if(pusher == null){
            initPusher();
        }
        pusher.startCameraPreview(videoView);
    }

    public void stopPreview(boolean isLandScrape){
        if(pusher != null){
            pusher.stopCameraPreview(isLandScrape);
        }
    }

    @Override
    public void startPushWithCover(Bitmap cover, String url, ITXLivePushListener listener) {
        // The listener is set before pushing starts so it receives the first push events.
        setPushListener(listener);
        startPushing(cover, url);
    }

    @Override
    public void startPreview() {
        stopPushing();
    }

    @Override
    public void stopPush() {
        if(pusher != null){
            pusher.pausePusher();
        }
    }

    /**
     * Builds the pause-screen bitmap: the cover, or the default avatar when it is null, is
     * combined with the pause bar and scaled to 1920x1080 in landscape or 1080x1920 in portrait.
     * The top and bottom heights swap with orientation. It returns null for a null context or when
     * decoding runs out of memory.
     */
    public static Bitmap createPauseImage(Context context, Bitmap cover) {
        if (context == null) {
            return null;
        }

        Bitmap background = cover;
        if (background == null) {
            background = BitmapFactory.decodeResource(context.getResources(), R.drawable.avatar_default);
        }

        try {
            int bgWidth = SystemHelper.isLandscape(context) ? 1920 : 1080;
            int bgHeight = SystemHelper.isLandscape(context) ? 1080 : 1920;
            int topHeight = SystemHelper.isLandscape(context) ? com.gau.go.gostaticsdk.f.b.d : com.gau.go.gostaticsdk.f.b.c_3;
            int bottomHeight = SystemHelper.isLandscape(context) ? com.gau.go.gostaticsdk.f.b.c_3 : com.gau.go.gostaticsdk.f.b.d;

            BitmapFactory.Options bo = new BitmapFactory.Options();
            bo.inPreferredConfig = Bitmap.Config.ARGB_8888;
            Bitmap bottomBar = BitmapFactory.decodeResource(context.getResources(), R.drawable.live_blank_pause, bo);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

            background = BitmapUtils.cropAndOverlay(background, bottomBar, topHeight, bottomHeight, paint);
            background = BitmapUtils.scaleBitmap(background, bgWidth, bgHeight, false);

        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            return null;
        }
        return background;
    }

    @Override
    public void pausePush() {
        if(pusher != null){
            try {
                pusher.resumePusher();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public TXLivePusher getPusher() {
        return pusher;
    }

    @Override
    public int getProgress(int id) {
        switch (id) {
            case 0:
                return eyeZoom;
            case 1:
                return faceSlim;
            case 2:
                return beauty;
            case 3:
                return white;
        }
        return 0;
    }

    @Override
    public void switchCamera() {
        // Calls made while a switch is pending are ignored. Devices that AppConfig marks as
        // needing a renderer rebuild also get a new renderer, and the delayed message 0 ends the
        // switch window after 3000 ms.
        if(pusher != null){
            if(switchingCamera){
                return;
            }
            switchingCamera = true;
            if (!AppConfig.needsRendererRebuild()) {
                pusher.switchCamera();
            } else {
                switchCameraAndFilter();
            }
            switchHandler.sendEmptyMessageDelayed(0, 3000);
        }
    }

    @Override
    public void sendMessage(Object msg) {
        stopPush();
    }

    @Override
    public void destroy() {
        if (activeFilter != null) {
            activeFilter.refreshPackage();
        }
        pausePush();
    }

    /**
     * The live screen is gone: the controller is released.
     */
    @Override
    public void resume() {
        release();
    }

    public void setAecEnabled(boolean enabled) {
        // Changes echo cancellation and then applies the whole config again with setConfig; it
        // does nothing until both the pusher and the config exist. playBgm turns it off and
        // onBGMComplete turns it back on.
        if (pushConfig != null && pusher != null) {
            pushConfig.enableAEC(enabled);
            pusher.setConfig(pushConfig);
        }
    }

    /**
     * Builds a renderer for the current orientation: landscape gets rotation argument 270 in
     * alternateFilter, portrait a default one in defaultFilter. A chosen sticker is marked so the
     * new renderer loads it, and the saved eye-zoom and face-slim strengths are set again so it
     * matches the sliders.
     */
    private void switchCameraAndFilter() {
        pusher.switchCamera();
        boolean landscape = SystemHelper.isLandscape(activity);
        if (landscape) {
            alternateFilter = new FaceBeautyRenderer(activity, beautyInfo, 270);
            activeFilter = alternateFilter;
        } else {
            defaultFilter = new FaceBeautyRenderer(activity, beautyInfo);
            activeFilter = defaultFilter;
        }

        if (beautyInfo != null && !TextUtils.isEmpty(beautyInfo.stickerPath)) {
            activeFilter.markPackageChanged();
        }
        activeFilter.setBeautyParam(0, CommonUtils.divideByRatio(5, 100, eyeZoom));
        activeFilter.setBeautyParam(1, CommonUtils.divideByRatio(5, 100, faceSlim));
    }

    public void stopPushing() {
        // Acts only while pushing. The listener is cleared before stopPusher, and stopBgm also
        // resets the background-music state.
        if (pusher != null && pusher.isPushing()) {
            pusher.stopCameraPreview(false);
            pusher.setPushListener(null);
            pusher.stopPusher();
            stopBgm();
        }
    }

    public void setPushListener(ITXLivePushListener listener) {
        if (pusher != null) {
            pusher.setPushListener(listener);
        }
    }

    /**
     * A null or empty url returns without any change. The pause image is built as in
     * createPauseImage; if that runs out of memory the previous pause image is kept and pushing
     * still starts. Beauty levels and any chosen filter image are applied again before the config
     * is set and startPusher is called.
     */
    public void startPushing(Bitmap cover, String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        pushUrl = url;

        Bitmap background = cover;
        if (background == null) {
            background = BitmapFactory.decodeResource(activity.getResources(), R.drawable.avatar_default);
        }

        try {
            int bgWidth = SystemHelper.isLandscape(activity) ? 1920 : 1080;
            int bgHeight = SystemHelper.isLandscape(activity) ? 1080 : 1920;
            int topHeight = SystemHelper.isLandscape(activity) ? com.gau.go.gostaticsdk.f.b.d : com.gau.go.gostaticsdk.f.b.c_3;
            int bottomHeight = SystemHelper.isLandscape(activity) ? com.gau.go.gostaticsdk.f.b.c_3 : com.gau.go.gostaticsdk.f.b.d;

            BitmapFactory.Options bo = new BitmapFactory.Options();
            bo.inPreferredConfig = Bitmap.Config.ARGB_8888;
            Bitmap bottomBar = BitmapFactory.decodeResource(activity.getResources(), R.drawable.live_blank_pause, bo);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

            background = BitmapUtils.cropAndOverlay(background, bottomBar, topHeight, bottomHeight, paint);
            background = BitmapUtils.scaleBitmap(background, bgWidth, bgHeight, false);
            pushConfig.setPauseImg(background);

        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }

        pushConfig.setPauseFlag(3);
        pushConfig.setBeautyFilter(CommonUtils.divideByRatio(9, 100, beauty), CommonUtils.divideByRatio(9, 100, white), 0);
        if (beautyInfo != null && !TextUtils.isEmpty(beautyInfo.filterPath)) {
            pusher.setFilter(BitmapFactory.decodeFile(beautyInfo.filterPath));
        }

        if(videoView != null){
            videoView.setVisibility(View.VISIBLE);
            videoView.clearLog();
        }

        pusher.setConfig(pushConfig);
        try {
            pusher.startPusher(pushUrl);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Exceptions from the pusher are logged and swallowed, so an unsupported camera does not stop
     * the caller.
     */
    public void setExposure(float exposure) {
        if (pusher != null) {
            try {
                pusher.setExposureCompensation(exposure);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void setRotationOverride(int rotationOverride) {
        this.rotationOverride = rotationOverride;
    }

    /**
     * Maps device rotation to push settings. ROTATION_90 gives home orientation 0 with logged
     * rotation 270 and landscape; ROTATION_270 gives 2 with 90 and landscape; ROTATION_0,
     * ROTATION_180 and unknown values keep portrait 1. pushRotation appears only in the log line,
     * and render rotation is always set to 0.
     */
    public void changeHomeOrientation() {
        if (pusher == null) {
            return;
        }

        int mobileRotation;
        if (rotationOverride != -1) {
            mobileRotation = rotationOverride;
        } else {
            mobileRotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        }

        int pushOrientation = 1;
        int pushRotation = 0;
        boolean landscape = false;
        switch (mobileRotation) {
            case Surface.ROTATION_90:
                pushOrientation = 0;
                pushRotation = 270;
                landscape = true;
                break;
            case Surface.ROTATION_270:
                pushOrientation = 2;
                pushRotation = 90;
                landscape = true;
                break;
            case Surface.ROTATION_0:
            case Surface.ROTATION_180:
            default:
                break;
        }

        pusher.setRenderRotation(0);

        pushConfig.setHomeOrientation(pushOrientation);
        LogUtils.logDebug("LivePushController",
                "changeHomeOrientation : pushRotation: " + pushOrientation
                        + "|||mobileRotation = " + mobileRotation
                        + "|||renderRotation = " + pushRotation);

        // Without an override on supported devices, a new renderer replaces activeFilter,
        // reloading any sticker and setting the saved strengths again; with an override, the
        // current renderer is kept.
        if (DeviceInfo.isDeviceSupported() && rotationOverride == -1) {
            activeFilter = new FaceBeautyRenderer(activity, beautyInfo);
            if (beautyInfo != null && !TextUtils.isEmpty(beautyInfo.stickerPath)) {
                activeFilter.markPackageChanged();
            }
            activeFilter.setBeautyParam(0, CommonUtils.divideByRatio(5, 100, eyeZoom));
            activeFilter.setBeautyParam(1, CommonUtils.divideByRatio(5, 100, faceSlim));
        }

        pusher.setConfig(pushConfig);
        // The preview is restarted, so it runs with the config just set, only when the rotation
        // came from the display.
        if (rotationOverride == -1) {
            pusher.stopCameraPreview(false);
            pusher.startCameraPreview(videoView);
        }

        // The settings screen switches to full screen only for landscape rotations.
        if (activity instanceof LivePushSettingActivity) {
            ((LivePushSettingActivity) activity).setFullScreen(landscape);
        }
    }

    public TXLivePushConfig getPushConfig() {
        return pushConfig;
    }

    /**
     * Ignores a null config, or any config while there is no pusher, keeping the current one.
     */
    public void setPushConfig(TXLivePushConfig pushConfig) {
        if (pusher != null && pushConfig != null) {
            this.pushConfig = pushConfig;
            pusher.setConfig(this.pushConfig);
        }
    }

    public String getFilterId() {
        return filterId;
    }

    /**
     * Gifts are dropped when there is no renderer or beautyInfo; otherwise the gift manager is
     * built on first use and the gift is queued.
     */
    public void applyEffect(GiftInfo gift) {
        if (gift == null || activeFilter == null || beautyInfo == null) {
            return;
        }

        if (renderer == null) {
            initRenderer();
        }

        if (renderer != null) {
            renderer.enqueue(gift);
        }
    }

    @Override
    public void onFilterChanged(FilterItem item) {
        if (item == null) {
            return;
        }

        switch (item.getType()) {
            case 1:
                if (beautyInfo != null && activeFilter != null) {
                    beautyInfo.stickerPath = item.getDownloadUrl();
                    activeFilter.markPackageChanged();
                }
                break;
            case 2:
                if (beautyInfo != null && pusher != null) {
                    filterId = item.getName();
                    beautyInfo.filterPath = item.getDownloadUrl();
                    pusher.setFilter(BitmapFactory.decodeFile(beautyInfo.filterPath));
                }
                break;
        }
    }

    @Override
    public void onProgressChanged(int value, int id) {
        switch (id) {
            case 0:
                eyeZoom = value;
                if (activeFilter != null) {
                    activeFilter.setBeautyParam(0, CommonUtils.divideByRatio(5, 100, eyeZoom));
                }
                break;
            case 1:
                faceSlim = value;
                if (activeFilter != null) {
                    activeFilter.setBeautyParam(1, CommonUtils.divideByRatio(5, 100, faceSlim));
                }
                break;
            case 2:
                beauty = value;
                if (pusher != null) {
                    boolean result = pusher.setBeautyFilter(0, CommonUtils.divideByRatio(9, 100, beauty), CommonUtils.divideByRatio(9, 100, white), 0);
                    if (!result) {
                        ToastUtils.showToastRes(R.string.toast_device_not_support_beauty);
                    }
                }
                break;
            case 3:
                white = value;
                if (pusher != null) {
                    boolean result = pusher.setBeautyFilter(0, CommonUtils.divideByRatio(9, 100, beauty), CommonUtils.divideByRatio(9, 100, white), 0);
                    if (!result) {
                        ToastUtils.showToastRes(R.string.toast_device_not_support_beauty);
                    }
                }
                break;
            case 4:
                exposure = value;
                setExposure(CommonUtils.divideByRatioFloat(2f, 100, exposure) - 1);
                break;
        }
    }

    /**
     * Saves settings first, while the values are still set. It then destroys every renderer field
     * and the gift manager, removes pending handler messages so no delayed switch message runs
     * afterwards, and unregisters the phone and light-sensor listeners. Finally it drops the
     * pusher, config and activity, so later calls find them null.
     */
    public void release() {
        saveSettings();
        stopPreview(false);

        if (activeFilter != null) {
            activeFilter.destroy();
            activeFilter = null;
        }

        if (defaultFilter != null) {
            defaultFilter.destroy();
            defaultFilter = null;
        }

        if (alternateFilter != null) {
            alternateFilter.destroy();
            alternateFilter = null;
        }

        if (renderer != null) {
            renderer.release();
            renderer = null;
        }

        if (videoView != null) {
            videoView.onDestroy();
            videoView = null;
        }
        if(switchHandler != null){
            switchHandler.removeCallbacksAndMessages(null);
        }

        unregisterPhoneListener();
        LightSensorManager.getInstance().unregister();
        if (pusher != null) {
            pusher.setPushListener(null);
            pusher = null;
        }
        pushConfig = null;
        activity = null;
    }

    /**
     * Preferences are named with the user id, so each user keeps separate settings. Defaults are
     * filter "Original", white 0, beauty 30, eye zoom 50 and face slim 50.
     */
    public void loadSettings() {
        PrefsHelper ph = PrefsHelper.getInstance("publish_settings" + UserProfile.getInstance().getUserId());
        filterId = ph.getStringWithDefault("publish_settings_filter_id", "Original");
        white = ph.getIntWithDefault("publish_settings_white", 0);
        beauty = ph.getIntWithDefault("publish_settings_beauty", 30);
        eyeZoom = ph.getIntWithDefault("publish_settings_eye_zoom", 50);
        faceSlim = ph.getIntWithDefault("publish_settings_face_slim", 50);
    }

    /**
     * Uses the same preference name and keys as loadSettings, so a later controller for the same
     * user restores these values.
     */
    public void saveSettings() {
        PrefsHelper ph = PrefsHelper.getInstance("publish_settings" + UserProfile.getInstance().getUserId());
        ph.putString("publish_settings_filter_id", filterId);
        ph.putInt("publish_settings_white", white);
        ph.putInt("publish_settings_beauty", beauty);
        ph.putInt("publish_settings_eye_zoom", eyeZoom);
        ph.putInt("publish_settings_face_slim", faceSlim);
    }

    /**
     * @param pauseLivePush true 时纹理销毁不释放美颜资源
     */
    public void setCallPaused(boolean pauseLivePush) {
        // Read by the texture-destroy callback; PhoneCallListener sets it true on ringing and
        // false on idle.
        callPaused = pauseLivePush;
    }

    public boolean isFilterReady() {
        // Returns true when there is no renderer at all; otherwise it reports whether the
        // renderer's handle is initialized.
        boolean result = true;
        if (activeFilter != null) {
            result = activeFilter.isHandleInitialized();
        }
        return result;
    }

    public boolean isSwitchingCamera() {
        return switchingCamera;
    }

    @Override
    public void onBGMStart() {
        // Marks music as playing so playBgm refuses a second track, then forwards the event to the
        // caller.
        bgmPlaying = true;
        if (bgmNotify != null) {
            bgmNotify.onBGMStart();
        }
    }

    @Override
    public void onBGMProgress(long progress, long duration) {
        LogUtils.logDebug("LivePushController", "BGM playing : progress = " + progress + "||| duration = " + duration);
    }

    @Override
    public void onBGMComplete(int errCode) {
        // Turns echo cancellation back on after playBgm turned it off, clears the playing flag and
        // passes the error code on to the caller.
        setAecEnabled(true);
        //重置标志
        bgmPlaying = false;
        if (bgmNotify != null) {
            bgmNotify.onBGMComplete(errCode);
        }
    }

    private void setBgmNotify(TXLivePusher.OnBGMNotify listener) {
        bgmNotify = listener;
    }

    /**
     * @param path     音乐文件url
     * @param listener 播放回调
     * @return 0播放成功 1正在播放 -1播放失败
     */
    public int playBgm(String path, TXLivePusher.OnBGMNotify listener) {
        // Registers this controller as the pusher's music listener so the playing flag and echo
        // cancellation are handled here before events reach the caller's listener. Volume is set
        // to 0.5 and echo cancellation is turned off before playBGM is called.
        if (pusher == null) {
            return -1;
        }

        if (bgmPlaying) {
            return 1;
        }

        setBgmNotify(listener);
        pusher.setBGMNofify(this);
        pusher.setBGMVolume(0.5f);
        setAecEnabled(false);//关闭回声消除
        boolean result = pusher.playBGM(path);
        if (result) {
            return 0;
        } else {
            return -1;
        }
    }

    public boolean stopBgm() {
        // Clears the flag and both listeners before stopping, so the caller's listener gets no
        // later events; with no pusher it returns false.
        if (pusher != null) {
            bgmPlaying = false;
            pusher.setBGMNofify(null);
            bgmNotify = null;
            return pusher.stopBGM();
        }
        return false;
    }

    @Override
    public void onStartTracking(int type) {
    }

    public void onItemSelected(int index) {
    }

    public void onDismiss() {
    }

    /**
     * Holds the pusher and controller through weak references, so the telephony registration does
     * not keep them alive, and does nothing once either is gone. Idle clears callPaused and
     * resumes; ringing sets callPaused and pauses; off-hook pauses without changing callPaused.
     */
    private static class PhoneCallListener extends PhoneStateListener {
        WeakReference<TXLivePusher> pusherRef;
        WeakReference<LivePushController2> controllerRef;

        public PhoneCallListener(TXLivePusher pusher, LivePushController2 controller) {
            super();
            pusherRef = new WeakReference<>(pusher);
            controllerRef = new WeakReference<>(controller);
        }

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            TXLivePusher pusher = pusherRef.get();
            LivePushController2 controller = controllerRef.get();
            if (pusher != null && controller != null) {
                String phoneState = "Unknown";
                switch (state) {
                    case TelephonyManager.CALL_STATE_IDLE:
                        phoneState = "电话挂机, 恢复推流!";
                        controller.setCallPaused(false);
                        try {
                            pusher.resumePusher();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case TelephonyManager.CALL_STATE_OFFHOOK:
                        phoneState = "电话接听, 暂停推流!";
                        pusher.pausePusher();
                        break;
                    case TelephonyManager.CALL_STATE_RINGING:
                        phoneState = "电话等待接听, 暂停推流!";
                        controller.setCallPaused(true);
                        pusher.pausePusher();
                        break;
                    default:
                        break;
                }
                LogUtils.logDebug("LivePushController", "来电状态：phoneState = " + phoneState + "||| pusher = " + pusher);
            }
        }
    }
}
