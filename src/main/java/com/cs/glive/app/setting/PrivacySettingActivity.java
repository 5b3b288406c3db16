/*
 * Lets the user toggle two privacy switches, refusing messages from strangers and hiding location,
 * and open the blocked list. The starting state is read from the locally stored profile of the
 * current user. Each switch flips its field, redraws its icon and then sends the change out. The
 * stranger switch goes to the server, the local database and each conversation. The location
 * switch goes to the server, and local storage is updated only on success. Taps pass through a
 * shared throttle, and the final states are reported when the screen is destroyed.
 */
package com.cs.glive.app.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.cs.glive.LiveApplication;
import com.cs.glive.R;
import com.cs.glive.activity.BaseAppCompatActivity;
import com.cs.glive.activity.BlockedListActivity;
import com.cs.glive.api.AnchorApi;
import com.cs.glive.api.UserApi;
import com.cs.glive.app.live.bean.UserProfile;
import com.cs.glive.app.shortmsg.ShortMsgManager;
import com.cs.glive.common.level.PaymentProduct;
import com.cs.glive.common.stats.EventTracker;
import com.cs.glive.database.LiveDataStore;
import com.cs.glive.database.LiveDatabaseHelper;
import com.cs.glive.network.ErrorHandler;
import com.cs.glive.utils.ActionThrottle;
import com.cs.glive.view.NormalHeadLayout;
import com.cs.glive.view.effect.RippleImageView;
import com.tencent.TIMConversation;

import java.lang.ref.WeakReference;

