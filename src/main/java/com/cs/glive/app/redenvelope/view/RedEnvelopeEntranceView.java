/*
 * Shows a red-envelope entry badge with a count. setRedEnvelopeNum shows the view and writes the
 * count when the number is positive, and hides the view and clears the text otherwise. The fade-in
 * and the Lottie animation play only when the text was empty beforehand, so they mark going from
 * no envelopes to some, not each later count change.
 */
package com.cs.glive.app.redenvelope.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cs.glive.R;
import com.cs.glive.app.live.view.LiveLottieAnimationView;

public class RedEnvelopeEntranceView extends RelativeLayout {
    private TextView numText;
    private LiveLottieAnimationView lottieView;

    public RedEnvelopeEntranceView(Context context) {
        this(context, null);
    }

    public RedEnvelopeEntranceView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RedEnvelopeEntranceView(Context context, AttributeSet attrs,
                                   int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Inflates the layout straight into this view, so the count text and the Lottie view are found
     * among its own children.
     */
    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_red_envelope_entrance, this);
        numText = (TextView) findViewById(R.id.red_envelope_num);
        lottieView = (LiveLottieAnimationView) findViewById(R.id.red_envelope_entrance_lottie);
    }

    public void setRedEnvelopeNum(int envelopeNum) {
        // The old text is read before it is overwritten because an empty old text is what marks
        // the badge as newly appearing: 0 → 3 animates, while 3 → 5 only changes the number.
        String oldText = numText.getText().toString();
        if (envelopeNum > 0) {
            setVisibility(View.VISIBLE);
            numText.setText(envelopeNum + "");
            if (TextUtils.isEmpty(oldText)) {
                ObjectAnimator alpha = ObjectAnimator.ofFloat(numText, View.ALPHA, 0, 1);
                alpha.setDuration(500).start();
                lottieView.setMinAndMaxProgress(0, 1);
                lottieView.playAnimation();
            }
        } else {
            // Clearing the text here lets the next positive count animate again as a fresh
            // appearance.
            numText.setText("");
            setVisibility(View.GONE);
        }
    }
}
