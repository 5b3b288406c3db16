/*
 * Fills the panel shown after a successful sign-in. For a given day it picks that day's reward
 * from SignInData and writes the day title, the success tip and the streak tips. It then chooses
 * the reward picture by item module and adjusts the tip text size and margins for experience
 * rewards. Child views are looked up in onFinishInflate, so bindReward needs an instance inflated
 * from XML that contains these ids.
 */
package com.cs.glive.app.signin.view;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cs.glive.LiveApplication;
import com.cs.glive.R;
import com.cs.glive.app.signin.SignInDialog;
import com.cs.glive.app.signin.model.SignInData;
import com.cs.glive.utils.ImageLoader;
import com.cs.glive.utils.RtlHelper;
import com.gau.go.gostaticsdk.utils.ScreenUtil;

import java.util.List;

public class SignInRewardView extends RelativeLayout {

    private static final String TAG = SignInRewardView.class.getSimpleName();

    private Context context;
    private TextView tipText;
    private TextView tipsText;
    private TextView expText;
    private TextView button;
    private TextView dayText;
    private ImageView rewardImage;

    public SignInRewardView(Context context) {
        this(context, null);
    }

    public SignInRewardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SignInRewardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    @Override
    protected void onFinishInflate() {
        // Children exist only once inflation has finished, so the lookups happen here rather than
        // in the constructor.
        super.onFinishInflate();

        tipText = (TextView) findViewById(R.id.tip);
        tipsText = (TextView) findViewById(R.id.sign_in_tips);
        rewardImage = (ImageView) findViewById(R.id.sign_in_reward_img);
        button = (TextView) findViewById(R.id.button);
        dayText = (TextView) findViewById(R.id.sign_in_reward_day);
        expText = (TextView) findViewById(R.id.sign_in_reward_exp_text);
    }

    public void bindReward(int nextDay, SignInData signInData) {
        if (signInData == null) {
            return;
        }
        List<SignInData.DayReward> dayRewards = signInData.getDayInfos();
        // The reward list must hold exactly seven entries; any other count, or a day of zero or
        // less, leaves the view as it was.
        if (nextDay <= 0 || dayRewards == null || dayRewards.size() != 7) {
            return;
        }
        dayText.setText(String.format(LiveApplication.getInstance().getString(R.string.sign_in_day), nextDay));
        // The index wraps every seven days: day 1 picks position 0, day 7 position 6, day 9
        // position 1. It relies on fromJson having sorted the list by day.
        SignInData.DayReward reward = dayRewards.get((nextDay - 1) % 7);

        // The formatted string is parsed as HTML, so markup in the sign_in_success_tips resource
        // takes effect.
        tipText.setText(Html.fromHtml(String.format(LiveApplication.getInstance().getString(R.string.sign_in_success_tips), reward.getItemName())));
        tipsText.setText(SignInDialog.buildSignInTip(signInData, true));

        // Rewards with no item_module carry an empty string and reach the default branch.
        switch (reward.getItemModule()) {
            case "BARRAGE":
                rewardImage.setImageResource(R.drawable.img_checkin_barrage2_s);
                break;

            case "EXPERIENCE":
                rewardImage.setImageResource(R.drawable.img_checkin_star_l);

                // This replaces the success tip set above, so it has to stay after that
                // assignment.
                tipText.setText(R.string.sign_today_tip);
                break;
            case "ENTRANCE_ANIMATION":
                rewardImage.setImageResource(R.drawable.img_checkin_effect_s);
                break;
            case "VCOIN":
                // Only gold_coin uses the bundled coin image; any other VCOIN item continues into
                // the default URL load.
                if ("gold_coin".equals(reward.getItemId())) {
                    rewardImage.setImageResource(R.drawable.img_checkin_coin_l);
                    break;
                }
                // other coins fall through and load their image from the URL

            default:
                ImageLoader.loadImage(context, reward.getImgUrl(), rewardImage);
                break;
        }
        // Experience rewards use 16dp tip text, show the exp line, and take a 16dp top margin with
        // no bottom margin. All other rewards use 18dp text with 10dp above and 4dp below.
        if ("EXPERIENCE".equals(reward.getItemModule())) {
            tipText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            expText.setVisibility(VISIBLE);

            ((LayoutParams) tipText.getLayoutParams()).setMargins(ScreenUtil.dip2px(24), ScreenUtil.dip2px(16), ScreenUtil.dip2px(24), ScreenUtil.dip2px(0));
            RtlHelper.setMarginStartCompat((LayoutParams) tipText.getLayoutParams(), ScreenUtil.dip2px(24));
            RtlHelper.setMarginEndCompat((LayoutParams) tipText.getLayoutParams(), ScreenUtil.dip2px(24));
        } else {
            tipText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);

            ((LayoutParams) tipText.getLayoutParams()).setMargins(ScreenUtil.dip2px(24), ScreenUtil.dip2px(10), ScreenUtil.dip2px(24), ScreenUtil.dip2px(4));
            RtlHelper.setMarginStartCompat((LayoutParams) tipText.getLayoutParams(), ScreenUtil.dip2px(24));
            RtlHelper.setMarginEndCompat((LayoutParams) tipText.getLayoutParams(), ScreenUtil.dip2px(24));
        }
    }
}
