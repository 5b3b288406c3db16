/*
 * Shows the user's owned avatar decorations or entrance animations in a grid, previews the
 * selected one above the grid with its validity text, and lets the user equip or remove items. The
 * mode comes from an integer argument set by the two factory methods and read in onCreate; every
 * later branch tests it against 1, so any other value behaves as entrance mode. Each onStart and
 * each pull-to-refresh starts PrivilegeApi.fetchOwnItems with this fragment as callback, and
 * onSuccess rebuilds the list from PrivilegeManager through loadItems. Preview, selection and the
 * items list are shared between loadItems, the adapter callbacks and the equip/remove callbacks.
 */
package com.cs.glive.activity.fragment;

import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import com.cs.glive.view.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cs.glive.R;
import com.cs.glive.api.PrivilegeApi;
import com.cs.glive.app.live.adapter.EquipmentAdapter;
import com.cs.glive.app.live.adapter.PrivilegeAvatarAdapter;
import com.cs.glive.app.live.adapter.PrivilegeEffectAdapter;
import com.cs.glive.app.live.bean.PrivilegeItem;
import com.cs.glive.app.live.bean.UserProfile;
import com.cs.glive.app.live.view.AvatarLayout;
import com.cs.glive.app.live.view.BlankLayout;
import com.cs.glive.app.live.view.MyEquipmentItemView;
import com.cs.glive.app.login.LoginManager;
import com.cs.glive.common.stats.EventTracker;
import com.cs.glive.common.stats.EventTracker.AnalyticsEvent;
import com.cs.glive.dialog.EntranceEffectDialog;
import com.cs.glive.manager.PrivilegeManager;
import com.cs.glive.network.NetworkManager;
import com.cs.glive.network.ResponseCallback;
import com.cs.glive.database.LiveDataStore;
import com.cs.glive.utils.ActionThrottle;
import com.cs.glive.utils.DimenUtils;
import com.cs.glive.utils.ImageLoader;
import com.cs.glive.utils.TimeFormatUtils;
import com.cs.glive.utils.ToastUtils;
import com.cs.glive.view.LoadingView;
import com.cs.glive.view.decoration.GridSpacingDecoration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class MyEquipmentFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, EquipmentAdapter.OnItemClickListener, EquipmentAdapter.OnItemSelectListener, MyEquipmentItemView.ItemActionListener, ResponseCallback {

    private com.cs.glive.view.widget.SwipeRefreshLayout swipeRefresh;
    private ConstraintLayout topLayout;
    private AvatarLayout avatarLayout;
    private ImageView entranceImage;
    private TextView expireText;
    private RecyclerView recyclerView;
    private BlankLayout blankLayout;
    private LoadingView loadingView;

    private EquipmentAdapter adapter;
    /**
     * Backing list handed to the adapter; loadItems clears and refills this same instance instead
     * of replacing it, so the adapter and the position lookups in onUse and onRemove keep reading
     * the current contents.
     */
    private List<PrivilegeItem> items = new ArrayList<>();

    // 1：Avatar挂件，2：进场动画
    private int equipmentType;
    /**
     * One-element array of the item type for this mode, built in onCreate and passed to every
     * fetch.
     */
    PrivilegeItem.ItemType[] equipmentTypes;

    public static MyEquipmentFragment newAvatarInstance() {
        MyEquipmentFragment fragment = new MyEquipmentFragment();

        Bundle bundle = new Bundle();
        bundle.putInt("EQUIPMENT_TYPE", 1);
        fragment.setArguments(bundle);

        return fragment;
    }

    public static MyEquipmentFragment newEntranceInstance() {
        MyEquipmentFragment fragment = new MyEquipmentFragment();

        Bundle bundle = new Bundle();
        bundle.putInt("EQUIPMENT_TYPE", 2);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is not null-checked, so the fragment must be created through
        // newAvatarInstance or newEntranceInstance.
        equipmentType = getArguments().getInt("EQUIPMENT_TYPE");
        if (equipmentType == 1) {
            equipmentTypes = new PrivilegeItem.ItemType[] {PrivilegeItem.ItemType.AVATAR_DECORATION};
        } else {
            equipmentTypes = new PrivilegeItem.ItemType[] {PrivilegeItem.ItemType.ENTRANCE_ANIMATION};
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_equipment, container, false);

        swipeRefresh = view.findViewById(R.id.swipe_refresh_layout);
        swipeRefresh.setOnRefreshListener(this);
        topLayout = view.findViewById(R.id.top_layout);
        avatarLayout = view.findViewById(R.id.avatar_layout);
        entranceImage = view.findViewById(R.id.entrance_image);
        expireText = view.findViewById(R.id.expire_tv);
        recyclerView = view.findViewById(R.id.recycler_view);
        blankLayout = view.findViewById(R.id.blank_layout);
        loadingView = view.findViewById(R.id.loading_view);

        if (equipmentType == 1) {
            avatarLayout.setVisibility(View.VISIBLE);
            // Avatar mode uses three columns and entrance mode two, each with an 8 dp
            // GridSpacingDecoration whose column count matches the layout manager.
            recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
            recyclerView.addItemDecoration(new GridSpacingDecoration(3, DimenUtils.toPx(8.0F), true));
        } else {
            entranceImage.setVisibility(View.VISIBLE);
            recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
            recyclerView.addItemDecoration(new GridSpacingDecoration(2, DimenUtils.toPx(8.0F), true));
        }
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Refetches on every start, so returning to the screen refreshes ownership; the result
        // arrives in onSuccess or onError.
        PrivilegeApi.fetchOwnItems(equipmentTypes, false, this);
    }

    /**
     * Rebuilds the list from PrivilegeManager's sorted items for the current mode, not from the
     * response JSON. An empty or null result shows the blank layout and hides the preview and
     * grid. Otherwise it creates the adapter once and reuses it afterwards, then refreshes the
     * preview only when nothing is selected or the selected item's id is no longer in the list.
     */
    private void loadItems() {
        List<PrivilegeItem> ownItems;
        if (equipmentType == 1) {
            ownItems = PrivilegeManager.getInstance().getSortedItems(PrivilegeItem.ItemType.AVATAR_DECORATION.getType());
        } else {
            ownItems = PrivilegeManager.getInstance().getSortedItems(PrivilegeItem.ItemType.ENTRANCE_ANIMATION.getType());
        }

        items.clear();
        if (ownItems != null && !ownItems.isEmpty()) {
            items.addAll(ownItems);
        }

        if (items.isEmpty()) {
            blankLayout.setVisibility(View.VISIBLE);
            blankLayout.updateBackground(R.drawable.ic_package_empty, R.string.equipment_no_data);
            topLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
        } else {
            if (equipmentType == 1) {
                if (adapter == null) {
                    adapter = new PrivilegeAvatarAdapter(items, this, this, this);
                    recyclerView.setAdapter(adapter);
                } else {
                    adapter.setItems(items);
                }

                // Example: items [A, B], no selection and nothing equipped gives preview A with A
                // selected. On the next refresh A is still present, so the selection and preview
                // stay as they are.
                boolean shouldUpdate = false;
                if (adapter.getSelectedItem() == null) {
                    shouldUpdate = true;
                } else {
                    if (!containsItem(adapter.getSelectedItem())) {
                        shouldUpdate = true;
                    }
                }
                if (shouldUpdate) {
                    PrivilegeItem equippedItem = PrivilegeManager.getInstance().getEquippedItem(PrivilegeItem.ItemType.AVATAR_DECORATION);
                    // With nothing equipped the first item is previewed and selected. With an
                    // equipped item, that item is previewed and the adapter selection is cleared.
                    if (equippedItem == null) {
                        showAvatarItem(items.get(0));
                        adapter.setSelectedItem(items.get(0));
                    } else {
                        showAvatarItem(equippedItem);
                        adapter.setSelectedItem((PrivilegeItem) null);
                    }
                }
            } else {
                if (adapter == null) {
                    adapter = new PrivilegeEffectAdapter(items, this, this, this);
                    recyclerView.setAdapter(adapter);
                } else {
                    adapter.setItems(items);
                }

                boolean shouldUpdate = false;
                if (adapter.getSelectedItem() == null) {
                    shouldUpdate = true;
                } else {
                    if (!containsItem(adapter.getSelectedItem())) {
                        shouldUpdate = true;
                    }
                }
                if (shouldUpdate) {
                    PrivilegeItem equippedItem = PrivilegeManager.getInstance().getEquippedItem(PrivilegeItem.ItemType.ENTRANCE_ANIMATION);
                    if (equippedItem == null) {
                        showEntranceItem(items.get(0));
                        adapter.setSelectedItem(items.get(0));
                    } else {
                        showEntranceItem(equippedItem);
                        adapter.setSelectedItem((PrivilegeItem) null);
                    }
                }
            }

            blankLayout.setVisibility(View.GONE);
            topLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Matches by getId() only, so a refreshed copy of the selected item counts as present even
     * when it is a different object.
     */
    private boolean containsItem(PrivilegeItem privilegeItem) {
        if (!items.isEmpty()) {
            for (PrivilegeItem item : items) {
                if (item.getId().equals(privilegeItem.getId())) {
                    return true;
                }
            }
        }
        return false;
    }

    private void showEntranceItem(PrivilegeItem privilegeItem) {
        if (privilegeItem != null) {
            ImageLoader.loadImage(getContext(), privilegeItem.getImgUrl(), entranceImage);
            showExpireText(privilegeItem);
        }
    }

    private void showAvatarItem(PrivilegeItem privilegeItem) {
        // The preview is drawn by giving the current user's profile a one-entry equipped-items map
        // keyed by the avatar type. When no profile is found, nothing is updated, not even the
        // expiry text.
        UserProfile userProfile = LiveDataStore.getInstance().queryUserInfo(LoginManager.getInstance().getUserId());
        if (userProfile != null && privilegeItem != null) {
            HashMap<String, PrivilegeItem> map = new HashMap<>(1);
            map.put(PrivilegeItem.ItemType.AVATAR_DECORATION.getType(), privilegeItem);
            userProfile.setEquippedItems(map);
            avatarLayout.setData(userProfile);
            showExpireText(privilegeItem);
        }
    }

    /**
     * Checks run in a fixed order. NO_EXPIRE shows the permanent text. A nonzero first-equip time
     * shows the absolute expiry date. Otherwise the text depends on the expire type, and an
     * unknown type gives an empty string.
     */
    private void showExpireText(PrivilegeItem privilegeItem) {
        if (privilegeItem == null) {
            expireText.setVisibility(View.INVISIBLE);
        } else {
            String validPeriod;
            if (privilegeItem.getExpireType().equals("NO_EXPIRE")) {
                validPeriod = getResources().getString(R.string.my_equipment_permanent);
            } else if (privilegeItem.getFirstEquipTime() != 0){
                String time = TimeFormatUtils.formatTimestamp(privilegeItem.getExpireTime(), "yyyy-MM-dd HH:mm:ss");
                validPeriod = getResources().getString(R.string.my_equipment_expired_date, time);
            } else {
                switch (privilegeItem.getExpireType()) {
                    case "EXPIRE_BY_TIME":
                        // Remaining time is expireTime minus synced server time, clamped at 0 so a
                        // passed deadline shows zero, then divided by 1000 to convert milliseconds
                        // to seconds.
                        long differenceTime = Math.max(privilegeItem.getExpireTime() - NetworkManager.getInstance().syncServerTime(), 0);
                        validPeriod = formatValidPeriod(differenceTime / 1000);
                        break;
                    case "EXPIRE_BY_DAYS":
                        validPeriod = getResources().getString(R.string.my_equipment_valid_period, privilegeItem.getExpireDay());
                        break;
                    case "EXPIRE_BY_SECONDS":
                        validPeriod = formatValidPeriod(privilegeItem.getExpireSeconds());
                        break;
                    default:
                        validPeriod = "";
                        break;
                }
            }
            // Parsed as HTML, so the formatted resource strings may carry markup.
            expireText.setText(Html.fromHtml(validPeriod));
            expireText.setVisibility(View.VISIBLE);
        }
    }

    /** 按照倒计时的形式显示剩余的可用时间 */
    private String formatValidPeriod(long diffSeconds) {
        long day;
        long hour;
        long minute;

        if (diffSeconds >= 60) {
            minute = diffSeconds / 60;
            if (minute >= 60) {
                hour = minute / 60;
                if (hour >= 24) {
                    day = hour / 24;
                    return getResources().getString(R.string.my_equipment_valid_period, day);
                } else {
                    return getResources().getString(R.string.my_equipment_valid_period_by_hour, hour);
                }
            } else {
                return getResources().getString(R.string.my_equipment_valid_period_by_minute, minute);
            }
        } else {
            return getResources().getString(R.string.my_equipment_valid_period_by_second, diffSeconds);
        }
    }

    /**
     * Selecting a grid item only previews it; nothing is equipped until onUse.
     */
    @Override
    public void onItemSelected(int position, PrivilegeItem item) {
        // When the throttle refuses, the tap is dropped without any feedback.
        if (!ActionThrottle.getInstance().tryAcquire()) {
            return;
        }
        if (equipmentType == 1) {
            showAvatarItem(item);
        } else {
            showEntranceItem(item);
        }
    }

    @Override
    public void onUse(MyEquipmentItemView itemView) {
        if (!ActionThrottle.getInstance().tryAcquire()) {
            return;
        }
        // getChildAdapterPosition returns -1 when the view has no adapter position. That case, and
        // a stale position beyond the list, is ignored.
        int position = recyclerView.getChildAdapterPosition(itemView);
        if (position != -1 && position < items.size()) {
            PrivilegeItem item = items.get(position);
            // Equips the item on the server. Selection, toast, expiry text and the success
            // analytics event are applied only in onComplete, so a failed request leaves the UI
            // unchanged apart from the failure toast.
            PrivilegeApi.equipItem(item.getUserItemId(), true, equipmentType == 1 ? PrivilegeItem.ItemType.AVATAR_DECORATION : PrivilegeItem.ItemType.ENTRANCE_ANIMATION, new NetworkManager.ErrorCallback() {
                @Override
                public void onComplete() {
                    adapter.setSelectedItem(item);
                    ToastUtils.showToastRes(R.string.equipment_equip_success);
                    showExpireText(item);
                    if (equipmentType == 1) {
                        EventTracker.getCenter().track(new AnalyticsEvent("a000_my_avatar_sucess").setItemId(item.getUserItemId()));
                    } else {
                        EventTracker.getCenter().track(new AnalyticsEvent("a000_my_entryeffect_sucess").setItemId(item.getUserItemId()));
                    }
                }

                @Override
                public void onError(int code, String errMsg) {
                    ToastUtils.showToastRes(R.string.fail);
                    if (equipmentType == 1) {
                        EventTracker.getCenter().track(new AnalyticsEvent("u000_my_avatar_fail").setItemId(item.getUserItemId()).setMessage(code + " " + errMsg));
                    } else {
                        EventTracker.getCenter().track(new AnalyticsEvent("u000_my_entryeffect_fail").setItemId(item.getUserItemId()).setMessage(code + " " + errMsg));
                    }
                }
            });
        }
    }

    @Override
    public void onRemove(MyEquipmentItemView itemView) {
        if (!ActionThrottle.getInstance().tryAcquire()) {
            return;
        }
        int position = recyclerView.getChildAdapterPosition(itemView);
        if (position != -1 && position < items.size()) {
            PrivilegeItem item = items.get(position);
            // Same request with false to unequip. On success the removed item stays selected in
            // the adapter, and unlike onUse no analytics event is sent.
            PrivilegeApi.equipItem(item.getUserItemId(), false, equipmentType == 1 ? PrivilegeItem.ItemType.AVATAR_DECORATION : PrivilegeItem.ItemType.ENTRANCE_ANIMATION, new NetworkManager.ErrorCallback() {
                @Override
                public void onComplete() {
                    adapter.setSelectedItem(item);
                    ToastUtils.showToastRes(R.string.equipment_remove_success);
                    showExpireText(item);
                }

                @Override
                public void onError(int code, String errMsg) {
                    ToastUtils.showToastRes(R.string.fail);
                }
            });
        }
    }

    @Override
    public void onItemClick(View view, int position, PrivilegeItem item) {
        // Only the play icon is handled: it previews the entrance item and opens
        // EntranceEffectDialog through the activity's platform FragmentManager. Other click
        // targets are ignored.
        switch (view.getId()) {
            case R.id.ic_play:
                showEntranceItem(item);
                EntranceEffectDialog.newInstance(getActivity().getFragmentManager(), item.getId());
                EventTracker.getCenter().track(new AnalyticsEvent("c000_my_entryeffect_play"));
                break;
            default:
                break;
        }
    }

    @Override
    public void onRefresh() {
        PrivilegeApi.fetchOwnItems(equipmentTypes, false, this);
    }

    @Override
    public void onSuccess(JSONObject data) {
        // The response can arrive after the fragment is detached. Returning early avoids touching
        // views and resources that getResources would reject then.
        if (!isAdded()) {
            return;
        }
        swipeRefresh.setRefreshing(false);
        loadingView.setVisibility(View.GONE);
        loadItems();
    }

    @Override
    public void onError(int status, String errMsg, Object... args) {
        if (!isAdded()) {
            return;
        }
        // On failure the spinners are cleared but the list keeps its previous contents.
        swipeRefresh.setRefreshing(false);
        loadingView.setVisibility(View.GONE);
    }
}
