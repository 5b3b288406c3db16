/*
 * A themed dialog collects one line of comment text, checks it and hands it to a registered
 * listener, then clears the field and closes. Submission starts from the confirm button or from
 * the Done editor action, and both go through sendComment, which rejects blank text and text
 * flagged by SensitiveWordFilter with a toast. Taps on the outer area or the content area close
 * the dialog, and a layout listener closes it when the soft keyboard goes away. lastKeyboardHeight
 * is shared between that listener and dismiss, which zeroes it so a reopened dialog must see the
 * keyboard rise before a drop can close it again.
 */
package com.cs.glive.app.shortvideo.play.b;

import android.app.Dialog;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.support.v4.content.ContextCompat;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.cs.glive.R;
import com.cs.glive.common.stats.EventTracker;
import com.cs.glive.utils.ToastUtils;
import com.cs.glive.utils.sensitive.SensitiveWordFilter;

public class CommentInputDialog extends Dialog {

    private EditText inputEdit;
    private InputMethodManager inputMethodManager;
    private Context context;
    /**
     * Last measured gap in pixels between the root view height and the bottom of the visible
     * frame; a positive value means the keyboard was up.
     */
    private int lastKeyboardHeight = 0;
    private OnCommentSubmitListener listener;

    public CommentInputDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
        setContentView(R.layout.dialog_short_video_comment_input);
        inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

        inputEdit = (EditText) findViewById(R.id.et_ugc_play_input_edit);
        inputEdit.setInputType(InputType.TYPE_CLASS_TEXT);
        // 去掉EditText下方的横线
        inputEdit.getBackground().setColorFilter(ContextCompat.getColor(getContext(), R.color.transparent), PorterDuff.Mode.CLEAR);

        /**
         * 软键盘动作：完成/回车发送评论，发送动作关闭弹框
         */
        inputEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Done and the value of KEYCODE_ENTER both submit and consume the event; the Send
                // action only closes the dialog, and returns false so the event is not consumed.
                switch (actionId) {
                    case EditorInfo.IME_ACTION_DONE:
                    case KeyEvent.KEYCODE_ENTER:
                        sendComment();
                        return true;
                    case EditorInfo.IME_ACTION_SEND:
                        dismiss();
                        return false;
                    default:
                        break;
                }
                return false;
            }
        });

        /**
         * 软键盘按键事件，仅打印日志
         */
        inputEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Logs only; returning false leaves every key to the EditText's normal handling.
                Log.d("My test", "onKey " + event.getCharacters());
                return false;
            }
        });

        View confirmBtn = findViewById(R.id.iv_ugc_play_input_confirm);
        if (confirmBtn != null) {
            confirmBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendComment();
                    EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("c000_comment_send"));
                }
            });
        }

        View outSide = findViewById(R.id.rl_ugc_play_input_outside);
        if (outSide != null) {
            outSide.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v.getId() != R.id.rl_ugc_play_input_content) {
                        dismiss();
                    }
                }
            });
        }

        View inputLayout = findViewById(R.id.rl_ugc_play_input_content);
        if (inputLayout != null) {
            inputLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                           int oldLeft, int oldTop, int oldRight, int oldBottom) {

                    //判断窗口可见区域大小
                    Rect r = new Rect();
                    getWindow().getDecorView().getWindowVisibleDisplayFrame(r);

                    // 判断软键盘是否被收起，如果收起，消失输入框
                    int screenHeight = getWindow().getDecorView().getRootView().getHeight();
                    // Example: a root height of 1920 and a visible bottom of 1200 give 720, so the
                    // keyboard is shown; when it hides the bottom returns to 1920, the difference
                    // is 0, and because the previous value was above 0 the dialog closes.
                    int heightDifference = screenHeight - r.bottom;
                    if (heightDifference <= 0 && lastKeyboardHeight > 0) {
                        dismiss();
                    }
                    // Stored after the check so the next layout pass compares against this one.
                    lastKeyboardHeight = heightDifference;
                }
            });
            inputLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The keyboard is hidden explicitly before the dialog closes.
                    inputMethodManager.hideSoftInputFromWindow(inputEdit.getWindowToken(), 0);
                    dismiss();
                }
            });
        }
    }

    /**
     * The text is trimmed first, so input of only spaces counts as blank and gets the
     * blank-message toast. Flagged text returns early and keeps the typed text in the field;
     * otherwise the listener, if set, receives the trimmed string, then the keyboard is hidden,
     * the field emptied and the dialog closed.
     */
    private void sendComment() {
        String comment = inputEdit.getText().toString().trim();
        if (!TextUtils.isEmpty(comment)) {
            if (SensitiveWordFilter.getInstance().containsSensitiveWord(comment, 1)) {
                ToastUtils.showToastRes(R.string.contain_sensitive_words);
                return;
            }
            if (listener != null) {
                listener.onCommentSubmit(comment);
            }
            inputMethodManager.hideSoftInputFromWindow(inputEdit.getWindowToken(), 0);
            inputEdit.setText("");
            dismiss();
        } else {
            ToastUtils.showToastRes(R.string.live_blank_message_tips);
        }
        // Reached after a submit and after blank input, so the field is emptied in both of those
        // cases.
        inputEdit.setText(null);
    }

    public void setOnCommentSubmitListener(OnCommentSubmitListener l) {
        listener = l;
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Reset after closing so the next show starts from a no-keyboard state.
        lastKeyboardHeight = 0;
    }

    @Override
    public void show() {
        super.show();
    }

    public void clearInput() {
        if (inputEdit != null) {
            inputEdit.setText(null);
        }
    }

    /**
     * Receives the trimmed, non-empty comment that passed the sensitive word check.
     */
    public interface OnCommentSubmitListener {
        void onCommentSubmit(String comment);
    }
}
