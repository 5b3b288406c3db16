/*
 * Streams the screen live through a bound ScreenLivePushService and runs the in-game floating
 * window, a game-launch dialog and a per-user last-game-time preference for LivePublisherActivity.
 * startPushWithCover only binds the service; once it connects, the binder gets the cover image and
 * push URL, and the service's events come back through onEvent to the activity. The camera, filter
 * and progress hooks do nothing, and getProgress always returns 0. resume stops pushing, unbinds,
 * reports and hides the floating window and clears the activity reference, after which
 * showGameDialog does nothing.
 */
package com.cs.glive.manager;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;

import com.cs.glive.R;
import com.cs.glive.activity.LivePublisherActivity;
import com.cs.glive.app.live.bean.FilterItem;
import com.cs.glive.app.live.view.GameFloatingView;
import com.cs.glive.common.level.UserProfile;
import com.cs.glive.common.stats.EventTracker;
import com.cs.glive.common.stats.EventTracker.AnalyticsEvent;
import com.cs.glive.service.PushControlBinder;
import com.cs.glive.service.ScreenLivePushService;
import com.cs.glive.utils.LogUtils;
import com.cs.glive.utils.PrefsHelper;
import com.cs.glive.utils.SystemHelper;
import com.cs.glive.utils.ToastUtils;
import com.cs.glive.view.dialog.CustomDialog;
import com.tencent.rtmp.ITXLivePushListener;
import com.tencent.rtmp.TXLivePusher;

public class LivePushController implements LivePusher, ScreenLivePushService.PushEventListener {

    private LivePublisherActivity activity;

    /**
     * Result of bindService; unbindService runs only while this is true, and it is reset
     * afterwards so each bind is released at most once.
     */
    private boolean bound;

    /**
     * Set in onServiceConnected and null until the service connects, so each push call checks it
     * first.
     */
    private PushControlBinder pushBinder;

    /**
     * A new connection is made for each bind, and this same instance must be passed to
     * unbindService.
     */
    private ServiceConnection serviceConnection;

    /**
     * Created on the first showFloatingView and dropped in resume.
     */
    private GameFloatingView floatingView;

    private CustomDialog dialog;

    /**
     * Cached on the first save, so the store stays tied to the user id current at that moment.
     */
    private PrefsHelper prefs;

    public LivePushController(LivePublisherActivity activity) {
        this.activity = activity;
    }

    @Override
    public void startPushWithCover(Bitmap coverBitmap, String rtmpUrl, ITXLivePushListener listener) {
        // Binding is asynchronous: pushing starts only in onServiceConnected, and the listener
        // argument is not used.
        bindScreenService(coverBitmap, rtmpUrl);
    }

    @Override
    public void startPreview() {
        unbindScreenService();
    }

    @Override
    public void stopPush() {
        if (pushBinder != null) {
            pushBinder.pausePushing();
        }
    }

    @Override
    public void pausePush() {
        if (pushBinder != null) {
            pushBinder.resumePushing();
        }
    }

    @Override
    public TXLivePusher getPusher() {
        // Null until the service has connected.
        return pushBinder == null ? null : pushBinder.getPusher();
    }

    @Override
    public void destroy() {
        hideFloatingView();
    }

    @Override
    public void resume() {
        // Order matters: reportGameEnd reads the floating window's flag, so it must run before
        // floatingView is nulled, and unbinding needs activity, so it must come before activity is
        // cleared.
        unbindScreenService();
        reportGameEnd();
        hideFloatingView();
        floatingView = null;
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
        activity = null;
        // saveLastGameTime does not use activity, so it still works after the reference is
        // cleared.
        saveLastGameTime(0);
    }

    @Override
    public void switchCamera() {

    }

    @Override
    public void onProgressChanged(int tag, int progress) {

    }

    @Override
    public void onFilterChanged(FilterItem filterItem) {

    }

    @Override
    public void onStartTracking(int progress) {

    }

    @Override
    public int getProgress(int flag) {
        return 0;
    }

    @Override
    public void sendMessage(Object o) {
        // The argument must be a Boolean because the cast unboxes it; it becomes the icon
        // visibility of the floating window, which is shown only when the activity reports overlay
        // permission.
        if (activity.checkOverlayPermission()) {
            showFloatingView(((boolean) o));
        }
    }

