/*
 * Builds one entry of a user ranking, either the 200dp top card (type 0) or a 64dp row. rankType
 * picks the style: 3 and 4 show an anchor level, a follow button and a diamond icon; 1 and 2 show
 * a user level and a coin icon. bindData fills the entry from a RankUserBean. For other rankType
 * values it only sets the avatar, the name and the follow state. Clicks are taken both by the view
 * itself and by the ripple overlay.
 */
package com.cs.glive.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cs.glive.R;
import com.cs.glive.app.live.bean.RankUserBean;
import com.cs.glive.app.live.view.TagView;
import com.cs.glive.utils.ImageLoader;
import com.cs.glive.utils.RtlHelper;
import com.cs.glive.utils.TextHelper;
import com.cs.glive.view.effect.RippleImageView;
import com.gau.go.gostaticsdk.utils.ScreenUtil;

public class UserRankView extends RelativeLayout {
    private MediumTextView headView;
    private ImageView avatarView;
    private TextView nameText;
    private TextView contributeText;
    private LevelTextView levelText;
    private AnchorLevelView anchorLevel;
    private FollowButton followButton;
    private TagView livingTag;
    private ImageView titleIcon;

    private ImageView bgAvatar;

    private String userId;

    private RippleImageView clickView;
    /**
     * Set once in the constructor; bindData branches on it in the same way as the constructor.
     */
    private int rankType;

    public UserRankView(int type, Context context, int rankType) {
        super(context);
        this.rankType = rankType;
        if(type == 0){
            setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, ScreenUtil.dpToPx(200.0F)));
            setPadding(0, ScreenUtil.dpToPx(8.0F), 0, ScreenUtil.dpToPx(8.0F));
            // Padding is set in both absolute and relative form so it holds in right-to-left
            // layouts.
            RtlHelper.setPaddingRelativeCompat(this,  0, ScreenUtil.dpToPx(8.0F), 0, ScreenUtil.dpToPx(8.0F));
            LayoutInflater inflater = LayoutInflater.from(context);
            inflater.inflate(R.layout.view_user_rank_type0, this);

            headView = findViewById(R.id.head);
            // The head is a rank marker, not a button, so its touch effect is turned off.
            headView.setEffectEnabled(false);
            avatarView = findViewById(R.id.avatar);
            nameText = findViewById(R.id.user_name);

            anchorLevel = findViewById(R.id.anchor_level);
            anchorLevel.setVisibility(GONE);
            levelText = findViewById(R.id.level_text);

            followButton = findViewById(R.id.iv_state_follow);
            livingTag = findViewById(R.id.rank_living_tag);
            // The top card has no caption text or avatar frame, so contributeText and bgAvatar
            // stay null for type 0.
            titleIcon = findViewById(R.id.iv_user_title);

