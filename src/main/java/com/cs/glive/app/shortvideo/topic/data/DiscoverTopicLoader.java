/*
 * Feeds a discovery screen from several independent requests. Hot topics use the base cursor
 * paging. The first-page step also asks for two anchor rankings, guardian contributions, discovery
 * rooms and the first page of regions. Each source stores its newest list in its own field and
 * notifies with token -1, so a listener redraws from whichever lists have arrived so far. Region
 * results are tagged with type 3, and regions page by a string key held in regionCode, apart from
 * the topic cursor.
 */
package com.cs.glive.app.shortvideo.topic.data;

import com.cs.glive.api.GuardianTeamApi;
import com.cs.glive.api.LeaderboardApi;
import com.cs.glive.api.LiveRoomApi;
import com.cs.glive.api.TopicApi;
import com.cs.glive.app.callback.ResultCallback;
import com.cs.glive.app.guardianteam.bean.GuardianContributionBean;
import com.cs.glive.app.live.bean.RankUserBean;
import com.cs.glive.app.live.bean.RegionBean;
import com.cs.glive.app.live.bean.RoomBean;
import com.cs.glive.network.DataResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DiscoverTopicLoader extends BaseTopicLoader implements LiveRoomApi.RoomListCallback {

	/**
	 * These lists stay null until their first request succeeds, so their getters can return null.
	 */
	private List<RoomBean> rooms;
	private List<RankUserBean> hotList;
	private List<RankUserBean> newList;
	private List<GuardianContributionBean> guardianList;
	private List<RegionBean> regions = new ArrayList<>();
	// region paging key: "" requests the first page, "-1" means no more regions
	protected String regionCode, cityCode;

	private boolean regionSelected;

	public List<RoomBean> getRooms() {
		return rooms;
	}

	public List<RankUserBean> getHotList() {
		return hotList;
	}

	public List<RankUserBean> getNewList() {
		return newList;
	}

	public List<GuardianContributionBean> getGuardianList() {
		return guardianList;
	}

	public List<RegionBean> getRegions() {
		return regions;
	}

	/**
	 * Always reports data, so a list view never shows its blank placeholder for this loader.
	 */
	@Override
	public boolean isEmpty() {
		return false;
	}

	@Override
	public void requestPage(long cursor, int pageSize, TopicApi.TopicListener listener) {
		TopicApi.loadHotTopics(cursor, pageSize, listener);
	}

	@Override
	protected void requestFirstPage() {
		// Resetting the key to "" makes loadMoreRegions below ask for the first region page, and
		// makes the region handler clear the old list.
		cityCode = "";
		regionCode = "";

		// Each ranking request asks for 10 entries, and each request reports to its own listener
		// field.
		LeaderboardApi.loadAnchorDiamondRanking(false, false, 10, "", newListListener);
		LeaderboardApi.loadAnchorContributionRanking(false, false, 10, "", hotListListener);
		GuardianTeamApi.fetchContributions("", guardianListener);
		LiveRoomApi.getDiscoveryRooms(10, cityCode, this);
		loadMoreRegions();
	}

	private LeaderboardApi.RankListCallback hotListListener = new LeaderboardApi.RankListCallback() {
		@Override
		public void onSuccess(List<RankUserBean> rankUserList, RankUserBean ownRankBean, String key1, String key2) {
			// Replaces the whole list and notifies with token -1; the list view treats -1 as a
			// later page, so it redraws at once without the first-page delay.
			hotList = rankUserList;
			notifyResult(DataResult.SUCCESS, -1);
		}

		@Override
		public void onError(String key1, String key2) {
		}
	};

	private LeaderboardApi.RankListCallback newListListener = new LeaderboardApi.RankListCallback() {
		@Override
		public void onSuccess(List<RankUserBean> rankUserList, RankUserBean ownRankBean, String key1, String key2) {
			newList = rankUserList;
			notifyResult(DataResult.SUCCESS, -1);
		}

		@Override
		public void onError(String key1, String key2) {

		}
	};

	private GuardianTeamApi.ContributionListener guardianListener = new GuardianTeamApi.ContributionListener() {

		@Override
		public void onContributionLoaded(List<GuardianContributionBean> data, String nextRequestKey, String nextOffsetKey) {
			// Stores the contribution list as received; the next keys it returns are not used.
			guardianList = data;
			notifyResult(DataResult.SUCCESS, -1);
		}

		@Override
		public void onContributionError(int errNo, String nextRequestKey, String nextOffsetKey) {

		}
	};

	@Override
	public void onSuccess(String requestRegionCode, String nextRegionCode, List<RoomBean> data, Map<String, List<RoomBean>> allRooms) {
		// Rooms are replaced on each success and notified with token -1, as the ranking results
		// are.
		rooms = data;
		regionSelected = !"-1".equals(nextRegionCode);
		notifyResult(DataResult.SUCCESS, -1);
	}

	@Override
	public void onError(int errorCode, String errMsg) {

	}

	/**
	 * A key is a real page key only when it is neither the first-page key "" nor the end marker
	 * "-1".
	 */
	public boolean isRegionValid() {
		return !"-1".equals(regionCode) && !"".equals(regionCode);
	}

	public void loadMoreRegions() {
		// A request goes out for the first page ("") or for a real next key; once the key is "-1",
		// calls do nothing.
		boolean shouldLoadRegions = "".equals(regionCode) || isRegionValid();
		if (shouldLoadRegions) {
			// Each region page asks for 12 regions.
			LiveRoomApi.getRegions(12, regionCode, regionListener);
		}
	}

	private ResultCallback<RegionBean> regionListener = new ResultCallback<RegionBean>() {

		@Override
		public void onListResult(List<RegionBean> data, String requestKey, String nextRequestKey) {
			// Drops a page whose request key no longer matches, for example one that arrives after
			// a refresh reset the key to "".
			if (!regionCode.equals(requestKey)) {
				return;
			}

			// Clears the regions only for the first page; later pages are appended in order.
			if (regionCode.equals("")) {
				regions.clear();
			}
			regions.addAll(data);
			// Stores the server's next key, so the following loadMoreRegions asks for the next
			// page, or stops if the key is "-1".
			regionCode = nextRequestKey;
			notifyResultOfType(DataResult.SUCCESS, 3, -1);
		}

		@Override
		public void onResult(String s1, String s2) {
			// A failure is reported with the same type 3 as a success, so listeners can tell
			// region outcomes from other updates.
			notifyResultOfType(DataResult.FAIL, 3, -1);
		}
	};

}
