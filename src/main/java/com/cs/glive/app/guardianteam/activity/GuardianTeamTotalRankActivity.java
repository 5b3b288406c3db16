/*
 * Shows an anchor's all-time guardian ranking as a list paged by cursor. onCreate reads the anchor
 * id, binds an adapter to the shared members list and asks for the first TOTAL_RANK page. Every
 * page lands in onRankingLoaded, which resets the list when the page has no previous cursor,
 * appends the rows and caps the list at 999 entries. Scrolling down schedules loadMoreIfNeeded,
 * which requests the next page only when the last row is showing, while isLoading keeps requests
 * from overlapping. Pull to refresh stays disabled until the first response and then refetches
 * from the start.
 */
package com.cs.glive.app.guardianteam.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import com.cs.glive.view.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.cs.glive.R;
import com.cs.glive.api.GuardianTeamApi;
import com.cs.glive.activity.BaseAppCompatActivity;
import com.cs.glive.app.guardianteam.adapter.GuardianRankAdapter;
import com.cs.glive.app.guardianteam.bean.GuardianMember;
import com.cs.glive.app.live.view.BlankLayout;
import com.cs.glive.utils.ImageLoader;
import com.cs.glive.utils.ToastUtils;
import com.cs.glive.view.LoadingView;
import com.cs.glive.view.NormalHeadLayout;

import java.util.ArrayList;
import java.util.List;

public class GuardianTeamTotalRankActivity extends BaseAppCompatActivity implements SwipeRefreshLayout.OnRefreshListener, GuardianTeamApi.RankingListener, NormalHeadLayout.OnNormalHeadClickListener {
	private com.cs.glive.view.widget.SwipeRefreshLayout refreshLayout;
	private RecyclerView recyclerView;
	private GuardianRankAdapter adapter;
	/**
	 * Shared with the adapter; it is changed in place and followed by notifyDataSetChanged, so the
	 * instance must stay the same.
	 */
	private List<GuardianMember> members;
	private String anchorId;
	/**
	 * Cursor for the next page; "-1" means no more pages, whether the server sent it or the 999
	 * cap forced it.
	 */
	private String nextCursor;
	/**
	 * Set when a page request starts and cleared by either ranking callback; it also stays true
	 * after the end is reached, so the no-more toast shows once until a response arrives.
	 */
	private boolean isLoading;
	private BlankLayout blankLayout;
	private LoadingView loadingView;
	private long lastRefreshTime;

	private Runnable loadMoreRunnable = new Runnable() {
		@Override
		public void run() {
			loadMoreIfNeeded();
		}
	};

	public static void start(Context context, String anchorId) {
		Intent intent = new Intent(context, GuardianTeamTotalRankActivity.class);
		Bundle args = new Bundle();
		args.putString("anchor_id", anchorId);
		intent.putExtra("args", args);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guardian_team_total_rank);

