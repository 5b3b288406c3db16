/*
 * Binds a phone number to the current account in two stages on one screen. In phone mode the user
 * picks a country code, requests an SMS code and enters it; the register button, tagged 1, runs
 * verifyAndBind. For a MOBILE account type, a verified code changes the stored mobile number
 * directly; for any other type it posts a delayed message to PasswordHandler, which calls
 * showPasswordMode. In password mode (tag 2) the button binds phone and password, unbinding
 * boundPhone first when one is set. The shared loading flag and the register button's
 * LayoutTransition together decide when the progress spinner appears.
 */
package com.cs.glive.activity.fragment;

import android.animation.Animator;
import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cs.glive.LiveApplication;
import com.cs.glive.R;
import com.cs.glive.activity.RecommendAnchorActivity;
import com.cs.glive.common.constant.ServerHosts;
import com.cs.glive.common.stats.EventTracker;
import com.cs.glive.manager.AccountConnectManager;
import com.cs.glive.app.login.LoginManager;
import com.cs.glive.network.ErrorHandler;
import com.cs.glive.utils.CountdownController;
import com.cs.glive.utils.FirehoseReporter;
import com.cs.glive.utils.RtlHelper;
import com.cs.glive.utils.TextHelper;
import com.cs.glive.utils.ToastUtils;
import com.cs.glive.view.AnimateImageView;
import com.cs.glive.view.effect.RippleRelativeLayout;
import com.cs.glive.view.widget.LoadingDrawable;
import com.tortetix.liveaccountsdk.AccountSdk;
import com.tortetix.liveaccountsdk.AccountType;
import com.tortetix.liveaccountsdk.register.GetCodeType;
import com.tortetix.liveaccountsdk.register.callback.RegisterCallback;

import java.lang.ref.WeakReference;

/**
 * Implements OnTouchListener so the inflated root view consumes every touch that reaches it;
 * onTouch always returns true.
 */
