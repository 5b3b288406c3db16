/*
 * Hosts the settings menu. Taps pass through a shared throttle and route to privacy,
 * notifications, feedback, account connection, rating, about, a social page, and a debug screen
 * when the test flag is set. Logout takes two steps. A confirm dialog starts an asynchronous
 * sign-out with the account SDK, passes this activity as the callback and shows a loading dialog.
 * The success or error callback then dismisses the loading dialog and reports the call's duration
 * measured from startTime. Success clears the session and restarts at the login screen, while
 * failure only shows a toast.
 */
package com.cs.glive.app.setting;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.cs.glive.AppManager;
import com.cs.glive.R;
import com.cs.glive.activity.AccountConnectActivity;
import com.cs.glive.activity.BaseAppCompatActivity;
import com.cs.glive.activity.DebugSettingActivity;
import com.cs.glive.activity.FeedbackActivity;
import com.cs.glive.activity.WebViewActivity;
import com.cs.glive.app.login.LoginActivity;
import com.cs.glive.app.login.LoginManager;
import com.cs.glive.app.setting.notification.NotificationSwitchActivity;
import com.cs.glive.common.constant.ServerHosts;
import com.cs.glive.common.stats.EventTracker;
import com.cs.glive.dialog.LoadingDialogWrapper;
import com.cs.glive.manager.EnterRoomAnimController;
import com.cs.glive.manager.FirebaseTopicManager;
import com.cs.glive.manager.RateManager;
import com.cs.glive.manager.TipsManager;
import com.cs.glive.network.ErrorHandler;
import com.cs.glive.network.NetworkManager;
import com.cs.glive.test.config.TestServerConfig;
import com.cs.glive.utils.ActionThrottle;
import com.cs.glive.utils.ChannelUtils;
import com.cs.glive.utils.FirehoseReporter;
import com.cs.glive.utils.PrefsHelper;
import com.cs.glive.view.LineControllerView;
import com.cs.glive.view.NormalHeadLayout;
import com.cs.glive.view.dialog.CustomDialog;
import com.tortetix.liveaccountsdk.AccountSdk;
import com.tortetix.liveaccountsdk.AccountType;
import com.tortetix.liveaccountsdk.login.callback.LoginFailCallback;

