/*
 * Frame holding a ProgressBar whose indeterminate drawable is replaced by a LoadingDrawable. The
 * drawable gets a white background, full alpha and one spinner colour taken from
 * textColorSecondary. It exists only after onFinishInflate, so startLoading must not be called
 * earlier.
 */
package com.cs.glive.app.live.view;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.cs.glive.R;
import com.cs.glive.view.widget.LoadingDrawable;

public class LoadingView extends FrameLayout {

    private ProgressBar progressBar;
    private LoadingDrawable spinnerDrawable;

    public LoadingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        Context ctx = getContext();
        progressBar = (ProgressBar) findViewById(R.id.progressbar);
        spinnerDrawable = new LoadingDrawable(ctx, progressBar);
        spinnerDrawable.setBackgroundColor(Color.WHITE);
        progressBar.setIndeterminateDrawable(spinnerDrawable);
        spinnerDrawable.setAlpha(255);
        spinnerDrawable.setSizeParameters(40.0, 8.75, 2.0);
        spinnerDrawable.setColorSchemeColors(new int[]{ContextCompat.getColor(getContext(), R.color.textColorSecondary)});
    }

    public void startLoading() {
        spinnerDrawable.start();
    }

    /**
     * Applies the colour to the spinner drawable and the progress bar instead of this frame. Super
     * is not called, so the frame's own background stays unchanged. The null checks cover calls
     * made before inflation finishes.
     */
    @Override
    public void setBackgroundColor(int color) {
        if (spinnerDrawable != null) {
            spinnerDrawable.setBackgroundColor(color);
        }
        if (progressBar != null) {
            progressBar.setBackgroundColor(color);
        }
    }
}
