/*
 * Lets the user withdraw money converted from their diamond balance. onCreate shows the cached
 * balance and asks CoinApi for a fresh one. The next button checks the entered amount against
 * fixed bounds and two values in CommonConfig. It then either submits the withdrawal directly when
 * the toPayoneer flag is set, or loads bank cards so the user can choose or add an account.
 * Returns from the card screens (request codes 100 and 103) reload the balance, and the outcome of
 * a withdrawal is shown with dialogs and toasts.
 */
package com.cs.glive.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cs.glive.R;
import com.cs.glive.api.BankCardApi;
import com.cs.glive.api.CoinApi;
import com.cs.glive.api.WithdrawApi;
import com.cs.glive.app.callback.ListCallback;
import com.cs.glive.common.CommonConfig;
import com.cs.glive.common.level.BankCard;
import com.cs.glive.common.level.UserProfile;
import com.cs.glive.common.stats.EventTracker;
import com.cs.glive.dialog.ConfirmDialog;
import com.cs.glive.dialog.LoadingDialogWrapper;
import com.cs.glive.utils.ClickFilter;
import com.cs.glive.utils.PrefsHelper;
import com.cs.glive.utils.SystemHelper;
import com.cs.glive.utils.ToastUtils;
import com.cs.glive.view.NormalHeadLayout;
import com.cs.glive.view.dialog.CustomDialog;

import java.util.ArrayList;
import java.util.Map;

