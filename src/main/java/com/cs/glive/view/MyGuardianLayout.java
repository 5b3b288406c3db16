/*
 * Shows the guardian team entry: an avatar, a profile container and a title inflated from one
 * layout. loadGuardianTeam asks GuardianTeamApi for group info, with this view as the listener.
 * When the data arrives, onGroupInfoLoaded shows the top member's avatar, or a default image when
 * there is no top member. An error callback leaves the current avatar unchanged.
 */
package com.cs.glive.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cs.glive.R;
import com.cs.glive.api.GuardianTeamApi;
import com.cs.glive.app.guardianteam.bean.GuardianTeamBean;
import com.cs.glive.app.guardianteam.bean.GuardianTeamMemberBean;
import com.cs.glive.utils.ImageLoader;
import com.cs.glive.view.effect.RippleRelativeLayout;

/**
 * 我的守护团布局
 */
public class MyGuardianLayout extends RippleRelativeLayout implements View.OnClickListener, GuardianTeamApi.GroupInfoListener {

    private CircleImageView avatarView;
    private FrameLayout profileContainer;
    private TextView titleView;

    /**
     * Kept so the loaded callback has a context to pass to ImageLoader.
     */
    private Context context;

    public MyGuardianLayout(Context context) {
        this(context, null);
    }

    public MyGuardianLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        View view = LayoutInflater.from(this.context).inflate(R.layout.layout_mine_guardian, this, true);
        avatarView = (CircleImageView) view.findViewById(R.id.guardian_img);
        profileContainer = (FrameLayout) view.findViewById(R.id.profile_guardian);
        titleView = (TextView) view.findViewById(R.id.guardian_team_title);
    }

    public void loadGuardianTeam(String userId) {
        // The result arrives later through onGroupInfoLoaded or onGroupInfoError, not as a return
        // value.
        GuardianTeamApi.fetchGroupInfo(userId, 0, this);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }
    }

    @Override
    public void onGroupInfoLoaded(final GuardianTeamBean guardianTeamBean, int groupType) {
        // A null top member falls back to the small default drawable. Otherwise the avatar is
        // loaded cropped, with avatar_default passed as the default image.
        GuardianTeamMemberBean settingGroup = guardianTeamBean.getTopMember();
        if (settingGroup == null) {
            avatarView.setImageResource(R.drawable.default_guardian_small);
        } else {
            ImageLoader.loadCroppedImage(context, settingGroup.getAvatar(), R.drawable.avatar_default, avatarView);
        }
    }

    @Override
    public void onGroupInfoError(int code, String errorMessage) {
    }

}
