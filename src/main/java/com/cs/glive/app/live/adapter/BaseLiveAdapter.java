/*
 * Base for RecyclerView lists whose rows are ListItem entries, each carrying a view type, text, an
 * optional group and a payload. Subclasses get the first chance both to create a holder for a view
 * type and to bind a row. Whatever they decline falls back to built-in rows for a title, a loading
 * indicator and a no-more-data marker. Binding the loading row resets it and asks the
 * OnLoadListener for more, so a loading item at the end of the list drives paging. Static
 * factories build the built-in items.
 */
package com.cs.glive.app.live.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cs.glive.app.live.holder.LoadingHolder;
import com.cs.glive.app.live.holder.PlaceholderHolder;
import com.cs.glive.app.live.holder.TitleHolder;

import java.util.List;

public abstract class BaseLiveAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Backing rows. An index in this list is the adapter position.
     */
    protected List<ListItem> items;
    private OnLoadListener loadListener;

    public interface OnLoadListener {
        void onLoadMore(int i);
    }

    public static class ListItem {
        private Object data;
        /**
         * Tab group of the item, -1 when the three-argument constructor is used.
         */
        private int group;
        private String text;
        private int type;

        public ListItem(int itemType, String itemText, Object itemData) {
            this(itemType, itemText, -1, itemData);
        }

        public ListItem(int itemType, String itemText, int tabGroup, Object itemData) {
            this.type = itemType;
            this.text = itemText;
            this.data = itemData;
            this.group = tabGroup;
        }

        public Object getData() {
            return this.data;
        }

        public String getText() {
            return this.text;
        }

        public int getType() {
            return this.type;
        }

        public int getGroup() {
            return this.group;
        }
    }

    /**
     * Returns null to let the built-in types handle viewType.
     */
    public abstract RecyclerView.ViewHolder createItemViewHolder(ViewGroup viewGroup, int i);

    /**
     * Hook called after a built-in title row's text is set, so subclasses can restyle the title
     * view.
     */
    public void onBindTitle(TextView title) {
    }

    /**
     * Returns true when the subclass has bound the row itself. False lets the built-in title and
     * loading handling run.
     */
    public abstract boolean bindItem(RecyclerView.ViewHolder uVar, ListItem listItem, int i);

    public void setLoadListener(OnLoadListener loadListener) {
        this.loadListener = loadListener;
    }

    public OnLoadListener getLoadListener() {
        return this.loadListener;
    }

    /**
     * The first call keeps the given list itself. Later calls clear that same list and copy the
     * new items into it, so the adapter changes the first list passed from then on. No change
     * notification is sent.
     */
    public void setItems(List<ListItem> items) {
        if (this.items == null) {
            this.items = items;
        } else {
            this.items.clear();
            this.items.addAll(items);
        }
    }

    // Built-in view types: 1001 title, 1002 loading, 1003 no more data
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // A subclass holder wins even for the built-in type numbers. An unknown type with no
        // subclass holder yields null.
        RecyclerView.ViewHolder result = createItemViewHolder(parent, viewType);
        if (result != null) {
            return result;
        }
        if (viewType == 1002) {
            return new LoadingHolder(LayoutInflater.from(parent.getContext()).inflate(com.cs.glive.R.layout.item_loading, parent, false));
        }
        if (viewType == 1003) {
            return new PlaceholderHolder(LayoutInflater.from(parent.getContext()).inflate(com.cs.glive.R.layout.item_no_more, parent, false));
        }
        if (viewType == 1001) {
            return new TitleHolder(LayoutInflater.from(parent.getContext()).inflate(com.cs.glive.R.layout.discover_item_title, parent, false));
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ListItem item = null;
        // A position past the end of the list leaves item null and skips binding entirely.
        if (!(this.items == null || this.items.size() <= position)) {
            item = (ListItem) this.items.get(position);
        }
        if (item != null && !bindItem(holder, item, position)) {
            if (holder instanceof TitleHolder) {
                TitleHolder holder2 = (TitleHolder) holder;
                holder2.titleView.setText(item.text);
                onBindTitle(holder2.titleView);
            } else if (holder instanceof LoadingHolder) {
                ((LoadingHolder) holder).resetLoading();
                // Runs on every bind of the loading row, so the listener can be called again
                // whenever that row is rebound.
                if (this.loadListener != null) {
                    this.loadListener.onLoadMore(0);
                }
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // -1 marks a position with no item.
        if (this.items == null || position >= this.items.size()) {
            return -1;
        }
        return ((ListItem) this.items.get(position)).type;
    }

    public boolean isLoadingItem(int position) {
        if (getItemViewType(position) == 1002) {
            return true;
        }
        return false;
    }

    @Override
    public int getItemCount() {
        return this.items != null ? this.items.size() : 0;
    }

    public boolean isEmpty() {
        return this.items == null || this.items.isEmpty();
    }

    public static ListItem createTitleItem(String title) {
        return new ListItem(1001, title, null);
    }

    /**
     * Data rows carry empty text and group -1.
     */
    public static ListItem createItem(int type, Object data) {
        return new ListItem(type, "", data);
    }

    public static ListItem createLoadingItem() {
        return new ListItem(1002, "", null);
    }

    public static ListItem createNoMoreItem() {
        return new ListItem(1003, "", null);
    }
}
