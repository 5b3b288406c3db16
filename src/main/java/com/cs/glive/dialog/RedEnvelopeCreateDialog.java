/*
 * Bottom sheet where a user in a live room creates a red envelope by entering a total coin amount
 * and a share count. show puts the room id and anchor flag into the arguments. setupViews binds
 * the views and the back key. onAfterInit may replace the default limits from CommonConfig.stats,
 * pre-fills both fields with their minimums, caps input length and requests the gold coin balance.
 * submit checks the input in a fixed order, sends the request through RedEnvelopeApi and dismisses
 * at once. The send callbacks then show messages, track events and lower the locally cached coin
 * balance. A rule panel, inflated lazily from a ViewStub, swaps places with the create panel.
 */
package com.cs.glive.dialog;

import android.app.Dialog;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.EditText;
import android.widget.TextView;

import com.cs.glive.LiveApplication;
import com.cs.glive.R;
import com.cs.glive.api.CoinApi;
import com.cs.glive.api.RedEnvelopeApi;
import com.cs.glive.app.live.LiveViewHost;
import com.cs.glive.common.CommonConfig;
import com.cs.glive.common.level.UserProfile;
import com.cs.glive.common.stats.EventTracker;
import com.cs.glive.dialog.base.BaseDialogFragment;
import com.cs.glive.utils.ClickFilter;
import com.cs.glive.utils.ToastUtils;

import java.util.Map;

