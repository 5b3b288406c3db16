/*
 * Chooses the entrance animation to describe when the current user enters a room, and shows
 * dialogs for equipping entrance-animation items. Two flags feed the priority chain in
 * getEnterAnimation, together with the user profile, the item cache and PrivilegeManager;
 * setAnimFlag sets them and reset clears them. showEquipDialog and equipHighestPriority update
 * PrivilegeManager's equipped item, either locally or after a PrivilegeApi.equipItem call
 * succeeds. They also set the equipped-item flag, so later getEnterAnimation calls take that
 * branch when no earlier branch applies.
 */
package com.cs.glive.manager;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cs.glive.R;
import com.cs.glive.api.PrivilegeApi;
import com.cs.glive.app.live.bean.PrivilegeItem;
import com.cs.glive.app.live.bean.VirtualItemBean;
import com.cs.glive.app.live.bean.payload.EnterInfo;
import com.cs.glive.common.CommonConfig;
import com.cs.glive.common.level.UserProfile;
import com.cs.glive.network.NetworkManager;
import com.cs.glive.utils.ImageLoader;
import com.cs.glive.utils.LogUtils;
import com.cs.glive.utils.SystemHelper;
import com.cs.glive.utils.ToastUtils;
import com.cs.glive.view.dialog.ActivityDialog;

import java.util.HashSet;
import java.util.LinkedHashSet;

/**
 * 当期用户入场动画逻辑控制类
 */

public class EnterRoomAnimController {
    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static EnterRoomAnimController sInstance;

    /**
     * Set through setAnimFlag type 1 after an item is equipped; both flags start false and go back
     * to false on reset.
     */
    private boolean equippedItemActive;
    private boolean presetActive;

    private EnterRoomAnimController() {
        presetActive = false;
        equippedItemActive = false;
    }

    public static EnterRoomAnimController getInstance() {
        if (sInstance == null) {
            sInstance = new EnterRoomAnimController();
        }
        return sInstance;
    }


    // type 1: equipped item flag; type 2: preset flag
    public void setAnimFlag(int type, boolean activeState) {
        // Any type other than 1 or 2 is ignored.
        switch (type) {
            case 1:
                equippedItemActive = activeState;
                break;
            case 2:
                presetActive = activeState;
                break;
            default:
                break;
        }
    }

    /**
     * Branches are tried in a fixed order and the first that applies decides the result, so a
     * loaded profile always yields type 4 and no later check runs. If the cache holds an entrance
     * item with no attach info, the result is null rather than falling through to the flags or the
     * level text.
     */
    public EnterInfo getEnterAnimation() {
        VirtualItemBean virtualInfo = ItemCacheManager.getInstance().findItemByType("ENTRANCE_ANIMATION");
        EnterInfo enterInfo = null;
        if (UserProfile.getInstance().isLoaded()) {
            enterInfo = new EnterInfo.Builder()
                    .setEnterType(4)
                    .setEnterAnimId(CommonConfig.getGuardianEntranceValue() + "")
                    .build();
        } else if (virtualInfo != null) {
            VirtualItemBean.AttachInfo attachInfo = virtualInfo.getAttachInfo();
            if (attachInfo != null) {
                enterInfo = new EnterInfo.Builder()
                        .setEnterType(3)
                        .setEnterAnimId(attachInfo.getId())
                        .build();
            }
        } else if (presetActive) {
            // The preset branch sets only the type, with no animation id.
            enterInfo = new EnterInfo.Builder()
                    .setEnterType(2)
                    .build();
        } else if (equippedItemActive) {
            // Even when nothing is equipped, a type 1 result is still built, with a null id and
            // image URL.
            PrivilegeItem equippedItem = PrivilegeManager.getInstance().getEquippedItem(PrivilegeItem.ItemType.ENTRANCE_ANIMATION);
            String imgUrl = null;
            String itemId = null;
            if (equippedItem != null) {
                imgUrl = equippedItem.getImgUrl();
                itemId = equippedItem.getId();
            }
            enterInfo = new EnterInfo.Builder()
                    .setEnterType(1)
                    .setEnterAnimId(itemId)
                    .setActivityMedalUrl(imgUrl)
                    .build();
        } else {
            // Falls back to a level-based text; if that text is empty for the user's level, the
            // result stays null.
            String text = CommonConfig.getLevelText(UserProfile.getInstance().getLevel());
            if (!TextUtils.isEmpty(text)) {
                enterInfo = new EnterInfo.Builder()
                        .setEnterType(0)
                        .setEnterAnimId(text)
                        .build();
            }
        }
        return enterInfo;
    }

