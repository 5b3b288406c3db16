/*
 * Shows the user's badges on three pages (noble, activity, fan), paged by a ViewPager with a
 * sliding tab strip and a row of three medal images that act as a second set of tabs. initViews
 * fills in the nickname and how many badges of the three badge types the user owns, then attaches
 * the adapter, a page-change listener and a tab listener. Page changes, tab taps and medal taps
 * all call selectTab, which dims the two unselected medals to half opacity so the medal row
 * follows the visible page. Each page's BadgeLayout is inflated once and kept in a field, so the
 * adapter re-adds the same view whenever the pager rebuilds that page.
 */
package com.cs.glive.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cs.glive.R;
import com.cs.glive.app.live.bean.PrivilegeItem;
import com.cs.glive.app.live.view.BadgeLayout;
import com.cs.glive.common.level.UserProfile;
import com.cs.glive.common.stats.EventTracker;
import com.cs.glive.manager.PrivilegeManager;
import com.cs.glive.utils.TextHelper;
import com.cs.glive.view.NormalHeadLayout;
import com.cs.glive.view.effect.RippleImageView;
import com.cs.glive.view.widget.SlidingTabLayout;

import java.util.HashSet;
import java.util.Set;

public class BadgeActivity extends BaseAppCompatActivity implements View.OnClickListener,
        NormalHeadLayout.OnNormalHeadClickListener {
    /**
     * Each of the three page layouts stays null until the adapter first builds its page, then is
     * reused for the life of the activity.
     */
    private BadgeLayout nobleBadgeLayout;
    private BadgeLayout eventBadgeLayout;
    private BadgeLayout fanBadgeLayout;
    /**
     * The medal views are full opacity for the current page and 0.5 for the others; only selectTab
     * changes their alpha.
     */
    private RippleImageView nobleMedalView;
    private RippleImageView eventMedalView;
    private RippleImageView fanMedalView;
    private ViewPager viewPager;

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, BadgeActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_medal);
        initViews();
    }

    /**
     * Uses the cached layouts themselves as page keys, so a page keeps its content when it scrolls
     * out of range and back.
     */
    private class BadgePagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            // Must match the three positions handled in instantiateItem and the three tab
            // titles.
            return 3;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key, so an identity check is
            // enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View badgeLayout = null;
            switch (position) {
                case 0:
                    // The page is inflated with attachToRoot false so it can be attached
                    // explicitly below. The integer passed to setupBadges differs per page: 3
                    // here, 2 for activity, 1 for fan.
                    if (nobleBadgeLayout == null) {
                        nobleBadgeLayout = (BadgeLayout) LayoutInflater.from(BadgeActivity.this)
                                .inflate(R.layout.medal_layout, container, false);
                        nobleBadgeLayout.setupBadges(3, BadgeActivity.this);
                    }
                    badgeLayout = nobleBadgeLayout;
                    break;
                case 1:
                    if (eventBadgeLayout == null) {
                        eventBadgeLayout = (BadgeLayout) LayoutInflater.from(BadgeActivity.this)
                                .inflate(R.layout.medal_layout, container, false);
                        eventBadgeLayout.setupBadges(2, BadgeActivity.this);
                    }
                    badgeLayout = eventBadgeLayout;
                    break;
                case 2:
                    if (fanBadgeLayout == null) {
                        fanBadgeLayout = (BadgeLayout) LayoutInflater.from(BadgeActivity.this)
                                .inflate(R.layout.medal_layout, container, false);
                        fanBadgeLayout.setupBadges(1, BadgeActivity.this);
                    }
                    badgeLayout = fanBadgeLayout;
                    break;
            }
            // A cached layout may still have a parent when the pager asks for its page again, and
            // addView throws IllegalStateException for a view that already has one, so the view is
            // detached first.
            if (badgeLayout != null && badgeLayout.getParent() != null) {
                ((ViewGroup) badgeLayout.getParent()).removeView(badgeLayout);
            }
            container.addView(badgeLayout);
            return badgeLayout;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only detaches the view; the cached field keeps it, so the next instantiateItem for
            // this position reattaches the same instance.
            if (object instanceof View) {
                container.removeView((View) object);
            }
        }
    }

    private void initViews() {
        NormalHeadLayout headLayout = findViewById(R.id.head_layout);
        headLayout.setNormalHeadOnClickListener(this);

        TextView name = findViewById(R.id.name);
        name.setText(UserProfile.getInstance().getNickname());

        TextView tvGetDes = findViewById(R.id.tv_get_des);
        // The owned count covers exactly these three badge types and is formatted into an HTML
        // string resource.
        Set<String> set = new HashSet<>();
        set.add(PrivilegeItem.ItemType.ACTIVITY_BADGE.getType());
        set.add(PrivilegeItem.ItemType.FANS_BADGE.getType());
        set.add(PrivilegeItem.ItemType.NOBLE_BADGE.getType());
        tvGetDes.setText(TextHelper.fromHtmlCompat(getString(R.string.mine_badge_get_description,
                PrivilegeManager.getInstance().countOwned(set))));

        nobleMedalView = findViewById(R.id.img_medal_noble);
        nobleMedalView.setOnClickListener(this);
        eventMedalView = findViewById(R.id.img_medal_event);
        eventMedalView.setOnClickListener(this);
        fanMedalView = findViewById(R.id.img_medal_fan);
        fanMedalView.setOnClickListener(this);

        viewPager = findViewById(R.id.viewpager);
        viewPager.setAdapter(new BadgePagerAdapter());
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int state, float position, int pixel) {
            }

            @Override
            public void onPageSelected(int position) {
                // The tracked value is the 1-based page number, so page 0 reports "1".
                selectTab(position);
                EventTracker.getCenter().report(new EventTracker.AnalyticsEvent("c000_medals_tab")
                        .setValue(position + 1 + ""));
            }
        });
        // The order of the titles must match the adapter positions: 0 noble, 1 activity, 2 fan.
        String[] tabTitles = {
                getText(R.string.mine_badge_noble).toString(),
                getText(R.string.mine_badge_activity).toString(),
                getText(R.string.mine_badge_fan).toString()};
        final SlidingTabLayout tabLayout = findViewById(R.id.tablayout);
        tabLayout.setViewPager(viewPager, tabTitles);
        tabLayout.setOnTabSelectListener(new SlidingTabLayout.OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                // selectTab only sets alphas, so a later onPageSelected for the same position
                // repeats it without visible effect.
                selectTab(position);
            }

            @Override
            public void onTabReselect(int position) {

            }
        });
    }

    /**
     * Positions outside 0 to 2 leave all three alphas as they were.
     */
    private void selectTab(int position) {
        switch (position) {
            case 0:
                nobleMedalView.setAlpha(1f);
                eventMedalView.setAlpha(0.5f);
                fanMedalView.setAlpha(0.5f);
                break;
            case 1:
                nobleMedalView.setAlpha(0.5f);
                eventMedalView.setAlpha(1f);
                fanMedalView.setAlpha(0.5f);
                break;
            case 2:
                nobleMedalView.setAlpha(0.5f);
                eventMedalView.setAlpha(0.5f);
                fanMedalView.setAlpha(1f);
                break;
            default:
                break;
        }
    }

    @Override
    public void onHeadClick(NormalHeadLayout.ClickIndex clickIndex) {
        // Only the left header button closes the screen; other header clicks are ignored.
        if (clickIndex == NormalHeadLayout.ClickIndex.LEFT) {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        // A medal tap updates the medals immediately and then moves the pager to the matching
        // page.
        switch (v.getId()) {
            case R.id.img_medal_noble:
                selectTab(0);
                viewPager.setCurrentItem(0);
                break;
            case R.id.img_medal_event:
                selectTab(1);
                viewPager.setCurrentItem(1);
                break;
            case R.id.img_medal_fan:
                selectTab(2);
                viewPager.setCurrentItem(2);
                break;
            default:
                break;
        }
    }
}
