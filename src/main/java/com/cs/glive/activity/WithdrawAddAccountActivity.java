/*
 * Collects a withdrawal account's holder name, email, card number and bank name, checks them, and
 * passes the resulting BankCard to BankCardConfirmDialog. Callers launch it for a result through
 * one of two static starters. Each puts a request code in the extras, and one also puts a diamond
 * amount; initViews reads both back and they go to the dialog unchanged. The bank name is not
 * typed but picked from a BankListFragment laid over the content view. Its listener writes the
 * choice into bankNameText, the same view submitAccount later reads.
 */
package com.cs.glive.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cs.glive.R;
import com.cs.glive.activity.fragment.BankListFragment;
import com.cs.glive.common.level.BankCard;
import com.cs.glive.dialog.BankCardConfirmDialog;
import com.cs.glive.utils.ClickFilter;
import com.cs.glive.utils.TextHelper;
import com.cs.glive.utils.ToastUtils;
import com.cs.glive.view.BankCardItemLayout;
import com.cs.glive.view.NormalHeadLayout;

public class WithdrawAddAccountActivity extends BaseAppCompatActivity implements View.OnClickListener,
        NormalHeadLayout.OnNormalHeadClickListener {

    /**
     * Read from the launching intent in initViews; it is 0 when the extra is absent, as with
     * startForResult.
     */
    private int diamondAmount;
    private int requestCode;

    private BankCardItemLayout nameItem;
    private BankCardItemLayout emailItem;
    private BankCardItemLayout cardNumberItem;
    private RelativeLayout bankNameItem;

    private TextView bankNameText;

    private BankListFragment bankSelectFragment;

    /**
     * One listener instance is set on the fragment each time the bank list opens, so the choice
     * always lands in this activity's bankNameText; the null check covers the view not being bound
     * yet.
     */
    private BankListFragment.OnBankSelectedListener bankSelectListener = new BankListFragment.OnBankSelectedListener() {
        @Override
        public void onBankSelected(String bankName) {
            if (bankNameText != null) {
                bankNameText.setText(bankName);
            }
        }
    };

    /**
     * Launches without a diamond amount, so the activity reads 0 for it; the same request code
     * goes into the extras and to startActivityForResult.
     */
    public static void startForResult(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, WithdrawAddAccountActivity.class);
        intent.putExtra("request_code", requestCode);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void startForResultWithAmount(Activity activity, int diamondAmount, int requestCode) {
        Intent intent = new Intent(activity, WithdrawAddAccountActivity.class);
        intent.putExtra("diamond_amount", diamondAmount);
        intent.putExtra("request_code", requestCode);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdraw_add_account);
        initViews();
    }

    private void initViews() {
        NormalHeadLayout headLayout = (NormalHeadLayout) findViewById(R.id.head_layout);
        headLayout.setNormalHeadOnClickListener(this);
        nameItem = (BankCardItemLayout) findViewById(R.id.item_name);
        emailItem = (BankCardItemLayout) findViewById(R.id.item_email);
        cardNumberItem = (BankCardItemLayout) findViewById(R.id.item_card_number);
        bankNameItem = (RelativeLayout) findViewById(R.id.item_bank_name);
        bankNameText = (TextView) findViewById(R.id.tv_bank_name);
        bankNameItem.setOnClickListener(this);
        requestCode = getIntent().getIntExtra("request_code", 0);
        diamondAmount = getIntent().getIntExtra("diamond_amount", 0);
    }

    private void submitAccount() {
        String name = nameItem.getContent();
        String email = emailItem.getContent();
        String cardNumber = cardNumberItem.getContent();
        String bankName = bankNameText.getText().toString();
        // Zero means no problem found. The checks run in order and only the first failure is
        // reported, e.g. an empty name together with a bad email yields just the name prompt.
        int promptRes = 0;
        if (TextUtils.isEmpty(name)) {
            promptRes = R.string.withdraw_empty_tips_name;
        } else if (TextUtils.isEmpty(email)) {
            promptRes = R.string.withdraw_empty_tips_email;
        } else if (TextUtils.isEmpty(cardNumber)) {
            promptRes = R.string.withdraw_empty_tips_card_number;
        } else if (TextUtils.isEmpty(bankName)) {
            promptRes = R.string.withdraw_empty_tips_bank_name;
        } else if (TextHelper.hasIllegalChar(name) || TextHelper.hasIllegalChar(email) ||
                TextHelper.hasIllegalChar(bankName) || TextHelper.hasIllegalChar(cardNumber)) {
            promptRes = R.string.withdraw_error_invalid_tips;
        } else if (!TextHelper.isEmail(email)) {
            promptRes = R.string.withdraw_add_account_email_format_error;
        }
        if (promptRes != 0) {
            ToastUtils.showToastRes(promptRes);
            return;
        }
        // Length is checked after the field checks and allows 10 to 18 characters inclusive, so a
        // 9-character number is rejected and an 18-character one passes.
        if (cardNumber.length() < 10 || cardNumber.length() > 18) {
            ToastUtils.showToast(getString(R.string.withdraw_bank_card_length_tips));
            return;
        }
        // The email is passed through setBankBranch, so the BankCard carries it in its branch
        // field.
        BankCard card = new BankCard.Builder().setAccountHolder(name).setBankName(bankName)
                .setBankAccount(cardNumber).setBankBranch(email).build();
        // The dialog uses the platform fragment manager, while the bank list below uses the
        // support one.
        BankCardConfirmDialog.showDialog(getFragmentManager(), card, requestCode, diamondAmount);
    }

    @Override
    public void onHeadClick(NormalHeadLayout.ClickIndex clickIndex) {
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.finish:
                // Both actions are debounced with ClickFilter so a double tap neither submits
                // twice nor opens the list twice.
                if (ClickFilter.isRapidClick()) {
                    return;
                }
                submitAccount();
                break;
            case R.id.item_bank_name:
                if (ClickFilter.isRapidClick()) {
                    return;
                }
                // Hides the soft keyboard first so it does not cover the list; peekDecorView
                // returns null when the window has no decor yet, and then this step is skipped.
                View view = getWindow().peekDecorView();
                if (view != null) {
                    //隐藏键盘
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                // The fragment is created once and reused. It is added only if not already
                // attached, because adding an attached fragment again throws, and it goes on the
                // back stack so Back removes it and returns to the form. When it is already added,
                // an empty transaction is committed.
                FragmentTransaction fm = getSupportFragmentManager().beginTransaction();
                if (bankSelectFragment == null) {
                    bankSelectFragment = new BankListFragment();
                }
                bankSelectFragment.setOnBankSelectedListener(bankSelectListener);
                if (!bankSelectFragment.isAdded()) {
                    fm.add(android.R.id.content, bankSelectFragment, "bank");
                    fm.addToBackStack("bank");
                }
                fm.commit();
                break;
        }
    }
}
