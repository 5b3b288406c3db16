/*
 * Feeds the discover page's RecyclerView. buildItems flattens rank, country, new-live and topic
 * data into an ordered list of ListItem rows, and each row's view-type code picks the holder that
 * createItemViewHolder inflates. bindItem then sends each row to the binder for its holder. Rank
 * lists feed a three-page auto-scrolling banner, countries fill up to four fixed slots, new lives
 * show two per row, and topics use TopicViewHolder. Banner auto-scroll depends on two flags, one
 * set by toggleBanner and one by the pager's window attach state, and it runs only while both are
 * true.
 */
package com.cs.glive.app.shortvideo.topic.adapter;

import android.app.Activity;
import android.content.res.Resources;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cs.glive.LiveApplication;
import com.cs.glive.R;
import com.cs.glive.activity.LivePlayerActivity;
import com.cs.glive.activity.NormalLiveActivity;
import com.cs.glive.activity.RankListActivity;
import com.cs.glive.app.guardianteam.activity.GuardianWeeklyRankActivity;
import com.cs.glive.app.guardianteam.bean.GuardianContributionBean;
import com.cs.glive.app.live.adapter.BaseLiveAdapter;
import com.cs.glive.app.live.bean.RankUserBean;
import com.cs.glive.app.live.bean.RegionBean;
import com.cs.glive.app.live.bean.RoomBean;
import com.cs.glive.app.live.view.RankItemLayout;
import com.cs.glive.app.shortvideo.common.bean.TopicInfo;
import com.cs.glive.app.shortvideo.common.file.VideoFileHelper;
import com.cs.glive.app.shortvideo.topic.view.DiscoverCountryView;
import com.cs.glive.app.shortvideo.topic.view.DiscoverTopicLayout;
import com.cs.glive.app.shortvideo.topic.view.TopicViewHolder;
import com.cs.glive.common.stats.EventTracker;
import com.cs.glive.utils.ActionThrottle;
import com.cs.glive.utils.CommonUtils;
import com.cs.glive.utils.DimenUtils;
import com.cs.glive.utils.ImageLoader;
import com.cs.glive.utils.LogUtils;
import com.cs.glive.view.widget.LoopViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * View-type codes used throughout: 1 topic, 2 rank banner, 3 live-room pair, 4 country grid, 1001
 * title with an optional "more" button.
 */
public class DiscoverTopicAdapter extends BaseLiveAdapter {
    /**
     * May be null; the title click handler checks it before asking for the region dialog.
     */
    private DiscoverTopicLayout topicLayout;
    /**
     * Holds only the most recently created banner holder, assigned in createItemViewHolder and
     * used by startBannerScroll and stopBannerScroll.
     */
    private BannerHolder bannerHolder;
    /**
     * Mirrors the last toggleBanner value; starting false makes an initial toggleBanner(false) a
     * no-op.
     */
    private boolean bannerVisible = false;
    /**
     * Kept in sync by the banner pager's attach-state listener, so scrolling is never started for
     * a pager that is off-window.
     */
    private boolean pageAttached;
    private Activity activity;

    public DiscoverTopicAdapter(Activity activity, DiscoverTopicLayout topicLayout) {
        this.activity = activity;
        this.topicLayout = topicLayout;
    }

    /**
     * Row order is fixed: rank banner, country title and grid, new-live title and pair, then
     * topics and an optional loading footer. A null or empty list skips its section, except the
     * rank banner.
     */
    public static List<ListItem> buildItems(List<RegionBean> regions, List<RankUserBean> userRanks,
            List<RankUserBean> anchorRanks, List<GuardianContributionBean> guardianRanks, List<RoomBean> rooms,
            List<TopicInfo> tData, boolean hasMoreTElements) {
        List<ListItem> all = new ArrayList<>();
        Resources res = LiveApplication.getInstance().getResources();

        // The rank banner row is added even when all three rank lists are null; the lists are
        // passed through unchanged to the banner pages.
        all.add(new TopicItem(userRanks, anchorRanks, guardianRanks));

        // title items carry the group their "more" button belongs to: 3 for countries, 1 for new lives
        if (regions != null && !regions.isEmpty()) {
            // The flag shows "more" only when there are more regions than the four country slots:
            // 6 regions give true, 4 give false.
            all.add(new ListItem(1001, res.getString(R.string.title_country),
                    3, regions.size() > 4));
            all.add(new TopicItem(regions));
        }

        if (rooms != null && !rooms.isEmpty()) {
            // A pair row shows at most two rooms, so 3 rooms give hasMore true, and only rooms 0
            // and 1 appear.
            all.add(new ListItem(1001, res.getString(R.string.title_new_live),
                    1, rooms.size() > 2));

            RoomBean leftRoom = rooms.get(0);

            // With a single room, rightRoom stays null, which bindLivePair renders as a hidden
            // right half.
            RoomBean rightRoom = null;
            if (1 < rooms.size()) {
                rightRoom = rooms.get(1);
            }
            all.add(new TopicItem(leftRoom, rightRoom));
        }

        if (tData != null && !tData.isEmpty()) {
            for (int i = 0; i < tData.size(); i++) {
                // One type-1 row per topic, with the TopicInfo as the row data that bindItem
                // checks for.
                all.add(new ListItem(1, "", tData.get(i)));
            }
            if (hasMoreTElements) {
                // The footer is added only when topics exist; with empty tData nothing is appended
                // even if hasMoreTElements is true.
                all.add(BaseLiveAdapter.createLoadingItem());
            }
        }
        return all;
    }

