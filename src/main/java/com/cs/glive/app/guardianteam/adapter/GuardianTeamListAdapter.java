/*
 * Shows a guardian contribution ranking in which the first entry gets a large top card and all
 * others get compact rows. Position 0 is type 1 and inflates the top layout; every other position
 * is type 2 and inflates the normal row. There is no header offset: position p binds
 * members.get(p), so position 0 is itself first place. Normal rows use medal images for second and
 * third place and a 1-based number after that. Both row kinds hide the fan badge, load the avatar
 * and an optional title icon, and open the member's profile when tapped.
 */
package com.cs.glive.app.guardianteam.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cs.glive.LiveApplication;
import com.cs.glive.R;
import com.cs.glive.activity.UserProfileActivity;
import com.cs.glive.app.guardianteam.bean.GuardianContributionBean;
import com.cs.glive.app.guardianteam.view.FansBadgeView;
import com.cs.glive.utils.ImageLoader;
import com.cs.glive.utils.TextHelper;
import com.gau.go.gostaticsdk.utils.ScreenUtil;

import java.util.List;

public class GuardianTeamListAdapter extends RecyclerView.Adapter {

    private Context mContext;
    private List<GuardianContributionBean> members;

    public GuardianTeamListAdapter(Context context, List<GuardianContributionBean> members) {
        mContext = context;
        this.members = members;
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view type is chosen purely by position, so each holder type is reused only by rows
        // of the same kind.
        switch (viewType) {
            case 1: {
                View itemView = LayoutInflater.from(mContext).inflate(R.layout.item_guardian_team_top, parent, false);
                return new TopViewHolder(itemView);
            }
            case 2: {
                View itemView = LayoutInflater.from(mContext).inflate(R.layout.item_guardian_team_normal, parent, false);
                return new NormalViewHolder(itemView);
            }
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Normal holders are bound only at positions 1 and up, because getItemViewType gives
        // position 0 the top type.
        if (holder instanceof NormalViewHolder) {
            final GuardianContributionBean member = members.get(position);
            NormalViewHolder normalViewHolder = (NormalViewHolder) holder;

            // No case 0 is needed, since position 0 never reaches a normal holder; positions 1 and
            // 2 are second and third place, and each branch sets the visibility of all three rank
            // views so a recycled row never shows a stale medal or frame.
            switch(position) {
                case 1:
                    normalViewHolder.rankImage.setImageResource(R.drawable.ic_self_rank_metal_second);
                    normalViewHolder.rankImage.setVisibility(View.VISIBLE);
                    normalViewHolder.rankText.setText("");
                    normalViewHolder.rankText.setVisibility(View.INVISIBLE);
                    normalViewHolder.avatarBackground.setImageResource(R.drawable.img_avast_small_002);
                    normalViewHolder.avatarBackground.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    normalViewHolder.rankImage.setImageResource(R.drawable.ic_self_rank_metal_third);
                    normalViewHolder.rankImage.setVisibility(View.VISIBLE);
                    normalViewHolder.rankText.setText("");
                    normalViewHolder.rankText.setVisibility(View.INVISIBLE);
                    normalViewHolder.avatarBackground.setImageResource(R.drawable.img_avast_small_003);
                    normalViewHolder.avatarBackground.setVisibility(View.VISIBLE);
                    break;
                // From fourth place on, the medal image and avatar frame are removed from the
                // layout and the number is shown; for example, position 3 shows "4". The medal
                // cases instead keep the rank text INVISIBLE, so it still takes up its space.
                default:
                    normalViewHolder.rankImage.setVisibility(View.GONE);
                    normalViewHolder.rankText.setText(""+(position+1));
                    normalViewHolder.rankText.setVisibility(View.VISIBLE);
                    normalViewHolder.avatarBackground.setVisibility(View.GONE);
                    break;
            }

            normalViewHolder.nameView.setText(member.getName());
            normalViewHolder.contributeView.setText(TextHelper.formatCount(member.getContribution()));
            // The fan badge view is hidden in both holder types in this adapter.
            normalViewHolder.levelBadge.setVisibility(View.GONE);
            // Normal rows pass 17 dp, converted to pixels, where the top card passes 33 dp.
            ImageLoader.loadRoundedImageWithMargin(mContext, member.getHeadpic(), R.drawable.circle_avatar_default, normalViewHolder.headPic, ScreenUtil.dpToPx(17.0f),0);

            // A listener is created on each bind so the tap opens the profile of the member this
            // row currently shows.
            normalViewHolder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UserProfileActivity.start(mContext, member.getUserId());
                }
            });