public class PrivacySettingActivity extends BaseAppCompatActivity
        implements NormalHeadLayout.OnNormalHeadClickListener {
    private RippleImageView refuseMsgSwitch;
    private RippleImageView hideLocationSwitch;

    /**
     * Both flags stay false when no stored profile exists for the current user.
     */
    private boolean refuseStrangerMsg;
    private boolean hideLocation;

    public static void start(Context context) {
        Intent intent = new Intent(context, PrivacySettingActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_setting);
        UserProfile myProfile = LiveDataStore.getInstance().queryUserInfo(com.cs.glive.common.level.UserProfile
                .getInstance().getUserId());
        if (null != myProfile) {
            this.refuseStrangerMsg = myProfile.isRefuseStrangerMsgSwitch();
            // Stored as an int: only 1 means hidden, and any other value means shown.
            this.hideLocation = myProfile.getHideLocation() == 1;
        }

        NormalHeadLayout headLayout = (NormalHeadLayout) findViewById(R.id.head_layout);
        headLayout.setNormalHeadOnClickListener(this);

        refuseMsgSwitch = findViewById(R.id.iv_refuse_msg_switch);
        refreshRefuseMsgSwitch(refuseStrangerMsg);

        hideLocationSwitch = findViewById(R.id.iv_hide_location_switch);
        refreshHideLocationSwitch(hideLocation);
    }

    @Override
    public void onHeadClick(NormalHeadLayout.ClickIndex index) {
        finish();
    }

    public void onClick(View v) {
        // Taps that the shared throttle rejects are dropped without feedback.
        if (!ActionThrottle.getInstance().tryAcquire()) {
            return;
        }
        switch (v.getId()) {
            case R.id.iv_refuse_msg_switch:
                onComplete();
                break;
            case R.id.iv_hide_location_switch:
                // The flag is flipped before the request is built, so the request carries the new
                // value. For example, false becomes true and true is sent.
                onBannersFailed();
                UserApi.updateUserInfo(new PaymentProduct.Builder()
                        .setAvailable(hideLocation).build(), new LocationHideCallback(this));
                break;
            case R.id.lcv_blocked_list:
                EventTracker.getEventCenter().track(new EventTracker.AnalyticsEvent("c000_setting_blocked"));
                BlockedListActivity.start(this);
                break;
        }
    }

    /**
     * Flips the location flag and redraws the switch, then reports "1" for hidden or "2" for
     * shown. The server request is made by the caller, not here.
     */
    private void onBannersFailed() {
        hideLocation = !hideLocation;
        refreshHideLocationSwitch(hideLocation);

        EventTracker.getEventCenter().
                track(new EventTracker.AnalyticsEvent("c000_my_location_hide").
                        addParam(hideLocation ? "1" : "2"));
    }

    /**
     * Flips the stranger-message flag and applies it in this order: icon, server switch with no
     * callback, the local profile column as an int, then each conversation peer on a worker
     * thread, and finally a tracking event.
     */
    private void onComplete() {
        refuseStrangerMsg = !refuseStrangerMsg;
        refreshRefuseMsgSwitch(refuseStrangerMsg);

        AnchorApi.setSwitch("REFUSE_STRANGER_MSG", refuseStrangerMsg, null);

        // 更新本地相关数据
        LiveDataStore.getInstance().
                updateUserInfo(com.cs.glive.common.level.UserProfile.getInstance().getUserId(),
                        "is_refuse_stranger_msg",
                        LiveDatabaseHelper.boolToInt(refuseStrangerMsg));

        // 异步设置所有会话的拒绝陌生人的消息
        LiveApplication.postToWorker(() -> {
            // The lambda reads refuseStrangerMsg from the activity field when it runs on the
            // worker, not when it is posted.
            for (TIMConversation conversation : ShortMsgManager.getInstance().getConversations()) {
                String peer = conversation.getPeer();
                ShortMsgManager.getInstance().sendRefuseStrangerMessage(peer,
                        refuseStrangerMsg, null);
            }
        });

        EventTracker.getEventCenter().
                track(new EventTracker.AnalyticsEvent("c000_stranger_msg").
                        addParam(refuseStrangerMsg ? "1" : "2"));
    }

    /**
     * Both refresh methods draw from the argument, not the field, so callers pass the state to
     * show.
     */
    private void refreshRefuseMsgSwitch(boolean refuseMsg) {
        refuseMsgSwitch.setImageResource(refuseMsg ?
                R.drawable.ic_setting_switch_on : R.drawable.ic_setting_switch_off);
    }

    private void refreshHideLocationSwitch(boolean hideLoc) {
        hideLocationSwitch.setImageResource(hideLoc ?
                R.drawable.ic_setting_switch_on : R.drawable.ic_setting_switch_off);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Reports the final state of both switches on exit, "1" for on and "2" for off, whether or
        // not either changed.
        EventTracker.getEventCenter().track(new EventTracker.AnalyticsEvent("s000_strang_msg_state").
                addParam(refuseStrangerMsg ? "1" : "2"));

        EventTracker.getEventCenter().track(new EventTracker.AnalyticsEvent("s000_my_location_state").
                addParam(hideLocation ? "1" : "2"));
    }

    /**
     * A static class with a weak reference means a late server reply does not hold the activity.
     * After the activity is gone, a reply only updates storage or shows a toast.
     */
    private static class LocationHideCallback implements UserApi.UserUpdateCallback {
        private WeakReference<PrivacySettingActivity> activityRef;

        public LocationHideCallback(PrivacySettingActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onUpdated(PaymentProduct result) {
            // On success the local column follows the server result, not the activity flag: 1 if
            // available, otherwise 0.
            LiveDataStore.getInstance().updateUserInfo(com.cs.glive.common.level.UserProfile.getInstance().getUserId(),
                    "is_hide_location",
                    result.isAvailable() ? 1 : 0);
        }

        @Override
        public void onError5(int errorCode, String msg) {
            ErrorHandler.showToast(msg);
            PrivacySettingActivity activity = activityRef.get();
            if (null != activity) {
                // On any error the switch is forced off, whatever was requested, and the locally
                // stored column is left as it was.
                activity.hideLocation = false;
                activity.refreshHideLocationSwitch(false);
            }
        }
    }
}
