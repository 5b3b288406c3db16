/*
 * Runs a single phone sign-in screen that also handles signup and password reset, switching one
 * layout between states. Each show*State method toggles views and stores an integer on
 * registerButton under R.id.btn_finish, plus a request type under R.id.tag_first, and onClick
 * reads these to check the number, log in, verify a code or set a password. Account SDK calls
 * report their timing, check isAdded() before touching views, and use setLoading to lock and
 * unlock input. A successful code check posts a delayed message through WeakHandler to open the
 * set-password state, and an SMS receiver can fill in codes once READ_SMS is granted. Login
 * results are passed on to an outside AccountResultListener.
 */
package com.cs.glive.activity.fragment;

import android.Manifest;
import android.animation.Animator;
import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Telephony;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.telephony.SmsMessage;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.EditorInfo;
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
import com.cs.glive.activity.RegisterActivity;
import com.cs.glive.api.LoginApi;
import com.cs.glive.app.level.presenter.AccountResultListener;
import com.cs.glive.app.live.view.VerifyCodeView;
import com.cs.glive.app.login.LoginActivity;
import com.cs.glive.app.login.LoginManager;
import com.cs.glive.common.constant.Gender;
import com.cs.glive.common.constant.ServerHosts;
import com.cs.glive.common.level.UserProfile;
import com.cs.glive.common.stats.EventTracker;
import com.cs.glive.network.ErrorHandler;
import com.cs.glive.utils.ActionThrottle;
import com.cs.glive.utils.ChannelUtils;
import com.cs.glive.utils.CountdownController;
import com.cs.glive.utils.FirehoseReporter;
import com.cs.glive.utils.ImageLoader;
import com.cs.glive.utils.RtlHelper;
import com.cs.glive.utils.TextHelper;
import com.cs.glive.utils.ToastUtils;
import com.cs.glive.view.AnimateImageView;
import com.cs.glive.view.CircleImageView;
import com.cs.glive.view.MediumTextView;
import com.cs.glive.view.dialog.CustomDialog;
import com.cs.glive.view.widget.LoadingDrawable;
import com.gau.go.gostaticsdk.util.DisplayUtil;
import com.tortetix.liveaccountsdk.AccountSdk;
import com.tortetix.liveaccountsdk.AccountType;
import com.tortetix.liveaccountsdk.api.AccountCenterApi;
import com.tortetix.liveaccountsdk.login.callback.RegisterLoginCallback;
import com.tortetix.liveaccountsdk.register.GetCodeType;
import com.tortetix.liveaccountsdk.register.callback.ExistenceCallback;
import com.tortetix.liveaccountsdk.register.callback.RegisterCallback;

import java.lang.ref.WeakReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Acts as its own click listener for the back, register, country and forgot-password views, and as
 * its own touch listener for the root view. It is also the AccountResultListener that
 * LoginApi.login reports back to, and it forwards every result to loginListener.
 */
public class PhoneLoginFragment extends Fragment implements View.OnClickListener, View.OnTouchListener, AccountResultListener {

    // header
    private TextView titleText;
    private ImageView backButton;
    private TextView switchToRegisterText;
    private RelativeLayout mascotLayout;
    /**
     * Created only when the layout has a mascot container; it is swapped in and out of
     * mascotLayout together with wingImage and avatarView.
     */
    private AnimateImageView refreshImage;
    private AnimateImageView wingImage;
    private CircleImageView avatarView;
    /**
     * Repeats without end once started, so onStop and showAvatarMascot must cancel it or it keeps
     * running.
     */
    private ObjectAnimator refreshAnimator;
    /**
     * The open and close animators drive the same wingImage in opposite directions and are started
     * by the password-visibility toggles.
     */
    private ObjectAnimator wingOpenAnimator;
    private ObjectAnimator wingCloseAnimator;

    // country selector
    private LinearLayout countrySelector;
    private TextView countryCodeText;
    /**
     * Created lazily and reused, so the listener is set again on every open before it is added to
     * the fragment container.
     */
    private CountryListFragment countryFragment;
    private CountryListFragment.OnCountrySelectedListener countryListener;

    // phone
    private AutoCompleteTextView phoneInput;

    // password
    private RelativeLayout passwordLayout;
    private EditText passwordInput;
    private TextView forgotPasswordText;
    private CheckBox passcodeToggle;
    private EditText confirmPasswordInput;
    private CheckBox confirmPasscodeToggle;
    private TextView passwordLengthText;
    /**
     * In reset mode this acts as the send-code button; its R.id.tag holds a Boolean that
     * requestVerifyCode reads to tell a first send from a resend.
     */
    private TextView verifyCodeButton;

    // button
    private RelativeLayout registerButton;
    private MediumTextView registerText;
    private ProgressBar progressBar;
    /**
     * Spins inside progressBar; it is started only from the fade-in listener while loading is
     * still true, and stopped in setLoading(false).
     */
    private LoadingDrawable progressDrawable;
    /**
     * Fades progressBar in. It is started only when the register button's layout transition ends,
     * so the spinner appears after the label has gone.
     */
    private ObjectAnimator progressAnimator;
    
    // verify code
    private RelativeLayout verifyCodeLayout;
    private VerifyCodeView verifyCodeView;
    private TextView phoneNumberText;
    /**
     * Its R.id.tag Boolean marks whether a signup code has already been requested.
     * showCodeSentState resets it to false, and requestVerifyCode sets it to true.
     */
    private TextView resendButton;
    
    /**
     * Outside receiver of login success or failure. It may be null, so every forward checks for
     * null first.
     */
    private AccountResultListener loginListener;

    /**
     * Shared by every password-like field through setPasswordVisible, so all of them accept the
     * same set of characters.
     */
    private DigitsKeyListener digitsListener;
    /**
     * Read by the progress animators' listeners to decide whether the spinner should still appear,
     * because the fade-in can start after loading has already ended.
     */
    private boolean loading;
    /**
     * The greedy leading .* makes group 1 the last run of four digits in a line. For example,
     * "code 123456" captures "3456". Since . does not match line breaks, matches() fails on a
     * multi-line body.
     */
    Pattern codePattern = Pattern.compile(".*(\\d{4}).*");

    /**
     * True from the start of performPhoneLogin until a result arrives; onDestroy reads it to hand
     * the spinner over to the host activity.
     */
    private boolean loggingIn;
    /**
     * Set through setRestoring before the view state is restored; onViewStateRestored uses it to
     * choose the saved-account screen over the blank login screen.
     */
    public boolean restoring;
    
    /**
     * Non-null only between registerSmsReceiver and unregisterSmsReceiver, which uses the null
     * check to avoid unregistering twice.
     */
    private BroadcastReceiver smsReceiver;

