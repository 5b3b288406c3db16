/*
 * Runs one of three timed phases and reports each phase's end to a listener: a main timer, a
 * punish timer with a tip text, and a result wait that shows only a tip. Each start method first
 * calls cancelTimer, switches which child views are visible, and then schedules its own task once
 * per second on a new single-thread daemon executor. The task changes this view's counter fields
 * on the executor thread and posts every text, colour and listener update to the main thread. Only
 * one phase runs at a time, because each start begins by cancelling the previous one.
 */
package com.cs.glive.view;

import android.animation.LayoutTransition;
import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cs.glive.LiveApplication;
import com.cs.glive.R;
import com.cs.glive.common.thread.ThreadFactoryBuilder;
import com.cs.glive.utils.CommonUtils;
import com.cs.glive.view.widget.SelectedTextView;

import java.util.TimerTask;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class UnitedLiveCountDownLayout extends RelativeLayout {

    private Context context;
    /**
     * Built by each start method and shut down by cancelTimer. It is null whenever no phase is
     * scheduled.
     */
    private ScheduledThreadPoolExecutor timer;
    private CountDownTimerTask countDownTask;
    private PunishTimerTask punishTask;
    private ResultTimerTask resultTask;

    /**
     * Remaining seconds when countDownUp is true. In the other mode the task only reads its
     * starting value for the first display.
     */
    private int countDownSeconds;
    private boolean countDownUp;
    /**
     * Running value for the main timer when countDownUp is false. It is seeded with the start
     * seconds, so the display climbs from there.
     */
    private int countDownElapsed;
    /**
     * Punish duration. It is counted down to zero when punishCountDown is true; otherwise it is
     * the fixed target that punishElapsed climbs to.
     */
    private int punishSeconds;
    private boolean punishCountDown;
    private int punishElapsed;
    /**
     * Decremented once per result tick. The end fires when the value before the decrement reaches
     * zero.
     */
    private int resultSeconds;

    private UnitedLiveCountDownListener listener;

    private SelectedTextView punishTipText;
    private TextView countDownText;
    private TextView punishTimeText;
    private ImageView timeIcon;

    public UnitedLiveCountDownLayout(Context context) {
        this(context, null);
    }

    public UnitedLiveCountDownLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UnitedLiveCountDownLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initViews();
    }

    private void initViews() {

        // 启用父ViewGroup的动画
        setLayoutTransition(new LayoutTransition());

        // With attach set, inflate returns this layout itself, so the lookups below search the
        // children just added to it.
        View countDownLayout = LayoutInflater.from(context).inflate(R.layout.layout_united_live_count_down, this, true);
        timeIcon = (ImageView) countDownLayout.findViewById(R.id.iv_time);
        countDownText = (TextView) countDownLayout.findViewById(R.id.tv_united_live_time);
        punishTipText = (SelectedTextView) countDownLayout.findViewById(R.id.tv_punish_tip);
        punishTimeText = (TextView) countDownLayout.findViewById(R.id.tv_united_live_punish_time);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the repeating task when the view leaves the window, so no more ticks post updates
        // to it.
        cancelTimer();
    }

    /**
     * Shutting down a ScheduledThreadPoolExecutor drops its periodic tasks by default, so the
     * current tick finishes and no new one starts. The tasks are cleared so the next start builds
     * fresh ones. The tasks themselves call this from the executor thread when their phase ends.
     */
    public void cancelTimer() {
        if (timer != null) {
            timer.shutdown();
            timer = null;
            countDownTask = null;
            punishTask = null;
            resultTask = null;
        }
    }

    /**
     * Shows the clock icon and the main timer in white. With countUp true the display runs down:
     * startCountDown(10, true) shows 10, then 9, 8 and so on. It turns the text to the highlight
     * colour at 5, and at 0 it stops and notifies onCountDownEnd. With countUp false the display
     * climbs from seconds and no end is reported.
     */
    public void startCountDown(int seconds, boolean countUp) {
        cancelTimer();
        timeIcon.setVisibility(View.VISIBLE);
        countDownText.setVisibility(View.VISIBLE);
        punishTipText.setVisibility(View.GONE);
        punishTimeText.setVisibility(View.GONE);
        countDownText.setTextColor(Color.WHITE);

        countDownSeconds = seconds;
        countDownUp = countUp;
        if (!countDownUp) {
            // Because the climb is seeded with the start value, the first tick shows seconds + 1.
            countDownElapsed = seconds;
        }
        String time = CommonUtils.formatDuration(seconds);
        countDownText.setText(time);
        // cancelTimer has just run, so timer is null here and a new single-thread daemon executor
        // is always built.
        if (timer == null) {
            timer = new ScheduledThreadPoolExecutor(1, new ThreadFactoryBuilder.Builder()
                    .setNameFormat("push-timer-%d")
                    .setDaemon(true)
                    .build());
        }
        if (countDownTask == null) {
            countDownTask = new CountDownTimerTask();
        }
        // The first tick comes one second after the call, then one every second at a fixed rate.
        timer.scheduleAtFixedRate(countDownTask, 1000, 1000, TimeUnit.MILLISECONDS);
    }

    /**
     * Switches to the punish tip and punish timer, and uses the default string when punishText is
     * null or empty. With countUp true, punishSeconds runs down to 0; with countUp false,
     * punishElapsed climbs from 0 up to seconds. In both modes, reaching the target stops the
     * timer and posts onPunishEnd.
     */
    public void startPunishCountDown(String punishText, int seconds, boolean countUp) {
        cancelTimer();
        timeIcon.setVisibility(View.GONE);
        countDownText.setVisibility(View.GONE);
        punishTipText.setVisibility(View.VISIBLE);
        punishTimeText.setVisibility(View.VISIBLE);

        if (!TextUtils.isEmpty(punishText)) {
            punishTipText.setText(punishText);
        } else{
            punishTipText.setText(context.getResources().getString(R.string.pk_trick));
        }

        punishSeconds = seconds;
        punishCountDown = countUp;
        if (!punishCountDown) {
            // Count-up starts at zero. For seconds = 60 the ticks show 1 through 60, and the 60th
            // tick ends the phase.
            punishElapsed = 0;
        }
        String time = CommonUtils.formatDuration(seconds);
        punishTimeText.setText(time);
        if (timer == null) {
            timer = new ScheduledThreadPoolExecutor(1, new ThreadFactoryBuilder.Builder()
                    .setNameFormat("push-timer-%d")
                    .setDaemon(true)
                    .build());
        }
        if (punishTask == null) {
            punishTask = new PunishTimerTask();
        }
        timer.scheduleAtFixedRate(punishTask, 1000, 1000, TimeUnit.MILLISECONDS);
    }

    /**
     * Shows only the result tip and updates no time text. The task compares the value before
     * decrementing it, so startResultCountDown(3) sees 3, 2, 1, 0. It fires onResultEnd on the
     * fourth tick, about four seconds after the call.
     */
    public void startResultCountDown(int seconds) {
        cancelTimer();
        timeIcon.setVisibility(View.GONE);
        countDownText.setVisibility(View.GONE);
        punishTimeText.setVisibility(View.GONE);
        punishTipText.setVisibility(View.VISIBLE);
        punishTipText.setText(context.getResources().getString(R.string.tip_pk_result));
        resultSeconds = seconds;
        if (timer == null) {
            timer = new ScheduledThreadPoolExecutor(1, new ThreadFactoryBuilder.Builder()
                    .setNameFormat("push-timer-%d")
                    .setDaemon(true)
                    .build());
        }
        if (resultTask == null) {
            resultTask = new ResultTimerTask();
        }
        timer.scheduleAtFixedRate(resultTask, 1000, 1000, TimeUnit.MILLISECONDS);
    }

    public void setUnitedLiveCountDownListener(UnitedLiveCountDownListener listener) {
        this.listener = listener;
    }

    public interface UnitedLiveCountDownListener {
        void onCountDownEnd();
        void onPunishEnd();
        void onResultEnd();
    }

    /**
     * Runs on the executor thread. It updates the counter there and copies the new value into a
     * final local, so the posted runnables show that tick's number even if later ticks change the
     * field.
     */
    private class CountDownTimerTask extends TimerTask {

        @Override
        public void run() {
            final int value = countDownUp ? --countDownSeconds
                    : ++countDownElapsed;
            LiveApplication.postToMainThread(new Runnable() {
                @Override
                public void run() {
                    countDownText.setText(CommonUtils.formatDuration(value));
                }
            });

            // Only the run-down branch recolours the text and ends the phase. The climbing branch
            // keeps ticking until cancelTimer or another start.
            if (countDownUp) {
                LiveApplication.postToMainThread(new Runnable() {
                    @Override
                    public void run() {
                        countDownText.setText(CommonUtils.formatDuration(value));
                        if (value <= 5) {
                            countDownText.setTextColor(ContextCompat.getColor(
                                    context, R.color.color_msg_user_name
                            ));
                        }
                    }
                });

                // cancelTimer is called here on the executor thread before the listener post, so
                // no further tick follows the final zero.
                if (value == 0) {
                    cancelTimer();
                    LiveApplication.postToMainThread(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onCountDownEnd();
                                // Puts the colour back to white after the end callback. This
                                // happens only when a listener is set.
                                countDownText.setTextColor(Color.WHITE);
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Uses the same threading pattern as the main task; only the end test depends on the
     * direction.
     */
    private class PunishTimerTask extends TimerTask {

        @Override
        public void run() {
            final int value = punishCountDown ? --punishSeconds
                    : ++punishElapsed;
            LiveApplication.postToMainThread(new Runnable() {
                @Override
                public void run() {
                    punishTimeText.setText(CommonUtils.formatDuration(value));
                }
            });

            // In climbing mode punishSeconds stays fixed as the target, and it is compared with
            // the elapsed value just incremented.
            if (!punishCountDown && value == punishSeconds) {
                cancelTimer();
                if (listener != null) {
                    LiveApplication.postToMainThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onPunishEnd();
                        }
                    });
                }
            } else if (punishCountDown) {
                if (value == 0) {
                    cancelTimer();
                    if (listener != null) {
                        LiveApplication.postToMainThread(new Runnable() {
                            @Override
                            public void run() {
                                listener.onPunishEnd();
                            }
                        });
                    }
                }
            }
        }
    }

    private class ResultTimerTask extends TimerTask {

        @Override
        public void run() {
            int value = resultSeconds--;
            if (value == 0) {
                cancelTimer();
                if (listener != null) {
                    LiveApplication.postToMainThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onResultEnd();
                        }
                    });
                }
            }
        }
    }

    /**
     * Returns the views to the main-timer layout with cleared texts. It changes no timer state, so
     * a running phase keeps ticking unless cancelTimer is called.
     */
    public void reset() {
        punishTipText.setText("");
        timeIcon.setVisibility(View.VISIBLE);
        countDownText.setVisibility(View.VISIBLE);
        punishTipText.setVisibility(View.GONE);
        punishTimeText.setText("00:00");
        countDownText.setText("00:00");
    }
}
