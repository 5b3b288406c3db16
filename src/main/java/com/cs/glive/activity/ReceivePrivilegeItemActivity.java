/*
 * Handles claiming a privilege item whose id and type arrive as the extras "item_id" and
 * "item_type". When the id is empty, the activity finishes at once with a failure toast. Otherwise
 * it shows a suspending loading dialog and asks PrivilegeApi for the item's status, with this
 * activity as listener. Both callbacks send their analytics event immediately, then wait 500 ms on
 * the main thread before dismissing the loading dialog and deciding whether to finish. itemType is
 * only logged.
 */
package com.cs.glive.activity;

import android.os.Bundle;
import android.text.TextUtils;

import com.cs.glive.LiveApplication;
import com.cs.glive.R;
import com.cs.glive.api.PrivilegeApi;
import com.cs.glive.app.live.bean.PrivilegeItem;
import com.cs.glive.common.stats.EventTracker;
import com.cs.glive.dialog.LoadingDialogWrapper;
import com.cs.glive.manager.EnterRoomAnimController;
import com.cs.glive.utils.LogUtils;
import com.cs.glive.utils.SystemHelper;
import com.cs.glive.utils.ToastUtils;

public class ReceivePrivilegeItemActivity extends BaseAppCompatActivity implements PrivilegeApi.PrivilegeStatusListener {

    private String itemId;
    private String itemType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        itemId = getIntent().getStringExtra("item_id");
        itemType = getIntent().getStringExtra("item_type");
        // Empty or missing extras are logged as the text "null".
        LogUtils.logDebug("ReceivePrivilegeItemActivity", "mItemId = " + (TextUtils.isEmpty(itemId) ? "null" : itemId) + "|||mItemType = " + (TextUtils.isEmpty(itemType) ? "null" : itemType));
        if (TextUtils.isEmpty(itemId)) {
            finish();
            ToastUtils.showToastRes(R.string.fail);
        } else {
            showLoading(null, LoadingDialogWrapper.LoadingType.SUSPEND);
            PrivilegeApi.fetchItemStatus(itemId, ReceivePrivilegeItemActivity.this);
        }
    }

    @Override
    protected void onDestroy() {
        // Dismissing here makes sure the dialog goes away if the activity ends before a delayed
        // callback runs.
        dismissLoading();
        super.onDestroy();
    }

    @Override
    public void onStatusLoaded(final PrivilegeItem selectedItem, final String equipedId, final String equippedItemType, final String entryURL) {
        LiveApplication.postToMainThreadDelayed(new Runnable() {
            @Override
            public void run() {
                dismissLoading();
                if (SystemHelper.isActivityAlive(ReceivePrivilegeItemActivity.this)) {
                    // When equipedId equals the entrance-animation type string, the equip dialog
                    // is shown and the activity is left open; otherwise it finishes with a success
                    // toast.
                    if (PrivilegeItem.ItemType.ENTRANCE_ANIMATION.getType().equals(equipedId)) {
                        EnterRoomAnimController.getInstance().showEquipDialog(ReceivePrivilegeItemActivity.this, selectedItem, equippedItemType, entryURL, true);
                    } else {
                        finish();
                        ToastUtils.showToastRes(R.string.success);
                    }
                } else {
                    // The success toast still shows if the activity died during the 500 ms wait.
                    ToastUtils.showToastRes(R.string.success);
                }
            }
        }, 500);
        EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("a000_tools_gain_success").setObjectId(itemId));
    }

    @Override
    public void onStatusError(String errorMsg) {
        LiveApplication.postToMainThreadDelayed(new Runnable() {
            @Override
            public void run() {
                dismissLoading();
                // On error the activity only finishes; no toast is shown.
                if (SystemHelper.isActivityAlive(ReceivePrivilegeItemActivity.this)) {
                    finish();
                }
            }
        }, 500);
        EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("u000_tools_gain_failed").setObjectId(itemId));
    }
}
