/*
 * Feeds the home live list. buildRows pairs rooms into two-room rows, adds a loading or end
 * footer, and puts one carousel row of valid banners on top. createItemViewHolder and bindItem
 * inflate and bind the two row types. bindBanner ties the carousel's auto-play to the list view's
 * show and hide callbacks, tracks page views and clicks, and routes clicks by banner type to an
 * anchor profile or a web page.
 */
package com.cs.glive.app.live.adapter;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cs.glive.LiveApplication;
import com.cs.glive.R;
import com.cs.glive.app.live.bean.Banner2;
import com.cs.glive.app.live.bean.RoomBean;
import com.cs.glive.app.live.holder.BannerHolder;
import com.cs.glive.app.live.view.HomeLiveListView;
import com.cs.glive.app.live.view.HotLiveView;
import com.cs.glive.common.stats.EventTracker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class HomeLiveAdapter extends BaseLiveAdapter {

	private HomeLiveListView listView;

	public HomeLiveAdapter(HomeLiveListView listView) {
		this.listView = listView;
	}

	/**
	 * Returns an empty list when rooms are null or empty, so banners alone never produce a row.
	 */
	public static List<ListItem> buildRows(List<RoomBean> rooms,
			boolean hasMore, List<Banner2> banners) {
		List<ListItem> rows = new ArrayList<>();
		if (rooms != null && !rooms.isEmpty()) {
			//生成房间列表
			int halfCount = (rooms.size() - 1) / 2;
			for (int i = 0; i <= halfCount; i++) {
				RoomBean left = rooms.get(i * 2);
				int index = (i * 2) + 1;
				RoomBean right = index >= rooms.size() ? null : rooms.get(index);
				rows.add(new HomeLiveRowItem(left, right));
			}
			// 1002: loading row, 1003: no-more row
			if (hasMore) {
				rows.add(new ListItem(1002, "", null));
			} else {
				rows.add(new ListItem(1003, "", null));
			}
			//生成banner列表
			if (banners != null && !banners.isEmpty()) {
				// Removes invalid banners from the caller's own list.
				Iterator<Banner2> iterator = banners.iterator();
				while (iterator.hasNext()) {
					Banner2 banner = iterator.next();
					if (!banner.isValid(LiveApplication.getInstance())) {
						iterator.remove();
					}
				}

				// Sorts ascending by sequence.
				Collections.sort(banners, new Comparator<Banner2>() {
					@Override
					public int compare(Banner2 o1, Banner2 o2) {
						return o1.getSequence() - o2.getSequence();
					}
				});

				if (banners.size() > 0) {
					HomeLiveRowItem row = buildBannerRow(banners);
					// Index 0 puts the banner row above every room row.
					rows.add(0, row);
				}
			}
		}
		return rows;
	}

	/**
	 * The row gets its own list of the banners plus their image urls in the same order, so url i
	 * belongs to banner i.
	 */
	private static HomeLiveRowItem buildBannerRow(List<Banner2> banners) {
		List<Banner2> items = new ArrayList<>();
		items.addAll(banners);
		List<String> bannerUrls = new ArrayList<>();
		for (Banner2 b : banners) {
			bannerUrls.add(b.getImgUrl());
		}
		return new HomeLiveRowItem(items, bannerUrls);
	}

	@Override
	public boolean isEmpty() {
		return items == null || items.isEmpty();
	}

	@Override
	public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
		// 1: live row, 2: banner row
		if (viewType == 1) {
			View item = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.live_item_layout, parent, false);
			LiveRowViewHolder holder = new LiveRowViewHolder(item);
			return holder;
		} else if (viewType == 2) {
			View item = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.item_home_banner, parent, false);
			BannerHolder holder = new BannerHolder(item);
			return holder;
		}
		return null;
	}

	@Override
	public boolean bindItem(RecyclerView.ViewHolder holder, ListItem item, int position) {
		if (holder instanceof LiveRowViewHolder && item instanceof HomeLiveRowItem) {
			LiveRowViewHolder liveRowViewHolder = (LiveRowViewHolder) holder;
			HomeLiveRowItem liveRowItem = (HomeLiveRowItem) item;
			RoomBean roomData = liveRowItem.leftRoom;
			if (roomData != null) {
				// Room indexes are derived as position * 2 for the left room and position * 2 + 1
				// for the right.
				liveRowViewHolder.leftItem.bindRoom(listView, roomData, position * 2);
			}
			roomData = liveRowItem.rightRoom;
			if (roomData != null) {
				liveRowViewHolder.rightItem.setVisibility(View.VISIBLE);
				liveRowViewHolder.rightItem.bindRoom(listView, roomData, position * 2 + 1);
			} else {
				// INVISIBLE, unlike GONE, keeps the empty slot's space, so a lone left room keeps
				// its width.
				liveRowViewHolder.rightItem.setVisibility(View.INVISIBLE);
			}
		} else if (holder instanceof BannerHolder) {
			if (item instanceof HomeLiveRowItem) {
				HomeLiveRowItem homeLiveRowItem = (HomeLiveRowItem) item;
				bindBanner(homeLiveRowItem, (BannerHolder) holder);
			}
		} else {
			// Returns false only when the holder is neither a BannerHolder nor a room holder
			// paired with a row item.
			return false;
		}
		return true;
	}

	private void bindBanner(final HomeLiveRowItem row, final BannerHolder holder) {
		holder.banner.setIndicatorMode(7);
		holder.banner.setDelayTime(2500);
		holder.banner.setImages(row.bannerImages).start();
		// The list view holds one banner listener, so the most recently bound banner row receives
		// show and hide.
		listView.setIHomeBannerListener(new HomeLiveListView.HomeBannerListener() {
			@Override
			public void onBannerShow() {
				holder.banner.startAutoPlay();
			}

			@Override
			public void onBannerHide() {
				holder.banner.stopAutoPlay();
			}
		});
		holder.banner.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				// Page positions 1 to the banner count map to banners 0 onward, so position 3
				// reports the third banner. Other positions are ignored.
				if (position > 0 && position <= row.banners.size()) {
					EventTracker.getInstance().upload(new EventTracker.AnalyticsEvent("f000_banner").setTarget(row.banners.get(position - 1).getBannerId()));
				}
			}
		});
		holder.banner.setOnBannerClickListener(new com.cs.glive.view.carousel.OnBannerClickListener() {
			@Override
			public void onBannerClick(int position) {
				// Click positions index the banners directly, without the offset used for page
				// views.
				Banner2 banner = row.banners.get(position);
				// A banner with no type does nothing and is not tracked. Unrecognised types are
				// tracked but open nothing.
				if (!TextUtils.isEmpty(banner.getType())) {
					switch (banner.getType()) {
						case "ANCHOR_RECOMMENDATION":
							listView.openAnchorProfile(banner.getAnchorId());
							break;
						case "ACTIVITY_RECOMMENDATION":
						case "SYSTEM_ANNOUNCEMENT":
							//打开服务器推荐的URL
							listView.openWebPage(banner.getIntentUrl(), banner.isShowTitle());
							break;
					}
					EventTracker.getInstance().upload(new EventTracker.AnalyticsEvent("c000_banner").setTarget(banner.getBannerId()));
				}
			}
		});
	}

	/**
	 * Type 1 rows hold a left room and an optional right room. Type 2 rows hold the banner list
	 * and matching image urls.
	 */
	public static class HomeLiveRowItem extends ListItem {

		RoomBean leftRoom;
		RoomBean rightRoom;
		private List<Banner2> banners;
		private List<String> bannerImages;
		private boolean pinned;
		private boolean expanded;

		private HomeLiveRowItem(RoomBean leftRoom, RoomBean rightRoom) {
			super(1, "", null);
			this.leftRoom = leftRoom;
			this.rightRoom = rightRoom;
		}

		private HomeLiveRowItem(List<Banner2> banners, List<String> bannerUrl) {
			super(2, "", null);
			this.banners = banners;
			this.bannerImages = bannerUrl;
		}

		public boolean isRoomRow() {
			return 1 == getType();
		}

		public RoomBean getRoom() {
			// Returns the item's data only when it is a RoomBean, otherwise null.
			if (getData() != null && getData() instanceof RoomBean) {
				return (RoomBean) getData();
			}
			return null;
		}

		public void setPinned(boolean pinned) {
			this.pinned = pinned;
		}

		public boolean isExpanded() {
			return expanded;
		}

	}

	class LiveRowViewHolder extends RecyclerView.ViewHolder {

		HotLiveView leftItem, rightItem;

		private LiveRowViewHolder(View view) {
			super(view);
			leftItem = (HotLiveView) view.findViewById(R.id.left_item);
			rightItem = (HotLiveView) view.findViewById(R.id.right_item);
		}

	}

	/**
	 * Returns the row at position, whether a room row or a banner row. Returns null past the end
	 * or for other items such as the footer.
	 */
	public HomeLiveRowItem getBannerAt(int position) {
		if (items == null || items.isEmpty() || position >= items.size()) {
			return null;
		} else {
			if(items.get(position) instanceof HomeLiveRowItem){
				return (HomeLiveRowItem) items.get(position);
			}
		}
		return null;
	}

}
