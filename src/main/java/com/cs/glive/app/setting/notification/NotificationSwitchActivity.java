/*
 * Shows five notification toggles: video publish, a master message switch, and like, comment and
 * fan switches under it. Their values are read from the "notice_switch_setting" prefs, with true
 * as the default. A tap flips the local flag and icon at once and sends the new value with
 * LiveApi.updateSwitch. SwitchListener writes the value to the same prefs on success. On failure
 * it calls the same toggle again to undo the change. When the master switch is off, the three
 * sub-switches are disabled and drawn off, but their own flags are kept.
 */
package com.cs.glive.app.setting.notification;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.cs.glive.R;
import com.cs.glive.activity.BaseAppCompatActivity;
import com.cs.glive.api.LiveApi;
import com.cs.glive.common.stats.EventTracker;
import com.cs.glive.network.ErrorHandler;
import com.cs.glive.utils.ActionThrottle;
import com.cs.glive.utils.PrefsHelper;
import com.cs.glive.view.NormalHeadLayout;
import com.cs.glive.view.effect.RippleImageView;

import java.lang.ref.WeakReference;

public class NotificationSwitchActivity extends BaseAppCompatActivity implements NormalHeadLayout.OnNormalHeadClickListener {

    private RippleImageView videoSwitch;
    private RippleImageView messageSwitch;
    private RippleImageView likeSwitch;
    private RippleImageView commentSwitch;
    private RippleImageView fansSwitch;
    private NormalHeadLayout headLayout;
    /**
     * Each flag mirrors the prefs value of the same key at startup; the prefs are written only
     * after the server confirms a change.
     */
    private boolean videoPublishOn;
    private boolean messageAllOn;
    private boolean likeOn;
    private boolean commentOn;
    private boolean fansOn;
    private PrefsHelper prefs;
    /**
     * One callback instance is shared by every switch request; it tells them apart by the key it
     * receives.
     */
    private SwitchListener listener;

