/*
 * Displays one template activity's entry card in the live room: a theme image, a ranking panel, a
 * task icon with a completed-task badge, and an optional close button. The view is inflated and
 * wired for clicks at construction and stays empty until bindConfig receives an ActTemplateInfo.
 * The task icon shows a static image at first and switches to a Lottie animation once that
 * activity's downloaded data.json can be read. When the file is missing, a DownloadDispatcher
 * listener waits for the download and retries. refresh and detachment from the window unregister
 * that listener.
 */
package com.cs.glive.app.act.template;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.airbnb.lottie.ImageAssetDelegate;
import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieImageAsset;
import com.airbnb.lottie.OnCompositionLoadedListener;
import com.cs.glive.LiveApplication;
import com.cs.glive.R;
import com.cs.glive.app.act.ActEntranceConfig;
import com.cs.glive.app.act.BaseActEntranceView;
import com.cs.glive.app.live.LiveViewHost;
import com.cs.glive.app.live.bean.DownloadBean;
import com.cs.glive.app.live.view.LiveLottieAnimationView;
import com.cs.glive.common.constant.AppConstants;
import com.cs.glive.common.download.DownloadDispatcher;
import com.cs.glive.common.download.DownloadListener2;
import com.cs.glive.common.stats.EventTracker;
import com.cs.glive.manager.ActTaskManager;
import com.cs.glive.manager.DownloadManager;
import com.cs.glive.utils.ClickFilter;
import com.cs.glive.utils.ImageLoader;
import com.cs.glive.utils.TextHelper;
import com.liulishuo.filedownloader.BaseDownloadTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

/**
 * 模板活动入口
 */
public class ActTemplateEntranceView extends BaseActEntranceView implements View.OnClickListener {

    private ImageView themeImage;
    private ImageView closeIcon;
    private ViewGroup rankingContentLay;
    private ImageView rankingBg;
    private ViewGroup taskIconLay;
    private ViewGroup rankingLay;
    private ImageView taskIconStatic;
    /**
     * Lottie view that takes the place of taskIconStatic once the animation loads; the code shows
     * only one of the two at a time.
     */
    private LiveLottieAnimationView taskIconDynamic;

    /**
     * Rows of the ranking panel; bindConfig hides all three and setRanking shows each again only
     * when its value was present in the data.
     */
    private ViewGroup scoreLay;
    private ViewGroup rankLay;
    private ViewGroup scoreGapLay;

    //===ranking
    private TextView scoreLabel;
    private TextView scoreView;
    private TextView rankLabel;
    private TextView rankView;
    private TextView scoreGapView;
    private TextView scoreGapLabel;

    /**
     * Badge with the number of completed tasks; it is hidden whenever that count is zero or less.
     */
    private TextView taskRewardNum;

    /**
     * Last config accepted by bindConfig; it stays null until then, and every updater returns
     * early or skips its work while it is null.
     */
    private ActTemplateInfo activityInfo;

    /**
     * Listener waiting for the dynamic icon's download; it is non-null only while registered with
     * DownloadDispatcher, and the field is cleared whenever it is removed.
     */
    private DownloadListener2 downloadListener;

    /**
     * Builds the layout and click handlers only; nothing is shown with data until bindConfig is
     * called.
     */
    public ActTemplateEntranceView(Context context, int actId) {
        super(context, actId);
        initViews(context);
    }

    /**
     * 初始化视图
     *
     * @param context Context
     */
    private void initViews(Context context) {
        // Inflates directly into this view, so the findViewById calls below resolve inside it.
        LayoutInflater.from(context).inflate(R.layout.layout_act_template_entrance, this);

        themeImage = (ImageView) findViewById(R.id.img_theme);
        closeIcon = (ImageView) findViewById(R.id.iv_activity_close);

        rankingLay = (ViewGroup) findViewById(R.id.ranking_lay);
        rankingContentLay = (ViewGroup) findViewById(R.id.ranking_content_lay);
        rankingBg = (ImageView) findViewById(R.id.ranking_bg);

        taskIconLay = (ViewGroup) findViewById(R.id.task_icon_lay);
        taskIconStatic = (ImageView) findViewById(R.id.task_icon_static);
        taskIconDynamic = (LiveLottieAnimationView) findViewById(R.id.task_icon_dynamic);

        scoreLay = (ViewGroup) findViewById(R.id.score_lay);
        rankLay = (ViewGroup) findViewById(R.id.rank_lay);
        scoreGapLay = (ViewGroup) findViewById(R.id.score_gap_lay);

        scoreLabel = (TextView) findViewById(R.id.tv_score_text);
        scoreView = (TextView) findViewById(R.id.tv_score);
        rankLabel = (TextView) findViewById(R.id.tv_rank_text);
        rankView = (TextView) findViewById(R.id.tv_rank);
        scoreGapView = (TextView) findViewById(R.id.tv_score_gap);
        scoreGapLabel = (TextView) findViewById(R.id.tv_score_gap_text);

        taskRewardNum = (TextView) findViewById(R.id.task_can_reward_num);
        initClickListeners();
    }

