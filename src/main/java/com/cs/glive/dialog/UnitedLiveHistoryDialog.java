/*
 * Shows the anchor's past united-live records in a 344dp bottom sheet, loaded page by page through
 * LiveRoomApi.getUnionLiveHistory with 10 and a cursor. An empty cursor asks for the first page.
 * The server's next cursor is kept in lastCursor, and "-1" marks that no pages follow. onAfterInit
 * builds the list and adapter over the shared historyItems list and asks for the first page.
 * onAfterShow then attaches the scroll, pull-to-refresh and back listeners. Responses arrive in
 * onSuccess or onFailure, which clear the loading flag, drop records already shown, and switch
 * between the list, the blank view and the combo title.
 */
package com.cs.glive.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import com.cs.glive.view.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.cs.glive.R;
import com.cs.glive.api.LiveRoomApi;
import com.cs.glive.app.live.adapter.UnitedLiveHistoryAdapter;
import com.cs.glive.app.live.bean.UnionLiveResult;
import com.cs.glive.app.live.view.BlankLayout;
import com.cs.glive.dialog.base.BaseDialogFragment;
import com.cs.glive.network.ErrorHandler;
import com.cs.glive.utils.ToastUtils;
import com.cs.glive.view.LoadingView;
import com.cs.glive.view.MediumTextView;
import com.cs.glive.view.VictoryComboView;
import com.cs.glive.view.effect.RippleImageView;
import com.gau.go.gostaticsdk.utils.ScreenUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class UnitedLiveHistoryDialog extends BaseDialogFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener,
        LiveRoomApi.UnionLiveHistoryCallback {

    private com.cs.glive.view.widget.SwipeRefreshLayout refreshLayout;
    private RecyclerView historyList;

    private UnitedLiveHistoryAdapter adapter;

    /**
     * True while a next-page request is out, or once the end was reached on scroll; checkLoadMore
     * does nothing while it is set, and only onSuccess or onFailure reset it.
     */
    private boolean loading;
    /**
     * Next-page cursor from the last successful response; "-1" marks the end of the history.
     */
    private String lastCursor;
    /**
     * The same list instance is handed to the adapter in onAfterInit, so onSuccess and onFailure
     * change what the adapter holds by editing it in place.
     */
    private List<UnionLiveResult> historyItems;

    private LoadingView loadingView;
    private BlankLayout blankLayout;

    /**
     * Taken in onCreateDialog and used by onAfterInit to build the layout manager and adapter, so
     * onAfterInit relies on onCreateDialog having run.
     */
    private Activity activity;
    /**
     * Cleared together with historyItems whenever a first-page response arrives, so a refresh can
     * show the same records again.
     */
    private Set<String> seenIds = new HashSet<>(); // 保存已经显示过的id

    private RelativeLayout headerLayout;
    private MediumTextView historyTitle;
    private View historyLine;
    private RippleImageView backButton;
    private VictoryComboView comboView;

    public static UnitedLiveHistoryDialog newInstance() {
        return new UnitedLiveHistoryDialog();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        activity = getActivity();

        // The sheet spans the window width and has a fixed height of 344dp, e.g. 1032px at density
        // 3.
        return createDialog(R.layout.dialog_united_live_history,
                new DialogConfig().setTheme(R.style.CustomBottomDialog)
                        .setCancelOnTouchOutside(true)
                        .setGravity(Gravity.BOTTOM)
                        .setWidth(WindowManager.LayoutParams.MATCH_PARENT)
                        .setHeight(ScreenUtil.dpToPx(344.0F)));
    }

    @Override
    public void setupViews() {
        comboView = (VictoryComboView) findView(R.id.layout_victory_combo);
        headerLayout = (RelativeLayout) findView(R.id.rl_history_title);
        historyTitle = (MediumTextView) findView(R.id.tv_history);
        historyLine = findView(R.id.history_line);
        historyList = (RecyclerView) findView(R.id.rv_history);
        blankLayout = (BlankLayout) findView(R.id.blank_layout);
        refreshLayout = (com.cs.glive.view.widget.SwipeRefreshLayout) findView(R.id.swipe_refresh_layout_list);
        loadingView = (LoadingView) findView(R.id.loading_view);
        backButton = (RippleImageView) findView(R.id.iv_history_back);
    }

    @Override
    public void onAfterInit() {
        historyItems = new ArrayList();

        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        historyList.setLayoutManager(layoutManager);

        adapter = new UnitedLiveHistoryAdapter(activity, historyItems);
        historyList.setAdapter(adapter);

        // isRefresh true sends an empty cursor, so the reply is handled as a first page.
        requestHistory(true);
    }

    @Override
    public void onAfterShow() {
        // Listeners are attached only once the dialog is shown, so neither scrolling nor a pull
        // can start a request before that.
        historyList.addOnScrollListener(scrollListener);
        refreshLayout.setOnRefreshListener(this);
        backButton.setOnClickListener(this);
    }

    private void requestHistory(boolean isRefresh) {
        // A refresh sends "" as the cursor, which onSuccess recognises through an empty currCursor
        // and answers by clearing the list; a next-page request sends the stored lastCursor.
        LiveRoomApi.getUnionLiveHistory(10, isRefresh ? "" : lastCursor, this);
    }

    /**
     * Loads more only when the last adapter item is visible; e.g. with 25 items it acts once
     * findLastVisibleItemPosition returns 24.
     */
    private void checkLoadMore() {
        if (loading) {
            return;
        }

        if (null != adapter) {
            int total = adapter.getItemCount();
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) historyList.getLayoutManager();
            // Falls back to position 0 without a LinearLayoutManager, which matches the last item
            // only when the adapter holds exactly one.
            int lastVisible = null != linearLayoutManager ? linearLayoutManager.findLastVisibleItemPosition() : 0;

            if (total > 0 && total - 1 == lastVisible) {
                // At the end of the history it still sets loading, so the no-more-data toast
                // appears once and later scrolls stay silent until a refresh's response resets the
                // flag.
                if (lastCursor.equals("-1")) {
                    loading = true;
                    refreshLayout.setRefreshing(false);
                    ToastUtils.showToastRes(R.string.no_more_data);
                } else {
                    // Hides the blank view, sets loading so repeated scroll callbacks return
                    // early, and asks for the page after lastCursor.
                    blankLayout.setVisibility(View.INVISIBLE);
                    loading = true;
                    requestHistory(false);
                }
            }
        }

    }

    /**
     * A count of 0 or 1 shows the plain title with its line; a larger count, e.g. 3, empties the
     * title, hides the line and shows the combo view with the number 3.
     */
    private void updateTitle(int hisoryNum) {
        if (hisoryNum <= 1) {
            historyTitle.setText(getResources().getString(R.string.united_live_history));
            historyLine.setVisibility(View.VISIBLE);
            comboView.setVisibility(View.INVISIBLE);
        } else {
            comboView.setVictoryNumber(hisoryNum);
            historyTitle.setText("");
            historyLine.setVisibility(View.INVISIBLE);
            comboView.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Only downward scrolls (dy > 0) schedule a check, 200ms later; several scrolls can post the
     * runnable repeatedly, and once one check starts a request the loading flag makes the later
     * ones return.
     */
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            if (dy > 0) {
                recyclerView.postDelayed(loadMoreRunnable, 200);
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
    public void onRefresh() {
        // Shows the spinner itself and asks for the first page; onSuccess then rebuilds the list
        // from scratch.
        refreshLayout.setRefreshing(true);
        requestHistory(true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_history_back:
                dismiss();
            default:
                break;
        }
    }

    @Override
    public void onSuccess(int hisoryNum, List<UnionLiveResult> data, String currCursor, String nexCursor) {
        // An empty currCursor marks the reply to a first-page request, so the title is updated
        // from hisoryNum and the previous records and seen ids are dropped before the new ones are
        // added.
        if (TextUtils.isEmpty(currCursor)) {
            updateTitle(hisoryNum);
            historyItems.clear();
            seenIds.clear();
        }

        // The loading view is initialised on the first response and the field is then nulled, so
        // later responses skip it.
        if (null != loadingView) {
            loadingView.initPaint();
            loadingView = null;
        }
        loading = false;
        // The cursor is stored before the duplicate filter, so the follow-up request below
        // continues after this page.
        this.lastCursor = nexCursor;
        refreshLayout.setRefreshing(false);

        List<UnionLiveResult> newData = new ArrayList<>();
        // Records whose id was already seen are skipped, even within one page; e.g. a page with
        // ids A, B, A after A was shown keeps only B.
        for (UnionLiveResult item : data) {
            if (!seenIds.contains(item.getRecordId())) {
                seenIds.add(item.getRecordId());
                newData.add(item);
            }
        }

        // Since loading was just reset, this request runs without the flag set, and it repeats as
        // long as pages hold only known ids.
        if (newData.size() == 0 && !nexCursor.equals("-1")) {
            // 若当前一页数据全部已经展示过，直接请求下一页
            requestHistory(false);
            return;
        }

        historyItems.addAll(newData);
        //滚动列表设置
        if (!nexCursor.equals("-1")) {
            adapter.setShowLoading(true);
        } else {
            adapter.setShowLoading(false);
        }

        // The no-record picture shows only when the accumulated list is still empty after this
        // page, e.g. a first page with no items and next cursor "-1".
        if (null == historyItems || historyItems.size() == 0) {
            blankLayout.setVisibility(View.VISIBLE);
            blankLayout.updateBackground(R.drawable.img_blank_norecord, R.string.united_live_history_black);
        } else {
            blankLayout.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onFailure(String currCursor, String errorMsg) {
        // Failure resets the same state as success but keeps lastCursor, so a later scroll to the
        // end asks for the same page again.
        if (null != loadingView) {
            loadingView.initPaint();
            loadingView = null;
        }
        loading = false;
        refreshLayout.setRefreshing(false);

        // An empty error message clears the list, turns the footer off and shows the no-network
        // blank view; any other message only shows a toast and keeps the list.
        if (TextUtils.isEmpty(errorMsg)) {
            historyItems.clear();
            adapter.setShowLoading(false);

            blankLayout.setVisibility(View.VISIBLE);
            blankLayout.updateBackground(R.drawable.img_blank_nonetwork, R.string.tip_not_network);
        } else {
            ErrorHandler.showToast(R.string.network_error);
        }
    }
}
