/*
 * Shows the anchor's current monthly title, the target title and a list of all titles, with
 * pull-to-refresh. onCreate binds the views, fills placeholders (an empty target and zero diamonds
 * and days) and requests the data; onRefresh repeats that request. onTitleInfo switches the top
 * card between three looks according to the current title's status. It also updates the target and
 * counters, feeds the last five titles to the progress view and rebuilds the title rows inside the
 * container. Rows call back to show a title's description or to route an application to the
 * progress or conditions screen.
 */
package com.cs.glive.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.widget.NestedScrollView;
import com.cs.glive.view.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cs.glive.R;
import com.cs.glive.api.AnchorApi;
import com.cs.glive.app.live.bean.AnchorTitleBean;
import com.cs.glive.app.live.bean.AnchorTitleList;
import com.cs.glive.app.live.view.AnchorTitleItemView;
import com.cs.glive.app.live.view.AnchorTitleProgressView;
import com.cs.glive.common.level.UserProfile;
import com.cs.glive.common.stats.EventTracker;
import com.cs.glive.utils.ImageLoader;
import com.cs.glive.utils.TimeFormatUtils;
import com.cs.glive.utils.ToastUtils;
import com.cs.glive.view.NormalHeadLayout;
import com.cs.glive.view.RoundCornerRectView;

import java.util.ArrayList;
import java.util.List;

public class AnchorTitleActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener, AnchorApi.TitleInfoCallback, AnchorTitleItemView.TitleClickListener, NormalHeadLayout.OnNormalHeadClickListener {
    private com.cs.glive.view.widget.SwipeRefreshLayout refreshLayout;
    private LinearLayout container;
    private NestedScrollView scrollView;
    private RoundCornerRectView blackRoundView;
    private RoundCornerRectView redRoundView;
    private ConstraintLayout topCard;
    private ImageView avatarView;
    private ImageView titleImage;
    private ImageView titleShadow;
    private TextView statusText;
    private TextView titleNameText;
    private TextView expireText;
    private TextView targetTitleText;
    private TextView diamondDaysText;
    private AnchorTitleProgressView progressView;
    private TextView descText;

    /**
     * These are the rows added by the last onTitleInfo, kept so the next result can remove exactly
     * these before adding new ones.
     */
    private List<AnchorTitleItemView> itemViews = new ArrayList<>();

    public static void start(Context context) {
        context.startActivity(new Intent(context, AnchorTitleActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_anchor_title);

        refreshLayout = findViewById(R.id.refresh_layout);
        container = findViewById(R.id.layout_container);
        scrollView = findViewById(R.id.scroll_view);
        blackRoundView = findViewById(R.id.round_view_black);
        redRoundView = findViewById(R.id.round_view_red);
        topCard = findViewById(R.id.layout_top_card);
        avatarView = findViewById(R.id.iv_avatar);
        titleImage = findViewById(R.id.iv_title);
        titleShadow = findViewById(R.id.iv_title_shadow);
        statusText = findViewById(R.id.tv_title_status);
        titleNameText = findViewById(R.id.tv_title_name);
        expireText = findViewById(R.id.tv_title_expire_time);
        progressView = findViewById(R.id.title_progress_view);
        targetTitleText = findViewById(R.id.tv_target_title);
        diamondDaysText = findViewById(R.id.tv_diamond_days);
        descText = findViewById(R.id.tv_title_desc);

        ((NormalHeadLayout) findViewById(R.id.head_layout))
                .setNormalHeadOnClickListener(this);
        refreshLayout.setOnRefreshListener(this);

        // Placeholder values stay visible until the first successful result replaces them.
        ImageLoader.loadPlaceholderCroppedImage(this, UserProfile.getInstance().getAvatarUrl(), R.drawable.avatar_default, avatarView);
        targetTitleText.setText(getString(R.string.anchor_title_target, ""));
        diamondDaysText.setText(Html.fromHtml(getString(R.string.anchor_title_now_diamond_days, 0, 0)));

        // Data is requested once here; after that, only a pull-to-refresh asks again.
        AnchorApi.getTitleInfo(this);

        EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("f000_anchor_title"));
    }

