/*
 * Shows the room's viewer list with pull to refresh and cursor paging, plus an admin panel that
 * swaps in over it. newInstance packs the room, the anchor, the admin ids as JSON and the viewer
 * count into arguments and shows the dialog at once. onAfterInit unpacks them, attaches the
 * adapter and requests the first page. Pages arrive in onAvListResult, which resets or extends the
 * shared viewers list depending on the previous cursor, while nextCursor carries the position
 * between requests. The admin button, shown only to the anchor, fetches admins through a separate
 * callback and switches panels.
 */
package com.cs.glive.dialog;

import android.app.Dialog;
import android.app.FragmentManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cs.glive.LiveApplication;
import com.cs.glive.R;
import com.cs.glive.activity.LivePublisherActivity;
import com.cs.glive.api.AnchorApi;
import com.cs.glive.api.LiveRoomApi;
import com.cs.glive.app.callback.AvListCallback;
import com.cs.glive.app.live.adapter.AdminListAdapter;
import com.cs.glive.app.live.adapter.ViewerListAdapter;
import com.cs.glive.app.live.bean.LiveUserInfo;
import com.cs.glive.common.level.UserProfile;
import com.cs.glive.dialog.base.BaseDialogFragment;
import com.cs.glive.utils.GsonUtils;
import com.cs.glive.utils.ToastUtils;
import com.cs.glive.view.effect.RippleImageView;
import com.cs.glive.view.widget.LoadMoreListener;
import com.gau.go.gostaticsdk.utils.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

