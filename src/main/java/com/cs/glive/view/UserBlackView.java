/*
 * Builds a 56dp-high user row: the base row from UserBaseView plus a second inflated layout
 * holding a delete button, on a white background. getDeleteView lets callers reach that button.
 */
package com.cs.glive.view;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;

import com.cs.glive.R;
import com.cs.glive.view.effect.RippleImageView;
import com.gau.go.gostaticsdk.util.ScreenUtil;

public class UserBlackView extends UserBaseView {
    private RippleImageView deleteView;

    public UserBlackView(Context context) {
        super(context, ScreenUtil.dpToPx(56f));

        // Inflates into this view after the base layout, so these children are added alongside the
        // base row's children.
        LayoutInflater
                .from(context)
                .inflate(R.layout.view_user_black, this);
        deleteView = (RippleImageView) findViewById(R.id.delete_view);
        setBackgroundColor(ContextCompat.getColor(getContext(), R.color.white));
    }

    public RippleImageView getDeleteView() {
        return deleteView;
    }
}
