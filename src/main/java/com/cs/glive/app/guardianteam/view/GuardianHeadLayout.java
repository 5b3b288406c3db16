/*
 * Header of a guardian team page showing the team name, the anchor's avatar, a rank tip with
 * contribution and member totals, and up to three top-member avatars. Views are bound in
 * onFinishInflate, so setData must come after inflation. setData also stores the anchor id that
 * onClick uses later. Tapping a top avatar or the rank entrance logs an event and opens the total
 * rank screen, except when the signed-in user is the anchor; for that user the entrance is also
 * hidden.
 */
package com.cs.glive.app.guardianteam.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cs.glive.LiveApplication;
import com.cs.glive.R;
import com.cs.glive.app.guardianteam.activity.GuardianTeamTotalRankActivity;
import com.cs.glive.app.guardianteam.bean.GuardianTeamBean;
import com.cs.glive.app.guardianteam.bean.GuardianTeamMemberBean;
import com.cs.glive.app.guardianteam.bean.GuardianTeamRankBean;
import com.cs.glive.common.level.UserProfile;
import com.cs.glive.common.stats.EventTracker;
import com.cs.glive.utils.ImageLoader;
import com.cs.glive.utils.TextHelper;
import com.gau.go.gostaticsdk.util.ScreenUtil;

import java.util.List;

public class GuardianHeadLayout extends LinearLayout implements View.OnClickListener {

    /**
     * top1Image, top2Image and top3Image show the first three members in list order.
     */
    private ImageView avatarImage, top1Image, top2Image, top3Image, rankEntrance;
    private TextView nameText, tipsText, contributionText, membersText;
    private Context context;
    private String anchorId;

    public GuardianHeadLayout(Context context) {
        this(context, null);
    }

    public GuardianHeadLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GuardianHeadLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        bindViews();
    }

    private void bindViews() {
        avatarImage = (ImageView) findViewById(R.id.guardian_team_anchor_avatar);
        nameText = (TextView) findViewById(R.id.guardian_team_anchor_name);
        tipsText = (TextView) findViewById(R.id.guardian_team_anchor_tips);
        top3Image = (ImageView) findViewById(R.id.guardian_team_top3);
        top3Image.setOnClickListener(this);
        top2Image = (ImageView) findViewById(R.id.guardian_team_top2);
        top2Image.setOnClickListener(this);
        top1Image = (ImageView) findViewById(R.id.guardian_team_top);
        top1Image.setOnClickListener(this);
        contributionText = (TextView) findViewById(R.id.guardian_contibution);
        membersText = (TextView) findViewById(R.id.guardian_team_members);
        rankEntrance = (ImageView) findViewById(R.id.guardian_team_rank_entrance);
        rankEntrance.setOnClickListener(this);
    }

    /**
     * Fills the header from one team bean. Calling it again overwrites the texts but never hides
     * avatars or restores an entrance changed by an earlier call.
     */
    public void setData(GuardianTeamBean data, String anchorId , String anchorAvatar) {
        this.anchorId = anchorId;
        nameText.setText(data.getGroupName());
        ImageLoader.loadRoundedImageWithMargin(context, anchorAvatar, R.drawable.circle_avatar_default, avatarImage, ScreenUtil.dpToPx(31.0f), 0);
        // With no rank info or rank 0, only the generic tip is set; the contribution and member
        // counts keep their layout text.
        if (data.getRankInfo() == null || data.getRankInfo().getRank() == 0) {
            tipsText.setText(R.string.guardian_team_my_guardian_tips);
        } else {
            GuardianTeamRankBean rankBean = data.getRankInfo();
            // Rank 1 gets a fixed best-score tip. Any other rank puts getTipRank into an HTML
            // format string that is parsed for styling.
            if (rankBean.getRank() != 1) {
                tipsText.setText(TextHelper.fromHtmlCompat(String.format(LiveApplication.getInstance().getString(R.string.guardian_team_rank_tips), rankBean.getTipRank())));
            } else {
                tipsText.setText(R.string.guardian_team_my_guardian_score_best);
            }
            contributionText.setText(rankBean.getContribution()+"");
            membersText.setText(rankBean.getMemberCount()+"");
        }

        if (data.getMembers() != null) {
            List<GuardianTeamMemberBean> members = data.getMembers();
            // Walks at most the first three members. A null entry or one without an avatar is
            // skipped and its slot keeps its prior visibility, so with members [a, null, c] only
            // the first and third slots are filled.
            for (int i=0; i < members.size() && i < 3; i++) {
                GuardianTeamMemberBean memberBean = members.get(i);
                if (memberBean == null || TextUtils.isEmpty(memberBean.getAvatar())) continue;
                switch (i) {
                    case 0:
                        top1Image.setVisibility(View.VISIBLE);
                        ImageLoader.loadRoundedImageWithMargin(context, memberBean.getAvatar(), R.drawable.circle_avatar_default, top1Image, ScreenUtil.dpToPx(15.0f), 0);
                        break;
                    case 1:
                        top2Image.setVisibility(View.VISIBLE);
                        ImageLoader.loadRoundedImageWithMargin(context, memberBean.getAvatar(), R.drawable.circle_avatar_default, top2Image, ScreenUtil.dpToPx(15.0f), 0);
                        break;
                    case 2:
                        top3Image.setVisibility(View.VISIBLE);
                        ImageLoader.loadRoundedImageWithMargin(context, memberBean.getAvatar(), R.drawable.circle_avatar_default, top3Image, ScreenUtil.dpToPx(15.0f), 0);
                        break;
                }

            }
        }

        // The anchor viewing their own team gets no rank entrance
        if (!TextUtils.isEmpty(this.anchorId)
                && this.anchorId.equals(UserProfile.getInstance().getUserId())) {
            // INVISIBLE keeps the entrance's space in the layout while its right margin is zeroed.
            // The cast requires the entrance to sit directly in a ConstraintLayout.
            rankEntrance.setVisibility(View.INVISIBLE);
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) rankEntrance.getLayoutParams();
            layoutParams.rightMargin = 0;
            rankEntrance.setLayoutParams(layoutParams);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.guardian_team_top || v.getId() == R.id.guardian_team_top2
                || v.getId() == R.id.guardian_team_top3 || v.getId() == R.id.guardian_team_rank_entrance) {
            // The screen opens when the anchor id is empty or differs from the signed-in user id,
            // so an empty id still starts it, passing that empty id.
            if (TextUtils.isEmpty(anchorId) || !this.anchorId.equals(UserProfile.getInstance().getUserId())) {
                EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("c000_guard_contribute").setValue("1"));
                GuardianTeamTotalRankActivity.start(context, anchorId);
            }
        }
    }
}
