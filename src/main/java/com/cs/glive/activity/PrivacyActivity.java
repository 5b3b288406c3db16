/*
 * Opens the privacy page through the WebViewActivity base by passing the URL and a show-title flag
 * as extras. It adds two controls that share one click handler. Tapping either one asks for
 * confirmation in a dialog, and confirming hands the deletion of privacy data to
 * PrivacyDataDeleter with this activity.
 */
package com.cs.glive.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.cs.glive.R;
import com.cs.glive.manager.PrivacyDataDeleter;
import com.cs.glive.view.dialog.CustomDialog;

/**
 * @desc privacy webview activity
 */
public class PrivacyActivity extends WebViewActivity implements View.OnClickListener {

    /**
     * FLAG_ACTIVITY_NEW_TASK is required when starting from a non-Activity context, because such a
     * context has no task for the new activity to join.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, PrivacyActivity.class);
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra("WEBVIEW_URL", "http://downloads.example/soft/file/term/1272/privacy.html");
        intent.putExtra("WEBVIEW_IS_SHOW_TITLE", true);
        context.startActivity(intent);
    }


    @Override
    protected void initContentView() {
        setContentView(R.layout.activity_privacy);
    }

    @Override
    protected void bindClicks() {
        // The base bindings are kept; this only adds the two privacy controls.
        super.bindClicks();
        findViewById(R.id.enable_privacy).setOnClickListener(this);
        findViewById(R.id.enable_privacy_switch).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Both privacy views land here. The dialog is shown first and then filled with its message
        // and buttons.
        final CustomDialog dialog = new CustomDialog(this);
        dialog.show();
        dialog.addTitleAndMessage((CharSequence) "", (CharSequence) getString(R.string.privacy_delete_tip));
        dialog.setPositiveButton(getString(R.string.privacy_delete_sure), new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The dialog is closed before deletion starts, and this activity is passed as the
                // context for the deleter's loading display.
                PrivacyDataDeleter.getInstance().deletePrivacyDataWithLoading(PrivacyActivity.this);
            }
        });
        dialog.setNegativeButton(getString(R.string.privacy_delete_cancel), new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }
}
