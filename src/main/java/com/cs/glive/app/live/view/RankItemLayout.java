/*
 * Renders one leaderboard entry card. After inflation it caches its child views, and updateRank
 * then restyles the card's background, shadow, title and icon for the given rank type and fills up
 * to three avatar slots from the front of the list. updateRank relies on onFinishInflate having
 * run first, because every view field is null until then. Each avatar goes through loadAvatar,
 * which makes the slot visible and loads a rounded head picture into it.
 */
package com.cs.glive.app.live.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cs.glive.R;
import com.cs.glive.app.live.bean.RankUserBean;
import com.cs.glive.utils.DimenUtils;
import com.cs.glive.utils.ImageLoader;

import java.util.List;

public class RankItemLayout extends LinearLayout {

    private RelativeLayout contentLayout;
    private ImageView shadowView;
    private TextView titleView;
    private ImageView iconView;
    private ImageView avatarView1;
    private ImageView avatarView2;
    private ImageView avatarView3;

    public RankItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        contentLayout = (RelativeLayout) findViewById(R.id.content_layout);
        shadowView = (ImageView) findViewById(R.id.img_shadow);
        titleView = (TextView) findViewById(R.id.title);
        iconView = (ImageView) findViewById(R.id.icon);
        avatarView1 = (ImageView) findViewById(R.id.avatar_1);
        avatarView2 = (ImageView) findViewById(R.id.avatar_2);
        avatarView3 = (ImageView) findViewById(R.id.avatar_3);
    }

    /**
     * rankType 1, 2 and 3 select the contribution, diamond and guardian styling. Any other value
     * keeps the previous styling, and only the avatars are updated.
     */
    public void updateRank(final int rankType, List<RankUserBean> data) {
        switch (rankType) {
            case 1:
                contentLayout.setBackgroundResource(R.drawable.contribution_rank_bg);
                shadowView.setBackgroundResource(R.drawable.shadow_rank_contribution);
                titleView.setText(R.string.contribution_list);
                iconView.setImageResource(R.drawable.img_rank_contribution);
                break;
            case 2:
                contentLayout.setBackgroundResource(R.drawable.diamond_rank_bg);
                shadowView.setBackgroundResource(R.drawable.shadow_rank_diamond);
                titleView.setText(R.string.diamond_list);
                iconView.setImageResource(R.drawable.img_rank_diamond);
                break;
            case 3:
                contentLayout.setBackgroundResource(R.drawable.guardian_rank_bg);
                shadowView.setBackgroundResource(R.drawable.shadow_rank_guardian);
                titleView.setText(R.string.guardian_team_weekly_contribution);
                iconView.setImageResource(R.drawable.img_rank_guardian);
                break;
        }
        // A null or empty list hides all three slots. Otherwise the slots are filled in order: a
        // list of two entries fills slots one and two, and slot three's visibility is not touched.
        if (data == null || data.isEmpty()) {
            avatarView1.setVisibility(GONE);
            avatarView2.setVisibility(GONE);
            avatarView3.setVisibility(GONE);
        } else {
            loadAvatar(avatarView1, data.get(0));
            if (data.size() > 1) {
                loadAvatar(avatarView2, data.get(1));
            }
            if (data.size() > 2) {
                loadAvatar(avatarView3, data.get(2));
            }
        }

    }

    private void loadAvatar(ImageView imageView, RankUserBean item) {
        // A null slot or entry returns early, so a null element in the list leaves that slot
        // unchanged. The loader gets 30dp converted to pixels and uses the default circle avatar
        // as its placeholder.
        if (imageView == null || item == null) {
            return;
        }
        imageView.setVisibility(VISIBLE);
        ImageLoader.loadRoundedObjectImage(getContext(), item.getHeadpic(), R.drawable.circle_avatar_default, imageView, DimenUtils.dpToPx(30f));
    }
}
