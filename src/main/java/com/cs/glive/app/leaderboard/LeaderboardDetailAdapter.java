/*
 * Builds and shows a leaderboard detail list: a header row with the ranking period and a live
 * countdown, then one row per ranked user. buildItems flattens a LeaderboardDetail into typed
 * items, and createItemViewHolder and bindItem map type 1 to the period holder and type 2 to rank
 * holders. The adapter keeps the last period holder it created, so releasePeriodHolder can stop
 * that holder's countdown.
 */
package com.cs.glive.app.leaderboard;

import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cs.glive.LiveApplication;
import com.cs.glive.R;
import com.cs.glive.app.leaderboard2.LeaderboardDetail;
import com.cs.glive.app.live.adapter.BaseLiveAdapter;
import com.cs.glive.app.live.bean.RankUserBean;
import com.cs.glive.utils.ImageLoader;
import com.cs.glive.utils.TextHelper;
import com.cs.glive.utils.TimeFormatUtils;
import com.cs.glive.view.AnchorLevelView;
import com.gau.go.gostaticsdk.utils.ScreenUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class LeaderboardDetailAdapter extends BaseLiveAdapter {

    private PeriodViewHolder periodHolder;

    /**
     * The header item is added even when detail is null, and a final item of type 1003 with no
     * data always closes the list. Top-three users come before nearby users.
     */
    public void buildItems(LeaderboardDetail detail) {
        List<ListItem> items = new ArrayList<>();
        items.add(new ListItem(1, "", detail));

        List<String> userIdList = new ArrayList<>();

        if (detail != null) {
            addUsers(items, userIdList, detail.getTop3Rankings());
            addUsers(items, userIdList, detail.getNearRankings());
        }
        items.add(new ListItem(1003, "", null));
        setItems(items);
        notifyDataSetChanged();
    }

    /**
     * Skips null users and any user id already in userIdList. A user found in both the top three
     * and the nearby list therefore appears once, at the top-three position.
     */
    public void addUsers(List<ListItem> itemList, List<String> userIdList, List<RankUserBean> usersList) {
        if (usersList != null) {
            for (RankUserBean user : usersList) {
                if (user == null) {
                    continue;
                }

                if (userIdList.contains(user.getUserId())) {
                    continue;
                }
                userIdList.add(user.getUserId());
                itemList.add(new ListItem(2, "", user));
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        switch (viewType) {
            case 2: {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_leaderboard_detail_rank, parent, false);
                viewHolder = new RankViewHolder(view);
                break;
            }

            case 1: {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_leaderboard_detail_period, parent, false);
                viewHolder = new PeriodViewHolder(view);
                // Only the most recently created period holder is remembered, so
                // releasePeriodHolder stops only that holder's countdown.
                periodHolder = (PeriodViewHolder) viewHolder;
                break;
            }
        }
        return viewHolder;
    }

    @Override
    public boolean bindItem(RecyclerView.ViewHolder holder, ListItem item, int position) {
        if (holder instanceof RankViewHolder) {
            ((RankViewHolder) holder).bind((RankUserBean) item.getData());
        } else if (holder instanceof PeriodViewHolder) {
            ((PeriodViewHolder) holder).bind((LeaderboardDetail) item.getData());
        }
        return false;
    }

    public void releasePeriodHolder() {
        if (periodHolder != null) {
            periodHolder.cancelCountdown();
        }
    }

    class RankViewHolder extends RecyclerView.ViewHolder {

        TextView rankView;
        ImageView avatarView;
        TextView nameView;
        AnchorLevelView levelView;
        TextView diamondView;

        private RankViewHolder(View itemView) {
            super(itemView);
            rankView = (TextView) itemView.findViewById(R.id.rank);
            avatarView = (ImageView) itemView.findViewById(R.id.avatar);
            nameView = (TextView) itemView.findViewById(R.id.name);
            levelView = (AnchorLevelView) itemView.findViewById(R.id.level);
            diamondView = (TextView) itemView.findViewById(R.id.diamond_num);
        }

        public void bind(RankUserBean user) {
            if (user != null) {
                long rank = user.getRank();

                // Ranks 1 to 3 show a medal image with no text. Any other rank shows its number on
                // a transparent background.
                switch ((int) rank) {
                    case 1:
                        if (rankView != null) {
                            rankView.setBackgroundResource(R.drawable.ic_self_rank_metal_first);
                            rankView.setText("");
                        }
                        break;

                    case 2:
                        if (rankView != null) {
                            rankView.setBackgroundResource(R.drawable.ic_self_rank_metal_second);
                            rankView.setText("");
                        }
                        break;

                    case 3:
                        if (rankView != null) {
                            rankView.setBackgroundResource(R.drawable.ic_self_rank_metal_third);
                            rankView.setText("");
                        }
                        break;

                    default:
                        if (rankView != null) {
                            rankView.setBackgroundResource(R.color.transparent);
                            rankView.setText(String.valueOf(rank));
                        }
                        break;
                }

                ImageLoader.loadRoundedObjectImage(LiveApplication.getInstance(), user.getHeadpic(), R.drawable.circle_avatar_default, avatarView, ScreenUtil.dip2px(38.0F));
                nameView.setText(user.getName());
                levelView.setLevel(user.getAnchorLevel());
                diamondView.setText(TextHelper.formatCount(user.getScore()));
            }
        }
    }

    class PeriodViewHolder extends RecyclerView.ViewHolder {

        TextView periodTipsView;
        TextView remainingTimeView;
        private Disposable countdownSubscription;

        PeriodViewHolder(View itemView) {
            super(itemView);
            periodTipsView = (TextView) itemView.findViewById(R.id.period_tips);
            remainingTimeView = (TextView) itemView.findViewById(R.id.remaining_time_tips);
        }

        /**
         * Hour lists format start and end as times of day. Day, week, month and total lists format
         * them as dates.
         */
        public void bind(LeaderboardDetail detail) {
            String startTime = null;
            String endTime = null;
            switch (detail.getType()) {
                case "HOUR":
                    startTime = TimeFormatUtils.formatTimestamp(detail.getStartTime(), "HH:mm");
                    endTime = TimeFormatUtils.formatTimestamp(detail.getEndTime(), "HH:mm");
                    break;

                case "DAY":
                    startTime = TimeFormatUtils.formatTimestamp(detail.getStartTime(), "yyyy-MM-dd");
                    endTime = TimeFormatUtils.formatTimestamp(detail.getEndTime(), "yyyy-MM-dd");
                    break;

                case "WEEK":
                    startTime = TimeFormatUtils.formatTimestamp(detail.getStartTime(), "yyyy-MM-dd");
                    endTime = TimeFormatUtils.formatTimestamp(detail.getEndTime(), "yyyy-MM-dd");
                    break;

                case "MONTH":
                    startTime = TimeFormatUtils.formatTimestamp(detail.getStartTime(), "yyyy-MM-dd");
                    endTime = TimeFormatUtils.formatTimestamp(detail.getEndTime(), "yyyy-MM-dd");
                    break;

                case "TOTAL":
                    startTime = TimeFormatUtils.formatTimestamp(detail.getStartTime(), "yyyy-MM-dd");
                    endTime = TimeFormatUtils.formatTimestamp(detail.getEndTime(), "yyyy-MM-dd");
                    break;
            }

            periodTipsView.setText(Html.fromHtml(LiveApplication.getInstance().getString(R.string.leaderboard_detail_period_tips, startTime + " ~ " + endTime)));

            // Stops any earlier countdown before a new one starts, so rebinding the same holder
            // never runs two timers.
            cancelCountdown();

            if (detail.getTimeOffset() >= 0L) {
                // The time offset is kept as milliseconds remaining; a negative offset starts no
                // countdown.
                remainingTimeView.setTag(Long.valueOf(detail.getTimeOffset()));

                // ticks once a second; the remaining time is kept in the view's tag
                countdownSubscription = Observable
                  .interval(0L, 1000L, TimeUnit.MILLISECONDS)
                  .observeOn(AndroidSchedulers.mainThread())
                  .subscribe(new Consumer() {
                      @Override
                      public void accept(Object o) throws Exception {
                          onTick((Long) o);
                      }

                      public void onTick(Long aLong) throws Exception {
                          // The remaining time lives in the view's tag, and updateRemaining lowers
                          // it each tick.
                          long remaining = (Long) PeriodViewHolder.this.remainingTimeView.getTag();
                          updateRemaining(remaining);
                      }
                  });
            }
        }

        /**
         * Negative values clamp to zero, and the tag goes down by 1000 only while the value is
         * above zero. Worked example: a tag of 2500 displays 2 s and becomes 1500, then 1 s and
         * 500, then 0 s and -500. After that the value clamps to 0 and the view keeps showing 0 s.
         */
        private void updateRemaining(long remaining) {
            if (remaining < 0) {
                remaining = 0;
            }

            // Integer division drops partial seconds before formatting.
            String time = TimeFormatUtils.formatDurationWithDays((int) (remaining / 1000));
            remainingTimeView.setText(Html.fromHtml(LiveApplication.getInstance().getString(R.string.leaderboard_detail_period_remaining_time_tips, time)));

            if (remaining > 0) {
                remainingTimeView.setTag(Long.valueOf(remaining - 1000));
            }
        }

        /**
         * Safe to call repeatedly or before any countdown has started.
         */
        public void cancelCountdown() {
            if (countdownSubscription != null && !countdownSubscription.isDisposed()) {
                countdownSubscription.dispose();
            }
        }
    }
}
