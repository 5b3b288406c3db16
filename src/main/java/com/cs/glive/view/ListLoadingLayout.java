/*
 * Loading placeholder for lists that finds its LoadingView child once XML inflation finishes and
 * starts the loading animation at once.
 */
package com.cs.glive.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.cs.glive.R;

public class ListLoadingLayout extends RelativeLayout {

    private Context context;

    /**
     * Assigned only in onFinishInflate, so showLoading needs the layout to have been inflated from
     * XML with a loading_view child.
     */
    private LoadingView loadingView;

    public ListLoadingLayout(Context context) {
        this(context, null);
    }

    public ListLoadingLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    public ListLoadingLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        initLoadingView();
    }

    private void initLoadingView() {

        loadingView = (LoadingView)findViewById(R.id.loading_view);

        showLoading();
    }

    /**
     * Sets the large live animation, starts it and makes the whole layout visible, undoing any
     * earlier hide.
     */
    public void showLoading() {

        loadingView.setImageResource(R.drawable.live_animation_large);

        loadingView.show();

        setVisibility(VISIBLE);
    }


}
