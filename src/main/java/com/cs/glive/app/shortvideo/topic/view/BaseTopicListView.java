/*
 * A generic pull-to-refresh list that links a topic loader to a RecyclerView adapter; subclasses
 * supply the loader, the adapter and the flattened item list. onFinishInflate finds the views, and
 * setHostActivity then creates the loader and adapter. Both must run before onShow, which
 * registers this view with the loader and refreshes when the adapter is empty. Loader results
 * arrive in onResult, which rebuilds the adapter from getItems and switches the blank placeholder.
 * onHide unregisters the view, and the resumed flag makes repeated show or hide calls do nothing.
 */
package com.cs.glive.app.shortvideo.topic.view;

import android.app.Activity;
import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.cs.glive.R;
import com.cs.glive.activity.fragment.BaseMainFragment;
import com.cs.glive.app.live.adapter.BaseLiveAdapter;
import com.cs.glive.app.live.view.BlankLayout;
import com.cs.glive.app.shortvideo.topic.data.BaseTopicLoader;
import com.cs.glive.network.DataResult;
import com.cs.glive.network.NetworkMonitor;
import com.cs.glive.network.ResultCallback;
import com.cs.glive.utils.ToastUtils;
import com.gau.go.gostaticsdk.f.b;

import java.util.List;

public abstract class BaseTopicListView<M extends BaseTopicLoader, A extends BaseLiveAdapter> extends
		RelativeLayout implements BaseMainFragment.PageLifecycle, BaseLiveAdapter.OnLoadListener, ResultCallback {

	protected RecyclerView recyclerView;
	private com.cs.glive.view.widget.SwipeRefreshLayout swipeRefresh;
	protected A adapter;
	protected M loader;
	private BlankLayout blankLayout;
	protected Activity activity;

	private long loadStartTime;
	protected boolean resumed = false;

	public BaseTopicListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setHostActivity(Activity activity) {
		this.activity = activity;

		// The loader and adapter are created here, not in the constructor, so every later call
		// that uses them needs the host activity set first.
		loader = createLoader();
		adapter = createAdapter(activity);
		adapter.setLoadListener(this);

		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this.activity);
		recyclerView.setLayoutManager(linearLayoutManager);
		recyclerView.setAdapter(adapter);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		recyclerView = findViewById(R.id.live_list);
		swipeRefresh = findViewById(R.id.swipe_refresh_layout);
		blankLayout = findViewById(R.id.blank_layout);
		blankLayout.setVisibility(View.GONE);
		// A swipe gesture goes through b_ to startRefresh.
		swipeRefresh.setOnRefreshListener(this::b_);
		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
				BaseTopicListView.this.recyclerView.stopNestedScroll(1);
			}
		});
	}

	public void b_() {
		startRefresh();
	}

	@Override
	public void onResult(DataResult result, int type, Object... data) {
		// The token must be a long; the loaders pass the starting cursor, or -1 for results from
		// side requests.
		long cursor = (long) data[0];
		boolean isFirstPage = (cursor == 0);
		// on the first page keep the refresh indicator up for about a second, waiting at most 800 ms
		long delay = Math.min(Math.max(1000 - System.currentTimeMillis() + loadStartTime, 0), 800);
		// Later pages and -1 tokens apply at once.
		delay = !isFirstPage ? 0 : delay;

		postDelayed(() -> {
			updateBlankView();
			showContent();
			// Posted so the refresh indicator is hidden after the content update in the same
			// delayed task.
			post(() -> swipeRefresh.setRefreshing(false));
		}, delay);
	}

	public void updateBlankView() {
		// Whether the loader is empty decides the placeholder; its image and text depend on
		// whether the network is available.
		if (loader.isEmpty()) {
			((LayoutParams) blankLayout.getLayoutParams()).bottomMargin = b.a(100);
			blankLayout.setVisibility(View.VISIBLE);
			if (NetworkMonitor.getInstance(getContext()).isNetworkAvailable()) {
				blankLayout.hideButton();
				blankLayout.updateBackground(R.drawable.img_blank_nolive, R.string.video_no_data);
			} else {
				blankLayout.hideButton();
				blankLayout.updateBackground(R.drawable.img_blank_nonetwork, R.string.tip_not_network);
			}
		} else {
			blankLayout.setVisibility(GONE);
		}
	}

	@Override
	public void onShow() {
		// Repeated show calls are ignored, so the listener is registered only once.
		if (resumed) {
			return;
		}

		resumed = true;
		swipeRefresh.setRefreshing(false);
		loader.addListener(this);
		// An empty adapter means nothing is bound yet, so a full refresh runs; otherwise the view
		// redraws from data the loader already holds.
		if (adapter.isEmpty()) {
			startRefresh();
		} else {
			showContent();
		}
		onShown();
	}

	@Override
	public void onHide() {
		if (!resumed) {
			return;
		}
		resumed = false;
		loader.removeListener(this);
		onHidden();
	}

	protected void onShown() {

	}

	protected void onHidden() {

	}

	public void reloadData() {
		// Asks the loader for the next page from its current cursor.
		loader.loadMore();
	}

	private void startRefresh() {
		// The indicator is posted, but loadStartTime is set at once, before the request, so
		// onResult measures its delay from this call.
		post(() -> {
			swipeRefresh.setRefreshing(true);
		});
		loadStartTime = System.currentTimeMillis();
		loader.refresh();
	}

	private void showContent() {
		if (recyclerView != null) {
			recyclerView.stopScroll();
		}

		if (adapter != null) {
			// The items are rebuilt from the loader each time, and the whole adapter is
			// invalidated rather than only changed rows.
			adapter.setItems(getItems());
			adapter.notifyDataSetChanged();
		}
		updateBlankView();
	}

	protected abstract List<BaseLiveAdapter.ListItem> getItems();

	public abstract A createAdapter(Activity activity);

	public abstract M createLoader();

	@Override
	public void onScrollStateChanged(int newState) {

	}

	@Override
	public void onLoadMore(int totalItemCount) {
		// Called by the adapter when it needs more; once the loader reports no more pages, a
		// redraw is posted and a toast is shown instead.
		if (loader.hasMore()) {
			reloadData();
		} else {
			post(() -> {
				showContent();
			});
			ToastUtils.showToast("没有数据");
		}
	}

	@Override
	public void scrollToTopOrRefresh() {
		if (recyclerView != null) {
			// When the list is already at the top (it cannot scroll up), this refreshes; otherwise
			// it only jumps to the first position.
			if (!recyclerView.canScrollVertically(-1)) {
				startRefresh();
			} else {
				recyclerView.scrollToPosition(0);
			}
		}
	}

	@Override
	public void onDestroyPage() {

	}

	@Override
	public void onLeave() {

	}
}
