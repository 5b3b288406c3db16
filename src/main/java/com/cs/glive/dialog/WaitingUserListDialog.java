/*
 * Lists the members reported by a UnionManager, in one form for the anchor and another for other
 * users. showDialog stores the manager, anchor id and room id before showing. onAfterInit checks
 * whether the current user is the anchor, picks the adapter mode, title and empty text, fills the
 * list and registers for member changes until dismiss. Non-anchor users get a bottom button whose
 * label and action depend on the manager's online count.
 */
package com.cs.glive.dialog;

import android.app.Dialog;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cs.glive.LiveApplication;
import com.cs.glive.R;
import com.cs.glive.app.live.adapter.WaitingUserAdapter;
import com.cs.glive.app.live.bean.UserInfo;
import com.cs.glive.app.live.view.BlankLayout;
import com.cs.glive.app.multiunion.common.b.UnionManager;
import com.cs.glive.common.level.UserProfile;
import com.cs.glive.common.stats.EventTracker;
import com.cs.glive.dialog.base.BaseDialogFragment;
import com.gau.go.gostaticsdk.util.ScreenUtil;

import java.util.List;

public class WaitingUserListDialog extends BaseDialogFragment implements View.OnClickListener, WaitingUserAdapter.WaitingListener, UnionManager.MembersListener {
    public static final String TAG = "u";
    private String roomId;
    private String anchorId;
    /**
     * Set only by showDialog and used without null checks in onAfterInit and the click handlers,
     * so the dialog must be opened through showDialog.
     */
    private UnionManager controller;

    private TextView titleText, applyButton;

    private TextView viewerCountText;

    private RecyclerView viewerList;

    private WaitingUserAdapter adapter;

    private View bottomLayout;

    private BlankLayout blankLayout;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context context = LiveApplication.getInstance();
        Resources resources = context.getResources();
        // When isValidState() is true the dialog sits at the end edge with a fixed width and full
        // height. Otherwise it is a full-width bottom sheet 310dp tall.
        return createDialog(R.layout.dialog_waiting_user_list, new BaseDialogFragment.DialogConfig()
                .setTheme(isValidState() ? R.style.CustomDialog_Landscape : R.style.CustomBottomDialog)
                .setCancelOnTouchOutside(true)
                .setGravity(isValidState() ? Gravity.END : Gravity.BOTTOM)
                .setWidth(isValidState() ? resources.getDimensionPixelSize(R.dimen.dialog_width_landscape) : ViewGroup.LayoutParams.MATCH_PARENT)
                .setHeight(!isValidState() ? ScreenUtil.dpToPx(310) : ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void setupViews() {
        viewerCountText = (TextView) findView(R.id.all_viewers_num);
        titleText = (TextView) findView(R.id.title_text);
        viewerList = (RecyclerView) findView(R.id.rcv_viewers);
        viewerList.setLayoutManager(new LinearLayoutManager(getActivity()));
        bottomLayout = findView(R.id.btn_layout);
        applyButton = (TextView) findView(R.id.btn_apply);
        blankLayout = (BlankLayout) findView(R.id.blank_layout);
        blankLayout.setStyle(BlankLayout.Style.NORMAL);
        blankLayout.updateBackground(R.drawable.img_blank_follower, R.string.multi_waiting_list_no_data);
        applyButton.setOnClickListener(this);
    }

    /**
     * The fields are set before show is called, so they are in place before the dialog's views are
     * built.
     */
    public void showDialog(FragmentManager manager, String aid, String roomId, UnionManager controller) {
        this.controller = controller;
        anchorId = aid;
        this.roomId = roomId;
        show(manager, TAG);
    }

    @Override
    public void onAfterInit() {
        // Starts with the count hidden, because a count of 0 hides the text.
        setViewerCount(0);
        // The anchor gets an adapter in anchor mode and no bottom button. Other users see the
        // button, with its label refreshed.
        boolean isAnchor = UserProfile.getInstance().isCurrentUser(anchorId);
        if (isAnchor) {
            adapter = new WaitingUserAdapter(getActivity(), true, this);
            bottomLayout.setVisibility(View.GONE);
            blankLayout.updateBackground(R.drawable.img_blank_follower, R.string.multi_waiting_list_no_data_for_anchor);
            titleText.setText(R.string.multi_waiting_list_title_for_anchor);
        } else {
            adapter = new WaitingUserAdapter(getActivity(), false, this);
            bottomLayout.setVisibility(View.VISIBLE);
            blankLayout.updateBackground(R.drawable.img_blank_follower, R.string.multi_waiting_list_no_data);
            titleText.setText(R.string.multi_waiting_list_title);
            updateApplyButton();
        }
        viewerList.setAdapter(adapter);
        updateList();

        // Registered last, after the first fill; onDismiss removes it.
        controller.addListener(this);
    }

    private void updateList() {
        if (adapter != null) {
            // The list is read from the controller on every call. A null or empty list shows the
            // blank layout, and INVISIBLE keeps both views' space in the layout.
            List<UserInfo> list = controller.getMembers();
            adapter.setWaitingUsers(list);
            if (list != null && !list.isEmpty()) {
                viewerList.setVisibility(View.VISIBLE);
                blankLayout.setVisibility(View.INVISIBLE);
            } else {
                viewerList.setVisibility(View.INVISIBLE);
                blankLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    public void updateApplyButton() {
        if (applyButton != null) {
            // An online count of exactly 1 shows the cancel label; any other count shows the apply
            // label.
            applyButton.setText(controller.getOnlineCount() == 1 ? R.string.multi_cancel : R.string.multi_waiting_apply);
        }
    }

    public void setViewerCount(long count) {
        if (viewerCountText != null) {
            viewerCountText.setVisibility(count == 0 ? View.GONE : View.VISIBLE);
            // Example: a count of 5 shows "5", while a count of 0 hides the view.
            viewerCountText.setText("" + count);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (controller != null) {
            controller.removeListener(this);
        }
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.btn_apply) {
            // Follows the label rule. With a count of 1 the tap calls onHide and the list stays
            // open; otherwise onShow is called and the dialog closes. The label is refreshed in
            // both cases.
            if (controller.getOnlineCount() == 1) {
                controller.onHide();
                EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("c000_multi_list_cancel"));
            } else {
                controller.onShow();
                EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("c000_multi_list_apply"));
                dismiss();
            }
            updateApplyButton();
        }
    }

    @Override
    public void onAccept(UserInfo userInfo) {
        // Accept passes the user's id to the controller's showMessage.
        controller.showMessage(userInfo.getUserId());
    }

    @Override
    public void onReject(UserInfo userInfo) {
        // Reject passes the user's id to the controller's showTip.
        controller.showTip(userInfo.getUserId());
    }

    @Override
    public void onMembersChanged(List<UserInfo> members) {
        // The members argument is ignored; the list is re-read from the controller.
        updateList();
    }
}