            // The title icon is loaded only when the bean has a non-empty icon value; otherwise it
            // is hidden so a recycled row does not keep showing an earlier member's icon.
            if (!TextUtils.isEmpty(member.getTitleIcon())) {
                normalViewHolder.titleIcon.setVisibility(View.VISIBLE);
                ImageLoader.loadImage(mContext, member.getTitleIcon(), normalViewHolder.titleIcon);
            } else {
                normalViewHolder.titleIcon.setVisibility(View.GONE);
            }
        } else if (holder instanceof TopViewHolder) {
            // Position 0 reads the first list entry directly, since this adapter has no header
            // offset.
            final GuardianContributionBean member = members.get(position);
            TopViewHolder topViewHolder = (TopViewHolder) holder;
            topViewHolder.nameView.setText(member.getName());
            // The contribution text is built by filling a string resource with the formatted
            // count, then parsing the result as HTML so markup in the resource is rendered; the
            // string is read through the application instance rather than mContext.
            topViewHolder.contributeView.setText(TextHelper.fromHtmlCompat(String.format(LiveApplication.getInstance().getString(R.string.guardian_team_contribution_text),
                    TextHelper.formatCount(member.getContribution()))));
            topViewHolder.levelBadge.setVisibility(View.GONE);
            ImageLoader.loadRoundedImageWithMargin(mContext, member.getHeadpic(), R.drawable.circle_avatar_default, topViewHolder.avatarView, ScreenUtil.dpToPx(33.0f),0);

            topViewHolder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UserProfileActivity.start(mContext, member.getUserId());
                }
            });

            if (!TextUtils.isEmpty(member.getTitleIcon())) {
                topViewHolder.titleIcon.setVisibility(View.VISIBLE);
                ImageLoader.loadImage(mContext, member.getTitleIcon(), topViewHolder.titleIcon);
            } else {
                topViewHolder.titleIcon.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows, and an empty list also gives zero through size(), so no top
        // card is shown without data.
        if (members == null)
            return 0;
        return members.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Only the first entry uses the top card; for example, with 5 entries the types are 1, 2,
        // 2, 2, 2.
        if (position == 0)
            return 1;
        return 2;
    }

    /**
     * Holds the compact row for second place and below; its rank image, rank text and avatar frame
     * are switched per position in onBindViewHolder.
     */
    private class NormalViewHolder extends RecyclerView.ViewHolder{

        View rootView;
        TextView rankText;
        ImageView rankImage;
        TextView nameView;
        ImageView headPic;
        FansBadgeView levelBadge;
        TextView contributeView;
        ImageView avatarBackground;
        ImageView titleIcon;

        NormalViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            rankText = (TextView) itemView.findViewById(R.id.user_rank_text);
            rankImage = (ImageView) itemView.findViewById(R.id.user_rank_img);
            nameView = (TextView) itemView.findViewById(R.id.user_name);
            headPic = (ImageView) itemView.findViewById(R.id.user_headpic);
            levelBadge = (FansBadgeView) itemView.findViewById(R.id.user_badge);
            contributeView = (TextView) itemView.findViewById(R.id.user_contribute);
            avatarBackground = (ImageView) itemView.findViewById(R.id.avatar_background);
            titleIcon = (ImageView) itemView.findViewById(R.id.title_icon);
        }
    }

    /**
     * Holds the first-place card, which has no rank image or rank text views, so binding sets only
     * the name, contribution, avatar, badge visibility, title icon and click handling.
     */
    private class TopViewHolder extends RecyclerView.ViewHolder {

        View rootView;
        ImageView avatarView;
        TextView nameView;
        TextView contributeView;
        FansBadgeView levelBadge;
        ImageView titleIcon;

        TopViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            avatarView = (ImageView) itemView.findViewById(R.id.head_pic);
            nameView = (TextView) itemView.findViewById(R.id.user_name);
            contributeView = (TextView) itemView.findViewById(R.id.user_contribute);
            levelBadge = (FansBadgeView) itemView.findViewById(R.id.user_badge_level);
            titleIcon = (ImageView) itemView.findViewById(R.id.title_icon);
        }
    }
}