    /**
     * Maps a view-type code to a new holder; an unmatched code leaves the result null.
     */
    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder item = null;
        switch (viewType) {
            case 3:
                // each item has two room
                item = new LiveRoomHolder(
                        LayoutInflater.from(parent.getContext()).inflate(R.layout.discover_item_live, parent, false));
                break;
            case 2:
                // The banner is built in code rather than inflated, with a fixed height of 76dp.
                LoopViewPager viewpager = new LoopViewPager(parent.getContext());
                viewpager.setLayoutParams(
                        new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, DimenUtils.dpToPx(76.0f)));
                // Overwrites bannerHolder, so if a second banner holder is ever created, start and
                // stop calls go to the newer one.
                item = bannerHolder = new BannerHolder(viewpager);
                break;
            case 1001:
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_title_with_more, parent, false);
                item = new MoreTitleHolder(v);
                break;
            case 1:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.video_item_topic_layout, parent, false);
                // Keeps the layout's top padding but replaces the sides with 12dp and the bottom
                // with 16dp.
                v.setPadding(DimenUtils.dpToPx(12.0f),
                        v.getPaddingTop(),
                        DimenUtils.dpToPx(12.0f),
                        DimenUtils.dpToPx(16.0f));
                item = new TopicViewHolder(v, getTopicFrom(), getTopicSource());
                break;
            case 4:
                // Turns off clipping on the RecyclerView itself so country views may draw past
                // their bounds; the setting persists for the whole list.
                parent.setClipChildren(false);
                item = new CountryHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.discover_item_country, parent, false));
                break;
        }
        return item;
    }

    /**
     * Dispatches on the holder's class. The topic branch also requires TopicInfo data, and the
     * function returns false when no branch matched, reporting that nothing was bound here.
     */
    @Override
    public boolean bindItem(RecyclerView.ViewHolder view, ListItem item, int pos) {
        if (view instanceof TopicViewHolder && (item.getData() != null && item.getData() instanceof TopicInfo)) {
            TopicViewHolder holder = (TopicViewHolder) view;
            holder.bindTopic(activity, (TopicInfo) item.getData(), pos);
        } else if (view instanceof LiveRoomHolder && item != null && item instanceof TopicItem) {
            TopicItem topicItem = (TopicItem) item;
            bindLivePair(topicItem, (LiveRoomHolder) view, pos);
        } else if (view instanceof BannerHolder && item != null && item instanceof TopicItem) {
            TopicItem topicItem = (TopicItem) item;
            ((BannerHolder) view).bindRanks(topicItem.userRanks, topicItem.anchorRanks, topicItem.guardianRanks);
        } else if (view instanceof MoreTitleHolder) {
            bindTitle(item, (MoreTitleHolder) view);
        } else if (view instanceof CountryHolder) {
            TopicItem topicItem = (TopicItem) item;
            ((CountryHolder) view).bindCountries(topicItem.regions);
        } else {
            return false;
        }

        return true;
    }

    /**
     * Sets the title text and wires the "more" button using the header's group code and the
     * Boolean flag from buildItems.
     */
    private void bindTitle(ListItem item, MoreTitleHolder holder) {
        final ListItem header = item;
        if (header == null) {
            return;
        }
        boolean hasMore = false;
        // Data that is not a Boolean leaves hasMore false, so the button stays hidden.
        if (header.getData() != null && header.getData() instanceof Boolean) {
            hasMore = ((Boolean) header.getData());
        }
        holder.titleView.setText(header.getText());
        // INVISIBLE instead of GONE keeps the title row's layout the same whether or not "more" is
        // shown.
        holder.moreText.setVisibility(hasMore ? View.VISIBLE : View.INVISIBLE);
        holder.moreText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rapid repeated taps are dropped when the shared throttle refuses.
                if (!ActionThrottle.getInstance().tryAcquire()) {
                    return;
                }
                // Group 1 opens the full new-live list, group 3 opens the region dialog, and any
                // other group does nothing.
                if (1 == header.getGroup()) {
                    EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("c000_new_live_more"));
                    NormalLiveActivity.start(DiscoverTopicAdapter.this.activity, getTopicFrom(), 1);
                } else if (3 == header.getGroup() && topicLayout != null) {
                    topicLayout.showRegionDialog();
                }
            }
        });
    }

    /**
     * Repeating the current state returns early, so start or stop runs only on a real change.
     */
    public void toggleBanner(boolean on) {
        LogUtils.logDebug("DiscoverTopicAdapter", "toggleBanner: " + on);
        if (bannerVisible == on) {
            return;
        }
        bannerVisible = on;
        if (on) {
            startBannerScroll();
        } else {
            stopBannerScroll();
        }
    }

    /**
     * Requires both flags. It is called from toggleBanner and from the attach listener, so
     * whichever event makes the second flag true starts the scroll.
     */
    private void startBannerScroll() {
        if (bannerHolder == null) {
            return;
        }
        if (bannerVisible && pageAttached) {
            bannerHolder.pager.startAutoScroll();
        }
    }

    /**
     * Stops without checking the flags, since either flag turning false is enough to stop.
     */
    private void stopBannerScroll() {
        if (bannerHolder == null) {
            return;
        }
        bannerHolder.pager.stopAutoScroll();
    }

    /**
     * Binds up to two rooms into one recycled row. The placeholder index is position*2 for the
     * left room and position*2+1 for the right, e.g. position 3 gives 6 and 7, so neighbouring
     * tiles get different defaults.
     */
    private void bindLivePair(TopicItem item, LiveRoomHolder holder, int position) {
        if (item.leftRoom != null) {
            final RoomBean leftRoom = item.leftRoom;
            String picUrl = leftRoom.getShowPic();
            ImageLoader.loadRoundedImageWithMargin(activity, picUrl,
                    VideoFileHelper.getDefaultBackgroundRes(position * 2),
                    holder.leftAvatar, activity.getResources().getDimensionPixelSize(R.dimen.rounded_corners_r), 0);
            // Only the left room's picture URL is stored on the root view, under the root_view id
            // key.
            holder.rootView.setTag(R.id.root_view, picUrl);
            holder.leftMembers.setText(String.valueOf(leftRoom.getMemberNum()));
            holder.leftContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openRoom(leftRoom);
                }
            });
            // This runs on every bind, so a row scrolled back into view reports again.
            leftRoom.uploadOpStatistics("4", "8");
            // An empty anchor name falls back to "@" plus the anchor id; both forms go through
            // CommonUtils.truncateText with a limit of 20.
            if (TextUtils.isEmpty(leftRoom.getAnchorName())) {
                holder.leftTitle.setText("@" + CommonUtils.truncateText(leftRoom.getAnchorId(), 20));
            } else {
                holder.leftTitle.setText(CommonUtils.truncateText(leftRoom.getAnchorName(), 20));
            }
            ImageLoader.loadImage(activity, leftRoom.getUserAnchorTitleIcon(), holder.leftTitleIcon);
        }
        // Visibility is set in both branches because holders are recycled; a holder that earlier
        // had no right room must become visible again.
        if (item.rightRoom != null) {
            holder.rightContainer.setVisibility(View.VISIBLE);
            final RoomBean rightRoom = item.rightRoom;
            String picUrl = rightRoom.getShowPic();
            ImageLoader.loadRoundedImageWithMargin(activity,
                    picUrl, VideoFileHelper.getDefaultBackgroundRes(position * 2 + 1), holder.rightAvatar,
                    activity.getResources().getDimensionPixelSize(R.dimen.rounded_corners_r), 0);
            holder.rightMembers.setText("" + rightRoom.getMemberNum());
            holder.rightContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openRoom(rightRoom);
                }
            });
            rightRoom.uploadOpStatistics("4", "8");
            if (TextUtils.isEmpty(rightRoom.getAnchorName())) {
                holder.rightTitle.setText("@" + CommonUtils.truncateText(rightRoom.getAnchorId(), 20));
            } else {
                holder.rightTitle.setText(CommonUtils.truncateText(rightRoom.getAnchorName(), 20));
            }
            ImageLoader.loadImage(activity, rightRoom.getUserAnchorTitleIcon(), holder.rightTitleIcon);
        } else {
            // INVISIBLE keeps the left half at its usual width instead of letting it expand.
            holder.rightContainer.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Opens the player with this adapter's source code from getTopicFrom.
     */
    private void openRoom(RoomBean roomBean) {
        LivePlayerActivity.launch(activity, roomBean, null, getTopicFrom(), true);
    }

    /**
     * Subclasses may override these codes. The literal "4" and "8" passed to uploadOpStatistics in
     * bindLivePair do not follow such overrides.
     */
    protected String getTopicFrom() {
        return "4";
    }

    protected String getTopicSource() {
        return "8";
    }

    /**
     * Adds the "more" text view to the title holder; bindTitle fills the inherited titleView.
     */
    private class MoreTitleHolder extends com.cs.glive.app.live.holder.TitleHolder {
        TextView moreText;

        MoreTitleHolder(View rootView) {
            super(rootView);
            moreText = (TextView) rootView.findViewById(R.id.text_more);
        }
    }

    /**
     * One row class for three row kinds. Each constructor sets the view type (3 pair, 2 banner, 4
     * countries) and fills only its own fields, leaving the rest null.
     */
    public static class TopicItem extends ListItem {
        List<RankUserBean> userRanks;
        List<RankUserBean> anchorRanks;
        List<GuardianContributionBean> guardianRanks;
        List<RegionBean> regions;
        RoomBean leftRoom;
        RoomBean rightRoom;

        TopicItem(RoomBean leftRoom, RoomBean rightRoom) {
            super(3, "", null);
            this.leftRoom = leftRoom;
            this.rightRoom = rightRoom;
        }

        TopicItem(List<RankUserBean> userRanks, List<RankUserBean> anchorRanks,
                List<GuardianContributionBean> guardianRanks) {
            super(2, "", null);
            this.userRanks = userRanks;
            this.anchorRanks = anchorRanks;
            this.guardianRanks = guardianRanks;
        }

        TopicItem(List<RegionBean> regions) {
            super(4, "", null);
            this.regions = regions;
        }
    }

    /**
     * Wraps the LoopViewPager that serves as the banner; the pager view is the holder's item view
     * itself.
     */
    private class BannerHolder extends RecyclerView.ViewHolder {
        LoopViewPager pager;
        PagerAdapter pagerAdapter;

        BannerHolder(View itemView) {
            super(itemView);
            pager = (LoopViewPager) itemView;
            // Registered once per holder. Attach and detach update the adapter's shared
            // pageAttached flag before starting or stopping the scroll.
            pager.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    LogUtils.logDebug("DiscoverTopicAdapter", "onViewAttachedToWindow: " + pager);
                    pageAttached = true;
                    startBannerScroll();
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    pageAttached = false;
                    LogUtils.logDebug("DiscoverTopicAdapter", "onViewDetachedFromWindow: " + pager);
                    stopBannerScroll();
                }
            });
        }

        /**
         * Builds a fresh PagerAdapter on each bind, capturing the three lists, and installs it on
         * the pager.
         */
        void bindRanks(final List<RankUserBean> userRanks, final List<RankUserBean> anchorRanks,
                final List<GuardianContributionBean> guardianRanks) {
            pagerAdapter = new PagerAdapter() {
                @Override
                public Object instantiateItem(ViewGroup container,
                        int position) {
                    View item = LayoutInflater.from(container.getContext()).inflate(R.layout.rank_layout, container,
                            false);

                    // Page 0 shows anchors (rank type 2, list tab 0), page 1 shows users (rank
                    // type 1, list tab 1), and page 2 shows guardians (rank type 3); each page
                    // tags its analytics event differently.
                    switch (position) {
                        case 0:
                            ((RankItemLayout) item).updateRank(2, anchorRanks);
                            item.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (!ActionThrottle.getInstance().tryAcquire()) {
                                        return;
                                    }
                                    RankListActivity.start(v.getContext(), 0);
                                    EventTracker.getInstance().track(
                                            new EventTracker.AnalyticsEvent("c000_rank_explore").withParam("1"));
                                }
                            });
                            break;

                        case 1:
                            ((RankItemLayout) item).updateRank(1, userRanks);
                            item.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (!ActionThrottle.getInstance().tryAcquire()) {
                                        return;
                                    }
                                    RankListActivity.start(v.getContext(), 1);
                                    EventTracker.getInstance().track(
                                            new EventTracker.AnalyticsEvent("c000_rank_explore").withParam("2"));
                                }
                            });
                            break;
                        // Guardian entries are copied field by field (id, name, level, head
                        // picture) into RankUserBean so RankItemLayout can show them like the
                        // other ranks.
                        case 2:
                            // With null guardian data, page 2 stays as inflated, with no ranks and
                            // no click action.
                            if (guardianRanks != null) {
                                List<RankUserBean> rankList = new ArrayList<>();
                                for (GuardianContributionBean bean : guardianRanks) {
                                    RankUserBean userBean = new RankUserBean();
                                    userBean.setUserId(bean.getUserId());
                                    userBean.setName(bean.getName());
                                    userBean.setUserLevel(bean.getUserLevel());
                                    userBean.setHeadpic(bean.getHeadpic());
                                    rankList.add(userBean);
                                }
                                ((RankItemLayout) item).updateRank(3, rankList);
                                item.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (!ActionThrottle.getInstance().tryAcquire()) {
                                            return;
                                        }
                                        GuardianWeeklyRankActivity.start(v.getContext());
                                    }
                                });
                            }
                            break;
                        default:
                            break;
                    }
                    // instantiateItem must add the page to the container itself; destroyItem
                    // removes it again.
                    container.addView(item);
                    return item;
                }

                @Override
                public int getCount() {
                    // The page count is fixed at three, matching the three cases above.
                    return 3;
                }

                @Override
                public void destroyItem(ViewGroup container, int position, Object object) {
                    container.removeView((View) object);
                }

                @Override
                public boolean isViewFromObject(View view, Object object) {
                    return view == object;
                }
            };
            pager.setAdapter(pagerAdapter);
        }
    }

    /**
     * Caches the child views of both halves of a live-room row so bindLivePair avoids repeated
     * lookups.
     */
    private class LiveRoomHolder extends RecyclerView.ViewHolder {
        View rootView;
        View leftContainer;
        View rightContainer;
        TextView leftMembers;
        ImageView leftAvatar;
        TextView leftTitle;
        ImageView rightAvatar;
        TextView rightMembers;
        TextView rightTitle;
        ImageView leftTitleIcon;
        ImageView rightTitleIcon;

        LiveRoomHolder(View itemView) {
            super(itemView);
            this.rootView = itemView;
            leftContainer = this.rootView.findViewById(R.id.left);
            rightContainer = this.rootView.findViewById(R.id.right);
            leftMembers = (TextView) itemView.findViewById(R.id.left_live_members);
            leftAvatar = (ImageView) itemView.findViewById(R.id.left_avatar);
            leftTitle = (TextView) itemView.findViewById(R.id.left_live_title);
            rightAvatar = (ImageView) itemView.findViewById(R.id.right_avatar);
            rightMembers = (TextView) itemView.findViewById(R.id.right_live_members);
            rightTitle = (TextView) itemView.findViewById(R.id.right_live_title);
            leftTitleIcon = (ImageView) itemView.findViewById(R.id.left_title_icon);
            rightTitleIcon = (ImageView) itemView.findViewById(R.id.right_title_icon);
        }
    }

    private class CountryHolder extends RecyclerView.ViewHolder {
        /**
         * Four fixed slots; buildItems' "more" flag covers any regions beyond them.
         */
        private DiscoverCountryView[] countryViews = new DiscoverCountryView[4];

        public CountryHolder(View itemView) {
            super(itemView);
            countryViews[0] = (DiscoverCountryView) itemView.findViewById(R.id.country1);
            countryViews[1] = (DiscoverCountryView) itemView.findViewById(R.id.country2);
            countryViews[2] = (DiscoverCountryView) itemView.findViewById(R.id.country3);
            countryViews[3] = (DiscoverCountryView) itemView.findViewById(R.id.country4);
        }

        /**
         * Slots with no matching region are hidden but keep their space. For example, 2 regions
         * show slots 0 and 1 and make slots 2 and 3 invisible; regions after the fourth are
         * ignored.
         */
        protected void bindCountries(List<RegionBean> regions) {
            if (regions != null) {
                int size = regions.size();
                for (int i = 0; i < 4; i++) {
                    DiscoverCountryView view = countryViews[i];
                    RegionBean region = size > i ? regions.get(i) : null;
                    if (region != null) {
                        view.setVisibility(View.VISIBLE);
                        view.setData(region);
                    } else {
                        view.setVisibility(View.INVISIBLE);
                    }
                }
            }
        }
    }
}
