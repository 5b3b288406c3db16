/*
 * Guide hint with an arrow and a text whose children are found once XML inflation finishes;
 * showGuide then fills them with the swipe-down prompt.
 */
package com.cs.glive.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cs.glive.R;

public class LiveGuideView extends LinearLayout {

    private TextView hintText;
    private ImageView arrowImage;

    public LiveGuideView(Context context) {
        this(context, null);
    }

    public LiveGuideView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LiveGuideView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        initViews();
    }

    /**
     * Both views stay null until onFinishInflate, so showGuide has to follow inflation from XML.
     */
    private void initViews() {

        arrowImage = (ImageView)findViewById(R.id.live_guide_up_down);
        hintText = (TextView)findViewById(R.id.live_guide_up_text);
    }

    /**
     * Sets only the down arrow and its text; the view's visibility is left unchanged.
     */
    public void showGuide() {
        arrowImage.setImageResource(R.drawable.ic_guide_down);
        hintText.setText(R.string.live_anchor_swipe_down);
    }


}