    @Override
    public void onEvent(int flag, int event, Object o) {
        // The flag picks the activity callback: one value forwards a push event with its Bundle,
        // the other forwards network status, and any other flag is ignored.
        switch (flag) {
            case 65536:
                activity.onPushEvent(event, (Bundle) o);
                break;
            case 65537:
                activity.onNetStatus((Bundle) o);
                break;
        }
    }

    private void bindScreenService(final Bitmap bitmap, final String rtmpUrl) {
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // This controller is registered on the service so its events reach onEvent, then
                // pushing starts with the image built by createPauseImage from the cover.
                pushBinder = (PushControlBinder) service;
                ScreenLivePushService pushService = pushBinder.getService();
                if (pushService != null) {
                    pushService.setEventListener(LivePushController.this);
                }
                Bitmap backgroundBitmap = LivePushController2.createPauseImage(activity, bitmap);
                pushBinder.startPushing(backgroundBitmap, rtmpUrl);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {

            }
        };
        Intent intent = new Intent(activity, ScreenLivePushService.class);
        // BIND_AUTO_CREATE starts the service if needed; a false result leaves bound false, so
        // unbindScreenService skips unbinding.
        bound = activity.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        LogUtils.logDebug("ScreenLivePushController", "bindScreenLivePushService result = " + (bound ? "Success!" : "Fail!"));
    }

    private void unbindScreenService() {
        // Pushing is stopped before the connection is released; pushBinder keeps its old value
        // afterwards.
        if (pushBinder != null)
            pushBinder.stopPushing();
        if (bound) {
            activity.unbindService(serviceConnection);
            bound = false;

        }
    }

    public void resumeScreenPush() {
        if (pushBinder != null) {
            pushBinder.requestGameCover();
        }
    }

    public void showFloatingView(boolean icVisible) {
        if (floatingView == null) {
            floatingView = new GameFloatingView(activity);
        }
        // When the window is already shown, neither show nor setIcVisible runs, so a new icVisible
        // value is ignored until the window is hidden.
        if (!floatingView.isShown()) {
            floatingView.show();
            floatingView.setIcVisible(icVisible);
        }
    }

    public void hideFloatingView() {
        if (floatingView != null && floatingView.isShown()) {
            floatingView.hide();
        }
    }

    public GameFloatingView getFloatingView() {
        return floatingView;
    }

    private void reportGameEnd() {
        // Reported only when a floating window was created; the event value is its icon-visibility
        // flag.
        if (floatingView != null) {
            EventTracker.getInstance().track(new AnalyticsEvent("t000_game_end_window_message").withValue(floatingView.getIcVisibleFlag()));
        }
    }

    public void showGameDialog() {
        // Once resume has cleared activity, no dialog is built.
        if(activity == null){
            return;
        }
        dialog = new CustomDialog(activity);
        dialog.show();
        String appName = activity.liveInfo.getName();
        dialog.addTitleAndMessage(activity.getString(R.string.live_remind), activity.getString(R.string.open_game_dialog_tips, appName));
        dialog.setCanceledOnTouchOutside(true);
        dialog.setPositiveButton(R.string.confirm, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Launches the game package if it is installed and shows a toast otherwise; the
                // event value "0" marks confirm and "1" marks cancel, and this button does not
                // dismiss the dialog.
                if (SystemHelper.isPackageInstalled(activity, activity.liveInfo.getPackageName())) {
                    SystemHelper.launchApp(activity, activity.liveInfo.getPackageName());
                } else {
                    ToastUtils.showToastRes(R.string.game_not_found_tips);
                }
                EventTracker.getInstance().track(new AnalyticsEvent("c000_live_game_cpen").withValue("0"));
            }
        });
        dialog.setNegativeButton(R.string.cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
               EventTracker.getInstance().track(new AnalyticsEvent("c000_live_game_cpen").withValue("1"));
            }
        });

        // Logged each time the dialog is shown, whichever button is pressed later.
        EventTracker.getInstance().track(new AnalyticsEvent("f000_live_game_cpen"));
    }

    /**
     * 保存当次直播时间
     * @param time
     */
    public void saveLastGameTime(long time) {
        // The file name is "common_" followed by the user id at first use.
        if(prefs == null){
            prefs = PrefsHelper.getInstance("common_" + UserProfile.getInstance().getUserId());
        }
        prefs.putLong("game_live_last_time", time);
    }
}
