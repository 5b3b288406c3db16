/*
 * Shown after a crash, with the crash text and a tag taken from intent extras. It first saves the
 * log through AppConfig, then opens a dialog. Confirming composes an email to a fixed reports
 * address with the user id, app version, device brand and model, OS release and the crash text.
 * Either button closes the screen.
 */
package com.cs.glive.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import com.cs.glive.R;
import com.cs.glive.common.level.UserProfile;
import com.cs.glive.utils.buildprop.AppConfig;
import com.cs.glive.utils.LogUtils;
import com.cs.glive.utils.SystemHelper;
import com.cs.glive.view.dialog.CustomDialog;

/**
 * 程序崩溃的执行的操作页面
 */
public class CrashReportActivity extends Activity {

    private static final String TAG = "CrashReportActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crash_report);

        Intent intent = getIntent();
        if (intent != null) {
            LogUtils.d(TAG, intent.getStringExtra("crash_message"));
            showCrashDialog(intent.getStringExtra("crash_message"), intent.getStringExtra("crash_message_tag"));
        }
    }

    private void showCrashDialog(final String message, final String tag) {

        // The log is saved before the dialog appears, so it is kept even when the user cancels.
        AppConfig.saveCrashLog(this, tag, message);

        final CustomDialog dialog = new CustomDialog(this);
        // The dialog is shown first; its buttons and texts are set right after, in the same call.
        dialog.show();

        final String[] Tos = {"reports@mail.example"};
        final String title = "FeedBack by " + UserProfile.getInstance().getUserId();
        String versionName = SystemHelper.getVersionName(this);
        // Brand and model are joined with no separator.
        String deviceType = android.os.Build.BRAND + Build.MODEL;
        String osVersion = android.os.Build.VERSION.RELEASE;
        // The body lists the labelled lines first and the raw crash message last.
        final String content = new StringBuilder()
                .append("FeedBack by : ").append(UserProfile.getInstance().getUserId())
                .append("\nVersion name : ").append(versionName)
                .append("\nDevice : ").append(deviceType)
                .append("\nOS : ").append(osVersion)
                .append("\n").append(message).toString();
        dialog.setPositiveButton(R.string.crash_dialog_confirm, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The screen closes right after the email is handed off and does not wait for it
                // to be sent.
                SystemHelper.sendEmail(CrashReportActivity.this, Tos, title, content, 0);
                finish();
            }
        });

        dialog.setNegativeButton(R.string.crash_dialog_Cancel, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        dialog.addTitleAndMessage((CharSequence) getResources().getString(R.string.crash_dialog_title), (CharSequence) getResources().getString(R.string.crash_dialog_content));
    }
}
