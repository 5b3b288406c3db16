/*
 * Builds a team details list with one anchor header row followed by ranked member rows.
 * getItemViewType gives position 0 type 1 and every later position type 2, and onCreateViewHolder
 * inflates either the header layout or the shared rank row layout by that type. Member rows are
 * offset by one: adapter position p shows members.get(p - 1), and that same p is the rank the row
 * displays. The header is filled from the team bean, team id and anchor avatar stored by the
 * constructor. Because the header is counted separately, it appears even when there are no
 * members.
 */
package com.cs.glive.app.guardianteam.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cs.glive.R;
import com.cs.glive.app.guardianteam.bean.GuardianMember;
import com.cs.glive.app.guardianteam.bean.GuardianTeamBean;
import com.cs.glive.app.guardianteam.view.FansBadgeView;
import com.cs.glive.app.guardianteam.view.GuardianHeadLayout;
import com.cs.glive.utils.ImageLoader;
import com.cs.glive.utils.TextHelper;
import com.gau.go.gostaticsdk.utils.ScreenUtil;

import java.util.List;

public class GuardianTeamDetailsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = "a";
    private Context mContext;
    private String teamId;
    private String anchorName;
    private String anchorAvatar;
    private GuardianTeamBean guardianTeam;
    private List<GuardianMember> members;

    public GuardianTeamDetailsAdapter(Context context, String teamId, String anchorName, String anchorAvatar, GuardianTeamBean team, List<GuardianMember> members) {
        mContext = context;
        this.teamId = teamId;
        this.anchorName = anchorName;
        this.anchorAvatar = anchorAvatar;
        this.guardianTeam = team;
        this.members = members;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            // Type 1 is only produced for position 0, so exactly one header holder is needed at a
            // time.
            case 1: {
                View anchorView = LayoutInflater.from(mContext).inflate(R.layout.layout_guardian_team_details_dialog_anchor, parent, false);
                return new AnchorViewHolder(anchorView);
            }
            case 2: {
                View rankItemView = LayoutInflater.from(mContext).inflate(R.layout.item_guardian_rank, parent, false);
                return new TeamRankViewHolder(rankItemView);
            }
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The header is rebound from the constructor's values whenever it comes into view;
        // GuardianHeadLayout.setData decides how the team, id and avatar are displayed.
        if (holder instanceof AnchorViewHolder) {
            ((AnchorViewHolder)holder).headLayout.setData(guardianTeam, teamId, anchorAvatar);
        } else if (holder instanceof TeamRankViewHolder){
            // Subtracting one skips the header: position 1 reads the first member and position 4
            // reads the fourth.
            final GuardianMember member = members.get(position-1);
            TeamRankViewHolder teamRankViewHolder = (TeamRankViewHolder) holder;
            teamRankViewHolder.nameView.setText(member.getName());
            teamRankViewHolder.contributeView.setText(TextHelper.formatCount(member.getAmount()));
            teamRankViewHolder.levelBadge.setContribution(member.getLevel(), member.getBadgeName());

            // The medal cases start at 1 rather than 0 because position 0 is the header; each
            // branch resets both background and text so a recycled row never keeps a stale medal
            // or number.
            switch (position) {
                case 1:
                    teamRankViewHolder.rankView.setBackgroundResource(R.drawable.ic_self_rank_metal_first);
                    teamRankViewHolder.rankView.setText("");
                    break;

                case 2:
                    teamRankViewHolder.rankView.setBackgroundResource(R.drawable.ic_self_rank_metal_second);
                    teamRankViewHolder.rankView.setText("");
                    break;

                case 3:
                    teamRankViewHolder.rankView.setBackgroundResource(R.drawable.ic_self_rank_metal_third);
                    teamRankViewHolder.rankView.setText("");
                    break;

                default:
                    teamRankViewHolder.rankView.setBackgroundResource(R.color.transparent);
                    // With the header offset, the position already equals the 1-based rank, so no
                    // +1 is added; for example, position 4 shows "4" for members.get(3).
                    teamRankViewHolder.rankView.setText(""+position);
                    break;
            }
            ImageLoader.loadRoundedImageWithMargin(mContext, member.getHeadpic(), R.drawable.circle_avatar_default, teamRankViewHolder.avatarView, ScreenUtil.dpToPx(20.0f),0);
        }
    }

    @Override
    public int getItemCount() {
        // An absent or empty list still yields one row, so the anchor header is always shown.
        if (members == null || members.isEmpty())
            return 1;
        // One row is added for the header; for example, 5 members give 6 rows, with positions 1 to
        // 5 reading indexes 0 to 4.
        return members.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0)
            return 1;
        return 2;
    }

    /**
     * Holds the header row and its GuardianHeadLayout, which receives the team data in
     * onBindViewHolder.
     */
    private class AnchorViewHolder extends RecyclerView.ViewHolder{
        private View rootView;
        private GuardianHeadLayout headLayout;

        public AnchorViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            headLayout = (GuardianHeadLayout) itemView.findViewById(R.id.guardian_team_head_layout);
        }
    }

    /**
     * Holds the member row views; it uses the same layout and ids as the rank adapter's holder,
     * but has no root view field because these rows set no click listener.
     */
    private class TeamRankViewHolder extends RecyclerView.ViewHolder {
        private ImageView avatarView;
        private TextView nameView;
        private TextView contributeView;
        private TextView rankView;
        private FansBadgeView levelBadge;

        public TeamRankViewHolder(View itemView) {
            super(itemView);
            avatarView = (ImageView) itemView.findViewById(R.id.guardian_avatar);
            nameView = (TextView) itemView.findViewById(R.id.guardian_name);
            contributeView = (TextView) itemView.findViewById(R.id.guardian_contribute);
            rankView = (TextView) itemView.findViewById(R.id.guardian_rank);
            levelBadge = (FansBadgeView) itemView.findViewById(R.id.guardian_level_img);
        }
    }

}
