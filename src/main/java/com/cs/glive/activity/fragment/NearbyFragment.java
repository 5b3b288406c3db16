/*
 * Supplies BaseMainFragment with a two-page Nearby screen, a live layout and a video layout, along
 * with its title and tab titles. It also logs an analytics event for each tab selection. On each
 * resume it may show a dialog that asks the user to allow location in the app settings.
 */
package com.cs.glive.activity.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.cs.glive.R;
import com.cs.glive.common.stats.EventTracker;
import com.cs.glive.common.stats.EventTracker.AnalyticsEvent;
import com.cs.glive.manager.PromptManager;
import com.cs.glive.utils.SystemHelper;
import com.cs.glive.common.location.LocationHelper;
import com.cs.glive.view.dialog.CustomDialog;
import com.cs.glive.view.widget.SlidingTabLayout;

public class NearbyFragment extends BaseMainFragment {
    @Override
    protected String getTitle() {
        return getResources().getString(R.string.tab_title_nearby);
    }

    @Override
    protected int[] getPageLayouts() {
        // The layout array, getPageCount and getTabTitles must stay the same length and in the
        // same order: index 0 is live and index 1 is video.
        return new int[]{R.layout.nearby_layout, R.layout.video_nearby_layout};
    }

    @Override
    protected int getTitleIconRes() {
        return -1;
    }

    @Override
    protected int getPageCount() {
        return 2;
    }

    @Override
    protected String[] getTabTitles() {
        return new String[]{
                getContext().getResources().getString(R.string.tab_title_live),
                getContext().getResources().getString(R.string.tab_title_video)
        };
    }

    @Override
    protected boolean hasTextTitle() {
        return true;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        SlidingTabLayout slidingTabLayout = view.findViewById(R.id.tab_layout);
        slidingTabLayout.setOnTabSelectListener(new SlidingTabLayout.OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                // Maps the tab position to an event id; any position other than 1 is logged as the
                // live tab.
                String eventId;
                switch (position) {
                    case 0:
                        eventId = "c000_nearby_sub_live";
                        break;
                    case 1:
                        eventId = "c000_nearby_sub_video";
                        break;
                    default:
                        eventId = "c000_nearby_sub_live";
                        break;
                }
                EventTracker.getCenter().track(new AnalyticsEvent(eventId));
            }

            // Reselecting the current tab sends no event.
            @Override
            public void onTabReselect(int position) {

            }
        });
    }

    @Override
    protected void onPageChanged(int index) {
        super.onPageChanged(index);
    }

    @Override
    public void onResume() {
        super.onResume();
        final Activity activity = getActivity();
        // Runs on every resume. The dialog appears only while PromptManager still allows prompt 4
        // and location permission is missing, so a user who grants it in settings and comes back
        // sees no dialog.
        if (PromptManager.getInstance().isNeedPrompt(4) && !LocationHelper.hasLocationPermission((Context) activity)) {
            // The count is decremented before showing, so each display uses up one allowed prompt
            // whatever the user chooses.
            PromptManager.getInstance().decrementCount(4);
            final CustomDialog dialog = new CustomDialog(activity);
            dialog.showWithStats("9", "16");
            dialog.addTitleAndMessage(getString(R.string.live_remind), getString(R.string.location_warm_dialog_content));
            dialog.setCanceledOnTouchOutside(true);
            dialog.setPositiveButton(R.string.location_warm_dialog_sure, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the system settings page for this app so the user can grant the
                    // permission there.
                    SystemHelper.openAppSettings(activity);
                }
            });
            dialog.setNegativeListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }
    }
}