    /**
     * Only finds views and wires them here; the visible state is chosen later, in
     * onViewStateRestored.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_phone_login, container, false);
        // onTouch always returns true, so touches on empty parts of this screen stop at the root
        // view.
        rootView.setOnTouchListener(this);

        // header
        backButton = (ImageView) rootView.findViewById(R.id.img_back);
        mascotLayout = (RelativeLayout) rootView.findViewById(R.id.img_mascot);
        // Layouts without a mascot container skip the mascot setup, leaving the mascot views and
        // animators null; every mascot helper checks mascotLayout for that reason.
        if (mascotLayout != null) {
            initAnimations();
            initAvatar();
        }
        titleText = (TextView) rootView.findViewById(R.id.title);
        switchToRegisterText = (TextView) rootView.findViewById(R.id.tv_phone_register);

        // country selector
        countrySelector = (LinearLayout) rootView.findViewById(R.id.tv_select_country);
        countryCodeText = (TextView) rootView.findViewById(R.id.tv_country_code);
        // The country text always begins with "+" and is later joined to the phone number to form
        // the account. For example, "+1" and "5551234" give "+15551234".
        countryCodeText.setText("+" + TextHelper.getCountryCode(getActivity()));

        // phone
        phoneInput = (AutoCompleteTextView) rootView.findViewById(R.id.et_register);
        phoneInput.setHint(getString(R.string.activity_register_username));
        phoneInput.setInputType(InputType.TYPE_CLASS_NUMBER);

        // password
        passwordLayout = (RelativeLayout) rootView.findViewById(R.id.password_layout);
        passwordInput = (EditText) rootView.findViewById(R.id.et_password);
        forgotPasswordText = (TextView) rootView.findViewById(R.id.tv_forgetpwd);
        passcodeToggle = (CheckBox) rootView.findViewById(R.id.cb_passcode);
        confirmPasswordInput = (EditText) rootView.findViewById(R.id.confirm_password);
        confirmPasscodeToggle = (CheckBox) rootView.findViewById(R.id.confirm_cb_passcode);
        passwordLengthText = (TextView) rootView.findViewById(R.id.password_length);
        verifyCodeButton = (TextView) rootView.findViewById(R.id.btn_verify_code);

        // button
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressbar);
        registerButton = (RelativeLayout) rootView.findViewById(R.id.btn_register);
        registerText = (MediumTextView) rootView.findViewById(R.id.tv_register);
        // initProgressBar must run after progressBar and registerButton are found, because it
        // attaches the drawable and a layout transition to them.
        registerText.setMask(R.drawable.btn_follow);
        initProgressBar();

        // verify code
        verifyCodeLayout = (RelativeLayout) rootView.findViewById(R.id.verify_code_layout);
        verifyCodeView = (VerifyCodeView) rootView.findViewById(R.id.verify_codes);
        phoneNumberText = (TextView) rootView.findViewById(R.id.tv_phone_number);
        resendButton = (TextView) rootView.findViewById(R.id.tv_resend);

        // animation
        LayoutTransition layoutTransition = new LayoutTransition();
        if (mascotLayout != null) {
            mascotLayout.setLayoutTransition(layoutTransition);
        }
        verifyCodeLayout.setLayoutTransition(layoutTransition);
        passwordLayout.setLayoutTransition(layoutTransition);
        countrySelector.setLayoutTransition(layoutTransition);

        // Listeners are attached last because they reference views found above, such as
        // countryCodeText and verifyCodeView.
        initListeners();

        return rootView;
    }

    /**
     * Builds views in code rather than inflating them. refreshAnimator sweeps imageLevel from 1 to
     * 13 over 1600 ms with a linear curve and repeats. The wing animators sweep 1 to 4 and 4 to 1
     * over 100 ms each.
     */
    private void initAnimations() {
        refreshImage = new AnimateImageView(getContext());
        refreshImage.setImageResource(R.drawable.drawable_refresh_image);
        refreshImage.setScaleType(ImageView.ScaleType.FIT_XY);
        // The "imageLevel" property makes the animator call setImageLevel on refreshImage on every
        // frame.
        refreshAnimator = ObjectAnimator.ofInt(refreshImage, "imageLevel", new int[]{1, 13});
        refreshAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        refreshAnimator.setInterpolator(new LinearInterpolator());
        refreshAnimator.setRepeatMode(ObjectAnimator.RESTART);
        refreshAnimator.setDuration(1600);

        wingImage = new AnimateImageView(getContext());
        wingImage.setImageResource(R.drawable.drawable_animate_wing);
        wingOpenAnimator = ObjectAnimator.ofInt(wingImage, "imageLevel", new int[]{1, 4});
        wingOpenAnimator.setInterpolator(new LinearInterpolator());
        wingOpenAnimator.setDuration(100);

        wingCloseAnimator = ObjectAnimator.ofInt(wingImage, "imageLevel", new int[]{4, 1});
        wingCloseAnimator.setInterpolator(new LinearInterpolator());
        wingCloseAnimator.setDuration(100);
    }

    /**
     * Loads the stored account avatar from LoginManager into a circular view, using avatar_default
     * as the placeholder. The view is shown later by showAvatarMascot.
     */
    private void initAvatar() {
        avatarView = new CircleImageView(getContext());
        avatarView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        ImageLoader.loadCroppedImage(getContext(), LoginManager.getInstance().getAvatar(),
                R.drawable.avatar_default, avatarView);
    }

    /**
     * Replaces any avatar with the refresh image and the hidden wing layered on top. The running
     * check keeps repeated calls from restarting the cycle.
     */
    private void showRefreshMascot() {
        if (mascotLayout != null) {
            mascotLayout.removeAllViews();
            mascotLayout.addView(refreshImage);
            mascotLayout.addView(wingImage);
            wingImage.setVisibility(View.INVISIBLE);
            if (!refreshAnimator.isRunning()) {
                refreshAnimator.start();
            }
        }
    }

    /**
     * Shows the wing and plays it closing. It also makes sure the background refresh cycle is
     * running, since showing the avatar may have cancelled it.
     */
    private void playWingCloseAnimation() {
        if (mascotLayout != null) {
            wingImage.setVisibility(View.VISIBLE);
            wingCloseAnimator.start();
            if (!refreshAnimator.isRunning()) {
                refreshAnimator.start();
            }
        }
    }

    /**
     * Mirror of playWingCloseAnimation, used when a password is made visible.
     */
    private void playWingOpenAnimation() {
        if (mascotLayout != null) {
            wingImage.setVisibility(View.VISIBLE);
            wingOpenAnimator.start();
            if (!refreshAnimator.isRunning()) {
                refreshAnimator.start();
            }
        }
    }

