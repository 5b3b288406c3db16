/*
 * Final publishing screen for an edited short video. It reads the video's path, duration, size,
 * topic and origin from the intent, samples the first frame as the cover, and resolves a place
 * name from a cached location or a fresh lookup. Publishing is a callback chain: startUpload
 * writes the cover JPEG on a worker thread and requests upload credentials; onSignatureReceived
 * starts an UploadTask for the video and cover; onResult sends the returned URLs to addVideo; then
 * onAddSuccess or handlePublishFailure ends the chain. The uploading flag links these steps, and a
 * back press clears it to cancel the upload. finish deletes the working video and cover files, so
 * any copy must be made before it runs.
 */
package com.cs.glive.app.shortvideo.upload;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.cs.glive.LiveApplication;
import com.cs.glive.R;
import com.cs.glive.api.ShortVideoApi;
import com.cs.glive.activity.BaseAppCompatActivity;
import com.cs.glive.app.live.view.LiveLottieAnimationView;
import com.cs.glive.app.shortvideo.common.bean.UploadVideoInfo;
import com.cs.glive.app.shortvideo.common.file.VideoFileHelper;
import com.cs.glive.app.shortvideo.editor.bean.VideoCoverInfo;
import com.cs.glive.app.shortvideo.upload.UploadTask.UploadCallback;
import com.cs.glive.app.shortvideo.upload.UploadTask.UploadParams;
import com.cs.glive.app.shortvideo.upload.UploadTask.UploadResult;
import com.cs.glive.common.constant.AppConstants;
import com.cs.glive.common.level.UserProfile;
import com.cs.glive.common.location.LocationHelper;
import com.cs.glive.common.location.LocationResult;
import com.cs.glive.common.stats.EventTracker;
import com.cs.glive.common.stats.EventTracker.AnalyticsEvent;
import com.cs.glive.dialog.LoadingDialogWrapper;
import com.cs.glive.manager.NearbyLocationManager;
import com.cs.glive.utils.ActionThrottle;
import com.cs.glive.utils.BitmapUtils;
import com.cs.glive.utils.FileUtils2;
import com.cs.glive.utils.FirehoseReporter;
import com.cs.glive.utils.LogUtils;
import com.cs.glive.utils.PrefsHelper;
import com.cs.glive.utils.TextLengthFilter;
import com.cs.glive.utils.ToastUtils;
import com.cs.glive.utils.reporting.S3Uploader;
import com.cs.glive.view.NormalHeadLayout;
import com.tencent.ugc.TXVideoEditConstants;
import com.tencent.ugc.TXVideoInfoReader;

import java.io.File;

import org.json.JSONObject;

/**
 * 短视频投稿
 */
