/*
 * Collects a feedback message and an optional contact, then hands them to SystemHelper as an email
 * with version and device details appended. The header's right button triggers the send through
 * onBannersFailed and the left one closes the screen. The report link below the form opens a web
 * form in WebViewActivity.
 */
package com.cs.glive.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cs.glive.R;
import com.cs.glive.common.stats.EventTracker;
import com.cs.glive.utils.PrefsHelper;
import com.cs.glive.utils.TextHelper;
import com.cs.glive.utils.ToastUtils;
import com.cs.glive.utils.SystemHelper;
import com.cs.glive.view.NormalHeadLayout;

public class FeedbackActivity extends BaseAppCompatActivity
        implements View.OnClickListener, NormalHeadLayout.OnNormalHeadClickListener {
    private EditText contentEdit;
    private EditText contactEdit;
    private TextView submitView;

    public static void start(Context context) {
        context.startActivity(new Intent(context, FeedbackActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);

        NormalHeadLayout headLayout = (NormalHeadLayout) findViewById(R.id.head_layout);
        headLayout.setNormalHeadOnClickListener(this);

        contentEdit = (EditText) findViewById(R.id.et_qs_content);
        contactEdit = (EditText) findViewById(R.id.et_contact_info);
        submitView = (TextView) findViewById(R.id.tv_feedback);
        submitView.setOnClickListener(this);
        // The label is a string resource rendered as HTML.
        submitView.setText(TextHelper.fromHtmlCompat(getString(R.string.feedback_report)));
    }

    private void onBannersFailed() {
        String content = contentEdit.getText().toString();
        // An empty message is refused with a toast, and nothing is sent or stored.
        if (TextUtils.isEmpty(content)) {
            ToastUtils.showToast(getString(R.string.feedback_empty_tips1));
            return;
        }

        String versionName = SystemHelper.getVersionName(this);
        // Brand and model are joined without a separator.
        String brand = Build.BRAND + Build.MODEL;
        // The message ends with a blank line, then version name, device and OS release, one per
        // line.
        content += "\n\n" + "Version name:" + versionName + "\nDevice:"
                + brand + "\n" + "OS:" + Build.VERSION.RELEASE;
        // The subject keeps its prefix even when the contact field is empty.
        String subject = "FeedBack by " + contactEdit.getText().toString();
        SystemHelper.sendEmail(this, new String[] {"feedback@support.example"},
                subject, content, 0);

        // Reached only after an email is handed off, this sets the rate_already flag in the
        // rate_manager preferences.
        PrefsHelper.getInstance("rate_manager").putBoolean("rate_already", true);
    }

    @Override
    public void onHeadClick(NormalHeadLayout.ClickIndex index) {
        switch (index) {
            case LEFT:
                finish();
                break;
            case RIGHT:
                EventTracker.getInstance().track(new EventTracker
                        .AnalyticsEvent("c000_feedback_send"));
                // The send event is tracked before validation, so it also counts empty attempts.
                onBannersFailed();
                break;
        }

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_feedback) {
            EventTracker.getInstance().track(new EventTracker
                    .AnalyticsEvent("c000_feed_report"));

            WebViewActivity.start(this, "https://docs.google.com/forms/d/e/" +
                    "FEEDBACK_FORM_ID/viewform?c=0&w=1", true);
        }
    }
}