    public static void start(Context context) {
        context.startActivity(new Intent(context, NotificationSwitchActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_switch);

        // onBannersFailed finds headLayout, and onComplete then dereferences it, so these two
        // calls cannot be swapped.
        onBannersFailed();
        onComplete();

        listener = new SwitchListener(this);
    }

    private void onBannersFailed() {
        videoSwitch = (RippleImageView) findViewById(R.id.video_switch);
        messageSwitch = (RippleImageView) findViewById(R.id.message_switch_all);
        likeSwitch = (RippleImageView) findViewById(R.id.like_switch);
        commentSwitch = (RippleImageView) findViewById(R.id.comment_switch);
        fansSwitch = (RippleImageView) findViewById(R.id.fans_switch);

        headLayout = (NormalHeadLayout) findViewById(R.id.head_layout);

        // These prefs keys are the same strings sent to LiveApi and written back by
        // SwitchListener, so a confirmed change is what gets read on the next launch.
        prefs = PrefsHelper.getInstance("notice_switch_setting");
        videoPublishOn = prefs.getBooleanWithDefault("VIDEO_PUBLISH_NOTICE_SWITCH", true);
        messageAllOn = prefs.getBooleanWithDefault("MESSAGE_ALL_NOTICE_SWITCH", true);
        likeOn = prefs.getBooleanWithDefault("VIDEO_LIKE_NOTICE_SWITCH", true);
        commentOn = prefs.getBooleanWithDefault("VIDEO_COMMENT_NOTICE_SWITCH", true);
        fansOn = prefs.getBooleanWithDefault("NEW_FANS_NOTICE_SWITCH", true);
        videoSwitch.setImageResource(videoPublishOn ? R.drawable.ic_setting_switch_on : R.drawable.ic_setting_switch_off);
        // Draws the master switch and, through it, the three dependent switches.
        updateSwitches(messageAllOn);
    }

    private void onComplete() {
        headLayout.setNormalHeadOnClickListener(this);
    }

    /**
     * Draws the master switch and, when it is on, enables the three sub-switches and draws each
     * from its own flag. When it is off, they are disabled and drawn off, but likeOn, commentOn
     * and fansOn stay untouched. For example, with likeOn true, turning the master off shows like
     * as off, and turning it back on shows like as on again.
     */
    private void updateSwitches(boolean messageOn) {
        messageSwitch.setImageResource(messageOn ? R.drawable.ic_setting_switch_on : R.drawable.ic_setting_switch_off);
        if (messageOn) {
            likeSwitch.setEnabled(true);
            commentSwitch.setEnabled(true);
            fansSwitch.setEnabled(true);
            likeSwitch.setImageResource(likeOn ? R.drawable.ic_setting_switch_on : R.drawable.ic_setting_switch_off);
            commentSwitch.setImageResource(commentOn ? R.drawable.ic_setting_switch_on : R.drawable.ic_setting_switch_off);
            fansSwitch.setImageResource(fansOn ? R.drawable.ic_setting_switch_on : R.drawable.ic_setting_switch_off);
        } else {
            likeSwitch.setEnabled(false);
            commentSwitch.setEnabled(false);
            fansSwitch.setEnabled(false);
            likeSwitch.setImageResource(R.drawable.ic_setting_switch_off);
            commentSwitch.setImageResource(R.drawable.ic_setting_switch_off);
            fansSwitch.setImageResource(R.drawable.ic_setting_switch_off);

        }
    }

    public void onClick(View v) {
        // Drops the tap entirely when the throttle refuses it, so no flag changes and no request
        // is sent.
        if (!ActionThrottle.getInstance().tryAcquire()) {
            return;
        }
        switch (v.getId()) {
            case R.id.comment_switch:
                toggleComment();
                LiveApi.updateSwitch("VIDEO_COMMENT_NOTICE_SWITCH", commentOn, listener);
                break;
            case R.id.fans_switch:
                toggleFans();
                LiveApi.updateSwitch("NEW_FANS_NOTICE_SWITCH", fansOn, listener);
                break;
            case R.id.like_switch:
                // Flips likeOn and its icon; the request below then sends the new value.
                getPresenter();
                LiveApi.updateSwitch("VIDEO_LIKE_NOTICE_SWITCH", likeOn, listener);
                break;
            // Opens the per-user live-notification list; this branch sends no switch request.
            case R.id.live_layout:
                LiveNotificationSwitchActivity.start(this);
                break;
            case R.id.message_switch_all:
                messageAllOn = !messageAllOn;
                // Tracks the new master state, computed after the flip: "1" for on, "2" for off.
                EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("s000_notice_interactive").withValue(messageAllOn ? "1" : "2"));
                updateSwitches(messageAllOn);
                LiveApi.updateSwitch("MESSAGE_ALL_NOTICE_SWITCH", messageAllOn, listener);
                break;
            case R.id.video_switch:
                // The tracking event and the request both read videoPublishOn after this flip, so
                // they carry the new value.
                onFansGiftReceived();
                EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("s000_notice_video").withValue(videoPublishOn ? "1" : "2"));
                LiveApi.updateSwitch("VIDEO_PUBLISH_NOTICE_SWITCH", videoPublishOn, listener);
                break;
        }
    }

    /**
     * Each toggle helper flips one flag and redraws its icon. Because a second call undoes the
     * first, the same method serves both a tap and the revert after a failed request.
     */
    private void onFansGiftReceived() {
        videoPublishOn = !videoPublishOn;
        videoSwitch.setImageResource(videoPublishOn ? R.drawable.ic_setting_switch_on : R.drawable.ic_setting_switch_off);
    }

    private void getPresenter() {
        likeOn = !likeOn;
        likeSwitch.setImageResource(likeOn ? R.drawable.ic_setting_switch_on : R.drawable.ic_setting_switch_off);
    }

    private void toggleComment() {
        commentOn = !commentOn;
        commentSwitch.setImageResource(commentOn ? R.drawable.ic_setting_switch_on : R.drawable.ic_setting_switch_off);
    }

    private void toggleFans() {
        fansOn = !fansOn;
        fansSwitch.setImageResource(fansOn ? R.drawable.ic_setting_switch_on : R.drawable.ic_setting_switch_off);
    }

    @Override
    public void onHeadClick(NormalHeadLayout.ClickIndex index) {
        finish();
    }

    /**
     * Static, holding the activity only through a weak reference, so a pending request does not
     * keep the activity alive. The success path needs no activity at all.
     */
    private static class SwitchListener implements LiveApi.SwitchCallback {

        private WeakReference<NotificationSwitchActivity> ref;

        public SwitchListener(NotificationSwitchActivity activity) {
            this.ref = new WeakReference<>(activity);
        }

        @Override
        public void onSwitchSuccess(String key, boolean on) {
            // Persists the value the callback reports for this key, committed right away.
            PrefsHelper.getInstance("notice_switch_setting").putBooleanCommit(key, on);
        }

        @Override
        public void onSwitchFailed(String key, int errorCode, String msg) {
            // The error is reported before the activity check, so it is shown even if the screen
            // is gone.
            ErrorHandler.handleErrorCode(errorCode, msg);

            NotificationSwitchActivity activity = ref.get();
            // The activity has been collected, so there are no flags or icons left to restore.
            if (activity == null) {
                return;
            }
            // Reverts by key: each case calls the same toggle that the tap used, which flips the
            // flag back and redraws the icon.
            switch (key) {
                case "VIDEO_PUBLISH_NOTICE_SWITCH":
                    activity.onFansGiftReceived();
                    break;
                case "MESSAGE_ALL_NOTICE_SWITCH":
                    // reverse message like and comment on/off
                    activity.messageAllOn = !activity.messageAllOn;
                    activity.updateSwitches(activity.messageAllOn);
                    break;
                case "VIDEO_LIKE_NOTICE_SWITCH":
                    activity.getPresenter();
                    break;
                case "VIDEO_COMMENT_NOTICE_SWITCH":
                    activity.toggleComment();
                    break;
                case "NEW_FANS_NOTICE_SWITCH":
                    activity.toggleFans();
                    break;
            }
        }
    }
}
