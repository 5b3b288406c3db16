/*
 * Provides a live room's chat input bar: an EditText, a send button, and a toggle that switches
 * between plain chat and barrage messages with a type chooser. The send button and the Done/Enter
 * actions copy the trimmed text into pendingText and call sendMessage. sendMessage rejects blank
 * text, checks props or coins in barrage mode, and passes the text to dispatchMessage, which
 * forwards it to the InputTextCallback and clears the field. updateInputFilter sets the length
 * limit for the current mode and re-runs after each change. The host must set the callback, the
 * live type and the LiveCommonPresenter before use.
 */
package com.cs.glive.app.live.view;

import android.content.Context;
import android.graphics.PorterDuff;
import android.support.v4.content.ContextCompat;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.cs.glive.R;
import com.cs.glive.api.CoinApi;
import com.cs.glive.app.barrage.BarrageTypeManager;
import com.cs.glive.app.barrage.view.BarrageChooserLayout;
import com.cs.glive.app.live.LiveCommonPresenter;
import com.cs.glive.app.live.LiveCommonPresenter.LiveType;
import com.cs.glive.common.level.UserProfile;
import com.cs.glive.common.stats.EventTracker;
import com.cs.glive.manager.ItemCacheManager;
import com.cs.glive.utils.ToastUtils;

import java.util.Map;

/**
 * Implements CoinApi.BalanceCallback so the balance request made when barrage mode is switched on
 * reports back here.
 */
public class InputTextLayout extends RelativeLayout implements CoinApi.BalanceCallback {

    private Context context;

    private static final String LOG_TAG = "InputTextLayout";

    private InputMethodManager inputMethodManager;
    private EditText inputEdit;
    private ToggleButton danmuToggle;
    private BarrageChooserLayout barrageChooser;
    private ImageView confirmButton;
    private InputTextCallback inputCallback;
    private OnBackPressListener backPressListener;
    /**
     * True while the barrage toggle is checked; it selects both the length limit and the send
     * path.
     */
    private boolean barrageMode;
    /**
     * Used only for send tracking; barrage tracking reads the presenter's liveType instead, so
     * both must be set.
     */
    private LiveType liveType;
    private LiveCommonPresenter commonPresenter;
    /**
     * Trimmed text waiting for sendMessage; reset to empty after each dispatch.
     */
    private String pendingText = "";
    /**
     * The last mention set by setAtText; while the field still contains it, the barrage limit
     * grows by its length.
     */
    private String atText = "";

    public InputTextLayout(Context context) {
        this(context, null);
    }

