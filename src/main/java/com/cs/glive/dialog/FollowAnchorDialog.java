/*
 * Bottom sheet that asks the viewer to follow an anchor, showing the anchor's avatar and name.
 * showFollowAnchor puts the anchor id, avatar URL and name into the arguments. setupViews reads
 * them and keeps the id in a field for the follow button. Tapping the button starts a follow
 * request with this dialog as the FollowApi listener, tracks a click event and dismisses at once,
 * so onFollowChanged may run after the dialog is gone.
 */
package com.cs.glive.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.FragmentManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cs.glive.R;
import com.cs.glive.api.FollowApi;
import com.cs.glive.app.live.LiveViewHost;
import com.cs.glive.app.live.listener.StateListener;
import com.cs.glive.common.stats.EventTracker;
import com.cs.glive.dialog.base.BaseDialogFragment;
import com.cs.glive.utils.ImageLoader;
import com.gau.go.gostaticsdk.utils.ScreenUtil;

public class FollowAnchorDialog extends BaseDialogFragment implements FollowApi.FollowListener {
    public static final String TAG = "h";
    private static final String ARGS_ANCHOR_ID = "args_anchor_id";
    private static final String ARGS_ANCHOR_AVATAR = "args_anchor_avatar";
    private static final String ARGS_ANCHOR_NAME = "args_anchor_name";


    /**
     * Set in setupViews and read by the button's click handler when it starts the follow request.
     */
    private String anchorId;

    public static FollowAnchorDialog showFollowAnchor(FragmentManager fm, String anchorId, String anchorAvatar, String anchorName) {
        FollowAnchorDialog fragment = new FollowAnchorDialog();
        Bundle args = new Bundle();
        args.putString(ARGS_ANCHOR_ID, anchorId);
        args.putString(ARGS_ANCHOR_AVATAR, anchorAvatar);
        args.putString(ARGS_ANCHOR_NAME, anchorName);
        fragment.setArguments(args);
        fragment.show(fm, TAG);
        return fragment;
    }

    /**
     * Empty public constructor, which the framework uses when it recreates the fragment. All data
     * comes from the arguments.
     */
    public FollowAnchorDialog() {

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return createDialog(R.layout.dialog_follow_anchor, new DialogConfig()
                .setTheme(R.style.CustomBottomDialog)
                .setGravity(Gravity.BOTTOM)
                .setWidth(ScreenUtil.screenWidth)
                .setCancelOnTouchOutside(true)
        );
    }

    @Override
    public void setupViews() {
        anchorId = getArguments().getString(ARGS_ANCHOR_ID);
        String anchorAvatar = getArguments().getString(ARGS_ANCHOR_AVATAR);
        String anchorName = getArguments().getString(ARGS_ANCHOR_NAME);

        ImageView iv_anchor_avatar = findView(R.id.iv_anchor_avatar);
        // The avatar is loaded with rounding, using a 40dp radius argument. The default circle
        // avatar covers the time before loading and a missing URL.
        ImageLoader.loadRoundedImageWithMargin(getActivity(), anchorAvatar, R.drawable.circle_avatar_default, iv_anchor_avatar, ScreenUtil.dp(40.0F), 0);

        TextView lb_anchor_name = findView(R.id.tv_anchor_name);
        // If the name is null or empty, the text from the layout is left in place.
        if (!TextUtils.isEmpty(anchorName)) {
            lb_anchor_name.setText(anchorName);
        }

        TextView tv_follow_btn = findView(R.id.tv_follow_btn);
        tv_follow_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Always requests following, never unfollowing. The result comes back through
                // onFollowChanged on this dialog.
                FollowApi.setFollowing(true, anchorId, FollowAnchorDialog.this);
                EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("c000_room_follow_cli").putParam("1"));
                // Dismissed without waiting for the follow result.
                dismiss();
            }
        });
    }

    @Override
    public void onFollowChanged(String anchorId, boolean following, boolean relativeFollow) {
        // Uses the Dialog's owner activity here, while the block below checks getActivity() for
        // null first, because the callback can come after dismissal.
        Activity activity = dialog.getOwnerActivity();
        if (activity instanceof StateListener) {
            ((StateListener) activity).onStateChanged2(anchorId, true);
        }
        //更新关注人数
        if (following && getActivity() != null && getActivity() instanceof LiveViewHost) {
            ((LiveViewHost) getActivity()).getPresenter().addTaskProgress("ANCHOR_FOLLOWING_COUNT", 1);
        }
    }

    /**
     * Follow failures are ignored, so the user gets no feedback.
     */
    @Override
    public void setRelativeFail(int code) {

    }
}
