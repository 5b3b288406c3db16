/*
 * Wraps one Tencent short-video recorder for a record screen: it starts the camera preview, runs
 * recording and background music, and applies beauty, sticker and filter effects. The constructor
 * loads per-user settings, startPreview creates the recorder and face-beauty renderer, and the
 * record, music and effect methods act only once those objects exist. Frames pass through a
 * texture callback that hands each frame to the renderer when present. release tears everything
 * down, deletes the last cover image and writes the beauty and filter settings back to
 * preferences.
 */
package com.cs.glive.app.shortvideo.record.controller;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.Surface;

import com.cs.glive.LiveApplication;
import com.cs.glive.app.live.bean.FilterItem;
import com.cs.glive.app.shortvideo.record.activity.ShortVideoRecordActivity;
import com.cs.glive.beauty.FaceBeautyRenderer;
import com.cs.glive.common.constant.AppConstants;
import com.cs.glive.common.level.UserProfile;
import com.cs.glive.common.stats.EventTracker;
import com.cs.glive.utils.CommonUtils;
import com.cs.glive.utils.DeviceInfo;
import com.cs.glive.utils.FileUtils2;
import com.cs.glive.utils.LogUtils;
import com.cs.glive.utils.PrefsHelper;
import com.cs.glive.utils.SystemHelper;
import com.cs.glive.utils.TimeFormatUtils;
import com.megvii.beautify.sdk.InfoBean;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.ugc.TXRecordCommon;
import com.tencent.ugc.TXUGCRecord;

import java.lang.reflect.Field;

public class ShortVideoRecordController {

    /**
     * Also the record listener passed to the recorder in startPreview, and the source of window
     * rotation, resources and orientation locking.
     */
    private ShortVideoRecordActivity activity;
    private TXUGCRecord recorder;
    /**
     * Guards startPreview against a second start; reset by stopPreview and release only when a
     * recorder exists.
     */
    private boolean previewing = false;
    private TXCloudVideoView previewView;
    /**
     * Any value of 0 or more selects the simple config in startPreview. Only a negative value
     * selects the custom config built from videoResolution, videoBitrate and videoGop. No code in
     * this class assigns those four fields.
     */
    private int videoQuality = 1;
    private int videoResolution;
    private int videoBitrate;
    private int videoGop;
    /**
     * 7 * 1000 = 7000 and 15 * 1000 = 15000, copied unchanged into either preview config and
     * exposed through the getters.
     */
    private int minDuration = 7 * 1000;
    private int maxDuration = 15 * 1000;
    private int aspectRatio = 0;
    /**
     * Defaults match what updateOrientation sets for ROTATION_0. Both values reach the recorder
     * only inside startPreview.
     */
    private int homeOrientation = 1;
    private int renderRotation = 0;
    private int fps = 25;
    private String coverPath;
    private String bgmPath;
    private int bgmStartTime;
    private int bgmEndTime;
    /**
     * Applied at preview start. It changes later only through setRecordSpeed while a recorder
     * exists.
     */
    private int recordSpeed = 2;
    /**
     * These four levels are overwritten by loadSettings in the constructor, which defaults each to
     * 50.
     */
    private int eyeZoom = 0;
    private int faceSlim = 0;
    private int beauty = 0;
    private int white = 0;
    private String filterName = "Original";
    private String filterId;
    /**
     * Created with beautyInfo only in initBeautyHelper and only on supported devices, so both stay
     * null elsewhere. Every use is null-checked.
     */
    private FaceBeautyRenderer beautyHelper;
    private InfoBean beautyInfo;

    public ShortVideoRecordController(ShortVideoRecordActivity activity, TXCloudVideoView previewView) {
        this.activity = activity;
        this.previewView = previewView;
        loadSettings();
    }