public class PhoneRegisterFragment extends Fragment implements View.OnTouchListener {
    private RelativeLayout registerButton;
    /**
     * Time in milliseconds of the last register click that was accepted; the click handler uses it
     * for a 1000 ms debounce.
     */
    private long lastClickTime;
    private TextView countryCodeText;
    private TextView titleText;
    private ProgressBar progressBar;
    private ObjectAnimator progressFadeAnimator;
    private LoadingDrawable loadingDrawable;
    /**
     * True from showPasswordMode until the next showPhoneMode; it records which stage the screen
     * is showing.
     */
    public boolean passwordMode;
    /**
     * Created in onCreateView; its only job is to switch the screen to the password stage after a
     * verified code.
     */
    private PasswordHandler handler;
    private AutoCompleteTextView phoneInput;
    private EditText passwordInput;
    private ImageView backImage;
    private TextView verifyCodeButton;
    /**
     * Created lazily on the first country tap and reused for later taps.
     */
    private CountryListFragment countryFragment;
    private LinearLayout countrySelector;
    private CountryListFragment.OnCountrySelectedListener countryListener;
    private CheckBox passcodeCheckBox;
    /**
     * Set through setAccountType. verifyAndBind compares it with AccountType.MOBILE, and the bind
     * and unbind calls pass it as their first argument.
     */
    private AccountType accountType;
    /**
     * Number already bound, including the country code. When it is non-empty the password stage
     * unbinds it before binding the new number. sendVerifyCode refuses to send to it, and
     * changeMobile uses it as the old number.
     */
    private String boundPhone;
    private RippleRelativeLayout skipLayout;
    private TextView registerText;
    private AnimateImageView wingImage;
    private ObjectAnimator wingOpenAnimator;
    private ObjectAnimator wingCloseAnimator;
    /**
     * Zero keeps the skip button and opens RecommendAnchorActivity after a plain bind. Any other
     * value hides skip and finishes the activity on success. setBoundPhone forces it to 2.
     */
    private int sourceType = 0;
    /**
     * One listener serves the register button, the back arrow, the skip layout and the country
     * selector, and it branches on the clicked view's id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        public void onClick(View v) {
            //hide keyboard
            View view = getActivity().getWindow().peekDecorView();
            int id = v.getId();
            switch (id) {
                case R.id.btn_register:
                    // Drops a click that comes less than 1000 ms after the last accepted one. For
                    // example, with the last click at 5000, a click at 5600 is ignored (600 <
                    // 1000), while a click at 6200 is handled and becomes the new lastClickTime.
                    if (System.currentTimeMillis() - lastClickTime < 1000) {
                        return;
                    }
                    lastClickTime = System.currentTimeMillis();
                    if (null != view) {
                        InputMethodManager inputmanger = (InputMethodManager) getActivity()
                                .getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                    // The tag is 1 after showPhoneMode and 2 after showPasswordMode. Unboxing it
                    // to int needs one of those to have run, which onViewStateRestored ensures.
                    int registerState = (int) v.getTag(R.id.btn_finish);
                    // Full number is the country code text followed by the typed digits, e.g.
                    // "+44" and "7700900000" give "+447700900000". The same shape is used for
                    // boundPhone comparisons.
                    final String phone = countryCodeText.getText().toString() + phoneInput.getText().toString();
                    // The field is reused: in phone mode it holds the SMS code and in password
                    // mode the new password.
                    final String password = passwordInput.getText().toString();
                    switch (registerState) {
                        case 1: // verify
                            // Stage one: the second field's text is passed on as the verification
                            // code.
                            verifyAndBind(phone, password);
                            break;
                        case 2: //bind with password
                            // The length rule comes from TextHelper. On failure, showError shows a
                            // toast and clears loading, and the screen stays in password mode.
                            if (!TextHelper.isPasswordLength(password)) {
                                showError(R.string.error_invalid_password);
                                return;
                            }
                            setLoading(true);
                            // With no earlier number the bind runs at once. Otherwise the else
                            // branch chains unbind and then bind.
                            if (TextUtils.isEmpty(boundPhone)) {
                                AccountSdk.bindAccount(accountType, AccountType.MOBILE, phone, password, new RegisterCallback() {
                                    @Override
                                    public void onSuccess(String msg) {
                                        setLoading(false);
                                        ToastUtils.showToastRes(R.string.bind_success);
                                        EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("a000_setting_account_succ").withParam("5"));
                                        AccountConnectManager.getInstance().setBindPhone(phone);
                                        // A non-zero sourceType means the caller only wanted the
                                        // bind, so the activity closes; zero continues to
                                        // RecommendAnchorActivity.
                                        if (sourceType != 0) {
                                            getActivity().finish();
                                        } else {
                                            RecommendAnchorActivity.start(null, getActivity());
                                        }
                                    }

                                    @Override
                                    public void onFailure(int errorCode, String msg, Exception e) {
                                        setLoading(false);
                                        ErrorHandler.handleErrorCode(errorCode, msg);
                                        EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("u000_setting_account").withParam("5"));

                                    }
                                });
                            } else {
                                // The bind starts only inside the unbind success callback, so the
                                // two requests run in that order. If the unbind fails, the new
                                // number is never bound. Success on this path always finishes the
                                // activity.
                                AccountSdk.unbindAccount(accountType, AccountType.MOBILE, boundPhone, new RegisterCallback() {
                                    @Override
                                    public void onSuccess(String msg) {
                                        AccountSdk.bindAccount(accountType, AccountType.MOBILE, phone, password, new RegisterCallback() {
                                            @Override
                                            public void onSuccess(String msg) {
                                                setLoading(false);
                                                ToastUtils.showToastRes(R.string.bind_success);
                                                EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("a000_setting_account_succ").withParam("5"));
                                                getActivity().finish();
                                            }

                                            @Override
                                            public void onFailure(int errorCode, String msg, Exception e) {
                                                setLoading(false);
                                                ErrorHandler.handleErrorCode(errorCode, msg);
                                                EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("u000_setting_account").withParam("5"));
                                            }
                                        });
                                    }

                                    // A failed unbind only clears loading and reports the error;
                                    // no analytics event is tracked here.
                                    @Override
                                    public void onFailure(int errorCode, String msg, Exception e) {
                                        setLoading(false);
                                        ErrorHandler.handleErrorCode(errorCode, msg);
                                    }
                                });
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                case R.id.img_back:
                    // The back arrow is visible only in password mode. Going back resets both
                    // inputs and the stage, so a new code must be verified.
                    goBackToPhoneMode();
                    break;
                case R.id.rl_skip:
                    // Skip bypasses binding entirely. showPhoneMode hides it whenever sourceType
                    // is non-zero.
                    if (null != view) {
                        InputMethodManager inputmanger = (InputMethodManager) getActivity()
                                .getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                    RecommendAnchorActivity.start(null, getActivity());
                    break;
                case R.id.tv_select_country:
                    if (view != null) {
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                    FragmentTransaction manager = getFragmentManager().beginTransaction();
                    // The same CountryListFragment is kept across taps. The listener is set again
                    // each time because onCreateView creates a new countryListener whenever the
                    // view is rebuilt.
                    if (countryFragment == null) {
                        countryFragment = new CountryListFragment();
                    }
                    countryFragment.setCountrySelectedListener(countryListener);
                    // The isAdded check stops a second copy and a second back-stack entry from
                    // being added while the list is already showing. commit still runs on the
                    // possibly empty transaction.
                    if (!countryFragment.isAdded()) {
                        // The list is added into the host's contentPanel container under the
                        // back-stack name "country", so Back pops it and returns here.
                        manager.add(R.id.contentPanel, countryFragment, "country");
                        manager.addToBackStack("country");
                    }
                    manager.commit();
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Mirrors the last setLoading call. The layout-transition listener reads it to decide whether
     * to reveal the progress bar once the button has shrunk.
     */
    private Boolean loading = false;

