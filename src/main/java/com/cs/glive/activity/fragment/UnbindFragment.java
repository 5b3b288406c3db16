/*
 * Runs the SMS check that comes before unbinding a phone: it requests a code for the phone given
 * to setAccountInfo, verifies the code the user types, and on success opens PhoneRegisterFragment
 * in its place. setAccountInfo must be called before any button is used, because the phone and
 * account type come only from that call; the phone field on screen is not read. setLoading
 * disables the inputs and hides the button text, and a LayoutTransition listener with a fade
 * animator then shows the spinner once the text has gone. The shared CountdownController drives
 * the label on the send-code button. Each code request reports its latency through
 * FirehoseReporter.
 */
package com.cs.glive.activity.fragment;

import android.animation.Animator;
import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cs.glive.LiveApplication;
import com.cs.glive.R;
import com.cs.glive.common.constant.ServerHosts;
import com.cs.glive.network.ErrorHandler;
import com.cs.glive.utils.CountdownController;
import com.cs.glive.utils.FirehoseReporter;
import com.cs.glive.utils.TextHelper;
import com.cs.glive.utils.ToastUtils;
import com.cs.glive.view.NormalHeadLayout;
import com.cs.glive.view.widget.LoadingDrawable;
import com.tortetix.liveaccountsdk.AccountSdk;
import com.tortetix.liveaccountsdk.AccountType;
import com.tortetix.liveaccountsdk.login.callback.LoginSimpleListener;
import com.tortetix.liveaccountsdk.profile.UserProfile;
import com.tortetix.liveaccountsdk.register.GetCodeType;
import com.tortetix.liveaccountsdk.register.callback.RegisterCallback;

import java.lang.ref.WeakReference;

public class UnbindFragment extends Fragment implements View.OnClickListener, View.OnTouchListener, NormalHeadLayout.OnNormalHeadClickListener, LoginSimpleListener {
    private LinearLayout selectCountryLayout;
    private CountryListFragment countryFragment;
    private CountryListFragment.OnCountrySelectedListener countrySelectListener;
    private TextView countryCodeView;
    private EditText phoneEdit;
    private EditText passwordEdit;
    private TextView verifyCodeButton;
    private ProgressBar progressBar;
    private LoadingDrawable loadingDrawable;
    private ObjectAnimator fadeAnimator;
    private RelativeLayout registerButton;
    private TextView registerTextView;
    /**
     * Boxed flag, read by the transition listener to decide whether the spinner should appear once
     * the text has disappeared.
     */
    private Boolean loading = false;
    private PhoneRegisterFragment bindFragment;
    private AccountType accountType;
    private String phone;

    public void setAccountInfo(AccountType accountType, String phone){
        this.accountType = accountType;
        this.phone = phone;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_unbind, container, false);
        // Makes the root view its own touch listener.
        view.setOnTouchListener(this);

        ((NormalHeadLayout)view.findViewById(R.id.head_layout)).setNormalHeadOnClickListener(this);

        //国家选择
        countrySelectListener = new CountryListFragment.OnCountrySelectedListener() {
            @Override
            public void onCountrySelected(String countryCode, String countryName) {
                if (countryCodeView != null) {
                    // Puts the country name into the code label, replacing the "+code" text; the
                    // chosen code itself is not kept anywhere.
                    countryCodeView.setText(countryName);
                }
            }
        };
        selectCountryLayout = (LinearLayout)view.findViewById(R.id.tv_select_country);
        selectCountryLayout.setOnClickListener(this);
        countryCodeView = (TextView)view.findViewById(R.id.tv_country_code);

        // The initial label shows the dialing code that TextHelper derives from the activity.
        String code = TextHelper.getCountryCode(getActivity());
        countryCodeView.setText("+" + code);

        phoneEdit = (EditText)view.findViewById(R.id.et_register);
        passwordEdit = (EditText)view.findViewById(R.id.et_password);
        verifyCodeButton = (Button)view.findViewById(R.id.btn_verify_code);
        verifyCodeButton.setOnClickListener(this);

        // Loading
        progressBar = (ProgressBar)view.findViewById(R.id.progressbar);