		initViews();
		loadData();
	}

	private void initViews() {
		NormalHeadLayout normalHeadLayout = (NormalHeadLayout) findViewById(R.id.head_layout);
		normalHeadLayout.setNormalHeadOnClickListener(this);

		refreshLayout = (com.cs.glive.view.widget.SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout_list);
		refreshLayout.setOnRefreshListener(this);
		// Disabled until the first response, so a pull cannot start a second first-page request
		// alongside the initial one.
		refreshLayout.setEnabled(false);

		recyclerView = (RecyclerView) findViewById(R.id.rcv_follow);
		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		recyclerView.addOnScrollListener(scrollListener);

		blankLayout = (BlankLayout) findViewById(R.id.blank_layout);
		blankLayout.setVisibility(View.INVISIBLE);
		loadingView = (LoadingView) findViewById(R.id.loading_view);
		loadingView.show();
	}

	private void loadData() {
		Bundle args = getIntent().getBundleExtra("args");
		if (args != null) {
			anchorId = args.getString("anchor_id");
		}

		members = new ArrayList<>();
		adapter = new GuardianRankAdapter(this, members);
		recyclerView.setAdapter(adapter);

		GuardianTeamApi.fetchMemberRankings(anchorId, "", "TOTAL_RANK", "", this);
	}

	private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {

		@Override
		public void onScrolled(RecyclerView view, int dx, int dy) {
			if (dy > 0) {
				// Every downward scroll event posts another check after 200 ms; the extra posts
				// return early while isLoading is set.
				view.postDelayed(loadMoreRunnable, 200);
			}
		}

		@Override
		public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
			super.onScrollStateChanged(recyclerView, newState);
			switch (newState) {
				// Image requests pause while the list is being dragged, and the image memory cache
				// is cleared once scrolling stops.
				case RecyclerView.SCROLL_STATE_DRAGGING:
					ImageLoader.pauseRequests(GuardianTeamTotalRankActivity.this);
					break;
				case RecyclerView.SCROLL_STATE_IDLE:
					ImageLoader.clearMemoryCache(GuardianTeamTotalRankActivity.this);
					break;
			}
		}
	};

	private void loadMoreIfNeeded() {
		if (isLoading) {
			return;
		}
		int itemCount = 0;
		int lastItemPosition = 0;
		if (adapter != null) {
			itemCount = adapter.getItemCount();
			LinearLayoutManager linearLayoutManager = (LinearLayoutManager) this.recyclerView.getLayoutManager();
			if (linearLayoutManager != null) {
				lastItemPosition = linearLayoutManager.findLastVisibleItemPosition();
			}
			// Loads only when the last row is visible: with 20 items, last visible position 19
			// triggers a request and 18 does not; an empty list never triggers one.
			if (itemCount > 0 && itemCount - 1 == lastItemPosition) {

				if ("-1".equals(nextCursor)) {
					isLoading = true;
					ToastUtils.showToastRes(R.string.no_more_data);
					showRefreshing(false);
				} else {
					isLoading = true;
					GuardianTeamApi.fetchMemberRankings(anchorId, "", "TOTAL_RANK", nextCursor, this);
				}
			}
		}
	}

	private void showRefreshing(final boolean enable) {
		if (enable) {
			refreshLayout.setRefreshing(true);
			lastRefreshTime = System.currentTimeMillis();
		} else {
			// Aims to keep the spinner about one second after lastRefreshTime, but never waits
			// more than 800 ms: 300 ms elapsed gives 700, 100 ms gives 900 capped to 800, and 1500
			// ms gives 0.
			long delayTime = Math.min(Math.max((1000 - System.currentTimeMillis() + lastRefreshTime), 0), 800);
			refreshLayout.postDelayed(new Runnable() {
				@Override
				public void run() {
					refreshLayout.setRefreshing(enable);
				}
			}, delayTime);
		}
	}

	@Override
	public void onRefresh() {
		GuardianTeamApi.fetchMemberRankings(anchorId, "", "TOTAL_RANK", "", this);
	}

	@Override
	public void onHeadClick(NormalHeadLayout.ClickIndex index) {
		finish();
	}

	@Override
	public void onRankingLoaded(List<GuardianMember> data, GuardianMember contributionMember, String prevCursor, String nextCursor) {
		if (loadingView != null) {
			// The full-screen loading view is handled on the first response only; nulling it makes
			// later pages skip this step.
			loadingView.initPaint();
			loadingView = null;
		}
		// An empty previous cursor marks a first page, from the initial load or a refresh, so old
		// rows are dropped before the new ones are appended.
		if (TextUtils.isEmpty(prevCursor)) {
			members.clear();
		}
		refreshLayout.setEnabled(true);
		showRefreshing(false);
		isLoading = false;
		this.nextCursor = nextCursor;
		this.members.addAll(data);
		// 来上限制最多取前999名
		if (members.size() > 999) {
			// Removes rows from the end down to index 999: 1010 rows lose indices 1009 through
			// 999, leaving 999, and the cursor is forced to "-1" so paging stops.
			for (int i = members.size() - 1; i >= 999; i--) {
				members.remove(i);
			}
			this.nextCursor = "-1";
		}
		if (members == null || members.size() == 0) {
			blankLayout.setVisibility(View.VISIBLE);
			blankLayout.updateBackground(R.drawable.img_blank_follower, R.string.tip_no_contribute);
		} else {
			blankLayout.setVisibility(View.INVISIBLE);
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onRankingError(int code, String type, String e) {
		isLoading = false;
		refreshLayout.setEnabled(true);
		if (loadingView != null) {
			loadingView.initPaint();
			loadingView = null;
		}
		showRefreshing(false);
		// A failed request, whether for the first or a later page, empties the list and shows the
		// no-data state.
		members.clear();
		adapter.notifyDataSetChanged();

		blankLayout.setVisibility(View.VISIBLE);
		blankLayout.updateBackground(R.drawable.img_blank_nonetwork, R.string.no_data);
	}
}
