/*
 * Shows the guardian teams the user has joined as a paged list, and opens the details screen or
 * the join screen for a tapped team. onCreate builds the views, then initData shows a loading
 * indicator and requests both the team settings and the first page of joined groups. The settings
 * reply reveals the list, and each page reply adds rows to teamList, the list the adapter was
 * given. Scrolling down schedules a bottom check that requests the next page with the cursor kept
 * in pageId, and isLoadMore holds off new requests while one is pending. Badge settings are
 * fetched again on every resume.
 */
package com.cs.glive.app.guardianteam.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.android.volley.Request;
import com.cs.glive.R;
import com.cs.glive.activity.BaseAppCompatActivity;
import com.cs.glive.api.CustomBadgeApi;
import com.cs.glive.api.GuardianTeamApi;
import com.cs.glive.app.guardianteam.adapter.GuardianTeamAdapter;
import com.cs.glive.app.guardianteam.bean.CustomBadgeSettings;
import com.cs.glive.app.guardianteam.bean.GuardianTeamAnchorBean;
import com.cs.glive.app.guardianteam.bean.GuardianTeamBean;
import com.cs.glive.app.guardianteam.bean.GuardianTeamRankBean2;
import com.cs.glive.app.live.view.BlankLayout;
import com.cs.glive.common.stats.EventTracker;
import com.cs.glive.dialog.LoadingDialogWrapper;
import com.cs.glive.utils.ImageLoader;
import com.cs.glive.utils.LogUtils;
import com.cs.glive.utils.SystemHelper;
import com.cs.glive.utils.ToastUtils;
import com.cs.glive.view.NormalHeadLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MyGuardianActivity extends BaseAppCompatActivity implements CustomBadgeApi.BadgeSettingsCallback, GuardianTeamApi.GroupInfoListener, GuardianTeamApi.SettingsListener, GuardianTeamApi.JoinedGroupsListener, GuardianTeamAdapter.OnItemClickListener, NormalHeadLayout.OnNormalHeadClickListener {

    private static final String logTag = MyGuardianActivity.class.getSimpleName();

    private RecyclerView guardianRecycler;
    private BlankLayout blankLayout;

    /**
     * The pending group-info request, kept so that a new row tap can cancel it before starting
     * another.
     */
    private Request<JSONObject> retriever;

    /**
     * Handed to the adapter in initData and then only changed in place (clear and addAll), with
     * each change announced through notifyDataSetChanged.
     */
    private List<GuardianTeamAnchorBean> teamList;
    private GuardianTeamAdapter adapter;
    /**
     * The row tapped last; its anchor id, name and head picture are read when the group info
     * arrives.
     */
    private GuardianTeamAnchorBean currentMember;

    /**
     * True while a page request started by checkLoadMore is pending, or once the last page has
     * been reached; while true, checkLoadMore returns at once.
     */
    private boolean isLoadMore;
    /**
     * Paging cursor for the next request. It is null before the first page. The value "-1" is the
     * marker checkLoadMore treats as no further pages.
     */
    private String pageId;

    /**
     * Starts the screen with no extras; all of its data is loaded by the activity itself.
     */
    public static void start(Activity activity) {
        Intent i = new Intent(activity, MyGuardianActivity.class);
        activity.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_guardian);
        initViews();
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the foreground, not only at creation, so the adapter's badge
        // display is reloaded each time.
        CustomBadgeApi.getBadgeSettings(this);
    }

    private void initViews() {
        NormalHeadLayout normalHeadLayout = findViewById(R.id.head_layout);
        normalHeadLayout.setNormalHeadOnClickListener(this);

        guardianRecycler = findViewById(R.id.my_guardian_team_recycler);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        guardianRecycler.setLayoutManager(layoutManager);
        guardianRecycler.addOnScrollListener(scrollListener);
        adapter = new GuardianTeamAdapter(this);
        adapter.setOnItemClickListener(this);
        guardianRecycler.setAdapter(adapter);
        // Kept invisible until the settings reply arrives in onSettingsLoaded; INVISIBLE still
        // lays the list out, unlike GONE.
        guardianRecycler.setVisibility(View.INVISIBLE);

        blankLayout = (BlankLayout) findViewById(R.id.blank_layout);
        blankLayout.setVisibility(View.GONE);

        EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("f000_info_my_guard_entry_show"));
    }

    private void initData() {
        // Only the settings callbacks dismiss this indicator, on success or error; a page reply
        // does not.
        showLoading(null, LoadingDialogWrapper.LoadingType.LIST);
        teamList = new ArrayList<>();
        adapter.setMembers(teamList);
        GuardianTeamApi.fetchSettings(this);
        // pageId is still null here, so this asks for the first page.
        GuardianTeamApi.fetchJoinedGroups(pageId, this);
    }

    @Override
    public void onHeadClick(NormalHeadLayout.ClickIndex clickType) {
        if (clickType == NormalHeadLayout.ClickIndex.LEFT) {
            finish();
        }
    }

    @Override
    public void onSettingsLoaded(GuardianTeamRankBean2 rankBean) {
        dismissLoading();
        guardianRecycler.setVisibility(View.VISIBLE);
        // Rank data goes to the adapter alongside the member rows; notifyDataSetChanged redraws
        // all rows with it.
        adapter.setTeamInfo(rankBean);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onSettingsError(int scope, String messages) {
        dismissLoading();
        // A settings failure replaces the list with the no-network blank layout, even if page rows
        // already arrived.
        showNetworkError();
    }

    @Override
    public void onBadgeSettingsLoaded(CustomBadgeSettings settings) {
        adapter.setFansBadge(settings);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onBadgeSettingsError(int errorCode, String errorMessage) {
        // A badge failure is only logged, so the adapter keeps whatever badge settings it had
        // before.
        LogUtils.d(logTag, errorCode, errorMessage);
    }

    private void showNetworkError() {
        blankLayout.setVisibility(View.VISIBLE);
        blankLayout.updateBackground(R.drawable.img_blank_nonetwork, R.string.tip_not_network);
        guardianRecycler.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onJoinedGroupsLoaded(List<GuardianTeamAnchorBean> members, String cursor, String nextCursor) {
        // An empty cursor means this reply is a first page, so old rows are dropped before adding.
        // For example, cursor "" clears and then adds, while a cursor such as "abc" appends to the
        // rows already shown.
        if (TextUtils.isEmpty(cursor)) {
            teamList.clear();
        }
        // Reopens checkLoadMore for the next bottom hit.
        isLoadMore = false;
        pageId = nextCursor;
        teamList.addAll(members);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onJoinedGroupsError(int requestCursor, String cursor, String error) {
    }

    private void checkLoadMore() {
        if (isLoadMore) return;
        if (adapter != null) {
            int itemCount = adapter.getItemCount();
            LinearLayoutManager layoutManager = (LinearLayoutManager) guardianRecycler.getLayoutManager();// 当前最后可见的item的位置
            int lastVisibleItem = layoutManager != null ? layoutManager.findLastVisibleItemPosition() : 0;
            // Counts as the bottom only when the adapter's final position is visible. With 20
            // items and last visible position 19 a fetch starts; at position 18 nothing happens.
            if (itemCount > 0 && itemCount - 1 == lastVisibleItem) {
                // On the "-1" marker, isLoadMore is left true, so the no-more-data toast shows
                // once and later bottom checks return early.
                if ("-1".equals(pageId)) {
                    isLoadMore = true;
                    ToastUtils.showToastRes(R.string.no_more_data);
                } else {
                    isLoadMore = true;
                    GuardianTeamApi.fetchJoinedGroups(pageId, this);
                }
            }
        }
    }

    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // Only downward scrolls schedule the check, and it runs 200 ms later on the view's
            // queue rather than inside the scroll callback.
            if (dy > 0) {
                recyclerView.postDelayed(loadMoreRunnable, 200);
            }
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            switch (newState) {
                // Image loads are paused while the user drags and the image memory cache is
                // cleared once scrolling stops.
                case RecyclerView.SCROLL_STATE_DRAGGING:
                    ImageLoader.pauseRequests(MyGuardianActivity.this);
                    break;
                case RecyclerView.SCROLL_STATE_IDLE:
                    ImageLoader.clearMemoryCache(MyGuardianActivity.this);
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

    @Override
    public void onItemClick(GuardianTeamAnchorBean member) {
        currentMember = member;
        // Cancels any previous group-info request before starting a new one.
        if (retriever != null) {
            retriever.cancel();
        }
        // With an empty anchor id no request or loading indicator starts; only currentMember and
        // the analytics event change.
        if (!TextUtils.isEmpty(member.getAnchorId())) {
            showLoading(null, LoadingDialogWrapper.LoadingType.SUSPEND);
            retriever = GuardianTeamApi.fetchGroupInfo(member.getAnchorId(), 1, this);
        }

        EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("c000_guard_joinin"));
    }

    @Override
    public void onGroupInfoLoaded(GuardianTeamBean teamBean, int requestCount) {
        // The reply can arrive after the activity has finished, and then no UI is touched.
        if (!SystemHelper.isActivityAlive(this)) {
            return;
        }

        dismissLoading();
        // A member is sent to the team details screen, a non-member to the join screen, both with
        // the tapped row's anchor data and the fetched team.
        if (teamBean.isInGroup()) {
            GuardianTeamDetailsActivity.start(this, currentMember.getAnchorId(), currentMember.getAnchorName(), currentMember.getAnchorHeadPic(), teamBean);
        } else {
            GuardianTeamJoinActivity.start(this, currentMember.getAnchorId(), currentMember.getAnchorName(), currentMember.getAnchorHeadPic(), teamBean);
        }
    }

    @Override
    public void onGroupInfoError(int requestCount, String messages) {
        if (!SystemHelper.isActivityAlive(this)) {
            return;
        }

        dismissLoading();
        ToastUtils.showToastRes(R.string.fail);
    }
}
