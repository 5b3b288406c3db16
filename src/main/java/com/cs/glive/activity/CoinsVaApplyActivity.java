/*
 * Collects a phone number and sends it through CoinApi, with the country-code text in front of it.
 * onClick routes taps. The next button validates and submits. The country-code view and the bank
 * row first hide the keyboard, then open a list fragment over the content area. A picked country
 * replaces the prefix text, and a picked bank changes nothing. On success the cached recharge
 * config is marked as under review, a VA_APPLY_SUCCESS broadcast goes out and the screen closes.
 */
package com.cs.glive.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.cs.glive.R;
import com.cs.glive.activity.fragment.BankListFragment;
import com.cs.glive.activity.fragment.CountryListFragment;
import com.cs.glive.api.CoinApi;
import com.cs.glive.app.live.bean.RechargeConfig;
import com.cs.glive.common.stats.EventTracker;
import com.cs.glive.common.stats.StatsClient;
import com.cs.glive.dialog.LoadingDialogWrapper;
import com.cs.glive.manager.AbTestManager;
import com.cs.glive.network.ErrorHandler;
import com.cs.glive.network.NetworkManager;
import com.cs.glive.utils.ActionThrottle;
import com.cs.glive.utils.TextHelper;
import com.cs.glive.utils.ToastUtils;
import com.cs.glive.view.MediumTextView;
import com.cs.glive.view.NormalHeadLayout;

/**
 * Virtual-account request form. The user enters a phone number and can pick a country code. The
 * request result comes back through onComplete or onError.
 */
