/*
 * Shows a confirmation dialog for a bank card passed in as JSON, and saves that card through
 * BankCardApi when the user confirms. Once the server returns the card id, the id is stored in the
 * user's prefs and the request code decides the next step: 100 starts a manual withdrawal of
 * diamondAmount, and 101 closes the dialog and its host activity. This class is the callback for
 * both the save and the withdrawal. A successful withdrawal lowers CommonConfig.fanCount and opens
 * a completion dialog that finishes the host activity.
 */
package com.cs.glive.dialog;

import android.app.Dialog;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.cs.glive.LiveApplication;
import com.cs.glive.R;
import com.cs.glive.api.BankCardApi;
import com.cs.glive.api.WithdrawApi;
import com.cs.glive.common.CommonConfig;
import com.cs.glive.common.level.BankCard;
import com.cs.glive.common.level.UserProfile;
import com.cs.glive.common.stats.EventTracker;
import com.cs.glive.dialog.base.BaseDialogFragment;
import com.cs.glive.utils.GsonUtils;
import com.cs.glive.utils.ToastUtils;

public class BankCardConfirmDialog extends BaseDialogFragment implements WithdrawApi.WithdrawCallback, BankCardApi.BankCardCallback {
    private TextView realNameText;
    private TextView bankNameText;
    private TextView cardNumberText;
    private TextView emailText;
    private TextView confirmButton;

    private BankCard bankCard;
    private int requestCode;
    private int diamondAmount;

    /**
     * The card is stored as a JSON string in the fragment arguments, so it and the two ints are
     * restored from the Bundle in onAfterInit rather than held by reference.
     */
    public static void showDialog(FragmentManager fragmentManager, BankCard bankCard, int requestCode, int diamondAmount) {
        BankCardConfirmDialog dialogFragment = new BankCardConfirmDialog();
        Bundle b = new Bundle();
        b.putString("bank_card_info", GsonUtils.toJson(bankCard));
        b.putInt("request_code", requestCode);
        b.putInt("diamond_amount", diamondAmount);
        dialogFragment.setArguments(b);
        dialogFragment.show(fragmentManager, "");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return createDialog(R.layout.dialog_bank_card_info_confirm, new
                DialogConfig().setTheme(R.style.NormalDialog).setCancelOnTouchOutside(true));
    }

    @Override
    public void setupViews() {
        realNameText = (TextView) findView(R.id.tv_real_name);
        bankNameText = (TextView) findView(R.id.tv_bank_name);
        cardNumberText = (TextView) findView(R.id.tv_card_number);
        emailText = (TextView) findView(R.id.tv_email);
        confirmButton = (TextView) findView(R.id.confirm);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventTracker.getEventCenter().track(new EventTracker.AnalyticsEvent("c000_user_withdraw_bankinfo"));
                // The confirm tap only saves the card; any withdrawal starts later, in
                // onCardSaved, because it needs the card id the server returns.
                BankCardApi.saveBankCard(bankCard, BankCardConfirmDialog.this);
            }
        });
    }

    @Override
    public void onAfterInit() {
        // This runs after setupViews has found the views, since it writes straight into them. The
        // "email" row is filled from the card's branch field.
        bankCard = GsonUtils.fromJson(getArguments().getString("bank_card_info"), BankCard.class);
        requestCode = getArguments().getInt("request_code");
        diamondAmount = getArguments().getInt("diamond_amount");
        String realName = bankCard.getAccountHolder();
        String bankName = bankCard.getBankName();
        String cardNumber = bankCard.getBankAccount();
        String email = bankCard.getBankBranch();
        realNameText.setText(realName);
        bankNameText.setText(bankName);
        cardNumberText.setText(cardNumber);
        emailText.setText(email);
    }

    private void submitBankCard(String bankCardId) {
        WithdrawApi.withdraw("MANUAL", bankCardId, diamondAmount, this);
    }

    @Override
    public void onCardSaved(String bankCardId) {
        ToastUtils.showToastRes(R.string.withdraw_add_card_success);
        UserProfile.getInstance().getPrefs().putString("key_latest_used_bank_card_id", bankCardId);
        // Request code 100 chains into a manual withdrawal, and 101 only closes the dialog and the
        // activity; with any other code the dialog stays open after the toast.
        if (requestCode == 100) {
            submitBankCard(bankCardId);
        } else if (requestCode == 101) {
            dismiss();
            if (getActivity() != null) {
                getActivity().finish();
            }
        }
    }

    @Override
    public void onError(int errorCode, String errorMsg) {
        // Comparing from the literal side means a null errorMsg falls through to the generic
        // failure toast instead of throwing.
        if ("BANK_CARD_EXIST".equals(errorMsg)) {
            ToastUtils.showToast(LiveApplication.getInstance().getString(R.string.withdraw_add_card_fail_exist));
        } else {
            ToastUtils.showToastRes(R.string.withdraw_add_card_fail);
        }
    }

    @Override
    public void onWithdrawSuccess(String subContent, int fanScoreDiff) {
        // The guard avoids dividing by zero. Integer arithmetic truncates: with fanScoreDiff 3 and
        // nobleLevel 2, 3*100/2 = 150 is subtracted; with diff 1 and level 3, 100/3 = 33.
        if (CommonConfig.nobleLevel != 0) {
            CommonConfig.fanCount -= fanScoreDiff * 100 / CommonConfig.nobleLevel;
        }
        // Both the "finish" button and the back key finish the host activity, so the user leaves
        // the withdrawal flow; the negative action does nothing.
        new ConfirmDialog.ConfirmParams().setIconRes(R.drawable.pic_withdraw_done).setTitleRes(R.string.withdraw_done_congratulation).setContentRes(R.string.withdraw_done_tips).setSubContent(subContent).setPositiveRes(R.string.withdraw_done_finish).setListener(new ConfirmDialog.ConfirmListener() {
            @Override
            public void onPositive() {
                getActivity().finish();
            }

            @Override
            public void onNegative() {

            }
        }).setKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    getActivity().finish();
                    return true;
                }
                return false;
            }
        }).show(getFragmentManager());
    }

    @Override
    public void onWithdrawFailed(int errorCode, String errorMsg) {
        // The dialog stays open, so tapping confirm again repeats the whole chain: save the card,
        // then withdraw.
        ToastUtils.showToastRes(R.string.withdraw_fail);
    }
}
