/*
 * Shows privilege pages in a looping ViewPager banner that advances one page every 5 seconds.
 * Auto-scroll runs only while the banner is switched on via toggleBanner and the pager is attached
 * to a window. Every change in those states, or the pager settling to idle, goes through
 * updateAutoScroll, which cancels any pending step before posting a new one. Dragging cancels the
 * pending step. Each page opens the guardian introduction in a web dialog when tapped.
 */
package com.cs.glive.app.guardianteam.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;

import com.cs.glive.R;
import com.cs.glive.common.stats.EventTracker;
import com.cs.glive.dialog.ActivityWebDialog;
import com.cs.glive.test.config.TestServerConfig;
import com.cs.glive.utils.LogUtils;
import com.cs.glive.utils.SystemHelper;

/**
 * Page positions are matched to constants; positions with no layout case return a null page.
 */
public class PrivilegePagerAdapter extends LoopPagerAdapter {

    private static final int RIGHT_GIFT = -1;
    private static final int RIGHT_SPEAK = 1;
    private static final int RIGHT_GIFT_2 = 2;
    private static final int RIGHT_MEDAL = 3;
    private static final String TAG = "PrivilegePagerAdapter";

    private boolean bannerVisible;
    private boolean attached;

    private ViewPager viewPager2;

    public PrivilegePagerAdapter(Context context, ViewPager viewPager2) {
        super(context, 3, viewPager2);
        this.viewPager2 = viewPager2;
        // Listeners are registered after viewPager2 is assigned, because setupListeners uses it
        // directly.
        setupListeners();
    }

    @Override
    protected View createPage(int position, Object data) {
        View view = null;
        // Positions -1 and 2 share the gift layout, 1 uses the speak layout, and 0 and 3 share the
        // medal layout.
        switch (position) {
            case RIGHT_GIFT:
            case RIGHT_GIFT_2:
                view = LayoutInflater.from(mContext).inflate(R.layout.layout_item_guardian_team_privilege_gift, null);
                break;
            case RIGHT_SPEAK:
                view = LayoutInflater.from(mContext).inflate(R.layout.layout_item_guardian_team_privilege_speak, null);
                break;
            case RIGHT_MEDAL:
            case 0:
                view = LayoutInflater.from(mContext).inflate(R.layout.layout_item_guardian_team_privilege_medal, null);
                break;
            default:
                break;
        }
        if(view != null) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The web dialog needs a live Activity for its fragment manager, but the tap
                    // is tracked whether or not the dialog opens. The test-server flag picks which
                    // page is loaded.
                    if (mContext instanceof Activity && SystemHelper.isActivityAlive((Activity) mContext)) {
                        String url = TestServerConfig.isTestServer()? "https://staging.example/stage/app/host_guardian/index.html" : "https://events.example/host_guardian/index.html";
                        ActivityWebDialog.showWebDialog(((Activity) mContext).getFragmentManager(),
                                url);
                    }
                    EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("c000_live_room_guard_introduce"));
                }
            });
        }
        return view;
    }

    public void toggleBanner(boolean isOpen){
        LogUtils.logDebug(TAG, "toggleBanner: " + isOpen);
        // Repeating the current state is ignored, so calling toggleBanner(true) twice does not
        // restart the 5 second wait.
        if (bannerVisible == isOpen) {
            return;
        }
        bannerVisible = isOpen;
        updateAutoScroll();
    }

    private void setupListeners() {
        viewPager2.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // only auto scroll while the user is not dragging
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    updateAutoScroll();
                } else {
                    viewPager2.removeCallbacks(autoScrollTask);
                }
            }
        });

        viewPager2.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                LogUtils.logDebug(TAG, "onViewAttachedToWindow: " + viewPager2);
                // Attach and detach both recompute the schedule, so no step stays queued while the
                // pager is off-window.
                attached = true;
                updateAutoScroll();
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                attached = false;
                LogUtils.logDebug(TAG, "onViewDetachedFromWindow: " + viewPager2);
                updateAutoScroll();
            }
        });
    }

    private Runnable autoScrollTask = new AutoScrollTask();

    /**
     * Removing before posting keeps at most one step pending. A new step is queued only when the
     * banner is on and the pager is attached.
     */
    private void updateAutoScroll() {
        viewPager2.removeCallbacks(autoScrollTask);
        if (bannerVisible && attached) {
            viewPager2.postDelayed(autoScrollTask, 5000);
        }
    }

    private class AutoScrollTask implements Runnable {

        @Override
        public void run() {
            // Steps to the next index with animation and relies on the looping adapter for the
            // wrap-around.
            int pos = viewPager2.getCurrentItem() + 1;
            LogUtils.logDebug(TAG, "auto scroll to : " + pos);
            viewPager2.setCurrentItem(pos, true);
        }
    }
}
