/*
 * Builds a popup menu from a list of text items, each with an optional icon and text color, shown
 * as a drop-down near an anchor view. The constructor inflates a list, sizes the window width from
 * the widest item text, and makes the window focusable and dismissable by outside touches.
 * showAligned turns a horizontal and a vertical gravity into x and y offsets and passes them to
 * toggleDropDown. toggleDropDown shows the popup, or dismisses it if it is already visible. Item
 * clicks reach the listener given to setItemClickListener.
 */
package com.cs.glive.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cs.glive.R;
import com.gau.go.gostaticsdk.utils.ScreenUtil;

import java.util.List;

public class MenuPopWindow extends PopupWindow {
    private ListView listView;
    private MenuAdapter adapter;
    private ImageView indicator;

    public MenuPopWindow(Activity activity, List<MenuItem> menu) {
        View contentView = ((LayoutInflater) activity.getSystemService(activity.LAYOUT_INFLATER_SERVICE)).inflate(R
                .layout.menu_popup_window,null);
        listView = (ListView)contentView.findViewById(R.id.lv_toptitle_menu);
        adapter = new MenuAdapter(activity,menu);
        listView.setAdapter(adapter);
        indicator = (ImageView) contentView.findViewById(R.id.img_menu_indicator);
        setContentView(contentView);

        // Measures each item's text at a 15dp text size so the window can fit the widest label.
        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(ScreenUtil.dip2px(15));
        float maxWidth = 0;
        for (MenuItem item : menu) {
            float width = textPaint.measureText(item.getText());
            if (maxWidth > width) {
                continue;
            }
            maxWidth = width;
        }
        // The width is the widest text plus 70dp, with a floor of 130dp. For example, a widest
        // label of 50dp gives 120dp, so 130dp is used, while a label of 80dp gives 150dp.
        final float width = maxWidth + ScreenUtil.dip2px(70);
        if (width < ScreenUtil.dip2px(130)) {
            setWidth(ScreenUtil.dip2px(130));
        } else {
            setWidth((int) width);
        }

        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);

        setFocusable(true);
        setOutsideTouchable(true);
        update();
        // A non-null, here fully transparent, background lets a PopupWindow respond to outside
        // touches on older platform versions.
        setBackgroundDrawable(new ColorDrawable(0x00000000));
    }

    public void setItemClickListener(AdapterView.OnItemClickListener listener) {
        listView.setOnItemClickListener(listener);
        // The transparent selector removes the list's default press highlight.
        listView.setSelector(R.color.transparent);
    }

    public void showAligned(View anchorView, GravityOrientation horizontalGravity, int offsetX, GravityOrientation
            verticalGravity, int offsetY) {
        // Horizontal gravities other than ALIGN_RIGHT and CENTER_HORIZON leave x at 0, so the
        // popup's left edge matches the anchor's.
        int x = 0;
        switch (horizontalGravity) {
            case ALIGN_RIGHT:
                // Lines up the right edges: a 48px anchor with a 130px popup gives x = -82 before
                // offsetX is added.
                x = anchorView.getWidth() - getWidth() + offsetX;
                break;
            case CENTER_HORIZON:
                // Centers the popup on the anchor: the same 48px anchor and 130px popup give x =
                // -41.
                x = (anchorView.getWidth() - getWidth()) / 2 + offsetX;
                break;
        }

        // The offset is measured from the anchor's bottom edge, where showAsDropDown places the
        // popup; BELOW and any other value keep y at 0.
        int y = 0;
        switch (verticalGravity) {
            case ABOVE:
                // Shifts by the menu's measured height minus the anchor height. For example, 200px
                // of content with a 40px anchor gives 160 plus offsetY.
                y = (getContentHeight() - anchorView.getHeight()) + offsetY;
                break;
            case TOP:
                // Moving up by the anchor height puts the popup's top at the anchor's top edge.
                y = -anchorView.getHeight() + offsetY;
                break;
        }
        toggleDropDown(anchorView, x, y);
    }

    /**
     * Calling this while the popup is showing dismisses it instead, so repeated calls toggle it.
     */
    public void toggleDropDown(View anchorView, int x, int y) {
        if (!isShowing()) {
            showAsDropDown(anchorView, x, y);
        } else {
            dismiss();
        }
    }

    private int getContentHeight() {
        // Measure specs of 0 mean UNSPECIFIED, so the content reports its natural height even
        // before the window is shown.
        getContentView().measure(0, 0);
        return getContentView().getMeasuredHeight();
    }

    private class MenuAdapter extends BaseAdapter {
        private List<MenuItem> items;
        private LayoutInflater inflater;

        MenuAdapter(Context context, List<MenuItem> items) {
            inflater = LayoutInflater.from(context);
            this.items = items;
        }

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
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
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.menu_popup_window_item, parent, false);
                holder = new ViewHolder();
                holder.title = (TextView)convertView.findViewById(R.id.tv_menu_item);
                holder.icon = (ImageView)convertView.findViewById(R.id.img_menu_item);
                convertView.setTag(holder);
            }
            holder = (ViewHolder)convertView.getTag();
            MenuItem item = items.get(position);
            holder.title.setText(item.getText());
            // A text color or icon of 0 counts as unset. The text color is a color resource id,
            // resolved through the parent's context.
            if (item.getTextColor() > 0) {
                holder.title.setTextColor(ContextCompat.getColor(parent.getContext(), item.getTextColor()));
            }
            if (item.getIconRes() > 0) {
                holder.icon.setVisibility(View.VISIBLE);
                holder.icon.setBackgroundResource(item.getIconRes());
            } else {
                holder.icon.setVisibility(View.GONE);
            }
            return convertView;
        }

        class ViewHolder {
            ImageView icon;
            TextView title;
        }
    }

    /**
     * Only the text is set through the constructor; the icon and text color stay 0, which the
     * adapter treats as none.
     */
    public static class MenuItem {
        private String text;
        private int iconRes;
        private int textColor;

        public MenuItem(String text) {
            this.text = text;
        }

        public int getIconRes() {
            return iconRes;
        }

        public String getText() {
            return text;
        }

        public int getTextColor() {
            return textColor;
        }
    }

    public enum GravityOrientation {
        ABOVE, TOP, BELOW, CENTER_HORIZON, ALIGN_RIGHT
    }
}
