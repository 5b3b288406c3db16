/*
 * Confirmation dialog shown after a join, built from arguments: a date, the badge name and level,
 * and the anchor id, name and avatar. onAfterInit draws the large badge and fills the valid-time
 * and content texts. The button fetches fresh group info, with this dialog as the
 * GroupInfoListener. When the info arrives the dialog closes and, if the user is in the group,
 * opens a follow-up screen chosen by the from argument; an error only closes it.
 */
package com.cs.glive.app.guardianteam.dialog;

import android.app.Dialog;
import android.app.FragmentManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cs.glive.LiveApplication;
import com.cs.glive.R;
import com.cs.glive.api.GuardianTeamApi;
import com.cs.glive.app.guardianteam.activity.GuardianTeamDetailsActivity;
import com.cs.glive.app.guardianteam.bean.GuardianTeamBean;
import com.cs.glive.app.guardianteam.view.FansBadgeLargeView;
import com.cs.glive.common.stats.EventTracker;
import com.cs.glive.dialog.base.BaseDialogFragment;
import com.cs.glive.utils.DimenUtils;
import com.cs.glive.utils.SystemHelper;
import com.cs.glive.utils.TimeFormatUtils;
import com.gau.go.gostaticsdk.utils.ScreenUtil;

import java.util.Date;

public class GuardianJoinSuccessDialog extends BaseDialogFragment implements
        View.OnClickListener, GuardianTeamApi.GroupInfoListener {

    public static final String TAG = "d";

    private long timeStamp;
    private String badgeName;
    private String anchorId;
    private String anchorName;
    private String anchorAvatar;
    private int badgeLevel;
    //标识从哪个页面过来的
    private int from;

    private TextView timeView;
    private FansBadgeLargeView badgeView;
    private TextView contentView2;

    public static void showSuccessDialog(FragmentManager fm, String anchorId, String anchorName, String anchorAvatar, long timeStamp, String badgeName, int badgeLevel, int from) {
        GuardianJoinSuccessDialog dialog = new GuardianJoinSuccessDialog();
        Bundle bundle = new Bundle();
        bundle.putLong("time_stamp", timeStamp);
        bundle.putString("badge_name", badgeName);
        bundle.putString("anchor_id", anchorId);
        bundle.putString("anchor_name", anchorName);
        bundle.putString("anchor_avatar", anchorAvatar);
        bundle.putInt("badge_level", badgeLevel);
        bundle.putInt("from", from);
        dialog.setArguments(bundle);
        dialog.show(fm, TAG);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Width is the screen width less 52 dp in total.
        return this.createDialog(R.layout.dialog_guardian_join_success, new DialogConfig()
                .setTheme(R.style.NormalDialog)
                .setCancelOnTouchOutside(true)
                .setWidth(DimenUtils.screenWidth - DimenUtils.dip2px(52.0F)));
    }

    @Override
    public void setupViews() {
        timeView = findView(R.id.tips_valid_time);
        badgeView = findView(R.id.guardian_badge);
        contentView2 = findView(R.id.tips_content);
        findView(R.id.tips_btn).setOnClickListener(this);
        EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("f000_open_sucess_show"));
    }

    @Override
    public void onAfterInit() {
        if (getArguments() != null) {
            Bundle bundle = getArguments();
            // getLong and getInt return 0 for missing keys, so absent arguments leave a zero
            // timestamp, badge level 0 and from 0.
            timeStamp = bundle.getLong("time_stamp");
            badgeName = bundle.getString("badge_name");
            anchorId = bundle.getString("anchor_id");
            anchorName = bundle.getString("anchor_name");
            anchorAvatar = bundle.getString("anchor_avatar");
            badgeLevel = bundle.getInt("badge_level");
            from = bundle.getInt("from");
        }
        badgeView.setBadgeData(badgeName, badgeLevel, ScreenUtil.dip2px(130.0F));
        // new Date reads the long as epoch milliseconds, so the unit of the value passed in
        // decides the date printed.
        timeView.setText(String.format(LiveApplication.getInstance().getString(R.string.guardian_team_badge_join_success_tips_time), TimeFormatUtils.formatDate(new Date(timeStamp))));
        contentView2.setText(String.format(LiveApplication.getInstance().getString(R.string.guardian_team_badge_join_success_tips_content), anchorName));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tips_btn:
                // The button does not close the dialog itself; closing waits for onGroupInfoLoaded
                // or onGroupInfoError.
                GuardianTeamApi.fetchGroupInfo(anchorId, 0, this);
                EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("c000_open_sucess_detail"));
                break;
        }
    }

    @Override
    public void onGroupInfoLoaded(GuardianTeamBean guardianTeamBean, int memberNum) {
        // Both callbacks return without dismissing when the activity is gone, because the routing
        // below needs getActivity().
        if (!SystemHelper.isActivityAlive(getActivity())){
            return;
        }
        dismiss();
        // Once the activity check passes, the dialog is dismissed before routing, and nothing is
        // opened when isInGroup is false.
        if (from == 1) {
            if (guardianTeamBean.isInGroup()) {
                GuardianDetailsDialog.showDetailsDialog(getActivity().getFragmentManager(), anchorId, anchorName, anchorAvatar, guardianTeamBean);
            }
        } else if (from == 2) {
            if (guardianTeamBean.isInGroup()) {
                GuardianTeamDetailsActivity.start(getActivity(), anchorId, anchorName, anchorAvatar, guardianTeamBean);
            }

            // For from 2 this call runs whether or not the user is in the group, and only if the
            // host implements JoinSuccessListener.
            if (getActivity() instanceof JoinSuccessListener) {
                ((JoinSuccessListener) getActivity()).onBannersFailed();
            }
        }
    }

    @Override
    public void onGroupInfoError(int errCode, String response) {
        if (!SystemHelper.isActivityAlive(getActivity())){
            return;
        }
        dismiss();
    }

    /**
     * A host that wants a callback after the group info loads for from 2 implements this; its one
     * method takes no arguments.
     */
    public interface JoinSuccessListener {
        void onBannersFailed();
    }
}
