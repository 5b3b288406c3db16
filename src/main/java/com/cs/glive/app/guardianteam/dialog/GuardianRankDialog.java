/*
 * Dialog fragment that lists an anchor's guardian team members by total rank, loaded page by page
 * and capped at 999 rows. The fragment arguments carry the anchor data and team bean; onAfterInit
 * builds the adapter over members and requests the first page with an empty cursor. Scrolling down
 * schedules a bottom check that requests the next page with nextCursor, while isLoadMore holds off
 * new requests until a reply comes. Each reply is appended, then cut at the cap, which also ends
 * paging.
 */
package com.cs.glive.app.guardianteam.dialog;

import android.app.Dialog;
import android.app.FragmentManager;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cs.glive.LiveApplication;
import com.cs.glive.R;
import com.cs.glive.api.GuardianTeamApi;
import com.cs.glive.app.guardianteam.adapter.GuardianTeamDetailsAdapter;
import com.cs.glive.app.guardianteam.bean.GuardianMember;
import com.cs.glive.app.guardianteam.bean.GuardianTeamBean;
import com.cs.glive.common.stats.EventTracker;
import com.cs.glive.dialog.base.BaseDialogFragment;
import com.cs.glive.utils.ActionThrottle;
import com.cs.glive.utils.ImageLoader;
import com.cs.glive.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class GuardianRankDialog extends BaseDialogFragment implements View.OnClickListener, GuardianTeamApi.RankingListener {

    public final static String TAG = "a";

    private GuardianTeamBean teamBean;
    private String anchorId;
    private String anchorName;
    private String anchorHeadPic;

    private GuardianTeamDetailsAdapter adapter;
    /**
     * Filled only by onRankingLoaded, which calls notifyDataSetChanged after each change.
     */
    private List<GuardianMember> members;
    private RecyclerView recyclerView;
    private TextView titleView;

    /**
     * Set before each next-page request and cleared by either ranking callback; it stays true
     * after the "-1" marker is seen, so the no-more-data toast shows once.
     */
    private boolean isLoadMore;
    /**
     * Cursor of the next page; "-1" marks the end, either from the server or forced when the
     * 999-row cap is hit.
     */
    private String nextCursor;

    public static void showRankDialog(FragmentManager fm, String anchorId, String name, String headPic, GuardianTeamBean teamBean) {
        GuardianRankDialog dialog = new GuardianRankDialog();
        Bundle args = new Bundle();
        args.putString("anchor_id", anchorId);
        args.putString("anchor_name", name);
        args.putString("anchor_head_pic", headPic);
        args.putParcelable("guardian_team_bean", teamBean);
        dialog.setArguments(args);
        dialog.show(fm, TAG);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return createDialog(R.layout.dialog_guardian_team_details_anchor, new DialogConfig()
            .setTheme(isValidState() ? R.style.CustomDialog_Landscape : R.style.CustomBottomDialog)
            .setCancelOnTouchOutside(true)
            .setGravity(isValidState() ? Gravity.END : Gravity.BOTTOM)
            .setWidth(ViewGroup.LayoutParams.MATCH_PARENT)
            .setHeight(ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void setupViews() {
        findView(R.id.guardian_team_close).setOnClickListener(this);
        findView(R.id.transparent_lay).setOnClickListener(this);

        recyclerView = (RecyclerView) findView(R.id.guardian_team_recycle_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(scrollListener);

        titleView = (TextView) findView(R.id.guardian_title);

        EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("f000_my_guard_show"));
    }

    @Override
    public void onAfterInit() {
        if (getArguments() != null) {
            anchorId = getArguments().getString("anchor_id");
            anchorHeadPic = getArguments().getString("anchor_head_pic");
            anchorName = getArguments().getString("anchor_name", "");
            teamBean = getArguments().getParcelable("guardian_team_bean");
        }

        // Without a team bean the dialog closes before the adapter exists, so checkLoadMore, which
        // tests for a null adapter, does nothing.
        if (teamBean == null) {
            dismiss();
            return;
        }
        members = new ArrayList<>();
        titleView.setText(String.format(LiveApplication.getInstance().getString(R.string.guardian_team_my_guardian_title), anchorName));
        adapter = new GuardianTeamDetailsAdapter(getActivity(), anchorId, anchorName, anchorHeadPic, teamBean, members);
        recyclerView.setAdapter(adapter);

        // An empty cursor asks for the first page of the TOTAL_RANK list.
        GuardianTeamApi.fetchMemberRankings(anchorId, "", "TOTAL_RANK", "", this);
    }

    @Override
    public void onClick(View v) {
        // Both the close button and the transparent area dismiss, but only when ActionThrottle
        // accepts tryAcquire(1000).
        if (!ActionThrottle.getInstance().tryAcquire(1000)) return;
        switch (v.getId()) {
            case R.id.guardian_team_close:
            case R.id.transparent_lay:
                dismiss();
                break;
        }
    }

    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // Only downward scrolls schedule a check, run 200 ms later on the list's queue.
            if (dy > 0) {
                recyclerView.postDelayed(loadMoreRunnable, 200);
            }
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            switch (newState) {
                // While dragging, image requests for the host activity are paused; once idle, the
                // image memory cache is cleared.
                case RecyclerView.SCROLL_STATE_DRAGGING:
                    ImageLoader.pauseRequests(getActivity());
                    break;
                case RecyclerView.SCROLL_STATE_IDLE:
                    ImageLoader.clearMemoryCache(getActivity());
                    break;
                default:
                    break;
            }
        }
    };

    private Runnable loadMoreRunnable = new Runnable() {
        @Override
        public void run() {
            checkLoadMore();
        }
    };

    private void checkLoadMore() {
        if (isLoadMore) {
            return;
        }
        if (adapter != null) {
            int itemCount = adapter.getItemCount();
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            int lastVisibleItem = layoutManager != null ? layoutManager.findLastVisibleItemPosition() : 0;
            if (itemCount > 0 && itemCount - 1 == lastVisibleItem) {// 判断是否滚动到底部
                if ("-1".equals(nextCursor)) {// 上一页为最后一页
                    isLoadMore = true;
                    ToastUtils.showToastRes(R.string.no_more_data);
                } else {
                    isLoadMore = true;
                    // Requests the page after nextCursor from the same TOTAL_RANK list as the
                    // first request.
                    GuardianTeamApi.fetchMemberRankings(anchorId, "", "TOTAL_RANK", nextCursor, this);
                }
            }
        }
    }

    @Override
    public void onRankingLoaded(List<GuardianMember> members, GuardianMember me, String anchorId, String nextCursor) {
        // Reopens bottom checks before the cap below can mark the end.
        isLoadMore = false;
        this.nextCursor = nextCursor;
        this.members.addAll(members);
        // 到999为止
        if (this.members.size() > 999) {
            // Removes from the tail down to index 999. For example, 990 rows plus a page of 20
            // gives 1010; indices 1009 to 999 are removed, leaving 999, and the cursor is forced
            // to "-1" so the next bottom check shows the no-more-data toast.
            for (int i = this.members.size() - 1; i >= 999; i--) {
                this.members.remove(i);
            }
            this.nextCursor = "-1";
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onRankingError(int requestCursor, String cursor, String requsetId) {
        // Only the flag is reset, so the next bottom check retries with the same nextCursor.
        isLoadMore = false;
    }
}
