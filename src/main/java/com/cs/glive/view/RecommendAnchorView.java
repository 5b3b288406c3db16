/*
 * Shows one recommended user as an avatar, a name and a selection checkbox, sized to a third of
 * the screen width less a margin. setProfile fills the avatar and the name. getIsCheck reports the
 * checkbox state, which callers can also reach directly through the public chooseBox field.
 */
package com.cs.glive.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cs.glive.R;
import com.cs.glive.app.live.bean.UserProfile;
import com.cs.glive.utils.ImageLoader;
import com.cs.glive.utils.RtlHelper;
import com.gau.go.gostaticsdk.util.ScreenUtil;

public class RecommendAnchorView extends RelativeLayout {

    private CircleImageView avatarView;

    public CheckBox chooseBox;

    private TextView nameView;

    public RecommendAnchorView(Context context) {
        super(context);
        // Width is the screen width minus 32 dp, divided by 3. Example: at 1080 px and 3x density,
        // 32 dp is 96 px, giving 328 px per item.
        setLayoutParams(new RelativeLayout.LayoutParams((ScreenUtil.screenWidth - ScreenUtil.dpToPx(32.0F)) / 3, RelativeLayout.LayoutParams.WRAP_CONTENT));
        setPadding(0, ScreenUtil.dpToPx(8.0F), 0, 0);
        // Sets the same 8 dp top inset again through the RTL helper, after the plain setPadding
        // call.
        RtlHelper.setPaddingRelativeCompat(this, 0, ScreenUtil.dpToPx(8.0F), 0, 0);
        LayoutInflater.from(context).inflate(R.layout.view_recommend_anchor,this);
        avatarView = (CircleImageView) findViewById(R.id.avatar);
        chooseBox = (CheckBox) findViewById(R.id.choose);
        nameView = (TextView) findViewById(R.id.user_name);
    }

    public void setProfile(UserProfile profile) {
        // The avatar is loaded cropped, with avatar_default passed as the default image.
        ImageLoader.loadCroppedImage(getContext(), profile.getAvatar(), R.drawable.avatar_default, avatarView);
        nameView.setText(profile.getName());
    }

    public boolean getIsCheck() {
        return chooseBox.isChecked();
    }
}
