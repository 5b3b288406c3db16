/*
 * Fills the equipment grid with avatar-decoration items, drawing each one on a default avatar
 * inside an AvatarLayout. Binding picks one of three row states. An equipped item shows the remove
 * state, an own icon and a darkened avatar. The selected item shows the use state, and any other
 * item shows its name and level in the normal state. The decoration is previewed by giving
 * AvatarLayout the current user's profile with this item as its only equipped item.
 */
package com.cs.glive.app.live.adapter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cs.glive.R;
import com.cs.glive.app.live.bean.PrivilegeItem;
import com.cs.glive.app.live.bean.UserProfile;
import com.cs.glive.app.live.view.AvatarLayout;
import com.cs.glive.app.live.view.MyEquipmentItemView;
import com.cs.glive.database.LiveDataStore;

import java.util.HashMap;
import java.util.List;

public class PrivilegeAvatarAdapter extends EquipmentAdapter {

    public PrivilegeAvatarAdapter(List<PrivilegeItem> items, OnItemSelectListener itemListener,
                                  OnItemClickListener holderClickListener,
                                  MyEquipmentItemView.ItemActionListener detailListener) {
        super(R.layout.item_my_equipment_avatar, items, itemListener, holderClickListener, detailListener);
    }

    public AvatarHolder buildHolder(MyEquipmentItemView itemView) {
        // Registers an action text for the avatar layout view before the holder looks up its child
        // views.
        itemView.addActionText(R.id.avatar_layout, 82);
        return new AvatarHolder(itemView);
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(MyEquipmentItemView itemView) {
        return buildHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        AvatarHolder avatarHolder = (AvatarHolder) holder;
        PrivilegeItem item = (PrivilegeItem) getItems().get(position);
        MyEquipmentItemView itemView = (MyEquipmentItemView) avatarHolder.itemView;
        // The default avatar alternates by position, female on even rows and male on odd ones. It
        // is decoded from resources on every bind.
        avatarHolder.applyAvatar(item, BitmapFactory.decodeResource(avatarHolder.itemView.getResources(),
                position % 2 == 0 ? R.drawable.img_avatar_default_female : R.drawable.img_avatar_default_male));
        // Equipped status is checked before selection, so an item that is both equipped and
        // selected shows the remove state.
        if (item.isEquip()) {
            itemView.setRemoveState();
            avatarHolder.setOwnVisible(true);
            avatarHolder.setNameVisible(false);
            avatarHolder.setLevelVisible(false);
        } else if (getSelectedItem() != null && item.getId().equals(getSelectedItem().getId())) {
            itemView.setUseState();
            avatarHolder.setOwnVisible(false);
            avatarHolder.setNameVisible(false);
            avatarHolder.setLevelVisible(false);
        } else {
            itemView.setNormalState();
            avatarHolder.setName(item.getName());
            avatarHolder.setLevel(item.getAnimLevel());
            avatarHolder.setOwnVisible(false);
        }
    }


    class AvatarHolder extends RecyclerView.ViewHolder {
        private AvatarLayout avatarLayout;
        private TextView nameText;
        private TextView levelText;
        private ImageView ownIcon;

        /**
         * Fill paint for the darkening circle, with anti-aliasing and bitmap filtering on.
         */
        private Paint paint;

        public AvatarHolder(View itemView) {
            super(itemView);

            avatarLayout = itemView.findViewById(R.id.avatar_layout);
            nameText = itemView.findViewById(R.id.name);
            levelText = itemView.findViewById(R.id.level);
            ownIcon = itemView.findViewById(R.id.ic_own);

            paint = new Paint();
            paint.setAntiAlias(true);
            paint.setDither(true);
            paint.setFilterBitmap(true);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(itemView.getResources().getColor(R.color.color_black_30));
        }

        public void applyAvatar(PrivilegeItem item, Bitmap avatar) {
            // For an equipped item, the avatar is copied into a bitmap of the same size and
            // config, and a circle in color_black_30 is drawn over it. For a 120 by 120 avatar the
            // circle is centred at 60,60 with radius 60, so the corners stay uncovered. Integer
            // division rounds odd sizes down.
            if (item.isEquip()) {
                // darken an equipped item with a translucent circle over the avatar
                int width = avatar.getWidth();
                int height = avatar.getHeight();
                Bitmap output = Bitmap.createBitmap(width, height, avatar.getConfig());
                Matrix matrix = new Matrix();
                Canvas canvas = new Canvas(output);
                canvas.drawBitmap(avatar, matrix, null);
                canvas.drawCircle(width / 2, height / 2, width / 2, paint);
                avatar = output;
            }
            // The profile is read from the local store by the current user id. Its equipped items
            // are replaced with a one-entry map keyed by the avatar decoration type, so the layout
            // shows only this item.
            UserProfile userProfile = LiveDataStore.getInstance()
                    .queryUserInfo(com.cs.glive.common.level.UserProfile.getInstance().getUserId());
            HashMap<String, PrivilegeItem> privilegeItemHashMap = new HashMap<>(1);
            privilegeItemHashMap.put(PrivilegeItem.ItemType.AVATAR_DECORATION.getType(), item);
            userProfile.setEquippedItems(privilegeItemHashMap);
            avatarLayout.setUserData(userProfile, avatar);
        }

        public void setName(String name) {
            setNameVisible(true);
            nameText.setText(name);
        }

        /**
         * Maps the three known animation levels to strings. Any other value makes the text visible
         * but leaves whatever it showed before.
         */
        public void setLevel(String levelStr) {
            setLevelVisible(true);
            if (levelStr.equals(PrivilegeItem.AnimLevel.JUNIOR.getLevel())) {
                levelText.setText(R.string.equipment_level_junior);
            } else if (levelStr.equals(PrivilegeItem.AnimLevel.ADVANCED.getLevel())) {
                levelText.setText(R.string.equipment_level_advanced);
            } else if (levelStr.equals(PrivilegeItem.AnimLevel.SUPER.getLevel())) {
                levelText.setText(R.string.equipment_level_super);
            }
        }

        /**
         * GONE frees the icon's space, while name and level use INVISIBLE and keep theirs.
         */
        public void setOwnVisible(boolean visible) {
            ownIcon.setVisibility(visible ? View.VISIBLE : View.GONE);
        }

        public void setNameVisible(boolean visible) {
            nameText.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }

        public void setLevelVisible(boolean visible) {
            levelText.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }
}
