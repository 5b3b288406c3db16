/*
 * A card for one anchor level tier. The constructor inflates its layout, and initViews colours the
 * background, sets the medal and tier name, and hides the progress widgets. showLevel then reveals
 * level numbers, experience and the progress bar and starts a rotating halo. setNextTask appends
 * one row per upgrade condition with a done or unfinished icon, and setOtherStatu shows a status
 * line. The constructor's level indexes the colour, name and icon tables, while showLevel's own
 * level argument drives the level text.
 */
package com.cs.glive.view;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Html;
import android.text.Spanned;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cs.glive.R;
import com.cs.glive.app.live.bean.AnchorLevelInfo;
import com.cs.glive.app.live.view.LevelProgressView;
import com.cs.glive.utils.RtlHelper;
import com.gau.go.gostaticsdk.utils.ScreenUtil;

import java.util.Map;

public class LevelTaskView extends RelativeLayout{

    private RoundCornerRectView rootView;
    private RoundCornerRectView coverView;
    private ImageView currentIconView;
    private LevelProgressView progressView;
    private TextView currentLevelText;
    private TextView nextLevelText;
    private TextView currentExpText;
    private TextView nextLevelExpText;
    private LinearLayout taskListLayout;
    private ObjectAnimator haloAnimator;//光圈动画

    /**
     * Tier index from the constructor; it selects entries of shaderColors, starNames and
     * medalIcons.
     */
    private int level;

    public LevelTaskView(Context context, int level) {
        super(context);
        // Inflation must come before initViews, whose findViewById calls look up views from this
        // layout.
        LayoutInflater.from(context) .inflate(R.layout.view_anchor_level_task, this);
        this.level = level;
        initViews();
    }

    //设置等级信息
    public void showLevel(int level, long currentExp, long nextExp){
        coverView.setVisibility(View.GONE);

        progressView.setVisibility(View.VISIBLE);
        //显示当前等级和下一等级TextView
        currentLevelText.setVisibility(View.VISIBLE);
        nextLevelText.setVisibility(View.VISIBLE);
        //显示当前经验和下一等级升级经验
        currentExpText.setVisibility(View.VISIBLE);
        nextLevelExpText.setVisibility(View.VISIBLE);
        //旋转背景光圈
        ImageView haloImage = (ImageView) findViewById(R.id.iv_bg_halo);
        haloImage.setVisibility(View.VISIBLE);
        // Each call creates a new animator and replaces the field. It turns the halo once every 20
        // seconds, forever, at constant speed.
        haloAnimator = ObjectAnimator.ofFloat(haloImage, "rotation", 0f, 360f);
        haloAnimator.setDuration(20 * 1000);
        haloAnimator.setInterpolator(new LinearInterpolator());
        haloAnimator.setRepeatCount(ValueAnimator.INFINITE);
        haloAnimator.start();
        // At level 30 the level labels and progress bar are hidden, and the exp line shows the
        // achieved text instead of a count.
        if (level == 30){
            currentLevelText.setVisibility(View.GONE);
            nextLevelText.setVisibility(View.GONE);
            progressView.setVisibility(View.GONE);
            findViewById(R.id.reach_highest_level).setVisibility(View.VISIBLE);
            nextLevelExpText.setText(getResources().getString(R.string.achieved));
            // The name comes from the constructor's tier (this.level), not from the level
            // argument.
            currentExpText.setText(starNames[this.level] + " V");
        } else{
            currentLevelText.setText("Lv."+level);
            nextLevelText.setText("Lv."+(level + 1));
            nextLevelExpText.setText(currentExp + "/" + nextExp);

            // Sets the start of the progress range: currentExp 40 and nextExp 100 give a range of
            // 60 to 100 with value 40. When currentExp is 0 the range starts at 0.
            long tempCurrentExp = currentExp != 0 ? Math.max(0, nextExp - currentExp) : 0;
            progressView.setRange((int) tempCurrentExp, (int) nextExp);
            progressView.setCurrentValue((int) currentExp);
            String starLevel = "";
            // The sub-rank suffix comes from the level modulo 5: level 7 gives 7 % 5 = 2, " II";
            // level 5 gives " V"; level 0 gives no suffix.
            switch (level % 5){
                case 0:
                    starLevel = level / 5 > 0?" V" : "";
                    break;
                case 1:
                    starLevel = " I";
                    break;
                case 2:
                    starLevel = " II";
                    break;
                case 3:
                    starLevel = " III";
                    break;
                case 4:
                    starLevel = " IV";
                    break;

            }
            // The parameter level shadows the field here, so the suffix follows the argument while
            // the name follows this.level.
            currentExpText.setText(starNames[this.level]+ starLevel);
        }




    }

