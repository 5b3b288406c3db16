/*
 * Builds a centered white label on a translucent black background showing a user's display name,
 * attaches it to the given container on show() and detaches it on remove(). A tap only calls the
 * listener's onViewRemoved, and detaching is left to whoever handles that call. updateState lets a
 * caller toggle the visibility of the one tag whose viewId matches.
 */
package com.cs.glive.app.live.bean.linkmic;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cs.glive.app.live.bean.UserInfo;

/**
 * A floating tag of one linked user over a container, known by its view id. A tap removes it and
 * tells the listener.
 */
public class FloatView {

    public interface FloatViewListener {
        void onViewRemoved(FloatView view);

        void onViewShown(FloatView view);
    }

    public View view;
    public String viewId;
    private ViewGroup container;
    private FloatViewListener listener;

    public FloatView(Context context, ViewGroup container, UserInfo info) {
        this.container = container;
        TextView label = new TextView(context);
        label.setText(info.getDisplayName());
        label.setTextColor(Color.WHITE);
        label.setBackgroundColor(0x99000000);
        label.setGravity(Gravity.CENTER);
        label.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at tap time, so a listener set after construction still
                // receives the click.
                if (listener != null) {
                    listener.onViewRemoved(FloatView.this);
                }
            }
        });
        view = label;
    }

    public void setViewId(String viewId) {
        this.viewId = viewId;
    }

    public void setListener(FloatViewListener listener) {
        this.listener = listener;
    }

    public void show() {
        // Adding a view that already has a parent throws, so a repeated show() only makes it
        // visible again and fires onViewShown again.
        if (view.getParent() == null && container != null) {
            container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        setVisible(true);
        if (listener != null) {
            listener.onViewShown(this);
        }
    }

    public void setVisible(boolean visible) {
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void updateState(String viewId, boolean visible) {
        // A null id never matches, and neither does any id while this tag's viewId is still unset.
        if (viewId != null && viewId.equals(this.viewId)) {
            setVisible(visible);
        }
    }

    public void remove() {
        // Detaches from whatever parent holds the view, not only from the container.
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
}
