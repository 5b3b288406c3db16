/*
 * Shows a user's top three contributors as small overlapping avatars: loadContribution requests
 * the user's contribution ranking, and the onSuccess callback rebuilds the row from the returned
 * list. Errors leave the current avatars in place.
 */
package com.cs.glive.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.cs.glive.R;
import com.cs.glive.api.LeaderboardApi;
import com.cs.glive.app.live.bean.RankUserBean;
import com.cs.glive.utils.ImageLoader;
import com.cs.glive.utils.RtlHelper;
import com.cs.glive.view.effect.RippleRelativeLayout;
import com.gau.go.gostaticsdk.util.ScreenUtil;

import java.util.List;

/**
 * Description:我的页面贡献头像
 */
public class MineContributeLayout extends RippleRelativeLayout implements LeaderboardApi.RankListCallback {
    /**
     * Border color for each avatar by rank position; the loop stops after three entries, so the
     * index stays within this array.
     */
    private static final String[] borderColors = {"#ffcb45", "#cbced0", "#f79953"};

    private Context context;
    private RelativeLayout contributeLayout;

    public MineContributeLayout(Context context) {
        this(context, null);
    }

    public MineContributeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        View view = LayoutInflater.from(this.context).inflate(R.layout.layout_mine_contribute, this, true);
        contributeLayout = (RelativeLayout) view.findViewById(R.id.contribute_layout);
    }

    public void loadContribution(String userId) {
        requestContribute(userId);
    }

    private void requestContribute(String userId) {
        // Asks for ten ranking entries, though only the first three are shown.
        LeaderboardApi.loadContributionRanking(userId, 10, "", true, "", this);
    }

    @Override
    public void onSuccess(List<RankUserBean> list, RankUserBean myRank, String nextId, String position) {
        // The row is cleared first, so an empty list leaves it blank.
        contributeLayout.removeAllViews();
        int size = list.size();
        int i = 0;
        for (; i < size; i++) {
            if (i >= 3) {
                break;
            }
            CircleImageView circleImageView = new CircleImageView(contributeLayout.getContext());
            circleImageView.setBorderColor(Color.parseColor(borderColors[i]));
            circleImageView.setBorderWidth(ScreenUtil.dip2px(1.0F));
            ImageLoader.loadCroppedImage(context, list.get(i).getHeadpic(), R.drawable.circle_avatar_default, circleImageView);
            // Each avatar is 24 dp square and starts 16 dp after the previous one, so neighbours
            // overlap by 8 dp; for example, the third avatar (i = 2) starts at 32 dp. The start
            // margin is also set for right-to-left layouts.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ScreenUtil.dip2px(24.0F), ScreenUtil.dip2px(24.0F));
            params.setMargins(ScreenUtil.dip2px(16.0F) * i, 0, 0, 0);
            RtlHelper.setMarginStartCompat(params, ScreenUtil.dip2px(16.0F) * i);
            circleImageView.setLayoutParams(params);
            // Inserting at index 0 puts later ranks earlier in the child order, so they are drawn
            // underneath and the first-ranked avatar ends up on top.
            contributeLayout.addView(circleImageView, 0);
        }
    }

    @Override
    public void onError(String nextId, String position) {

    }
}
