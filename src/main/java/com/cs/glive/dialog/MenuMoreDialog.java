/*
 * Grid menu of actions in a dialog fragment, anchored to the end edge and full height when
 * isValidState() is true, otherwise at the bottom and full width. Callers add extra items with
 * insertItem and open the menu with showMenu, which stores the menu type and listener before
 * showing. After init, configureGrid rebuilds the item list from the inserted items plus entries
 * chosen by orientation and menu type, picks the column count and attaches MenuAdapter. Tapping a
 * cell fires the base dismiss listener once, dismisses, then reports the item's id to the
 * listener; a tap on the content outside the cells only dismisses.
 */
package com.cs.glive.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.FragmentManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.cs.glive.R;
import com.cs.glive.dialog.base.BaseDialogFragment;
import com.cs.glive.utils.SystemHelper;
import com.gau.go.gostaticsdk.util.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

public class MenuMoreDialog extends BaseDialogFragment implements View.OnClickListener {

    private Activity activity;
    private MenuAdapter adapter;
    private GridView menuGrid;
    private List<MenuItem> menuItems;
    /**
     * Filled by insertItem; copied to the head of the list each time buildItemList runs.
     */
    private List<MenuItem> baseItems = new ArrayList<>();
    private MenuItemClickListener itemClickListener;
    /**
     * Set by showMenu; addTypeSpecificItems adds items only for 0 and 2, so in portrait any other
     * value leaves only the inserted items.
     */
    private int menuType;
    private int columnCount;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        activity = getActivity();
        return createDialog(R.layout.dialog_fragment_menu_more, new DialogConfig()
                .setTheme(isValidState() ? R.style.CustomMenuDialog_Landscape : R.style.CustomMenuDialog)
                .setCancelOnTouchOutside(true)
                .setGravity(isValidState() ? Gravity.END : Gravity.BOTTOM)
                .setWidth(isValidState() ? ViewGroup.LayoutParams.WRAP_CONTENT : ViewGroup.LayoutParams.MATCH_PARENT)
                .setHeight(isValidState() ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT)
        );
    }

    /**
     * Listener and type are stored before show because onAfterInit reads the type when it builds
     * the grid.
     */
    public void showMenu(int menuType, MenuItemClickListener itemClickListener, FragmentManager fm) {
        this.itemClickListener = itemClickListener;
        this.menuType = menuType;
        show(fm, "MenuMoreDialogFragment");

    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void setupViews() {
        menuGrid = (GridView) findView(R.id.gv_menu_more);

    }

    @Override
    public void onAfterInit() {
        super.onAfterInit();
        configureGrid();
    }

    /**
     * With isValidState() true, columns are the item count divided by four rounded up, with at
     * least two: 6 items give 2 columns 180 dp wide, 9 give 3 columns 270 dp wide. Otherwise the
     * grid always has 4 columns and the initial 2 is not used.
     */
    private void configureGrid() {
        buildItemList();
        int itemCount = 2;

        if (isValidState()) {
            // One column per four items, at least two columns
            itemCount = menuItems.size();
            // Ceiling division by four: 8 items give 2, 5 items give 1 plus 1.
            if (itemCount % 4 == 0) {
                itemCount /= 4;
            } else {
                itemCount /= 4;
                itemCount++;
            }
            if (itemCount <= 2) {
                itemCount = 2;
            }
            // Each column is given 90 dp, so the grid width grows with the column count.
            menuGrid.getLayoutParams().width = ScreenUtil.dp2px(90.0F) * itemCount;
        }

        columnCount = isValidState() ? itemCount : 4;
        adapter = new MenuAdapter(getActivity(), menuItems);

        menuGrid.setNumColumns(columnCount);
        menuGrid.setAdapter(adapter);
    }

    @Override
    public void onAfterShow() {
        super.onAfterShow();
        // Clicks on the cells are handled by the adapter's listener; this one catches taps on the
        // surrounding content.
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * The branch uses SystemHelper.isLandscape(activity), not isValidState(); in landscape the
     * same four items are added whatever the menu type.
     */
    public void buildItemList() {
        menuItems = new ArrayList<>();
        menuItems.addAll(baseItems);
        if (SystemHelper.isLandscape(activity)) {
            menuItems.add(new MenuItem(1, activity.getString(R.string.live_sticker), R.color.white, R.drawable.ic_broadcast_sticker));
            // The beauty item is added only on API 19 and later, so older devices get three items
            // here.
            if (Build.VERSION.SDK_INT > 18) {
                menuItems.add(new MenuItem(2, activity.getString(R.string.beauty_beauty_tips), R.color.white, R.drawable.ic_live_beauty));
            }
            menuItems.add(new MenuItem(6, activity.getString(R.string.beauty_light_tips), R.color.white, R.drawable.ic_broadcast_light));
            menuItems.add(new MenuItem(3, activity.getString(R.string.camera_reversal), R.color.white, R.drawable.ic_live_switch));
        } else {
            addTypeSpecificItems();
        }
    }

    private void addTypeSpecificItems() {
        // Type 0 adds sticker, beauty, light, camera and chat; type 2 adds chat, beauty, camera
        // and light with no sticker.
        switch (menuType) {
            case 0:
                menuItems.add(new MenuItem(1, activity.getString(R.string.live_sticker), R.color.white, R.drawable.ic_broadcast_sticker));
                if (Build.VERSION.SDK_INT > 18) {
                    menuItems.add(new MenuItem(2, activity.getString(R.string.beauty_beauty_tips), R.color.white, R.drawable.ic_live_beauty));
                }
                menuItems.add(new MenuItem(6, activity.getString(R.string.beauty_light_tips), R.color.white, R.drawable.ic_broadcast_light));
                menuItems.add(new MenuItem(3, activity.getString(R.string.camera_reversal), R.color.white, R.drawable.ic_live_switch));
                menuItems.add(new MenuItem(5, activity.getString(R.string.chat), R.color.white, R.drawable.ic_live_message));
                break;
            case 2:
                menuItems.add(new MenuItem(5, activity.getString(R.string.chat), R.color.white, R.drawable.ic_live_message));
                if (Build.VERSION.SDK_INT > 18) {
                    menuItems.add(new MenuItem(2, activity.getString(R.string.beauty_beauty_tips), R.color.white, R.drawable.ic_live_beauty));
                }
                menuItems.add(new MenuItem(3, activity.getString(R.string.camera_reversal), R.color.white, R.drawable.ic_live_switch));
                menuItems.add(new MenuItem(6, activity.getString(R.string.beauty_light_tips), R.color.white, R.drawable.ic_broadcast_light));
                break;
        }
    }

    /**
     * An index below the current size inserts there and shifts later items; any other index puts
     * the item first, so index 5 on a two-item list lands at position 0. Items take effect only
     * when buildItemList runs again.
     */
    public void insertItem(int index, MenuItem item) {
        if (baseItems == null || item == null) {
            return;
        }

        if (baseItems.size() > index) {
            baseItems.add(index, item);
        } else {
            baseItems.add(0, item);
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
        }
    }

    /**
     * The id is what the click listener receives to tell actions apart.
     */
    public static class MenuItem {
        private int id;
        private int iconRes;
        private String title;
        private int textColor;

        public MenuItem(int id, String title, int textColor, int iconRes) {
            this.id = id;
            this.title = title;
            this.textColor = textColor;
            this.iconRes = iconRes;
        }

        public int getId() {
            return id;
        }

        public int getIconRes() {
            return iconRes;
        }

        public void setIconRes(int iconRes) {
            this.iconRes = iconRes;
        }

        public String getTitle() {
            return title;
        }

    }

    public interface MenuItemClickListener {
        void onItemClick(int id, View v, MenuItem item);
    }

    /**
     * Wraps the list built by buildItemList; getItemId uses the position as the id.
     */
    private class MenuAdapter extends BaseAdapter {
        private Context context;
        private LayoutInflater inflater;
        private List<MenuItem> items;

        public MenuAdapter(Context context, List<MenuItem> items) {
            this.context = context;
            inflater = LayoutInflater.from(this.context);
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = null;
            ViewHolder holder;
            // A new row is inflated only when there is no recycled view; recycled rows reuse the
            // holder stored in the tag.
            if (convertView == null) {
                holder = new ViewHolder();
                view = inflater.inflate(R.layout.item_menu_more,
                        null);

                holder.icon = (ImageView) view.findViewById(R.id.iv_menu_more);
                holder.label = (TextView) view.findViewById(R.id.tv_menu_more);

                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }

            MenuItem item = items.get(position);
            if (item != null) {
                holder.label.setText(item.getTitle());
                holder.icon.setImageResource(item.getIconRes());
            }
            // The listener is set again on every bind, so a recycled row reports its current
            // position.
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(final View v) {
                    // The base dismiss listener is cleared after its first call, so it fires once
                    // even if cells are tapped again.
                    if (dismissListener != null) {
                        dismissListener.onDismissed(null, "MenuMoreDialogFragment");
                        dismissListener = null;
                    }
                    dismiss();
                    // The item is reported after dismiss() is called, looked up again by the bound
                    // position.
                    if (itemClickListener != null)
                        itemClickListener.onItemClick(((MenuItem) items.get(position)).getId(), v, (MenuItem) items.get(position));
                }
            });

            return view;
        }

        private class ViewHolder {
            private ImageView icon;
            private TextView label;
        }
    }

}