public class RedEnvelopeCreateDialog extends BaseDialogFragment implements View.OnClickListener,
        CoinApi.BalanceCallback, RedEnvelopeApi.RedEnvelopeSendListener {
    /**
     * These four limits are used only when CommonConfig.stats is null. Otherwise onAfterInit
     * overwrites all four before the fields are filled.
     */
    private int minMoney = 100;
    private int maxMoney = 10000;
    private int minNumber = 10;
    private int maxNumber = 10000;

    private TextView propertyView;
    private EditText moneyEdit;
    private EditText numberEdit;
    private ViewGroup createLayout;
    /**
     * A null ruleStub means the rule panel has not been inflated. After the first inflation both
     * fields are set, so the stub is inflated at most once.
     */
    private ViewStub ruleStub;
    private ViewGroup ruleLayout;

    private String roomId;
    private boolean isAnchor;

    /**
     * Kept as a field rather than a local because onSendSuccess runs after submit and subtracts
     * this amount from the cached balance.
     */
    private int money;

    public static void show(FragmentManager fm, String roomId, boolean isAnchorRoom) {
        RedEnvelopeCreateDialog dialog = new RedEnvelopeCreateDialog();
        Bundle bundle = new Bundle();
        bundle.putString("room_id", roomId);
        bundle.putBoolean("is_anchor", isAnchorRoom);
        dialog.setArguments(bundle);
        dialog.show(fm, "RedEnvelopeCreateDialogFragment");

        EventTracker.getCenter().track(new EventTracker.AnalyticsEvent("f000_red_envelope_show"));
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return createDialog(R.layout.dialog_red_envelope_create,
            new DialogConfig().setTheme(R.style.CustomBottomDialog)
                .setCancelOnTouchOutside(true).setWidth(-1).setGravity(Gravity.BOTTOM));
    }

    @Override
    public void setupViews() {
        Bundle arguments = getArguments();
        roomId = arguments.getString("room_id");
        isAnchor = arguments.getBoolean("is_anchor");

        createLayout = (ViewGroup) findView(R.id.red_envelope_create_lay);
        propertyView = (TextView) findView(R.id.tv_property);
        moneyEdit = (EditText) findView(R.id.money_et);
        numberEdit = (EditText) findView(R.id.number_et);

        findView(R.id.tv_prepaid).setOnClickListener(this);
        findView(R.id.ok).setOnClickListener(this);
        findView(R.id.ic_description).setOnClickListener(this);

        // While the rule panel is showing, the back key returns to the create panel and consumes
        // the event. Returning false lets the dialog handle back as usual.
        if (dialog != null) {
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Checking ACTION_DOWN keeps one press from acting twice, once on key down and
                    // once on key up.
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                        if (ruleLayout != null && ruleLayout.isShown()) {
                            showCreateView();
                            return true;
                        }
                    }
                    return false;
                }
            });
        }
    }

    /**
     * Uses propertyView and both EditTexts, so it depends on setupViews having bound them first.
     */
    @Override
    public void onAfterInit() {
        if (CommonConfig.stats != null) {
            minMoney = CommonConfig.stats.getSendCount();
            maxMoney = CommonConfig.stats.getReceiveCount();
            minNumber = CommonConfig.stats.getLikeCount();
            maxNumber = CommonConfig.stats.getShareCount();
        }

        // Shows the cached balance right away; onBalanceLoaded writes it again after the
        // getBalance request at the end of this method returns.
        propertyView.setText("" + UserProfile.getInstance().getGoldCoin());

        ((TextView) findView(R.id.create_money_tips_tv)).setText(String.format(getString(R.string
                .red_envelope_create_money_limit_min), minMoney));
        ((TextView) findView(R.id.create_num_tips_tv)).setText(String.format(getString(R.string
                .red_envelope_create_num_limit_min), minNumber));

        String minMoneyStr = String.valueOf(minMoney);
        String minNumberStr = String.valueOf(minNumber);

        moneyEdit.setText(minMoneyStr);
        moneyEdit.setSelection(minMoneyStr.length());
        // Limits typing to as many digits as maxMoney has. The default 10000 allows five digits,
        // so up to 99999 can be typed and submit's range check rejects the excess.
        moneyEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(String.valueOf(maxMoney).length())});

        numberEdit.setText(minNumberStr);
        numberEdit.setSelection(minNumberStr.length());
        numberEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(String.valueOf(maxNumber).length())});

        CoinApi.getBalance("gold_coin", this);
    }

    /**
     * Checks run in order: empty fields, leading zeros, money range, count range, balance, then
     * count against money. The first failure shows a message and returns without sending.
     */
    private void submit() {
        String moneyStr = moneyEdit.getText().toString();
        String numStr = numberEdit.getText().toString();

        if (TextUtils.isEmpty(moneyStr)) {
            ToastUtils.showToastRes(R.string.red_envelope_create_money_empty_tips);
            return;
        }

        if (TextUtils.isEmpty(numStr)) {
            ToastUtils.showToastRes(R.string.red_envelope_create_num_empty_tips);
            return;
        }

        // Reset on every call because the field outlives each submit.
        money = 0;

        // Rejects input with a leading zero, such as "0" or "050", before any parsing.
        if (moneyStr.startsWith("0")) {
            ToastUtils.showToastRes(R.string.red_envelope_create_money_wrong_tips);
            return;
        } else {
            try {
                // If parsing fails, money stays 0, and the minimum check below then rejects it
                // whenever minMoney is positive.
                money = Integer.parseInt(moneyStr);
            } catch (NumberFormatException ex) {
                ex.printStackTrace();
            }
        }

        if (numStr.startsWith("0")) {
            ToastUtils.showToastRes(R.string.red_envelope_create_num_wrong__tips);
            return;
        }

        int number = 0;
        try {
            number = Integer.parseInt(numStr);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        if (money < minMoney) {
            ToastUtils.showToast(String.format(getString(R.string.red_envelope_create_money_limit_min), minMoney));
            return;
        }

        if (money > maxMoney) {
            ToastUtils.showToast(String.format(getString(R.string.red_envelope_create_money_limit_max), maxMoney));
            return;
        }

        if (number < minNumber) {
            ToastUtils.showToast(String.format(getString(R.string.red_envelope_create_num_limit_min), minNumber));
            return;
        }

        if (number > maxNumber) {
            ToastUtils.showToast(String.format(getString(R.string.red_envelope_create_num_limit_max), maxNumber));
            return;
        }

        // A short balance is reported through the live room's top tip rather than a toast.
        if (UserProfile.getInstance().getGoldCoin() < money) {
            showTip(getString(R.string.recharge_coins_tips));
            return;
        }

        // Each share must get at least one coin. For example, 100 coins split into 150 shares is
        // rejected.
        if (number > money) {
            ToastUtils.showToastRes(R.string.red_envelope_create_num_max_tips);
            return;
        }

        // The request is sent and the dialog closes without waiting; the result comes back through
        // onSendSuccess or onSendError on this instance.
        RedEnvelopeApi.sendRedEnvelope(roomId, money, number, this);
        dismiss();
    }

    public void showTip(String text) {
        // The tip only appears when the hosting activity is a LiveViewHost; with any other host
        // the call does nothing.
        if (getActivity() instanceof LiveViewHost) {
            ((LiveViewHost) getActivity()).getPresenter().showTopTip(text, 5);
        }
    }

    public void updateBalance(long balance) {
        propertyView.setText("" + balance);
    }

    private void showCreateView() {
        createLayout.setVisibility(View.VISIBLE);
        ruleLayout.setVisibility(View.GONE);
    }

    /**
     * Clicks that ClickFilter reports as rapid are dropped before any branch runs.
     */
    @Override
    public void onClick(View v) {
        if (ClickFilter.isRapidClick()) {
            return;
        }

        switch (v.getId()) {
            case R.id.ic_description:
                EventTracker.getCenter().track(new EventTracker.AnalyticsEvent("c000_red_envelope_rules"));

                // The first rule click inflates the stub and looks up the inflated layout; later
                // clicks only swap visibility.
                if (ruleStub == null) {
                    ruleStub = (ViewStub) findView(R.id.red_envelope_rule_vs);
                    ruleStub.inflate();

                    ruleLayout = (ViewGroup) findView(R.id.red_envelope_rule_lay);
                    // rule_back exists only in the inflated rule layout, so its listener can be
                    // attached only here.
                    findView(R.id.rule_back).setOnClickListener(this);
                }
                createLayout.setVisibility(View.GONE);
                ruleLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.rule_back:
                showCreateView();
                break;
            case R.id.tv_prepaid:
                showTip("");
                break;
            case R.id.ok:
                submit();
                break;
        }
    }

    @Override
    public void onBalanceLoaded(Map<String, Long> map) {
        // Ignores the map and reads the balance from UserProfile instead.
        propertyView.setText("" + UserProfile.getInstance().getGoldCoin());
    }

    /**
     * When the balance request fails, the balance already shown stays in place.
     */
    @Override
    public void onError(int code, String message) {
    }

    @Override
    public void onSendSuccess() {
        // 埋点
        EventTracker.getCenter().track(new EventTracker.AnalyticsEvent("a000_red_envelope_send")
            .setValue(isAnchor ? "2" : "1"));

        ToastUtils.showToastRes(R.string.red_envelope_create_success);
        // 目前积分在前端显示发红包时扣除
        UserProfile.getInstance().setGoldCoin(UserProfile.getInstance().getGoldCoin() - money);
    }

    @Override
    public void onSendError(int code, String reason) {
        // Maps server reason strings to messages. Both total-limit reasons share one message, and
        // any unknown reason gets the generic failure toast. The application's getString is used
        // because this callback arrives after submit has dismissed the fragment.
        switch (reason) {
            case "BALANCE_NO_ENOUGH":
                showTip(LiveApplication.getInstance().getString(R.string.recharge_coins_tips));
                break;
            case "REACH_TOTAL_CREATE_AMOUNT_LIMIT":
            case "REACH_TOTAL_CREATE_NUM_LIMIT":
                ToastUtils.showToastRes(R.string.red_envelope_create_limit);
                break;
            case "CREATE_AMOUNT_OVERFLOW":
                ToastUtils.showToastRes(R.string.red_envelope_create_money_over_flow);
                break;
            case "CREATE_NUM_OVERFLOW":
                ToastUtils.showToastRes(R.string.red_envelope_create_num_over_flow);
                break;
            default:
                ToastUtils.showToastRes(R.string.red_envelope_create_fail);
                break;
        }

        // 埋点
        EventTracker.getCenter().track(new EventTracker.AnalyticsEvent("u000_red_envelope_send_fail")
            .setValue(isAnchor ? "2" : "1").setReason(reason));
    }
}