        loadingDrawable = new LoadingDrawable(getContext(), progressBar);
        loadingDrawable.setColor(Color.parseColor("#efefef"));
        progressBar.setIndeterminateDrawable(loadingDrawable);

        loadingDrawable.setAlpha(255);
        loadingDrawable.setStrokeWidth(20.0);

        // Fades the progress bar from transparent to opaque over 200 ms; the start callback starts
        // the drawable only if the bar is visible by then.
        fadeAnimator = ObjectAnimator.ofFloat(progressBar, "alpha", 0f, 1f).setDuration(200);
        fadeAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (progressBar.getVisibility() == View.VISIBLE) {
                    loadingDrawable.start();
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        //提交按钮
        LayoutTransition t = new LayoutTransition();
        t.addTransitionListener(new LayoutTransition.TransitionListener() {
            @Override
            public void startTransition(LayoutTransition transition, ViewGroup container, View view, int transitionType) {

            }

            @Override
            public void endTransition(LayoutTransition transition, ViewGroup container, View view, int transitionType) {
                // 文字隐藏后再显示加载动画
                if (view.getId() == R.id.btn_register && transitionType == LayoutTransition.CHANGE_DISAPPEARING) {
                    // The flag is checked again because setLoading(false) may run before the
                    // text-hide transition ends; in that case the spinner stays hidden.
                    if (loading){
                        progressBar.setVisibility(View.VISIBLE);
                        fadeAnimator.start();
                    }
                }
            }
        });
        registerButton = (RelativeLayout)view.findViewById(R.id.btn_register);
        registerButton.setOnClickListener(this);
        // With this transition, hiding the text in setLoading(true) runs a CHANGE_DISAPPEARING
        // change on the button, and its end callback reveals the spinner.
        registerButton.setLayoutTransition(t);

        registerTextView = (TextView)view.findViewById(R.id.tv_register);
        return view;
    }

