/*
 * Runs the camera preview shown before a live broadcast, with a publish-settings panel laid over
 * the content root and driven by a PublishSettingController. onCreate inflates the panel, then
 * onComplete loads the saved settings, starts a LivePushController2 preview on the video view,
 * reads the last known location, builds the controller and checks runtime permissions. Later
 * lifecycle callbacks stop and restart the preview and rebuild the panel on rotation. Title, tag
 * and game id are kept per user in a PrefsHelper store. Cover images from the parent class are
 * uploaded with S3Uploader, and the outcome reaches the controller as handler message 4096 or
 * 4097.
 */
package com.cs.glive.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.cs.glive.R;
import com.cs.glive.app.game.session.SoundEffectManager;
import com.cs.glive.app.live.bean.GameInfo;
import com.cs.glive.app.login.LoginManager;
import com.cs.glive.common.level.UserProfile;
import com.cs.glive.common.location.LocationResult;
import com.cs.glive.dialog.LoadingDialogWrapper;
import com.cs.glive.manager.LivePushController2;
import com.cs.glive.manager.NearbyLocationManager;
import com.cs.glive.utils.DeviceInfo;
import com.cs.glive.utils.LogUtils;
import com.cs.glive.utils.PrefsHelper;
import com.cs.glive.utils.SystemHelper;
import com.cs.glive.utils.ToastUtils;
import com.cs.glive.utils.buildprop.AppConfig;
import com.cs.glive.utils.buildprop.OverlayPermissionUtils;
import com.cs.glive.utils.reporting.S3Uploader;
import com.tencent.rtmp.ui.TXCloudVideoView;

import java.util.ArrayList;
import java.util.List;

public class LivePushSettingActivity extends UploadPhotoActivity{