public class ViewersListDialog extends BaseDialogFragment implements
        com.cs.glive.view.widget.SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, AvListCallback {

    public static final String TAG = ViewersListDialog.class.getSimpleName();

    private TextView viewersNumText;
    private com.cs.glive.view.widget.SwipeRefreshLayout refreshLayout;
    private RecyclerView viewersRecycler;
    private RecyclerView adminRecycler;
    private ViewGroup adminLayout;
    private ViewGroup viewerLayout;
    private ImageView adminButton;
    private RippleImageView backButton;

    private LoadMoreListener loadMoreListener;

    /**
     * An empty string requests the first page; "-1" from the server means no more pages.
     */
    private String nextCursor = "";
    private String roomId;
    private String anchorId;
    private List<String> adminIds;
    private List<LiveUserInfo> adminInfos;

    private ViewerListAdapter viewersAdapter;
    private AdminListAdapter adminAdapter;

    /**
     * A single list that every page result clears or extends; the viewer adapter is built from it
     * and notified after each change.
     */
    private ArrayList<LiveUserInfo> viewers = new ArrayList<>();

    public static ViewersListDialog newInstance(FragmentManager fm, String roomId,
                                                String anchorId, List<String> adminIds, long viewerNum) {
        ViewersListDialog dialog = new ViewersListDialog();
        Bundle bundle = new Bundle();
        bundle.putString("room_id", roomId);
        bundle.putString("anchor_id", anchorId);
        bundle.putString("admin_id_list", GsonUtils.toJson(adminIds));
        bundle.putLong("viewers_num", viewerNum);
        dialog.setArguments(bundle);
        dialog.show(fm, TAG);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Resources resources = LiveApplication.getInstance().getResources();
        // isValidState() picks the shape. When it is true, the dialog is a full-height side panel
        // at the end edge with the landscape dimen width; otherwise it is a full-width bottom
        // sheet 155 dp shorter than the screen.
        return createDialog(R.layout.dialog_viewers_list,
                new BaseDialogFragment.DialogConfig()
                        .setTheme(isValidState() ? R.style.CustomDialog_Landscape
                                : R.style.CustomBottomDialog)
                        .setCancelOnTouchOutside(true)
                        .setGravity(isValidState() ? Gravity.END : Gravity.BOTTOM)
                        .setWidth(isValidState() ?
                                resources.getDimensionPixelSize(R.dimen.dialog_width_landscape): ScreenUtil.screenWidth)
                        .setHeight(isValidState() ? ViewGroup.LayoutParams.MATCH_PARENT
                                : ScreenUtil.screenHeight - ScreenUtil.dp2px(155f)));
    }

    @Override
    public void setupViews() {
        viewerLayout = findView(R.id.layout_viewer);
        adminLayout = findView(R.id.layout_admin);
        viewersNumText = findView(R.id.all_viewers_num);
        refreshLayout = findView(R.id.swipe_refresh_layout_list);
        refreshLayout.setOnRefreshListener(this);
        viewersRecycler = findView(R.id.rcv_viewers);
        adminRecycler = findView(R.id.rcv_admin);
        viewersRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        adminButton = findView(R.id.iv_admin_btn);
        backButton = findView(R.id.riv_back);

        adminButton.setOnClickListener(this);
        backButton.setOnClickListener(this);

        // The scroll listener calls loadMore when LoadMoreListener asks for more; setLoading and
        // setLoadMoreEnabled elsewhere in this class steer it.
        loadMoreListener = new LoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadMore();
            }
        };
        viewersRecycler.addOnScrollListener(loadMoreListener);
    }

    @Override
    public void onAfterInit() {
        roomId = getArguments().getString("room_id");
        anchorId = getArguments().getString("anchor_id");
        adminIds = GsonUtils.fromJsonList(getArguments().getString("admin_id_list"),
                new com.google.gson.reflect.TypeToken<List<String>>() {
        }.getType());
        setViewersNum(getArguments().getLong("viewers_num"));

        viewersAdapter = new ViewerListAdapter(getActivity(), viewers, anchorId, isValidState());
        viewersRecycler.setAdapter(viewersAdapter);
        // onRefresh needs loadMoreListener from setupViews and the roomId read just above.
        onRefresh();
        viewersAdapter.setAdminIds(adminIds);
        if (UserProfile.getInstance().isCurrentUser(anchorId)) {
            adminButton.setVisibility(View.VISIBLE);
        } else {
            adminButton.setVisibility(View.GONE);
        }
    }

    public void setViewersNum(long viewersNum) {
        // The null check allows calls before setupViews has found the view; in that case the
        // number is dropped.
        if (viewersNumText != null) {
            viewersNumText.setText(viewersNum + "");
        }
    }

    private AvListCallback adminCallback;

    private void loadAdminList() {
        // The callback is built once and reused for every admin request.
        if (adminCallback == null) {
            adminCallback = new AvListCallback() {
                @Override
                public void onAvListResult(ArrayList<LiveUserInfo> avLists,
                                           String previousCursor, String nextCursor) {
                    // A null or empty result leaves the viewer panel in place and shows a toast;
                    // only a non-empty list switches to the admin panel.
                    if (avLists != null && !avLists.isEmpty()) {
                        adminInfos = avLists;
                        // The adapter and layout manager are set up on the first non-empty result;
                        // later results pass the new list to setAdmins.
                        if (adminAdapter == null) {
                            adminAdapter = new AdminListAdapter(getActivity(),
                                    adminInfos, new AdminListAdapter.AdminDeleteListener() {
                                @Override
                                public void onAdminDelete(LiveUserInfo item) {
                                    // Deleting an admin is handed to
                                    // LivePublisherActivity.setAdmin with false; when another
                                    // activity hosts the dialog, nothing happens.
                                    if (item != null && getActivity() != null
                                            && getActivity() instanceof LivePublisherActivity) {
                                        ((LivePublisherActivity) getActivity()).setAdmin(
                                                false, item.getId2(), item.getName());
                                    }
                                }
                            });
                            adminRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
                            adminRecycler.setAdapter(adminAdapter);
                        } else {
                            adminAdapter.setAdmins(adminInfos);
                        }
                        viewerLayout.setVisibility(View.GONE);
                        adminLayout.setVisibility(View.VISIBLE);
                    } else {
                        ToastUtils.showToastRes(R.string.viewer_list_no_admin);
                    }
                }

                @Override
                public void onFailure(String responseString, String message) {
                }
            };
        }
        AnchorApi.getAdministrators(adminCallback);
    }

    public void addAdmin(String adminId) {
        // Creates the list when none was parsed and skips an id that is already present, so
        // duplicates never enter.
        if (adminIds == null) {
            adminIds = new ArrayList<>();
        }
        if (!adminIds.contains(adminId)) {
            adminIds.add(adminId);
        }
        if (viewersAdapter != null) {
            viewersAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Removes the id from the id list and the first LiveUserInfo whose getId2 matches from the
     * info list, refreshing each adapter that exists. An empty or null id does nothing.
     */
    public void removeAdmin(String adminId) {
        if (TextUtils.isEmpty(adminId)) {
            return;
        }
        if (adminIds != null) {
            adminIds.remove(adminId);
            if (viewersAdapter != null) {
                viewersAdapter.notifyDataSetChanged();
            }
        }
        if (adminInfos != null) {
            LiveUserInfo target = null;
            for (LiveUserInfo info : adminInfos) {
                if (adminId.equals(info.getId2())) {
                    target = info;
                    break;
                }
            }
            if (target != null) {
                adminInfos.remove(target);
            }
            if (adminAdapter != null) {
                adminAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onRefresh() {
        // Re-enables paging that loadMore may have turned off at the end of the list, then
        // restarts from the first page.
        loadMoreListener.setLoadMoreEnabled(true);
        nextCursor = "";
        requestViewers();
    }

    public void loadMore() {
        // "-1" marks the end of the viewer list
        if (nextCursor.equals("-1")) {
            // At the end of the list, refresh and paging stop and a toast is shown, so later
            // scrolls send no requests.
            refreshLayout.setRefreshing(false);
            loadMoreListener.setLoadMoreEnabled(false);
            ToastUtils.showToastRes(R.string.no_more_data);
        } else {
            requestViewers();
        }
    }

    public void requestViewers() {
        // The page size is 20. After a page sets nextCursor to a server value, the next scroll
        // passes that value with the same count, until the server returns "-1".
        LiveRoomApi.getRoomMembers(roomId, 20, nextCursor, this);
    }

    @Override
    public void onAvListResult(ArrayList<LiveUserInfo> avLists,
                               String previousCursor, String nextCursor) {
        refreshLayout.setRefreshing(false);
        loadMoreListener.setLoading(false);
        // An empty previousCursor marks a first page, so a refresh replaces the list while later
        // pages append. this.nextCursor is needed below because the parameter shadows the field.
        if (TextUtils.isEmpty(previousCursor)) {
            viewers.clear();
        }
        this.nextCursor = nextCursor;
        viewers.addAll(avLists);
        viewersAdapter.notifyDataSetChanged();
    }

    @Override
    public void onFailure(String responseString, String message) {
        refreshLayout.setRefreshing(false);
        // Clears both busy states so the next refresh or scroll can request again; the cursor is
        // unchanged, so a retry asks for the same page.
        loadMoreListener.setLoading(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_admin_btn:
                loadAdminList();
                break;
            case R.id.riv_back:
                // Notifying the viewer adapter redraws its rows after admin changes made while the
                // admin panel was shown.
                viewerLayout.setVisibility(View.VISIBLE);
                adminLayout.setVisibility(View.GONE);
                viewersAdapter.notifyDataSetChanged();
                break;
        }
    }
}
