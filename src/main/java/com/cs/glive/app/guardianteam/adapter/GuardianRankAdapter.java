/*
 * Shows guardian members as ranked rows in a RecyclerView, one row per member in list order.
 * getItemViewType always reports type 1, so onCreateViewHolder always inflates the rank row, and
 * onBindViewHolder fills it from the member at the same position. The list index is the rank: the
 * first three rows get a medal background and every later row gets a 1-based number. Tapping a row
 * opens that member's profile, but only when the shared action throttle grants the tap. The
 * constructor keeps the caller's list reference, so the rows reflect whatever that list holds when
 * a row is bound.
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
import com.cs.glive.activity.UserProfileActivity;
import com.cs.glive.app.guardianteam.bean.GuardianMember;
import com.cs.glive.app.guardianteam.view.FansBadgeView;
import com.cs.glive.utils.ActionThrottle;
import com.cs.glive.utils.ImageLoader;
import com.cs.glive.utils.TextHelper;
import com.gau.go.gostaticsdk.utils.ScreenUtil;

import java.util.List;

public class GuardianRankAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    private List<GuardianMember> members;

    public GuardianRankAdapter(Context context, List<GuardianMember> members) {
        mContext = context;
        this.members = members;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            // Type 1 is the only value getItemViewType returns, so this case is the one reached,
            // and the null return after the switch is not hit by this adapter.
            case 1: {
                View itemView = LayoutInflater.from(mContext).inflate(R.layout.item_guardian_rank, parent, false);
                return new RankViewHolder(itemView);
            }
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof RankViewHolder) {
            // The member is final so the click listener created below can capture it; the position
            // maps straight to the list index because this list has no header row.
            final GuardianMember member = members.get(position);
            RankViewHolder roomOnliveViewHolder = (RankViewHolder) holder;
            roomOnliveViewHolder.nameView.setText(member.getName());
            roomOnliveViewHolder.contributeView.setText(TextHelper.formatCount(member.getAmount()));
            roomOnliveViewHolder.levelBadge.setContribution(member.getLevel(), member.getBadgeName());

            // Every branch sets both the background and the text because a recycled holder keeps
            // what its previous position left; for example, a row that showed the first medal at
            // position 0 and is rebound to position 5 gets a transparent background and the text
            // "6".
            switch (position) {
                case 0:
                    roomOnliveViewHolder.rankView.setBackgroundResource(R.drawable.ic_self_rank_metal_first);
                    roomOnliveViewHolder.rankView.setText("");
                    break;

                case 1:
                    roomOnliveViewHolder.rankView.setBackgroundResource(R.drawable.ic_self_rank_metal_second);
                    roomOnliveViewHolder.rankView.setText("");
                    break;

                case 2:
                    roomOnliveViewHolder.rankView.setBackgroundResource(R.drawable.ic_self_rank_metal_third);
                    roomOnliveViewHolder.rankView.setText("");
                    break;

                default:
                    roomOnliveViewHolder.rankView.setBackgroundResource(R.color.transparent);
                    roomOnliveViewHolder.rankView.setText(""+(position+1));
                    break;
            }
            // Loads the member's head picture into the avatar view with the default circle avatar
            // drawable and a 20 dp value converted to pixels.
            ImageLoader.loadRoundedImageWithMargin(mContext, member.getHeadpic(), R.drawable.circle_avatar_default, roomOnliveViewHolder.avatarView, ScreenUtil.dpToPx(20.0f),0);

            // A new listener replaces the old one on each bind, so a recycled row opens the
            // profile of the member it now shows.
            roomOnliveViewHolder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When tryAcquire returns false, the tap is ignored and no profile screen is
                    // started.
                    if (!ActionThrottle.getInstance().tryAcquire()) {
                        return;
                    }
                    UserProfileActivity.start(mContext, member.getUserId());
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // A null list and an empty list both give zero rows, so onBindViewHolder is never asked to
        // index a null list.
        if (members != null && !members.isEmpty())
            return members.size();
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        return 1;
    }

    /**
     * Looks up the row's child views once per inflated layout, so that binding only assigns values
     * and does not search the view tree again.
     */
    private class RankViewHolder extends RecyclerView.ViewHolder {
        private View rootView;
        private ImageView avatarView;
        private TextView nameView;
        private TextView contributeView;
        private TextView rankView;
        private FansBadgeView levelBadge;

        public RankViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            avatarView = (ImageView) itemView.findViewById(R.id.guardian_avatar);
            nameView = (TextView) itemView.findViewById(R.id.guardian_name);
            contributeView = (TextView) itemView.findViewById(R.id.guardian_contribute);
            rankView = (TextView) itemView.findViewById(R.id.guardian_rank);
            levelBadge = (FansBadgeView) itemView.findViewById(R.id.guardian_level_img);
        }
    }
}
