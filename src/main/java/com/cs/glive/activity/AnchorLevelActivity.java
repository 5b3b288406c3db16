/*
 * Shows the anchor's level progress as six swipeable pages above a seven-day streak row. onCreate
 * builds the pages and jumps to the page for the level passed in the Intent. onStart requests
 * level data on every start. onLevelLoaded then updates each page, moves to the current one and
 * fills the streak row. The streak day count is kept in currentLevel and handed to
 * BroadcastDayActivity when the sign-in area is tapped.
 */
package com.cs.glive.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.cs.glive.R;
import com.cs.glive.api.AnchorApi;
import com.cs.glive.app.live.adapter.LevelTaskPagerAdapter;
import com.cs.glive.app.live.bean.AnchorLevelInfo;
import com.cs.glive.app.live.view.ScaleTransformer;
import com.cs.glive.app.signin.view.SignInView;
import com.cs.glive.common.stats.EventTracker;
import com.cs.glive.network.NetworkManager;
import com.cs.glive.utils.ActionThrottle;
import com.cs.glive.utils.DateUtils;
import com.cs.glive.utils.TimeFormatUtils;
import com.cs.glive.view.LevelTaskView;
import com.cs.glive.view.NormalHeadLayout;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AnchorLevelActivity extends BaseAppCompatActivity implements
        View.OnClickListener, AnchorApi.LevelCallback, NormalHeadLayout.OnNormalHeadClickListener {

    public static void start(Context context, int level) {
        Intent intent = new Intent(context, AnchorLevelActivity.class);
        intent.putExtra("anchor_level", level);
        context.startActivity(intent);
    }

    private ViewPager viewPager;
    private SignInView signInView;

    /**
     * Holds the continuous live days from the last load, not the anchor level; it is 0 until data
     * arrives.
     */
    private int currentLevel;

    private ArrayList<LevelTaskView> levelTaskViews;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_anchor_level);

        viewPager = findViewById(R.id.view_pager);
        signInView = findViewById(R.id.sign_in_view);

        findViewById(R.id.sign_in_layout).setOnClickListener(this);
        ((NormalHeadLayout) findViewById(R.id.head_layout))
                .setNormalHeadOnClickListener(this);

        levelTaskViews = new ArrayList<>();
        // Six pages are created, each with its index; the pager adapter and the loop in
        // onLevelLoaded both work over this fixed count.
        for (int i = 0; i < 6; i++) {
            LevelTaskView levelTaskView = new LevelTaskView(this, i);
            levelTaskViews.add(levelTaskView);
        }

        viewPager.setOffscreenPageLimit(2);
        viewPager.setOverScrollMode(View.OVER_SCROLL_NEVER);
        viewPager.setPageTransformer(true, new ScaleTransformer());
        viewPager.setAdapter(new LevelTaskPagerAdapter(levelTaskViews));
        // each page covers five levels
        viewPager.setCurrentItem(Math.max(0, getIntent().getIntExtra("anchor_level", 0) - 1) / 5);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }

            @Override
            public void onPageSelected(int i) {
                // Page numbers are logged starting from 1, so the first page is reported as "1".
                EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("f000_level_page_show").setParam(i + 1 + ""));

            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // This runs on every start, so returning to the screen reloads the level data.
        AnchorApi.getLevel(this);
    }

    @Override
    public void onLevelLoaded(final AnchorLevelInfo info) {
        currentLevel = info.getContinueLiveDays();

        // This uses the same mapping as onCreate: level 7 gives (7 - 1) / 5 = 1, level 5 gives 0,
        // and level 0 is clamped to 0 before dividing.
        int levelBelongTo = Math.max(0, info.getCurrentAnchorLevel() - 1) / 5;

        // Pages before the current one get setOtherStatu(true), the current one shows the level
        // with its experience range, the next one gets the next-level task, and all later ones get
        // setOtherStatu(false).
        for (int i = 0; i < 6; i++) {
            if (i == levelBelongTo) {
                levelTaskViews.get(i).showLevel(info.getCurrentAnchorLevel(), info.getCurrentLevelExperience(), info.getNextLevelExperience());
                viewPager.setCurrentItem(i);
                continue;
            }
            if (i < levelBelongTo) {
                levelTaskViews.get(i).setOtherStatu(true);
                continue;
            }
            if (i == levelBelongTo + 1) {
                levelTaskViews.get(i).setNextTask(info);
                continue;
            }
            if (i > levelBelongTo + 1) {
                levelTaskViews.get(i).setOtherStatu(false);
            }
        }

        // Server time is preferred for deciding which slot is today; 0 means it is unavailable, so
        // the device clock is used instead.
        long now = NetworkManager.getInstance().syncServerTime();
        if (now == 0) {
            now = System.currentTimeMillis();
        }
        String today = TimeFormatUtils.formatTimestamp(now, "MM.dd");

        int days = info.getContinueLiveDays();
        long referDate = info.getLastContinueLiveTime();
        // With no streak, the row is anchored on today as day one, so today lands in the first
        // slot.
        if (days == 0) {
            days = 1;
            referDate = now;
        }
        // seven days of the sign-in row, counted from the first day of the streak
        List<String> signInDays = new ArrayList<>();
        for (int i = 1; i <= 7; ++i) {
            // Slot i is dated referDate plus (i - days) days: with days = 3 the offsets run from
            // -2 to +4, so referDate sits in the third slot.
            Date date = DateUtils.addDays(new Date(referDate), i - days);
            String format = TimeFormatUtils.formatDateWithPattern(date, "MM.dd");
            // Labels are compared by month and day only, so any slot whose MM.dd matches today's
            // reads Today.
            if (format.equals(today)) {
                format = "Today";
            }
            signInDays.add(format);
        }
        signInView.setSignInData(signInDays);
        // The animation starts one second later and uses the raw day count, which can be 0 even
        // though the row was laid out as day one.
        signInView.postDelayed(new Runnable() {
            @Override
            public void run() {
                signInView.animateToDay(info.getContinueLiveDays());
            }
        }, 1000);
    }

    @Override
    public void onError(int statusCode, String message) {
    }

    @Override
    public void onClick(View v) {
        // Taps rejected by the shared throttle are dropped without any effect.
        if (!ActionThrottle.getInstance().tryAcquire()) {
            return;
        }

        if (v.getId() == R.id.sign_in_layout) {
            // The launch waits 250 ms after the tap and passes the streak days stored by the last
            // load.
            v.postDelayed(new Runnable() {
                @Override
                public void run() {
                    BroadcastDayActivity.start(AnchorLevelActivity.this,currentLevel);
                    EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("c000_live_cont_cli"));
                }
            }, 250);
        }
    }

    @Override
    public void onHeadClick(NormalHeadLayout.ClickIndex index) {
        // Any header click closes the screen, whichever side was tapped.
        finish();
    }
}
