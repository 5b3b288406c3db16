/*
 * Discovery page built on the base list view. It creates the discovery loader and adapter, and
 * merges regions, both rankings, the guardian list, rooms and topics into one item list. The
 * adapter's banner runs only while the page is shown and the list is idle. It also sends analytics
 * events on show and leave, and it can open a region selection dialog that shares the same loader.
 */
package com.cs.glive.app.shortvideo.topic.view;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.cs.glive.activity.fragment.RegionSelectDialogFragment;
import com.cs.glive.app.live.adapter.BaseLiveAdapter;
import com.cs.glive.app.shortvideo.topic.adapter.DiscoverTopicAdapter;
import com.cs.glive.app.shortvideo.topic.data.DiscoverTopicLoader;
import com.cs.glive.common.stats.EventTracker;
import com.cs.glive.utils.SystemHelper;

import java.util.List;

public class DiscoverTopicLayout extends BaseTopicListView {

	RegionSelectDialogFragment regionDialog;

	public DiscoverTopicLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * A typed copy of the loader, so getItems can call the discovery getters without a cast.
	 */
	DiscoverTopicLoader discoverLoader;

	@Override
	public DiscoverTopicLoader createLoader() {
		discoverLoader = new DiscoverTopicLoader();
		return discoverLoader;
	}

	@Override
	public DiscoverTopicAdapter createAdapter(Activity activity) {
		// recyclerView is set in onFinishInflate; if it is still null, no banner scroll listener
		// is added.
		if (recyclerView != null) {
			recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
					super.onScrollStateChanged(recyclerView, newState);
					// The base view assigns adapter only after this method returns, so scroll
					// events before then are skipped.
					if (adapter == null) {
						return;
					}
					((DiscoverTopicAdapter) adapter).toggleBanner(newState == RecyclerView.SCROLL_STATE_IDLE);
				}
			});
		}
		return new DiscoverTopicAdapter(activity, this);
	}

	@Override
	protected List<BaseLiveAdapter.ListItem> getItems() {
		// Before createLoader runs there is no loader, and null is handed to the adapter.
		if (discoverLoader != null) {
			return DiscoverTopicAdapter.buildItems(
					discoverLoader.getRegions(),
					discoverLoader.getHotList(),
					discoverLoader.getNewList(),
					discoverLoader.getGuardianList(),
					discoverLoader.getRooms(),
					discoverLoader.getTopics(),
					discoverLoader.hasMore()
			);
		}
		return null;
	}

	@Override
	public void onScrollStateChanged(int newState) {
		super.onScrollStateChanged(newState);

		if (adapter == null) {
			return;
		}

		((DiscoverTopicAdapter) adapter).toggleBanner(newState == RecyclerView.SCROLL_STATE_IDLE);
	}

	@Override
	public void onLeave() {
		super.onLeave();
		EventTracker.getCenter().send(new EventTracker.AnalyticsEvent("t000_home_explore_slide"));
	}

	@Override
	protected void onShown() {
		super.onShown();
		EventTracker.getCenter().send(new EventTracker.AnalyticsEvent("f000_home_explore"));

		// The banner is restarted each time the page is shown and stopped in onHidden.
		if (adapter != null) {
			((DiscoverTopicAdapter) adapter).toggleBanner(true);
		}
	}

	@Override
	protected void onHidden() {
		super.onHidden();
		if (adapter != null) {
			((DiscoverTopicAdapter) adapter).toggleBanner(false);
		}
	}

	public void showRegionDialog() {
		// The dialog is built once with this loader and reused on later calls.
		if (regionDialog == null) {
			regionDialog = RegionSelectDialogFragment.newInstance(discoverLoader);
		}
		// Showing is skipped while the dialog is already added or when the host activity is no
		// longer alive.
		if (!regionDialog.isAdded() && SystemHelper.isActivityAlive(activity)) {
			regionDialog.show(activity.getFragmentManager(), "RegionDialogFragment");
		}
	}
}
