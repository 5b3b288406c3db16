/*
 * Shows a user's short videos in a ViewPager with tabs: a works page for any user, plus a liked
 * page when the user is the signed-in one. The user id comes from the extra written by start.
 * onComplete compares it with the current profile to set isMine, and getPresenter uses that to
 * choose the titles array, whose length becomes the page count. Each page is a cached
 * UserVideoListLayout that reports its loaded count back, and that count rewrites the tab title
 * only for the owner.
 */
package com.cs.glive.app.shortvideo.play.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;

import com.cs.glive.LiveApplication;
import com.cs.glive.R;
import com.cs.glive.activity.BaseAppCompatActivity;
import com.cs.glive.app.shortvideo.play.view.UserVideoListLayout;
import com.cs.glive.common.level.UserProfile;
import com.cs.glive.utils.TextHelper;
import com.cs.glive.view.NormalHeadLayout;
import com.cs.glive.view.widget.SlidingTabLayout;

public class UserVideoListActivity extends BaseAppCompatActivity implements UserVideoListLayout.GetVideoCallback
        , NormalHeadLayout.OnNormalHeadClickListener{
    private NormalHeadLayout headLayout;
    private SlidingTabLayout tabLayout;
    private ViewPager viewPager;
    private String[] titles;
    private UserVideoListLayout worksLayout, likeLayout;

    private boolean isMine;
    private String userId;

    public static void start(Activity activity, String userId) {
        Intent intent = new Intent(activity, UserVideoListActivity.class);
        // The extra is named is_mine but carries the user id; onComplete reads it back under the
        // same key.
        intent.putExtra("is_mine", userId);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_video_list);
        // Views are bound before onComplete, because getPresenter configures the tab bar, header
        // and pager.
        onBannersFailed();
        onComplete();
        onFansGiftReceived();
    }

    private void onBannersFailed() {
        tabLayout = findViewById(R.id.st_mine_video);
        viewPager = findViewById(R.id.vp_mine_video_list);
        headLayout = findViewById(R.id.head_layout);
    }

    private void onComplete() {
        userId = getIntent().getStringExtra("is_mine");
        // The extra must be present, because a missing id makes equals throw a
        // NullPointerException here.
        isMine = userId.equals(UserProfile.getInstance().getUserId());
        getPresenter();
    }

    private void onFansGiftReceived() {
        headLayout.setNormalHeadOnClickListener(this);
    }
    @Override
    public void onHeadClick(NormalHeadLayout.ClickIndex clickIndex) {
       // Any header click closes the screen, whichever side was tapped.
       finish();
    }

    private void getPresenter() {
        if (isMine) {
            // Two titles give two pages and a visible tab bar; another user's profile gets one
            // title, one page and a hidden tab bar.
            titles = new String[]{LiveApplication.getInstance().getResources().getString(R.string.mine_video_works), LiveApplication.getInstance().getResources().getString(R.string.mine_video_like)};
            tabLayout.setVisibility(View.VISIBLE);
            headLayout.setTitle(getResources().getString(R.string.mine_video));
        } else {
            titles = new String[]{LiveApplication.getInstance().getResources().getString(R.string.mine_video_works)};
            tabLayout.setVisibility(View.GONE);
            headLayout.setTitle(getResources().getString(R.string.tab_title_video));
        }
        // titles must already be set, as VideoPagerAdapter.getCount returns its length.
        viewPager.setAdapter(new VideoPagerAdapter());
        tabLayout.setTabSpaceEqual(true);
        tabLayout.setViewPager(viewPager, titles);
    }

    private View getWorksView() {
        // Created once and reused; the callback and data are applied again each time the pager
        // instantiates this page.
        if (worksLayout == null) {
            worksLayout = new UserVideoListLayout(this);
        }
        worksLayout.setIGetVideoCallback(this);
        // 1: the user's own works
        worksLayout.setData(1, userId);
        return worksLayout;
    }

    private View getLikeView() {
        // Same lazy reuse as the works page, but loaded with type 2 for liked videos.
        if (likeLayout == null) {
            likeLayout = new UserVideoListLayout(this);
        }
        likeLayout.setIGetVideoCallback(this);
        // 2: videos the user liked
        likeLayout.setData(2, userId);
        return likeLayout;
    }

    @Override
    public void onMinePageLoaded(int count) {
        if (isMine) {
            // A zero count becomes an empty string, so the tab shows no number; for example, 12 is
            // formatted as "12" into the HTML title.
            String countStr = count == 0 ? "" : String.valueOf(count);
            Spanned spanned = TextHelper.fromHtmlCompat(String.format(LiveApplication.getInstance().getString(R.string.mine_video_works_html), countStr));
            tabLayout.getTitleView(0).setText(spanned);
        }
    }

    @Override
    public void onLikedPageLoaded(int count) {
        // Title view 1 exists only when isMine, which this guard ensures.
        if (isMine) {
            String countStr = count == 0 ? "" : String.valueOf(count);
            Spanned spanned = TextHelper.fromHtmlCompat(String.format(LiveApplication.getInstance().getString(R.string.mine_video_like_html), countStr));
            tabLayout.getTitleView(1).setText(spanned);
        }
    }

    private class VideoPagerAdapter extends PagerAdapter {
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Position 0 is the works page and position 1 is the liked page, matching the order of
            // titles.
            View pagerItem = null;
            switch (position) {
                case 0:
                    pagerItem = getWorksView();
                    break;
                case 1:
                    pagerItem = getLikeView();
                    break;
            }
            // Cached layouts can still be attached from an earlier instantiation. Detaching them
            // first avoids the exception addView raises for a child that already has a parent.
            if (pagerItem != null && pagerItem.getParent() != null) {
                ((ViewGroup) pagerItem.getParent()).removeView(pagerItem);
            }
            container.addView(pagerItem);
            return pagerItem;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            if (object instanceof View) {
                // Only detaches the view; the layout stays in its field for reuse.
                container.removeView((View) object);
            }
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getCount() {
            // One page for other users and two for the owner.
            return titles.length;
        }
    }
}
