/*
 * Centered privacy-policy prompt with agree and disagree buttons. showPolicyDialog records an
 * event, tells GdprManager the policy was shown, and makes the dialog non-cancelable when
 * agreement is required. setupViews renders the HTML text and reroutes its first link into the
 * in-app WebViewActivity. Agreeing records consent through LiveHelper and GdprManager and then
 * calls onAgree; disagreeing passes the same callback on to PrivacyPolicyDialog.
 */
package com.cs.glive.dialog;

import android.app.Dialog;
import android.app.FragmentManager;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cs.bd.gdpr.compat.GdprManager;
import com.cs.glive.R;
import com.cs.glive.activity.WebViewActivity;
import com.cs.glive.app.live.LiveHelper;
import com.cs.glive.common.stats.EventTracker;
import com.cs.glive.dialog.base.BaseDialogFragment;
import com.cs.glive.utils.DimenUtils;
import com.cs.glive.utils.TextHelper;

public class PrivacyPolicyDialog2 extends BaseDialogFragment implements View.OnClickListener {

    private PolicyCallback callback;

    /**
     * The callback may be null; agreePolicy checks before calling it.
     */
    public static void showPolicyDialog(FragmentManager fm, final PolicyCallback callback) {
        EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("f000_login_protocol"));
        GdprManager.getInstance().onPolicyShown();
        PrivacyPolicyDialog2 dialog = new PrivacyPolicyDialog2();
        dialog.setCallback(callback);
        if (GdprManager.getInstance().isAgreementRequired()) {
            // When agreement is required, back presses and outside taps cannot close the dialog,
            // so a button must be used.
            dialog.setCancelable(false);
        }
        dialog.show(fm, TAG);
    }

    public static final String TAG = "p";

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Width is the screen width minus 52 dp: on a 1080 px screen at density 3 that is 1080 -
        // 156 = 924 px.
        return createDialog(R.layout.dialog_privacy_policy, new DialogConfig()
                .setTheme(R.style.CustomBottomDialog)
                .setGravity(Gravity.CENTER)
                .setWidth(DimenUtils.screenWidth - DimenUtils.dp2px(52.0F))
                .setHeight(LinearLayout.LayoutParams.WRAP_CONTENT)
        );
    }

    @Override
    public void setupViews() {
        TextView contentSpv = (TextView) findView(R.id.privacy_policy_content);

        SpannableStringBuilder ssb = new SpannableStringBuilder(
                TextHelper.fromHtmlCompat(getString(R.string.privacy_policy_update)));
        // Only the first link is replaced; any further links keep the default URLSpan click
        // behaviour.
        final URLSpan[] urlSpans = ssb.getSpans(0, ssb.length(), URLSpan.class);
        if (urlSpans.length > 0) {
            // Replace the first link so that it opens inside the app's web view
            final URLSpan originalUrlSpan = urlSpans[0];
            URLSpan transUrlSpan = new URLSpan(originalUrlSpan.getURL()) {
                @Override
                public void onClick(View view) {
                    WebViewActivity.start(getActivity(), originalUrlSpan.getURL(), true);
                }
            };
            // Start, end and flags are copied so the new span covers exactly the same text before
            // the old one is removed.
            ssb.setSpan(transUrlSpan, ssb.getSpanStart(originalUrlSpan),
                    ssb.getSpanEnd(originalUrlSpan), ssb.getSpanFlags(originalUrlSpan));
            ssb.removeSpan(originalUrlSpan);
        }

        contentSpv.setText(ssb);
        // Without LinkMovementMethod the spans would not receive clicks.
        contentSpv.setMovementMethod(LinkMovementMethod.getInstance());
        findView(R.id.btn_agree).setOnClickListener(this);
        findView(R.id.btn_disagree).setOnClickListener(this);
    }



    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_agree: {
                // The dialog is dismissed before the consent steps run.
                dismiss();
                agreePolicy();
                break;
            }

            case R.id.btn_disagree: {
                dismiss();
                refusePolicy();
                break;
            }

            default:
                break;
        }
    }


    private void agreePolicy() {
        LiveHelper.agreePrivacyPolicy();
        EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("c000_protocol_agree"));
        GdprManager.getInstance().onPolicyAgreed();
        if (callback != null) {
            callback.onAgree();
        }
    }

    private void refusePolicy() {
        EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("c000_protocol_no"));
        // Hands over the current agreement requirement and the same callback, so the next dialog
        // can still call onAgree.
        PrivacyPolicyDialog.showPrivacyPolicy(getFragmentManager(), GdprManager.getInstance().isAgreementRequired(), callback);
    }


    public void setCallback(PolicyCallback callback) {
        this.callback = callback;
    }

    public interface PolicyCallback {
        void onAgree();

        void onDisagree();
    }

}
