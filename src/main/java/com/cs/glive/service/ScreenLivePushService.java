/*
 * Runs a foreground service that captures the screen and pushes it as a live stream with
 * TXLivePusher, controlled through the PushControlBinder returned from onBind. onCreate goes
 * foreground and builds the pusher and a screen-state helper: screen off pauses the push, and
 * user-present checks the room through LiveRoomApi, then either resumes or opens
 * MultiUnionPushActivity when the room is closed. Every pushed frame passes through
 * onTextureProcess; after requestGameCover, the next frame is read back with GLES, cropped to
 * 720x720, saved as JPEG, uploaded with S3Uploader and set as the room cover. Unbinding or
 * destruction drops the pusher, which startPushing rebuilds on demand.
 */
package com.cs.glive.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.cs.glive.LiveApplication;
import com.cs.glive.R;
import com.cs.glive.api.LiveRoomApi;
import com.cs.glive.app.live.LiveHelper;
import com.cs.glive.app.live.bean.RoomBean;
import com.cs.glive.app.multiunion.anchor.MultiUnionPushActivity;
import com.cs.glive.common.CommonConfig;
import com.cs.glive.common.constant.AppConstants;
import com.cs.glive.common.stats.EventTracker;
import com.cs.glive.manager.ScreenStateHelper;
import com.cs.glive.network.ResponseCallback;
import com.cs.glive.utils.BitmapUtils;
import com.cs.glive.utils.FileUtils2;
import com.cs.glive.utils.LogUtils;
import com.cs.glive.utils.reporting.S3Uploader;
import com.tencent.rtmp.ITXLivePushListener;
import com.tencent.rtmp.TXLivePushConfig;
import com.tencent.rtmp.TXLivePusher;

import java.lang.reflect.Field;
import java.nio.ByteBuffer;

import org.json.JSONObject;

public class ScreenLivePushService extends Service implements ITXLivePushListener {
    /**
     * Created in initCaptureHelper; releaseResources unregisters it and sets it to null.
     */
    private ScreenStateHelper screenCaptureHelper;
    /**
     * Receives push events tagged 65536 with their event id, and network status tagged 65537 with
     * id -1.
     */
    private PushEventListener eventListener;
    private TXLivePusher pusher;
    /**
     * One config object is mutated and reapplied with setConfig by both startPushing and
     * applyOrientation.
     */
    private TXLivePushConfig pushConfig;
    /**
     * Exists only while AssistService is being bound for the non-notification foreground path.
     */
    private AssistServiceConnection assistConnection;
    private String streamUrl;

