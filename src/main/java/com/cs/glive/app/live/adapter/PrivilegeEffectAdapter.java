/*
 * Fills the equipment grid with enter-effect items, each shown as a cover image loaded from its
 * URL plus a name. Binding sets the remove state for equipped items, the use state for the
 * selected item, and otherwise the normal state with the name shown. A play button in each row
 * goes through setItemClick, which selects the item and reports it to the click listener.
 */
package com.cs.glive.app.live.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cs.glive.R;
import com.cs.glive.app.live.bean.PrivilegeItem;
import com.cs.glive.app.live.view.MyEquipmentItemView;
import com.cs.glive.utils.ImageLoader;

import java.util.List;

public class PrivilegeEffectAdapter extends EquipmentAdapter {

    public PrivilegeEffectAdapter(List<PrivilegeItem> items, OnItemSelectListener itemListener,
                                  OnItemClickListener holderClickListener,
                                  MyEquipmentItemView.ItemActionListener detailListener) {
        super(R.layout.item_my_equipment_enter_effect, items, itemListener, holderClickListener, detailListener);
    }

    public EffectHolder buildHolder(MyEquipmentItemView itemView) {
        // Registers an action text for the cover image before the holder is built.
        itemView.addActionText(R.id.cover_iv, 96);
        return new EffectHolder(itemView);
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(MyEquipmentItemView itemView) {
        return buildHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        EffectHolder effectHolder = (EffectHolder) holder;
        PrivilegeItem item = (PrivilegeItem) getItems().get(position);
        MyEquipmentItemView itemView = (MyEquipmentItemView) effectHolder.itemView;
        effectHolder.setCover(item.getImgUrl());
        // Equipped status is checked before selection, and the name is hidden in both of those
        // states.
        if (item.isEquip()) {
            itemView.setRemoveState();
            effectHolder.setNameVisible(false);
        } else if (getSelectedItem() != null && item.getId().equals(getSelectedItem().getId())) {
            itemView.setUseState();
            effectHolder.setNameVisible(false);
        } else {
            itemView.setNormalState();
            effectHolder.setName(item.getName());
        }
    }

    class EffectHolder extends RecyclerView.ViewHolder {
        private ImageView coverImage;
        private TextView nameText;

        public EffectHolder(View itemView) {
            super(itemView);
            coverImage = itemView.findViewById(R.id.cover_iv);
            nameText = itemView.findViewById(R.id.name);

            // The play button reports through the base adapter's click listener, while a tap on
            // the row itself still goes to the select listener.
            setItemClick(itemView.findViewById(R.id.ic_play), (MyEquipmentItemView) itemView);
        }

        public void setCover(String coverUrl) {
            ImageLoader.loadImage(itemView.getContext(), coverUrl, coverImage);
        }

        public void setName(String name) {
            setNameVisible(true);
            nameText.setText(name);
        }

        public void setNameVisible(boolean visible) {
            // INVISIBLE keeps the name's space in the layout.
            nameText.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }
}