    @Override
    public void onRefresh() {
        EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("c000_anchor_title_refresh"));
        AnchorApi.getTitleInfo(this);
    }

    @Override
    public void onTitleInfo(AnchorTitleBean current, AnchorTitleBean target, List<AnchorTitleBean> list, int diamond, int days, boolean applied) {
        // The spinner is stopped first so that it clears on both the failure and success paths.
        refreshLayout.setRefreshing(false);
        // A missing current title or an empty list counts as a failure: a toast and the failure
        // event, with the screen keeping whatever it showed before.
        if (current == null || list.isEmpty()) {
            ToastUtils.showToastRes(R.string.get_anchor_title_fail);
            EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("u000_anchor_title_data"));
            return;
        }
        EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("a000_anchor_title_data"));
        // Status 0 gives the red card with name and expiry, while -1 and 1 give the black card
        // with different captions; any other value leaves the card as it was.
        if (current.getStatus() == 0) {
            showAchievedState(current);
        } else if (current.getStatus() == -1) {
            showNotAchievedState(current);
        } else if (current.getStatus() == 1) {
            showNeverAchievedState(current);
        }
        // Without a target, the previous target text stays, which at first is the empty
        // placeholder.
        if (target != null) {
            targetTitleText.setText(getString(R.string.anchor_title_target, target.getName()));
        }
        diamondDaysText.setText(Html.fromHtml(getString(R.string.anchor_title_now_diamond_days, diamond, days)));
        // Progress needs at least six titles and receives the last five: with eight titles,
        // subList(3, 8) passes items 3 to 7. With fewer than six, the progress view is not
        // updated.
        if (list.size() >= 6) {
            progressView.setProgress(list.subList(list.size() - 5, list.size()));
        }
        // Old rows are removed first so that a refresh does not append a second set.
        for (AnchorTitleItemView view : itemViews) {
            container.removeView(view);
        }
        itemViews.clear();
        // the title items are placed right below the diamond days text
        int index = container.indexOfChild(diamondDaysText);
        for (int i = 0; i < list.size(); i++) {
            AnchorTitleItemView itemView = new AnchorTitleItemView(this);
            // Only the first row gets the applied flag and showAnchorTitle; every other row uses
            // setAutoAnchorTitleBean.
            if (i == 0) {
                itemView.showAnchorTitle(list.get(i), applied);
            } else {
                itemView.setAutoAnchorTitleBean(list.get(i));
            }
            itemView.setClickTitleListener(this);
            itemViews.add(itemView);
            // Adding i keeps the rows in list order: if the anchor text is child 4, the rows go to
            // 5, 6, 7 and so on.
            container.addView(itemView, index + i + 1);
        }
    }

    /**
     * All three state methods set the visibility of the same views, so a refresh that switches
     * state leaves nothing from the previous one showing.
     */
    private void showAchievedState(AnchorTitleBean bean) {
        ImageLoader.loadImage(this, bean.getIcon(), titleImage);
        statusText.setText(R.string.anchor_title_achieve_this_month);
        statusText.setVisibility(View.VISIBLE);
        titleNameText.setText(bean.getName());
        titleNameText.setVisibility(View.VISIBLE);
        // The expiry timestamp is formatted as year-month-day inside the expire string.
        expireText.setText(getString(R.string.anchor_title_expire_time, TimeFormatUtils.formatTimestamp(bean.getExpireTime(), "yyyy-MM-dd")));
        expireText.setVisibility(View.VISIBLE);
        descText.setText(bean.getDescription());
        blackRoundView.setVisibility(View.GONE);
        redRoundView.setVisibility(View.VISIBLE);
        topCard.setBackgroundResource(R.drawable.bg_anchor_title_top_red);
        titleShadow.setVisibility(View.VISIBLE);
    }

    private void showNotAchievedState(AnchorTitleBean bean) {
        ImageLoader.loadImage(this, bean.getGreyIcon(), titleImage);
        statusText.setVisibility(View.GONE);
        titleNameText.setText(R.string.anchor_title_not_achieve_this_month);
        titleNameText.setVisibility(View.VISIBLE);
        expireText.setVisibility(View.GONE);
        descText.setText(bean.getDescription());
        blackRoundView.setVisibility(View.VISIBLE);
        redRoundView.setVisibility(View.GONE);
        topCard.setBackgroundResource(R.drawable.bg_anchor_title_top_black);
        titleShadow.setVisibility(View.INVISIBLE);
    }

    /**
     * This is identical to showNotAchievedState except for the caption placed in the name field.
     */
    private void showNeverAchievedState(AnchorTitleBean bean) {
        ImageLoader.loadImage(this, bean.getGreyIcon(), titleImage);
        statusText.setVisibility(View.GONE);
        titleNameText.setText(R.string.anchor_title_never_achieve);
        titleNameText.setVisibility(View.VISIBLE);
        expireText.setVisibility(View.GONE);
        descText.setText(bean.getDescription());
        blackRoundView.setVisibility(View.VISIBLE);
        redRoundView.setVisibility(View.GONE);
        topCard.setBackgroundResource(R.drawable.bg_anchor_title_top_black);
        titleShadow.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onError(int statusCode, String message) {
        // The outcome matches a failed result in onTitleInfo: the failure event, the spinner
        // stopped and the same toast.
        EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("u000_anchor_title_data"));
        refreshLayout.setRefreshing(false);
        ToastUtils.showToastRes(R.string.get_anchor_title_fail);
    }

    @Override
    public void onHeadClick(NormalHeadLayout.ClickIndex index) {
        finish();
    }

    @Override
    public void onBeanClick(AnchorTitleBean bean) {
        // Replaces the top card's description with the tapped title's and scrolls to the bottom so
        // the text is in view.
        descText.setText(bean.getDescription());
        scrollView.fullScroll(View.FOCUS_DOWN);
    }

    @Override
    public void onApplyClick(AnchorTitleList.AnchorTitle title) {
        if (title == null) {
            return;
        }
        // Only REVIEW and REVIEW_FAILED go to the progress screen with showDefault set; every
        // other status, REVIEW_SUCCESS and null included, logs a new application and opens the
        // conditions screen.
        boolean reviewed = title != null && ("REVIEW".equals(title.getStatus()) || "REVIEW_FAILED".equals(title.getStatus()));
        if (reviewed) {
            AnchorCertificationProActivity.start(this, title, true);
        } else {
            EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("c000_cert_apply_new"));
            CertificationConditionsActivity.start(this, title.getTitleId(), title.getName());
        }
    }
}