public class WithdrawActivity extends BaseAppCompatActivity implements ListCallback<BankCard>, WithdrawApi.WithdrawCallback,
        CoinApi.BalanceCallback, NormalHeadLayout.OnNormalHeadClickListener {
    private TextView diamondsText;
    private TextView moneyText;
    private EditText amountInput;
    private TextView bindPayoneerText;
    private TextView titleText;
    private TextView descText;
    private TextView nextButton;
    /**
     * diamondBalance holds the withdrawable money amount, the diamond count divided by
     * CommonConfig.nobleLevel, not the raw diamonds; amount is the last entered value, in the same
     * money units.
     */
    private long diamondBalance;
    private int amount;
    /**
     * Per-user preferences used to cache the diamond balance between visits.
     */
    private PrefsHelper wallet;
    /**
     * Read from the launch intent; it switches the texts and makes next submit directly instead of
     * opening the card screens.
     */
    private boolean toPayoneer;

    public static void start(Context context, boolean toPayoneer) {
        Intent intent = new Intent(context, WithdrawActivity.class);
        intent.putExtra("TO_PAYONEER", toPayoneer);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        toPayoneer = getIntent().getBooleanExtra("TO_PAYONEER", false);
        wallet = UserProfile.getInstance().getPrefs();
        setContentView(R.layout.activity_withdraw);
        diamondsText = (TextView) findViewById(R.id.tv_diamonds_amount);
        moneyText = (TextView) findViewById(R.id.tv_money_amount);
        amountInput = (EditText) findViewById(R.id.et_withdraw_amount);
        bindPayoneerText = (TextView) findViewById(R.id.bind_payoneer);
        titleText = (TextView) findViewById(R.id.withdraw_title);
        descText = (TextView) findViewById(R.id.withdraw_desc);
        nextButton = (TextView) findViewById(R.id.next);
        ((NormalHeadLayout) findViewById(R.id.head_layout)).setNormalHeadOnClickListener(this);
        onComplete();
        if (toPayoneer) {
            bindPayoneerText.setVisibility(View.VISIBLE);
            titleText.setText(getText(R.string.withdraw_payoneer_title));
            descText.setText(getText(R.string.withdraw_payoneer_desc));
            nextButton.setText(getText(R.string.withdraw_submit));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Shows the cached balance at once; onBalanceLoaded replaces it when the server answers.
        showBalance(wallet.getLongWithDefault("diamond", 0L));
    }

    private void showBalance(long balance) {
        diamondsText.setText(balance + "");
        // Converts diamonds to money by integer division; for example, 1250 diamonds with a
        // divisor of 10 gives 125. A zero divisor yields 0 instead of throwing.
        diamondBalance = CommonConfig.nobleLevel == 0 ? 0 : balance / CommonConfig.nobleLevel;
        moneyText.setText(String.format(getString(R.string.withdraw_money_amount), diamondBalance + ""));
    }

    /**
     * Handles the next button, dropping rapid repeat taps.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.next:
                if (ClickFilter.isRapidClick())
                    return;
                EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("c000_user_withdraw_next"));
                onBannersFailed();
                break;
        }
    }

    private void onBannersFailed() {
        // amount is reset first, so text that fails to parse stays 0 and hits the first check.
        amount = 0;
        String input = amountInput.getText().toString();
        try {
            amount = Integer.parseInt(input);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        // The checks run in order, and the first one that fails shows its toast: not positive,
        // below 50, above 1000, above the convertible balance, then above CommonConfig.fanCount /
        // 100. For example, input 80 with diamondBalance 125 and fanCount 5000 fails the last
        // check, since 5000 / 100 is 50.
        if (amount <= 0) {
            ToastUtils.showToast(getString(R.string.withdraw_amount_wrong_tips));
            return;
        } else if (amount < 50) {// 最小下限
            ToastUtils.showToast(getString(R.string.withdraw_amount_less_tips));
            return;
        } else if (amount > 1000) {// 最大上限
            ToastUtils.showToast(getString(R.string.withdraw_amount_more_tips));
            return;
        } else if (amount > diamondBalance) {
            ToastUtils.showToast(getString(R.string.withdraw_diamond_less_tips));
            return;
        } else if (amount > CommonConfig.fanCount / 100) {
            ToastUtils.showToast(getString(R.string.withraw_amount_limit_tips));
            return;
        }
        // The loading dialog is dismissed by whichever callback answers: onListLoaded,
        // onPageChanged, onWithdrawSuccess or onWithdrawFailed.
        showLoading(null, LoadingDialogWrapper.LoadingType.SUSPEND);
        if (toPayoneer) {
            // The API receives the amount converted back into diamonds; for example, 80 with a
            // divisor of 10 sends 800.
            WithdrawApi.withdraw("PAYONEER", "", amount * CommonConfig.nobleLevel, this);
        } else BankCardApi.getBankCards(this);
    }

    private void onComplete() {
        CoinApi.getBalance("diamond", this);
    }

    @Override
    public void onBalanceLoaded(Map<String, Long> balances) {
        // Only a reply that carries a diamond entry updates the screen and the cache.
        if (balances.containsKey("diamond")) {
            showBalance(balances.get("diamond").longValue());
            wallet.putLong("diamond", balances.get("diamond").longValue());
        }
    }

    @Override
    public void onError(int errorCode, String description) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Coming back from the add-account (100) or card-list (103) screen refreshes the balance,
        // whatever the result code.
        if (requestCode == 100 || requestCode == 103) {
            onComplete();
        }
    }

    @Override
    public void onHeadClick(NormalHeadLayout.ClickIndex clickIndex) {
        switch (clickIndex) {
            case LEFT:
                finish();
                break;
            case RIGHT:
                if (ClickFilter.isRapidClick()) {
                    return;
                }
                EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("c000_user_diamond_record"));
                WithdrawRecordListActivity.start(this);
                break;
        }
    }

    @Override
    public void onListLoaded(ArrayList<BankCard> results) {
        dismissLoading();
        // The card screens get the amount converted into diamonds, just as the direct submit does.
        int amount = this.amount * CommonConfig.nobleLevel;
        // With no saved cards, the user goes to add an account; otherwise the user picks from the
        // card list.
        if (results == null || results.isEmpty()) {
            // 提现账户：填写银行卡信息
            WithdrawAddAccountActivity.startForResultWithAmount(this, amount, 100);
        } else {
            // 提现账户：银行卡列表信息编辑
            WithdrawCardListActivity.startForWithdraw(this, amount, results, 103, 1);
        }
    }

    @Override
    public void onPageChanged(int page) {
        dismissLoading();
    }

    @Override
    public void onWithdrawSuccess(String email, int amount) {
        dismissLoading();
        // Lowers fanCount by amount * 100 / nobleLevel so the next limit check sees the reduced
        // figure; for example, 800 with a divisor of 10 subtracts 8000, which lowers fanCount /
        // 100 by 80.
        if (CommonConfig.nobleLevel != 0) {
            CommonConfig.fanCount -= amount * 100 / CommonConfig.nobleLevel;
        }
        EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("a000_witbdraw_payonner"));
        new ConfirmDialog.ConfirmParams().setIconRes(R.drawable.pic_withdraw_done).setTitleRes(R.string.withdraw_done_congratulation)
                .setContentRes(R.string.withdraw_done_tips_payoneer).setSubContent(email).setPositiveRes(R.string.withdraw_done_finish).setListener(new ConfirmDialog.ConfirmListener() {
            @Override
            public void onPositive() {
                finish();
            }

            @Override
            public void onNegative() {

            }
        }).setKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialoginterface, int i, KeyEvent keyEvent) {
                if (i == KeyEvent.KEYCODE_BACK) {
                    finish();
                    return true;
                }
                return false;
            }
        }).show(getFragmentManager());
    }

    @Override
    public void onWithdrawFailed(int errorCode, String description) {
        dismissLoading();
        EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("u000_witbdraw_payonner").setValue(errorCode + " " + description));
        // A forbidden-account reply also gets an explanatory dialog, built only while the activity
        // is alive, with the negative button set to View.INVISIBLE (4).
        switch (description) {
            case "WITHDRAW_FORBIDDEN":
                if (SystemHelper.isActivityAlive(this)) {
                    CustomDialog dialog = new CustomDialog(this);
                    dialog.show();
                    dialog.addTitleAndMessage(getResources().getString(R.string.notification), getResources().getString(R.string.frozen_account_tip));
                    dialog.setPositiveButton(getResources().getString(R.string.confirm), (View.OnClickListener) null);
                    dialog.setNegativeVisibility(4);
                }
                // falls through: the failure toast is shown in every case
            default:
                ToastUtils.showToastRes(R.string.withdraw_fail);
                break;
        }
    }
}