    public void setAccountType(AccountType accountType) {
        this.accountType = accountType;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    /**
     * Also sets sourceType to 2, so calling this after setSourceType overrides that value.
     */
    public void setBoundPhone(String phone) {
        boundPhone = phone;
        sourceType = 2;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_phone_login, container, false);
        view.setOnTouchListener(this);
        EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("f000_Connect_show"));
        // The handler holds the fragment only through a WeakReference.
        handler = new PasswordHandler(this);
        backImage = view.findViewById(R.id.img_back);
        backImage.setOnClickListener(clickListener);
        skipLayout = view.findViewById(R.id.rl_skip);
        skipLayout.setOnClickListener(clickListener);
        RelativeLayout imgMascot = view.findViewById(R.id.img_mascot);
        AnimateImageView refreshImage = new AnimateImageView(getContext());
        imgMascot.addView(refreshImage);
        refreshImage.setImageResource(R.drawable.drawable_refresh_image);
        refreshImage.setScaleType(ImageView.ScaleType.FIT_XY);
        // Steps the image level of the refresh image from 1 to 13 every 1600 ms, linearly,
        // restarting forever.
        ObjectAnimator animator = ObjectAnimator.ofInt(refreshImage, "imageLevel", 1, 13);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.setDuration(1600);
        animator.start();

        wingImage = new AnimateImageView(getContext());
        wingImage.setImageResource(R.drawable.drawable_animate_wing);
        // The open and close animators run the wing image level 1→4 and 4→1 in 100 ms each. The
        // password checkbox and showPasswordMode start them.
        wingOpenAnimator = ObjectAnimator.ofInt(wingImage, "imageLevel", 1, 4);
        wingOpenAnimator.setInterpolator(new LinearInterpolator());
        wingOpenAnimator.setDuration(100);
        wingCloseAnimator = ObjectAnimator.ofInt(wingImage, "imageLevel", 4, 1);
        wingCloseAnimator.setInterpolator(new LinearInterpolator());
        wingCloseAnimator.setDuration(100);
        imgMascot.addView(wingImage);

