/*
 * A keyboard-style dialog for entering digits, with an optional length cap. The trimmed text is
 * offered to an InputListener on the Done action or the confirm icon, and the dialog closes only
 * when the listener accepts it. A layout listener estimates the on-screen keyboard height and
 * closes the dialog when the keyboard goes from shown to hidden. Tapping the surrounding content
 * hides the keyboard and closes the dialog too. keyboardHeight carries the last estimate between
 * layout passes and is reset on every dismiss.
 */
package com.cs.glive.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.cs.glive.R;

public class NumberInputDialog extends Dialog {
    private Context context;

    private InputMethodManager inputMethodManager;

    private EditText inputEdit;

    private InputListener listener;
    /**
     * Last measured keyboard height in pixels; 0 means no keyboard has been seen since the dialog
     * last closed.
     */
    private int keyboardHeight = 0;

    public NumberInputDialog(Context context, int maxLength) {

        super(context, R.style.InputDialog);

        this.context = context;

        setContentView(R.layout.dialog_num_input);
        inputMethodManager = (InputMethodManager) this.context.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputEdit = (EditText) findViewById(R.id.input_edit);
        inputEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        // A maxLength of 0 or less leaves the field without a length limit.
        if (maxLength > 0) {
            inputEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        }
        // CLEAR mode wipes the field's background drawable wherever it draws, so no underline or
        // box shows.
        inputEdit.getBackground().setColorFilter(android.support.v4.content.ContextCompat.getColor(getContext(), R.color.transparent), PorterDuff.Mode.CLEAR);
        inputEdit.setOnEditorActionListener(
                new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                        switch (actionId) {
                            // Done submits and consumes the action. If the listener rejects the
                            // text, the dialog stays open and the text is kept.
                            case EditorInfo.IME_ACTION_DONE:
                            case KeyEvent.KEYCODE_ENTER:
                                submit();
                                return true;
                            // Send closes the dialog without submitting and still returns false,
                            // so the action is not reported as handled.
                            case EditorInfo.IME_ACTION_SEND:
                                dismiss();
                                break;
                        }
                        return false;
                    }
                });

        inputEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                Log.d("My test", "onKey " + event.getCharacters());

                return false;
            }
        });

        ImageView confirmView = (ImageView) findViewById(R.id.input_confirm);
        confirmView.setColorFilter(Color.BLACK);
        if (confirmView != null) {
            confirmView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    submit();
                }
            });
        }
        View inputContent = findViewById(R.id.input_content);
        if (inputContent != null) {
            inputContent.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    // Keyboard height is estimated as the root view height minus the bottom of the
                    // visible window frame. Example: a root of 1920 and a visible bottom of 1100
                    // give 820, which is stored. When the frame grows back to 1920 the result is 0
                    // while 820 is stored, so the dialog closes.
                    Rect r = new Rect();
                    getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
                    int screenHeight = getWindow().getDecorView().getRootView().getHeight();
                    int keypadHeight = screenHeight - r.bottom;
                    // Requiring a positive previous height keeps the first layout, before the
                    // keyboard has appeared, from closing the dialog.
                    if (keypadHeight <= 0 && keyboardHeight > 0) {
                        dismiss();
                    }
                    keyboardHeight = keypadHeight;
                }
            });
            inputContent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the area around the field hides the keyboard before closing.
                    inputMethodManager.hideSoftInputFromWindow(inputEdit.getWindowToken(), 0);
                    dismiss();
                }
            });
        }
    }

    private void submit() {
        // Example: " 42 " reaches the listener as "42"; an empty field is passed as an empty
        // string.
        String input = inputEdit.getText().toString().trim();
        // With no listener, or when onInput returns false, nothing changes. On true the keyboard
        // is hidden, the field is cleared for the next use and the dialog closes.
        if (listener != null && listener.onInput(input)) {
            inputMethodManager.hideSoftInputFromWindow(inputEdit.getWindowToken(), 0);
            inputEdit.setText("");
            dismiss();
        }
    }

    public void setOnInputListener(InputListener listener) {
        this.listener = listener;
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Reset after every dismiss, whatever its cause, so the next show has no stale height that
        // could close it on its first layout.
        keyboardHeight = 0;
    }

    @Override
    public void show() {
        super.show();
    }

    /**
     * onInput returns true to accept the text and close the dialog, or false to keep it open.
     */
    public interface InputListener {
        boolean onInput(String input);
    }
}
