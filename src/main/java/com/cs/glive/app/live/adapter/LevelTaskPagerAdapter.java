/*
 * Pages a caller-supplied list of LevelTaskView objects in a ViewPager, adding and removing each
 * view directly; a null list counts as zero pages.
 */
package com.cs.glive.app.live.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.cs.glive.view.LevelTaskView;

import java.util.List;

public class LevelTaskPagerAdapter extends PagerAdapter {

	private List<LevelTaskView> views;

	public LevelTaskPagerAdapter(List<LevelTaskView> views) {
		this.views = views;
	}

	@Override
	public int getCount() {
		return views == null ? 0 : views.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		LevelTaskView view = views.get(position);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Looks the view up by position in the list, so the list must be unchanged since the page
		// was added.
		container.removeView(views.get(position));
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