    public LivePushController2 getCameraController() {
        return cameraController;
    }
    /**
     * Set true by getPresenter when nothing needs requesting, or by request code 2 when the grants
     * come back. onPause stops the preview only while it is true, and onResume restarts the
     * preview once and resets it to false.
     */
    private boolean permissionsGranted = false;
    protected ViewGroup rootView;
    protected TXCloudVideoView videoView;
    protected LivePushController2 cameraController;
    public String locationName = "";
    public double longitude, latitude;
    public String publishTag = "";
    public String publishTitle = "";
    public GameInfo liveInfo;
    public String gameId;
    public String imageUrl;
    private PublishSettingController presenter;
    /**
     * 0, 1 and 2 are read by isDefaultMode, isGameRoom and isMultiRoom. It changes only through
     * setSettingType.
     */
    private int settingType;
    /**
     * Nothing in this class changes it. The panel rebuild, back handling and the pause/resume
     * preview handling act only while it is 1.
     */
    protected int screenMode = 1;
    private ViewGroup settingLayout;
    /**
     * Written only through setFullScreen. isDefaultMode needs it false.
     */
    protected boolean fullScreen = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen is turned on and kept on while previewing. ADJUST_NOTHING stops the keyboard
        // from resizing the preview; onBannersFailed later switches to ADJUST_PAN.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        // requestWindowFeature must come before setContentView, or the platform throws an
        // AndroidRuntimeException.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_push);
        if(!SystemHelper.isLandscape(this)){
            com.gau.go.gostaticsdk.f.b.a(this);
        }
        rootView = (ViewGroup) findViewById(android.R.id.content);
        // The panel is inflated with no parent and added to android.R.id.content with MATCH_PARENT
        // (-1) params. It therefore overlays activity_push, and onConfigurationChanged can swap it
        // for a freshly inflated copy.
        settingLayout = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.push_setting_layout, null);
        rootView.addView(settingLayout, new FrameLayout.LayoutParams(-1, -1));

        videoView = (TXCloudVideoView) findViewById(R.id.video_view);

        // This must run after videoView is found, because the camera controller is built on that
        // view.
        onComplete();
    }

    /**
     * The request is dropped while a controller exists whose filter is not ready. With no
     * controller it always applies.
     */
    protected void lockOrientation(int flag) {
        if (cameraController != null && !cameraController.isFilterReady()) {
            return;
        }
        setRequestedOrientation(flag);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (!SystemHelper.isLandscape(this)) {
            com.gau.go.gostaticsdk.f.b.a(this);
        }
        long start = System.currentTimeMillis();
        // The activity receives configuration changes itself, so the panel is re-inflated here to
        // use resources for the new configuration. Layout transitions are cleared before the old
        // view is removed. The old controller is released before a new one is built with false,
        // while onCreate passes true.
        if (screenMode == 1 && settingLayout != null) {
            if (presenter != null) {
                presenter.clearLayoutTransitions();
            }
            rootView.removeView(settingLayout);

            settingLayout = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.push_setting_layout, null);
            rootView.addView(settingLayout, new FrameLayout.LayoutParams(-1, -1));
            if (presenter != null) {
                presenter.release();
                presenter = null;
            }
            presenter = new PublishSettingController(this, settingLayout, false);
        }
        // Lets the camera controller react to the new orientation.
        if(cameraController!=null){
            cameraController.changeHomeOrientation();
        }
        boolean isLandscape = SystemHelper.isLandscape(this);
        Window window = getWindow();
        // Landscape hides the status bar with FLAG_FULLSCREEN, and portrait clears it again.
        if(isLandscape){
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }else{
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        // Logs the milliseconds spent since start, covering the rebuild and the flag changes.
        Log.d("PublishSettingActivity", "onConfigurationChanged: " + (System.currentTimeMillis() - start));
    }

    public void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
    }

    public boolean isFullScreen() {
        return fullScreen;
    }

    @Override
    public void onBackPressed() {
        // In mode 1 back goes straight to finish, which can still ignore it.
        if (screenMode == 1) {
            finish();
        } else {
            super.onBackPressed();
        }
    }

    public View getVideoView2() {
        return videoView;
    }

    /**
     * Resizes the video view to width x height and sets its topMargin. The cast assumes the view
     * sits in a FrameLayout. With start true the preview is stopped before the change and
     * restarted after it, so cameraController must be non-null in that case.
     */
    public void updatePreviewLayout(final int width, final int height, int topMargin, boolean start) {
        if (videoView != null) {
            if (start) {
                cameraController.stopPreview(false);
            }
            videoView.getLayoutParams().height = height;
            videoView.getLayoutParams().width = width;
            ((FrameLayout.LayoutParams) videoView.getLayoutParams()).topMargin = topMargin;
            videoView.requestLayout();
            if (start) {
                cameraController.startPreview2();
                rootView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                    }
                }, 0);
            }
        }
    }

    @Override
    public void finish() {
        // While the filter is not ready and camera permission is held, a finish call is dropped,
        // not deferred. With no controller, or without camera permission, the activity finishes at
        // once.
        if (cameraController != null && !cameraController.isFilterReady()
                && DeviceInfo.hasPermission(LivePushSettingActivity.this, Manifest.permission.CAMERA)) {
            return;
        }
        super.finish();
    }

    @Override
    protected void onDestroy() {
        // The camera is released before the panel. Both are nulled, so the null checks in later
        // callbacks skip them.
        super.onDestroy();
        if (cameraController != null) {
            cameraController.release();
            cameraController = null;
        }
        if (presenter != null) {
            presenter.release();
            presenter = null;
        }
    }

    protected void onComplete() {
        // Settings and the preview are set up first, then the login cleanup runs and the sound
        // effects are cached.
        onFansGiftReceived();
        LoginManager.getInstance().tryPostLoginCleanup();
        SoundEffectManager.getInstance().cacheAll();

    }

    private void onFansGiftReceived() {
        // Loaded before PublishSettingController is constructed, so the title, tag and game id
        // fields are already filled.
        loadPublishSettings();

        cameraController = new LivePushController2(this, videoView);
        cameraController.startPreview2();
        // Only the last cached location is used. When it is null, locationName stays "" and both
        // coordinates stay 0.0.
        LocationResult locationResult = NearbyLocationManager.getInstance().getLastLocation();
        if (locationResult != null) {
            locationName = locationResult.getLocality();
            longitude = locationResult.getLatitude();
            latitude = locationResult.getLongitude();
        }
        presenter = new PublishSettingController(this, settingLayout, true);
        // True only when no runtime permission is missing. Otherwise a request with code 2 is
        // issued and the flag waits for onRequestPermissionsResult.
        permissionsGranted = getPresenter();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // When the activity is finishing, the preview is not stopped here; onDestroy releases the
        // controller instead.
        if (cameraController != null && !isFinishing()) {
            if (screenMode == 1 && permissionsGranted) {
                cameraController.stopPreview(false);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (cameraController != null) {
            if (screenMode == 1 && permissionsGranted) {
                permissionsGranted = false;
                cameraController.startPreview2();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results are handled. Codes 3 and 4 match the overlay-settings requests
        // from checkOverlayPermission and openOverlaySettings, and they are only logged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 3:
                case 4:
                    LogUtils.logDebug("PublishSettingActivity", "OVERLAY_REQUEST_CODE");
                    break;

            }
        }
    }

    @Override
    protected String[] getPermissions() {
        // No permissions are listed for the parent; this activity requests its own in
        // getPresenter.
        return null;
    }


    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                boolean result = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                break;
            case 2:
                // The flag is set only when every entry is granted. An empty grantResults array
                // leaves valid true.
                boolean valid = true;
                for (int i : grantResults) {
                    if (i != PackageManager.PERMISSION_GRANTED) {
                        valid = false;
                        break;
                    }
                }
                if (valid) {
                    permissionsGranted = true;
                }
                break;
        }
    }

    /**
     * On API 23 and above, each of write-storage, camera and phone-state that is not yet granted
     * is collected, and all of them are requested together under code 2, returning false. For
     * example, if only CAMERA is missing, a one-element array is requested. Below API 23, or with
     * all three granted, it returns true.
     */
    private boolean getPresenter() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> requestPermissions = new ArrayList<>();
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                requestPermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED) {
                requestPermissions.add(Manifest.permission.CAMERA);
            }
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)
                    != PackageManager.PERMISSION_GRANTED) {
                requestPermissions.add(Manifest.permission.READ_PHONE_STATE);
            }
            if (requestPermissions.size() != 0) {
                ActivityCompat.requestPermissions(this, requestPermissions.toArray(new String[0]),
                        2);
                return false;
            }
        }
        return true;
    }

    public boolean checkOverlayPermission() {
        // Two checks run in order. If drawing overlays is not possible, the settings screen is
        // opened (code 4). If that passes but the overlay permission is missing,
        // OverlayPermissionUtils requests it with code 3. Both failures show a toast and return
        // false.
        if (!OverlayPermissionUtils.canDrawOverlays(this)) {
            ToastUtils.showToastRes(R.string.toast_overlay_permission_grant);
            openOverlaySettings();
            return false;
        }
        if (!OverlayPermissionUtils.hasOverlayPermission(this)) {
            OverlayPermissionUtils.requestOverlayPermission(this, null, 3);

            ToastUtils.showToastRes(R.string.toast_overlay_permission_grant);
            return false;
        }
        return true;
    }

    public void openOverlaySettings() {
        try {
            // When AppConfig's vendor check passes, the vendor's security screen is opened for
            // this package. Otherwise the platform overlay-permission screen is opened, both with
            // code 4. If no activity handles the intent, the app-details settings screen opens
            // with code 3.
            if(AppConfig.isMeizu()){
                Intent intent = new Intent("com.meizu.safe.security.SHOW_APPSEC");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("packageName", getPackageName());
                startActivityForResult(intent, 4);
            }else {
                startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,   Uri.parse("package:" + getPackageName())), 4);
            }
        } catch (ActivityNotFoundException e) {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", getPackageName(), null));
            startActivityForResult(intent, 3);
        }
    }

    @Override
    public void onFailure(int code) {
        // An upload failure is forwarded as message 4097. The failure code is not passed on, and
        // nothing is sent when the presenter is null.
        Message message = new Message();
        message.what=4097;
        if(presenter!=null){
            presenter.sendHandlerMessage(message);
        }
    }

    @Override
    public void onProgress(int code, long currSize, long totalSize) {

    }

    @Override
    void onImageSelected(Bitmap bitmap) {
        // The cover bitmap is shown at once. The upload starts only when the parent's cropUri has
        // a path; the controller is then marked as uploading and a SUSPEND loading dialog is
        // shown.
        if(presenter!=null && bitmap!=null){
            presenter.setCoverBitmap(bitmap);
        }
        if(cropUri!=null && cropUri.getPath()!=null){
            S3Uploader.upload(this,cropUri.getPath(), 2,this);
            if(presenter!=null){
                presenter.setUploading(true);
            }
            showLoading(null, LoadingDialogWrapper.LoadingType.SUSPEND);
        }
    }

    @Override
    void onAvatarUploaded(String fileName,String imageUrl) {
        LogUtils.logDebug("PublishSettingActivity",
                "Upload success."+"|||fileName = " + fileName+"|||imageUrl = " + imageUrl);
       // Success is sent as message 4096, with the URL under "cover_image_url".
       Message message = new Message();
        message.what=4096;
        Bundle data = new Bundle();
        data.putString("cover_image_url", imageUrl);
        message.setData(data);

        if(presenter!=null){
            presenter.sendHandlerMessage(message);
        }

    }

    /**
     * Removes the panel and releases its controller. The null settingLayout also stops
     * onConfigurationChanged from rebuilding the panel. Camera rotation is then pinned to the
     * current display rotation, and the keyboard is switched to panning.
     */
    protected void onBannersFailed() {


        rootView.removeView(settingLayout);
        settingLayout = null;
        if (presenter != null) {
            presenter.release();
            presenter = null;
        }

        if (cameraController != null) {
            Display display = getWindowManager().getDefaultDisplay();
            cameraController.setRotationOverride(display.getRotation());
        }
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }


    protected void loadPublishSettings() {
        // The store name is "publish_settings" plus the user id, so each account keeps its own
        // values. Missing keys read as "".
        PrefsHelper prefsHelper = PrefsHelper.getInstance("publish_settings" + UserProfile.getInstance().getUserId());
        publishTitle = prefsHelper.getStringWithDefault("publish_settings_title", "");
        publishTag = prefsHelper.getStringWithDefault("publish_settings_tag", "");
        gameId = prefsHelper.getStringWithDefault("publish_settings_game_id", "");
    }

    protected void savePublishSettings() {
        PrefsHelper prefsHelper = PrefsHelper.getInstance("publish_settings" + UserProfile.getInstance().getUserId());
        prefsHelper.putString("publish_settings_title", publishTitle);
        prefsHelper.putString("publish_settings_tag", publishTag);
        // The game id is written only for game rooms (type 1), so other room types leave the
        // previously saved id in place.
        if(isGameRoom()){
            prefsHelper.putString("publish_settings_game_id", gameId);
        }
    }


    public int getScreenMode() {
        return screenMode;
    }

    public int getSettingType() {
        return settingType;
    }

    /**
     * True only for type 0 when not in full screen.
     */
    public boolean isDefaultMode() {
        return getSettingType() == 0 && !fullScreen;
    }

    public boolean isGameRoom() {
        return getSettingType() == 1;
    }

    public boolean isMultiRoom() {
        return getSettingType() == 2;
    }

    public void setSettingType(int settingType) {
        this.settingType = settingType;
    }
}
