/*
 * Income panel for a live room: a pull-to-refresh list of gift transactions paged by cursor, plus
 * counters for viewers, new fans, live time and whether the room is recommended. setRoomId starts
 * a refresh, and each page returns through onSuccess, which drops transactions already shown and
 * decides whether more pages exist. INIT_CURSOR requests the first page and a returned cursor of
 * "-1" marks the end of the list. Scrolling down schedules checkLoadMore, and the loading flag
 * stops it from sending a second request while one is pending.
 */
package com.cs.glive.app.live.view;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.cs.glive.R;
import com.cs.glive.api.LiveRoomApi;
import com.cs.glive.app.live.adapter.AnchorIncomeAdapter;
import com.cs.glive.app.live.bean.GiftTransaction;
import com.cs.glive.app.live.bean.RoomBean;
import com.cs.glive.network.ErrorHandler;
import com.cs.glive.utils.ToastUtils;
import com.cs.glive.view.effect.RippleRelativeLayout;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

public class LiveIncomeInfoLayout extends RelativeLayout implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener,
		LiveRoomApi.RoomDetailCallback, LiveRoomApi.VcoinIncomeCallback {

	private static final String TYPE = "diamond";
	private static final String INIT_CURSOR = "";

	private AnchorIncomeAdapter giftAdapter;
	private RecyclerView giftList;
	private UpwardClickListener upwardListener;
	private RippleRelativeLayout upwardLayout;

	private TextView recommendText;
	private TextView viewersText;
	private TextView newFansText;
	private TextView timeText;
	private Context context;
	private LiveIncomeSwipeRefreshLayout refreshLayout;

	private List<GiftTransaction> viewers;
	private Request<JSONObject> request;

	private String lastCursor;
	private String roomId;
	private boolean loading;
	/**
	 * Transaction ids already in the list, used to skip repeats across pages; cleared together
	 * with viewers when a first page arrives.
	 */
	private Set<String> viewerIds = new HashSet<>();

	private Runnable scrollCheck = new Runnable() {
		@Override public void run() {
			checkLoadMore();
		}
	};

	private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
		@Override public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
			if(dy > 0) {
				// Each downward scroll event posts another check 200 ms later; the extra checks do
				// nothing while loading is true because checkLoadMore returns early.
				recyclerView.postDelayed(scrollCheck, 200);
			}
		}
	};

	public LiveIncomeInfoLayout(Context context){
		this(context, null);
	}

	public LiveIncomeInfoLayout(Context context, AttributeSet attrs){
		this(context, attrs, 0);
	}

	public LiveIncomeInfoLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.context = context;
		initViews();
		initList();
		bindListeners();
	}

	private void initViews(){
		// ARGB color with alpha B3 out of FF, a black that is roughly 70 percent opaque.
		setBackgroundColor(Color.parseColor("#B3000000"));
		View view = LayoutInflater.from(context).inflate(R.layout.layout_live_giftinfo, this, true);
		giftList = (RecyclerView) view.findViewById(R.id.rv_gift_info);
		upwardLayout = (RippleRelativeLayout) view.findViewById(R.id.gift_info_upward);
		recommendText = (TextView) view.findViewById(R.id.tv_roominfo_recommend);
		viewersText = (TextView) view.findViewById(R.id.tv_roominfo_viewers);
		newFansText = (TextView) view.findViewById(R.id.tv_roominfo_new_fans);
		timeText = (TextView) view.findViewById(R.id.tv_roominfo_time);
		refreshLayout = (LiveIncomeSwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout_list);
	}

	private void initList(){
		viewers = new ArrayList<>();
		LinearLayoutManager layoutManager = new LinearLayoutManager(context);
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		giftList.setLayoutManager(layoutManager);
		giftAdapter = new AnchorIncomeAdapter(context, viewers);
		giftList.setAdapter(giftAdapter);
	}

	private void bindListeners(){
		upwardLayout.setOnClickListener(this);
		giftList.addOnScrollListener(scrollListener);
		refreshLayout.setOnRefreshListener(this);
		findViewById(R.id.gift_info_head).setOnClickListener(this);
	}

	public void setRoomId(String roomId) {
		this.roomId = roomId;
		// Setting the room immediately reloads the first page.
		onRefresh();
	}

	/**
	 * 请求礼物收入列表
	 * @param isRefresh 是否刷新
	 */
	public void requestViewers(boolean isRefresh) {
		// A refresh restarts from INIT_CURSOR; otherwise the next page continues from the cursor
		// saved by the last onSuccess, 20 items per page.
		String cursor = isRefresh ? INIT_CURSOR : lastCursor;
		request = LiveRoomApi.getVcoinIncome(roomId, TYPE, 20, cursor, this);
	}

	/**
	 * 更新观众数和粉丝团人数
	 * @param newFansCount 新用户数
	 * @param viewerCount 观众数
	 */
	public void updateCounts(int newFansCount, int viewerCount) {
		newFansText.setText(String.valueOf(newFansCount));
		viewersText.setText(String.valueOf(viewerCount));

		if(!TextUtils.isEmpty(roomId)) {
			// The result arrives in onSuccess through this callback.
			LiveRoomApi.getRoomTop(roomId, this);
		}
	}

	/**
	 * 重置已有的列表
	 */
	public void resetList(){
		if (null != request) {
			// Cancelling the pending request keeps a page for the old list from arriving after the
			// reset.
			request.cancel();
		}
		if (viewers.size() > 0) {
			LinearLayoutManager layoutManager = (LinearLayoutManager) giftList.getLayoutManager();
			layoutManager.scrollToPositionWithOffset(0, 0);
		}
	}

	/**
	 * 检查列表更新
	 */
	public void checkLoadMore(){
		if (loading) {
			return;
		}
		if (giftAdapter != null) {
			int itemCount = giftAdapter.getItemCount();
			LinearLayoutManager linearLayoutManager = (LinearLayoutManager) giftList.getLayoutManager();
			int lastItemPosition = linearLayoutManager != null ? linearLayoutManager.findLastVisibleItemPosition() : 0;
			// Loads more only when the adapter's last item is visible; e.g. with 20 items,
			// position 19 must be on screen.
			if (itemCount > 0 && itemCount - 1 == lastItemPosition) {
				// A cursor of "-1" means no further page exists; loading stays true afterwards, so
				// this toast is not shown again until a later response resets the flag.
				if (lastCursor.equals("-1")) {
					loading = true;
					refreshLayout.setRefreshing(false);
					ToastUtils.showToastRes(R.string.no_more_data);
				} else {
					loading = true;
					requestViewers(false);
				}
			}
		}
	}

	@Override
	public void onRefresh() {
		refreshLayout.setRefreshing(true);
		requestViewers(true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.gift_info_upward: {
				if (upwardListener != null) {
					upwardListener.onUpwardClick();
				}
				break;
			}
		}
	}

	public void setLivingTime(String playTime){
		timeText.setText(playTime);
	}

	@Override public void onSuccess(List<GiftTransaction> result, String cursor, String nextCursor) {
		// An empty request cursor marks a first-page response, so the old list and seen ids are
		// dropped before merging.
		if (TextUtils.isEmpty(cursor)) {
			viewers.clear();
			viewerIds.clear();
		}
		loading = false;
		lastCursor = nextCursor;
		refreshLayout.setRefreshing(false);
		List<GiftTransaction> tempList = new ArrayList<>();
		for (GiftTransaction viewer : result) {
			if (!viewerIds.contains(viewer.getTranId())) {
				viewerIds.add(viewer.getTranId());
				tempList.add(viewer);
			}
		}
		// If every item on this page was a duplicate but more pages exist, the next page is
		// fetched at once instead of showing nothing new.
		if (tempList.size() == 0 && !nextCursor.equals("-1")) {
			requestViewers(false);
		} else {
			viewers.addAll(tempList);
			// The adapter's loading indicator stays on while more pages remain and is turned off
			// at the end of the list.
			if (!nextCursor.equals("-1")) {
				giftAdapter.setShowLoading(true);
			} else {
				giftAdapter.setShowLoading(false);
			}
		}
	}

	@Override public void onFailure(String requestCursor, String error) {
		loading = false;
		refreshLayout.setRefreshing(false);
		// An empty error message clears the list and its loading indicator; any other error only
		// shows a network toast and keeps the current items.
		if (TextUtils.isEmpty(error)) {
			viewers.clear();
			giftAdapter.setShowLoading(false);
		} else {
			ErrorHandler.showToast(R.string.network_error);
		}
	}

	@Override public void onError(int error) {

	}

	@Override public void onSuccess(RoomBean roomBean, long startTime) {
		// Only the home-recommended flag of the room details is shown, as a yes or no string.
		recommendText.setText(roomBean.getIsSortInHome() ? context.getResources().getString(R.string.yes) :
				context.getResources().getString(R.string.no));
	}

	public interface UpwardClickListener {
		void onUpwardClick();
	}

	public void setILiveIncomeInfo(UpwardClickListener listener){
		upwardListener = listener;
	}

}