    /**
     * The Binder to control pushing
     */
    private PushControlBinder binder = new PushControlBinder() {
        @Override
        public void startPushing(Bitmap coverImage, String url) {
            ScreenLivePushService.this.startPushing(coverImage, url);
        }

        @Override
        public void stopPushing() {
            ScreenLivePushService.this.stopPushing();
        }

        @Override
        public void pausePushing() {
            ScreenLivePushService.this.pausePushing();
        }

        @Override
        public void resumePushing() {
            ScreenLivePushService.this.resumePushing();
        }

        @Override
        public void requestGameCover() {
            // Only raises a flag; the capture itself happens on the next frame delivered to
            // onTextureProcess.
            capturePending = true;
        }

        @Override
        public TXLivePusher getPusher() {
            // Returns null after releaseResources until startPushing rebuilds the pusher.
            return pusher;
        }

        @Override
        public ScreenLivePushService getService() {
            return ScreenLivePushService.this;
        }
    };
    /**
     * One framebuffer id, generated lazily by copyTextureToBuffer and dropped in
     * onTextureDestoryed so a later capture generates a new one.
     */
    private int[] framebufferIds;
    /**
     * Set by requestGameCover and cleared after a single frame is captured, so each request yields
     * at most one cover.
     */
    private boolean capturePending = false;
    /**
     * RGBA readback buffer sized on the first capture at width*height*4 bytes; for example,
     * 1280x720 gives 3,686,400 bytes.
     */
    private ByteBuffer textureBuffer;
    /**
     * Only logs whether the room cover update succeeded.
     */
    private ResponseCallback changeCoverCallback = new ResponseCallback() {
        @Override
        public void onSuccess(JSONObject response) {
            LogUtils.logDebug("ScreenLivePushService", "Change Room Cover Success!");
        }

        @Override
        public void onError(int status, String errorCode, Object... objects) {
            LogUtils.logDebug("ScreenLivePushService", "Change Room Cover Failed! ||| status = " + status + "||| errorCode = " + errorCode);
        }
    };
    /**
     * Built on the first room check and reused for every later call.
     */
    private LiveRoomApi.RoomDetailCallback roomListener;

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtils.logDebug("ScreenLivePushService", "ScreenLivePushService onCreate()!");
        // Enters foreground with the streaming notification before the pusher is created.
        this.setForegroundMode(true);
        initCaptureHelper();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtils.logDebug("ScreenLivePushService", "ScreenLivePushService onStartCommand()!");
        // START_STICKY lets the system recreate the service after a kill, which runs onCreate and
        // rebuilds the pusher again.
        return START_STICKY;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LogUtils.logDebug("ScreenLivePushService", "ScreenLivePushService onConfigurationChanged()! orientation = " + newConfig.orientation);
        // Each rotation restarts screen capture with the resolution for the new orientation.
        applyOrientation(newConfig.orientation);
    }

    @Override
    public IBinder onBind(Intent intent) {
        LogUtils.logDebug("ScreenLivePushService", "ScreenLivePushService onBind()!");
        // Every client gets the same binder instance.
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // The pusher is released when clients unbind, so a later startPushing call builds a new
        // pusher.
        releaseResources();
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        releaseResources();
        super.onDestroy();
    }

    /**
     * The null checks make a second call, such as onDestroy after onUnbind, a no-op for the
     * helper.
     */
    private void releaseResources() {
        eventListener = null;
        if (screenCaptureHelper != null) {
            screenCaptureHelper.unregisterScreenReceiver();
            screenCaptureHelper = null;
        }
        pushConfig = null;
        pusher = null;
    }

    @Override
    public void onPushEvent(int eventId, Bundle bundle) {
        if (eventListener != null) {
            // The 65536 tag lets the listener tell push events apart from the 65537 network status
            // updates.
            eventListener.onEvent(65536, eventId, bundle);
        }
        switch (eventId) {
            // Event 1002 is also reported to analytics as "a000_live_game".
            case 1002:
                EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("a000_live_game"));
                break;
        }
    }

    @Override
    public void onNetStatus(Bundle bundle) {
        if (eventListener != null) {
            eventListener.onEvent(65537, -1, bundle);
        }
    }

    private void initCaptureHelper() {
        // The pusher is built first so the screen callbacks below find it when they pause or
        // resume.
        initPusher();
        screenCaptureHelper = new ScreenStateHelper(this);
        screenCaptureHelper.registerScreenReceiver(new ScreenStateHelper.ScreenStateListener() {
            @Override
            public void onUserPresent() {
                checkRoomStatus();
            }

            @Override
            public void onScreenOff() {
                // Screen off pauses the push; it resumes only through onUserPresent and the room
                // check.
                pausePushing();
            }

            @Override
            public void onScreenOn() {
            }
        });
    }

    /**
     * Creates a fresh pusher and config from CommonConfig.userPrivileges. Without privileges it
     * uses resolution id 0, bitrate auto-adjust on, bitrate 800 and 20 fps, and it registers this
     * service as the push listener.
     */
    private void initPusher() {
        pusher = new TXLivePusher(this);
        pushConfig = new TXLivePushConfig();
        int stringId = CommonConfig.userPrivileges == null ? 0 : CommonConfig.userPrivileges.getPortraitResolution();
        pushConfig.setVideoResolution(stringId);
        // The || makes auto-adjust true when privileges are absent, matching the null-case
        // defaults of the other settings.
        boolean adjustBitrate = CommonConfig.userPrivileges == null || CommonConfig.userPrivileges.isAutoAdjustBitrate();
        pushConfig.setAutoAdjustBitrate(adjustBitrate);
        int maxBps = CommonConfig.userPrivileges == null ? 800 : CommonConfig.userPrivileges.getVideoBitrate();
        pushConfig.setVideoBitrate(maxBps);
        int videoFps = CommonConfig.userPrivileges == null ? 20 : CommonConfig.userPrivileges.getFps();
        pushConfig.setVideoFPS(videoFps);
        pusher.setConfig(pushConfig);
        pusher.setPushListener(this);
    }

    /**
     * Runs in this order: rebuild the pusher if it was released, apply the pause image and flag,
     * start screen capture, install the texture hook, then start pushing to the URL.
     */
    private void startPushing(Bitmap placeholderImage, String url) {
        if (pusher == null) initPusher();
        streamUrl = url;
        // A null image keeps whatever pause image the config already holds.
        if (placeholderImage != null) {
            pushConfig.setPauseImg(placeholderImage);
        }

        // pause both video and audio
        pushConfig.setPauseFlag(3);
        pusher.setConfig(pushConfig);
        pusher.startScreenCapture();
        // The hook is replaced on every start, so only the latest listener calls onTextureProcess.
        pusher.setVideoProcessListener(new TXLivePusher.VideoCustomProcessListener() {
            @Override
            public int onTextureCustomProcess(int textureId, int width, int height) {
                return onTextureProcess(textureId, width, height);
            }

            @Override
            public void onDetectFacePoints(float[] points) {

            }

            // Clearing both makes the next capture reallocate the buffer and generate a new
            // framebuffer.
            @Override
            public void onTextureDestoryed() {
                textureBuffer = null;
                framebufferIds = null;
            }
        });
        // Exceptions from startPusher are only printed, so the binder's caller gets no failure
        // signal.
        try {
            pusher.startPusher(url);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The listener is detached before stopPusher, so later push events no longer reach
     * onPushEvent; the pusher object itself is kept.
     */
    private void stopPushing() {
        if (pusher != null) {
            pusher.stopScreenCapture();
            pusher.setPushListener(null);
            pusher.stopPusher();
        }
    }

    /**
     * While paused, the pusher uses the pause image and pause flag set in startPushing.
     */
    private void pausePushing() {
        if (pusher != null) {
            pusher.pausePusher();
        }
    }

    private void resumePushing() {
        if (pusher != null) {
            // Exceptions from resumePusher are printed and swallowed.
            try {
                pusher.resumePusher();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Holds a single listener, replacing any earlier one; releaseResources clears it.
     */
    public void setEventListener(PushEventListener listener) {
        this.eventListener = listener;
    }

    /**
     * 设置Service作为前台服务运行，提升优先级
     *
     * @param isForegroundMode 是否需要开启前台服务模式
     */
    private void setForegroundMode(boolean isForegroundMode) {
        // Existing foreground state and its notification are dropped first, so either branch
        // starts clean.
        stopForeground(true);
        if (!isForegroundMode) {
            // Below API 18 a blank Notification is used; from 18 on, AssistService is bound and
            // AssistServiceConnection finishes the switch.
            if (Build.VERSION.SDK_INT < 18) {
                startForeground(65535, new Notification());
            } else {
                if (assistConnection == null) {
                    assistConnection = new AssistServiceConnection();
                }
                // The action is resolved only within the com.cs.glive package.
                Intent intent = new Intent("com.cs.glive.ASSIST_SERVICE");
                intent.setPackage("com.cs.glive");
                bindService(intent, assistConnection, Service.BIND_AUTO_CREATE);
            }
        } else {
            startForeground(65535, buildNotification());
        }
    }

    /**
     * Builds the streaming notification; tapping it opens MultiUnionPushActivity in a new task,
     * and request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent.
     */
    private Notification buildNotification() {
        Intent intent = new Intent(this, MultiUnionPushActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        builder.setContentIntent(pendingIntent).setSmallIcon(R.drawable.appicon_168)
                .setWhen(System.currentTimeMillis()).setAutoCancel(false)
                .setContentTitle((CharSequence) getString(R.string.go_live))
                .setContentText(getString(R.string.go_live_streaming_tips));
        Notification notification = builder.build();
        //通过反射提高通知优先级
        Field field;
        try {
            // The priority field is set by reflection; any failure is printed and the notification
            // is still returned.
            field = notification.getClass().getField("priority");
            field.setInt(notification, 2);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Plain assignment replaces all flags set by the builder with FLAG_FOREGROUND_SERVICE
        // alone.
        notification.flags = Notification.FLAG_FOREGROUND_SERVICE;
        return notification;
    }

    /**
     * Apply the orientation to the pusher
     *
     * @param orientation the new configuration orientation
     */
    private void applyOrientation(int orientation) {
        // Does nothing after releaseResources, before the pusher is rebuilt.
        if (pusher == null) return;
        if (pushConfig == null) return;
        // Capture must stop before the config change and restart after setConfig, so the new
        // resolution takes effect.
        pusher.stopScreenCapture();
        pusher.setRenderRotation(0);
        // Portrait maps to home orientation 1, and every other value, including undefined, maps to
        // 0.
        pushConfig.setHomeOrientation(orientation == Configuration.ORIENTATION_PORTRAIT ? 1 : 0);

        boolean isLandscape = orientation == Configuration.ORIENTATION_LANDSCAPE ? true : false;
        if (isLandscape) {
            // Without privileges, landscape uses resolution id 3 and portrait uses id 0, as in
            // initPusher.
            int videoResolutionLandscape = (CommonConfig.userPrivileges == null ? 3 : CommonConfig.userPrivileges.getLandscapeResolution());
            pushConfig.setVideoResolution(videoResolutionLandscape);
        } else {
            int videoResolutionPortrait = (CommonConfig.userPrivileges == null ? 0 : CommonConfig.userPrivileges.getPortraitResolution());
            pushConfig.setVideoResolution(videoResolutionPortrait);
        }
        pusher.setConfig(pushConfig);
        pusher.startScreenCapture();
    }

    /**
     * Attaches the texture to a lazily made framebuffer and reads w*h RGBA pixels into dstBuffer.
     * dstBuffer needs w*h*4 bytes; the method returns false without reading if the framebuffer is
     * incomplete.
     */
    public boolean copyTextureToBuffer(int w, int h, int src, ByteBuffer dstBuffer) {
        if (framebufferIds == null) {
            // init, Create a frame buffer
            framebufferIds = new int[1];
            GLES20.glGenFramebuffers(1, framebufferIds, 0);
        }
        // bind the frame buffer and attach the src texture to it
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebufferIds[0]);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, src, 0);
        int status = GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER);

        if (status != GLES20.GL_FRAMEBUFFER_COMPLETE) {
            return false;
        }

        // read the pixels from the src into the buffer
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glReadPixels(0, 0, w, h, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, dstBuffer);

        // Rebinding framebuffer 0 restores the default target for the pusher's later rendering.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        return true;
    }

    /**
     * Always returns the incoming texture id, so capturing a cover never alters the streamed
     * frame.
     */
    private int onTextureProcess(int textureId, int width, int height) {
        if (capturePending) {
            if (textureBuffer == null) {
                // The size is fixed by the first captured frame's dimensions.
                textureBuffer = ByteBuffer.allocate(width * height * 4);
            }
            // Rewinding matters because copyPixelsFromBuffer advances the position on each reuse,
            // and it must start again at byte 0.
            textureBuffer.rewind();
            copyTextureToBuffer(width, height, textureId, textureBuffer);
            if (textureBuffer != null) {
                Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                bmp.copyPixelsFromBuffer(textureBuffer);
                LogUtils.logDebug("ScreenLivePushService", "Before bitmapW = " + bmp.getWidth() + "||| bitmapH = " + bmp.getHeight());
                // Center-crops any frame size to 720x720 before upload.
                bmp = BitmapUtils.centerCropBitmap(bmp, 720, 720, false);
                LogUtils.logDebug("ScreenLivePushService", "After bitmapW = " + bmp.getWidth() + "||| bitmapH = " + bmp.getHeight());
                uploadGameCover(bmp);
            }
            // Cleared even when the framebuffer copy failed, so a failed request is not retried.
            capturePending = false;
        }
        return textureId;
    }

    /**
     * On a worker thread, saves the bitmap as a JPEG and uploads it with S3Uploader type 2. The
     * temporary file is deleted after success or failure, and on success the room cover is updated
     * when a default room id exists.
     */
    private void uploadGameCover(final Bitmap bmp) {
        if (bmp == null) return;
        LiveApplication.postToWorker(new Runnable() {
            @Override
            public void run() {
                //获取封面图保存路径
                final String imagePath = AppConstants.PathConstants.TEMP_IMAGE_DIR + System.currentTimeMillis() + "_game_cover.jpg";
                //压缩封面
                boolean upload = BitmapUtils.saveBitmap(bmp, imagePath, Bitmap.CompressFormat.JPEG);
                if (upload) {
                    //上传封面
                    S3Uploader.upload(LiveApplication.getInstance(), imagePath, 2, new S3Uploader.UploadCallback() {
                        @Override
                        public void onSuccess2(String key, String url) {
                            LogUtils.logDebug("ScreenLivePushService", "Upload Success ! imagePath = " + imagePath + "|||imageUrl = " + url);
                            FileUtils2.deleteFile(imagePath);
                            if (!TextUtils.isEmpty(LiveHelper.defaultRoomId)) {
                                LiveRoomApi.updateFrontcover(LiveHelper.defaultRoomId, url, changeCoverCallback);
                            }
                        }

                        @Override
                        public void onFailure(int i) {
                            LogUtils.logDebug("ScreenLivePushService", "Upload Failed !");
                            FileUtils2.deleteFile(imagePath);
                        }

                        @Override
                        public void onProgress(int i, long l, long l1) {

                        }
                    });
                }
            }
        });
    }

    /**
     * Without a default room id nothing happens and the push stays paused. A CLOSED room opens
     * MultiUnionPushActivity; any other status, a null room or an error resumes the push.
     */
    private void checkRoomStatus() {
        if (TextUtils.isEmpty(LiveHelper.defaultRoomId)) return;
        if (roomListener == null) {
            roomListener = new LiveRoomApi.RoomDetailCallback() {
                @Override
                public void onSuccess(RoomBean roomBean, long total) {
                    if (roomBean != null && RoomBean.RoomStatus.CLOSED.getType().equals(roomBean.getStatus())) {
                        openMultiUnionActivity();
                    } else {
                        resumePushing();
                    }
                }

                @Override
                public void onError(int erroCode) {
                    resumePushing();
                }
            };
        }
        LiveRoomApi.getRoomDetail(LiveHelper.defaultRoomId, roomListener);
    }

    private void openMultiUnionActivity() {
        Intent intent = new Intent(LiveApplication.getInstance().getApplicationContext(), MultiUnionPushActivity.class);
        // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a non-activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getApplicationContext().startActivity(intent);
    }

    /**
     * The listener for event of push service
     */
    public interface PushEventListener {
        /**
         * Event with type
         *
         * @param eventType the type of event
         * @param eventId   the ID of event
         * @param extra     the information of event
         */
        void onEvent(int eventType, int eventId, Object extra);
    }

    /**
     * Completes the API 18+ foreground path once AssistService is bound.
     */
    private class AssistServiceConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            AssistService.AssistBinder binder = (AssistService.AssistBinder) service;
            AssistService aservice = binder.getService();
            // Both services go foreground with id 65535. stopForeground(true) on AssistService
            // then removes its notification, and the connection is unbound and cleared so the next
            // call binds afresh.
            ScreenLivePushService.this.startForeground(65535, buildNotification());
            aservice.startForeground(65535, buildNotification());
            aservice.stopForeground(true);
            unbindService(assistConnection);
            assistConnection = null;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    }
}
