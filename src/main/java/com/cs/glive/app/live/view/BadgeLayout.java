/*
 * Shows the user's badges of one kind in a three-column grid and lets the user wear or remove one.
 * setupBadges picks the kind, binds a BadgeAdapter to the shared badges list and requests the
 * user's items. onSuccess or onError then rebuilds that list from PrivilegeManager and switches
 * the blank layout. Tapping a cell opens a detail dialog after a short delay; its button calls
 * PrivilegeApi.equipItem and updates the checked state of cells when the call completes. The
 * adapter holds the same list object as the layout, so changes to badges appear once setShowFooter
 * triggers notifyDataSetChanged.
 */
package com.cs.glive.app.live.view;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.content.ContextCompat;
import com.cs.glive.view.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cs.glive.LiveApplication;
import com.cs.glive.R;
import com.cs.glive.api.PrivilegeApi;
import com.cs.glive.app.guardianteam.view.FansBadgeLargeView;
import com.cs.glive.app.live.bean.FansBadgeItem;
import com.cs.glive.app.live.bean.PrivilegeItem;
import com.cs.glive.app.live.holder.LoadingHolder;
import com.cs.glive.common.level.UserProfile;
import com.cs.glive.common.stats.EventTracker;
import com.cs.glive.manager.PrivilegeManager;
import com.cs.glive.network.NetworkManager;
import com.cs.glive.network.ResponseCallback;
import com.cs.glive.utils.ActionThrottle;
import com.cs.glive.utils.ImageLoader;
import com.cs.glive.utils.ToastUtils;
import com.cs.glive.view.BadgeItemView;
import com.cs.glive.view.decoration.GridSpacingDecoration;
import com.cs.glive.view.dialog.ActivityDialog;
import com.gau.go.gostaticsdk.util.ScreenUtil;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

import org.json.JSONObject;

public class BadgeLayout extends RelativeLayout implements SwipeRefreshLayout.OnRefreshListener, ResponseCallback {
    private RecyclerView recycler;
    private BadgeAdapter adapter;
    private com.cs.glive.view.LoadingView loadingView;
    private BlankLayout blankLayout;
    private com.cs.glive.view.widget.SwipeRefreshLayout swipeRefresh;
    /**
     * Shared with BadgeAdapter by reference; onSuccess and onError change it in place rather than
     * replacing it, which is what keeps the adapter in step.
     */
    private List<PrivilegeItem> badges = new ArrayList<>();
    protected Activity activity;
    /**
     * Chosen by setupBadges and reused by every request, by the blank-state switch and by the
     * equip calls in the dialog.
     */
    private PrivilegeItem.ItemType badgeType;

