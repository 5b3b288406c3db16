/*
 * Shows a live-room entrance card for a PK activity from a PkActivityData config. It has two
 * layouts: a 1v1 layout with two avatars and a score bar split by score share, and a group layout
 * with rank, score, behind/exceed values and a panel that collapses. bindConfig is the entry
 * point: it styles the views once, then updateRanking picks the layout from the activity mode. In
 * group mode a CountDownTimer shows the multiple period's remaining time, and it swaps between the
 * multiple row and the score-compare row. The countdown flag, the seconds left and the expanded
 * state are stored on the PkActivityData object, so they outlive the timer, which is cancelled on
 * refresh and on detach.
 */
package com.cs.glive.app.act.pk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.cs.glive.R;
import com.cs.glive.app.act.ActEntranceConfig;
import com.cs.glive.app.act.BaseActEntranceView;
import com.cs.glive.app.live.LiveViewHost;
import com.cs.glive.common.stats.EventTracker;
import com.cs.glive.utils.ClickFilter;
import com.cs.glive.utils.ImageLoader;
import com.cs.glive.utils.SpanUtils;
import com.cs.glive.utils.TextHelper;
import com.gau.go.gostaticsdk.utils.ScreenUtil;

public class PkActEntranceView extends BaseActEntranceView implements View.OnClickListener {
    /**
     * Heights in pixels, converted from dp once when the class loads. The group panel is 86dp
     * expanded or 30dp collapsed, and pkLay adds 16dp to either (102dp or 46dp). The 1v1 layout
     * uses a fixed 56dp pkLay.
     */
    private static final int SPACING = ScreenUtil.dpToPx(16f);
    private static final int EXPANDED_HEIGHT = ScreenUtil.dpToPx(86f);
    private static final int EXPANDED_FULL_HEIGHT = EXPANDED_HEIGHT + SPACING;
    private static final int COLLAPSED_HEIGHT = ScreenUtil.dpToPx(30f);
    private static final int COLLAPSED_FULL_HEIGHT = COLLAPSED_HEIGHT + SPACING;
    private static final int FOLDED_HEIGHT = ScreenUtil.dpToPx(56f);

    private ImageView themeImage;
    private TextView titleView;
    private ImageView activityCloseView;
    private ViewGroup pkLay;
    private ViewGroup pkGroupFlexLay;
    private ViewGroup pk1v1Lay;
    private ImageView curAnchorAvatar;
    private ImageView competitorAvatar;
    private TextView curAnchorName;
    private TextView competitorName;
    private TextView scoreView;
    private TextView rankView;
    private TextView scoreBehindLabel;
    private TextView scoreBehind;
    private TextView scoreExceedLabel;
    private TextView scoreExceed;
    private ImageView flexClickImage;
    private ImageView curAnchorScoreBar;
    private ImageView competitorScoreBar;
    private TextView curAnchorScoreText;
    private TextView competitorScoreText;
    private ViewGroup multipleLay;
    private ViewGroup scoreCompareLay;
    private TextView countDownText;
    private TextView multipleLeftTime;
    private TextView additionLabel;
    private TextView additionText;

    /**
     * Rankings text colours. As an ARGB int, -1 is opaque white, which stays when the config has
     * no colour or the colour fails to parse. secondaryColor is the same colour with 0x99 alpha
     * and is used for labels.
     */
    private int secondaryColor = -1;
    private int primaryColor = -1;

    /**
     * Last config passed to bindConfig, null until then; updateRanking, updateCountDown and the
     * click handler check for that.
     */
    private PkActivityData activityData;

    /**
     * Set by applyStyle, so colours, theme image and close-button visibility come from the first
     * bound config only. Later binds update only the title and the ranking.
     */
    private boolean initialized;

    /**
     * Non-null only while a multiple-period countdown runs. Whether it is null decides if
     * updateCountDown starts a new timer or only checks whether to stop the running one.
     */
    private CountDownTimer countDownTimer;