    public InputTextLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public InputTextLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }

    private void initViews() {
        // setOnClickListener marks a view clickable even with a null listener, so taps on the
        // input area are consumed here instead of reaching the views behind it.
        findViewById(R.id.input_layout).setOnClickListener(null);
        inputEdit = (EditText) findViewById(R.id.et_input_message);

        inputEdit.setInputType(InputType.TYPE_CLASS_TEXT);
        // CLEAR mode erases whatever the background drawable draws, leaving the field with no
        // visible background of its own.
        inputEdit.getBackground().setColorFilter(ContextCompat.getColor(getContext(), R.color.transparent), PorterDuff.Mode.CLEAR);
        confirmButton = (ImageView) findViewById(R.id.confirm_btn);

        inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);


        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both the button and Done/Enter trim first, so whitespace-only input reaches
                // sendMessage as empty and shows the blank-message toast.
                pendingText = inputEdit.getText().toString().trim();
                sendMessage();

                if (liveType == LiveType.PUBLISHER) {
                    EventTracker.getEventCenter().track(new EventTracker.AnalyticsEvent("c000_live_enter_send"));
                } else if (liveType == LiveType.PLAYER) {
                    EventTracker.getEventCenter().track(new EventTracker.AnalyticsEvent("c000_room_enter_send"));
                }
            }
        });

        inputEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only Done and the enter code are consumed; every other action returns false, so
                // default handling runs.
                switch (actionId) {
                    case EditorInfo.IME_ACTION_DONE:
                    // the enter key code is also accepted as an action id
                    case KeyEvent.KEYCODE_ENTER:
                        pendingText = inputEdit.getText().toString().trim();
                        sendMessage();
                        return true;
                    case EditorInfo.IME_ACTION_SEND:
                        break;
                    case EditorInfo.IME_ACTION_GO:
                        break;
                    case EditorInfo.IME_ACTION_NEXT:
                        break;
                    case EditorInfo.IME_ACTION_NONE:
                        break;
                    case EditorInfo.IME_ACTION_PREVIOUS:
                        break;
                    case EditorInfo.IME_ACTION_SEARCH:
                        break;
                    case EditorInfo.IME_ACTION_UNSPECIFIED:
                    default:
                        return false;
                }
                return false;
            }
        });


        // Returns false for every key, so key events pass through unchanged.
        inputEdit.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                return false;
            }
        });

        danmuToggle = (ToggleButton) findViewById(R.id.danmu_toggle_button);
        // This listener reads barrageChooser, which is looked up further down; that works because
        // the listener does not fire while initViews runs.
        danmuToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    barrageMode = true;
                    // Each switch-on requests the balance so that onBalanceLoaded updates the coin
                    // count that sendMessage checks.
                    CoinApi.getBalance("", InputTextLayout.this);
                    danmuToggle.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.ic_live_barrage_on));
                    findViewById(R.id.input_text_image).setVisibility(GONE);
                    barrageChooser.setVisibility(VISIBLE);
                    // The chooser starts at type 0 on every switch-on.
                    barrageChooser.setChosen(0);
                    if (commonPresenter.liveType == LiveType.PLAYER) {
                        EventTracker.getEventCenter().track(new EventTracker.AnalyticsEvent("c000_room_barrage_open"));
                    } else {
                        EventTracker.getEventCenter().track(new EventTracker.AnalyticsEvent("c000_live_barrage_open"));
                    }
                } else {
                    // Switching off restores the plain chat hint and hides the chooser.
                    barrageMode = false;
                    setHintText(context.getString(R.string.live_chat_say_something));
                    danmuToggle.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.ic_live_barrage_off));
                    findViewById(R.id.input_text_image).setVisibility(VISIBLE);
                    barrageChooser.setVisibility(GONE);
                }
                // Runs in both directions: switching on with 30 characters typed cuts the text to
                // 20, and switching off raises the limit to 200.
                updateInputFilter();
            }
        });
        // With no barrage types configured, the toggle is hidden and barrage mode cannot be
        // entered.
        if (BarrageTypeManager.getInstance().getTypeConfigs().isEmpty()) {
            danmuToggle.setVisibility(GONE);
        }

        barrageChooser = (BarrageChooserLayout) findViewById(R.id.danmu_choose_layout);
        barrageChooser.setChoseCallback(new BarrageChooserLayout.BarrageTypeChooseListener() {
            @Override
            public void onBarrageTypeChosen(int type) {
                // 0: simple, 1: advanced, 2: level twenty barrage
                switch (type) {
                    case 0:
                        // Each hint shows the value getTypeCount returns for that type, and
                        // sendMessage compares the same value against the coin balance.
                        setHintText(String.format(context.getString(R.string.danmu_type_simple), "" + BarrageTypeManager.getInstance().getTypeCount(0)));
                        break;
                    case 1:
                        setHintText(String.format(context.getString(R.string.danmu_type_advanced), "" + BarrageTypeManager.getInstance().getTypeCount(1)));
                        if (commonPresenter.liveType == LiveType.PLAYER) {
                            EventTracker.getEventCenter().track(new EventTracker.AnalyticsEvent("c000_room_barrage_high_cli"));
                        } else {
                            EventTracker.getEventCenter().track(new EventTracker.AnalyticsEvent("c000_live_barrage_high_cli"));
                        }
                        break;
                    case 2:
                        setHintText(String.format(context.getString(R.string.danmu_type_level_twenty), "" + BarrageTypeManager.getInstance().getTypeCount(2)));
                        if (commonPresenter.liveType == LiveType.PLAYER) {
                            EventTracker.getEventCenter().track(new EventTracker.AnalyticsEvent("c000_room_barrage_20_cli"));
                        } else {
                            EventTracker.getEventCenter().track(new EventTracker.AnalyticsEvent("c000_live_barrage_20_cli"));
                        }
                        break;
                }
            }
        });
        refreshBarrageChooser();
    }

    public void refreshBarrageChooser() {
        // Only users at level 20 or above trigger resetLevelChooser; lower levels keep the chooser
        // as built.
        if (UserProfile.getInstance().getLevel() >= 20) {
            barrageChooser.resetLevelChooser();
        }
    }

    private void sendMessage() {
        if (TextUtils.isEmpty(pendingText)) {
            ToastUtils.showToastRes(R.string.live_blank_message_tips);
        } else {
            if (!barrageMode) {
                // Plain chat passes -1 as the barrage type and no item use.
                dispatchMessage(pendingText, false, false, -1);
            } else {
                // Owned props for the chosen type take priority over coins. Example with a type
                // value of 10: 0 props and 5 coins hides the keyboard and shows the not-enough tip
                // with 4. 2 props send with isUseItem true whatever the balance. 0 props and 10
                // coins send with isUseItem false.
                int barrageType = barrageChooser.getSelectedBarrageType();
                String itemId = BarrageTypeManager.getInstance().getTypeName(barrageType);
                int barragePropsNum = ItemCacheManager.getInstance().getBarrageCount(itemId);
                long coins = UserProfile.getInstance().getGoldCoin();
                if (barragePropsNum <= 0 && coins < BarrageTypeManager.getInstance().getTypeCount(barrageType)) {
                    hideInput();
                    commonPresenter.showTopTip(context.getString(R.string.live_coins_not_enough), 4);
                } else {
                    boolean isUseItem = barragePropsNum > 0;
                    dispatchMessage(pendingText, true, isUseItem, barrageType);
                }

            }

        }
    }

    /**
     * Does no blank or coin check of its own; with a null callback the text is dropped, but the
     * field is cleared either way.
     */
    public void dispatchMessage(String text, boolean isBarrage, boolean isUseItem, int barrageType) {
        if (inputCallback != null) {
            inputCallback.onInputSubmit(text, isBarrage, isUseItem, barrageType);
        }
        inputEdit.setText("");
        pendingText = "";
        // Now that the field is empty, this brings the barrage limit back to 20.
        updateInputFilter();
    }

    private void updateInputFilter() {
        // Plain chat allows 200 characters and barrage allows 20, plus the mention's length while
        // the field still contains it. Example: a five-character atText that is present gives 25.
        // An empty atText is contained in any string, so it adds 0.
        if (!barrageMode) {
            inputEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(200)});
        } else {
            int maxLength = 20;
            boolean hasAt = inputEdit.getText().toString().contains(atText);
            if (hasAt) {
                maxLength = 20 + atText.length();
                inputEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
            } else {
                inputEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
            }
            // Text at or over the limit is cut to the limit and the cursor moved to the end; at
            // exactly the limit only the cursor moves. This is needed because a new LengthFilter
            // does not shorten text already in the field.
            if (inputEdit.getText().toString().length() >= maxLength) {
                inputEdit.setText(inputEdit.getText().toString().substring(0, maxLength));
                inputEdit.setSelection(maxLength);
            }
        }
    }

    @Override
    public boolean dispatchKeyEventPreIme(KeyEvent event) {
        // Back is seen before the soft keyboard consumes it. The listener is told of every back
        // event, key-down and key-up alike, and the event still goes on to default handling.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && backPressListener != null) {
            backPressListener.onBackPressed();
        }
        return super.dispatchKeyEventPreIme(event);
    }

    public void showInput() {
        // Focus is requested first so the keyboard attaches to inputEdit; prop counts are
        // refreshed so the chooser shows current numbers.
        inputEdit.requestFocus();
        inputMethodManager.showSoftInput(inputEdit, InputMethodManager.SHOW_FORCED);
        barrageChooser.refreshPropNums();
    }

    public void hideBarrageChooser() {
        // Only refreshes the chooser's prop counts and leaves its visibility unchanged.
        if (barrageChooser != null) {
            barrageChooser.refreshPropNums();
        }
    }

    public void hideInput() {
        inputMethodManager.hideSoftInputFromWindow(inputEdit.getWindowToken(), 0);
    }

    public void setInputTextCallback(InputTextCallback callback) {
        inputCallback = callback;
    }

    public void setHintText(String hint) {
        // Ignored before inflation, while inputEdit is still null.
        if (inputEdit != null) {
            inputEdit.setHint(hint);
        }
    }

    public void setAtText(String atText) {
        if (inputEdit != null) {
            // Like setHintText, does nothing before inflation. Replaces the text with the mention,
            // puts the cursor after it, and re-runs the filter so the barrage limit includes it.
            this.atText = atText;
            inputEdit.setText(atText);
            inputEdit.setSelection(atText.length());
            updateInputFilter();
        }
    }

    public void setIOnBackPress(OnBackPressListener listener) {
        backPressListener = listener;
    }

    public void setLiveType(LiveType liveType) {
        this.liveType = liveType;
    }

    public void setCommonPresenter(LiveCommonPresenter commonPresenter) {
        this.commonPresenter = commonPresenter;
    }

    /**
     * Receives the text, whether it is a barrage, whether a prop is spent, and the barrage type,
     * which is -1 for plain chat.
     */
    public interface InputTextCallback {

        public void onInputSubmit(String text, boolean isBarrage, boolean useItem, int barrageType);
    }

    public interface OnBackPressListener {

        void onBackPressed();
    }

    @Override
    public void onBalanceLoaded(Map<String, Long> map) {
        // Only the gold_coin entry is used; if it is missing, the stored balance stays as it was.
        if (map.containsKey("gold_coin")) {
            UserProfile.getInstance().setGoldCoin(map.get("gold_coin"));
        }
    }

    @Override
    public void onError(int status, String message) {

    }
}
