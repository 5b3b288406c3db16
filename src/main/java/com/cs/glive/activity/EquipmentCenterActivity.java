/*
 * Shows the user's equipment in two swipeable tabs, avatars first and entrance animations second,
 * each a MyEquipmentFragment built by the pager adapter. The tab strip is bound to the pager with
 * titles in that same order. Selecting a page records an analytics event for that tab, and the
 * header's left button closes the screen.
 */
package com.cs.glive.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.cs.glive.R;
import com.cs.glive.activity.fragment.MyEquipmentFragment;
import com.cs.glive.common.stats.EventTracker;
import com.cs.glive.view.NormalHeadLayout;
import com.cs.glive.view.widget.SlidingTabLayout;

public class EquipmentCenterActivity extends BaseAppCompatActivity
        implements ViewPager.OnPageChangeListener, NormalHeadLayout.OnNormalHeadClickListener {
    private ViewPager pager;
    private String[] titles;

    public static void start(Context context) {
        context.startActivity(new Intent(context, EquipmentCenterActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_equipment_center);

        NormalHeadLayout layout = (NormalHeadLayout) findViewById(R.id.head_layout);
        layout.setNormalHeadOnClickListener(this);

        pager = (ViewPager) findViewById(R.id.record_vp);
        pager.setAdapter(new EquipmentPagerAdapter(getSupportFragmentManager()));
        pager.addOnPageChangeListener(this);
        // Title order must match getTabFragment, where position 0 is the avatar tab.
        titles = new String[] {
                getText(R.string.equipment_center_title_avatar).toString(),
                getText(R.string.equipment_center_title_entrance_animation).toString()
        };
        SlidingTabLayout tabLayout = (SlidingTabLayout) findViewById(R.id.tab_layout);
        tabLayout.setViewPager(pager, titles);
    }

    @Override
    public void onHeadClick(NormalHeadLayout.ClickIndex index) {
        // Only the left header button is handled; other indexes do nothing.
        if (index == NormalHeadLayout.ClickIndex.LEFT) {
            finish();
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Page 0 counts as the avatar tab; every other position is the entrance animation tab.
        if (position == 0) {
            EventTracker.getInstance().track(new EventTracker
                    .AnalyticsEvent("c000_my_avatar"));
        } else {
            EventTracker.getInstance().track(new EventTracker
                    .AnalyticsEvent("c000_my_entryeffect"));

        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    private class EquipmentPagerAdapter extends FragmentPagerAdapter {
        @Override
        public Fragment getItem(int position) {
            return getTabFragment(position);
        }

        public EquipmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public MyEquipmentFragment getTabFragment(int position) {
            if (position == 0) {
                return MyEquipmentFragment.newAvatarInstance();
            }
            return MyEquipmentFragment.newEntranceInstance();
        }

        @Override
        public int getCount() {
            // Fixed at two to match titles and getTabFragment.
            return 2;
        }

    }
}
