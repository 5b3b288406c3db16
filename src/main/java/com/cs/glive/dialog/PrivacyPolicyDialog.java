/*
 * Privacy policy confirmation, with texts and outcomes that depend on whether the user is an old
 * or new user. showPrivacyPolicy stores that flag in the arguments and the callback in a field.
 * Each button dismisses the dialog first and then runs onAgree or onDisagree, which report an
 * event and either open PrivacyPolicyDialog2 or apply the decision directly. Cancelling the
 * dialog, rather than pressing a button, also opens PrivacyPolicyDialog2 with the same callback.
 */
package com.cs.glive.dialog;

import android.app.Dialog;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cs.bd.gdpr.compat.GdprCompat;
import com.cs.glive.AppManager;
import com.cs.glive.R;
import com.cs.glive.app.live.LiveHelper;
import com.cs.glive.common.stats.EventTracker;
import com.cs.glive.dialog.base.BaseDialogFragment;
import com.cs.glive.manager.PrivacyDataDeleter;
import com.cs.glive.utils.DimenUtils;

public class PrivacyPolicyDialog extends BaseDialogFragment implements View.OnClickListener {
    public final static String TAG = "o";

    private final static String IS_OLD_USER = "IS_OLD_USER";

    private boolean isOldUser = false;

    /**
     * Held only in a field, not in the arguments, so it can be null. onAgree and onDisagree check
     * it before calling.
     */
    private PrivacyPolicyDialog2.PolicyCallback listener;

    public static void showPrivacyPolicy(FragmentManager fm, boolean isOldUser, PrivacyPolicyDialog2.PolicyCallback listener) {
        PrivacyPolicyDialog privacyPolicyDialog = new PrivacyPolicyDialog();
        Bundle args = new Bundle();
        args.putBoolean(PrivacyPolicyDialog.IS_OLD_USER, isOldUser);
        privacyPolicyDialog.setArguments(args);
        privacyPolicyDialog.setListener(listener);
        privacyPolicyDialog.show(fm, TAG);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return createDialog(R.layout.dialog_privacy_policy_confirm, new DialogConfig()
                .setTheme(R.style.CustomBottomDialog)
                .setGravity(Gravity.CENTER)
                .setWidth(DimenUtils.screenWidth - DimenUtils.dp(52f))
                .setHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
        );
    }

    @Override
    public void setupViews() {
        isOldUser = getArguments().getBoolean(IS_OLD_USER);

        TextView privacyPolicyContent = findView(R.id.privacy_policy_content);
        // For an old user, the agree button means "reconsider" and the disagree button confirms
        // deletion. A new user gets plain agree and disagree texts.
        privacyPolicyContent.setText(getString(isOldUser ? R.string.privacy_policy_old_user : R.string.privacy_policy_new_user));

        ((TextView) findView(R.id.btn_agree)).setText(getString(isOldUser ? R.string.privacy_policy_reconsider : R.string.privacy_policy_agree));
        ((TextView) findView(R.id.btn_disagree)).setText(getString(isOldUser ? R.string.privacy_policy_confirm_delete : R.string.privacy_policy_disagree));
        findView(R.id.btn_agree).setOnClickListener(this);
        findView(R.id.btn_disagree).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_agree:
                // Dismissing first means the follow-up actions run after the dialog has closed.
                dismiss();
                onAgree();
                break;
            case R.id.btn_disagree:
                dismiss();
                onDisagree();
                break;
        }
    }

    private void onAgree() {
        EventTracker.getInstance().report(new EventTracker.AnalyticsEvent("c000_retain_agree"));
        if (isOldUser) {
            // An old user who agrees is not accepted here. The second policy dialog is shown
            // instead, with the same callback.
            PrivacyPolicyDialog2.showPolicyDialog(getFragmentManager(), listener);
        } else {
            // A new user's agreement is stored, passed to GdprCompat and then reported to the
            // callback, in that order.
            LiveHelper.agreePrivacyPolicy();
            GdprCompat.getInstance().onPrivacyAgreed();
            if (listener != null) {
                listener.onAgree();
            }
        }
    }

    private void onDisagree() {
        EventTracker.getInstance().report(new EventTracker.AnalyticsEvent("c000_retain_no"));
        // The callback is told about the refusal before any data is deleted or cleared.
        if(listener != null) {
            listener.onDisagree();
        }
        if (isOldUser) {
            // An old user who refuses has privacy data deleted through PrivacyDataDeleter.
            PrivacyDataDeleter.getInstance().deletePrivacyData(getActivity());
        } else {
            // A new user who refuses is reported to GdprCompat, and then AppManager.clearAll runs.
            GdprCompat.getInstance().onPrivacyDisagreed(null);
            AppManager.getInstance().clearAll();
        }
    }

    public void setListener(PrivacyPolicyDialog2.PolicyCallback listener) {
        this.listener = listener;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // A cancel, for example a back press, leads to the second policy dialog rather than
        // counting as agree or disagree.
        PrivacyPolicyDialog2.showPolicyDialog(getFragmentManager(), listener);
    }
}
