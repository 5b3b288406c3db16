/*
 * Text entry panel for a sticker, built from child views in its XML layout. After inflation it
 * finds the edit field, confirm button and length counter, then sets up the keyboard service, a
 * length filter and the listeners, in that order because each step uses the views already found.
 * Pressing Done or the confirm button runs confirmInput, which hides the keyboard and gives the
 * listener the text with sensitive words masked. showInput fills the field and opens the keyboard,
 * and hideKeyboard closes it; both need inflation to have finished.
 */
package com.cs.glive.view;

import android.content.Context;
import android.graphics.PorterDuff;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cs.glive.R;
import com.cs.glive.common.stats.EventTracker;
import com.cs.glive.utils.TextLengthFilter;
import com.cs.glive.utils.sensitive.SensitiveWordFilter;

public class StickerInputLayout extends RelativeLayout {

    private InputMethodManager inputMethodManager;
    private EditText inputEdit;
    private ImageView confirmButton;
    private TextView lengthText;
    private OnConfirmListener confirmListener;
    /**
     * Kept to look up the placeholder string in setTextData.
     */
    private Context context;

    public StickerInputLayout(Context context) {
        this(context, null);
    }

    public StickerInputLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StickerInputLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context=context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setupViews();
    }

    private void setupViews() {
        findViews();
        setupInputView();
        setupListeners();
    }

    private void setupInputView() {
        inputMethodManager = (InputMethodManager) inputEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputEdit.setInputType(InputType.TYPE_CLASS_TEXT);
        // CLEAR mode erases whatever the EditText background would paint, so the field shows no
        // underline or box.
        inputEdit.getBackground().setColorFilter(ContextCompat.getColor(getContext(), R.color.transparent), PorterDuff.Mode.CLEAR);
    }
    private void setupListeners()
    {
        inputEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Done, or an action id equal to KEYCODE_ENTER, confirms and consumes the event;
                // send and all other actions return false so the editor's default handling runs.
                switch (actionId) {
                    case EditorInfo.IME_ACTION_DONE:
                    case KeyEvent.KEYCODE_ENTER:
                        confirmInput();
                        return true;
                    case EditorInfo.IME_ACTION_SEND:
                        return false;
                }
                return false;
            }
        });
        inputEdit.setOnKeyListener(new OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                return false;
            }
        });
        // The counter adds getExtraLength to the character count, so its number can exceed the
        // plain string length.
        InputFilter[] filters={new TextLengthFilter(20)};
        inputEdit.setFilters(filters);
        inputEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit, including setText from code, so for example 5 characters
                // with no extra length shows 5/20.
                int length = s.toString().length()+TextLengthFilter.getExtraLength(s.toString());
                lengthText.setText(length + "/20");
            }
        });
        confirmButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmInput();
            }
        });
    }

    private void findViews() {
        inputEdit = (EditText) findViewById(R.id.et_input_sticker);
        confirmButton = (ImageView) findViewById(R.id.sticker_confirm);
        lengthText=(TextView)findViewById(R.id.sticker_text_length);
    }

    private void confirmInput() {
        hideKeyboard();
        // Without a listener, nothing is filtered, sent or tracked, though the keyboard is still
        // hidden.
        if (confirmListener != null) {
            // Sensitive words become "*" before the text leaves this view, and the analytics event
            // is logged only after the listener returns.
            String text= SensitiveWordFilter.getInstance().replaceSensitiveWords(inputEdit.getText().toString(), 1,"*");
            confirmListener.onConfirm(text);
            EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("a000_stickers_edit"));
        }
    }

    /**
     * Null is ignored. Text equal to the placeholder string becomes the hint and the field is
     * emptied, so the counter reads 0/20; any other text is shown with the cursor at its end.
     */
    public void setTextData(String data) {
        if (data!=null) {
            if (context.getResources().getString(R.string.input_sticker_text).equals(data)) {
                inputEdit.setHint(context.getResources().getString(R.string.input_sticker_text));
                inputEdit.setText("");
                lengthText.setText(inputEdit.getText().toString().length()+"/20");
            } else {
                inputEdit.setText(data);
                inputEdit.setSelection(data.length());
                lengthText.setText(data.toString().length()+TextLengthFilter.getExtraLength(data.toString())+"/20");
            }
        }

    }

    public void showInput(String text) {
        setTextData(text);
        // The field takes focus before the keyboard is requested, so input goes to it.
        inputEdit.requestFocus();
        inputMethodManager.showSoftInput(inputEdit, InputMethodManager.SHOW_FORCED);
    }

    public void hideKeyboard() {
        inputMethodManager.hideSoftInputFromWindow(inputEdit.getWindowToken(), 0);
    }

    public void setConfirmListener(OnConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    public interface OnConfirmListener {
        void onConfirm(String text);
    }
}