    public void setNextTask(AnchorLevelInfo levelInfo){
        // Task rows take the place of the tier name line in the card.
        currentExpText.setVisibility(View.GONE);//当前的等级经验隐藏

        Map<String, Integer> nextTask = levelInfo.getNextLevelTask();
        Map<String, Integer> currentTask = levelInfo.getCurrentLevelTask();
        TextView expTask = new TextView(getContext());
        expTask.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        expTask.setTextColor(Color.WHITE);
        //当前等级所需经验
        long expTaskNum = Math.round(Math.pow(Math.E, (level*5 + 1) * 0.482) * 28.483);
        expTask.setText(Html.fromHtml(getResources().getString(R.string.level_task_tip, "" + expTaskNum)));
        // The experience row is marked done once the current level experience reaches that target.
        if (levelInfo.getCurrentLevelExperience() >= expTaskNum){
            expTask.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_broadcast_unlock_done, 0, 0, 0);
            RtlHelper.setCompoundDrawablesRelativeResCompat(expTask, R.drawable.ic_broadcast_unlock_done, 0, 0, 0);
        }else{
            expTask.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_broadcast_unlock_unfinished, 0, 0, 0);
            RtlHelper.setCompoundDrawablesRelativeResCompat(expTask, R.drawable.ic_broadcast_unlock_unfinished, 0, 0, 0);
        }
        expTask.setCompoundDrawablePadding(ScreenUtil.dpToPx(4));

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, ScreenUtil.dpToPx(5), 0,0);
        // Rows are appended to taskListLayout; nothing here removes rows added by an earlier call.
        taskListLayout.addView(expTask, layoutParams);

        // 获取下一等级升级条件信息
        for (Map.Entry<String, Integer>  entry : nextTask.entrySet()) {//遍历取值
            String key = entry.getKey();
            int toValue = entry.getValue();
            // A condition missing from the current task map counts as 0 progress.
            int fromValue = 0;
            if (currentTask.containsKey(key)) {
                fromValue = currentTask.get(key);
            }
            TextView tv = new TextView(getContext());
            tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
            tv.setTextColor(Color.WHITE);
            Spanned spanned = null;
            switch (key){
                case "FANS": {
                    // For each of the four task strings the format arguments are target, progress,
                    // target, in that order.
                    spanned = Html.fromHtml(getResources().getString(R.string.level_task_follower_tip, toValue, fromValue, toValue));
                }break;
                case "LIVE_NUM": {
                    spanned = Html.fromHtml(getResources().getString(R.string.level_task_time_tip, toValue, fromValue, toValue));
                }break;
                case "LIVE_DAY": {
                    spanned = Html.fromHtml(getResources().getString(R.string.level_task_day_tip, toValue, fromValue, toValue));
                }break;
                case "GIFT":{
                    spanned = Html.fromHtml(getResources().getString(R.string.level_task_gifts_tip, toValue, fromValue, toValue));
                }break;
                default:
                    // An unknown key skips its row; continue here moves on to the next map entry.
                    continue;
            }

            tv.setText(spanned);
            // A condition is done once progress reaches or passes its target.
            if (fromValue >= toValue){
                tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_broadcast_unlock_done, 0, 0, 0);
                RtlHelper.setCompoundDrawablesRelativeResCompat(tv, R.drawable.ic_broadcast_unlock_done, 0, 0, 0);
            }else{
                tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_broadcast_unlock_unfinished, 0, 0, 0);
                RtlHelper.setCompoundDrawablesRelativeResCompat(tv, R.drawable.ic_broadcast_unlock_unfinished, 0, 0, 0);
            }
            tv.setCompoundDrawablePadding(ScreenUtil.dpToPx(4));

            LinearLayout.LayoutParams tvParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            tvParams.setMargins(0, ScreenUtil.dpToPx(5), 0,0);
            taskListLayout.addView(tv, tvParams);
        }
    }

    /**
     * When isHighest is true, the cover is hidden and the achieved text shown. When false, the
     * tier name is hidden and the unlock text is shown with 15dp bottom padding.
     */
    public void setOtherStatu(boolean isHighest){
        TextView stauText = (TextView) findViewById(R.id.tv_task_stau);
        stauText.setVisibility(VISIBLE);
        if (isHighest){
            this.coverView.setVisibility(GONE);
            stauText.setText(getResources().getString(R.string.achieved));
        }else{
            currentExpText.setVisibility(GONE);
            stauText.setText(getResources().getString(R.string.need_to_unlock));
            // The padding is applied both as an absolute value and through the relative-padding
            // helper.
            stauText.setPadding(0, 0, 0, ScreenUtil.dpToPx(15));
            RtlHelper.setPaddingRelativeCompat(stauText, 0, 0, 0, ScreenUtil.dpToPx(15));
        }

    }

    private void initViews(){
        rootView = (RoundCornerRectView) findViewById(R.id.root);
        // Runs right after rootView is found, since setShader sets that view's background.
        setShader(level);
        coverView = (RoundCornerRectView) findViewById(R.id.cover);
        currentIconView = (ImageView) findViewById(R.id.iv_current_icon);
        // An out-of-range tier leaves the layout's default icon and text.
        if (level >= 0 && level < medalIcons.length){
            currentIconView.setImageResource(medalIcons[level]);
        }
        currentExpText = (TextView) findViewById(R.id.level_current_exp);
        currentExpText.setTextColor(Color.WHITE);
        if (level >= 0 && level < starNames.length){
            currentExpText.setText(starNames[level]);
        }
        progressView = (LevelProgressView) findViewById(R.id.level_progress_view);
        // The progress widgets start INVISIBLE, which keeps their space, until showLevel makes
        // them VISIBLE.
        progressView.setVisibility(INVISIBLE);

        currentLevelText = (TextView) findViewById(R.id.level_current_level);
        currentLevelText.setTextColor(Color.WHITE);
        currentLevelText.setVisibility(INVISIBLE);

        nextLevelText = (TextView) findViewById(R.id.level_next_level);
        nextLevelText.setTextColor(Color.WHITE);
        nextLevelText.setVisibility(INVISIBLE);

        nextLevelExpText = (TextView) findViewById(R.id.level_next_level_exp);
        nextLevelExpText.setTextColor(Color.WHITE);
        nextLevelExpText.setVisibility(INVISIBLE);
        taskListLayout = (LinearLayout) findViewById(R.id.ll_level_task_list);
    }

    /**
     * Draws a top-to-bottom two-colour gradient; an out-of-range level falls back to the first
     * pair.
     */
    private void setShader(int level) {
        // 超出范围时使用第一组颜色
        if (level < 0 || level >= shaderColors.length) {
            level = 0;
        }

        int[] colors = shaderColors[level];
        GradientDrawable gDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
        rootView.setBackground(gDrawable);
    }



    /**
     * One start/end colour pair per tier, six tiers. As instance fields, these tables are set
     * right after super(context) returns, before the constructor inflates and calls initViews.
     */
    private final int[][] shaderColors = {

            {0xFF64F2FF, 0xFF6481FF},
            {0xFF6CC2FF, 0xFF736CFF},
            {0xFFFFD43E, 0xFFFF9B42},
            {0xFFFF8B5E, 0xFFFF5E5E},
            {0xFFFF67E1, 0xFFD050FF},
            {0xFFA86EFF, 0xFF7758FF},
    };

    private final String[] starNames = {
            "New Star",

            "Pro Star",
            "Super Star",
            "All Star",
            "Top Star",
            "Legend"
    };

    private final int[] medalIcons = {
            R.drawable.ic_broadcast_medal_newstar,
            R.drawable.ic_broadcast_medal_prostar,
            R.drawable.ic_broadcast_medal_superstar,
            R.drawable.ic_broadcast_medal_allstar,
            R.drawable.ic_broadcast_medal_topstar,
            R.drawable.ic_broadcast_medal_legend,
    };
}