    public void reset() {
        presetActive = false;
        equippedItemActive = false;
    }

    public void showEquipDialog(final Activity activity, final PrivilegeItem item, final String action, String direction, final boolean
            goToRecharge) {
        // Nothing happens if the activity is no longer alive or the item is null.
        if (SystemHelper.isActivityAlive(activity)) {
            if (item == null) {
                return;
            }
            String expireDateType = "";
            // Day count used in messages unless the stored item expires by days. For example, an
            // EXPIRE_BY_DAYS item with 7 days shows 7, while any other expiry type shows 3.
            int expireDay = 3;
            // The item is looked up again so expiry data comes from PrivilegeManager's copy rather
            // than from the item passed in.
            PrivilegeItem itemWithExpire = PrivilegeManager.getInstance().getItem(PrivilegeItem.ItemType.ENTRANCE_ANIMATION.getType(), item.getId());
            if (itemWithExpire != null) {
                expireDateType = itemWithExpire.getExpireType();
                if ("EXPIRE_BY_DAYS".equals(expireDateType)) {
                    expireDay = itemWithExpire.getExpireDay();
                }
            }
            String message;
            // For EQUIPPED, the item is marked equipped locally right away, with no server call.
            if ("EQUIPPED".equals(action)) {
                PrivilegeManager.getInstance().setEquipped(PrivilegeItem.ItemType.ENTRANCE_ANIMATION.getType(), item, true);
                setAnimFlag(1, true);
                String name = item.getName();
                if (TextUtils.isEmpty(name)) {
                    // Falls back to a generic string when the item has no name.
                    name = activity.getString(R.string.go_live);
                }
                if ("NO_EXPIRE".equals(expireDateType)) {
                    message = activity.getString(R.string.activity_rec_enter_anim_tips_2, name);
                } else {
                    message = activity.getString(R.string.activity_rec_enter_anim_tips_1, name, expireDay);
                }
            } else {
                // For other actions the message depends on direction: DOWN picks tips 5 or 6,
                // anything else picks tips 3 or 4. Each has a no-expiry variant that leaves out
                // the day count.
                if ("DOWN".equals(direction)) {
                    if ("NO_EXPIRE".equals(expireDateType)) {
                        message = activity.getResources().getString(R.string.activity_rec_enter_anim_tips_6);
                    } else {
                        message = activity.getResources().getString(R.string.activity_rec_enter_anim_tips_5, expireDay);
                    }
                } else {
                    if ("NO_EXPIRE".equals(expireDateType)) {
                        message = activity.getResources().getString(R.string.activity_rec_enter_anim_tips_4);
                    } else {
                        message = activity.getResources().getString(R.string.activity_rec_enter_anim_tips_3, expireDay);
                    }
                }
            }

            ActivityDialog.Builder builder = new ActivityDialog.Builder(activity);

            final View view = LayoutInflater.from(activity).inflate(R.layout.dialog_enter_anim_detail, null);
            TextView contentView = (TextView) view.findViewById(R.id.enter_anim_content);
            contentView.setText(message);

            ImageView imageView = (ImageView) view.findViewById(R.id.enter_anim_img);
            ImageLoader.loadCroppedImage(activity, item.getImgUrl(), R.drawable
                    .ic_package_effect, imageView);

            TextView abandon = (TextView) view.findViewById(R.id.btn_enter_anim_abandon);
            // Already-equipped dialogs offer only the confirm button.
            if ("EQUIPPED".equals(action)) {
                abandon.setVisibility(View.GONE);
            }
            // The negative button only closes the dialog.
            builder.setNegativeButton(abandon, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });

            TextView useItem = (TextView) view.findViewById(R.id.btn_enter_anim_use);
            useItem.setText(activity.getResources().getString("EQUIPPED".equals(action) ? R.string.confirm : R.string
                    .activity_enter_anim_use));
            builder.setPositiveButton(useItem, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Only ASK_EQUIP sends an equip request to the server; for any other action
                    // the positive button just closes the dialog. Local state changes only after
                    // the server reports success.
                    if ("ASK_EQUIP".equals(action)) {
                        PrivilegeApi.equipItem(item.getUserItemId(), true, PrivilegeItem.ItemType.ENTRANCE_ANIMATION, new NetworkManager
                                .ErrorCallback() {
                            @Override
                            public void onComplete() {
                                PrivilegeManager.getInstance().setEquipped(PrivilegeItem.ItemType.ENTRANCE_ANIMATION.getType(), item, true);
                                setAnimFlag(1, true);
                                ToastUtils.showToastRes(R.string.success);
                            }

                            @Override
                            public void onError(int errorCode, String errMsg) {
                                ToastUtils.showToastRes(R.string.fail);
                            }
                        });
                    }

                }
            });

            builder.setContent(view);
            builder.create().setFinishOnDismiss(goToRecharge).show();
        }
    }

    /**
     * Equips the owned entrance animation with the highest priority, leaving out the one already
     * equipped, and updates local state only once the server confirms. No request is sent when
     * nothing is owned or the only owned item is the equipped one.
     */
    public void equipHighestPriority() {
        LinkedHashSet<String> owndIds = PrivilegeManager.getInstance().getOwnedIds(PrivilegeItem.ItemType.ENTRANCE_ANIMATION.getType());
        if (owndIds == null || owndIds.size() == 0) {
            return;
        }
        try {
            // Cloned so that removing the equipped id leaves PrivilegeManager's set untouched.
            // LinkedHashSet extends HashSet, so the cast holds and iteration keeps insertion
            // order.
            HashSet<String> cloneOwnIds = (HashSet<String>) owndIds.clone();
            PrivilegeItem equipedItem = PrivilegeManager.getInstance().getEquippedItem(PrivilegeItem.ItemType.ENTRANCE_ANIMATION);
            if (equipedItem != null) {
                cloneOwnIds.remove(equipedItem.getId());
            }
            PrivilegeItem maxPriorityItem = null;
            for (String item : cloneOwnIds) {
                PrivilegeItem subItem = PrivilegeManager.getInstance().getItem(PrivilegeItem.ItemType.ENTRANCE_ANIMATION.getType(), item);
                if (subItem == null) {
                    continue;
                }
                // Strict comparison keeps the first of equal priorities. For example, ids with
                // priorities 5, 8, 8 pick the first 8. Ids with no matching item in
                // PrivilegeManager are skipped.
                if (maxPriorityItem == null || subItem.getPriority() > maxPriorityItem.getPriority()) {
                    maxPriorityItem = subItem;
                }
            }

            if (maxPriorityItem != null) {
                final PrivilegeItem item = maxPriorityItem;
                PrivilegeApi.equipItem(item.getUserItemId(), true, PrivilegeItem.ItemType.ENTRANCE_ANIMATION, new NetworkManager
                        .ErrorCallback() {
                    @Override
                    public void onComplete() {
                        PrivilegeManager.getInstance().setEquipped(PrivilegeItem.ItemType.ENTRANCE_ANIMATION.getType(), item, true);
                        setAnimFlag(1, true);
                        LogUtils.logDebug("EnterRoomAnimController", "Equip Successfully!");
                    }

                    @Override
                    public void onError(int errorCode, String errMsg) {
                        LogUtils.logDebug("EnterRoomAnimController", "Equip Fail!");
                    }
                });
            }

        } catch (Exception e) {
            // Any exception during selection is logged, and the method returns without equipping
            // anything.
            e.printStackTrace();
        }
    }

}
