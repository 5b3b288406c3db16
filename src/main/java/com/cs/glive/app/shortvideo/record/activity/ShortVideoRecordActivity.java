/*
 * Runs the short-video recording screen: onCreate binds the views and builds a
 * ShortVideoRecordController over the preview view, and the lifecycle callbacks stop and restart
 * the camera preview, which starts only once camera and microphone permissions are granted. Taps
 * and long presses on the record button go through toggleRecord, which moves between starting
 * (onComplete), pausing (onFansGiftReceived) and resuming, with the flags isRecording and
 * isPaused, read by many handlers, holding that state. Recorder callbacks drive the progress bar
 * and the next button, and after a stop onRecordComplete clears the recorder's parts and hands a
 * non-empty file to the editor screen. The beauty, sticker and countdown dialogs hide the action
 * views when opened and have them restored through onDismissed.
 */
package com.cs.glive.app.shortvideo.record.activity;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.cs.glive.R;
import com.cs.glive.activity.BaseAppCompatActivity;
import com.cs.glive.app.live.bean.FilterItem;
import com.cs.glive.app.live.view.BeautyLayout;
import com.cs.glive.app.live.view.CountdownLottieView;
import com.cs.glive.app.shortvideo.common.config.VideoConfig;
import com.cs.glive.app.shortvideo.editor.activity.VideoMusicListActivity;
import com.cs.glive.app.shortvideo.editor.activity.VideoPreProcessActivity;
import com.cs.glive.app.shortvideo.record.controller.ShortVideoRecordController;
import com.cs.glive.app.shortvideo.record.dialog.CountDownDialog;
import com.cs.glive.app.shortvideo.record.view.CircleRecordButton;
import com.cs.glive.app.shortvideo.record.view.RecordProgressView;
import com.cs.glive.app.shortvideo.select.LocalVideoActivity;
import com.cs.glive.common.stats.EventTracker;
import com.cs.glive.dialog.LiveBeautyDialog;
import com.cs.glive.dialog.LiveStickerDialog;
import com.cs.glive.dialog.LoadingDialogWrapper;
import com.cs.glive.dialog.base.BaseDialogFragment;
import com.cs.glive.manager.StickerManager;
import com.cs.glive.utils.ActionThrottle;
import com.cs.glive.utils.DeviceInfo;
import com.cs.glive.utils.FileUtils2;
import com.cs.glive.utils.LogUtils;
import com.cs.glive.utils.SystemHelper;
import com.cs.glive.utils.ToastUtils;
import com.cs.glive.view.dialog.CustomDialog;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.ugc.TXRecordCommon;
import com.tencent.ugc.TXUGCRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements all listener interfaces itself, so this one activity receives button clicks, speed
 * radio changes, beauty slider callbacks, the countdown choice, dialog dismissals and recorder
 * events.
 */