    /**
     * 设置数据
     *
     * @param config ActEntranceConfig
     */
    @Override
    public void bindConfig(ActEntranceConfig config) {
        // Configs of any other subclass are ignored and leave the current display unchanged.
        if (null == config || !(config instanceof ActTemplateInfo)) {
            return;
        }

        activityInfo = (ActTemplateInfo) config;

        // Hidden first so that an earlier bind cannot leave stale rows visible; setRanking makes
        // them visible again only when the new data has the matching value.
        scoreLay.setVisibility(GONE);
        rankLay.setVisibility(GONE);
        scoreGapLay.setVisibility(GONE);

        // With no theme URL, the image is hidden rather than left showing an earlier activity's
        // picture.
        if (TextUtils.isEmpty(activityInfo.getThemeBgUrl())) {
            themeImage.setVisibility(GONE);
        } else {
            themeImage.setVisibility(VISIBLE);
            ImageLoader.loadImage(getContext(), activityInfo.getThemeBgUrl(), themeImage);
        }

        closeIcon.setVisibility(activityInfo.getAllowClose() ? VISIBLE : GONE);

        updateTaskIcon();

        setRanking(activityInfo.getRanking());

        // Falls back to the bundled rank background drawable as the placeholder when the URL is
        // empty or the load fails.
        ImageLoader.loadCroppedImage(getContext(), activityInfo.getRankingBgUrl(), R.drawable.pic_broadcaster_rankbg, rankingBg);

        // Reads the badge count from ActTaskManager, not from the config, so it shows the
        // manager's current task state.
        refreshTaskReward();
    }

    /**
     * Chooses the icon mode: dynamic when an animation URL exists, static when only an image URL
     * exists, and hidden when neither exists.
     */
    private void updateTaskIcon() {
        if (activityInfo == null) {
            return;
        }
        String staticPic = activityInfo.getTaskIconStaticUrl();
        // The animation URL wins even if a static URL is also set, because showDynamicTaskIcon
        // itself falls back to the static image until the files are ready.
        if (!TextUtils.isEmpty(activityInfo.getTaskIconDynamicUrl())) {
            //有动效资源
            showDynamicTaskIcon();
        } else if (!TextUtils.isEmpty(staticPic)) {
            //无动效资源，有图片
            showStaticTaskIcon();
        } else {
            //不支持
            taskIconLay.setVisibility(View.GONE);
            taskIconStatic.setVisibility(View.GONE);
            taskIconDynamic.setVisibility(View.GONE);
        }
    }

    private void showStaticTaskIcon() {
        if (activityInfo == null) {
            return;
        }
        String staticPic = activityInfo.getTaskIconStaticUrl();
        taskIconLay.setVisibility(View.VISIBLE);
        taskIconStatic.setVisibility(View.VISIBLE);
        taskIconDynamic.setVisibility(View.GONE);
        // The gems drawable is the placeholder while the cropped image loads or when it fails.
        ImageLoader.loadCroppedImage(getContext(), staticPic, R.drawable.pic_entrance_gems, taskIconStatic);
    }

