/*
 * Keeps pending coin-transform orders as '$'-separated encrypted entries in the file "liveorder"
 * and either resends them or returns them decoded. Both reuploadLiveOrders and getLiveOrders read
 * through readAndClearFile and pass only entries that fail back to FileStore.writeFile.
 * hasLiveOrders reads with readFile, which the file's own comment notes does not clear.
 */
package com.tortetix.transaction.order;

import android.content.Context;
import android.text.TextUtils;

import com.tortetix.http.ServicesLog;
import com.tortetix.transaction.CallbackRegistry;
import com.tortetix.transaction.TransactionSdk;
import com.tortetix.transaction.callback.DetailCallback;
import com.tortetix.transaction.util.AesCipher;
import com.tortetix.transaction.util.FileStore;
import com.tortetix.transaction.util.VcoinClient;

import org.json.JSONArray;
import org.json.JSONObject;

public class LiveOrderStore {

    public static void reuploadLiveOrders(Context context) {
        if (context == null) return;

        String orders = "";
        try {
            // If the read throws, orders stays empty and the method returns without resending
            // anything.
            orders = FileStore.readAndClearFile(context, "liveorder");
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (!TextUtils.isEmpty(orders)) {
            String[] liveOrderEntry = orders.split("\\$");

            for(int i = 0; i < liveOrderEntry.length; ++i) {
                if(!TextUtils.isEmpty(liveOrderEntry[i])) {
                    try {
                        String decryptedJson = AesCipher.decrypt(liveOrderEntry[i], "ORDER_KEY_PLACEHOLDER");
                        JSONObject order = new JSONObject(decryptedJson);
                        // Missing fields fall back to empty strings and amount to 0, so a partly
                        // filled order is still sent.
                        VcoinClient.transformCoins(order.optString("transactionToken", ""),
                                order.optString("srcCoinName"), order.optString("tarCoinName"),
                                order.optInt("amount", 0), order.optString("clientTranId", ""),
                                order.optString("clientTranTime", ""), order.optString("srcBody", ""),
                                order.optString("srcDetail", ""), order.optString("targetBody", ""),
                                order.optString("targetDetail", ""), order.optString("attachInfo", ""),
                                true, true, CallbackRegistry.getResultCallback());
                    }catch (Exception e){
                        // The result callback receives code -6 with the message DECRYPT_ERROR for
                        // any exception in this block, including one thrown by the parse or by
                        // transformCoins itself.
                        DetailCallback retCallback = CallbackRegistry.getResultCallback();
                        if(null != retCallback) {
                            retCallback.onError(-6, "DECRYPT_ERROR", new Exception(e));
                        }
                        ServicesLog.e(e.getMessage());
                        if(!TextUtils.isEmpty(liveOrderEntry[i])) {
                            try {
                                // The entry is handed back to FileStore.writeFile in its
                                // still-encrypted form and written through
                                // TransactionSdk.getContext().
                                FileStore.writeFile(TransactionSdk.getContext(), "liveorder", liveOrderEntry[i]);
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns decrypted orders, or an empty array when nothing is stored or loading fails. It
     * returns null only for a null context. Entries that cannot be decrypted or parsed are left
     * out and passed back to FileStore.writeFile.
     */
    public static JSONArray getLiveOrders(Context context) {
        if(null == context) return null;

        // Built before the read so a failed read still yields an empty array rather than null.
        JSONArray liveOrders = new JSONArray();

        String orders = "";
        try{
            orders = FileStore.readAndClearFile(context, "liveorder");
        }catch(Exception e){
            e.printStackTrace();
        }

        if(!TextUtils.isEmpty(orders)) {
            String[] entry = orders.split("\\$");

            for (int i = 0; i < entry.length; i++) {
                if (!TextUtils.isEmpty(entry[i])) {
                    try {
                        String decryptedJson = AesCipher.decrypt(entry[i], "ORDER_KEY_PLACEHOLDER");

                        // Entries decoded here are not written back, so after this call they are
                        // no longer in the file as far as this method is concerned.
                        liveOrders.put(new JSONObject(decryptedJson));
                    } catch (Exception e) {
                        if(!TextUtils.isEmpty(entry[i])) {
                            try {
                                FileStore.writeFile(TransactionSdk.getContext(), "liveorder", entry[i]);
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                        }
                    }
                }
            }
        }

        return liveOrders;
    }

    public static boolean hasLiveOrders(Context context) {
        if (context == null) return false;

        String content = "";

        try {
            // Reads without clearing, unlike readAndClearFile. Any exception here counts as no stored orders.
            content = FileStore.readFile(context, "liveorder");
        } catch (Exception e) {
        }

        return !TextUtils.isEmpty(content);
    }
}
