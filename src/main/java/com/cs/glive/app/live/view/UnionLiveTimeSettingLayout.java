/*
 * Lets an anchor choose a time limit for a union live, from 1 to 60 minutes, using a seek bar and
 * plus and minus buttons, with an on/off switch that disables the controls and covers them. The
 * minutes field is always updated through onProgressChanged, so the buttons only move the seek bar
 * and its callback stores the value and moves the label. getCurrentUnionLiveTime reports the
 * chosen minutes, or 0 when the switch is off.
 */
package com.cs.glive.app.live.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cs.glive.R;

public class UnionLiveTimeSettingLayout extends RelativeLayout implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    private ImageView switchButton;
    private TextView timeText;
    private ImageView decreaseButton;
    private ImageView increaseButton;
    private SeekBar timeSeekBar;
    private ImageView timeCover;

    /**
     * Defaults are switched on with 5 minutes; the seek bar is set to 5 after layout in initViews.
     */
    private boolean switchOn = true;
    private int minutes = 5;

    private Context context;

    public UnionLiveTimeSettingLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    public UnionLiveTimeSettingLayout(Context context) {
        this(context, null);
    }

    public UnionLiveTimeSettingLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }

    @Override
    public void onClick(final View v) {
        // Every click is acted on 250 ms later, posted on the clicked view, instead of right away.
        v.postDelayed(new Runnable() {
            @Override
            public void run() {
                switch (v.getId()) {
                    case R.id.union_live_time_setting_switch:
                        setSwitchOn(!switchOn);
                        break;
                    case R.id.union_live_time_increase:
                        increaseTime(1);
                        break;
                    case R.id.union_live_time_decrease:
                        decreaseTime(1);
                        break;
                }
            }
        }, 250);
    }

    private void initViews() {
        switchButton = (ImageView) findViewById(R.id.union_live_time_setting_switch);
        switchButton.setOnClickListener(this);
        timeText = (TextView) findViewById(R.id.union_live_time);
        decreaseButton = (ImageView) findViewById(R.id.union_live_time_decrease);
        decreaseButton.setOnClickListener(this);
        increaseButton = (ImageView) findViewById(R.id.union_live_time_increase);
        increaseButton.setOnClickListener(this);
        timeSeekBar = (SeekBar) findViewById(R.id.union_time_seek_bar);
        timeSeekBar.setOnSeekBarChangeListener(this);
        timeSeekBar.setMax(60);
        // Posted so that the seek bar has been measured when onProgressChanged calls
        // updateTimeText, which needs the bar's width to position the label.
        timeSeekBar.post(new Runnable() {
            @Override
            public void run() {
                timeSeekBar.setProgress(5);
            }
        });
        timeCover = (ImageView) findViewById(R.id.union_time_cover);
        setSwitchOn(true);
    }

    private void updateTimeText() {
        timeText.setText(minutes + " mins");
        // move the label along with the seek bar thumb
        int translationX = minutes * (timeSeekBar.getWidth() - com.gau.go.gostaticsdk.f.b.a(32.0f)) / 60;
        timeText.setTranslationX(translationX);
    }

    /**
     * The chosen minutes are kept when the switch turns off, so turning it back on restores the
     * earlier value.
     */
    private void setSwitchOn(boolean on) {
        switchOn = on;
        switchButton.setImageResource(switchOn ? R.drawable.ic_setting_switch_on : R.drawable.ic_setting_switch_off);
        timeText.setBackgroundResource(switchOn ? R.drawable.ic_unite_minute : R.drawable.ic_unite_minute_close);
        decreaseButton.setEnabled(switchOn);
        increaseButton.setEnabled(switchOn);
        timeSeekBar.setEnabled(switchOn);
        Drawable thumb = context.getResources().getDrawable(switchOn ? R.drawable.ic_unite_adjust
                : R.drawable.ic_unite_adjust_closed);
        if(thumb != null)
            timeSeekBar.setThumb(thumb);
        timeCover.setVisibility(switchOn ? GONE : VISIBLE);
    }

    /**
     * Clamped to 60: from 59 plus 1 the value becomes 60, and further taps return early.
     * setProgress then sends the value back through onProgressChanged.
     */
    private void increaseTime(int mins) {
        if(minutes >= 60)
            return;
        minutes += mins;
        if(minutes > 60) {
            minutes = 60;
        }
        timeSeekBar.setProgress(minutes);
    }

    private void decreaseTime(int mins) {
        // Clamped to 1 in the same way, so 1 minus 1 is refused rather than reaching 0.
        if(minutes <= 1)
            return;
        minutes -= mins;
        if(minutes < 1) {
            minutes = 1;
        }
        timeSeekBar.setProgress(minutes);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress 0 is pushed back to 1, which calls this method again with 1, so minutes stays
        // in the range 1 to 60.
        if(progress < 1) {
            timeSeekBar.setProgress(1);
            return;
        }
        minutes = progress;
        updateTimeText();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    public int getCurrentUnionLiveTime() {
        // 0 means no time limit, because the switch is off.
        return switchOn ? minutes : 0;
    }
}
