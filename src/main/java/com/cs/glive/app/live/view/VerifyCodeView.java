/*
 * Joins four single-character EditTexts into one verification-code input. Typing a character moves
 * focus to the next box and delete steps back. Filling the fourth box calls the
 * OnCodeCompleteListener, unless the code came from setVerifyCode. A box that gains focus disables
 * all the others, and focusAndShowKeyboard re-enables its target first, so input goes only to the
 * focused box. getVerifyCode joins the four texts in order.
 */
package com.cs.glive.app.live.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cs.glive.R;

import java.util.ArrayList;
import java.util.List;

public class VerifyCodeView extends LinearLayout {

    private EditText firstCode;
    private EditText secondCode;
    private EditText thirdCode;
    private EditText fourthCode;

    /**
     * List order defines navigation: indexOf+1 is the next box and indexOf-1 the previous one.
     */
    private List<EditText> codeViews;

    private OnCodeCompleteListener completeListener;

    // Set while the code is filled in programmatically, so the completion callback is skipped once
    private boolean suppressAutoAdvance;

    public VerifyCodeView(Context context) {
        super(context);
        initViews(context);
    }

    public VerifyCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public VerifyCodeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_verify_code, this);
        firstCode = (EditText) findViewById(R.id.et_code1);
        secondCode = (EditText) findViewById(R.id.et_code2);
        thirdCode = (EditText) findViewById(R.id.et_code3);
        fourthCode = (EditText) findViewById(R.id.et_code4);
        codeViews = new ArrayList<>();
        codeViews.add(firstCode);
        codeViews.add(secondCode);
        codeViews.add(thirdCode);
        codeViews.add(fourthCode);
        focusAndShowKeyboard(firstCode);
        // Each box gets the same four listeners. The final parameter in bindEditText lets each
        // listener know which box it serves.
        for (int i = 0, size = codeViews.size(); i < size; i++) {
            bindEditText(codeViews.get(i));
        }
    }

    private void bindEditText(final EditText editText) {
        editText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Disabling the other boxes stops taps from jumping to an arbitrary box, so focus
                // moves only through moveToNext and the back-step handlers.
                if (hasFocus) {
                    for (EditText editText : codeViews) {
                        if (editText != v) {
                            editText.setEnabled(false);
                        }
                    }
                }
            }
        });
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Length 1 means the box just received its character, so focus advances. Length 2
                // means a character was typed into a filled box: with "3" present, typing "7"
                // gives "37". Deleting the last character leaves "3" and re-enters this watcher
                // with length 1, which then advances.
                if (s.length() == 1) {
                    moveToNext(editText);
                } else if (s.length() == 2) {
                    s.delete(s.length() - 1, s.length());
                }
            }
        });
        editText.setOnKeyListener(new OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Delete in any box but the first clears that box and focuses the previous one.
                // Returning false still lets the EditText process the key itself.
                if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN
                        && v != firstCode) {
                    ((EditText) v).setText("");
                    focusAndShowKeyboard(codeViews.get(codeViews.indexOf(v) - 1));
                }
                return false;
            }
        });
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Next or Enter behaves like typing a character, so on the fourth box it ends in
                // the completion check.
                if (actionId == EditorInfo.IME_ACTION_NEXT || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    moveToNext(editText);
                    return true;
                } else if (actionId == EditorInfo.IME_ACTION_PREVIOUS || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    // Previous steps back one box but does nothing on the first box, whose index
                    // minus one would be -1.
                    if (v != firstCode) {
                        focusAndShowKeyboard(codeViews.get(codeViews.indexOf(v) - 1));
                    }
                    return true;
                }
                return false;
            }
        });
    }

    private void moveToNext(EditText currentView) {
        // The fourth box has no successor, so completion is decided here. The suppress flag is
        // cleared by the first completion attempt it blocks.
        if (currentView != fourthCode) {
            focusAndShowKeyboard(codeViews.get(codeViews.indexOf(currentView) + 1));
        } else {
            if (suppressAutoAdvance) {
                suppressAutoAdvance = false;
            } else if (completeListener != null) {
                completeListener.onCodeComplete();
            }
        }
    }

    private void focusAndShowKeyboard(View editText) {
        editText.setEnabled(true);
        editText.setFocusable(true);
        editText.requestFocus();
        InputMethodManager manager = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.showSoftInput(editText, 5);
    }

    public void setVerifyCode(String code) {
        // The flag is set before the length check, so for a rejected code it stays set until the
        // fourth box next reaches moveToNext.
        suppressAutoAdvance = true;
        // Only a code of exactly four characters is spread over the boxes. Each setText fires the
        // text watcher, so focus walks box by box to the fourth, where the flag swallows the
        // completion callback.
        if (!TextUtils.isEmpty(code) && code.length() == 4) {
            firstCode.setText(String.valueOf(code.charAt(0)));
            secondCode.setText(String.valueOf(code.charAt(1)));
            thirdCode.setText(String.valueOf(code.charAt(2)));
            fourthCode.setText(String.valueOf(code.charAt(3)));
        }
    }

    /**
     * Clearing fires each watcher with length 0, which does nothing, so focus is moved back to the
     * first box explicitly.
     */
    public void clearCode() {
        firstCode.setText("");
        secondCode.setText("");
        thirdCode.setText("");
        fourthCode.setText("");
        focusAndShowKeyboard(firstCode);
    }

    /**
     * Empty boxes add nothing, so a partial entry returns fewer than four characters.
     */
    public String getVerifyCode() {
        return firstCode.getText().toString() + secondCode.getText().toString() + thirdCode.getText().toString() + fourthCode.getText().toString();
    }

    public void setListener(OnCodeCompleteListener listener) {
        this.completeListener = listener;
    }

    public interface OnCodeCompleteListener {
        void onCodeComplete();
    }
}