            if (rankType == 3 || rankType == 4) {
                anchorLevel.setLevel(0);
                anchorLevel.setHeight(ScreenUtil.dpToPx(14.0F));
                anchorLevel.setVisibility(VISIBLE);
                followButton.setVisibility(VISIBLE);

            } else if (rankType == 1 || rankType == 2) {
                levelText.setLevel(0);
                levelText.setHeight(ScreenUtil.dpToPx(14.0F));
                levelText.setVisibility(VISIBLE);
            }

        }else {
            setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, ScreenUtil.dpToPx(64.0F)));
            LayoutInflater inflater = LayoutInflater.from(context);
            inflater.inflate(R.layout.view_user_rank, this);
            headView = findViewById(R.id.head);
            headView.setEffectEnabled(false);
            avatarView = findViewById(R.id.avatar);
            nameText = findViewById(R.id.name);
            // Caps the name at the screen width minus 216dp, which leaves room for the other parts
            // of the row.
            nameText.setMaxWidth(ScreenUtil.screenWidth - ScreenUtil.dpToPx(216.0F));
            contributeText = findViewById(R.id.llc_contribute);

            anchorLevel = findViewById(R.id.anchor_level);
            anchorLevel.setVisibility(GONE);
            levelText = findViewById(R.id.level_text);

            followButton = findViewById(R.id.iv_state_follow);
            livingTag = findViewById(R.id.rank_living_tag);
            bgAvatar = findViewById(R.id.bg_avatar);
            titleIcon = findViewById(R.id.iv_user_title);

            if (rankType == 3 || rankType == 4) {
                anchorLevel.setLevel(0);
                anchorLevel.setHeight(ScreenUtil.dpToPx(14.0F));
                anchorLevel.setVisibility(VISIBLE);
                followButton.setVisibility(VISIBLE);
                // The icon is set in absolute and relative form so it stays at the trailing edge
                // in right-to-left layouts.
                contributeText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_common_diamonds, 0);
                RtlHelper.setCompoundDrawablesRelativeResCompat(contributeText, 0, 0, R.drawable.ic_common_diamonds, 0);

            } else if (rankType == 1 || rankType == 2) {
                levelText.setLevel(0);
                levelText.setHeight(ScreenUtil.dpToPx(14.0F));
                levelText.setVisibility(VISIBLE);

                Drawable drawable = ContextCompat.getDrawable(context, R.drawable.ic_coins_big);
                // setCompoundDrawables uses the drawable's current bounds, so the coin is given a
                // 14dp square first.
                drawable.setBounds(0, 0, ScreenUtil.dpToPx(14.0F), ScreenUtil.dpToPx(14.0F));
                contributeText.setCompoundDrawables(null, null, drawable, null);
            }
        }

        clickView = findViewById(R.id.click_view);
        clickView.setEffectTop(true);
    }

    public String getUserId() {
        return userId;
    }

    /**
     * rank is 0-based. Rank 0 leaves the caption, head and avatar frame unchanged; ranks 1 and 2
     * get medals and frames; higher ranks show rank + 1, so rank 4 shows "5".
     */
    public void bindData(int rank, RankUserBean user) {
        userId = user.getUserId();
        ImageLoader.loadRoundedObjectImage(getContext(), user.getHeadpic(), R.drawable.circle_avatar_default, avatarView, avatarView.getLayoutParams().width);
        nameText.setText(user.getName());
        setStateFollow(user);

        if (rankType == 3 || rankType == 4) {
            if (rank != 0) {
                // The caption is HTML from a string resource, filled with the formatted score gap
                // to the entry above.
                contributeText.setText(TextHelper.fromHtmlCompat(getResources().getString(R.string.diamonds_rank_fall, TextHelper.formatCount(user.getScoreBehind()))));

                switch (rank) {
                    case 1:
                        headView.setBackgroundResource(R.drawable.ic_self_rank_metal_second);
                        headView.setText("");
                        bgAvatar.setVisibility(VISIBLE);
                        bgAvatar.setImageResource(R.drawable.img_avast_big_002);
                        break;
                    case 2:
                        headView.setBackgroundResource(R.drawable.ic_self_rank_metal_third);
                        headView.setText("");
                        bgAvatar.setVisibility(VISIBLE);
                        bgAvatar.setImageResource(R.drawable.img_avast_big_003);
                        break;
                    default:
                        headView.setBackgroundResource(R.color.transparent);
                        headView.setText((rank + 1) + "");
                        bgAvatar.setVisibility(INVISIBLE);
                        break;
                }
            }

            if (anchorLevel != null) {
                anchorLevel.setLevel(user.getAnchorLevel());
            }
            setLivingOrTitle(user);
        } else if (rankType == 1 || rankType == 2) {
            if (rank != 0) {
                contributeText.setText(TextHelper.fromHtmlCompat(getResources().getString(R.string.coins_rank_fall, TextHelper.formatCount(user.getScoreBehind()))));

                switch (rank) {
                    case 1:
                        headView.setBackgroundResource(R.drawable.ic_self_rank_metal_second);
                        headView.setText("");
                        bgAvatar.setVisibility(VISIBLE);
                        bgAvatar.setImageResource(R.drawable.img_avast_big_002);
                        break;
                    case 2:
                        headView.setBackgroundResource(R.drawable.ic_self_rank_metal_third);
                        headView.setText("");
                        bgAvatar.setVisibility(VISIBLE);
                        bgAvatar.setImageResource(R.drawable.img_avast_big_003);
                        break;
                    default:
                        headView.setBackgroundResource(R.color.transparent);
                        headView.setText((rank + 1) + "");
                        bgAvatar.setVisibility(INVISIBLE);
                        break;
                }
            }
            if (levelText != null) {
                levelText.setLevel(user.getUserLevel());
            }
            setLivingOrTitle(user);
        }
    }

    /**
     * A live user shows the animated white live tag, and the title icon is hidden but keeps its
     * space. A user who is not live loses the tag and gets the title icon loaded from its URL.
     */
    private void setLivingOrTitle(RankUserBean user) {
        if (livingTag != null) {
            livingTag.setVisibility(user.isLiving() ? VISIBLE : GONE);
            livingTag.setLiveAnimColor(Color.WHITE);
            livingTag.setAnimating(true);
        }

        if(user.isLiving()){
            titleIcon.setVisibility(View.INVISIBLE);
        }else{
            titleIcon.setVisibility(View.VISIBLE);
            ImageLoader.loadImage(getContext(), user.getTitleIcon(), titleIcon);

        }
    }

    private void setStateFollow(RankUserBean user) {
        // The follow button is styled before bind so the bound state is drawn with this style.
        followButton.setRippleMaxRadius(ScreenUtil.dpToPx(16.0F));
        followButton.setDefaltUi(false);
        followButton.bind(user.getUserId(), user.getRelationStatus());
    }

    /**
     * The ripple overlay covers the row and would take the touch, so the same listener is set on
     * both.
     */
    @Override
    public void setOnClickListener(OnClickListener l) {
        super.setOnClickListener(l);
        clickView.setOnClickListener(l);
    }
}
