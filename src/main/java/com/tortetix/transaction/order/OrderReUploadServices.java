/*
 * Runs on the IntentService worker thread: resends stored live orders, then stored failed orders,
 * each only when its store is non-empty.
 */
package com.tortetix.transaction.order;

import android.app.IntentService;
import android.content.Intent;

public class OrderReUploadServices extends IntentService {

    public OrderReUploadServices() {
        super("OrderReUploadServices");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (LiveOrderStore.hasLiveOrders(this)){
            LiveOrderStore.reuploadLiveOrders(this);
        }
        if (FailedOrderStore.hasFailedOrders(this)){
            FailedOrderStore.reuploadFailedOrders(this);
        }
    }
}
