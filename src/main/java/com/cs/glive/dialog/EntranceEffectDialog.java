/*
 * Previews the current user's entrance animation for one privilege item, whose id comes from the
 * PARAM_ID argument. setupViews reads the user from LiveDataStore and looks up the
 * ENTRANCE_ANIMATION item by that id. It builds an EnterInfo from the item and enqueues one
 * decorated entry into the EnterRoomAnimLayout. The dialog cannot be cancelled, so only the close
 * button dismisses it, and the layout's queue is cleared when the fragment is destroyed.
 */
package com.cs.glive.dialog;

import android.app.Dialog;
import android.app.FragmentManager;
import android.os.Bundle;
import android.view.View;

import com.cs.glive.R;
import com.cs.glive.app.live.bean.DecoratedUserInfo;
import com.cs.glive.app.live.bean.PrivilegeItem;
import com.cs.glive.app.live.bean.UserInfo;
import com.cs.glive.app.live.bean.payload.EnterInfo;
import com.cs.glive.common.level.UserProfile;
import com.cs.glive.dialog.base.BaseDialogFragment;
import com.cs.glive.database.LiveDataStore;
import com.cs.glive.manager.PrivilegeManager;
import com.cs.glive.view.EnterRoomAnimLayout;

public class EntranceEffectDialog extends BaseDialogFragment implements View.OnClickListener {
    public static final String TAG = ViewersListDialog.class.getSimpleName();
    private EnterRoomAnimLayout enterRoomLayout;

    public static void newInstance(FragmentManager manager, String id) {
        EntranceEffectDialog dialog = new EntranceEffectDialog();
        Bundle b = new Bundle();
        b.putString("PARAM_ID", id);
        dialog.setArguments(b);
        dialog.show(manager, TAG);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // setCancelable(false) means the back key and outside touches do not close the dialog; the
        // close button is the only exit.
        return createDialog(R.layout.dialog_equipment_entrance_effect, new DialogConfig().setTheme(R.style.dialog).setCancelable(false));
    }


    @Override
    public void setupViews() {
        findView(R.id.btn_close).setOnClickListener(this);
        enterRoomLayout = (EnterRoomAnimLayout) findView(R.id.enter_room_anim_layout);
        UserProfile userProfile = UserProfile.getInstance();
        // The user's id, name, avatar and level come from the locally stored profile, keyed by the
        // id of the signed-in user.
        com.cs.glive.app.live.bean.UserProfile user = LiveDataStore.getInstance().queryUserInfo(userProfile.getUserId());
        UserInfo userInfo = new UserInfo(user.getId2(), user.getName(), user.getAvatar(), user.getLevel());
        PrivilegeItem item = PrivilegeManager.getInstance().getItem(PrivilegeItem.ItemType.ENTRANCE_ANIMATION.getType(), getArguments().getString("PARAM_ID"));
        // Enter type 0, with the item's id as the animation id and its animation URL placed in the
        // activity-medal URL slot of the builder.
        EnterInfo info = new EnterInfo.Builder().setEnterType(0).setEnterAnimId(item.getId()).setActivityMedalUrl(item.getAnimUrl()).build();
        // Exit playback is turned off before the single preview entry is queued.
        enterRoomLayout.setPlayExit(false);
        enterRoomLayout.enqueue(new DecoratedUserInfo(userInfo, info));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_close:
                dismiss();
                break;
        }
    }

    @Override
    public void onDestroy() {
        // The animation queue is cleared before super.onDestroy() so no queued entries outlive the
        // dialog.
        enterRoomLayout.clearAll(true);
        super.onDestroy();
    }
}
