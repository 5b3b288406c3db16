/*
 * Shows the about screen: the app's version name, links to the terms, privacy and network
 * detection pages, and an upgrade check. Tapping the version row registers this activity as the
 * upgrade manager's callback and starts a check. Each upgrade callback only posts a message code
 * to a handler, and the handler asks the manager to show its upgrade dialog. The dialog is kept in
 * a field so that onDestroy can close it. A long press on the same row shows device and build
 * details.
 */
package com.cs.glive.app.setting;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cs.glive.R;
import com.cs.glive.activity.BaseAppCompatActivity;
import com.cs.glive.activity.NetworkDetectionActivity;
import com.cs.glive.activity.PrivacyActivity;
import com.cs.glive.activity.WebViewActivity;
import com.cs.glive.common.stats.EventTracker;
import com.cs.glive.utils.buildprop.AppConfig;
import com.cs.glive.utils.SystemHelper;
import com.cs.glive.utils.buildprop.DeviceInfo;
import com.cs.glive.utils.upgrade.UpgradeManager;
import com.cs.glive.utils.upgrade.VersionInfo;
import com.cs.glive.view.NormalHeadLayout;
import com.cs.glive.view.dialog.CustomDialog;

import java.lang.ref.WeakReference;

public class AboutActivity extends BaseAppCompatActivity implements View.OnClickListener,
        View.OnLongClickListener, UpgradeManager.UpgradeCallback, NormalHeadLayout.OnNormalHeadClickListener {

    /**
     * Set from handleMessage to the dialog the upgrade manager returns, and dismissed in
     * onDestroy. It stays null until an upgrade callback has been handled.
     */
    private Dialog dialog;
    private ImageView newVersionIcon;
    /**
     * Built when the activity is constructed, so it uses that thread's looper, which for an
     * activity is the main thread.
     */
    private final UpdateHandler handler = new UpdateHandler(this);

    public static void start(Context context) {
        Intent intent = new Intent(context, AboutActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        initViews();
        getPresenter();
    }

    /**
     * Reads the version info the upgrade manager already holds. The new-version badge is shown
     * only when the suggest value is 2. Any other value hides it with INVISIBLE, which keeps its
     * layout space. If the info is null, the badge keeps its layout default.
     */
    private void getPresenter() {
        VersionInfo info = UpgradeManager.getInstance().getVersionInfo();
        if (info != null) {
            int visible = info.getSuggest() == 2 ?
                    View.VISIBLE : View.INVISIBLE;
            newVersionIcon.setVisibility(visible);
        }
    }

    private void initViews() {
        // The version row gets both listeners: a tap checks for an upgrade and a long press shows
        // device details.
        findViewById(R.id.setting_about_version_check)
                .setOnClickListener(this);
        findViewById(R.id.setting_about_version_check)
                .setOnLongClickListener(this);
        findViewById(R.id.setting_about_terms)
                .setOnClickListener(this);
        findViewById(R.id.setting_about_privacy)
                .setOnClickListener(this);
        findViewById(R.id.setting_about_network_detection)
                .setOnClickListener(this);

        ((TextView) findViewById(R.id.setting_about_version_code)).setText(SystemHelper.getVersionName(this));
        ((NormalHeadLayout) findViewById(R.id.head_layout)).setNormalHeadOnClickListener(this);
        newVersionIcon = findViewById(R.id.iv_new_version);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.setting_about_network_detection:
                EventTracker.getEventCenter().track(new EventTracker.AnalyticsEvent("c000_setting_about_network"));
                NetworkDetectionActivity.start(this);
                break;
            case R.id.setting_about_privacy:
                PrivacyActivity.start(this);
                break;
            case R.id.setting_about_terms:
                // Channel "105" opens a different terms page from every other channel, including a
                // null channel.
                if ("105".equals(AppConfig.getChannel())) {
                    WebViewActivity.start(this,"http://cdn.example/docs/other_service.html");
                } else {
                    WebViewActivity.start(this,"http://download.example/docs/agreement.html");
                }
                break;
            case R.id.setting_about_version_check:
                EventTracker.getEventCenter().track(new EventTracker.AnalyticsEvent("c000_setting_about_update"));
                // The callback is registered before checkUpgrade so that results from this check
                // reach this activity.
                UpgradeManager instance = UpgradeManager.getInstance();
                instance.setCallback(this);
                instance.checkUpgrade();
                break;
        }
    }

    @Override
    public boolean onLongClick(View v) {
        Context context = v.getContext();
        if (v.getId() == R.id.setting_about_version_check) {

            // Shows the dialog first, then fills it with one label and value pair per line, an
            // empty title and no buttons.
            CustomDialog dialog = new CustomDialog(v.getContext());
            dialog.show();
            StringBuilder builder = new StringBuilder("AndroidId:    ")
                    .append(DeviceInfo.getAndroidId(context))
                    .append("\nIMei:    ")
                    .append(DeviceInfo.getImei(context))
                    .append("\nModel:    ")
                    .append(Build.MODEL)
                    .append("\nSDK:    ")
                    .append(Build.VERSION.SDK_INT)
                    .append("\nVersionCode:    ")
                    .append(DeviceInfo.getVersionCode(context))
                    .append("\nVersionName:    ")
                    .append(DeviceInfo.getVersionName(context))
                    .append("\nChannel:    ")
                    .append(AppConfig.getChannel())
                    .append("\nSvn:    ")
                    .append(AppConfig.svn);
            dialog.addTitleAndMessage("", builder);
            dialog.hideButtons();
        }
        // Returning false leaves the long press unconsumed, so the row's click handling can still
        // run when the finger lifts.
        return false;
    }

    @Override
    public void onHeadClick(NormalHeadLayout.ClickIndex index) {
        // Only the LEFT head button is handled, and it closes the screen; other indexes are
        // ignored.
        switch (index) {
            case LEFT:
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A null token removes every pending message, so nothing queued before destruction reaches
        // handleMessage.
        handler.removeCallbacksAndMessages(null);
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    public void onBannersFailed() {
        // Code 0 is posted here, and handleMessage treats it the same as code 1.
        Message.obtain(handler, 0).sendToTarget();
    }

    @Override
    public void onComplete() {
        // Code 1 opens the upgrade dialog through the same branch as code 0.
        Message.obtain(handler, 1).sendToTarget();
    }

    @Override
    public void onFansGiftReceived() {
        // Code 2 matches no case in handleMessage, so this callback has no visible effect.
        Message.obtain(handler, 2).sendToTarget();
    }

    /**
     * A static class holds no hidden reference to the activity; it reaches the activity only
     * through the weak reference, and drops messages once that reference is cleared.
     */
    private static class UpdateHandler extends Handler {

        private final WeakReference<AboutActivity> activityRef;

        UpdateHandler(AboutActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            AboutActivity activity = activityRef.get();
            if (activity != null) {
                // Any exception while showing the dialog is printed and swallowed, so a failure
                // here does not end the process.
                try {
                    switch (msg.what) {
                        case 1:
                        case 0:
                            // Codes 0 and 1 share this branch, and the returned dialog is stored
                            // for onDestroy to dismiss.
                            activity.dialog = UpgradeManager.getInstance()
                                    .showUpgradeDialog(activity);
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
