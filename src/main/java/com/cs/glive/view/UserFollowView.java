/*
 * Shows a user row with a follow button, a live tag and an optional title icon, on top of the
 * avatar handling in UserBaseView. It can be built in code, where the constructor inflates
 * view_user_follow itself, or from XML, where onFinishInflate looks up the child views.
 * setRelative binds the follow button and, for two ids held in LiveHelper, shows a badge image and
 * shrinks the avatar.
 */
package com.cs.glive.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cs.glive.R;
import com.cs.glive.app.live.LiveHelper;
import com.cs.glive.app.live.bean.LiveUserInfo;
import com.cs.glive.app.live.view.TagView;
import com.cs.glive.utils.ImageLoader;
import com.cs.glive.utils.RtlHelper;
import com.gau.go.gostaticsdk.utils.ScreenUtil;

public class UserFollowView extends UserBaseView {
    private FollowButton followButton;
    private TagView livingTag;
    private String userId;
    private ImageView titleIcon;

    public UserFollowView(Context context) {
        // Fixed 64dp row height is passed to the base view before the layout is inflated.
        super(context, ScreenUtil.dpToPx(64.0F));
        initView(context);
    }

    /**
     * The XML path leaves child lookup to onFinishInflate.
     */
    public UserFollowView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void initView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.view_user_follow, this);
        followButton = (FollowButton) findViewById(R.id.follow_btn);
        livingTag = (TagView) findViewById(R.id.living_tag);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        followButton = (FollowButton) findViewById(R.id.follow_btn);
        livingTag = (TagView) findViewById(R.id.living_tag);
        // titleIcon is only looked up here, so loadTitleIcon checks it for null.
        titleIcon = findViewById(R.id.title_icon);
    }

    /**
     * userId is stored before the null checks, so getUserId returns it even when there is no
     * follow button or rankImage. rankImage and avatarLayout are inherited fields.
     */
    public void setRelative(LiveUserInfo liveUserInfo) {
        userId = liveUserInfo.getId2();
        if (followButton == null) {
            return;
        }
        followButton.bind(userId, liveUserInfo.getRelationStatus());

        if (rankImage == null) {
            return;
        }
        // The ids matching LiveHelper.cardActivityId and LiveHelper.inviteCode each get their own
        // badge and a 36dp avatar with 18dp side margins.
        if (liveUserInfo.getId2().equals(LiveHelper.cardActivityId)) {
            rankImage.setVisibility(VISIBLE);
            rankImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_avast_weeks));
            RelativeLayout.LayoutParams layoutParam = (RelativeLayout.LayoutParams) avatarLayout.getLayoutParams();
            layoutParam.height = layoutParam.width =  ScreenUtil.dpToPx(36.0F);
            layoutParam.setMargins(ScreenUtil.dpToPx(18.0F), 0, ScreenUtil.dpToPx(18.0F), 0);
            // Margins are set both as left/right and as start/end, so the spacing holds in
            // right-to-left layouts too.
            RtlHelper.setMarginStartCompat(layoutParam, ScreenUtil.dpToPx(18.0F));
            RtlHelper.setMarginEndCompat(layoutParam, ScreenUtil.dpToPx(18.0F));
            avatarLayout.setLayoutParams(layoutParam);
        } else if (liveUserInfo.getId2().equals(LiveHelper.inviteCode)) {
            rankImage.setVisibility(VISIBLE);
            rankImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_avast_days));
            RelativeLayout.LayoutParams layoutParam = (RelativeLayout.LayoutParams) avatarLayout.getLayoutParams();
            layoutParam.height = layoutParam.width =  ScreenUtil.dpToPx(36.0F);
            layoutParam.setMargins(ScreenUtil.dpToPx(18.0F), 0, ScreenUtil.dpToPx(18.0F), 0);
            RtlHelper.setMarginStartCompat(layoutParam, ScreenUtil.dpToPx(18.0F));
            RtlHelper.setMarginEndCompat(layoutParam, ScreenUtil.dpToPx(18.0F));
            avatarLayout.setLayoutParams(layoutParam);
        } else {
            // INVISIBLE keeps the badge's space in the layout, and the avatar returns to 40dp with
            // 16dp margins, undoing an earlier special case when the view is reused.
            rankImage.setVisibility(INVISIBLE);
            RelativeLayout.LayoutParams layoutParam = (RelativeLayout.LayoutParams) avatarLayout.getLayoutParams();
            layoutParam.height = layoutParam.width =  ScreenUtil.dpToPx(40.0F);
            layoutParam.setMargins(ScreenUtil.dpToPx(16.0F), 0, ScreenUtil.dpToPx(16.0F), 0);
            RtlHelper.setMarginStartCompat(layoutParam, ScreenUtil.dpToPx(16.0F));
            RtlHelper.setMarginEndCompat(layoutParam, ScreenUtil.dpToPx(16.0F));
            avatarLayout.setLayoutParams(layoutParam);
        }
    }

    /**
     * A hidden tag stays INVISIBLE, so it keeps its space, and its animation is stopped; a visible
     * tag is animated in the given color.
     */
    public void setLivingTagState(boolean visible, int animColor) {
        if (livingTag != null) {
            livingTag.setVisibility(visible ? VISIBLE : INVISIBLE);
            livingTag.setLiveAnimColor(animColor);
            livingTag.setAnimating(visible);
        }
    }

    public String getUserId() {
        return userId;
    }

    public void loadTitleIcon(String iconUrl){
        if(titleIcon != null) {
            ImageLoader.loadImage(getContext(), iconUrl, titleIcon);
        }
    }
}