public class ShortVideoRecordActivity extends BaseAppCompatActivity implements View.OnClickListener,
        RadioGroup.OnCheckedChangeListener, BeautyLayout.BeautyCallBack, CountDownDialog.CountdownListener,
        BaseDialogFragment.DismissListener, TXRecordCommon.ITXVideoRecordListener {

    private TXCloudVideoView videoView;
    private RecordProgressView progressView;
    private CircleRecordButton recordButton;
    private ViewGroup actionLayout;
    private ImageView deleteView;
    private ImageView nextView;
    private ImageView torchView;
    private ImageView localMediaView;
    private ImageView bgmSelectView;
    private CountdownLottieView countdownView;

    private LiveBeautyDialog beautyDialog;
    private LiveStickerDialog stickerDialog;
    private CountDownDialog countdownDialog;
    private ShortVideoRecordController recordController;
    private TXRecordCommon.TXRecordResult recordResult;
    private CustomDialog exitDialog;

    /**
     * True between onStart and onStop; the record button's long press only toggles recording while
     * this holds.
     */
    private boolean isStarted;
    /**
     * True from the first start of a session until stopRecord runs or the recorder reports a
     * negative result code.
     */
    private boolean isRecording;
    /**
     * Only meaningful while isRecording is true; when both hold, the session is paused and parts
     * can be deleted.
     */
    private boolean isPaused;
    private boolean isFrontCamera = true;
    private boolean torchOn = false;
    /**
     * Set by the first tap on delete (last part selected) and cleared by the second tap or by
     * resuming, so a selection never carries over into new footage.
     */
    private boolean deletePending = false;

    /**
     * Defaults in milliseconds, replaced in onCreate by the controller's values; onRecordProgress
     * and deletePart compare recorded time against minDuration.
     */
    private int minDuration = 7000;
    private int maxDuration = 15000;
    private int topicId = -1;

    private AudioManager audioManager;
    private AudioManager.OnAudioFocusChangeListener audioFocusListener;

    /**
     * Filled from the music list result and passed to the controller as the background track.
     */
    private String musicPath;
    private int musicStartTime;

    /**
     * Below Jelly Bean MR2 only a toast is shown and no event is tracked; otherwise the topic id
     * travels under "video_topic_id" and is read back in onCreate with -1 as default.
     */
    public static void start(Activity activity, String from, int topicId) {
        if (!DeviceInfo.isJellyBeanMr2OrLater()) {
            ToastUtils.showToastRes(R.string.short_video_toast_not_support_record);
            return;
        }

        Intent intent = new Intent(activity, ShortVideoRecordActivity.class);
        intent.putExtra("video_topic_id", topicId);
        activity.startActivity(intent);

        EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("c000_ready_video_cli").withSource(from));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps the screen on and hides the status bar for the whole time this screen is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_short_video_record);

        // Binds every view and must run after setContentView and before the controller is built,
        // because the videoView it assigns is handed to the controller and progressView is used
        // just after.
        onBannersFailed();

        VideoConfig.copyLicence();

        topicId = getIntent().getIntExtra("video_topic_id", -1);

        recordController = new ShortVideoRecordController(this, videoView);

        // The controller's limits overwrite the 7000 and 15000 ms defaults, and the progress bar
        // gets the same bounds so its scale matches the next-button threshold.
        minDuration = recordController.getMinDuration();
        maxDuration = recordController.getMaxDuration();
        progressView.setMinDuration(minDuration);
        progressView.setMaxDuration(maxDuration);

        StickerManager.getInstance().reload();
    }

    @Override
    protected void onStart() {
        super.onStart();

        isStarted = true;

        if (recordController != null) {
            recordController.updateOrientation();
        }

        // When a permission is missing, checkPermissions has already asked for it and returns
        // false; the preview then starts from onRequestPermissionsResult instead.
        if (checkPermissions() && recordController != null) {
            recordController.startPreview(isFrontCamera);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        isStarted = false;

        // Going to the background stops the preview and music, and the torch state is reset so the
        // icon shows off; the torch stays enabled only for the back camera.
        if (recordController != null) {
            recordController.stopPreview();
            recordController.pauseBgm();
            if (torchOn) {
                torchOn = false;
                torchView.setImageResource(R.drawable.ic_video_flashlight_off);
                torchView.setEnabled(!isFrontCamera);
            }
        }
        // An active recording is paused rather than stopped, so its parts are kept; a long press
        // or a running timer on the button is cleared first so the button matches the paused
        // state.
        if (isRecording && !isPaused) {
            if (recordButton != null && recordButton.isLongPressing()) {
                recordButton.stopLongPress();
            }
            if (recordButton != null && recordButton.isTimerRunning()) {
                recordButton.reset();
            }
            onFansGiftReceived();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Stops the recorder before releasing; releaseResources has usually already run once from
        // finish().
        stopRecord();
        releaseResources();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // The orientation is updated before the preview restarts, and an active recording is
        // paused in between so nothing is captured across the change.
        if (recordController != null) {
            recordController.updateOrientation();
            recordController.stopPreview();
            recordController.pauseBgm();
        }

        if (isRecording && !isPaused) {
            onFansGiftReceived();
        }

        if (recordController != null) {
            recordController.startPreview(isFrontCamera);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 100 is the request code used by checkPermissions; any denied entry leaves the preview
        // off, while an empty result array passes the loop and starts it.
        if (requestCode == 100) {
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
            }
            if (recordController != null) {
                recordController.startPreview(isFrontCamera);
            }
        }
    }

    @Override
    public void finish() {
        // Releases the controller, progress view and dialogs as soon as the screen is closing
        // instead of waiting for onDestroy.
        super.finish();
        releaseResources();
    }

    @Override
    public void onBackPressed() {
        // Back goes through the same check as the close button, so recorded parts are never
        // dropped without the confirm dialog.
        onExitRequested();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // A result carries the music path and its start time in milliseconds; the music range
            // is a fixed 15000 ms window, e.g. a start of 30000 gives 30000 to 45000, whatever
            // maxDuration is.
            case 101:
                if (resultCode == RESULT_OK) {
                    if (data != null && recordController != null) {
                        musicPath = data.getStringExtra("video_record_music_path");
                        musicStartTime = data.getIntExtra("video_record_music_start_time", 0);
                        recordController.setBgm(musicPath, musicStartTime, musicStartTime + 15000);
                    }
                }
                break;
            case 102:
                // A successful result for request 102 closes this screen as well.
                if (resultCode == RESULT_OK) {
                    finish();
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // The record button skips the shared ActionThrottle so pause and resume taps are never
        // dropped; every other button goes through it.
        if (v.getId() == R.id.record_start) {
            toggleRecord();
            return;
        }

        if (!ActionThrottle.getInstance().tryAcquire()) {
            return;
        }

        switch (v.getId()) {
            case R.id.iv_record_close:
                onExitRequested();
                break;
            case R.id.iv_record_next:
                // The tag is a Boolean set to false when the views are bound, to true by
                // onRecordProgress once minDuration is reached, and recomputed by deletePart; the
                // loading dialog shown here is dismissed in onRecordComplete.
                Boolean isCountable = (Boolean) nextView.getTag();
                if (isCountable) {
                    showLoading(null, LoadingDialogWrapper.LoadingType.SUSPEND);
                    stopRecord();
                } else {
                    ToastUtils.showToastRes(R.string.short_video_record_time_too_short);
                }
                break;
            case R.id.iv_record_torch:
                toggleTorch();
                // The value is read after toggleTorch has flipped the flag, so "0" is sent when
                // the torch has just been turned on.
                EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("c000_video_light").withValue(torchOn ? "0" : "1"));
                break;
            case R.id.iv_record_bgm_select:
                openMusicList();
                EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("c000_ready_video_mus"));
                break;
            case R.id.iv_local_media:
                openLocalVideo();
                EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("c000_ready_video_import"));
                break;
            case R.id.iv_record_beauty:
                showBeautyDialog();
                EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("c000_video_beauty"));
                break;
            case R.id.iv_record_sticker:
                showStickerDialog();
                EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("c000_video_adorn"));
                break;
            case R.id.iv_record_switch_cam:
                switchCamera();
                // As with the torch, the flag is read after switching, so "0" means the front
                // camera is now active.
                EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("c000_video_flip").withValue(isFrontCamera ? "0" : "1"));
                break;
            case R.id.iv_record_time_select:
                showSpeedDialog();
                EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("c000_video_countdown"));
                break;
            case R.id.iv_record_delete:
                deletePart();
                EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("c000_video_delete"));
                break;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Speeds run from 0 (slowest) to 4 (fastest) and fall back to 2 for an unmatched id; the
        // tracked value is speed + 1, so choosing normal sends 2 to the controller and reports
        // "3".
        int speed = 2;

        switch (checkedId) {
            case R.id.rb_fastest:
                speed = 4;
                break;
            case R.id.rb_fast:
                speed = 3;
                break;
            case R.id.rb_normal:
                speed = 2;
                break;
            case R.id.rb_slow:
                speed = 1;
                break;
            case R.id.rb_slowest:
                speed = 0;
                break;
        }

        if (recordController != null) {
            recordController.setRecordSpeed(speed);
        }

        EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("c000_video_speed").withValue(String.valueOf(speed + 1)));
    }

    @Override
    public void onRecordEvent(int event, Bundle param) {
        LogUtils.logDebug("ShortVideoRecordActivity", "onRecordEvent : event = " + event + "||| bundle = " + param);
        // Events 3 and 4 only show the camera and microphone failure toasts; event 1 adds a break
        // point to the progress bar, marking where one part ends.
        switch (event) {
            case 3:
                ToastUtils.showToastRes(R.string.toast_open_camera_fail);
                LogUtils.logDebug("ShortVideoRecordActivity", "摄像头打开失败，请检查权限");
                break;
            case 4:
                ToastUtils.showToastRes(R.string.toast_open_mic_fail);
                LogUtils.logDebug("ShortVideoRecordActivity", "麦克风打开失败，请检查权限");
                break;
            case 1:
                if (progressView != null) {
                    progressView.addBreakPoint();
                }
                break;
        }
    }

    @Override
    public void onRecordProgress(long milliSecond) {
        LogUtils.logDebug("ShortVideoRecordActivity", "onRecordProgress : time = " + milliSecond);
        if (progressView != null) {
            progressView.setProgress((int) milliSecond);
        }
        // Once recorded time reaches minDuration, e.g. 7000 of 7000 ms, the next button turns
        // fully opaque and its tag becomes true; this method never turns it back off.
        if (milliSecond >= minDuration && nextView != null) {
            nextView.setAlpha(1f);
            nextView.setTag(true);
        }
    }

    @Override
    public void onRecordComplete(TXRecordCommon.TXRecordResult result) {
        LogUtils.logDebug("ShortVideoRecordActivity", "onRecordComplete : result retCode = " + result.retCode
                + "||| descMsg = " + result.descMsg + "||| videoPath + "
                + result.videoPath + "||| coverPath = " + result.coverPath);

        dismissLoading();

        recordResult = result;
        // A negative code only clears isRecording: no navigation happens and the recorded parts
        // stay in place.
        if (recordResult.retCode < 0) {
            isRecording = false;
        } else {
            // The duration is read for the log before all parts are deleted, because the joined
            // file now holds the footage.
            if (getRecorder() != null) {
                long duration = getRecorder().getPartsManager().getDuration();
                getRecorder().getPartsManager().deleteAllParts();
                LogUtils.logDebug("ShortVideoRecordActivity", "Video Duration = " + duration);
            }

            goToPreProcess();
        }
    }

    @Override
    public void onFilterChanged(FilterItem item) {
        if (recordController != null) {
            recordController.applyEffect(item);
        }
    }

    @Override
    public void onProgressChanged(int beauty, int white) {
        if (recordController != null) {
            recordController.setBeautyValue(beauty, white);
        }
    }

    @Override
    public void onStartTracking(int progress) {
        EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("c000_video_beauty_adj").withValue(String.valueOf(progress + 1)));
    }

    @Override
    public int getProgress(int type) {
        // Without a controller every beauty slider reads as 0.
        if (recordController != null) {
            return recordController.getBeautyValue(type);
        }
        return 0;
    }

    @Override
    public void onDismissed(DialogInterface dialogInterface, String tag) {
        // Tags match the three dialog fragments; an empty or unknown tag changes nothing.
        if (TextUtils.isEmpty(tag)) {
            return;
        }
        switch (tag) {
            case "LiveBeautyDialogFragment":
            case "LiveFaceStickerDialogFragment":
                showActionViews();
                break;
            case "ShortVideoRecordCountDownDialog":
                // In the countdown-shooting branch the action layout stays hidden, and
                // startCountdownAnimation re-enables the record button when its animation ends.
                if (countdownDialog == null || !countdownDialog.getShootRequested()) {
                    showActionViews();
                } else {
                    // Countdown shooting was chosen: keep the record button visible but disabled until the countdown ends
                    if (recordButton != null && progressView != null) {
                        recordButton.setEnabled(false);
                        recordButton.setVisibility(View.VISIBLE);
                        progressView.setVisibility(View.VISIBLE);
                    }
                }
                break;
        }
    }

    @Override
    public void onCountdownSelected(int second) {
        startCountdownAnimation(second);
        reportEvent("c000_video_count_shoot");
    }

    /**
     * Sets the starting state of the screen: delete disabled, next half transparent with tag
     * false, torch half transparent and disabled since the front camera is the default, and the
     * record button disabled for its first 2000 ms.
     */
    private void onBannersFailed() {
        videoView = (TXCloudVideoView) findViewById(R.id.record_video_view);
        progressView = (RecordProgressView) findViewById(R.id.record_progress_view);
        actionLayout = (ViewGroup) findViewById(R.id.short_video_record_action_layout);
        deleteView = (ImageView) findViewById(R.id.iv_record_delete);
        deleteView.setOnClickListener(this);
        deleteView.setEnabled(false);

        recordButton = (CircleRecordButton) findViewById(R.id.record_start);
        recordButton.setEnabled(false);
        recordButton.postDelayed(new Runnable() {
            @Override
            public void run() {
                recordButton.setEnabled(true);
            }
        }, 2000);
        recordButton.setOnClickListener(this);
        recordButton.setLongPressCallback(new CircleRecordButton.LongPressCallback() {
            @Override
            public void onLongPress() {
                // A long press only toggles while the activity is started, so a press finishing
                // after onStop does nothing.
                if (isStarted) {
                    toggleRecord();
                }
            }
        });

        nextView = (ImageView) findViewById(R.id.iv_record_next);
        nextView.setAlpha(0.5f);
        nextView.setTag(false);
        nextView.setOnClickListener(this);

        torchView = (ImageView) findViewById(R.id.iv_record_torch);
        torchView.setAlpha(0.5f);
        torchView.setEnabled(false);
        torchView.setOnClickListener(this);

        localMediaView = (ImageView) findViewById(R.id.iv_local_media);
        localMediaView.setOnClickListener(this);

        bgmSelectView = (ImageView) findViewById(R.id.iv_record_bgm_select);
        bgmSelectView.setOnClickListener(this);

        ImageView closeView = (ImageView) findViewById(R.id.iv_record_close);
        closeView.setColorFilter(ContextCompat.getColor(this, R.color.white));
        closeView.setOnClickListener(this);

        findViewById(R.id.iv_record_beauty).setOnClickListener(this);

        findViewById(R.id.iv_record_sticker).setOnClickListener(this);
        findViewById(R.id.iv_record_switch_cam).setOnClickListener(this);
        findViewById(R.id.iv_record_time_select).setOnClickListener(this);

        RadioGroup rgSpeed = (RadioGroup) findViewById(R.id.rg_record_speed);
        // The listener is attached before the default button is checked, so a check change here
        // reaches onCheckedChanged and sets speed 2 on the controller.
        rgSpeed.setOnCheckedChangeListener(this);

        RadioButton normalView = (RadioButton) findViewById(R.id.rb_normal);
        normalView.setChecked(true);

        countdownView = (CountdownLottieView) findViewById(R.id.tv_record_countdown);
    }

    /**
     * Starts a fresh recording and shows delete disabled; runs when nothing is recording, and also
     * when the session is paused with every part deleted.
     */
    private void onComplete() {
        if (recordController != null) {
            recordController.startRecord();
        }
        actionLayout.setVisibility(View.GONE);
        localMediaView.setVisibility(View.GONE);
        deleteView.setAlpha(0.5f);
        deleteView.setEnabled(false);
        deleteView.setVisibility(View.VISIBLE);
        bgmSelectView.setVisibility(View.GONE);
        // Both flags are set together, so the session counts as actively recording right away and
        // toggleRecord pauses on the next tap.
        isRecording = true;
        isPaused = false;
        requestAudioFocus();
        reportEvent("c000_ready_video_shoot");
        LogUtils.logDebug("ShortVideoRecordActivity", "==========Start Record==========");
    }

    /**
     * Pauses the recording: shows the action layout, enables delete for the last part and gives up
     * audio focus; it is reached from toggleRecord, onStop, configuration changes, audio focus
     * loss and exitRecord.
     */
    private void onFansGiftReceived() {
        isPaused = true;
        if (recordController != null) {
            recordController.pauseRecord();
        }
        actionLayout.setVisibility(View.VISIBLE);
        deleteView.setAlpha(1.0f);
        deleteView.setEnabled(true);
        abandonAudioFocus();
        LogUtils.logDebug("ShortVideoRecordActivity", "==========Pause Record==========");
    }

    /**
     * Resumes into the existing parts and clears deletePending, so a half-done delete selection is
     * dropped once new footage begins.
     */
    private void resumeRecordInternal() {
        if (getRecorder() == null) {
            return;
        }
        if (recordController != null) {
            recordController.resumeRecord();
        }
        actionLayout.setVisibility(View.GONE);
        deleteView.setAlpha(0.5f);
        deleteView.setEnabled(false);
        deleteView.setVisibility(View.VISIBLE);
        isPaused = false;
        deletePending = false;
        requestAudioFocus();
        reportEvent("c000_ready_video_shoot");
        LogUtils.logDebug("ShortVideoRecordActivity", "==========Resume Record==========");
    }

    /**
     * Only asks the controller to stop; the final file arrives later through onRecordComplete,
     * which navigates or reports a failure.
     */
    private void stopRecord() {
        if (recordController != null) {
            recordController.stopRecord();
        }
        actionLayout.setVisibility(View.VISIBLE);
        isRecording = false;
        isPaused = false;
        abandonAudioFocus();
        LogUtils.logDebug("ShortVideoRecordActivity", "==========Stop Record==========");
    }

    /**
     * Not recording starts; recording and not paused pauses; paused with zero parts starts anew
     * through onComplete; paused with parts resumes.
     */
    private void toggleRecord() {
        if (getRecorder() == null || !SystemHelper.isActivityAlive(this)) {
            return;
        }
        if (isRecording) {
            if (isPaused) {
                if (getRecorder().getPartsManager().getPartsPathList().size() == 0) {
                    onComplete();
                } else {
                    resumeRecordInternal();
                }
            } else {
                onFansGiftReceived();
            }
        } else {
            onComplete();
        }
    }

    /**
     * Null when there is no controller, so every caller checks it before touching the parts
     * manager.
     */
    private TXUGCRecord getRecorder() {
        if (recordController == null) {
            return null;
        }
        return recordController.getRecorder();
    }

    /**
     * Flipping the camera always turns the torch off; the torch is opaque and enabled only on the
     * back camera (alpha 1) and half transparent and disabled on the front (alpha 0.5).
     */
    private void switchCamera() {
        isFrontCamera = !isFrontCamera;
        torchOn = false;
        torchView.setImageResource(R.drawable.ic_video_flashlight_off);
        torchView.setAlpha(isFrontCamera ? (float) 0.5 : 1);
        torchView.setEnabled(!isFrontCamera);
        if (recordController != null) {
            recordController.switchCamera(isFrontCamera);
        }
        LogUtils.logDebug("ShortVideoRecordActivity", "Switch Camera 前置摄像头 = " + isFrontCamera);
    }

    /**
     * Only flips the state; torchView is disabled while the front camera is active.
     */
    private void toggleTorch() {
        torchOn = !torchOn;
        torchView.setImageResource(torchOn ? R.drawable.ic_video_flashlight_on : R.drawable.ic_video_flashlight_off);
        if (recordController != null) {
            recordController.toggleTorch(torchOn);
        }
        LogUtils.logDebug("ShortVideoRecordActivity", "Toggle Torch 闪关灯开 = " + torchOn);
    }

    private void deletePart() {
        // Parts can only be deleted while paused or before a recording is started.
        if (isRecording && !isPaused) {
            return;
        }
        if (getRecorder() == null) {
            return;
        }
        // First tap marks the last part, second tap deletes it
        if (!deletePending) {
            deletePending = true;
            progressView.selectLastPart();
        } else {
            LogUtils.logDebug("ShortVideoRecordActivity", "========Delete part begin========");
            deletePending = false;
            // The bar's last segment and the recorder's last part are removed together so both
            // stay in step.
            progressView.deleteLastPart();
            getRecorder().getPartsManager().deleteLastPart();
            int time = getRecorder().getPartsManager().getDuration();
            LogUtils.logDebug("ShortVideoRecordActivity", "Current Video Length = " + time + "s");
            // The next button is recomputed from what remains; with minDuration 7000 and 5000 ms
            // left it becomes half transparent with tag false.
            nextView.setAlpha(time >= minDuration ? 1f : 0.5f);
            nextView.setTag(time >= minDuration);

            List<String> pathList = getRecorder().getPartsManager().getPartsPathList();
            LogUtils.logDebug("ShortVideoRecordActivity", "Current PartsPaths Size = " + pathList.size()
                    + "||| Current PratsPaths Content = "
                    + pathList.toString());

            // With no parts left the screen returns to its pre-recording look, and the next
            // toggleRecord, seeing zero parts, starts anew.
            if (pathList.isEmpty()) {
                deleteView.setVisibility(View.GONE);
                localMediaView.setVisibility(View.VISIBLE);
                bgmSelectView.setVisibility(View.VISIBLE);
            }

            LogUtils.logDebug("ShortVideoRecordActivity", "========Delete part end========");
        }
    }

    /**
     * Null-guarded so it is harmless if called before the views are bound or after they are gone.
     */
    private void hideActionViews() {
        if (recordButton == null || actionLayout == null || progressView == null) {
            return;
        }
        recordButton.setVisibility(View.GONE);
        actionLayout.setVisibility(View.GONE);
        progressView.setVisibility(View.GONE);
    }

    private void showActionViews() {
        if (recordButton == null || actionLayout == null || progressView == null) {
            return;
        }
        recordButton.setVisibility(View.VISIBLE);
        actionLayout.setVisibility(View.VISIBLE);
        progressView.setVisibility(View.VISIBLE);
    }

    /**
     * Dialogs are created once and reused; the action views are hidden first and come back through
     * onDismissed, and showing is skipped if the activity is no longer alive.
     */
    private void showBeautyDialog() {
        hideActionViews();
        if (beautyDialog == null) {
            beautyDialog = new LiveBeautyDialog();
            Bundle bundle = new Bundle();
            bundle.putBoolean("args_show_tab", true);
            beautyDialog.setArguments(bundle);
            beautyDialog.setDismissListener(this);
        }
        if (SystemHelper.isActivityAlive(this)) {
            beautyDialog.showBeautyDialog(getFragmentManager());
        }
    }

    private void showStickerDialog() {
        hideActionViews();
        if (stickerDialog == null) {
            stickerDialog = new LiveStickerDialog();
            stickerDialog.setDismissListener(this);
        }
        if (SystemHelper.isActivityAlive(this)) {
            stickerDialog.showStickerDialog(getFragmentManager());
        }
    }

    private void showSpeedDialog() {
        hideActionViews();
        if (countdownDialog == null) {
            countdownDialog = new CountDownDialog();
            countdownDialog.setDismissListener(this);
        }
        if (SystemHelper.isActivityAlive(this)) {
            countdownDialog.showCountdown(getFragmentManager());
        }
    }

    /**
     * While isRecorderNotReady holds, exit is ignored; it exits at once only when not recording
     * and no part exists, otherwise it asks for confirmation, including when the recorder is null.
     */
    private void onExitRequested() {
        if (isRecorderNotReady()) {
            return;
        }

        if (!isRecording && getRecorder() != null && getRecorder().getPartsManager().getPartsPathList().size() == 0) {
            exitRecord();
        } else {
            showExitDialog();
        }
    }

    /**
     * A new dialog is built on each request, and confirming goes through exitRecord so parts are
     * cleared before closing.
     */
    private void showExitDialog() {
        if (!SystemHelper.isActivityAlive(ShortVideoRecordActivity.this)) {
            return;
        }
        exitDialog = new CustomDialog(this);
        exitDialog.show();
        exitDialog.addTitleAndMessage(getString(R.string.live_remind), getString(R.string.short_video_record_exit_remind_tips));
        exitDialog.setCanceledOnTouchOutside(true);
        exitDialog.setPositiveButton(R.string.confirm, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitRecord();
            }
        });
        exitDialog.setNegativeButton(R.string.cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitDialog.dismiss();
            }
        });

        EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("f000_exit_shoot"));
    }

    /**
     * An active recording is paused before all parts are deleted, then finish() releases the
     * controller and dialogs.
     */
    private void exitRecord() {
        if (isRecording && !isPaused) {
            onFansGiftReceived();
        }
        if (getRecorder() != null) {
            getRecorder().getPartsManager().deleteAllParts();
        }
        finish();
    }

    /**
     * Below Android M permissions are granted at install time, so this returns true; otherwise it
     * asks only for the missing ones with request code 100.
     */
    private boolean checkPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> permissions = new ArrayList<String>();
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.CAMERA);
            }
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.RECORD_AUDIO);
            }
            if (permissions.size() != 0) {
                ActivityCompat.requestPermissions(this, permissions.toArray(new String[0]), 100);
                return false;
            }
        }
        return true;
    }

    /**
     * Runs from both finish() and onDestroy, so each step is guarded against missing objects.
     */
    private void releaseResources() {
        if (recordController != null) {
            recordController.release();
        }
        if (progressView != null) {
            progressView.release();
        }
        dismissDialogs();
    }

    /**
     * Only dialogs currently added are dismissed, and the fields are nulled so the next show
     * builds fresh dialogs with their listener set again.
     */
    private void dismissDialogs() {
        if (beautyDialog != null && beautyDialog.isAdded()) {
            beautyDialog.dismiss();
            beautyDialog.setDismissListener(null);
        }
        beautyDialog = null;
        if (stickerDialog != null && stickerDialog.isAdded()) {
            stickerDialog.dismiss();
            stickerDialog.setDismissListener(null);
        }
        stickerDialog = null;
        if (countdownDialog != null && countdownDialog.isAdded()) {
            countdownDialog.dismiss();
            countdownDialog.setDismissListener(null);
        }
        countdownDialog = null;
    }

    /**
     * The manager and listener are created once and reused, so abandonAudioFocus can release focus
     * with the same listener object.
     */
    private void requestAudioFocus() {
        if (null == audioManager) {
            audioManager = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        }
        if (null == audioFocusListener) {
            audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
                @Override
                public void onAudioFocusChange(int focusChange) {
                    try {
                        LogUtils.logDebug("ShortVideoRecordActivity", "requestAudioFocus, onAudioFocusChange focusChange = " + focusChange);
                        // Every focus change other than a full gain pauses the recording, whether
                        // the loss is permanent, transient or a ducking request.
                        if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                            onFansGiftReceived();
                        } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
                            onFansGiftReceived();
                        } else if (focusChange != AudioManager.AUDIOFOCUS_GAIN) {
                            onFansGiftReceived();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
        }
        try {
            audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing if focus was never requested, since the manager or listener is still null.
     */
    private void abandonAudioFocus() {
        try {
            if (audioManager != null && audioFocusListener != null) {
                audioManager.abandonAudioFocus(audioFocusListener);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Needs both a result and a controller; a file size above zero counts as success.
     */
    private void goToPreProcess() {
        if (recordResult == null || recordController == null) {
            return;
        }
        long length = FileUtils2.getFileSize(recordResult.videoPath);
        if (length > 0) {
            // The cover image is deleted and only the video path goes to the editor, with from set
            // to 2 while isRecording still holds and 1 otherwise.
            FileUtils2.deleteFile(recordResult.coverPath);
            int from = isRecording ? 2 : 1;
            VideoPreProcessActivity.launchEditorWithTopic(this, recordResult.videoPath, topicId, from);
        } else {
            LogUtils.logDebug("ShortVideoRecordActivity", "生成视频文件异常!!!!");
            ToastUtils.showToastRes(R.string.short_video_create_video_fail_toast);
        }

        // The screen closes whether or not the video file was produced.
        finish();
    }

    /**
     * Blocked while the recorder is not ready, and the topic id is passed on so an imported video
     * keeps the same topic.
     */
    private void openLocalVideo() {
        if (isRecorderNotReady()) {
            return;
        }
        LocalVideoActivity.start(this, topicId, 1);
    }

    private void openMusicList() {
        if (isRecorderNotReady()) {
            return;
        }
        VideoMusicListActivity.start(this, 1, 1);
    }

    /**
     * True only when a controller exists and its beauty support is off; with no controller this is
     * false and the guarded actions go ahead.
     */
    private boolean isRecorderNotReady() {
        return recordController != null && !recordController.isBeautyEnabled();
    }

    /**
     * When the animation ends the countdown view is hidden by alpha and the record button is
     * re-enabled and triggered; with no countdown view nothing plays and the button stays
     * disabled.
     */
    private void startCountdownAnimation(int second) {
        if (countdownView != null) {
            AnimatorListenerAdapter listener = new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    countdownView.setAlpha(0);
                    if (recordButton != null) {
                        recordButton.setEnabled(true);
                        recordButton.triggerRecord();
                    }
                }
            };
            countdownView.playCountdown(second, listener);
        }
    }

    /**
     * Tags the event with the current filter name as its value and the record speed as its extra;
     * nothing is sent without a controller.
     */
    private void reportEvent(String eventName) {
        if (recordController == null) {
            return;
        }
        String filter = recordController.getFilterName();
        String speed = String.valueOf(recordController.getRecordSpeed());
        EventTracker.getInstance().track(new EventTracker.AnalyticsEvent(eventName).withValue(filter).withExtra(speed));
    }
}