    /**
     * Swaps the mascot for the avatar at 72 dp square and stops the refresh cycle, whose image is
     * no longer attached.
     */
    private void showAvatarMascot() {
        if (mascotLayout != null) {
            mascotLayout.removeAllViews();
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    DisplayUtil.dpToPx(72.0F), DisplayUtil.dpToPx(72.0F));
            mascotLayout.addView(avatarView, params);
            if (refreshAnimator != null) {
                refreshAnimator.cancel();
            }
        }
    }

    /**
     * The spinner appears in two steps. setLoading(true) hides registerText, and the button's own
     * LayoutTransition animates that change; when the transition ends, endTransition shows
     * progressBar and starts a 200 ms alpha fade-in. The fade-in listener starts the drawable only
     * if loading is still true.
     */
    private void initProgressBar() {
        progressDrawable = new LoadingDrawable(getContext(), progressBar);
        progressDrawable.setColor(Color.WHITE);
        progressDrawable.setAlpha(0xff);
        progressDrawable.setStrokeWidth(20.0);

        progressBar.setIndeterminateDrawable(progressDrawable);

        // Runs alpha from 0 to 1 on progressBar over 200 ms.
        progressAnimator = ObjectAnimator.ofFloat(progressBar, "alpha", 0.0f, 1.0f).setDuration(200);
        progressAnimator.addListener(new Animator.AnimatorListener() {
            // loading may already be over when the fade-in starts
            @Override
            public void onAnimationStart(Animator animation) {
                // If setLoading(false) came during the layout transition, this cancels the fade
                // and hides the bar instead of spinning.
                if (loading) {
                    progressDrawable.start();
                } else {
                    progressAnimator.cancel();
                    progressBar.setVisibility(View.INVISIBLE);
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
            public void startTransition(LayoutTransition transition,
                                        ViewGroup container, View view, int transitionType) {
            }

            @Override
            public void endTransition(LayoutTransition transition,
                                      ViewGroup container, View view, int transitionType) {
                // Reacts only when the register button itself finishes its CHANGE_DISAPPEARING
                // change, which is the step that follows hiding registerText.
                if (view.getId() == R.id.btn_register && transitionType == LayoutTransition.CHANGE_DISAPPEARING) {
                    if (loading) {
                        progressBar.setVisibility(View.VISIBLE);
                        progressAnimator.start();
                    }
                }
            }
        });
        // Attaching the transition to registerButton is what makes hiding registerText animate and
        // lead to endTransition.
        registerButton.setLayoutTransition(transition);
    }

    /**
     * Locks or unlocks every input together with the register button. Turning loading on does not
     * show the spinner directly, because the layout transition does that. Turning it off stops the
     * drawable, cancels the fade and restores the label.
     */
    public void setLoading(boolean loading) {
        this.loading = loading;
        if (loading) {
            registerText.setVisibility(View.GONE);
            passwordInput.setEnabled(false);
            confirmPasswordInput.setEnabled(false);
            phoneInput.setEnabled(false);
            switchToRegisterText.setClickable(false);
            registerButton.setEnabled(false);
        } else {
            // Stopping the drawable and cancelling the fade before hiding the bar keeps a late
            // onAnimationStart from restarting the spinner, since loading is already false.
            progressDrawable.stop();
            progressAnimator.cancel();
            progressBar.setVisibility(View.INVISIBLE);
            registerText.setVisibility(View.VISIBLE);
            passwordInput.setEnabled(true);
            confirmPasswordInput.setEnabled(true);
            phoneInput.setEnabled(true);
            switchToRegisterText.setClickable(true);
            registerButton.setEnabled(true);
        }
    }

    /**
     * Attaches keyboard and done handling so each field moves focus forward or submits through
     * registerButton.performClick. All submit paths therefore go through onClick and its
     * btn_finish state.
     */
    private void initListeners() {
        backButton.setOnClickListener(this);
        registerButton.setOnClickListener(this);
        countrySelector.setOnClickListener(this);
        forgotPasswordText.setOnClickListener(this);

        // Writes the chosen code text exactly as CountryListFragment passes it, so that fragment
        // decides the format.
        countryListener = new CountryListFragment.OnCountrySelectedListener() {
            @Override
            public void onCountrySelected(String countryName, String countryCode) {
                countryCodeText.setText(countryCode);
            }
        };

        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0 && s.charAt(s.length() - 1) == '\n') {
                    s.delete(s.length() - 1, s.length());
                    onPhoneInputDone();
                }
            }
        });
        // Both the Next action and a hardware Enter key lead to onPhoneInputDone. Returning true
        // consumes the event so the IME does not also move focus.
        phoneInput.setOnEditorActionListener(new EditText.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_NEXT ||
                        (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    onPhoneInputDone();
                    return true;
                }
                return false;
            }
        });
        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Removes a typed line break from the password and treats it as Done, so the field
                // stays single-line in practice.
                if (s.length() > 0 && s.charAt(s.length() - 1) == '\n') {
                    s.delete(s.length() - 1, s.length());
                    onPasswordInputDone();
                }
            }
        });
        // Done or Enter submits or moves on, depending on the current state tag, through
        // onPasswordInputDone.
        passwordInput.setOnEditorActionListener(new EditText.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    onPasswordInputDone();
                    return true;
                }
                return false;
            }
        });
        confirmPasswordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same line-break handling for the confirmation field; any newline here submits
                // directly.
                if (s.length() > 0 && s.charAt(s.length() - 1) == '\n') {
                    s.delete(s.length() - 1, s.length());
                    onConfirmInputDone();
                }
            }
        });
        // Done or Enter on the confirmation field always submits, whatever the state.
        confirmPasswordInput.setOnEditorActionListener(new EditText.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    onConfirmInputDone();
                    return true;
                }
                return false;
            }
        });

        // Showing the password plays the wing-open animation, and hiding it plays the close
        // animation. setPasswordVisible also reapplies the key listener.
        passcodeToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    setPasswordVisible(passwordInput, true);
                    playWingOpenAnimation();
                } else {
                    setPasswordVisible(passwordInput, false);
                    playWingCloseAnimation();
                }
            }
        });
        // Same toggle behaviour for the confirmation field, sharing the same wing animators.
        confirmPasscodeToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    setPasswordVisible(confirmPasswordInput, true);
                    playWingOpenAnimation();
                } else {
                    setPasswordVisible(confirmPasswordInput, false);
                    playWingCloseAnimation();
                }
            }
        });

        // Reports a password input type and accepts only the characters listed in
        // R.string.password_digits. setKeyListener on a field therefore also changes that field's
        // input type.
        digitsListener = new DigitsKeyListener() {
            @Override
            public int getInputType() {
                return InputType.TYPE_TEXT_VARIATION_PASSWORD;
            }

            @Override
            protected char[] getAcceptedChars() {
                return getResources().getString(R.string.password_digits).toCharArray();
            }
        };

        // Asks for a new signup code, request type 1, through the permission check so the SMS
        // receiver can be registered first.
        resendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("c000_signup_code_resend"));
                requestCodeAfterPermission(countryCodeText.getText().toString(),
                        phoneInput.getText().toString(), 1);
            }
        });

        // A full code triggers the same path as tapping the button. In the code-sent state
        // btn_finish is 5, so onClick calls verifyCode.
        verifyCodeView.setListener(new VerifyCodeView.OnCodeCompleteListener() {
            @Override
            public void onCodeComplete() {
                registerButton.performClick();
            }
        });
    }

    /**
     * Needs R.id.btn_finish to be set, which onViewStateRestored does; a null tag would fail the
     * Integer unboxing. State 6, the phone-entry step, submits the number; any other state moves
     * focus to the password field.
     */
    private void onPhoneInputDone() {
        int finish = (Integer) registerButton.getTag(R.id.btn_finish);
        if (finish == 6) {
            registerButton.performClick();
        } else {
            showKeyboard(passwordInput);
        }
    }

    /**
     * States 5 (code entry) and 2 (password login) submit at once. State 3 (new password) moves
     * focus to the confirmation field first.
     */
    private void onPasswordInputDone() {
        int finish = (Integer) registerButton.getTag(R.id.btn_finish);
        if (finish == 5
                || finish == 2) {
            registerButton.performClick();
        } else {
            showKeyboard(confirmPasswordInput);
        }
    }

    private void onConfirmInputDone() {
        registerButton.performClick();
    }

    /**
     * Runs after onCreateView has found every view, so it is where the first state and its
     * btn_finish tag are set.
     */
    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (restoring) {
            showSavedLogin();
        } else {
            showLoginState();
        }
    }

    public void setRestoring(boolean restoring) {
        this.restoring = restoring;
    }

    /**
     * Shows the remembered account: nickname as title, phone and country hidden but filled from
     * LoginManager, password entry in state 2, and the avatar instead of the mascot.
     */
    public void showSavedLogin() {
        titleText.setText(LoginManager.getInstance().getNick());

        String phone = LoginManager.getInstance().getAccount();
        phoneInput.setText(phone);
        phoneInput.setVisibility(View.GONE);
        countrySelector.setVisibility(View.GONE);
        countryCodeText.setText(LoginManager.getInstance().getAccountCountry());
        setPasswordMode(true);
        registerButton.setTag(R.id.btn_finish, 2);
        showAvatarMascot();
        showKeyboard(passwordInput);
    }

    /**
     * Blank first step in state 6. The phone and country are shown, the password area is hidden,
     * and the refresh mascot plays.
     */
    private void showLoginState() {
        titleText.setText(R.string.login_go_live);
        phoneInput.setText("");
        phoneInput.setVisibility(View.VISIBLE);
        countrySelector.setVisibility(View.VISIBLE);
        setPasswordMode(false);
        showRefreshMascot();
        registerButton.setTag(R.id.btn_finish, 6);
        showKeyboard(phoneInput);
    }

    /**
     * Code-entry step for signup: state 5 with request type 1, so onClick and the SMS receiver
     * treat codes as signup codes. Resetting the resend flag to false makes the next
     * requestVerifyCode count its request as a first send.
     */
    public void showCodeSentState() {
        EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("f000_signup_code"));

        titleText.setText(R.string.register_verify_code_has_sent);
        // The account is shown as the country code, a space and the number, for example "+1
        // 5551234".
        phoneNumberText.setText(countryCodeText.getText().toString() + " "
                + phoneInput.getText().toString());
        phoneInput.setVisibility(View.GONE);
        countrySelector.setVisibility(View.GONE);
        setPasswordMode(false);
        verifyCodeLayout.setVisibility(View.VISIBLE);
        verifyCodeView.clearCode();
        backButton.setTag(R.id.tag, 1);
        registerButton.setTag(R.id.btn_finish, 5);
        registerButton.setTag(R.id.tag_first, 1);
        resendButton.setTag(R.id.tag, false);
    }

    /**
     * Used when the number is already registered. Only the password is asked for, in state 2, and
     * back tag 2 marks this step.
     */
    private void showPhoneLoginState() {
        EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("f000_login_phone_ent"));

        titleText.setText(R.string.action_login_in);
        phoneInput.setVisibility(View.GONE);
        countrySelector.setVisibility(View.GONE);
        setPasswordMode(true);
        playWingCloseAnimation();
        backButton.setTag(R.id.tag, 2);
        registerButton.setTag(R.id.btn_finish, 2);
        showKeyboard(passwordInput);
    }

    /**
     * Reset flow in state 5 with request type 4. The code is typed into passwordInput, and onClick
     * reads it from there because verifyCodeLayout is not visible here.
     */
    public void showResetPasswordState() {
        titleText.setText(R.string.action_reset_password);
        phoneInput.setVisibility(View.VISIBLE);
        countrySelector.setVisibility(View.VISIBLE);
        showVerifyCodeMode();
        verifyCodeButton.setTag(R.id.tag, false);
        // A new listener replaces any earlier one each time this state opens, so only one send
        // action is ever attached to the button.
        verifyCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestCodeAfterPermission(countryCodeText.getText().toString(),
                        phoneInput.getText().toString(), 4);
            }
        });
        registerButton.setTag(R.id.btn_finish, 5);
        registerButton.setTag(R.id.tag_first, 4);
        showRefreshMascot();
        hideKeyboard();
        // Runs after showVerifyCodeMode, so the numeric type and its key listener replace the ones
        // that setPasswordVisible installed.
        passwordInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        showKeyboard(passwordInput);
    }

    /**
     * Reached from WeakHandler with msg.what equal to the request type. Storing the type in
     * tag_first lets onClick choose registration (1) or password reset (4) in state 3.
     */
    private void showSetPasswordState(int requestType) {
        if (requestType == 1) {
            EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("f000_signup_password_show"));
            // Only signup marks back tag 3, so the back click records the signup-specific event.
            backButton.setTag(R.id.tag, 3);
        }
        titleText.setText(R.string.action_set_password);
        phoneInput.setVisibility(View.GONE);
        countrySelector.setVisibility(View.GONE);
        verifyCodeLayout.setVisibility(View.GONE);
        showConfirmPasswordMode();
        playWingCloseAnimation();
        registerButton.setTag(R.id.btn_finish, 3);
        registerButton.setTag(R.id.tag_first, requestType);
        showKeyboard(passwordInput);
    }

    /**
     * With visible set to true it rebuilds passwordInput as a masked password field with the
     * forgot-password link and no confirmation row. With false it only hides the whole password
     * area.
     */
    private void setPasswordMode(boolean visible) {
        if (visible) {
            passwordInput.setText("");
            passwordInput.setInputType(InputType.TYPE_CLASS_TEXT);
            passwordInput.setHint(getString(R.string.enter_password));
            passwordInput.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.
                    getDrawable(getContext(), R.drawable.ic_signup_passcode), null, null, null);
            RtlHelper.setCompoundDrawablesRelativeCompat(passwordInput, ContextCompat.
                    getDrawable(getContext(), R.drawable.ic_signup_passcode), null, null, null);
            // Runs after setInputType, so digitsListener and its password input type are what
            // finally apply.
            setPasswordVisible(passwordInput, false);
            passcodeToggle.setVisibility(View.VISIBLE);
            passcodeToggle.setChecked(false);
            confirmPasswordInput.setVisibility(View.GONE);
            confirmPasscodeToggle.setVisibility(View.GONE);
            passwordLengthText.setVisibility(View.GONE);
            verifyCodeButton.setVisibility(View.GONE);
            forgotPasswordText.setVisibility(View.VISIBLE);
            passwordLayout.setVisibility(View.VISIBLE);
        } else {
            passwordLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Reuses passwordInput as the code field. setPasswordVisible(true) shows digits in plain text,
     * and bringToFront draws the send button above the field in the shared RelativeLayout.
     */
    private void showVerifyCodeMode() {
        passwordInput.setText("");
        passwordInput.setHint(getString(R.string.activity_register_verify_code));
        passwordInput.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.
                getDrawable(getContext(), R.drawable.ic_signup_verifycode), null, null, null);
        RtlHelper.setCompoundDrawablesRelativeCompat(passwordInput, ContextCompat.
                getDrawable(getContext(), R.drawable.ic_signup_verifycode), null, null, null);
        setPasswordVisible(passwordInput, true);
        passcodeToggle.setVisibility(View.GONE);
        confirmPasswordInput.setVisibility(View.GONE);
        confirmPasscodeToggle.setVisibility(View.GONE);
        passwordLengthText.setVisibility(View.GONE);
        verifyCodeButton.setVisibility(View.VISIBLE);
        verifyCodeButton.bringToFront();
        forgotPasswordText.setVisibility(View.GONE);
        passwordLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Turns passwordInput and confirmPasswordInput into a masked pair with the length hint, for
     * state 3. Both are cleared by setText("") on the first field only; the confirmation text is
     * left as it was.
     */
    private void showConfirmPasswordMode() {
        passwordInput.setText("");
        passwordInput.setInputType(InputType.TYPE_CLASS_TEXT);
        passwordInput.setHint(getString(R.string.enter_password));
        passwordInput.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.
                getDrawable(getContext(), R.drawable.ic_signup_passcode), null, null, null);
        RtlHelper.setCompoundDrawablesRelativeCompat(passwordInput, ContextCompat.
                getDrawable(getContext(), R.drawable.ic_signup_passcode), null, null, null);
        setPasswordVisible(passwordInput, false);
        passcodeToggle.setVisibility(View.VISIBLE);
        passcodeToggle.setChecked(false);
        confirmPasswordInput.setVisibility(View.VISIBLE);
        confirmPasswordInput.setInputType(InputType.TYPE_CLASS_TEXT);
        confirmPasswordInput.setHint(getString(R.string.confirm_password));
        confirmPasscodeToggle.setVisibility(View.VISIBLE);
        setPasswordVisible(confirmPasswordInput, false);
        passwordLengthText.setVisibility(View.VISIBLE);
        verifyCodeButton.setVisibility(View.GONE);
        forgotPasswordText.setVisibility(View.GONE);
        passwordLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Setting the transformation moves the cursor, so the selection is put back at the end of the
     * existing text. For example, text "abc" puts the cursor at 3.
     */
    private void setPasswordVisible(EditText editText, boolean visible) {
        if (visible) {
            editText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        editText.setKeyListener(digitsListener);
        if (editText.getText() != null) {
            editText.setSelection(editText.getText().length());
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks that ActionThrottle refuses are dropped, so a double tap cannot send two
        // requests.
        if (!ActionThrottle.getInstance().tryAcquire()) {
            return;
        }
        
        switch (v.getId()) {
            case R.id.img_back:
                hideKeyboard();
                // Pops this screen's back stack entry first; the tag check afterwards only decides
                // whether the signup-password back event is recorded.
                getFragmentManager().popBackStack();
                if (v.getTag(R.id.tag) != null) {
                    if ((int) v.getTag(R.id.tag) == 3) {
                        EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("c000_signup_password_back"));
                    }
                }
                break;
            case R.id.tv_select_country:
                hideKeyboard();
                if (countryFragment == null) {
                    countryFragment = new CountryListFragment();
                }
                countryFragment.setCountrySelectedListener(countryListener);
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                // Added into the activity's contentPanel and put on the back stack, so pressing
                // back removes the country list.
                ft.add(R.id.contentPanel, countryFragment, "country");
                ft.addToBackStack("country");
                ft.commit();

                EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("c000_signup_view_zonecli"));
                break;
            case R.id.tv_forgetpwd:
                showResetPasswordState();

                EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("c000_login_password"));
                break;
            case R.id.btn_register:
                // A register click before any state has been set does nothing.
                if (v.getTag(R.id.btn_finish) == null) {
                    return;
                }

                hideKeyboard();
                int finish = (int) v.getTag(R.id.btn_finish);
                String code = countryCodeText.getText().toString();
                String phone = phoneInput.getText().toString();
                String password = passwordInput.getText().toString();
                // In the signup code step the code comes from verifyCodeView and is carried in the
                // password variable. In other states the variable holds what passwordInput
                // contains.
                if (verifyCodeLayout.getVisibility() == View.VISIBLE) {
                    password = verifyCodeView.getVerifyCode();
                }
                // Maps the state tag to an action: 2 logs in, 6 checks whether the number exists,
                // 3 validates and sets a new password, and 5 checks a code. Any other value does
                // nothing.
                switch (finish) {
                    case 2:
                        loginWithPhone(code, phone, password);
                        break;
                    case 6:
                        checkPhoneRegistered(code, phone);
                        break;
                    case 3:
                        int requestType = (int) v.getTag(R.id.tag_first);
                        if (requestType == 1) {
                            EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("c000_signup_finish"));
                        }
                        if (validatePassword(password, requestType)) {
                            registerPhone(code, phone, password, requestType);
                        }
                        break;
                    case 5:
                        requestType = (int) v.getTag(R.id.tag_first);
                        // The account sent for checking is the country text joined directly to the
                        // number, such as "+15551234".
                        verifyCode(code + phone, password, requestType);
                        break;
                }
                break;
        }
    }

    /**
     * Hides the keyboard using the decor window's token. It does nothing when the fragment is
     * detached or the window has no decor yet.
     */
    private void hideKeyboard() {
        Activity activity = getActivity();
        if (activity != null) {
            View view = activity.getWindow().peekDecorView();
            if (view != null) {
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    /**
     * Focuses the view and asks the input method to show the keyboard, but only when an activity
     * and its decor view exist.
     */
    private void showKeyboard(View view) {
        Activity activity = getActivity();
        if (activity != null && activity.getWindow().peekDecorView() != null) {
            view.setFocusable(true);
            view.requestFocus();
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(view, 5);
        }
    }

    /**
     * Shows the message through both ErrorHandler and ToastUtils, then ends loading so the user
     * can correct the input.
     */
    private void showErrorToast(int resId) {
        ErrorHandler.showToast(resId);
        ToastUtils.showToastRes(resId);
        setLoading(false);
    }

    /**
     * An empty number only shows a toast and never starts loading. Otherwise it asks the account
     * SDK whether the full number exists: if it does, the screen moves to password login; if not,
     * it moves to the code step and a signup code is requested.
     */
    private void checkPhoneRegistered(final String code, final String phone) {
        EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("c000_login_phone_next"));

        if (TextUtils.isEmpty(phone)) {
            ToastUtils.showToastRes(R.string.error_phone_is_null);
            return;
        }

        setLoading(true);
        final long startTime = System.currentTimeMillis();
        AccountSdk.checkMobileExists(code + phone, new ExistenceCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean isExist) {
                // Reports the elapsed milliseconds and status 200 before checking isAdded, so
                // timing is recorded even when the fragment is gone.
                FirehoseReporter.reportApiTimeDetail(LiveApplication.getInstance().getApplicationContext(), ServerHosts.accountCenterHost,
                        (int) (System.currentTimeMillis() - startTime), 200, "", "", false, "AccountSdkApi.mobileExiting");
                // Callbacks can arrive after the fragment is detached; view work stops here in
                // that case.
                if (!isAdded()) {
                    return;
                }
                setLoading(false);
                if (isExist) {
                    showPhoneLoginState();
                } else {
                    showCodeSentState();
                    // Reads the number again from the fields rather than using the captured
                    // arguments; they hold the same text because inputs were locked while loading.
                    requestCodeAfterPermission(countryCodeText.getText().toString(), phoneInput.getText().toString(), 1);
                }
            }

            @Override
            public void onFailure(int errorCode, String msg, Exception e) {
                FirehoseReporter.reportApiTimeDetail(LiveApplication.getInstance().getApplicationContext(), ServerHosts.accountCenterHost,
                        (int) (System.currentTimeMillis() - startTime), errorCode, "", msg, true, "AccountSdkApi.mobileExiting");
                ErrorHandler.handleErrorCode(errorCode, msg);
                if (!isAdded()) {
                    return;
                }
                setLoading(false);
            }
        });
    }

    /**
     * Starts a countdown on the send button, then asks the SDK for a code of the right type. Type
     * 1 uses resendButton and its flag, and other types use verifyCodeButton and its flag; the
     * flag must have been set by showCodeSentState or showResetPasswordState, or the Boolean
     * unboxing fails.
     */
    private void requestVerifyCode(String code, String phone, final int requestType) {
        if (TextUtils.isEmpty(phone)) {
            showErrorToast(R.string.error_phone_is_null);
            return;
        }
        final boolean sendAgain;
        if (requestType == 1) {
            sendAgain = (boolean) resendButton.getTag(R.id.tag);
            resendButton.setTextColor(Color.parseColor("#99ff637e"));
            // Brings back the highlight colour when the countdown ends, provided the fragment is
            // still attached.
            CountdownController.getInstance().setFinishListener(new CountdownController.OnFinishListener() {
                @Override
                public void onFinished() {
                    if (!isAdded()) {
                        return;
                    }
                    resendButton.setTextColor(getResources().getColor(R.color.colorHighlight));
                }
            });
            if (sendAgain) {
                CountdownController.getInstance().startCountdown(new WeakReference<TextView>(resendButton),
                        getString(R.string.sending_code), getString(R.string.resend), "#99ff637e", 60, 1, false);
            } else {
                // A first request flips the flag, so the next request on this button counts as a
                // resend in the analytics below.
                resendButton.setTag(R.id.tag, true);
                CountdownController.getInstance().startCountdown(new WeakReference<TextView>(resendButton),
                        getString(R.string.sending_code), getString(R.string.send), "#99ff637e", 60, 1, false);
            }
        } else {
            sendAgain = (boolean) verifyCodeButton.getTag(R.id.tag);
            if (sendAgain) {
                CountdownController.getInstance().startCountdown(new WeakReference<TextView>(verifyCodeButton),
                        getString(R.string.sending_code), getString(R.string.resend), "#000000", 60, 1, false);
            } else {
                verifyCodeButton.setTag(R.id.tag, true);
                CountdownController.getInstance().startCountdown(new WeakReference<TextView>(verifyCodeButton),
                        getString(R.string.sending_code), getString(R.string.send), "#000000", 60, 1, false);
            }
        }

        String account = code + phone;
        setLoading(true);
        // Type 4 asks for a password-recovery code; every other type asks for a registration code.
        GetCodeType getCodeType = GetCodeType.REGISTER;
        if (requestType == 4) {
            getCodeType = GetCodeType.RETRIEVE_PWD;
        }
        final long startTime = System.currentTimeMillis();
        AccountSdk.requestCode(account, getCodeType, new RegisterCallback() {
            @Override
            public void onSuccess(String response) {
                FirehoseReporter.reportApiTimeDetail(LiveApplication.getInstance().getApplicationContext(), ServerHosts.accountCenterHost,
                        (int) (System.currentTimeMillis() - startTime), 200, "", "", false, "AccountSdkApi.getPhoneVerificationCode");
                if (requestType == 1) {
                    if (sendAgain) {
                        EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("c000_signup_view_resendcli").setValue("1"));
                    } else {
                        // On a first signup send the code screen is shown again, which clears any
                        // typed code and resets the resend flag to false.
                        showCodeSentState();
                        EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("c000_signup_view_sendcli").setValue("1"));
                    }
                } else if (requestType == 4) {
                    if (sendAgain) {
                        EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("c000_forgot_resend").setValue("1"));
                    } else {
                        EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("c000_forgot_send").setValue("1"));
                    }
                }
                if (!isAdded()) {
                    return;
                }
                // Later countdowns end on the "resend" label instead of "send".
                CountdownController.getInstance().setFinishText(LiveApplication.getInstance().getString(R.string.resend));
                ToastUtils.showToastRes(R.string.send_msg_success);
                setLoading(false);
            }

            @Override
            public void onFailure(int errorCode, String msg, Exception e) {
                FirehoseReporter.reportApiTimeDetail(LiveApplication.getInstance().getApplicationContext(), ServerHosts.accountCenterHost,
                        (int) (System.currentTimeMillis() - startTime), errorCode , "", msg, true, "AccountSdkApi.getPhoneVerificationCode");
                if (requestType == 1) {
                    if (sendAgain) {
                        EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("c000_signup_view_resendcli").setValue("0"));
                    } else {
                        EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("c000_signup_view_sendcli").setValue("0"));
                    }
                } else if (requestType == 4) {
                    if (sendAgain) {
                        EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("c000_forgot_resend").setValue("0"));
                    } else {
                        EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("c000_forgot_send").setValue("0"));
                    }
                }
                ErrorHandler.handleErrorCode(errorCode, msg);
                if (!isAdded()) {
                    return;
                }
                // Ends the countdown for the failed request and unlocks input so the user can try
                // again.
                CountdownController.getInstance().forceFinish();
                setLoading(false);
            }
        });
    }

    /**
     * Checks that both values are present, then asks the SDK to verify the code against the full
     * account. On success it moves, after 400 ms, to the set-password state for the same request
     * type.
     */
    private void verifyCode(String account, String verifyCode, final int requestType) {
        if (TextUtils.isEmpty(account)) {
            showErrorToast(R.string.error_phone_is_null);
            return;
        }
        if (TextUtils.isEmpty(verifyCode)) {
            showErrorToast(R.string.error_veryfy_code_is_null);
            return;
        }

        // Type 4 checks a recovery code, and any other type checks a registration code. Only type
        // 1 records the signup next-step event.
        GetCodeType getCodeType = GetCodeType.REGISTER;
        if (requestType == 4) {
            getCodeType = GetCodeType.RETRIEVE_PWD;
        } else if (requestType == 1) {
            EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("c000_signup_code_next"));
        }

        setLoading(true);
        final long startTime = System.currentTimeMillis();
        AccountSdk.verifyCode(account, verifyCode, getCodeType, new RegisterCallback() {
            @Override
            public void onSuccess(String response) {
                FirehoseReporter.reportApiTimeDetail(LiveApplication.getInstance().getApplicationContext(), ServerHosts.accountCenterHost,
                        (int) (System.currentTimeMillis() - startTime), 200, "", "", false, "AccountSdkApi.checkPhoneVerificationCode");
                if (requestType == 1) {
                    EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("a000_signup_code_next"));
                }
                ToastUtils.showToastRes(R.string.check_vervfy_code_success);

                if (!isAdded()) {
                    return;
                }
                setLoading(false);

                // The delay runs on a Handler that holds only a weak reference, so the state
                // change is skipped if the fragment has been collected by then.
                WeakHandler sendToSetPwdHandler = new WeakHandler(PhoneLoginFragment.this);
                sendToSetPwdHandler.sendEmptyMessageDelayed(requestType, 400);
            }

            @Override
            public void onFailure(int errorCode, String msg, Exception e) {
                FirehoseReporter.reportApiTimeDetail(LiveApplication.getInstance().getApplicationContext(), ServerHosts.accountCenterHost,
                        (int) (System.currentTimeMillis() - startTime), errorCode, "", msg, true, "AccountSdkApi.checkPhoneVerificationCode");
                if (requestType == 1) {
                    EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("u000_signup_code_next"));
                }
                ErrorHandler.handleErrorCode(errorCode, msg);
                if (!isAdded()) {
                    return;
                }
                setLoading(false);
            }
        });
    }

    /**
     * Checks in order: empty, then the length rule in TextHelper, then equality with the
     * confirmation field. A mismatch opens a dialog whose confirm button clears both fields.
     */
    private boolean validatePassword(String password, int requestType) {
        if (TextUtils.isEmpty(password)) {
            showErrorToast(R.string.error_password_is_null);
            return false;
        }

        if (!TextHelper.isPasswordLength(password)) {
            showErrorToast(R.string.error_invalid_password);
            return false;
        }

        if (!password.equals(confirmPasswordInput.getText().toString())) {
            final CustomDialog customDialog = new CustomDialog(getActivity());
            customDialog.show();
            customDialog.addTitleAndMessage((CharSequence) getResources().getString(R.string.notification),
                    (CharSequence) getResources().getString(R.string.confirm_password_error_tip));
            customDialog.setPositiveButton(getResources().getString(R.string.confirm), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    passwordInput.setText("");
                    confirmPasswordInput.setText("");
                }
            });

            customDialog.setNegativeVisibility(4);
            return false;
        }
        return true;
    }

    /**
     * Type 1 creates the account in the SDK, then registers the profile through LoginApi, and
     * RegisterResultListener finishes the flow. Type 4 sets the new password and logs in with it.
     * Any other type does nothing.
     */
    private void registerPhone(final String code, final String registerPhone, final String password, final int requestType) {
        if (requestType == 1) {
            setLoading(true);
            final long startTime = System.currentTimeMillis();
            AccountSdk.registerMobile(code + registerPhone, password, new RegisterCallback() {
                @Override
                public void onSuccess(String phoneIdentify) {
                    FirehoseReporter.reportApiTimeDetail(LiveApplication.getInstance().getApplicationContext(), ServerHosts.accountCenterHost,
                            (int) (System.currentTimeMillis() - startTime), 200, "", "", false, "AccountSdkApi.phoneRegister");
                    // Loading is not cleared here, because RegisterResultListener finishes the
                    // activity when it succeeds.
                    LoginApi.register(AccountType.MOBILE, "", "", Gender.getGender(2), "1990-01-01", "", new RegisterResultListener(PhoneLoginFragment.this, code, registerPhone));
                }

                @Override
                public void onFailure(int errorCode, String msg, Exception e) {
                    FirehoseReporter.reportApiTimeDetail(LiveApplication.getInstance().getApplicationContext(), ServerHosts.accountCenterHost,
                            (int) (System.currentTimeMillis() - startTime), errorCode, "", msg, true, "AccountSdkApi.phoneRegister");
                    EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("u000_signup_fail"));

                    ErrorHandler.handleErrorCode(errorCode, msg);
                    if (!isAdded()) {
                        return;
                    }
                    setLoading(false);
                    // Goes back from the set-password step through the normal back-button path,
                    // including its analytics.
                    backButton.performClick();
                }
            });
        } else if (requestType == 4) {
            setLoading(true);
            final long startTime = System.currentTimeMillis();
            AccountSdk.retrieveMobilePassword(code + registerPhone, password, new RegisterCallback() {
                @Override
                public void onSuccess(String user) {
                    FirehoseReporter.reportApiTimeSince(ServerHosts.accountCenterHost, startTime,
                            200, "", "", true, "AccountSdkApi.retrievePhonePassword");
                    EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("c000_password_next_succ"));
                    ToastUtils.showToastRes(R.string.reset_password_success);
                    if (!isAdded()) {
                        return;
                    }
                    // Logs in with the new password, so a reset ends signed in without another
                    // step.
                    performPhoneLogin(code, registerPhone, password);
                }

                @Override
                public void onFailure(int errorCode, String msg, Exception e) {
                    FirehoseReporter.reportApiTimeDetail(LiveApplication.getInstance().getApplicationContext(), ServerHosts.accountCenterHost,
                            (int) (System.currentTimeMillis() - startTime), errorCode, "", msg,
                            true, "AccountSdkApi.retrievePhonePassword");
                    EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("c000_password_next_fault"));

                    ErrorHandler.handleErrorCode(errorCode, msg);
                    if (!isAdded()) {
                        return;
                    }
                    setLoading(false);
                }
            });
        }
    }

    /**
     * Starts loading and hands off to performPhoneLogin. An empty password only shows a toast, and
     * loading never starts.
     */
    private void loginWithPhone(String code, String phone, String password) {
        EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("c000_login_phone_ent"));

        if (TextUtils.isEmpty(password)) {
            ErrorHandler.showToast(R.string.error_password_is_null);
            return;
        }

        setLoading(true);
        performPhoneLogin(code, phone, password);
    }

    /**
     * Logs in with the full account through AccountCenterApi. On success the country and number
     * are saved and LoginApi.login reports to this fragment's onAccountResult callbacks; on
     * failure the error is shown and forwarded.
     */
    private void performPhoneLogin(final String code, final String phone, String password) {
        loggingIn = true;
        final long startTime = System.currentTimeMillis();
        AccountCenterApi.loginWithPassword(code + phone, password, new RegisterLoginCallback() {
            @Override
            public void onSuccess(String phoneIdentify) {
                FirehoseReporter.reportApiTimeSince(ServerHosts.accountCenterHost, startTime,
                        200, "", "", false, "AccountSdkApi.loginPhone");
                LoginManager.getInstance().setAccountCountry(code);
                LoginManager.getInstance().setAccount(phone);
                LoginApi.login(AccountType.MOBILE, PhoneLoginFragment.this);
            }

            @Override
            public void onFailure(int errorCode, String msg, Exception e) {
                loggingIn = false;
                FirehoseReporter.reportApiTimeSince(ServerHosts.accountCenterHost, startTime,
                        errorCode, "", msg, true, "AccountSdkApi.loginPhone");
                FirehoseReporter.reportLoginMsg(1, "账号sdk登录手机失败，错误码:"+errorCode+",错误信息:"+msg);
                ChannelUtils.log("E", "FragmentLoginPhone", "sdkLogin_Fail:" + msg, e);
                // USER_NOT_FOUND is rewritten as INCORRECT_PASSWORD, so both ErrorHandler and the
                // outer listener treat an unknown number like a wrong password.
                if (msg.equals("USER_NOT_FOUND")) {
                    msg = "INCORRECT_PASSWORD";
                }
                ErrorHandler.handleErrorCode(errorCode, msg);
                if (isAdded()) {
                    setLoading(false);
                }
                if (loginListener != null) {
                    loginListener.onAccountResult(errorCode, msg, AccountType.MOBILE);
                }
            }
        });
    }

    public void setLoginListener(AccountResultListener listener) {
        this.loginListener = listener;
    }

    /**
     * Called with a failure from LoginApi.login. It clears both busy flags and the loading state,
     * then forwards the result.
     */
    @Override
    public void onAccountResult(int errorCode, String msg, AccountType type) {
        loggingIn = false;
        setLoading(false);
        if (loginListener != null) {
            loginListener.onAccountResult(errorCode, msg, type);
        }
    }

    /**
     * Login success: it only clears loggingIn and forwards the result. The loading state stays,
     * since the outer listener takes over from here.
     */
    @Override
    public void onAccountResultById(String response, String account, AccountType accountType) {
        EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("a000_login_phone_ent"));

        loggingIn = false;
        if (loginListener != null) {
            loginListener.onAccountResultById(response, account, accountType);
        }
    }

    /**
     * Stops the endless refresh cycle while the screen is not visible.
     */
    @Override
    public void onStop() {
        if (refreshAnimator != null) {
            refreshAnimator.cancel();
        }
        super.onStop();
    }

    /**
     * Ends the shared countdown, which would otherwise keep updating this screen's buttons, and
     * unregisters the SMS receiver. If a login is still in flight it asks the host, assumed to be
     * a LoginActivity, to show its own loading.
     */
    @Override
    public void onDestroy() {
        CountdownController.getInstance().forceFinish();
        if (loggingIn) {
            ((LoginActivity) getActivity()).showLoading(true);
        }
        unregisterSmsReceiver();
        super.onDestroy();
    }
    
    /**
     * Uses the request type as the permission request code, so onRequestPermissionsResult knows
     * which kind of code to request. The receiver is registered only once permission is granted.
     */
    private void requestCodeAfterPermission(String code, String phone, int requestType) {
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_SMS)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(getActivity(),
                    new String[]{Manifest.permission.READ_SMS}, requestType);
        } else {
            registerSmsReceiver();
            requestVerifyCode(code, phone, requestType);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request codes 1 and 4 can register the receiver, and only when the permission was
        // granted.
        if (requestCode == 4
                || requestCode == 1) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                registerSmsReceiver();
            }
        }
        // Asks for the code whatever the permission result was, so without SMS access the user
        // still gets a code to type in.
        requestVerifyCode(countryCodeText.getText().toString(),
                phoneInput.getText().toString(), requestCode);
    }

    private void registerSmsReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Telephony.Sms.Intents.SMS_RECEIVED_ACTION);
        // Registers for incoming SMS broadcasts with a high priority on the filter.
        intentFilter.setPriority(1000);

        smsReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Bundle bundle = intent.getExtras();
                Object[] pdus = (Object[]) bundle.get("pdus");
                // Each entry of the "pdus" extra is one raw message part. Every part is parsed and
                // matched on its own.
                for (Object pdu : pdus) {
                    SmsMessage sms = SmsMessage.createFromPdu((byte[]) pdu);
                    String content = sms.getMessageBody();  //获取短信内容
                    Matcher matcher = codePattern.matcher(content);
                    if (matcher.matches()) {
                        String verifyCode = matcher.group(1);
                        Object finishTag = registerButton.getTag(R.id.btn_finish);
                        // Codes are applied only in state 5, the code-entry step; messages that
                        // arrive at any other step are ignored.
                        if (finishTag == null || (int) finishTag != 5) {
                            continue;
                        }
                        Object tag = registerButton.getTag(R.id.tag_first);
                        // Signup codes go into verifyCodeView. Reset codes go into passwordInput,
                        // with the cursor placed after the last digit.
                        if (tag != null && (int) tag == 1) {
                            EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("a000_signup_code_succ"));
                            verifyCodeView.setVerifyCode(verifyCode);
                            hideKeyboard();
                        } else if (tag != null && (int) tag == 4) {
                            passwordInput.setText(verifyCode);
                            passwordInput.setSelection(verifyCode.length());
                        }
                    }
                }
            }
        };
        getContext().registerReceiver(smsReceiver, intentFilter);
    }

    /**
     * The null reset lets onDestroy call this safely whether or not a receiver was ever
     * registered.
     */
    private void unregisterSmsReceiver() {
        if (smsReceiver != null) {
            getContext().unregisterReceiver(smsReceiver);
            smsReceiver = null;
        }
    }

    /**
     * Always consumes the touch; only the root view uses this listener.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        return true;
    }

    /**
     * Completes signup after LoginApi.register. It holds the fragment weakly and keeps the country
     * and number to store once registration succeeds.
     */
    private static class RegisterResultListener implements AccountResultListener {
        private String code;
        private String phone;
        private WeakReference<PhoneLoginFragment> activityRef;

        RegisterResultListener(PhoneLoginFragment activity, String code, String phone) {
            this.code = code;
            this.phone = phone;
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onAccountResultById(String id, String token, AccountType accountType) {
            // The success events are recorded before the reference check, so they are logged even
            // if the fragment is gone.
            EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("a000_login_status_succ").setValue("5"));

            EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("a000_signup_success"));
            PhoneLoginFragment activity = activityRef.get();
            if (activity == null) {
                return;
            }

            // Saves the account details and the profile, then opens RegisterActivity from the
            // application context and finishes the host activity.
            LoginManager.getInstance().setAccountCountry(code);
            LoginManager.getInstance().setAccount(phone);
            LoginManager.getInstance().setAccountType(accountType);
            UserProfile.getInstance().saveToDisk();

            RegisterActivity.start(LiveApplication.getInstance());
            if(activity.getActivity()!=null) {
                activity.getActivity().finish();
            }
        }

        /**
         * Shows the error and records the failure. It does not change the fragment's loading
         * state.
         */
        @Override
        public void onAccountResult(int errorCode, String msg, AccountType accountType) {
            ErrorHandler.handleErrorCode(errorCode, msg);
            EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("u000_login_status_fault").setValue("5"));
        }
    }

    /**
     * Delivers the delayed state change for verifyCode. The message's what field holds the request
     * type, and the fragment is held weakly so a collected fragment is skipped.
     */
    private static class WeakHandler extends Handler {
        WeakReference<PhoneLoginFragment> activityRef;

        WeakHandler(PhoneLoginFragment phoneLoginFragment) {
            activityRef = new WeakReference<>(phoneLoginFragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            PhoneLoginFragment activity = activityRef.get();
            if (activity != null) {
                activity.showSetPasswordState(msg.what);
            }
        }
    }
}
