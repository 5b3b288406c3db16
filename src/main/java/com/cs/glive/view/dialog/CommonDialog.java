/*
 * Base dialog whose subclasses build the layout in createContentView and assign positiveButton,
 * negativeButton and contentLayout. onCreate then binds the buttons to whichever listeners are
 * stored at click time. Clicks run the caller's listener, send an analytics event when statPage is
 * non-empty, and dismiss the dialog. showWithStats sets the page and tag for those events, shows
 * the dialog and sends a display event. show itself is skipped for a dead Activity outside the
 * test environment.
 */
package com.cs.glive.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.cs.glive.R;
import com.cs.glive.common.stats.EventTracker;
import com.cs.glive.test.config.TestServerConfig;
import com.cs.glive.utils.SystemHelper;
import com.cs.glive.view.effect.RippleButton;

public class CommonDialog extends Dialog {
    public Context context = null;
    public String statPage = "";
    public String statTag = "";
    /**
     * Only the positive button reads this flag; the negative button dismisses in every case.
     */
    public boolean dismissOnClick = true;
    public RippleButton positiveButton;
    public RippleButton negativeButton;
    public View.OnClickListener positiveListener;
    public View.OnClickListener negativeListener;
    public LinearLayout contentLayout;

    public CommonDialog(Context context) {
        this(context, R.style.Dialog);
    }

    public CommonDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = createContentView();
        // With a null view, onCreate stops here: no listeners are bound and no content view is
        // set.
        if (view == null) {
            return;
        }

        // Binding must follow createContentView, because that is where subclasses assign the
        // button fields that bindListeners checks.
        bindListeners();

        setContentView(view);
    }

    /**
     * Subclasses override this to build the layout and fill the button fields before onCreate
     * binds them.
     */
    public View createContentView() {
        //default return null
        return null;
    }

    public void setPositiveClickable(boolean b) {
        if (positiveButton != null)
            positiveButton.setClickable(b);
    }

    public void setPositiveVisibility(int visibility) {
        if (positiveButton != null) {
            positiveButton.setVisibility(visibility);
        }
    }

    public void setNegativeVisibility(int visibility) {
        if (negativeButton != null) {
            negativeButton.setVisibility(visibility);
        }
    }

    /**
     * While positiveButton is null the whole call is dropped, listener included; a null text keeps
     * the current label but still replaces the listener.
     */
    public void setPositiveButton(CharSequence text, View.OnClickListener listener) {
        if (positiveButton != null) {
            if (text != null) {
                positiveButton.setText(text);
            }
            positiveListener = listener;
        }
    }

    /**
     * Unlike the CharSequence overload, this one also forces the button visible.
     */
    public void setPositiveButton(int textId, View.OnClickListener listener) {
        if (positiveButton != null) {
            positiveButton.setVisibility(View.VISIBLE);
            positiveButton.setText(context.getText(textId));
            positiveListener = listener;
        }
    }

    public void setNegativeButton(CharSequence text, View.OnClickListener listener) {
        if (negativeButton != null) {
            if (text != null) {
                negativeButton.setText(text);
            }
            negativeListener = listener;
        }
    }

    /**
     * Leaves visibility alone, unlike setPositiveButton(int, ...).
     */
    public void setNegativeButton(int textId, View.OnClickListener listener) {
        if (negativeButton != null) {
            negativeButton.setText(context.getText(textId));
            negativeListener = listener;
        }
    }

    public void setNegativeListener(View.OnClickListener listener) {
        if (negativeButton != null) {
            negativeListener = listener;
        }
    }

    public void bindListeners() {
        //set listener for positive and negative button

        if (positiveButton != null) {
            // The listener fields are read when the click happens, so setters called after binding
            // still take effect.
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (positiveListener != null) {
                        positiveListener.onClick(v);
                    }
                    // With the default empty statPage no event is sent; showWithStats is what
                    // fills it.
                    if (!TextUtils.isEmpty(statPage)) {
                        EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("c000_dialog_ok").setPage(statPage).setTag(statTag));
                    }
                    if (dismissOnClick) {
                        dismiss();
                    }
                }
            });
        }

        if (negativeButton != null) {
            negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (negativeListener != null) {
                        negativeListener.onClick(v);
                    }

                    if (!TextUtils.isEmpty(statPage)) {
                        EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("c000_dialog_cancel").setPage(statPage).setTag(statTag));
                    }
                    dismiss();
                }
            });
        }
    }

    /**
     * key becomes statTag, so the ok and cancel click events carry the same page and tag as this
     * display event.
     */
    public void showWithStats(String statPage, String key) {
        this.statPage = statPage;
        this.statTag = key;
        show();
        EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("f000_dialog").setPage(statPage).setTag(statTag));
    }

    @Override
    public void show() {
        // Bypassed in the test environment and for non-Activity contexts; otherwise a dead
        // Activity turns show into a no-op.
        if (!TestServerConfig.testEnv && context != null && context instanceof Activity
                && !SystemHelper.isActivityAlive((Activity) context)) {
            return;
        }
        super.show();
    }
}
