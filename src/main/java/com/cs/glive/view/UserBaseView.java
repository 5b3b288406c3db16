/*
 * Shows a user's avatar, name, gender, rank and level badges on a RippleRelativeLayout, and its
 * setters forward data to each child. A view built in code inflates its own layout and binds every
 * child. A view inflated from XML binds only the avatar, name and gender in onFinishInflate, using
 * different ids. The level setters check for null because that XML path never binds the level
 * views.
 */
package com.cs.glive.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cs.glive.R;
import com.cs.glive.app.live.bean.LiveUserInfo;
import com.cs.glive.app.live.view.AvatarLayout;
import com.cs.glive.common.constant.Gender;
import com.cs.glive.view.effect.RippleRelativeLayout;
import com.gau.go.gostaticsdk.util.ScreenUtil;

public class UserBaseView extends RippleRelativeLayout {
    protected AvatarLayout avatarLayout;
    protected TextView nameText;
    protected LevelTextView levelText;
    protected AnchorLevelView anchorLevelView;
    protected GenderImageView genderImage;
    protected ImageView rankImage;

    public UserBaseView(Context context) {
        super(context);
        initView(context);
    }

    /**
     * Used by XML inflation. It skips initView, so the children are bound later in
     * onFinishInflate.
     */
    public UserBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Applies full-width layout params with the given pixel height, then inflates and binds the
     * children.
     */
    public UserBaseView(Context context, int mheight) {
        super(context);
        setLayoutParams(new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                mheight)
        );
        initView(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        avatarLayout = (AvatarLayout) findViewById(R.id.avatar);
        nameText = (TextView) findViewById(R.id.host_name);
        genderImage = (GenderImageView) findViewById(R.id.img_sex);
    }

    private void initView(Context context) {
        LayoutInflater
                .from(context)
                .inflate(R.layout.view_user_base, this);
        rankImage = (ImageView) findViewById(R.id.rank);
        avatarLayout = (AvatarLayout) findViewById(R.id.avatar);
        genderImage = (GenderImageView) findViewById(R.id.sex_img);
        nameText = (TextView) findViewById(R.id.name);
        // Long names are cut off 208dp short of the screen width.
        nameText.setMaxWidth(ScreenUtil.screenWidth - ScreenUtil.dpToPx(208f));
        levelText = (LevelTextView) findViewById(R.id.level_text);
        // Both level views start at 0 until a setter supplies real data.
        levelText.setLevel(0);
        anchorLevelView = (AnchorLevelView) findViewById(R.id.anchor_level);
        anchorLevelView.setLevel(0);
    }

    public void setAvatar(LiveUserInfo liveUserInfo) {
        avatarLayout.setData(liveUserInfo);
    }

    public void setSex(Gender gender) {
        genderImage.setGender(gender);
    }

    public void setName(String name) {
        nameText.setText(name);
    }

    public void setLevel(int level) {
        // Null on the XML path, where initView never runs.
        if (levelText == null) {
            return;
        }
        levelText.setLevel(level);
        levelText.setGravity(Gravity.CENTER);
    }

    public void setAnchorLevel(int anchorLevel) {
        if (anchorLevelView == null) {
            return;
        }
        anchorLevelView.setLevel(anchorLevel);
    }
}
