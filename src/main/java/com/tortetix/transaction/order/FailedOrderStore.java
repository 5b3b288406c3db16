/*
 * Keeps failed coin-consume orders as encrypted strings, each ending in '$', appended into one
 * preference value, and resends them later. reuploadFailedOrders reads and empties the store
 * first, then decrypts and resends each entry; an entry whose decrypting, parsing or sending
 * throws is appended back. hasFailedOrders only checks that the value is non-empty.
 */
package com.tortetix.transaction.order;

import android.content.Context;
import android.text.TextUtils;

import com.tortetix.http.ServicesLog;
import com.tortetix.transaction.CallbackRegistry;
import com.tortetix.transaction.TransactionSdk;
import com.tortetix.transaction.util.AesCipher;
import com.tortetix.transaction.util.PreferenceStore;
import com.tortetix.transaction.util.VcoinClient;

import org.json.JSONObject;

public class FailedOrderStore {
    public FailedOrderStore() {
    }

    public static void reuploadFailedOrders(Context context) {
        if (context == null) {
            return;
        }

        String storedOrders = PreferenceStore.getInstance(context).getString("consume_failOrder", "");
        if (!TextUtils.isEmpty(storedOrders)) {
            // split drops trailing empty strings, so "a$b$" gives two entries; an empty entry can
            // still come from "$$" and is skipped below.
            String[] failedEntry = storedOrders.split("\\$");
            // The store is emptied before resending, so only entries appended back by the catch
            // block remain afterwards.
            clearFailedOrders(context);

            for(int i = 0; i < failedEntry.length; ++i) {
                if (!TextUtils.isEmpty(failedEntry[i])) {
                    try {
                        String decryptedOrder = AesCipher.decrypt(failedEntry[i], "ORDER_KEY_PLACEHOLDER");
                        JSONObject order = new JSONObject(decryptedOrder);
                        // The final true and the timed callback are passed to consumeCoins for
                        // every resent order.
                        VcoinClient.consumeCoins(order.optString("accessToken"), order.optString("coinName"),
                                order.optInt("coinAmount"), order.optString("description"),
                                order.optString("detailDescription"), order.optString("attachInfo"),
                                true, CallbackRegistry.getTimedCallback());
                    } catch (Exception e) {
                        ServicesLog.e(e.getMessage());
                        if (!TextUtils.isEmpty(failedEntry[i])) {
                            try {
                                // The still-encrypted entry is appended back through
                                // TransactionSdk.getContext() rather than the context passed in.
                                addFailedOrder(TransactionSdk.getContext(), failedEntry[i]);
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                        }
                    }
                }
            }
        }
    }

    public static boolean hasFailedOrders(Context context) {
        if (context == null) {
            return false;
        }

        String storedOrders = PreferenceStore.getInstance(context).getString("consume_failOrder", "");
        // Only checks that something is stored; entries are not decrypted here.
        return !TextUtils.isEmpty(storedOrders);
    }

    public static void addFailedOrder(Context context, String JsonOrder) {
        if (context == null) return;

        // The '$' terminator is what reuploadFailedOrders splits on; an order containing '$' would
        // be split into pieces.
        String consumeOrders = JsonOrder + '$';
        PreferenceStore preferences = PreferenceStore.getInstance(context);
        preferences.putString("consume_failOrder", preferences
                .getString("consume_failOrder", "")
                + consumeOrders);
    }

    public static void clearFailedOrders(Context context) {
        if (context == null) return;

        PreferenceStore.getInstance(context).putString("consume_failOrder", "");
    }
}
