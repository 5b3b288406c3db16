/*
 * Dialog in which the user picks or writes a wish message to go with a gift. showDialog stores the
 * source in the arguments and logs an event. setupViews wires the views and input filters, then
 * onAfterInit loads the first enabled gift from GiftListManager, or dismisses when there is none.
 * The random button fills in preset wishes, the edit button opens the keyboard for free typing,
 * and send hands the gift to the host activity if it implements OnGiftSendListener. The host can
 * then read the text with getMessage and toggle setLoading.
 */
package com.cs.glive.app.act.anniversary;

import android.app.Dialog;
import android.app.FragmentManager;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cs.glive.LiveApplication;
import com.cs.glive.R;
import com.cs.glive.app.live.bean.GiftInfo;
import com.cs.glive.common.stats.EventTracker;
import com.cs.glive.dialog.base.BaseDialogFragment;
import com.cs.glive.manager.GiftListManager;
import com.cs.glive.utils.ImageLoader;
import com.cs.glive.utils.SystemHelper;
import com.cs.glive.utils.TextLengthFilter;
import com.cs.glive.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class AnniversaryGiftDialog extends BaseDialogFragment implements View.OnClickListener {

    private TextView sendButton;

    private EditText messageInput;

    private ProgressBar progressBar;

    private TextView countText;

    private ImageView giftImage;

    private ImageView avatarImage;

    private TextView priceText;

    private TextView titleText;

    private InputMethodManager inputMethodManager;

    /**
     * Holds the GiftInfo passed to onGiftSend; it stays null until onAfterInit runs.
     */
    private GiftInfo user;

    /**
     * Read from the "from" argument and reported with the analytics events; it stays 0 when there
     * are no arguments.
     */
    private int fromSource;

    /**
     * True while the input shows a preset wish, so the next edit click clears it. It becomes false
     * once the user starts typing their own text.
     */
    private boolean clearOnEdit = true;

    /**
     * Shows the dialog under a fixed tag and logs the edit event with the source as its value. It
     * returns the dialog so the caller can later use setLoading or getMessage.
     */
    public static AnniversaryGiftDialog showDialog(FragmentManager fm, int fromSource) {
        AnniversaryGiftDialog dialog = new AnniversaryGiftDialog();
        Bundle args = new Bundle();
        args.putInt("from", fromSource);
        dialog.setArguments(args);
        dialog.show(fm, "AnniversaryGiftDialogFragment");
        EventTracker.getCenter().track(new EventTracker.AnalyticsEvent("f000_weekly_gift_edit").setValue(fromSource + ""));
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The theme depends on isValidState(): the landscape style when it is true, the bottom
        // dialog style otherwise.
        return createDialog(R.layout.dialog_anniversary_gift, new DialogConfig()
                .setTheme(isValidState() ? R.style.CustomDialog_Landscape : R.style.CustomBottomDialog)
                .setCancelOnTouchOutside(true).setGravity(Gravity.CENTER).setWidth(WindowManager.LayoutParams.MATCH_PARENT)
                .setHeight(WindowManager.LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void setupViews() {
        inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

        findView(R.id.anniversary_close_img).setOnClickListener(this);
        findView(R.id.anniversary_gift_random_btn).setOnClickListener(this);
        findView(R.id.anniversary_gift_edit_btn).setOnClickListener(this);

        titleText = (TextView) findView(R.id.anniversary_gift_title);

        sendButton = (TextView) findView(R.id.anniversary_gift_send_btn);
        sendButton.setOnClickListener(this);

        countText = (TextView) findView(R.id.anniversary_count_text);

        progressBar = (ProgressBar) findView(R.id.anniversary_progress_bar);

        giftImage = (ImageView) findView(R.id.anniversary_gift_img);
        avatarImage = (ImageView) findView(R.id.anniversary_user_headpic);
        priceText = (TextView) findView(R.id.anniversary_gift_price_text);

        messageInput = (EditText) findView(R.id.anniversary_edit_text);
        // Starts unfocusable so taps only show the text; the edit button makes it editable.
        messageInput.setFocusable(false);
        messageInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
        // The limit of 60 matches the "/60" shown by the counter.
        InputFilter[] filters = {new TextLengthFilter(60), newlineFilter};
        messageInput.setFilters(filters);
        // Swallow the enter key so no line break is typed
        messageInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // An IME Done action can arrive with a null event, in which case it returns false
                // so the default action still runs.
                if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    return true;
                }
                return false;
            }
        });
        messageInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The shown count is the string length plus TextLengthFilter.getExtraLength. For
                // example, "abc" with no extra length reads 3/60.
                int len = s.toString().length() + TextLengthFilter.getExtraLength(s.toString());
                countText.setText(len + "/60");
                // Move the cursor to the end without re-triggering this watcher
                messageInput.removeTextChangedListener(this);
                messageInput.setSelection(s.length());
                messageInput.addTextChangedListener(this);
            }
        });
    }

    // Drops a lone newline typed into the message
    private InputFilter newlineFilter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // Only a source that is exactly "\n" is emptied; a pasted block that contains newlines
            // is returned unchanged.
            if (source.toString().contentEquals("\n")) {
                return source.toString().replaceAll("\n", "");
            }
            return source;
        }
    };

    @Override
    public void onAfterInit() {

        // With no enabled gift there is nothing to send, so the dialog closes before any view is
        // filled.
        if (GiftListManager.getInstance().getFirstEnabledGift() == null) {
            dismiss();
            return;
        }
        if (getArguments() != null) {
            fromSource = getArguments().getInt("from");
        }
        user = GiftListManager.getInstance().getFirstEnabledGift();
        titleText.setText(user.getGiftName());
        ImageLoader.loadImage(getActivity(), user.getImgUrl(), giftImage);
        ImageLoader.loadCroppedImage(getActivity(), com.cs.glive.common.level.UserProfile.getInstance().getAvatarUrl(), R.drawable.circle_avatar_default,
                avatarImage);
        // The price string is a format resource rendered as HTML, so any markup in it styles the
        // price.
        priceText.setText(Html.fromHtml(String.format(getString(R.string.anniversary_gift_price_tips), user.getGiftPrice())));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.anniversary_close_img:
            hideKeyboard();
            dismiss();
            break;
        case R.id.anniversary_gift_random_btn:
            // Resets clearOnEdit so the next edit click wipes this preset wish, hides the counter
            // and locks the input again.
            clearOnEdit = true;
            countText.setVisibility(View.GONE);
            messageInput.setFocusable(false);
            messageInput.setText(nextWish());
            EventTracker.getCenter().track(new EventTracker.AnalyticsEvent("c000_weekly_gift_edit_radom").setValue("" + fromSource));
            break;
        case R.id.anniversary_gift_edit_btn:
            // Clears the field only while a preset wish is showing, so text the user typed
            // survives repeated edit clicks.
            if (clearOnEdit) messageInput.setText("");
            clearOnEdit = false;
            countText.setVisibility(View.VISIBLE);
            // Both flags are set because the earlier setFocusable(false) also cleared
            // focusable-in-touch-mode.
            messageInput.setFocusableInTouchMode(true);
            messageInput.setFocusable(true);
            messageInput.requestFocus();
            showKeyboard();
            EventTracker.getCenter().track(new EventTracker.AnalyticsEvent("c000_weekly_gift_edit_self"));
            break;
        case R.id.anniversary_gift_send_btn:
            // A blank or whitespace-only message is rejected with a toast, and the dialog stays
            // open.
            if (TextUtils.isEmpty(messageInput.getText().toString().trim())) {
                ToastUtils.showToastRes(R.string.live_blank_message_tips);
                return;
            }
            hideKeyboard();
            // The dialog neither sends nor dismisses itself; the host activity handles the gift.
            if (getActivity() instanceof OnGiftSendListener) {
                ((OnGiftSendListener) getActivity()).onGiftSend(user);
            }
            break;
        }
    }

    /**
     * While loading, the send button ignores clicks, so a second send cannot start until loading
     * is turned off.
     */
    public void setLoading(boolean isLoading) {
        if (isLoading) {
            progressBar.setVisibility(View.VISIBLE);
            sendButton.setClickable(false);
        } else {
            progressBar.setVisibility(View.GONE);
            sendButton.setClickable(true);
        }
    }

    @Override
    public void dismiss() {
        // Does nothing when the host activity is not alive; otherwise it hides the keyboard before
        // dismissing.
        if (!SystemHelper.isActivityAlive(getActivity())) {
            return;
        }
        hideKeyboard();
        super.dismiss();
    }

    /**
     * Static, so the rotation continues across dialog instances for the life of the process.
     */
    private static int wishIndex = 0;

    /**
     * Built lazily on first use and then kept, so it holds the strings of whichever language was
     * active at that moment.
     */
    private static List<String> wishes = null;

    // Cycles through the preset wishes
    private static String nextWish() {
        if (null == wishes) {
            wishes = new ArrayList<String>();
            wishes.add(LiveApplication.getInstance().getString(R.string.anniversary_gift_wish1));
            wishes.add(LiveApplication.getInstance().getString(R.string.anniversary_gift_wish2));
            wishes.add(LiveApplication.getInstance().getString(R.string.anniversary_gift_wish3));
            wishes.add(LiveApplication.getInstance().getString(R.string.anniversary_gift_wish4));
            wishes.add(LiveApplication.getInstance().getString(R.string.anniversary_gift_wish5));
            wishes.add(LiveApplication.getInstance().getString(R.string.anniversary_gift_wish6));
            wishes.add(LiveApplication.getInstance().getString(R.string.anniversary_gift_wish7));
            wishes.add(LiveApplication.getInstance().getString(R.string.anniversary_gift_wish8));
        }
        // Post-increment then modulo: index 0 gives the first wish, index 8 gives 8 % 8 = 0 (the
        // first wish again), and index 9 gives the second.
        return wishes.get(wishIndex++ % wishes.size());
    }

    public void showKeyboard() {
        if (inputMethodManager != null && messageInput != null) {
            messageInput.requestFocus();
            // SHOW_FORCED opens the keyboard even though the field was never touched.
            inputMethodManager.showSoftInput(messageInput, InputMethodManager.SHOW_FORCED);
        }
    }

    public void hideKeyboard() {
        // inputMethodManager is assigned in setupViews before messageInput, so a non-null manager
        // means messageInput is set as well.
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(messageInput.getWindowToken(), 0);
        }
    }

    /**
     * Returns the raw, untrimmed text, or an empty string if the views are not yet set up.
     */
    public String getMessage() {
        if (messageInput == null) {
            return "";
        }
        return messageInput.getText().toString();
    }

    /**
     * Implemented by the host activity to receive the gift when send is pressed.
     */
    public interface OnGiftSendListener {
        public void onGiftSend(GiftInfo gift);
    }

}
