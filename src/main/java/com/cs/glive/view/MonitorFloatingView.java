/*
 * Shows one app-wide floating overlay with this process's memory use, refreshed every second.
 * showInstance creates the view on the application context if needed and calls show. show attaches
 * the view only when it is not already shown and both overlay checks pass, then starts a
 * one-thread scheduler. That scheduler samples memory on its pool thread and posts the text back
 * to the view. destroyInstance stops the scheduler, hides the view and clears the static
 * reference, so the next showInstance builds a fresh view.
 */
package com.cs.glive.view;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Debug;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.cs.glive.LiveApplication;
import com.cs.glive.R;
import com.cs.glive.app.live.view.BaseFloatingView;
import com.cs.glive.common.thread.ThreadFactoryBuilder;
import com.cs.glive.utils.ClickFilter;
import com.cs.glive.utils.ToastUtils;
import com.cs.glive.utils.buildprop.OverlayPermissionUtils;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 监控浮窗
 */
public class MonitorFloatingView extends BaseFloatingView {

    private View rootView;
    private TextView infoView;
    private ActivityManager activityManager;
    private ScheduledExecutorService scheduler;
    private StringBuilder infoBuilder;

    /**
     * The single view behind showInstance and destroyInstance; it is null before the first
     * showInstance and after destroyInstance.
     */
    private static MonitorFloatingView instance;

    public static void destroyInstance() {
        if (instance != null) {
            // Shutting down stops further sampling, and nulling the field lets a later show start
            // a new scheduler.
            if (instance.scheduler != null) {
                instance.scheduler.shutdown();
                instance.scheduler = null;
            }
            instance.hide();
            instance = null;
        }
    }

    public static void showInstance() {
        if (instance == null) {
            // The application context keeps the overlay independent of any one activity.
            instance = new MonitorFloatingView(LiveApplication.getInstance());
        }
        instance.show();
    }

    public MonitorFloatingView(Context context) {
        this(context, null);
    }

    public MonitorFloatingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MonitorFloatingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }


    @Override
    public void show() {
        if (!isShown() && canShow()) {
            super.show();
            // The scheduler is cleared only in destroyInstance, so repeated show calls reuse the
            // running task instead of starting a second one.
            if (scheduler == null) {
                scheduler = new ScheduledThreadPoolExecutor(1, new ThreadFactoryBuilder.Builder().setNameFormat("monitor-floating-schedule-pool-%d").build());
                // The first sample runs after a one-second delay and then once a second, so the
                // label keeps its layout text for the first second.
                scheduler.scheduleAtFixedRate(new Runnable() {
                    @Override
                    public void run() {
                        infoBuilder = new StringBuilder();
                        infoBuilder.append("内存:");
                        infoBuilder.append(getMemory());
                        infoBuilder.append("MB");
                        // The TextView may only be changed on the UI thread, so the finished text
                        // is posted to this view's message queue.
                        post(new Runnable() {
                            @Override
                            public void run() {
                                infoView.setText(infoBuilder);
                            }
                        });
                    }
                }, 1, 1, TimeUnit.SECONDS);
            }
        }
    }

    /**
     * show does nothing unless both overlay checks pass for the application context.
     */
    public boolean canShow() {
        return OverlayPermissionUtils.hasOverlayPermission(LiveApplication.getInstance()) && OverlayPermissionUtils.isSystemAlertEnabled(LiveApplication.getInstance());
    }

    private void initView() {
        rootView = View.inflate(context, R.layout.layout_monitor_floating_view, this);
        activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        infoView = (TextView) rootView.findViewById(R.id.monitor_info);
        infoView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps that ClickFilter counts as rapid are ignored, so a burst of taps does not
                // queue several toasts.
                if (ClickFilter.isRapidClick()) {
                    return;
                }
                ToastUtils.showToast("点我干嘛，想关闭去设置页");
            }
        });
    }


    /**
     * Returns the total PSS of the current process in whole megabytes. An exception, an empty
     * result array or a negative total all give 0.
     */
    private int getMemory() {
        int result = 0;
        try {
            Debug.MemoryInfo[] memInfo = activityManager.getProcessMemoryInfo(new int[]{android.os.Process.myPid()});
            if (memInfo.length > 0) {
                int totalPss = memInfo[0].getTotalPss();
                if (totalPss >= 0) {
                    // getTotalPss reports kilobytes, and integer division truncates, so 153600 KB
                    // gives 150 and 1500 KB gives 1.
                    result = totalPss / 1024;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