    /**
     * Type 1 is a sticker and needs both beauty objects. Type 2 is a filter and needs beautyInfo
     * plus the recorder. Other types and null items are ignored.
     */
    public void applyEffect(FilterItem item) {
        if (item == null) {
            return;
        }
        switch (item.getType()) {
            case 1:
                if (beautyInfo != null && beautyHelper != null) {
                    // markPackageChanged follows the new path, so the renderer learns the sticker
                    // changed.
                    beautyInfo.stickerPath = item.getDownloadUrl();
                    beautyHelper.markPackageChanged();
                    filterName = item.getCoverUrl();
                }
                break;
            case 2:
                if (beautyInfo != null && recorder != null) {
                    // filterId is what saveSettings persists and initBeautyHelper rebuilds a
                    // filter path from on the next preview.
                    filterId = item.getName();
                    beautyInfo.filterPath = item.getDownloadUrl();
                    // decodeFile reads the download-url value as a local file path.
                    recorder.setFilter(BitmapFactory.decodeFile(beautyInfo.filterPath));
                }
                // Tracked whenever a filter item arrives, even if the null check above skipped
                // applying it.
                EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("t000_ready_video_filter"));
                break;
            default:
                break;
        }


    }

    /**
     * type 0 is eye zoom, 1 face slim, 2 beauty and 3 white, the same codes getBeautyValue reads
     * back. The level is always stored, so it can be applied later by initBeautyHelper or
     * startPreview even when the target object is still null.
     */
    public void setBeautyValue(int beauty, int type) {
        switch (type) {
            case 0:
                this.eyeZoom = beauty;
                if (beautyHelper != null) {
                    beautyHelper.setBeautyParam(0, CommonUtils.divideByRatio(5, 100, this.eyeZoom));
                }
                break;
            case 1:
                this.faceSlim = beauty;
                if (beautyHelper != null) {
                    beautyHelper.setBeautyParam(1, CommonUtils.divideByRatio(5, 100, this.faceSlim));
                }
                break;
            case 2:
                this.beauty = beauty;
                if (recorder != null) {
                    // setBeautyDepth takes both levels at once, so changing either one resends the
                    // current value of the other.
                    recorder.setBeautyDepth(0, CommonUtils.divideByRatio(9, 100, this.beauty), CommonUtils.divideByRatio(9, 100, this.white), 0);
                }
                break;
            case 3:
                this.white = beauty;
                if (recorder != null) {
                    recorder.setBeautyDepth(0, CommonUtils.divideByRatio(9, 100, this.beauty), CommonUtils.divideByRatio(9, 100, this.white), 0);
                }
                break;
            default:
                break;
        }

    }

    /**
     * Call order inside matters. Listeners and orientation come first, then speed and frame rate,
     * then the preview starts. Aspect ratio and beauty depth follow the preview, and the beauty
     * helper is created last.
     */
    public void startPreview(boolean isFrontCamera) {
        if (previewing) {
            return;
        }
        previewing = true;
        // The recorder is an application-context singleton, so onTextureDestroyed below can reach
        // the same instance without this field.
        recorder = TXUGCRecord.getInstance(activity.getApplicationContext());
        recorder.setVideoRecordListener(activity);
        recorder.setHomeOrientation(homeOrientation);
        recorder.setRenderRotation(renderRotation);

        recorder.setVideoProcessListener(new TXUGCRecord.VideoCustomProcessListener() {
            @Override
            public int onTextureCustomProcess(int textureId, int width, int height) {
                if (beautyHelper != null) {
                    // The renderer returns the texture id to draw. Without it the input texture
                    // passes through unchanged.
                    return beautyHelper.processFrame(textureId, width, height);
                }
                return textureId;
            }

            @Override
            public void onTextureDestroyed() {
                //在这里释放OpenGL相关的资源
                if (beautyHelper != null) {
                    beautyHelper.release();
                }
                // Clears the frame callback so later frames are not sent to a released renderer.
                TXUGCRecord.getInstance(LiveApplication.getInstance()).setVideoProcessListener(null);
            }

            @Override
            public void onDetectFacePoints(float[] floats) {

            }
        });
        if (videoQuality >= 0) {
            TXRecordCommon.TXUGCSimpleConfig param = new TXRecordCommon.TXUGCSimpleConfig();
            param.videoQuality = videoQuality;
            param.minDuration = minDuration;
            param.maxDuration = maxDuration;
            param.isFront = isFrontCamera;
            param.needEdit = true;
            recorder.setRecordSpeed(recordSpeed);
            // Runs before startCameraSimplePreview. The custom branch passes fps through
            // param.videoFps instead.
            setFps(fps);
            // create a preview screen and set recording parameters
            recorder.startCameraSimplePreview(param, previewView);
            recorder.setAspectRatio(aspectRatio);
        } else {
            TXRecordCommon.TXUGCCustomConfig param = new TXRecordCommon.TXUGCCustomConfig();
            param.videoResolution = videoResolution;
            param.minDuration = minDuration;
            param.maxDuration = maxDuration;
            param.videoBitrate = videoBitrate;
            param.videoGop = videoGop;
            param.videoFps = fps;
            param.isFront = isFrontCamera;
            param.needEdit = true;
            recorder.setRecordSpeed(recordSpeed);
            // create a preview screen and set recording parameters
            recorder.startCameraCustomPreview(param, previewView);
            recorder.setAspectRatio(aspectRatio);
        }
        // The stored beauty and white levels are pushed again here because setBeautyValue skipped
        // the recorder while it was null.
        recorder.setBeautyDepth(0, CommonUtils.divideByRatio(9, 100, this.beauty), CommonUtils.divideByRatio(9, 100, this.white), 0);
        // init face beauty helper
        initBeautyHelper();
    }


    // sets the recorder's private frame rate field via reflection
    private void setFps(int joinFps) {
        if (recorder == null) {
            return;
        }
        // If the field is absent, the stack trace is printed and the method leaves the recorder
        // untouched.
        Class clz = recorder.getClass();
        Field field = null;
        try {
            field = clz.getDeclaredField("mFps");
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
        if (null != field) {
            field.setAccessible(true);
            try {
                field.set(recorder, joinFps);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }

    public void stopPreview() {
        // previewing stays true when no recorder exists, so a later startPreview still returns
        // early.
        if (recorder != null) {
            recorder.stopCameraPreview();
            previewing = false;
        }
        if (beautyHelper != null) {
            // The helper is destroyed but the reference is kept, so isBeautyEnabled still asks it.
            beautyHelper.destroy();
        }
    }

    public void startRecord() {
        if (activity != null && recorder != null) {
            if (!SystemHelper.isActivityAlive(activity)) {
                return;
            }
            // Locks the screen to its current orientation so rotating during a take does not
            // change the layout.
            if (activity.getResources().getConfiguration().orientation
                    == Configuration.ORIENTATION_LANDSCAPE) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            String videoOutputPath = generateVideoPath();
            // The cover sits next to the video with only the extension swapped, for example
            // ugc_<time>.mp4 becomes ugc_<time>.jpg.
            String videoCoverPath = videoOutputPath.replace(".mp4", ".jpg");
            int result = recorder.startRecord(videoOutputPath, videoCoverPath);
            // Only the latest cover path is kept, and release deletes just that one file.
            coverPath = videoCoverPath;
            // The message is used only for the debug log. Codes not listed keep this default text.
            String resultMsg = "其他异常!";
            LogUtils.logDebug("ShortVideoRecordController", "videoOutputPath = " + videoOutputPath + "||| videoCoverPath = " + videoCoverPath + "||| result = " + result);
            switch (result) {
                case 0:
                    resultMsg = "成功!";
                    break;
                case -1:
                    resultMsg = "还有录制的任务没有结束";
                    break;
                case -2:
                    resultMsg = "传入的视频路径为空";
                    break;
                case -3:
                    resultMsg = "版本太低";
                    break;
                case -4:
                    resultMsg = "别着急，画面还没出来";
                    break;
            }

            // Music starts only if setBgm stored a path, playing the slice from bgmStartTime to
            // bgmEndTime.
            if (!TextUtils.isEmpty(bgmPath)) {
                EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("t000_video_start_mus"));
                recorder.setBGM(bgmPath);
                recorder.playBGMFromTime(bgmStartTime, bgmEndTime);
            }
            LogUtils.logDebug("ShortVideoRecordController", "startRecord result = " + result + "||| resultMsg = " + resultMsg);
        }
    }

    public void pauseRecord() {
        if (recorder != null) {

            // Music is paused before recording so both stop together.
            if (!TextUtils.isEmpty(bgmPath)) {
                recorder.pauseBGM();
            }
            recorder.pauseRecord();


        }
    }

    public void resumeRecord() {
        String resultMsg = "其他异常!";
        if (recorder != null) {
            if (!SystemHelper.isActivityAlive(activity)) {
                return;
            }
            // Only 0 counts as success. Unlisted non-zero codes keep the default message.
            int result = recorder.resumeRecord();

            if (result != 0) {
                switch (result) {
                    case -1:
                        resultMsg = "还有录制的任务没有结束";
                        break;
                    case -4:
                        resultMsg = "别着急，画面还没出来";
                        break;
                    case -5:
                        resultMsg = "licence校验失败";
                        break;
                }
                LogUtils.logDebug("ShortVideoRecordController", "resumeRecord, result = " + result + "||| resultMsg = " + resultMsg);
            } else {
                LogUtils.logDebug("ShortVideoRecordController", "resumeRecord, result = " + result + "||| resultMsg = " + "成功!");
                if (!TextUtils.isEmpty(bgmPath)) {
                    // Music resumes only after a successful resume, keeping it in step with the
                    // recording.
                    recorder.resumeBGM();
                }
            }
        }
    }

    public void stopRecord() {
        if (recorder != null) {
            // stopBGM is called even when no music was set.
            recorder.stopBGM();
            recorder.stopRecord();
        }
    }

    public void pauseBgm() {
        if (recorder != null) {
            recorder.pauseBGM();
        }
    }

    /**
     * The values are dropped when there is no recorder yet, so music must be chosen after
     * startPreview.
     */
    public void setBgm(String path, int start, int end) {
        if (TextUtils.isEmpty(path) || recorder == null) {
            return;
        }
        bgmPath = path;
        bgmStartTime = start;
        bgmEndTime = end;
    }

    public void switchCamera(boolean isFront) {
        if (recorder != null) {
            recorder.switchCamera(isFront);
        }
    }

    public void toggleTorch(boolean isOn) {
        if (recorder != null) {
            recorder.toggleTorch(isOn);
        }
    }


    /**
     * 录制速率设置
     */
    public void setRecordSpeed(int newRecordSpeed) {
        LogUtils.logDebug("ShortVideoRecordController", "newRecordSpeed = " + newRecordSpeed + "||| oldRecordSpeed = " + recordSpeed);
        // When the recorder is null or the speed is unchanged, nothing is stored. Before preview,
        // startPreview therefore uses the old value.
        if (recordSpeed != newRecordSpeed && recorder != null) {
            recorder.setRecordSpeed(newRecordSpeed);
            recordSpeed = newRecordSpeed;
        }
    }

    public TXUGCRecord getRecorder() {
        return recorder;
    }

    public int getBeautyValue(int type) {
        switch (type) {
            case 0:
                return eyeZoom;
            case 1:
                return faceSlim;
            case 2:
                return beauty;
            case 3:
                return white;
            default:
                return 0;
        }
    }

    /**
     * Maps display rotation to home orientation: ROTATION_0 gives 1, ROTATION_90 gives 0,
     * ROTATION_270 gives 2. ROTATION_180 keeps the 1 set before the switch. The result reaches the
     * recorder only on the next startPreview.
     */
    public void updateOrientation() {
        final int orientation = activity.getWindowManager().getDefaultDisplay().getRotation();
        this.renderRotation = 0;
        this.homeOrientation = 1;
        switch (orientation) {
            case Surface.ROTATION_0:
                this.homeOrientation = 1;
                break;
            case Surface.ROTATION_90:
                this.homeOrientation = 0;
                break;
            case Surface.ROTATION_270:
                this.homeOrientation = 2;
                break;
            default:
                break;
        }
    }

    /**
     * Music and preview are stopped and the listener is detached before the recorded parts are
     * deleted and the recorder released. previewing is reset so a new preview can start.
     */
    public void release() {
        if (recorder != null) {
            recorder.stopBGM();
            recorder.stopCameraPreview();
            recorder.setVideoRecordListener(null);
            recorder.getPartsManager().deleteAllParts();  //如果录制了，想删除录制的part
            recorder.release();
            recorder = null;
            previewing = false;
        }
        if (beautyHelper != null) {
            beautyHelper.destroy();
        }
        if (!TextUtils.isEmpty(coverPath)) {
            FileUtils2.deleteFile(coverPath);
        }
        // Runs whether or not a recorder existed, persisting the current filter id and all four
        // beauty levels.
        saveSettings();
    }

    private void initBeautyHelper() {
        // On unsupported devices both beauty objects stay null, so stickers, eye zoom and face
        // slim are never applied.
        if (DeviceInfo.isDeviceSupported()) {
            beautyInfo = new InfoBean();
            beautyHelper = new FaceBeautyRenderer(activity, beautyInfo);
            // Rebuilds the saved filter's image path. For example, id abc becomes FILTER_DIR +
            // "abc/abc.jpg". The default "Original" applies no filter.
            if (!filterId.equals("Original")) {
                beautyInfo.filterPath = AppConstants.PathConstants.FILTER_DIR + filterId + "/" + filterId + ".jpg";
                if (recorder != null) {
                    recorder.setFilter(BitmapFactory.decodeFile(beautyInfo.filterPath));
                }
            }

            // Applies the stored levels, which setBeautyValue could not send while the helper was
            // null.
            beautyHelper.setBeautyParam(0, CommonUtils.divideByRatio(5, 100, this.eyeZoom));
            beautyHelper.setBeautyParam(1, CommonUtils.divideByRatio(5, 100, this.faceSlim));
        }
    }

    public void loadSettings() {
        // Preferences are scoped by appending the user id, for example user 42 uses
        // "short_video_settings42". Each user keeps separate settings.
        PrefsHelper helper = PrefsHelper.getInstance("short_video_settings" + UserProfile.getInstance().getUserId());
        filterId = helper.getStringWithDefault("short_video_settings_filter_id", "Original");
        white = helper.getIntWithDefault("short_video_settings_white", 50);
        beauty = helper.getIntWithDefault("short_video_settings_beauty", 50);
        eyeZoom = helper.getIntWithDefault("short_video_settings_eye_zoom", 50);
        faceSlim = helper.getIntWithDefault("short_video_settings_face_slim", 50);
    }

    /**
     * Uses the same per-user name and keys as loadSettings, so values saved here come back on the
     * next construction.
     */
    public void saveSettings() {
        PrefsHelper helper = PrefsHelper.getInstance("short_video_settings" + UserProfile.getInstance().getUserId());
        helper.putString("short_video_settings_filter_id", filterId);
        helper.putInt("short_video_settings_white", white);
        helper.putInt("short_video_settings_beauty", beauty);
        helper.putInt("short_video_settings_eye_zoom", eyeZoom);
        helper.putInt("short_video_settings_face_slim", faceSlim);
    }


    /**
     * 设置自定义视频路径
     */
    private String generateVideoPath() {
        // Millisecond precision in the timestamp keeps names distinct for recordings started
        // within the same second.
        String time = TimeFormatUtils.formatTimestamp(System.currentTimeMillis(), "yyyyMMdd_HHmmssSSS");
        // Creates the output directory before the path is returned, so the recorder can write to
        // it.
        FileUtils2.createDir(AppConstants.PathConstants.SHORT_VIDEO_DIR);
        return AppConstants.PathConstants.SHORT_VIDEO_DIR + "ugc_" + time + ".mp4";
    }

    public int getMinDuration() {
        return minDuration;
    }

    public int getMaxDuration() {
        return maxDuration;
    }

    public int getRecordSpeed() {
        return recordSpeed;
    }

    public String getFilterName() {
        return filterName;
    }

    public boolean isBeautyEnabled() {
        // Reports the renderer's own initialization state. With no renderer at all, the result is
        // true.
        if (beautyHelper != null) {
            return beautyHelper.isHandleInitialized();
        }
        return true;
    }
}