public class CoinsVaApplyActivity extends BaseAppCompatActivity implements
        View.OnClickListener, NetworkManager.ErrorCallback, NormalHeadLayout.OnNormalHeadClickListener {
    private EditText phoneInput;
    private TextView countryCodeView;

    /**
     * Overwritten with a new transaction on each click that opens a list, and committed in that
     * same click.
     */
    private FragmentTransaction fragmentTransaction;
    /**
     * Created on first use and reused afterwards, so later taps show the same instance with its
     * listener set again.
     */
    private CountryListFragment countryFragment;

    private BankListFragment bankFragment;

    public static void launch(Context context) {
        Intent i = new Intent(context, CoinsVaApplyActivity.class);
        context.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coins_va_apply);
        NormalHeadLayout headLayout = (NormalHeadLayout) findViewById(R.id.head_layout);
        headLayout.setNormalHeadOnClickListener(this);
        TextView userNameView = (TextView) findViewById(R.id.item_name);
        // The name row shows the current network user id.
        userNameView.setText(NetworkManager.getInstance().getUserId());
        phoneInput = (EditText) findViewById(R.id.et_telephone);
        MediumTextView nextButton = (MediumTextView) findViewById(R.id.btn_next);
        nextButton.setOnClickListener(this);
        nextButton.setMask(R.drawable.btn_follow);
        countryCodeView = (TextView) findViewById(R.id.tv_country_code);
        // The prefix starts as "+" plus the code TextHelper returns for this context.
        countryCodeView.setText("+" + TextHelper.getCountryCode(this));
        countryCodeView.setOnClickListener(this);
        EventTracker.AnalyticsEvent event = new EventTracker.AnalyticsEvent("f000_recharge_direct_apply_show")
                .addParam("13");
        StatsClient.getInstance().recordStart(event);
    }

    /**
     * An empty number or one with illegal characters shows a toast and sends nothing. Only valid
     * input disables the button and sends the request. onError enables the button again, and
     * onComplete closes the screen, so at most one request is in flight.
     */
    private void submit(View v) {
        String phoneNumber = phoneInput.getEditableText().toString();
        int errorRes = 0;
        if (TextUtils.isEmpty(phoneNumber)) {
            errorRes = R.string.error_phone_is_null;
        } else if (TextHelper.hasIllegalChar(phoneNumber)) {
            errorRes = R.string.withdraw_error_invalid_tips;
        }
        if (errorRes != 0) {
            ToastUtils.showToastRes(errorRes);
        } else {
            v.setEnabled(false);
            showLoading(null, LoadingDialogWrapper.LoadingType.SUSPEND);
            // The prefix text is sent unchanged, right before the number: "+1" and "5550100"
            // become "+15550100".
            CoinApi.requestVirtualAccount(countryCodeView.getText().toString() + phoneNumber, this);
        }
    }

    @Override
    public void onHeadClick(NormalHeadLayout.ClickIndex index) {
        finish();
    }

    @Override
    public void onClick(View v) {
        // ActionThrottle can reject quick repeat taps; a rejected tap does nothing, not even the
        // analytics event.
        if (!ActionThrottle.getInstance().tryAcquire()) {
            return;
        }
        // peekDecorView returns null while the window has no decor, so the keyboard is hidden only
        // when a decor exists.
        final View peekDecorView = getWindow().peekDecorView();
        switch (v.getId()) {
            case R.id.btn_next:
                submit(v);
                // The click event is recorded whether or not validation in submit passed.
                EventTracker.AnalyticsEvent event = new EventTracker.AnalyticsEvent("C000_click_direct_recharge_submit")
                        .addParam("13");
                StatsClient.getInstance().recordStart(event);
                break;
            case R.id.item_bank_name:
                if (peekDecorView != null) {
                    InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    im.hideSoftInputFromWindow(peekDecorView.getWindowToken(), 0);
                }
                fragmentTransaction = getSupportFragmentManager().beginTransaction();
                if (bankFragment == null) {
                    bankFragment = new BankListFragment();
                }
                bankFragment.setOnBankSelectedListener(bankSelectListener);
                // The bank list is refilled from the recharge config on every open.
                bankFragment.setBankNames(AbTestManager.getInstance().getUserInfo().vaBankTypes);
                // isAdded stops the same fragment from being added twice; if it is already added,
                // the commit carries no operations. The back-stack entry lets Back remove the list
                // and return to the form.
                if (!bankFragment.isAdded()) {
                    fragmentTransaction.add(android.R.id.content, bankFragment, "bank");
                    fragmentTransaction.addToBackStack("bank");
                }
                fragmentTransaction.commit();
                break;
            case R.id.tv_country_code:
                if (peekDecorView != null) {
                    InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    im.hideSoftInputFromWindow(peekDecorView.getWindowToken(), 0);
                }
                fragmentTransaction = getSupportFragmentManager().beginTransaction();
                if (countryFragment == null) {
                    countryFragment = new CountryListFragment();
                }
                countryFragment.setCountrySelectedListener(countrySelectListener);
                if (!countryFragment.isAdded()) {
                    fragmentTransaction.add(android.R.id.content, countryFragment, "country");
                    fragmentTransaction.addToBackStack("country");
                }
                fragmentTransaction.commit();
                break;
            default:
                break;
        }
    }

    private BankListFragment.OnBankSelectedListener bankSelectListener = new BankListFragment.OnBankSelectedListener() {
        @Override
        public void onBankSelected(String bankName) {
        }
    };

    private CountryListFragment.OnCountrySelectedListener countrySelectListener = new CountryListFragment.OnCountrySelectedListener() {
        @Override
        public void onCountrySelected(String countryName, String countryCode) {
            // The picked code replaces the whole prefix text, so submit sends whatever countryCode
            // holds in front of the number.
            if (countryCodeView != null) {
                countryCodeView.setText(countryCode);
            }
        }
    };


    @Override
    public void onComplete() {
        dismissLoading();
        // getUserInfo may return null here; when it returns a config, its reviewStatus is set to
        // "REVIEW" in place, on the object AbTestManager holds.
        RechargeConfig rechargeConfig = AbTestManager.getInstance().getUserInfo();
        if (rechargeConfig != null) {
            rechargeConfig.reviewStatus = "REVIEW";
        }
        ToastUtils.showToast(getString(R.string.top_up_va_apply_review));
        // The broadcast carries no extras; receivers learn only that a request succeeded.
        sendBroadcast(new Intent("VA_APPLY_SUCCESS"));
        finish();
    }

    @Override
    public void onError(int errorCode, String response) {
        dismissLoading();
        // The button is looked up again because only the clicked View reaches submit; enabling it
        // allows another attempt.
        findViewById(R.id.btn_next).setEnabled(true);
        ErrorHandler.handleErrorCode(errorCode, response);
    }
}
