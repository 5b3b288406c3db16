/*
 * Provides the shared list logic for equipment item grids. It holds the PrivilegeItem list and one
 * selected item, inflates each row from a layout resource as a MyEquipmentItemView, and leaves
 * holder creation and binding to subclasses. A tap on a row comes back to this adapter, which
 * finds the row's position through the attached RecyclerView, marks that item selected, then tells
 * the select listener. A second button wired through setItemClick does the same for the click
 * listener. Each selection change rebinds every row, so subclasses can redraw the selected state.
 */
package com.cs.glive.app.live.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cs.glive.app.live.bean.PrivilegeItem;
import com.cs.glive.app.live.view.MyEquipmentItemView;

import java.util.List;

public abstract class EquipmentAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter
        implements View.OnClickListener {

    private List<PrivilegeItem> items;
    /**
     * Subclasses compare this by id when binding. It is set before either listener is called, so
     * listeners already see the new value.
     */
    private PrivilegeItem selectedItem;
    private int layoutRes;
    /**
     * Set on attach and cleared on detach. Both click paths do nothing while it is null, because a
     * tapped view can't be mapped to a position without it.
     */
    private RecyclerView recyclerView;
    private OnItemSelectListener itemListener;
    private OnItemClickListener holderClickListener;
    private MyEquipmentItemView.ItemActionListener detailListener;

    public EquipmentAdapter(int layoutRes, List<PrivilegeItem> items, OnItemSelectListener itemListener,
                            OnItemClickListener holderClickListener,
                            MyEquipmentItemView.ItemActionListener detailListener) {
        this.layoutRes = layoutRes;
        this.items = items;
        this.itemListener = itemListener;
        this.holderClickListener = holderClickListener;
        this.detailListener = detailListener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        MyEquipmentItemView itemView = (MyEquipmentItemView) LayoutInflater.from(parent.getContext())
                .inflate(layoutRes, parent, false);

        // The adapter itself takes whole-row clicks, so one listener serves every row.
        itemView.setClickListener(this);
        itemView.setListener(detailListener);
        return createViewHolder(itemView);
    }

    public abstract VH createViewHolder(MyEquipmentItemView itemView);

    public List<PrivilegeItem> getItems() {
        return items;
    }

    public PrivilegeItem getSelectedItem() {
        return selectedItem;
    }

    public void setSelectedItem(PrivilegeItem selectedItem) {
        this.selectedItem = selectedItem;
        // A full rebind is used because the old and new selected rows are not tracked; every
        // visible row recomputes its state.
        notifyDataSetChanged();
    }

    public void setItems(List<PrivilegeItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        this.recyclerView = null;
    }

    @Override
    public void onClick(View v) {
        if (recyclerView != null && itemListener != null) {
            int position = recyclerView.getChildAdapterPosition(v);
            // The position is NO_POSITION for a view that is being removed, or can be past the end
            // if setItems swapped in a shorter list before layout caught up. Both cases are
            // ignored.
            if (position != RecyclerView.NO_POSITION
                    && position < items.size()) {
                setSelectedItem(items.get(position));
                itemListener.onItemSelected(position, items.get(position));
            }
        }
    }

    /**
     * Hooks up a secondary button inside a row. The row is found from the holder view rather than
     * the button, because only direct children of the RecyclerView have an adapter position.
     */
    protected void setItemClick(View playBtn, MyEquipmentItemView holder) {
        playBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (recyclerView != null && holderClickListener != null) {
                    int position = recyclerView.getChildAdapterPosition(holder);
                    if (position != RecyclerView.NO_POSITION
                            && position < items.size()) {
                        setSelectedItem(items.get(position));
                        holderClickListener.onItemClick(v, position, items.get(position));
                    }
                }
            }
        });
    }

    public interface OnItemSelectListener {

        void onItemSelected(int position, PrivilegeItem item);
    }

    public interface OnItemClickListener {

        void onItemClick(View view, int position, PrivilegeItem item);
    }
}