    public PkActEntranceView(Context context, int actType) {
        super(context, actType);
        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_pk_act_entrance, this);
        themeImage = (ImageView) findViewById(R.id.img_theme);
        titleView = (TextView) findViewById(R.id.title);
        activityCloseView = (ImageView) findViewById(R.id.iv_activity_close);
        pkLay = (ViewGroup) findViewById(R.id.pk_lay);
        pkGroupFlexLay = (ViewGroup) findViewById(R.id.pk_group_flex_lay);
        flexClickImage = (ImageView) findViewById(R.id.flex_click_img);
        pk1v1Lay = (ViewGroup) findViewById(R.id.pk_1v1_lay);
        curAnchorAvatar = (ImageView) findViewById(R.id.cur_anchor_avatar);
        competitorAvatar = (ImageView) findViewById(R.id.competitor_avatar);
        curAnchorName = (TextView) findViewById(R.id.cur_anchor_name);
        competitorName = (TextView) findViewById(R.id.competitor_name);
        scoreView = (TextView) findViewById(R.id.tv_score);
        rankView = (TextView) findViewById(R.id.tv_rank);
        scoreBehindLabel = (TextView) findViewById(R.id.tv_score_behind_text);
        scoreBehind = (TextView) findViewById(R.id.tv_score_behind);
        scoreExceedLabel = (TextView) findViewById(R.id.tv_score_exceed_text);
        scoreExceed = (TextView) findViewById(R.id.tv_score_exceed);
        curAnchorScoreBar = (ImageView) findViewById(R.id.iv_cur_anchor_score);
        competitorScoreBar = (ImageView) findViewById(R.id.iv_competitor_score);
        curAnchorScoreText = (TextView) findViewById(R.id.tv_cur_anchor_score);
        competitorScoreText = (TextView) findViewById(R.id.tv_competitor_score);
        multipleLay = (ViewGroup) findViewById(R.id.multiple_lay);
        scoreCompareLay = (ViewGroup) findViewById(R.id.score_compare_lay);
        countDownText = (TextView) findViewById(R.id.tv_count_down_text);
        multipleLeftTime = (TextView) findViewById(R.id.multiple_left_time);
        additionLabel = (TextView) findViewById(R.id.tv_addition_text);
        additionText = (TextView) findViewById(R.id.tv_addition);
        bindClickListeners();
    }

    private void bindClickListeners() {
        themeImage.setOnClickListener(this);
        pkLay.setOnClickListener(this);
        activityCloseView.setOnClickListener(this);
        flexClickImage.setOnClickListener(this);
    }

    @Override
    public void bindConfig(ActEntranceConfig actEntranceConfig) {
        // Other config types are ignored, so the view keeps showing whatever it last bound.
        if (!(actEntranceConfig instanceof PkActivityData)) {
            return;
        }
        activityData = (PkActivityData) actEntranceConfig;
        if (!initialized) {
            applyStyle();
        }
        updateTitle();
        updateRanking(activityData.getCurrentAnchorRanking(), activityData.getCompetitorRanking());
    }

    private void applyStyle() {
        initialized = true;
        if (TextUtils.isEmpty(activityData.getActivityThemeBgImg())) {
            themeImage.setVisibility(GONE);
        } else {
            themeImage.setVisibility(VISIBLE);
            ImageLoader.loadCroppedImage(getContext(), activityData.getActivityThemeBgImg(), R.drawable.act_entrance_theme_default, themeImage);
        }
        activityCloseView.setVisibility(activityData.getAllowClose() ? VISIBLE : GONE);

        // An empty or unparsable title colour leaves the title white.
        int color = -1;
        if (!TextUtils.isEmpty(activityData.getTitleTextColor())) {
            try {
                color = Color.parseColor(activityData.getTitleTextColor());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        titleView.setTextColor(color);

        if(!TextUtils.isEmpty(activityData.getRankingsTextColor())){
            try{
                String originColor = activityData.getRankingsTextColor();
                // Inserts 99 after the #, so "#FF8800" becomes "#99FF8800", the same colour at
                // alpha 0x99 (153 of 255). This parse runs before primaryColor's, so if it throws
                // (for example on a colour that already has eight hex digits), both colours stay
                // white.
                secondaryColor = Color.parseColor(originColor.replace("#","#99"));
                primaryColor = Color.parseColor(originColor);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        countDownText.setTextColor(secondaryColor);
        additionLabel.setTextColor(secondaryColor);
        scoreBehindLabel.setTextColor(secondaryColor);
        scoreExceedLabel.setTextColor(secondaryColor);
        curAnchorName.setTextColor(primaryColor);
        competitorName.setTextColor(primaryColor);
        scoreBehind.setTextColor(primaryColor);
        scoreExceed.setTextColor(primaryColor);

        // Colour for the multiple-period timer and the addition value, white when absent or
        // invalid.
        int timerColor = -1;
        if (!TextUtils.isEmpty(activityData.getAdditionTextColor())) {
            try {
                timerColor = Color.parseColor(activityData.getAdditionTextColor());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        multipleLeftTime.setTextColor(timerColor);
        additionText.setTextColor(timerColor);
    }

    private void updateTitle() {
        if (!TextUtils.isEmpty(activityData.getEntranceTitle())) {
            titleView.setText(activityData.getEntranceTitle());
        }
    }

    /**
     * SOLO gets the 1v1 layout, and NORMAL and GROUP get the single-anchor group layout. Any other
     * mode, including null, leaves pkLay as it was.
     */
    private void updateRanking(PkPlayerRank curAnchorRank, PkPlayerRank competitorRank) {
        if(activityData == null){
            return;
        }
        if("SOLO".equals(activityData.getActivityMode())){    // 1v1模式
            updateSoloRanking(curAnchorRank,competitorRank);
        }else if("NORMAL".equals(activityData.getActivityMode()) || "GROUP".equals(activityData.getActivityMode())){
            setGroupRanking(curAnchorRank);
        }
    }

    private void updateSoloRanking(PkPlayerRank curAnchorRank, PkPlayerRank competitorRank) {
        // The 1v1 bar needs both sides, so if either rank is missing the whole ranking area is
        // hidden.
        if (curAnchorRank == null || competitorRank == null) {
            pkLay.setVisibility(GONE);
            return;
        }
        pkLay.setVisibility(VISIBLE);
        pkGroupFlexLay.setVisibility(GONE);
        pk1v1Lay.setVisibility(VISIBLE);
        ImageLoader.loadRoundedImageWithMargin(getContext(), curAnchorRank.getHeadpic(), R.drawable
                .circle_avatar_default, curAnchorAvatar, ScreenUtil.dpToPx(8f), 0);
        ImageLoader.loadRoundedImageWithMargin(getContext(), competitorRank.getHeadpic(), R.drawable
                .circle_avatar_default, competitorAvatar, ScreenUtil.dpToPx(8f), 0);
        // An empty name keeps the previous text instead of clearing it.
        if(!TextUtils.isEmpty(curAnchorRank.getName())){
            curAnchorName.setText(curAnchorRank.getName());
        }
        if(!TextUtils.isEmpty(competitorRank.getName())){
            competitorName.setText(competitorRank.getName());
        }
        long curAnchorScore = curAnchorRank.getScore(), competitorScore = competitorRank.getScore();
        curAnchorScoreText.setText(TextHelper.formatCount(curAnchorScore));
        competitorScoreText.setText(TextHelper.formatCount(competitorScore));
        // The weights split the bar by score share: scores 300 and 100 give 0.75 and 0.25. When
        // both scores are 0 the division would be 0/0, so both keep weight 1 and the bar splits
        // evenly.
        float curAnchorWeight = 1,competitorWeight = 1;
        if(!(curAnchorScore == 0L && competitorScore == 0L)){
            curAnchorWeight = (curAnchorScore * 1.0f) / (curAnchorScore + competitorScore);
            competitorWeight = (competitorScore * 1.0f) / (curAnchorScore + competitorScore);
        }
        LinearLayout.LayoutParams params;
        params = (LinearLayout.LayoutParams) curAnchorScoreBar.getLayoutParams();
        LinearLayout.LayoutParams competitorParams = (LinearLayout.LayoutParams) competitorScoreBar.getLayoutParams();
        // The layout params are edited in place, so the new weights take effect only through the
        // requestLayout calls below.
        params.weight = curAnchorWeight;
        competitorParams.weight = competitorWeight;
        curAnchorScoreBar.requestLayout();
        competitorScoreBar.requestLayout();
        // The 1v1 layout has no collapse toggle. hideFlexLay fixes pkLay at 56dp with the
        // collapsed background.
        hideFlexLay();
    }

    private void setGroupRanking(PkPlayerRank curAnchorRank) {
        if(curAnchorRank == null){
            pkLay.setVisibility(GONE);
            return;
        }
        pkLay.setVisibility(VISIBLE);
        pkGroupFlexLay.setVisibility(VISIBLE);
        pk1v1Lay.setVisibility(GONE);
        // Must run before the score-compare block below, because it decides whether
        // scoreCompareLay or multipleLay is visible and that block reads the result.
        updateCountDown(curAnchorRank);
        String scoreHit = getResources().getString(R.string.pk_points);
        String rankHit = getResources().getString(R.string.pk_ranking);
        if(curAnchorRank.hasRank()){
            rankView.setVisibility(VISIBLE);
            int rankShowLimit = activityData.getAnchorRankShowLimit();
            long anchorRank = curAnchorRank.getRank();
            String rank;
            // With a positive show limit, a rank of 0 or less, or a rank past the limit, shows as
            // the limit with a plus. Limit 50 with rank 73 gives "50+", and limit 20000 gives
            // "20k+". A limit of 0 or less turns capping off.
            if(rankShowLimit > 0 && (anchorRank <= 0L || anchorRank > rankShowLimit)){
                if(rankShowLimit >= 10000){
                    rank = (rankShowLimit/1000) + "k+";
                }else {
                    rank = rankShowLimit + "+";
                }
            }else{
                // Large ranks are shortened by integer division, so 12345 shows as "12k".
                if(anchorRank >= 10000){
                    rank = (anchorRank/1000) + "k";
                }else{
                    rank = anchorRank + "";
                }
            }
            // The label is drawn in secondaryColor and the value in primaryColor.
            rankView.setText(new SpanUtils().append(rankHit).setForegroundColor(secondaryColor).append(rank).setForegroundColor(primaryColor).create());
        }else{
            rankView.setVisibility(GONE);
        }
        if(curAnchorRank.hasScore()){
            scoreView.setVisibility(VISIBLE);
            scoreView.setText(new SpanUtils().append(scoreHit).setForegroundColor(secondaryColor).append(TextHelper.formatCount(curAnchorRank.getScore())).setForegroundColor(primaryColor).create());
        }else{
            scoreView.setVisibility(GONE);
        }
        // Behind and exceed values are refreshed only while the compare row is shown, that is,
        // while no multiple period runs. During a period they keep their old values.
        if(scoreCompareLay.getVisibility() == VISIBLE){
            if (curAnchorRank.hasScoreBehind()) {
                scoreBehind.setVisibility(VISIBLE);
                scoreBehind.setText(TextHelper.formatCount(curAnchorRank.getScoreBehind()));
            } else {
                scoreBehind.setVisibility(GONE);
            }

            if (curAnchorRank.hasScoreExceed()) {
                scoreExceed.setVisibility(VISIBLE);
                scoreExceed.setText(TextHelper.formatCount(curAnchorRank.getScoreExceed()));
            } else {
                scoreExceed.setVisibility(GONE);
            }
        }
        // Reapplies the stored expand state on every bind, so the height and background match the
        // data object.
        setFlexLay(activityData.isFlexExpanded());
    }

    private void updateCountDown(final PkPlayerRank curAnchorRank){
        if(activityData == null){
            return;
        }
        if (countDownTimer == null) {
            // Seconds to count. On first start this is the server's period time; once started, it
            // is the remaining seconds saved by earlier ticks, so a new timer after refresh or
            // reattach resumes instead of restarting. For example, a 600-second period stopped
            // after about 120 seconds resumes from about 480.
            int tickDuration = !activityData.isCountDownStarted() ? activityData.getMultiplePeriodLeftTime() : activityData.getRecoveredLeftTime();
            if (tickDuration > 0) {
                activityData.setCountDownStarted(true);
                // Seconds become milliseconds, with one tick per second. onTick writes through the
                // outer activityData field, so after a rebind it updates whichever config is
                // current.
                countDownTimer = new CountDownTimer(tickDuration * 1000, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        multipleLeftTime.setText(TextHelper.formatDurationHms(millisUntilFinished));
                        activityData.setRecoveredLeftTime((int) (millisUntilFinished / 1000));
                    }

                    @Override
                    public void onFinish() {

                    }
                };
                countDownTimer.start();
                multipleLay.setVisibility(VISIBLE);
                scoreCompareLay.setVisibility(GONE);
            } else {
                // No period time left, so the score-compare row takes the multiple row's place.
                multipleLay.setVisibility(GONE);
                scoreCompareLay.setVisibility(VISIBLE);
            }
        } else {
            // A running timer is stopped only when the bound config has its countdown flag unset,
            // as a freshly parsed one does, and a period time of 0 or less; otherwise it keeps
            // ticking.
            if (!activityData.isCountDownStarted() && activityData.getMultiplePeriodLeftTime() <= 0) {
                stopCountDown();
                multipleLay.setVisibility(GONE);
                scoreCompareLay.setVisibility(VISIBLE);
            }
        }
        // An addition below 0 means the field was missing (PkPlayerRank defaults it to -1), so the
        // previous text stays.
        if (multipleLay.getVisibility() == VISIBLE) {
            if (curAnchorRank != null && curAnchorRank.getAddition() >= 0) {
                additionText.setText(TextHelper.formatCount(curAnchorRank.getAddition()));
            }
        }
    }

    /**
     * Sizes both the inner panel and pkLay and picks the matching background; the arrow is rotated
     * 180 degrees when collapsed.
     */
    private void setFlexLay(boolean isFlexExpanded){
        flexClickImage.setVisibility(VISIBLE);
        LinearLayout.LayoutParams flexParams = (LinearLayout.LayoutParams) pkGroupFlexLay.getLayoutParams();
        LinearLayout.LayoutParams pkLayParams = (LinearLayout.LayoutParams) pkLay.getLayoutParams();
        if(isFlexExpanded){
            flexClickImage.setRotation(0);
            flexParams.height = EXPANDED_HEIGHT;
            pkLayParams.height = EXPANDED_FULL_HEIGHT;
            setRankingsBg(activityData.getRankingExpandedBgImg());
        }else{
            flexClickImage.setRotation(180);
            flexParams.height = COLLAPSED_HEIGHT;
            pkLayParams.height = COLLAPSED_FULL_HEIGHT;
            setRankingsBg(activityData.getRankingCollapsedBgImg());
        }
        pkLay.requestLayout();
    }

    private void hideFlexLay(){
        flexClickImage.setVisibility(GONE);
        LinearLayout.LayoutParams pkLayParams = (LinearLayout.LayoutParams) pkLay.getLayoutParams();
        pkLayParams.height = FOLDED_HEIGHT;
        pkLay.requestLayout();
        setRankingsBg(activityData.getRankingCollapsedBgImg());
    }

    /**
     * The load is asynchronous: pkLay's background changes only when the bitmap arrives, after
     * this method has returned.
     */
    private void setRankingsBg(String url){
        ImageLoader.loadBitmap(getContext(), url, new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                Drawable drawable = new BitmapDrawable(resource);
                pkLay.setBackgroundDrawable(drawable);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Rapid repeated clicks are dropped before any tracking or action.
        if(ClickFilter.isRapidClick()){
            return;
        }
        String actId = "";
        if(activityData != null){
            actId = activityData.getActivityId();
        }
        // Analytics role is "1" for the anchor and "2" for other users; it stays empty when the
        // context is not a LiveViewHost.
        String role = "";
        if(getContext() != null && getContext() instanceof LiveViewHost){
            role = ((LiveViewHost) getContext()).getPresenter().isAnchor()?"1":"2";
        }
        switch (v.getId()) {
            case R.id.img_theme:
            case R.id.pk_lay:
                EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("c000_pk_rankcli").setRole(role).setActId(actId));
                if (activityData != null) {
                    openWebPage(actId,activityData.getRankingsPageUrl());
                }
                break;
            case R.id.iv_activity_close:
                if (activityData != null) {
                    // Only hands the activity id to notifyEntranceClick; this view changes nothing
                    // itself here.
                    notifyEntranceClick(activityData.getActivityId());
                }
                break;
            case R.id.flex_click_img:
                if(activityData != null){
                    // Holds the negation of the stored flag, which is the state being switched to.
                    // The event name records open or fold, and the new state is saved on the
                    // config before the layout is resized.
                    boolean preExpanded = !activityData.isFlexExpanded();
                    String event = preExpanded?"c000_pk_opencli":"c000_pk_foldcli";
                    EventTracker.getInstance().track(new EventTracker.AnalyticsEvent(event).setRole(role).setActId(actId));
                    activityData.setFlexExpanded(preExpanded);
                    setFlexLay(preExpanded);
                    // Then the listener, if one is set, is told which activity type was toggled.
                    if(listener != null){
                        listener.onEntranceTypeClick(actType);
                    }
                }
                break;
        }
    }

    /**
     * Can be called repeatedly. It cancels and clears the timer so the next updateCountDown can
     * create a new one.
     */
    private void stopCountDown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    @Override
    public void refresh() {
        super.refresh();
        stopCountDown();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancelling on detach stops ticks from writing to the views and the config once the card
        // leaves the window.
        stopCountDown();
        super.onDetachedFromWindow();
    }
}
