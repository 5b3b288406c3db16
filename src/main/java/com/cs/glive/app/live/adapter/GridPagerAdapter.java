/*
 * Serves a list of GridView pages to a ViewPager and reports when a page becomes primary. The
 * static currentPage is shared by all instances, and an adapter reports only when currentPage
 * equals its own pageType. This lets several pagers coexist with just the active one notifying.
 */
package com.cs.glive.app.live.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import java.util.ArrayList;
import java.util.List;

public class GridPagerAdapter extends PagerAdapter {
	private List<GridView> pages;
	private OnGridSelectedListener listener;
	private int selectedPosition = -1;
	/**
	 * Static, so there is one value for every instance.
	 */
	private static int currentPage;
	private int pageType;
	private View currentView;

	public static void setCurrentPage(int currentPage) {
		GridPagerAdapter.currentPage = currentPage;
	}

	public static int getCurrentPage() {
		return currentPage;
	}

	public GridPagerAdapter(int pageType) {
		this.pageType = pageType;
		this.pages = new ArrayList<GridView>();
	}

	/**
	 * Replaces the pages with the given views, kept in the adapter's own list, and asks the pager
	 * to rebuild.
	 */
	public void setPages(List<GridView> pages) {
		if (this.pages.size() > 0) {
			this.pages.clear();
		}
		this.pages.addAll(pages);
		notifyDataSetChanged();
	}

	/**
	 * Lets the next setPrimaryItem report again, even for the same position.
	 */
	public void resetSelection() {
		this.selectedPosition = -1;
	}

	public void setOnGridSelectedListener(OnGridSelectedListener listener) {
		this.listener = listener;
	}

	@Override
	public int getCount() {
		return this.pages.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		container.addView(this.pages.get(position));
		return this.pages.get(position);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		this.currentView = (View) object;
		if (listener != null && currentPage == pageType && object != null) {
			GridView gridView = (GridView) object;
			// Reports only on a position change and only when the grid already has child views. An
			// empty grid is skipped and can report on a later call.
			if (this.selectedPosition != position && gridView.getChildCount() != 0) {
				this.selectedPosition = position;
				listener.onGridSelected(gridView);
			}
		}

	}

	public View getCurrentView() {
		return currentView;
	}

	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE makes the ViewPager drop and re-add every page after notifyDataSetChanged.
		return POSITION_NONE;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	public interface OnGridSelectedListener {
		void onGridSelected(GridView gridView);
	}
}
