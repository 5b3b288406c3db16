/*
 * Overlay that shows a loading indicator as soon as it is inflated. onFinishInflate finds the
 * child LoadingView with id loading_view and calls showLoading, which starts it and makes this
 * layout visible. Callers can call showLoading again later, and no method in this class hides it.
 */
package com.cs.glive.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.cs.glive.R;

public class SuspendLoadingLayout extends RelativeLayout {
    private Context context;
    private LoadingView loadingView;
    public SuspendLoadingLayout(Context context) {
        this(context, null);
    }

    public SuspendLoadingLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SuspendLoadingLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }

    private void initViews() {
        // Must run after inflation, because the child view exists only then.
        loadingView = (LoadingView) findViewById(R.id.loading_view);
        showLoading();
    }

    public void showLoading() {
        loadingView.show();
        setVisibility(VISIBLE);
    }
}