public class VideoPublishActivity extends BaseAppCompatActivity implements View.OnClickListener,
        ShortVideoApi.VideoAddCallback, ShortVideoApi.SignatureCallback, CoverSelectDialog.CoverSelectListener,
        UploadCallback, LocationHelper.OnLocationResultListener,
        NormalHeadLayout.OnNormalHeadClickListener {

    public static final String TAG = "VideoPublishActivity";

    /**
     * Created in onSignatureReceived; its callback is detached on back press and in finish so
     * later results do nothing.
     */
    private UploadTask uploader;
    /**
     * Kept only so that a back press during publishing can cancel the add-video request.
     */
    private Request<JSONObject> publishRequest;

    private ImageView coverPreview;
    private String locationName;
    private View coverTips;
    private View rootView;
    private EditText titleEdit;
    private ImageView saveLocalSwitch;
    private TextView locateText;

    /**
     * Origin of the video, defaulting to -1; only the values 0, 1 and 2 trigger the refresh
     * broadcast.
     */
    private int videoFrom;

    private String videoPath;
    private String localSavePath;
    /**
     * Filled on a worker thread by startUpload. It is null when the video file is missing or no
     * cover was sampled, and then the publish is reported as failed.
     */
    private VideoCoverInfo coverInfo;
    private long duration;
    private int width, height;
    private int topicId;

    private View loadingLayout;
    private ProgressBar progressBar;
    private LiveLottieAnimationView loadingAnim;
    private View loadingBackground;
    private TextView loadingTip;

    /**
     * Starts enabled; it only decides what the location label shows.
     */
    private boolean locationEnabled = true;
    private boolean saveToLocal = false;
    private LocationHelper locationHelper;
    /**
     * First frame of the video, sampled in loadCoverFrame; onBannersFailed writes it to disk as
     * the uploaded cover.
     */
    private Bitmap coverBitmap;
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private InputMethodManager inputMethodManager;
    /**
     * Kept current by the global layout listener; a tap on the cover only closes the keyboard
     * while this is true.
     */
    private boolean keyboardVisible;
    private Rect visibleFrame;
    /**
     * True from startUpload until success, failure or a back press. A signature that arrives after
     * it has been cleared is ignored.
     */
    private boolean uploading;

    /**
     * Uses request code 1; the caller receives RESULT_OK after a successful publish or a draft
     * save.
     */
    public static void start(Activity activity, String videoPath,
                             TXVideoEditConstants.TXVideoInfo txVideoInfo, int topicId, int videoFrom) {
        Intent intent = new Intent(activity, VideoPublishActivity.class);
        intent.putExtra("key_video_editor_path", videoPath);
        intent.putExtra("video_duration", txVideoInfo.duration);
        intent.putExtra("video_width", txVideoInfo.width);
        intent.putExtra("video_height", txVideoInfo.height);
        intent.putExtra("video_topic_id", topicId);
        intent.putExtra("key_video_from", videoFrom);
        activity.startActivityForResult(intent, 1);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_publish);
        // Order matters: the extras must be read first because loading the cover needs videoPath,
        // and the views must exist before initLocation writes to locateText and coverPreview.
        onComplete();
        onFansGiftReceived();
        initLocation();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Missing extras fall back to 0 for duration and size and to -1 for topic and origin.
     */
    private void onComplete() {
        videoPath = getIntent().getStringExtra("key_video_editor_path");
        duration = getIntent().getLongExtra("video_duration", 0);
        width = getIntent().getIntExtra("video_width", 0);
        height = getIntent().getIntExtra("video_height", 0);
        topicId = getIntent().getIntExtra("video_topic_id", -1);
        videoFrom = getIntent().getIntExtra("key_video_from", -1);
    }

    private void onFansGiftReceived() {
        ImageView locationImg = (ImageView) findViewById(R.id.upload_location_img);
        locationImg.setColorFilter(ContextCompat.getColor(this, R.color.color_location));
        ImageView saveLocalImg = (ImageView) findViewById(R.id.save_to_local_img);
        saveLocalImg.setColorFilter(ContextCompat.getColor(this, R.color.color_location));

        findViewById(R.id.upload_release_tv).setOnClickListener(this);
        findViewById(R.id.video_draft).setOnClickListener(this);
        findViewById(R.id.video_location_layout).setOnClickListener(this);
        findViewById(R.id.video_save_local_layout).setOnClickListener(this);
        coverTips = findViewById(R.id.cover_tips);
        saveLocalSwitch = (ImageView) findViewById(R.id.save_local_switch);
        locateText = (TextView) findViewById(R.id.profile_locate);
        coverPreview = (ImageView) findViewById(R.id.cover_preview);
        coverPreview.setOnClickListener(this);

        NormalHeadLayout headLayout = (NormalHeadLayout) findViewById(R.id.head_layout);
        headLayout.setNormalHeadOnClickListener(this);

        titleEdit = (EditText) findViewById(R.id.upload_title_et);
        // Limits the title using TextLengthFilter with a length of 30.
        InputFilter[] filters = {new TextLengthFilter(30)};
        titleEdit.setFilters(filters);
        titleEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // IME action buttons deliver no key event
                return keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER;
            }
        });
        titleEdit.setOnClickListener(this);

        rootView = findViewById(android.R.id.content);
        // Treats the soft keyboard as open when the root view is at least 100 px taller than the
        // visible window frame. For example, a root of 1920 px with 1100 px visible gives a
        // difference of 820, so the keyboard is taken as shown.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The Rect is allocated once and reused on every layout pass.
                if (visibleFrame == null) {
                    visibleFrame = new Rect();
                }
                rootView.getWindowVisibleDisplayFrame(visibleFrame);
                int heightDiff = rootView.getHeight() - (visibleFrame.bottom - visibleFrame.top);
                if (heightDiff < 100) {
                    LogUtils.logDebug(TAG, "软键盘隐藏");
                    keyboardVisible = false;
                } else {
                    LogUtils.logDebug(TAG, "软键盘弹出");
                    keyboardVisible = true;
                }
            }
        });

        // The loading overlay views must be found here, before showLoading(true) or hideLoading
        // can touch them.
        getPresenter();
        showCoverTips();
    }

    private void getPresenter() {
        loadingLayout = findViewById(R.id.loading_lay);
        loadingTip = (TextView) findViewById(R.id.video_loading_tip);
        // Giving the overlay a click listener makes it consume taps, so views beneath it cannot be
        // pressed while it is visible.
        loadingLayout.setOnClickListener(this);
        progressBar = (ProgressBar) findViewById(R.id.video_progressBar);
        loadingAnim = (LiveLottieAnimationView) findViewById(R.id.video_loading_anim);
        loadingBackground = findViewById(R.id.loading_background);
    }

    /**
     * Uses the cached locality when there is one and starts a fresh lookup only when it is empty;
     * the result arrives in onLocationResult.
     */
    private void initLocation() {
        LocationResult result = NearbyLocationManager.getInstance().getLastLocation();
        if (result != null) {
            locationName = result.getLocality();
        }
        if (TextUtils.isEmpty(locationName)) {
            requestLocation();
        } else {
            locateText.setText(locationName);
        }
        loadCoverFrame();
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    /**
     * Samples the frame at position 0 off the main thread behind the base activity's loading
     * dialog. This dialog is separate from the upload overlay.
     */
    private void loadCoverFrame() {
        showLoading(null, LoadingDialogWrapper.LoadingType.SUSPEND);
        LiveApplication.postToWorker(new Runnable() {
            @Override
            public void run() {
                coverBitmap = TXVideoInfoReader.getInstance().getSampleImage(0, videoPath);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoading();
                        coverPreview.setImageBitmap(coverBitmap);
                    }
                });
            }
        });
    }

    /**
     * Hides the tip after 10 seconds. finish removes the pending runnable, so it cannot run after
     * the screen closes.
     */
    private void showCoverTips() {
        coverTips.setVisibility(View.VISIBLE);
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                coverTips.setVisibility(View.GONE);
            }
        }, 10 * 1000L);
    }

    /**
     * Runs on a worker thread from startUpload and writes coverBitmap as a JPEG at quality 75 into
     * the cover folder. For example, /x/clip.mp4 becomes clip_cover.jpg. Returns null if the video
     * file is gone or no frame was sampled.
     */
    public VideoCoverInfo onBannersFailed() {
        File file = new File(videoPath);
        if (!file.exists()) {
            return null;
        }
        if (coverBitmap == null) {
            return null;
        }
        String fileName = file.getName();
        // Only the part after the last dot is removed, and a name with no dot is kept whole.
        if (fileName.lastIndexOf(".") != -1) {
            fileName = fileName.substring(0, fileName.lastIndexOf("."));
        }
        final String localPath = AppConstants.PathConstants.coverDir + fileName + "_cover.jpg";
        LogUtils.logDebug(TAG, "coverPath", localPath);
        BitmapUtils.saveBitmapToFile(coverBitmap, localPath, 75,
                Bitmap.CompressFormat.JPEG);
        return new VideoCoverInfo(localPath, coverBitmap.getWidth(), coverBitmap.getHeight());
    }

    @Override
    public void onClick(View view) {
        // Every click, including the overlay's, passes through the throttle first; clicks that
        // come too close together are dropped.
        if (!ActionThrottle.getInstance().tryAcquire()) {
            return;
        }
        switch (view.getId()) {
            case R.id.cover_preview:
                if (keyboardVisible) {
                    inputMethodManager.hideSoftInputFromWindow(titleEdit.getWindowToken(), 0);
                } else {
                    coverTips.setVisibility(View.GONE);
                    CoverSelectDialog.show4(getFragmentManager(), duration, videoPath);
                    EventTracker.getEventCenter().report(new AnalyticsEvent("f000_cover_select"));
                }
                break;
            case R.id.upload_release_tv:
                startUpload();
                break;
            case R.id.upload_title_et:
                EventTracker.getEventCenter().report(new AnalyticsEvent("c000_video_name"));
                break;
            // The draft copy and the optional album copy are made before finish, because finish
            // deletes the working video file.
            case R.id.video_draft:
                setResult(Activity.RESULT_OK);
                saveDraft();
                if (saveToLocal) {
                    saveToLocalAlbum();
                }
                finish();
                break;
            case R.id.video_location_layout:
                locationEnabled = !locationEnabled;
                if (locationEnabled) {
                    EventTracker.getEventCenter().report(new AnalyticsEvent(
                            "c000_cli_video_location").withValue("1"));
                    EventTracker.getEventCenter().report(new AnalyticsEvent(
                            "s000_video_location").withValue("1"));
                    locateText.setText(TextUtils.isEmpty(locationName) ? getString(R.string.live_unknown) : locationName);
                    locateText.setTextColor(ContextCompat.getColor(this, R.color.colorHighlight));
                } else {
                    EventTracker.getEventCenter().report(new AnalyticsEvent(
                            "c000_cli_video_location").withValue("2"));
                    EventTracker.getEventCenter().report(new AnalyticsEvent(
                            "s000_video_location").withValue("2"));
                    locateText.setText(getString(R.string.text_live_close_lbs));
                    locateText.setTextColor(ContextCompat.getColor(this, R.color.color_location));
                }
                break;
            case R.id.video_save_local_layout:
                EventTracker.getEventCenter().report(new AnalyticsEvent("t000_release_local"));
                saveToLocal = !saveToLocal;
                if (saveToLocal) {
                    saveLocalSwitch.setImageResource(R.drawable.ic_common_done_s);
                } else {
                    saveLocalSwitch.setImageResource(R.drawable.btn_radiobutton);
                }
                break;
        }
    }

    /**
     * While publishing, back cancels instead of leaving the screen: it clears the flag, hides the
     * overlay, cancels the request, and detaches the callback before cancelling the upload. A
     * second back press then leaves through onHeadClick.
     */
    @Override
    public void onBackPressed() {
        if (uploading) {
            uploading = false;
            hideLoading();
            if (publishRequest != null) {
                publishRequest.cancel();
            }
            if (uploader != null) {
                uploader.setCallback(null);
                uploader.cancel();
            }
            return;
        }
        onHeadClick(NormalHeadLayout.ClickIndex.LEFT);
    }

    @Override
    public void onHeadClick(NormalHeadLayout.ClickIndex type) {
        switch (type) {
            case LEFT:
                EventTracker.getEventCenter().report(new AnalyticsEvent("c000_back_to_edit"));
                finish();
                break;
        }
    }

    private void requestLocation() {
        if (locationHelper == null) {
            locationHelper = new LocationHelper(this);
        }
        locationHelper.startLocating(30);
    }

    /**
     * A code of 0 means success. The fix is cached in NearbyLocationManager for reuse, and the
     * label is updated on the main thread only if location is still enabled, so a label the user
     * switched off stays off.
     */
    @Override
    public void onLocationResult(int code, double latitude, double longitude, String place) {
        if (code == 0) {
            locationName = place;
            LocationResult locationResult = locationHelper.getLastResult();
            if (locationResult != null) {
                NearbyLocationManager.getInstance().setLastLocation(locationResult);
            }
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (locationEnabled) {
                        locateText.setText(TextUtils.isEmpty(locationName) ? getString(R.string.live_unknown) : locationName);
                    }
                }
            });
        } else {
            LogUtils.logWarn(TAG, "onLocationChanged failed", code, place);
        }
    }

    /**
     * Resets the progress bar to 0 and picks the upload or loading tip. This overload drives the
     * full-screen overlay, not the base activity's loading dialog.
     */
    private void showLoading(boolean isUpload) {
        progressBar.setProgress(0);
        loadingLayout.setVisibility(View.VISIBLE);
        loadingAnim.playAnimation();
        loadingBackground.setAlpha(0.8F);
        if (isUpload) {
            loadingTip.setText(R.string.video_uploading_tip);
        } else {
            loadingTip.setText(R.string.video_loading_tip);
        }
    }

    private void hideLoading() {
        loadingAnim.cancelAnimation();
        loadingLayout.setVisibility(View.GONE);
    }

    /**
     * The flag is set before the worker starts, so a back press during cover saving already counts
     * as a cancel. The JPEG write and signature request both run off the main thread.
     */
    private void startUpload() {
        showLoading(true);
        uploading = true;
        LiveApplication.postToWorker(new Runnable() {
            @Override
            public void run() {
                coverInfo = onBannersFailed();
                ShortVideoApi.requestSignature(VideoPublishActivity.this);
            }
        });
        EventTracker.getEventCenter().report(new AnalyticsEvent("c000_releas_video"));
    }

    /**
     * Returns without doing anything if a back press cleared uploading while the signature was
     * being fetched.
     */
    @Override
    public void onSignatureReceived(String bucketName, String accessKey, String secretKey, String domain,
                                    int region) {
        if (coverInfo == null) {
            handlePublishFailure("cover is null");
            return;
        }
        if (!uploading) {
            return;
        }
        UploadParams params = new UploadParams();
        params.setCoverBucket(coverInfo.getPath());
        params.setVideoBucket(videoPath);
        uploader = new UploadTask(params, accessKey, secretKey, bucketName, region, domain);
        uploader.start();
        uploader.setCallback(this);
    }

    @Override
    public void onSignatureError(int code, String reason) {
        LogUtils.logError(TAG, code, reason);
        handlePublishFailure(reason);
    }

    /**
     * Casting to float avoids integer division. For example, 25 of 200 bytes gives 12 percent
     * instead of 0.
     */
    @Override
    public void onProgress(long complete, long target) {
        progressBar.setProgress((int) ((float) complete / target * 100));
    }

    /**
     * File upload callback; a status of 0 means success.
     */
    @Override
    public void onResult(int status, String message, final UploadResult result) {
        if (coverInfo == null) {
            handlePublishFailure("cover is null");
            return;
        }
        LogUtils.logDebug(TAG, status, message);
        String title = titleEdit.getText().toString();
        String size = coverInfo.getWidth() + "*" + coverInfo.getHeight();
        if (status == 0) {
            UploadVideoInfo videoInfo = new UploadVideoInfo(result.getVideoUrl(),
                    UserProfile.getInstance().getUserId(), result.getCoverUrl(), title, topicId, size);
            LogUtils.logDebug(TAG, videoInfo.toString());
            publishRequest = ShortVideoApi.addVideo(this, videoInfo);
        } else {
            handlePublishFailure(message);
        }
    }

    /**
     * The optional album copy is made before finish, which deletes the working video.
     */
    @Override
    public void onAddSuccess() {
        uploading = false;
        hideLoading();
        ToastUtils.showToastRes(R.string.short_video_upload_success);
        EventTracker.getEventCenter().report(new AnalyticsEvent("a000_video_releas_success"));
        FirehoseReporter.reportVideoErrorStat("", 2, 1, "success", duration);
        notifyVideoRefresh();
        setResult(Activity.RESULT_OK);
        if (saveToLocal) {
            saveToLocalAlbum();
        }
        finish();
    }

    @Override
    public void onAddError(int errCode, String message) {
        LogUtils.logError(TAG, "onAddVideoFailed", errCode, message);
        handlePublishFailure(message);
    }

    /**
     * Tells listeners through a local broadcast that the video list changed, but only for origins
     * 0 to 2.
     */
    private void notifyVideoRefresh() {
        if (videoFrom == 0 || videoFrom == 1 || videoFrom == 2) {
            LocalBroadcastManager.getInstance(LiveApplication.getInstance()).sendBroadcast(new Intent("com.cs.glive.action.video_refresh"));
        }
    }

    /**
     * Records the failure and clears uploading, then does the UI work through runOnUiThread so it
     * can be called from a worker thread.
     */
    public void handlePublishFailure(final String message) {
        EventTracker.getEventCenter().report(new AnalyticsEvent("u000_video_releas_fail"));
        FirehoseReporter.reportVideoErrorStat("", 2, 0, message, duration);
        uploading = false;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideLoading();
                ToastUtils.showToastRes(R.string.short_video_upload_fail);
            }
        });
    }

    /**
     * Copies the video under a unique name in the draft folder and stores the title in the
     * video_draft preferences under a key made from video_title plus that file name.
     */
    private void saveDraft() {
        String title = titleEdit.getText().toString();
        String fileName = S3Uploader.buildUniqueFileName(videoPath, 4) + ".mp4";
        String path = AppConstants.PathConstants.draftDir + fileName;
        FileUtils2.copyFile(videoPath, path);
        PrefsHelper prefs = PrefsHelper.getInstance("video_draft");
        prefs.putString("video_title" + fileName, title);
        notifyVideoRefresh();
        EventTracker.getEventCenter().report(new AnalyticsEvent("c000_save_draft"));
        ToastUtils.showToastRes(R.string.video_upload_save_tip);
    }

    /**
     * Copies the video to a new path from VideoFileHelper and shows that path in the toast.
     */
    private void saveToLocalAlbum() {
        localSavePath = VideoFileHelper.createVideoPath();
        FileUtils2.copyFile(videoPath, localSavePath);
        Toast.makeText(LiveApplication.getInstance().getApplicationContext(),
                LiveApplication.getInstance().getString(R.string.video_save_to_local_success) + localSavePath, Toast.LENGTH_LONG).show();
    }

    /**
     * Clears pending handler tasks and detaches the location and upload callbacks so no late
     * result reaches a closed screen. It then deletes the working video and any saved cover JPEG.
     */
    @Override
    public void finish() {
        super.finish();
        mainHandler.removeCallbacksAndMessages(null);
        if (locationHelper != null) {
            locationHelper.setCallback((LocationHelper.OnLocationResultListener) null);
            locationHelper = null;
        }
        if (uploader != null) {
            uploader.setCallback(null);
        }
        FileUtils2.deleteFile(videoPath);
        if (coverInfo != null) {
            FileUtils2.deleteFile(coverInfo.getPath());
        }

    }

    /**
     * Called by CoverSelectDialog on confirm and shows the chosen frame in the preview; the bitmap
     * may be null if no frame was sampled.
     */
    @Override
    public void onCoverSelected(Bitmap bitmap) {
        coverPreview.setImageBitmap(bitmap);
    }
}