    /**
     * Requests the download on every call, then plays the animation only if data.json already sits
     * in the activity's resource folder. Otherwise it shows the static icon and registers a
     * one-off listener that calls this method again when the matching download reports pending.
     */
    private void showDynamicTaskIcon() {
        if (activityInfo == null) {
            return;
        }
        final String activityId = activityInfo.getActivityId();
        final String url = activityInfo.getTaskIconDynamicUrl();

        //开始下载动画资源
        DownloadManager.getInstance().startDownload(new DownloadBean("TYPE_ACTIVITY",
                activityId, url, AppConstants.PathConstants.ACTIVITY_RES_DIR));

        // Expects the resources unpacked under ACTIVITY_RES_DIR plus the activity id, with the
        // animation JSON named data.json.
        File dataFile = new File(AppConstants.PathConstants.ACTIVITY_RES_DIR + activityId, "data.json");
        FileInputStream inputStream = null;
        if (dataFile.exists()) {
            try {
                inputStream = new FileInputStream(dataFile);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }

        File folder = new File(AppConstants.PathConstants.ACTIVITY_RES_DIR + activityId);
        // No readable data.json or no folder means the animation cannot be built yet, so the
        // static icon stands in.
        if (inputStream == null || !folder.exists()) {
            //动画资源不存在
            showStaticTaskIcon();

            // The null check keeps repeated calls from registering a second listener while one is
            // already waiting.
            if (downloadListener == null) {
                downloadListener = new DownloadListener2("TYPE_ACTIVITY") {
                    @Override
                    public void onPending(BaseDownloadTask task) {
                        // Events for other downloads of the same type also reach this listener; a
                        // tag without a URL cannot be matched and is ignored.
                        DownloadBean tag = (DownloadBean) task.getTag();
                        if (tag == null || TextUtils.isEmpty(tag.getUrl())) {
                            return;
                        }
                        if (activityInfo != null && tag.getUrl().equals(activityInfo.getTaskIconDynamicUrl())) {
                            // Dispatcher callbacks may arrive off the main thread, and views may
                            // only be touched on the UI thread.
                            LiveApplication.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    //切换回UI线程
                                    ActTemplateEntranceView.this.showDynamicTaskIcon();

                                    //移除监听
                                    DownloadDispatcher.getInstance().removeListener(downloadListener);
                                    // Clearing the field lets a later pass that still finds no
                                    // files register a fresh listener.
                                    downloadListener = null;
                                }
                            });
                        }
                    }
                };
                DownloadDispatcher.getInstance().addListener(downloadListener);
            }
            return;
        }

        // Lottie image assets are read from an images subfolder next to data.json.
        final String imagesPath = folder.getAbsolutePath() + "/images";
        final ImageAssetDelegate assetDelegate = new ImageAssetDelegate() {
            @Override
            public Bitmap fetchBitmap(LottieImageAsset asset) {
                Bitmap bitmap = null;
                BitmapFactory.Options opts = new BitmapFactory.Options();
                opts.inScaled = true;
                // Decodes as if the files were at 160 dpi, the baseline density, so inScaled
                // scales them to the device's density.
                opts.inDensity = 160;
                try {
                    bitmap = BitmapFactory.decodeFile(imagesPath + File.separator + asset.getFileName() + File.separator, opts);
                } catch (Error e) {
                    e.printStackTrace();
                } finally {
                    // Runs after both a null decode and any Error such as running out of memory,
                    // so Lottie always gets a bitmap; the transparent drawable leaves that frame
                    // blank.
                    if (bitmap == null) {
                        bitmap = BitmapFactory.decodeResource(getResources(), com.cs.glive.R.drawable.transparent);
                    }
                }
                return bitmap;
            }
        };
        taskIconDynamic.setImageAssetDelegate(assetDelegate);
        // The composition is parsed asynchronously, and the views switch only in the callback.
        LottieComposition.Factory.fromInputStream(inputStream, new OnCompositionLoadedListener() {
            @Override
            public void onCompositionLoaded(LottieComposition composition) {
                // If applying or playing the composition throws, the card reverts to the static
                // icon instead of showing an empty one.
                try {
                    taskIconLay.setVisibility(View.VISIBLE);
                    taskIconStatic.setVisibility(View.GONE);
                    taskIconDynamic.setVisibility(View.VISIBLE);
                    taskIconDynamic.setComposition(composition);
                    taskIconDynamic.loop(true);
                    taskIconDynamic.playAnimation();
                } catch (Exception e) {
                    e.printStackTrace();

                    showStaticTaskIcon();
                }

            }
        });
    }

    /**
     * Sets the score and rank labels for the DAY, WEEK, MONTH and TOTAL board types.
     */
    private void setRankingText(String type) {
        if (null == type) {
            return;
        }
        //设置文案
        switch (type) {
            case "DAY":
                // 日榜
                scoreLabel.setText(R.string.act_ranking_score_day);
                rankLabel.setText(R.string.act_ranking_day);
                break;
            case "WEEK":
                // 周榜
                scoreLabel.setText(R.string.act_ranking_score_week);
                rankLabel.setText(R.string.act_ranking_week);
                break;
            case "MONTH":
                // 月榜
                scoreLabel.setText(R.string.act_ranking_score_month);
                rankLabel.setText(R.string.act_ranking_month);
                break;
            case "TOTAL":
                // 总榜
                scoreLabel.setText(R.string.act_ranking_score_total);
                rankLabel.setText(R.string.act_ranking_total);
                break;
            // An unknown type leaves both labels as they were, whether from the layout or from an
            // earlier bind.
            default:
                break;
        }
    }

    /**
     * A null ranking hides the whole panel; otherwise each row's visibility follows whether its
     * field was present in the data.
     */
    private void setRanking(ActTemplateRanking ranking) {
        if (null == ranking) {
            rankingLay.setVisibility(GONE);
            return;
        }
        rankingLay.setVisibility(VISIBLE);
        //设置文案
        setRankingText(ranking.getRankingType());

        //显示
        scoreLay.setVisibility(ranking.hasScore() ? VISIBLE : GONE);
        rankLay.setVisibility(ranking.hasRank() ? VISIBLE : GONE);
        scoreGapLay.setVisibility(ranking.hasScoreBehindOrExceed() ? VISIBLE : GONE);

        //数据
        scoreView.setText("" + TextHelper.formatCount(ranking.getScore()));
        // getRank yields 0 when rank is absent, so this text matters only when hasRank shows the
        // row. A negative rank shows the empty-ranking string, 732 shows "500+", and 37 shows
        // "37".
        long rank = ranking.getRank();
        if (rank < 0) {
            rankView.setText(R.string.act_template_ranking_empty);
        } else if (rank > 500) {
            rankView.setText("500+");
        } else {
            rankView.setText("" + rank);
        }

        if (ranking.hasScoreBehindOrExceed()) {
            long score;
            // The leader has no one ahead, so rank 1 shows how far it leads the next player; any
            // other rank, for example 4, shows the gap to the player just above.
            if (rank == 1) {
                score = ranking.getScoreExceed();
                scoreGapLabel.setText(R.string.act_ranking_score_exceed);
            } else {
                score = ranking.getScoreBehind();
                scoreGapLabel.setText(R.string.act_ranking_score_behind);
            }
            scoreGapView.setText("" + TextHelper.formatCount(score));
        }
    }

    /**
     * Public so callers can update the badge after task progress changes without rebinding the
     * whole config.
     */
    public void refreshTaskReward() {
        if (activityInfo != null) {
            int canReward = ActTaskManager.getInstance().countCompletedTasks(activityInfo.getActivityId());
            setTaskCanRewardNum(canReward);
        }
    }

    private void setTaskCanRewardNum(int num) {
        if (num > 0) {
            taskRewardNum.setVisibility(VISIBLE);
            taskRewardNum.setText("" + num);
        } else {
            taskRewardNum.setVisibility(GONE);
        }
    }

    /**
     * The theme image and the ranking panel share one target; the task icon and the close button
     * each have their own.
     */
    private void initClickListeners() {
        themeImage.setOnClickListener(this);
        rankingContentLay.setOnClickListener(this);
        taskIconLay.setOnClickListener(this);
        closeIcon.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Drops taps that come too soon after the previous one, so a double tap cannot open a page
        // twice.
        if (ClickFilter.isRapidClick()) {
            return;
        }

        String actId = "";
        if (activityInfo != null) {
            actId = activityInfo.getActivityId();
        }

        // Role is "1" for the anchor and "2" for other users; it stays empty when the context is
        // not a LiveViewHost.
        String role = "";
        if (getContext() != null && getContext() instanceof LiveViewHost) {
            if (((LiveViewHost) getContext()).getPresenter().isAnchor()) {
                role = "1";
            } else {
                role = "2";
            }
        }

        switch (v.getId()) {
            case R.id.img_theme: {
                ActTaskManager.getInstance().openTemplateEntrance(getContext(), activityInfo, "5");
                EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("c000_template_rankcli")
                        .setRole(role)
                        .setActId(actId)
                );
                break;
            }
            // The close button has no page of its own; it only passes the activity id to the base
            // class's entrance-click notification.
            case R.id.iv_activity_close: {
                // 关闭按钮，通知关闭
                if (activityInfo != null) {
                    notifyEntranceClick(activityInfo.getActivityId());
                }
                break;
            }
            case R.id.ranking_content_lay: {
                ActTaskManager.getInstance().openTemplateEntrance(getContext(), activityInfo, "5");
                EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("c000_template_rankcli")
                        .setRole(role)
                        .setActId(actId)
                );
                break;
            }
            // Task icon taps open the alternate task page with source "2", while theme and ranking
            // taps use source "5".
            case R.id.task_icon_lay:
                ActTaskManager.getInstance().openTemplateAlternate(getContext(), activityInfo, "2");
                EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("c000_template_taskcli")
                        .setRole(role)
                        .setActId(actId)
                );
                break;
        }
    }

    /**
     * Unregisters the pending download listener so the dispatcher no longer refers to this view;
     * calling it again does nothing.
     */
    public void releaseDownloadListener() {
        if (downloadListener != null) {
            DownloadDispatcher.getInstance().removeListener(downloadListener);
            downloadListener = null;
        }
    }

    /**
     * A refresh abandons any wait for the animation download; the next bindConfig registers a new
     * listener if the files are still missing.
     */
    @Override
    public void refresh() {
        super.refresh();
        releaseDownloadListener();
    }

    /**
     * Rebinding the same config re-runs all visibility and text logic after, for example, a
     * rotation or a locale change.
     */
    @Override
    protected void onConfigurationChanged(Configuration conf) {
        super.onConfigurationChanged(conf);
        if (activityInfo != null) {
            bindConfig(activityInfo);
        }
    }

    /**
     * Removes the listener before detaching, so a late download event cannot update a view that is
     * off screen.
     */
    @Override
    protected void onDetachedFromWindow() {
        releaseDownloadListener();
        super.onDetachedFromWindow();
    }
}