    @Override
    public void onHeadClick(NormalHeadLayout.ClickIndex clickIndex) {
        // Hides the keyboard, then removes this fragment with a slide-out animation.
        View view = getActivity().getWindow().peekDecorView();
        if (view != null) {
            InputMethodManager inputmanger = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        getFragmentManager().beginTransaction().setCustomAnimations(R.anim.anim_slice_in_right, R.anim.anim_slice_out_right).remove(this).commit();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //提交验证码
            case R.id.btn_register:
                // The password field is used as the SMS code input, and the phone number comes
                // from setAccountInfo.
                String phoneNum = phone;
                String password = passwordEdit.getText().toString();
                verifyCode(phoneNum, password);
                break;
            //获取验证码
            case R.id.btn_verify_code:

                // This local shadows the field but holds the same value.
                String phone = this.phone;
                sendVerifyCode(phone);

                break;
            //选择国家
            case R.id.tv_select_country:
                View view = getActivity().getWindow().peekDecorView();
                if (view != null) {
                    InputMethodManager inputmanger = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                // The country list fragment is created once and reused; it is added to the back
                // stack only if it is not already added, though the transaction is committed
                // either way.
                if (countryFragment == null) {
                    countryFragment = new CountryListFragment();
                }
                countryFragment.setCountrySelectedListener(countrySelectListener);
                if (!countryFragment.isAdded()) {
                    transaction.add(R.id.contentPanel, countryFragment, "country");
                    transaction.addToBackStack("country");
                }
                transaction.commit();

                break;
        }
    }

    /**
     * Turning loading on only hides the text and disables the inputs, leaving the spinner to the
     * transition. Turning it off stops the drawable and the fade at once and brings the text back.
     */
    public void setLoading(boolean loading) {
        this.loading =loading;
        if (loading) {
            registerTextView.setVisibility(View.GONE);
            passwordEdit.setEnabled(false);
            phoneEdit.setEnabled(false);
            registerButton.setEnabled(false);
        } else {

            loadingDrawable.stop();
            fadeAnimator.cancel();
            progressBar.setVisibility(View.INVISIBLE);
            registerTextView.setVisibility(View.VISIBLE);
            passwordEdit.setEnabled(true);
            phoneEdit.setEnabled(true);
            registerButton.setEnabled(true);
        }
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onSuccess(UserProfile profile) {

    }

    @Override
    public void onError(int errorCode, String errorMsg) {
        // Login errors go to the shared error handler; the other login callbacks do nothing.
        ErrorHandler.handleErrorCode(errorCode, errorMsg);
    }

    private void sendVerifyCode(final String phone) {
        // Starts a 60-step countdown, step 1, on the send-code button. The WeakReference keeps the
        // singleton controller from holding the view alive.
        CountdownController.getInstance().startCountdown(new WeakReference<TextView>(verifyCodeButton), getString(R.string.sending_code), getString(R.string.send), "#000000", 60, 1, false);
        // Loading is also turned on while the code is requested, so the submit button stays
        // disabled until the request finishes.
        setLoading(true);
        // Wall-clock start, used to report request latency in milliseconds in both callbacks.
        final long startTime = System.currentTimeMillis();
        AccountSdk.requestCode(phone, GetCodeType.UNBINDING, new RegisterCallback() {
            @Override
            public void onSuccess(String responseJson) {

                FirehoseReporter.reportApiTimeDetail(LiveApplication.getInstance().getApplicationContext(), ServerHosts.accountCenterHost, (int) (System.currentTimeMillis() - startTime), 200, "", "", false, "AccountSdkApi.getPhoneVerificationCode");

                // The countdown keeps running; only the text shown when it ends is changed to the
                // resend label.
                CountdownController.getInstance().setFinishText(LiveApplication.getInstance().getString(R.string.resend));
                ToastUtils.showToastRes(R.string.send_msg_success);
                UnbindFragment.this.setLoading(false);
            }

            @Override
            public void onFailure(int errorCode, String msg, Exception e) {
                // Failures report the SDK error code and message, with the error flag set to true.
                FirehoseReporter.reportApiTimeDetail(LiveApplication.getInstance().getApplicationContext(), ServerHosts.accountCenterHost, (int) (System.currentTimeMillis() - startTime), errorCode, "", msg, true, "AccountSdkApi.getPhoneVerificationCode");

                ErrorHandler.handleErrorCode(errorCode, msg);
                UnbindFragment.this.setLoading(false);
                // Ending the countdown right away resets the send-code button so the user can
                // retry.
                CountdownController.getInstance().forceFinish();
            }
        });
    }

    // 拦截触摸事件，避免传递到下层界面
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }

    /**
     * 校验验证码
     */
    private void verifyCode(final String phone, String smsCode) {
        // An empty code is rejected before any loading state or request starts.
        if (TextUtils.isEmpty(smsCode)){
            ErrorHandler.showToast(R.string.error_veryfy_code_is_null);
            return;
        }
        setLoading(true);
        AccountSdk.verifyCode(phone, smsCode, GetCodeType.UNBINDING,  new RegisterCallback() {
            @Override
            public void onSuccess(String jsonData) {
                // Loading is cleared before the bind screen opens, so the inputs here are enabled
                // again if the user returns.
                setLoading(false);
                showBindFragment(phone);
            }

            @Override
            public void onFailure(int code, String message, Exception e) {
                setLoading(false);
                ErrorHandler.handleErrorCode(code, message);
            }
        });
    }

    private void showBindFragment(String phone) {
        View view = getActivity().getWindow().peekDecorView();
        if (view != null) {
            InputMethodManager inputmanger = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        // The bind fragment is reused and gets the verified phone and account type each time; it
        // is added to the back stack only once.
        if (bindFragment == null) {
            bindFragment = new PhoneRegisterFragment();
        }
        bindFragment.setBoundPhone(phone);
        bindFragment.setAccountType(accountType);
        if (!bindFragment.isAdded()) {
            transaction.add(R.id.contentPanel, bindFragment, "bind");
            transaction.addToBackStack("bind");
        }
        transaction.commit();
        // This fragment is removed in its own transaction after the bind screen's transaction, and
        // only if it is still attached.
        if (isAdded()) {
            getFragmentManager().beginTransaction().remove(this).commit();
        }
        // The countdown is stopped because its button is leaving the screen.
        CountdownController.getInstance().forceFinish();
    }


}
