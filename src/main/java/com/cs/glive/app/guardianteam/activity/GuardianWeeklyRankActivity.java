/*
 * Shows the weekly guardian contribution list, paged by cursor. onCreate shows a list loading
 * overlay, binds an adapter to the shared contributions list and requests the first page with an
 * empty cursor. Downward scrolling schedules loadMoreIfNeeded, which asks for the next page when
 * the last row is visible and no request is running. Each page is appended in onContributionLoaded
 * and the list is capped at 999 rows, while errors and empty pages swap the list for the blank
 * layout.
 */
package com.cs.glive.app.guardianteam.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.cs.glive.R;
import com.cs.glive.api.GuardianTeamApi;
import com.cs.glive.activity.BaseAppCompatActivity;
import com.cs.glive.app.guardianteam.adapter.GuardianTeamListAdapter;
import com.cs.glive.app.guardianteam.bean.GuardianContributionBean;
import com.cs.glive.app.live.view.BlankLayout;
import com.cs.glive.dialog.LoadingDialogWrapper;
import com.cs.glive.utils.ImageLoader;
import com.cs.glive.utils.ToastUtils;
import com.cs.glive.view.NormalHeadLayout;

import java.util.ArrayList;
import java.util.List;

public class GuardianWeeklyRankActivity extends BaseAppCompatActivity implements GuardianTeamApi.ContributionListener, NormalHeadLayout.OnNormalHeadClickListener {

	private RecyclerView recyclerView;
	private GuardianTeamListAdapter adapter;
	/**
	 * Shared with the adapter and only appended to or trimmed; nothing in this screen clears it.
	 */
	private List<GuardianContributionBean> contributions;
	private BlankLayout blankLayout;
	private String nextCursor;
	/**
	 * Keeps page requests from overlapping, and stays true once the end cursor is met, so the
	 * no-more toast appears only once.
	 */
	private boolean isLoading;

	private Runnable loadMoreRunnable = new Runnable() {
		@Override
		public void run() {
			loadMoreIfNeeded();
		}
	};

	public static void start(Context context) {
		context.startActivity(new Intent(context, GuardianWeeklyRankActivity.class));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guardian_weekly_rank);

		initViews();
		loadData();
	}

	private void initViews() {
		NormalHeadLayout normalHeadLayout = (NormalHeadLayout) findViewById(R.id.head_layout);
		normalHeadLayout.setNormalHeadOnClickListener(this);
		blankLayout = (BlankLayout) findViewById(R.id.blank_layout);

		recyclerView = (RecyclerView) findViewById(R.id.recycle_view);
		recyclerView.setLayoutManager(new LinearLayoutManager(this));

		recyclerView.addOnScrollListener(scrollListener);
	}

	private void loadData() {
		showLoading(null, LoadingDialogWrapper.LoadingType.LIST);
		contributions = new ArrayList<>();
		adapter = new GuardianTeamListAdapter(this, contributions);
		recyclerView.setAdapter(adapter);

		GuardianTeamApi.fetchContributions("", this);
	}

	private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {

		@Override
		public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
			if (dy > 0) {
				// Each downward scroll event posts a delayed check; the extra posts return early
				// through isLoading.
				recyclerView.postDelayed(loadMoreRunnable, 200);
			}
		}

		@Override
		public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
			super.onScrollStateChanged(recyclerView, newState);
			switch (newState) {
				case RecyclerView.SCROLL_STATE_DRAGGING:
					ImageLoader.pauseRequests(GuardianWeeklyRankActivity.this);
					break;
				case RecyclerView.SCROLL_STATE_IDLE:
					ImageLoader.clearMemoryCache(GuardianWeeklyRankActivity.this);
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
			// Fires only when the last row is visible, for example 30 rows with last visible
			// position 29.
			if (itemCount > 0 && itemCount - 1 == lastItemPosition) {

				if ("-1".equals(nextCursor)) {
					isLoading = true;
					// End of data: only a toast is shown, and isLoading stays set so this branch
					// does not repeat.
					ToastUtils.showToastRes(R.string.no_more_data);
				} else {
					isLoading = true;
					GuardianTeamApi.fetchContributions(nextCursor, GuardianWeeklyRankActivity.this);
				}
			}
		}
	}

	@Override
	public void onContributionLoaded(List<GuardianContributionBean> data, String prevCursor, String nextCursor) {
		isLoading = false;
		// isLoading is cleared and the overlay dismissed before any branch, so both empty and
		// filled pages end the loading state.
		dismissLoading();
		this.nextCursor = nextCursor;
		recyclerView.setVisibility(View.VISIBLE);
		// Any empty page, including one that follows earlier pages, hides the list and shows the
		// empty state; the cursor has already been saved.
		if (data.isEmpty()) {
			showEmpty();
			return;
		}
		this.contributions.addAll(data);
		// 来上限制最多取前999名
		if (contributions.size() > 999) {
			// Trims from the end so the indices stay valid: 1005 rows drop indices 1004 through
			// 999, and the cursor becomes "-1" to stop paging.
			for (int i = contributions.size() - 1; i >= 999; i--) {
				contributions.remove(i);
			}
			this.nextCursor = "-1";
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onContributionError(int code, String type, String e) {
		isLoading = false;
		dismissLoading();

		// A failed page, whether the first or a later one, hides the whole list behind the network
		// error state.
		showNetworkError();
	}

	private void showEmpty() {
		blankLayout.setVisibility(View.VISIBLE);
		blankLayout.updateBackground(R.drawable.img_blank_norecord, R.string.no_data);
		recyclerView.setVisibility(View.INVISIBLE);
	}

	private void showNetworkError() {
		blankLayout.setVisibility(View.VISIBLE);
		blankLayout.updateBackground(R.drawable.img_blank_nonetwork, R.string.tip_not_network);
		recyclerView.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onHeadClick(NormalHeadLayout.ClickIndex index) {
		if (index == NormalHeadLayout.ClickIndex.LEFT) {
			finish();
		}
	}
}
