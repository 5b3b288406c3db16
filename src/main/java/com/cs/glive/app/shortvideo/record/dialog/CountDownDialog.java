/*
 * Shows a bottom dialog where the user picks a recording countdown of 3, 5 or 10 seconds and then
 * taps shoot. Checking a radio button stores the seconds and tracks an analytics event. Tapping
 * the shoot view waits 250 ms, sets shootRequested, dismisses the dialog and passes the seconds to
 * the host activity if it implements CountdownListener. showCountdown clears shootRequested before
 * each show, so getShootRequested reports whether shoot was tapped since that show.
 */
package com.cs.glive.app.shortvideo.record.dialog;

import android.app.Dialog;
import android.app.FragmentManager;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.cs.glive.R;
import com.cs.glive.common.stats.EventTracker;
import com.cs.glive.dialog.base.BaseDialogFragment;
import com.gau.go.gostaticsdk.utils.ScreenUtil;

public class CountDownDialog extends BaseDialogFragment implements View.OnClickListener,
        RadioGroup.OnCheckedChangeListener {

    /**
     * -1 means no countdown chosen; it holds until onCheckedChanged runs.
     */
    private int countdownSeconds = -1;
    private boolean shootRequested = false;

    public void showCountdown(FragmentManager fragmentManager) {
        shootRequested = false;
        show(fragmentManager, "ShortVideoRecordCountDownDialog");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A dialog the base class already holds is returned as is instead of being built again.
        if (dialog != null) {
            return dialog;
        }
        return createDialog(R.layout.dialog_short_video_record_start_countdown,
                new DialogConfig()
                        .setTheme(R.style.LiveBottomDialog)
                        .setCancelOnTouchOutside(true)
                        .setGravity(Gravity.BOTTOM)
                        .setWidth(isValidState() ? ScreenUtil.WIDTH_PORTRAIT : ScreenUtil.WIDTH_LANDSCAPE));
    }

    @Override
    public void setupViews() {
        View rgView = findView(R.id.rg_record_start_countdown);
        if (rgView != null && rgView instanceof RadioGroup) {
            ((RadioGroup) rgView).setOnCheckedChangeListener(this);
        }
        View rb1 = findView(R.id.rb_countdown_1);
        // The group listener is set first, so if this button was not already checked, checking it
        // fires onCheckedChanged, which sets countdownSeconds to 3 and tracks tag "1".
        if (rb1 != null && rb1 instanceof RadioButton) {
            ((RadioButton) rb1).setChecked(true);
        }
        View shootView = findView(R.id.tv_record_shoot);
        if (shootView != null) {
            shootView.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(final View view) {
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                int id = view.getId();
                if (id == R.id.tv_record_shoot) {
                    shootRequested = true;
                    CountDownDialog.this.dismiss();
                    // Without a listener activity the chosen seconds are dropped, yet
                    // shootRequested stays true.
                    if (getActivity() != null && getActivity() instanceof CountdownListener) {
                        ((CountdownListener) getActivity()).onCountdownSelected(countdownSeconds);
                    }
                }
            }
        }, 250);
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i) {
        String tag;
        switch (i) {
            case R.id.rb_countdown_1:
                countdownSeconds = 3;
                tag = "1";
                break;
            case R.id.rb_countdown_2:
                countdownSeconds = 5;
                tag = "2";
                break;
            case R.id.rb_countdown_3:
                countdownSeconds = 10;
                tag = "3";
                break;
            // An unknown id resets the countdown to -1 but still tracks tag "1".
            default:
                countdownSeconds = -1;
                tag = "1";
                break;
        }
        EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("c000_video_count_time").setValue(tag));
    }

    public interface CountdownListener {
        void onCountdownSelected(int seconds);
    }

    public boolean getShootRequested() {
        return shootRequested;
    }
}