        phoneInput = view.findViewById(R.id.et_register);
        phoneInput.setHint(getString(R.string.activity_register_username));
        passwordInput = view.findViewById(R.id.et_password);
        // Enables the register button only while the second field is non-empty. This watcher
        // applies in both stages, since the same field holds the code and then the password.
        passwordInput.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(s.toString())) {
                    setRegisterEnabled(false);
                } else {
                    setRegisterEnabled(true);
                }
            }

        });
        verifyCodeButton = view.findViewById(R.id.btn_verify_code);
        passcodeCheckBox = view.findViewById(R.id.cb_passcode);
        // Checked shows the password as plain text and opens the wings; unchecked masks it and
        // closes them. Each branch moves the cursor to the end after swapping the transformation.
        passcodeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    passwordInput.setSelection(passwordInput.getText().length());
                    wingOpenAnimator.start();
                } else {
                    passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    passwordInput.setSelection(passwordInput.getText().length());
                    wingCloseAnimator.start();
                }
            }
        });
        // Hidden at creation; showPasswordMode makes the checkbox visible.
        view.findViewById(R.id.cb_passcode).setVisibility(View.GONE);
        titleText = view.findViewById(R.id.title);
        TextView descText = view.findViewById(R.id.tv_phone_register);
        descText.setText(R.string.bind_tips);
        view.findViewById(R.id.tv_forgetpwd).setVisibility(View.GONE);
        progressBar = view.findViewById(R.id.progressbar);
        // A white spinner with stroke width 20 becomes the progress bar's indeterminate drawable.
        // Its spinning is started only by the fade animator below.
        loadingDrawable = new LoadingDrawable(getContext(), progressBar);
        loadingDrawable.setColor(0xffffffff);
        progressBar.setIndeterminateDrawable(loadingDrawable);
        loadingDrawable.setAlpha(255);
        loadingDrawable.setStrokeWidth(20);
        // Fades the progress bar from alpha 0 to 1 over 200 ms. Its start callback starts the
        // spinner only if the bar is visible by then.
        progressFadeAnimator = ObjectAnimator.ofFloat(progressBar, "alpha", 0f, 1f).setDuration(200);
        progressFadeAnimator.addListener(new Animator.AnimatorListener() {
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
        LayoutTransition transition = new LayoutTransition();
        transition.addTransitionListener(new LayoutTransition.TransitionListener() {
            @Override
            public void startTransition(LayoutTransition transition, ViewGroup container, View view, int transitionType) {
            }

            @Override
            public void endTransition(LayoutTransition transition, ViewGroup container, View view, int transitionType) {
                // setLoading(true) hides the register text, so the button container runs a
                // CHANGE_DISAPPEARING transition. When that ends and loading is still true, the
                // progress bar is shown and faded in. If loading finished first, no spinner
                // appears.
                if (view.getId() == R.id.btn_register && transitionType == LayoutTransition.CHANGE_DISAPPEARING) {
                    if (loading) {
                        progressBar.setVisibility(View.VISIBLE);
                        progressFadeAnimator.start();
                    }
                }
            }
        });
        registerButton = view.findViewById(R.id.btn_register);
        registerButton.setOnClickListener(clickListener);
        registerButton.setLayoutTransition(transition);
        registerText = view.findViewById(R.id.tv_register);
        countryListener = new CountryListFragment.OnCountrySelectedListener() {
            // Only the code is used: it replaces the country code text that is prefixed to the
            // number, and countryName is ignored.
            public void onCountrySelected(String countryName, String countryCode) {
                if (countryCodeText != null) {
                    countryCodeText.setText(countryCode);
                }
            }
        };
        countrySelector = view.findViewById(R.id.tv_select_country);
        countrySelector.setOnClickListener(clickListener);
        countryCodeText = view.findViewById(R.id.tv_country_code);
        // Initial code is "+" followed by what TextHelper.getCountryCode returns for the activity.
        countryCodeText.setText("+" + TextHelper.getCountryCode(getActivity()));
        return view;
    }

    /**
     * Calls showPhoneMode whenever the view state is restored, which also clears any restored
     * input text and resets the register tag to 1.
     */
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        showPhoneMode();
    }

    /**
     * Hides the soft keyboard, when the decor view exists, and then resets to phone mode.
     */
    public void goBackToPhoneMode() {
        View view = getActivity().getWindow().peekDecorView();
        if (null != view) {
            InputMethodManager inputmanger = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        showPhoneMode();
    }

    /**
     * Resets both fields to empty numeric input, puts the verify-code icon on the second field,
     * shows the code button and country selector, and tags the register button 1.
     */
    public void showPhoneMode() {
        passwordMode = false;
        titleText.setText(R.string.action_bind_phone);
        backImage.setVisibility(View.GONE);
        skipLayout.setVisibility(View.VISIBLE);
        phoneInput.setVisibility(View.VISIBLE);
        phoneInput.setText("");
        phoneInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        passwordInput.setHint(getString(R.string.activity_register_verify_code));
        passwordInput.setText("");
        passwordInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        // The icon is set through both the absolute and the relative setter, so it appears on the
        // start side in right-to-left layouts too.
        passwordInput.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(getContext(), R.drawable.ic_signup_verifycode),
                null, null, null);
        RtlHelper.setCompoundDrawablesRelativeCompat(passwordInput, ContextCompat.getDrawable(getContext(), R.drawable.ic_signup_verifycode),
                null, null, null);
        verifyCodeButton.setVisibility(View.VISIBLE);
        // Raises the code button above its siblings within its parent so it draws over the input
        // it overlaps.
        verifyCodeButton.bringToFront();
        verifyCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the country code and the typed digits separately; sendVerifyCode joins
                // them.
                sendVerifyCode(countryCodeText.getText().toString(), phoneInput.getText().toString());
            }
        });
        registerButton.setTag(R.id.btn_finish, 1);
        registerButton.setVisibility(View.VISIBLE);
        registerButton.setClickable(true);
        countrySelector.setVisibility(View.VISIBLE);
        wingImage.setVisibility(View.INVISIBLE);
        // Overrides the earlier VISIBLE so callers with a non-zero sourceType never see skip.
        if (sourceType != 0) {
            skipLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Reached only through PasswordHandler after a code is verified for a non-MOBILE account type.
     * It clears the field, keeps the register button disabled until text is typed, masks input and
     * tags the register button 2.
     */
    private void showPasswordMode() {
        passwordMode = true;
        backImage.setVisibility(View.VISIBLE);
        skipLayout.setVisibility(View.GONE);
        titleText.setText(R.string.action_set_password);
        phoneInput.setVisibility(View.GONE);
        setRegisterEnabled(false);
        passwordInput.setHint(getString(R.string.prompt_password));
        passwordInput.setText("");
        wingImage.setVisibility(View.VISIBLE);
        // Starts with the wings closed, matching the unchecked checkbox below.
        wingCloseAnimator.start();
        passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
        // Accepts only the characters listed in the password_digits string resource, and reports
        // the password text variation as the input type.
        passwordInput.setKeyListener(new DigitsKeyListener() {
            protected char[] getAcceptedChars() {
                char[] acceptedChars = getResources().getString(R.string.password_digits).toCharArray();
                return acceptedChars;
            }

            public int getInputType() {
                return InputType.TYPE_TEXT_VARIATION_PASSWORD;
            }
        });
        passwordInput.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(getContext(), R.drawable.ic_signup_passcode),
                null, null, null);
        RtlHelper.setCompoundDrawablesRelativeCompat(passwordInput, ContextCompat.getDrawable(getContext(), R.drawable.ic_signup_passcode),
                null, null, null);
        verifyCodeButton.setVisibility(View.GONE);
        passcodeCheckBox.setVisibility(View.VISIBLE);
        passcodeCheckBox.setChecked(false);
        registerButton.setTag(R.id.btn_finish, 2);
        countrySelector.setVisibility(View.GONE);
    }

    /**
     * send verify code
     */
    private void sendVerifyCode(String countryCode, String phone) {
        // Rejects an empty number before any request, so no countdown starts.
        if (TextUtils.isEmpty(phone)) {
            showError(R.string.error_phone_is_null);
            return;
        }
        final String phoneString = countryCode + phone;
        // A code is not sent for the number already bound. For example, boundPhone "+447700900000"
        // with "+44" and "7700900000" entered shows the duplicate toast and returns.
        if (boundPhone != null && boundPhone.equals(phoneString)) {
            ErrorHandler.showToast(R.string.error_phone_is_duplicate);
            return;
        }

        // Starts the countdown on the verify button, held weakly, before the request goes out.
        // Success only changes its finish text to the resend label; failure force-finishes it.
        CountdownController.getInstance().startCountdown(new WeakReference<TextView>(verifyCodeButton), getString(R.string.sending_code), getString(R.string.send), "#000000", 60, 1, false);
        setLoading(true);
        // Used in both callbacks: the elapsed milliseconds, cast to int, are reported as the
        // request's latency.
        final long startTime = System.currentTimeMillis();
        AccountSdk.requestCode(phoneString, GetCodeType.BINDING, new RegisterCallback() {

            @Override
            public void onSuccess(String msg) {
                // Success is reported with status 200 and the error flag false; failure reports
                // the server errorCode and message with the flag true.
                FirehoseReporter.reportApiTimeDetail(LiveApplication.getInstance().getApplicationContext(),
                        ServerHosts.accountCenterHost, (int) (System.currentTimeMillis() - startTime),
                        200, "", "", false, "AccountSdkApi.getPhoneVerificationCode");
                CountdownController.getInstance().setFinishText(LiveApplication.getInstance().getString(R.string.resend));
                ToastUtils.showToastRes(R.string.send_msg_success);
                setLoading(false);
            }

            @Override
            public void onFailure(int errorCode, String msg, Exception e) {
                FirehoseReporter.reportApiTimeDetail(LiveApplication.getInstance().getApplicationContext(),
                        ServerHosts.accountCenterHost, (int) (System.currentTimeMillis() - startTime),
                        errorCode, "", msg, true, "AccountSdkApi.getPhoneVerificationCode");
                ErrorHandler.handleErrorCode(errorCode, msg);
                setLoading(false);
                CountdownController.getInstance().forceFinish();
            }

        });
    }

    /**
     * verify phone and verify code
     */
    private void verifyAndBind(final String phone, String verifyCode) {
        if (TextUtils.isEmpty(phone)) {
            showError(R.string.error_phone_is_null);
            return;
        }
        if (TextUtils.isEmpty(verifyCode)) {
            showError(R.string.error_veryfy_code_is_null);
            return;
        }
        setLoading(true);
        AccountSdk.verifyCode(phone, verifyCode, GetCodeType.BINDING, new RegisterCallback() {
            @Override
            public void onSuccess(String msg) {
                // A MOBILE account changes its stored mobile number from boundPhone to the new one
                // with no password stage, then saves the new country code and digits for quick
                // login.
                if (AccountType.MOBILE.equals(accountType)) {
                    AccountSdk.changeMobile(boundPhone, phone, new RegisterCallback() {

                        @Override
                        public void onSuccess(String msg) {
                            ToastUtils.showToast(LiveApplication.getInstance().getResources().getString(R.string.already_change));
                            setLoading(false);
                            LoginManager.getInstance().setAccountCountry(countryCodeText.getText().toString());
                            LoginManager.getInstance().setAccount(phoneInput.getText().toString());
                            LoginManager.getInstance().saveQuickLoginCache();
                            // Closes the activity only for a non-zero sourceType; otherwise the
                            // screen stays open after the toast.
                            if (sourceType != 0) {
                                getActivity().finish();
                            }
                            EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("a000_setting_phone_change"));
                        }

                        @Override
                        public void onFailure(int errorCode, String msg, Exception e) {
                            setLoading(false);
                            ErrorHandler.handleErrorCode(errorCode, msg);
                        }
                    });
                } else {
                    ToastUtils.showToastRes(R.string.check_vervfy_code_success);
                    setLoading(false);
                    // Any non-MOBILE account type goes on to set a password. PasswordHandler runs
                    // showPasswordMode 400 ms later on its looper.
                    handler.sendMessageDelayed(handler.obtainMessage(), 400);
                }
            }

            @Override
            public void onFailure(int errorCode, String msg, Exception e) {
                setLoading(false);
                ErrorHandler.handleErrorCode(errorCode, msg);
            }

        });
    }

    /**
     * Shows the message and also clears loading, so a validation error re-enables the inputs even
     * if nothing was loading.
     */
    private void showError(int msgRes) {
        ErrorHandler.showToast(msgRes);
        setLoading(false);
    }

    /**
     * true hides the register text, which triggers the layout transition that reveals the spinner,
     * and disables both inputs and the button. false stops and hides the spinner, cancels any fade
     * in progress and re-enables everything.
     */
    public void setLoading(boolean loading) {
        this.loading = loading;
        if (loading) {
            registerText.setVisibility(View.GONE);
            phoneInput.setEnabled(false);
            passwordInput.setEnabled(false);
            registerButton.setEnabled(false);
        } else {
            loadingDrawable.stop();
            progressFadeAnimator.cancel();
            progressBar.setVisibility(View.INVISIBLE);
            registerText.setVisibility(View.VISIBLE);
            passwordInput.setEnabled(true);
            phoneInput.setEnabled(true);
            registerButton.setEnabled(true);
        }
    }

    private void setRegisterEnabled(boolean enabled) {
        // The password watcher is attached in onCreateView before registerButton and registerText
        // are assigned, so an early text change returns here instead of touching null views.
        if (registerButton == null || null == registerText) {
            return;
        }

        // Enabled uses the highlight colour at full opacity; disabled uses the secondary text
        // colour at alpha 0.2.
        if (enabled) {
            registerButton.setEnabled(true);
            registerText.setTextColor(ContextCompat.getColor(getContext(), R.color.colorHighlight));
            registerText.setAlpha(1f);
        } else {
            registerButton.setEnabled(false);
            registerText.setTextColor(ContextCompat.getColor(getContext(), R.color.textColorSecondary));
            registerText.setAlpha(0.2F);
        }
    }

    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }

    /**
     * Static, holding the fragment only weakly, so a pending delayed message does not keep the
     * fragment reachable. It is created on the thread running onCreateView and runs on that
     * thread's looper. The message contents are ignored: any message switches to the password
     * stage.
     */
    private static class PasswordHandler extends Handler {

        WeakReference<PhoneRegisterFragment> ownerRef;

        PasswordHandler(PhoneRegisterFragment fragment) {
            ownerRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            PhoneRegisterFragment fragment = ownerRef.get();
            // If the fragment has already been collected, the message is dropped and nothing
            // changes.
            if (fragment != null) {
                fragment.showPasswordMode();
            }
        }
    }
}
