/*
 * Wraps an exposure SeekBar found among the inflated children and keeps its last position in a
 * field that starts at 50. Each change is passed to a BeautyCallBack along with the constant 4,
 * and reportCloseLight later sends the stored value as an analytics event.
 */
package com.cs.glive.app.live.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.cs.glive.R;
import com.cs.glive.common.stats.EventTracker;

public class ExposureLayout extends RelativeLayout{

    /**
     * Last slider position, read by reportCloseLight; if the bar is never dragged, the report
     * sends 50.
     */
    private int exposure = 50;

    private SeekBar seekBar;
    private BeautyLayout.BeautyCallBack exposureCallback;


    public ExposureLayout(Context context) {
        this(context,null);
    }

    public ExposureLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExposureLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Children exist only once inflation finishes, so the bar has to be looked up here and not
        // in a constructor.
        initSeekBar();
    }

    private void initSeekBar() {
        seekBar = (SeekBar) findViewById(R.id.exposure_seek_bar);
        // If the layout has no such bar, no listener is attached and exposure stays at 50.
        if (seekBar != null) {
            seekBar.setProgress(exposure);
            // The listener is attached after setProgress, so the initial 50 never reaches the
            // callback; later changes do, whether or not the user made them, since fromUser is not
            // checked.
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
            {
                @Override
                public void onProgressChanged(SeekBar bar, int progress, boolean fromUser)
                {
                    exposure =  progress;
                    if (exposureCallback != null)
                    {
                        // The callback may be unset, in which case only the field is updated.
                        exposureCallback.onProgressChanged(progress, 4);
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar bar)
                {
                }

                @Override
                public void onStopTrackingTouch(SeekBar bar)
                {
                }
            });
        }
    }

    public void setSeekBarCallback(BeautyLayout.BeautyCallBack callBack)
    {
        this.exposureCallback = callBack;
    }

    public void reportCloseLight()
    {
        EventTracker.getEventCenter().report(new EventTracker.AnalyticsEvent("a000_live_close_light").addValue(String.valueOf(exposure)));
    }

}