    public BadgeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        recycler = findViewById(R.id.recycleview);
        recycler.setLayoutManager(new GridLayoutManager(getContext(), 3));
        // The 3 given to GridSpacingDecoration matches the grid's span count set on the line
        // above.
        recycler.addItemDecoration(new GridSpacingDecoration(3, ScreenUtil.dpToPx(8.0F), true));
        recycler.setHasFixedSize(true);
        swipeRefresh = (com.cs.glive.view.widget.SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout_list);
        swipeRefresh.setOnRefreshListener(this);
        // Pull-to-refresh stays off until the first response arrives; onSuccess and onError turn
        // it on when they dismiss the loading view.
        swipeRefresh.setEnabled(false);
        blankLayout = findViewById(R.id.blank_layout);
        loadingView = findViewById(R.id.loading_view);
    }

    /**
     * Maps 1, 2 and 3 to the fans, activity and noble badge kinds; any other value leaves
     * badgeType unchanged. It uses recycler, so it must run after onFinishInflate, and it starts
     * the first request right away.
     */
    public void setupBadges(int type, Activity activity) {
        switch (type) {
            case 1:
                badgeType = PrivilegeItem.ItemType.FANS_BADGE;
                break;
            case 2:
                badgeType = PrivilegeItem.ItemType.ACTIVITY_BADGE;
                break;
            case 3:
                badgeType = PrivilegeItem.ItemType.NOBLE_BADGE;
                break;
        }
        this.activity = activity;
        adapter = new BadgeAdapter(this.activity, badges);
        recycler.setAdapter(adapter);
        requestBadges();
    }

    private void requestBadges() {
        // Asks for a single item type; onSuccess ignores the JSON it receives and reads the result
        // from PrivilegeManager instead.
        PrivilegeApi.fetchOwnItems(new PrivilegeItem.ItemType[]{badgeType}, false, this);
    }

    @Override
    public void onRefresh() {
        // Shows the spinner itself before repeating the request; whichever callback answers hides
        // it again.
        swipeRefresh.setRefreshing(true);
        this.requestBadges();
    }

    @Override
    public void onSuccess(JSONObject data) {
        // loadingView is non-null only until the first response, so this block runs once: it calls
        // initPaint, drops the reference and enables pull-to-refresh.
        if (loadingView != null) {
            loadingView.initPaint();
            loadingView = null;
            swipeRefresh.setEnabled(true);
        }
        swipeRefresh.setRefreshing(false);
        PrivilegeManager privilegeManager = PrivilegeManager.getInstance();
        List<PrivilegeItem> items = privilegeManager.getItemsOfType(badgeType);
        // A null list leaves badges untouched, so the previous contents stay on screen.
        if (items != null) {
            badges.clear();
            // clear old data
            List<PrivilegeItem> unEquipItems = new ArrayList<>();
            // Collects the items whose isOwnedIn check fails, in the order getItemsOfType returns
            // them.
            for (PrivilegeItem item : items) {
                if (!privilegeManager.isOwnedIn(item, badgeType.getType())) {
                    unEquipItems.add(item);
                }
            }
            List<PrivilegeItem> equipItems = new ArrayList<>();
            // add owned item
            LinkedHashSet<String> ownedIds = privilegeManager.getOwnedIds(badgeType.getType());
            if (ownedIds != null) {
                for (String id : ownedIds) {
                    PrivilegeItem item = privilegeManager.getItem(badgeType.getType(), id);
                    if (item != null) {
                        equipItems.add(item);
                    }
                }
            }
            badges.addAll(equipItems);
            badges.addAll(unEquipItems);
        }
        // Besides hiding the footer, this call is what makes the adapter redraw the rebuilt list,
        // through notifyDataSetChanged.
        adapter.setShowFooter(false);
        if (badges != null && badges.size() != 0) {
            blankLayout.setVisibility(View.INVISIBLE);
        } else {
            blankLayout.setVisibility(View.VISIBLE);
            // Each badge kind gets its own empty picture; the noble kind also uses its own message
            // instead of the generic no-data text.
            switch (badgeType) {
                case FANS_BADGE:
                    blankLayout.updateBackground(R.drawable.img_staytuned_fan, R.string.no_data);
                    break;
                case ACTIVITY_BADGE:
                    blankLayout.updateBackground(R.drawable.img_blank_norecord, R.string.no_data);
                    break;
                case NOBLE_BADGE:
                    blankLayout.updateBackground(R.drawable.img_staytuned_noble, R.string.mine_badge_stay_turned);
                    break;
            }
        }
    }

    @Override
    public void onError(int paramInt, final String errorMsg, final Object... argArrayOfObject) {
        if (loadingView != null) {
            loadingView.initPaint();
            loadingView = null;
            swipeRefresh.setEnabled(true);
        }
        swipeRefresh.setRefreshing(false);
        // Empties the grid behind the network-error blank layout; setShowFooter on the next line
        // redraws it.
        badges.clear();
        adapter.setShowFooter(false);
        //show network error blank layout
        blankLayout.setVisibility(View.VISIBLE);
        blankLayout.updateBackground(R.drawable.img_blank_nonetwork, R.string.tip_not_network);
    }

    /**
     * Each bound cell gets a click handler that opens the detail dialog. equippedPosition tracks
     * the worn cell so that wearing another badge can uncheck the old one.
     */
    private class BadgeAdapter extends RecyclerView.Adapter {

        private Context context;
        private List items;
        private int equippedPosition;//一次只能佩戴一个,对应的下标

        BadgeAdapter(Context context, List items) {
            this.context = context;
            this.items = items;
        }

        @Override
        public int getItemViewType(int position) {
            // Position items.size() exists only when hasFooter adds a row to getItemCount; it is
            // reported as type -1 for the loading footer.
            if (position == items.size()) {
                return -1;
            } else {
                return 0;
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // loadMore view
            if (viewType == -1) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_loading, parent, false);
                view.setBackgroundColor(ContextCompat.getColor(parent.getContext(), R.color.colorBackground));
                return new LoadingHolder(view);
            }

            // Every other type gets a fresh BadgeItemView built from the adapter's context.
            return new BadgeViewHolder(new BadgeItemView(context));
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            if (holder instanceof BadgeViewHolder) {
                // item and position are captured as finals by the click, dialog and network
                // callbacks below, so they keep the values from this bind.
                final PrivilegeItem item = (PrivilegeItem) items.get(position);
                BadgeViewHolder viewHolder = (BadgeViewHolder) holder;
                viewHolder.badgeView.setData(item);
                // The equipped cell is recorded as it is bound, so only cells bound so far can set
                // equippedPosition.
                if (item.isEquip()) {
                    equippedPosition = position;
                }

                viewHolder.container.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A tap goes ahead only when ActionThrottle grants it; the same gate
                        // guards the remove button below.
                        if (!ActionThrottle.getInstance().tryAcquire()) {
                            return;
                        }
                        // The dialog is built 250 ms later on the recycler's handler, so it reads
                        // the item's owned and equipped state at that moment, not at bind time.
                        recycler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ActivityDialog.Builder builder = new ActivityDialog.Builder(BadgeLayout.this.getContext());
                                View layout = LayoutInflater.from(BadgeLayout.this.getContext()).inflate(R.layout.dialog_badge_detail, recycler, false);
                                final boolean owned = item.isOwned();
                                TextView buttonView = layout.findViewById(R.id.button);
                                TextView tvName = layout.findViewById(R.id.tv_badge_name);
                                tvName.setText(item.getName());
                                TextView tvDesc = layout.findViewById(R.id.tv_badge_des);
                                tvDesc.setText(item.getDescription());
                                TextView tvTime = layout.findViewById(R.id.tv_badge_time);
                                tvTime.setText(item.getExpireTime(BadgeLayout.this.getContext()));
                                ImageView titleView = layout.findViewById(R.id.img_title);
                                ImageLoader.loadImage(BadgeLayout.this.getContext(), item.getImgUrl(), titleView);

                                // Fans badges replace the generic content: the badge name, a
                                // description formatted with the anchor's name, and a large badge
                                // view drawn 130 dp wide while the title image is hidden.
                                if (item instanceof FansBadgeItem) {
                                    FansBadgeItem fansItem = (FansBadgeItem) item;
                                    FansBadgeLargeView view = layout.findViewById(R.id.fans_badge);
                                    tvName.setText(fansItem.getBadgeName());
                                    tvDesc.setText(String.format(LiveApplication.getInstance().getString(R.string.guardian_team_user_fans_badge), fansItem.getAnchorName()));
                                    view.setVisibility(View.VISIBLE);
                                    titleView.setVisibility(View.GONE);
                                    view.setBadgeData(fansItem.getBadgeName(), fansItem.getLevel(), ScreenUtil.dpToPx(130.0F));
                                }
                                // Three button modes follow: equipped items offer removal, owned
                                // items offer wearing, and all others get a greyed button.
                                if (item.isEquip()) {
                                    buttonView.setText(BadgeLayout.this.getResources().getString(R.string.mine_badge_remove));
                                    builder.setPositiveButton(buttonView, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            if (!ActionThrottle.getInstance().tryAcquire()) {
                                                return;
                                            }
                                            EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("c000_nobel_remove").setTarget(item.getId()));
                                            PrivilegeApi.equipItem(item.getUserItemId(), false, badgeType, new NetworkManager.ErrorCallback() {
                                                @Override
                                                public void onComplete() {
                                                    // -1 marks that nothing is worn, and the tapped cell
                                                    // is unchecked in place without a rebind.
                                                    equippedPosition = -1;
                                                    ((BadgeViewHolder) holder).badgeView.setCheck(false);
                                                    ToastUtils.showToastRes(R.string.mine_badge_remove_success);
                                                    EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("a000_nobel_remove_success").setTarget(item.getId()));
                                                }

                                                @Override
                                                public void onError(int paramInt, String paramString) {
                                                    ToastUtils.showToastRes(R.string.fail);
                                                    EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("u000_nobel_remove_failed").setTarget(item.getId()).setRemark(paramString));
                                                }
                                            });
                                        }
                                    });

                                } else if (owned) {
                                    builder.setPositiveButton(buttonView, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("c000_nobel_wear").setTarget(item.getId()));
                                            PrivilegeApi.equipItem(item.getUserItemId(), true, badgeType, new NetworkManager.ErrorCallback() {
                                                @Override
                                                public void onComplete() {
                                                    // The previously equipped row loses its check first.
                                                    // If a holder comes back for equippedPosition, it is
                                                    // unchecked directly; otherwise notifyItemChanged is
                                                    // called with that position.
                                                    BadgeViewHolder holderOld = (BadgeViewHolder) recycler.findViewHolderForAdapterPosition(equippedPosition);
                                                    if (holderOld != null) {
                                                        holderOld.badgeView.setCheck(false);
                                                    } else {
                                                        BadgeAdapter.this.notifyItemChanged(equippedPosition);
                                                    }
                                                    // The newly worn cell becomes equippedPosition, and
                                                    // its holder is checked directly.
                                                    equippedPosition = position;
                                                    ((BadgeViewHolder) holder).badgeView.setCheck(true);
                                                    ToastUtils.showToastRes(R.string.mine_badge_wear_success);
                                                    EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("a000_nobel_wear_success").setTarget(item.getId()));
                                                    // Fans badges also log a second success event, keyed
                                                    // by the user id instead of the item id.
                                                    if (item instanceof FansBadgeItem) {
                                                        EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("a000_info_mymedal_fansmedal_sucess").setTarget(UserProfile.getInstance().getUserId()));
                                                    }
                                                }

                                                @Override
                                                public void onError(int paramInt, String paramString) {
                                                    ToastUtils.showToastRes(R.string.fail);
                                                    EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("u000_nobel_wear_failed").setTarget(item.getId()).setRemark(paramString));
                                                }
                                            });
                                        }
                                    });
                                } else {
                                    // Items the user does not own get a plain click listener
                                    // instead of a positive-button handler, so tapping the button
                                    // only records an event.
                                    buttonView.setText(BadgeLayout.this.getResources().getString(R.string.mine_badge_not_obtained));
                                    buttonView.setBackgroundResource(R.drawable.btn_dialog_unfocus);
                                    buttonView.setOnClickListener(new OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("c000_nobel_nogain").setTarget(item.getId()));
                                        }
                                    });
                                }
                                // The filled layout becomes the dialog body; the click event is
                                // logged only after the dialog is shown.
                                builder.setContent(layout);
                                builder.create().show();

                                EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("c000_nobel_click").setTarget(item.getId()));
                            }
                        }, 250);
                    }
                });
            }

        }

        @Override
        public int getItemCount() {
            // Adds one row for the loading footer when hasFooter is set.
            return hasFooter ? items.size() + 1 : items.size();
        }

        private boolean hasFooter;

        /**
         * This is the adapter's only redraw trigger, which is why BadgeLayout calls it after every
         * change to the list.
         */
        public void setShowFooter(boolean showFooter) {
            hasFooter = showFooter;
            notifyDataSetChanged();
        }
    }

    private class BadgeViewHolder extends RecyclerView.ViewHolder {
        BadgeItemView badgeView;
        View container;

        BadgeViewHolder(BadgeItemView itemView) {
            super(itemView);
            badgeView = itemView;
            // Clicks are taken on the item view's clickView rather than on the whole cell.
            container = itemView.clickView;
        }
    }
}
