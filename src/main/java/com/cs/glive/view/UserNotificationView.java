/*
 * Settings row with an on/off switch image on a white background, 56dp tall. switchOn mirrors the
 * image shown, and setSwitch is the only method that writes it, so the two stay in step.
 * toggleSwitch flips the state and returns the new value.
 */
package com.cs.glive.view;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;

import com.cs.glive.R;
import com.cs.glive.view.effect.RippleImageView;
import com.gau.go.gostaticsdk.utils.ScreenUtil;

public class UserNotificationView extends UserBaseView {
    public RippleImageView switchView;
    private boolean switchOn;

    public UserNotificationView(Context context) {
        super(context, ScreenUtil.dpToPx(56.0F));
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.view_user_notification, this);
        switchView = (RippleImageView) findViewById(R.id.switch_view);
        // Starts in the off state so switchOn and the image agree from the start.
        setSwitch(false);
        setBackgroundColor(ContextCompat.getColor(getContext(), R.color.white));
    }

    public void setSwitch(boolean open) {
        switchOn = open;
        switchView.setImageResource(open ? R.drawable.ic_setting_switch_on : R.drawable.ic_setting_switch_off);
    }

    public boolean toggleSwitch() {
        setSwitch(!switchOn);
        return switchOn;
    }
}
