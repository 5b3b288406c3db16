/*
 * Holds a row whose root view is itself a LoadingView.
 */
package com.cs.glive.app.live.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.cs.glive.app.live.view.LoadingView;

public class LoadingHolder extends RecyclerView.ViewHolder {

    public LoadingView loadingView;

    public LoadingHolder(View itemView) {
        super(itemView);
        // The item view is cast directly, so it must be a LoadingView rather than a layout that
        // contains one.
        loadingView = (LoadingView) itemView;
    }

    /**
     * Restarts the spinner by calling startLoading, for example when a recycled row is shown
     * again.
     */
    public void resetLoading() {
        loadingView.startLoading();
    }

}
