/*
 * A change-password form for the account passed to setAccount. It has old, new and confirm fields,
 * each with a checkbox that toggles plain-text display. Submitting checks that all three are
 * filled and that new and confirm match, then calls AccountSdk.changeMobilePassword. While the
 * request runs, the button label is hidden; when the button's layout transition for that change
 * ends, a spinner fades in. Success closes the fragment the same way as the header button, and
 * failure hands the code to ErrorHandler.
 */
package com.cs.glive.activity.fragment;

import android.animation.Animator;
import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cs.glive.R;
import com.cs.glive.network.ErrorHandler;
import com.cs.glive.view.NormalHeadLayout;
import com.cs.glive.view.widget.LoadingDrawable;
import com.tortetix.liveaccountsdk.AccountSdk;
import com.tortetix.liveaccountsdk.register.callback.RegisterCallback;

public class ResetPasswordFragment extends Fragment implements View.OnClickListener, View.OnTouchListener, NormalHeadLayout.OnNormalHeadClickListener {

    private RelativeLayout registerButton;
    private TextView registerLabel;
    /**
     * Must be set through setAccount before the user submits; it is passed to the account SDK as
     * is.
     */
    private String account;
    private ProgressBar progressBar;
    /**
     * Read by the layout transition listener, so the spinner is revealed only while a request is
     * still pending.
     */
    private Boolean submitting = false;
    private LoadingDrawable spinnerDrawable;
    private ObjectAnimator fadeAnimator;
    private EditText oldPassword;
    private EditText newPassword;
    private EditText confirmPassword;
    private CheckBox oldPasswordToggle;
    private CheckBox newPasswordToggle;
    private CheckBox confirmPasswordToggle;

    public void setAccount(String account) {
        this.account = account;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_resetpassword, container, false);
        view.setOnTouchListener(this);

        ((NormalHeadLayout) view.findViewById(R.id.head_layout)).setNormalHeadOnClickListener(this);
        oldPassword = view.findViewById(R.id.et_old_password);
        newPassword = view.findViewById(R.id.et_new_password);
        confirmPassword = view.findViewById(R.id.et_new_password_confirm);

