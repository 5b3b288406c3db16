/*
 * Rounded empty-state panel showing an icon, a tip text and an optional button. Child views are
 * looked up in onFinishInflate, so every other method must run after inflation. setStyle sets the
 * tip's top margin, text size and emptyView visibility, and setButton and hideButton swap the
 * button with emptyView, hideButton showing emptyView only in LARGE style.
 */
package com.cs.glive.app.live.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cs.glive.R;
import com.cs.glive.view.RoundCornerRectView;

public class BlankLayout extends RoundCornerRectView {
    private static final int LARGE_MARGIN = com.gau.go.gostaticsdk.f.b.a(40.0F);
    private static final int NORMAL_MARGIN = com.gau.go.gostaticsdk.f.b.a(16.0F);
    private ImageView iconView;
    private TextView tipText;
    private TextView btnText;
    private View emptyView;
    /**
     * Starts as LARGE, but margins and sizes only change when setStyle is called; until then the
     * XML values apply.
     */
    private Style style = Style.LARGE;

    public enum Style {
        LARGE, NORMAL;
    }


    public BlankLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BlankLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        iconView = (ImageView) findViewById(R.id.icon);
        tipText = (TextView) findViewById(R.id.tip);
        btnText = (TextView) findViewById(R.id.btn);
        emptyView = findViewById(R.id.empty_view);
    }

    public void updateBackground(int iconId, int textId) {
        iconView.setImageResource(iconId);
        tipText.setText(textId);
    }

    public void setButton(int textId, OnClickListener clickListener) {
        btnText.setText(textId);
        btnText.setOnClickListener(clickListener);
        btnText.setVisibility(VISIBLE);
        emptyView.setVisibility(GONE);
    }

    /**
     * In NORMAL style emptyView stays in its current state when the button hides.
     */
    public void hideButton() {
        btnText.setVisibility(GONE);
        if (style == Style.LARGE) {
            emptyView.setVisibility(VISIBLE);
        }
    }

    public void setStyle(Style style) {
        this.style = style;
        switch (style) {
            case LARGE:
                ((LinearLayout.LayoutParams) tipText.getLayoutParams()).topMargin = LARGE_MARGIN;
                tipText.setTextSize(16);
                emptyView.setVisibility(VISIBLE);
                break;

            case NORMAL:
                ((LinearLayout.LayoutParams) tipText.getLayoutParams()).topMargin = NORMAL_MARGIN;
                tipText.setTextSize(14);
                emptyView.setVisibility(GONE);
                break;
        }
    }
}
