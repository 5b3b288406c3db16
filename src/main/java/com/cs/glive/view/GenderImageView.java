/*
 * Shows a male or female icon for a Gender value, and removes the view from layout for any other
 * value.
 */
package com.cs.glive.view;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.cs.glive.R;
import com.cs.glive.common.constant.Gender;

public class GenderImageView extends AppCompatImageView {

    public GenderImageView(Context context) {
        super(context);
    }

    public GenderImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GenderImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * gender must be non-null, since a switch on a null enum throws NullPointerException. Both
     * shown cases set VISIBLE again because an earlier call may have left the view GONE.
     */
    public void setGender(Gender gender) {
        switch (gender) {
            case MALE:
                showMale();
                break;
            case FEMALE:
                showFemale();
                break;
            default:
                hide();
        }
    }

    private void showMale() {
        setVisibility(VISIBLE);
        setImageResource(R.drawable.ic_male);
    }

    private void showFemale() {
        setVisibility(VISIBLE);
        setImageResource(R.drawable.ic_female);
    }

    private void hide() {
        setVisibility(GONE);
    }

}