        oldPasswordToggle = view.findViewById(R.id.cb_old_password);
        oldPasswordToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checked shows the password as plain text, unchecked masks it. In both cases the
                // cursor is moved back to the end of the text after the display change.
                if (isChecked) {
                    oldPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    oldPassword.setSelection(oldPassword.getText().length());
                } else {
                    oldPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    oldPassword.setSelection(oldPassword.getText().length());
                }
            }
        });
        newPasswordToggle = view.findViewById(R.id.cb_new_password);
        newPasswordToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    newPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    newPassword.setSelection(newPassword.getText().length());
                } else {
                    newPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    newPassword.setSelection(newPassword.getText().length());
                }
            }
        });
        confirmPasswordToggle = view.findViewById(R.id.cb_new_password_confirm);
        confirmPasswordToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    confirmPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    confirmPassword.setSelection(confirmPassword.getText().length());
                } else {
                    confirmPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    confirmPassword.setSelection(confirmPassword.getText().length());
                }
            }
        });


        progressBar = view.findViewById(R.id.progressbar);

        // The custom drawable replaces the progress bar's indeterminate animation and is started
        // or stopped by hand, not by the bar's visibility.
        spinnerDrawable = new LoadingDrawable(getContext(), progressBar);
        progressBar.setIndeterminateDrawable(spinnerDrawable);
        spinnerDrawable.setAlpha(0xFF);
        spinnerDrawable.setSize(20.0);

        // Fades the progress bar from transparent to opaque over 200 ms. The spinner starts when
        // the fade begins, but only if the bar was made visible first.
        fadeAnimator = ObjectAnimator.ofFloat(progressBar, "alpha", 0f, 1f).setDuration(200);
        fadeAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                if (progressBar.getVisibility() == View.VISIBLE) {
                    spinnerDrawable.start();
                }
            }

            @Override
            public void onAnimationEnd(Animator animator) {
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });

        // Fades in the progress spinner once the button has finished changing its layout while submitting.
        LayoutTransition transition = new LayoutTransition();
        transition.addTransitionListener(new LayoutTransition.TransitionListener() {
            @Override
            public void startTransition(LayoutTransition layoutTransition, ViewGroup viewGroup, View view, int i) {

            }

            @Override
            public void endTransition(LayoutTransition layoutTransition, ViewGroup viewGroup, View view, int i) {
                // The check requires the transition on the register button, the
                // CHANGE_DISAPPEARING type caused by hiding the label, and a pending request.
                // Without the last check, a transition that ends after the response has arrived
                // would show the spinner again.
                if (view.getId() == R.id.btn_register && i == LayoutTransition.CHANGE_DISAPPEARING &&
                        submitting == true) {
                    progressBar.setVisibility(View.VISIBLE);
                    fadeAnimator.start();
                }
            }
        });

        registerButton = view.findViewById(R.id.btn_register);
        registerButton.setOnClickListener(this);
        registerButton.setLayoutTransition(transition);

        registerLabel = view.findViewById(R.id.tv_register);

        return view;
    }

    @Override
    public void onHeadClick(NormalHeadLayout.ClickIndex index) {
        // Hides the soft keyboard through the decor view's window token. The decor view can be
        // null, in which case the keyboard step is skipped.
        View view = getActivity().getWindow().peekDecorView();
        if (view != null) {
            InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(view.getWindowToken(),0);
        }
        // Removes this fragment with a slide-out animation whichever header button was pressed;
        // the index is ignored.
        getFragmentManager().beginTransaction().setCustomAnimations(R.anim.anim_slice_in_right, R.anim.anim_slice_out_right).remove(this).commit();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_register) {

            // double-check to make sure no empty is submitted
            if (TextUtils.isEmpty(oldPassword.getText()) || TextUtils.isEmpty(newPassword.getText()) || TextUtils.isEmpty(confirmPassword.getText())) {
                ErrorHandler.showToast(R.string.error_password_is_null);
                return;
            }

            // Exact string comparison, so any difference in spacing or letter case counts as a
            // mismatch.
            if (!newPassword.getText().toString().equals(confirmPassword.getText().toString())) {
                ErrorHandler.showToast(R.string.error_reset_password_confirm);
                return;
            }

            // Disables the inputs and the button before the request starts, so a second submit
            // cannot be sent while one is pending.
            setSubmitting(true);

            AccountSdk.changeMobilePassword(account, oldPassword.getText().toString(), newPassword.getText().toString(), new RegisterCallback() {
                @Override
                public void onSuccess(String userId) {
                    setSubmitting(false);
                    ErrorHandler.showToast(R.string.reset_password_success);
                    // Closes the form through the same path as the header button, which also hides
                    // the keyboard.
                    onHeadClick(NormalHeadLayout.ClickIndex.LEFT);
                }

                @Override
                public void onFailure(int errorCode, String errorMessage, Exception e) {
                    setSubmitting(false);
                    ErrorHandler.handleErrorCode(errorCode, errorMessage);
                }
            });
        }
    }

    /**
     * Passing true only hides the label and disables the inputs; the spinner appears later through
     * the layout transition. Passing false stops the spinner, cancels a fade in progress, hides
     * the bar (INVISIBLE, so its space is kept) and re-enables everything.
     */
    public void setSubmitting(boolean submitting) {
        this.submitting = submitting;
        if (submitting) {
            registerLabel.setVisibility(View.GONE);
            oldPassword.setEnabled(false);
            newPassword.setEnabled(false);
            confirmPassword.setEnabled(false);
            registerButton.setEnabled(false);
        } else {
            spinnerDrawable.stop();
            fadeAnimator.cancel();
            progressBar.setVisibility(View.INVISIBLE);
            registerLabel.setVisibility(View.VISIBLE);
            oldPassword.setEnabled(true);
            newPassword.setEnabled(true);
            confirmPassword.setEnabled(true);
            registerButton.setEnabled(true);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Consumes every touch that reaches the root view, so taps on empty areas of the form are
        // not passed on to views behind it.
        return true;
    }
}