public class SettingActivity extends BaseAppCompatActivity implements
        NormalHeadLayout.OnNormalHeadClickListener,LoginFailCallback {

    private static final String logTag = "SettingActivity";
    /**
     * Set when the activity is constructed and reset when logout is confirmed. Both SDK callbacks
     * measure the logout duration from it.
     */
    private long startTime = System.currentTimeMillis();

    public static void start(Context context) {
        Intent intent = new Intent(context, SettingActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        NormalHeadLayout headLayout = (NormalHeadLayout) findViewById(R.id.head_layout);
        headLayout.setNormalHeadOnClickListener(this);

        // The debug row is visible only when TestServerConfig.testEnv is true; otherwise GONE
        // removes it from the layout.
        findViewById(R.id.lcv_debug).setVisibility(TestServerConfig.testEnv ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onResume() {
        // Re-checked on every resume, so the connect row reflects the red-dot state each time the
        // screen returns to the front. With the red dot set, the row shows warning text in red and
        // cannot be entered; otherwise it shows blank content and can be entered.
        super.onResume();
        LineControllerView lineControllerView = (LineControllerView) findViewById(R.id.lcv_connect);
        if (TipsManager.getInstance().hasConnectRedDot()){
            lineControllerView.setContent("UnProtected");
            lineControllerView.setContentColor("#ff3b5d");
            lineControllerView.setCanEnter(false);
        } else {
            lineControllerView.setContent(" ");
            lineControllerView.setCanEnter(true);
        }
    }

    public void onClick(View v) {
        if (!ActionThrottle.getInstance().tryAcquire()) {
            return;
        }
        switch (v.getId()) {
            case R.id.lcv_privacy:
                PrivacySettingActivity.start(this);
                EventTracker.getEventCenter().track(new EventTracker.AnalyticsEvent
                        ("c000_setting_privacy"));
                break;
            case R.id.lcv_logout:
                EventTracker.getEventCenter().track(new EventTracker.AnalyticsEvent
                        ("c000_setting_logout"));
                CustomDialog dialog = new CustomDialog(this);
                // The dialog is shown before its title, message and positive button are filled in.
                dialog.showWithStats("6","3");
                dialog.addTitleAndMessage(getString(R.string.log_out),
                        getString(R.string.log_out_confirm));
                dialog.setPositiveButton(R.string.confirm, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Logout starts only when an account type is known; otherwise the confirm
                        // tap does nothing in this handler.
                        if (LoginManager.getInstance().getAccountType() != null) {
                            AccountType accountType = LoginManager.getInstance().getAccountType();
                            // Timing restarts here, so the reported duration covers the SDK call
                            // rather than the time since the screen opened.
                            startTime = System.currentTimeMillis();
                            AccountSdk.logout(accountType,SettingActivity.this);
                            // The loading dialog is closed by dismissLoading in both
                            // onBannersFailed and onError.
                            showLoading(null, LoadingDialogWrapper.LoadingType.SUSPEND);
                        }
                    }
                });
                break;
            case R.id.lcv_feedback:
                EventTracker.getEventCenter().track(new EventTracker.AnalyticsEvent("c000_setting_feedback"));
                FeedbackActivity.start(this);
                break;
            case R.id.lcv_connect:
                if(TipsManager.getInstance().hasConnectRedDot()){
                    // Writes false to this user's red-dot preference, keyed by the prefix plus the
                    // user id, before the connect screen opens.
                    PrefsHelper.getInstance("common").putBoolean("connect_reddot" + com.cs.glive.common.level.UserProfile.getInstance().getUserId(),false);
                }
                EventTracker.getEventCenter().track(new EventTracker.AnalyticsEvent("c000_setting_account"));
                AccountConnectActivity.start(this,0);
                break;
            case R.id.lcv_like_us:
                EventTracker.getEventCenter().track(new EventTracker.AnalyticsEvent("f000_remark"));
                // The view is passed to the rate manager for its dialog; the false argument is the
                // manager's own flag.
                RateManager.getInstance().showFiveStarDialog(v, false);
                break;
            case R.id.lcv_about_us:
                EventTracker.getEventCenter().track(new EventTracker.AnalyticsEvent("c000_setting_about"));
                AboutActivity.start(this);
                break;
            case R.id.lcv_notification:
                EventTracker.getEventCenter().track(new EventTracker.AnalyticsEvent("c000_setting_notice"));
                NotificationSwitchActivity.start(this);
                break;
            case R.id.lcv_facebook:
                openFacebook();
                break;
            case R.id.lcv_debug:
                DebugSettingActivity.start(this);
                break;
        }
    }

    /**
     * Tries the installed app first and falls back to the in-app web view. getApplicationInfo
     * throws when the package is absent, and the catch turns that into the fallback. A disabled
     * package also falls through to the fallback, as does a failing startActivity.
     */
    private void openFacebook() {
        try {
            final PackageManager packageManager = getPackageManager();
            ApplicationInfo fbApp = packageManager.getApplicationInfo("com.facebook.katana", 0);

            if (fbApp.enabled) {
                Uri uri = Uri.parse("fb://facewebmodal/f?href=https://www.facebook.com/ExamplePage");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
                // This return skips the web-view fallback only after the deep link has started.
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        WebViewActivity.start(this,"https://www.facebook.com/ExamplePage");
    }

    @Override
    public void onHeadClick(NormalHeadLayout.ClickIndex index) {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Closes the rate manager's dialog, which the like-us row may have opened, as this screen
        // goes away.
        RateManager.getInstance().dismissDialog();
    }

    @Override
    public void onBannersFailed() {
        AppManager.getInstance().notifyLeave(logTag,0);
        FirehoseReporter.reportApiTimeSince(ServerHosts.accountCenterHost, startTime, 200,
                "", "",  false, "AccountSdkApi.logout");

        FirebaseTopicManager.getInstance().resetTopics();

        dismissLoading();
        ChannelUtils.log("I",logTag,"clearCache-登出成功",null);
        LoginManager.getInstance().clearLoginData();
        NetworkManager.getInstance().setAuthToken("");
        AppManager.getInstance().clearAll();
        EnterRoomAnimController.getInstance().reset();
        Intent intent = new Intent(SettingActivity.this, LoginActivity.class);
        // CLEAR_TOP removes activities above an existing login activity in the task, and this
        // screen finishes itself either way.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
        // The IM logout runs last, after the login screen has been started and this screen
        // finished.
        LoginManager.getInstance().imLogout();
    }

    @Override
    public void onError(int errorCode, Exception e) {
        FirehoseReporter.reportApiTimeSince(ServerHosts.accountCenterHost, startTime, errorCode,
                "",e.toString(),true, "AccountSdkApi.logout");

        dismissLoading();
        FirehoseReporter.reportLoginMsg(1, "GoLive【登出】失败,错误码:"+errorCode+
                "，错误信息:"+e);
        ChannelUtils.log("E",logTag,"Logout_fail:"+errorCode,null);
        ErrorHandler.showToast(getResources().getString(R.string.logout_fail));
    }
}
