/*
 * Reacts to network-change broadcasts: once the network is reported available, starts
 * OrderReUploadServices if either order store is non-empty, and logs the network state either way.
 */
package com.tortetix.transaction.order;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tortetix.transaction.util.NetworkUtils;
import com.tortetix.transaction.util.TransactionLog;

public class NetworkConnectChangedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (NetworkUtils.isNetworkAvailable(context)){
            // start the re-upload service only when stored orders are waiting
            if (LiveOrderStore.hasLiveOrders(context)
                    || FailedOrderStore.hasFailedOrders(context)){
                Intent uploadServiceIntent = new Intent();
                uploadServiceIntent.setClass(context, OrderReUploadServices.class);
                // Starting the service again while it is already running queues another intent for
                // it.
                context.startService(uploadServiceIntent);
            }
            TransactionLog.log("NetWork is availible");
        }else {
            TransactionLog.log("NetWork is not availible");
        }
    }
}
