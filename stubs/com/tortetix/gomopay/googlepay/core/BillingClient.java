/*
 * Stand-in: Google Play billing (the pay SDK's billing core). The store cannot be had here, so
 * nothing is paid: a purchase is handed to whatever activity answers ACTION_PURCHASE, and on a
 * device or host without one it fails at once, unpaid. Only a test, acting as the store, answers
 * that intent and returns a purchase.
 */
package com.tortetix.gomopay.googlepay.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Purchases are kept in one static map shared by every client and only in memory, so they are gone
 * when the process ends, whereas Play keeps them with the account; the context and app key are
 * ignored, setup always succeeds, and inventory queries ignore the sku list and give no product
 * details.
 */
public class BillingClient {
    /** The purchase request: extras "sku", "type" and "payload". */
    public static final String ACTION_PURCHASE = "com.tortetix.gomopay.googlepay.core.PURCHASE";
    /** The store's answer: RESPONSE_CODE (0 is paid), INAPP_PURCHASE_DATA and INAPP_DATA_SIGNATURE. */
    public static final String RESPONSE_CODE = "RESPONSE_CODE";
    public static final String PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    public static final String DATA_SIGNATURE = "INAPP_DATA_SIGNATURE";

    /** Purchases owned and not consumed, by product id, kept as the store keeps them. */
    private static final Map<String, PurchaseData> owned = new LinkedHashMap<>();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean disposed;
    private PurchaseListener pendingListener;
    private String pendingSku;
    private String pendingType;
    private int pendingRequestCode;

    public interface InitListener {
        void onSetupFinished(GooglePayResult result);

        void onDisconnected();
    }

    public interface QueryListener {
        void onQueryFinished(GooglePayResult result, Inventory inventory);
    }

    public interface PurchaseListener {
        void onPurchaseFinished(GooglePayResult result, PurchaseData purchase);
    }

    public interface ConsumeListener {
        void onConsumeFinished(PurchaseData purchase, GooglePayResult result);
    }

    public BillingClient(Context context, String appKey) {
    }

    public boolean isDisposed() {
        return disposed;
    }

    public void dispose() {
        disposed = true;
    }

    public synchronized boolean isBusy() {
        return pendingListener != null;
    }

    public void startSetup(final InitListener listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onSetupFinished(new GooglePayResult(0, "OK", "Setup successful."));
            }
        });
    }

    public Inventory queryInventory(boolean querySkuDetails, String itemType, List<String> skus) throws PayException {
        Inventory inventory = new Inventory();
        synchronized (owned) {
            for (PurchaseData purchase : owned.values()) {
                if (purchase.getItemType().equals(itemType)) {
                    inventory.addPurchase(purchase);
                }
            }
        }
        return inventory;
    }

    public void queryInventoryAsync(final boolean querySkuDetails, final String itemType, final List<String> skus,
                                    final QueryListener listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    listener.onQueryFinished(new GooglePayResult(0, "OK"), queryInventory(querySkuDetails, itemType, skus));
                } catch (PayException e) {
                    listener.onQueryFinished(new GooglePayResult(e.getResponse(), "PAYHELPER_UNKNOWN_ERROR"), null);
                }
            }
        });
    }

    public void launchPurchaseFlow(final Activity activity, final String sku, final String itemType, List<String> oldSkus,
                                   final int requestCode, final PurchaseListener listener, final String payload) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(ACTION_PURCHASE)
                        .putExtra("sku", sku).putExtra("type", itemType).putExtra("payload", payload);
                if (intent.resolveActivity(activity.getPackageManager()) == null) {
                    listener.onPurchaseFinished(new GooglePayResult(-1004, "PAYHELPER_SEND_INTENT_FAILED",
                            "no store to pay in"), null);
                    return;
                }
                synchronized (BillingClient.this) {
                    pendingListener = listener;
                    pendingSku = sku;
                    pendingType = itemType;
                    pendingRequestCode = requestCode;
                }
                activity.startActivityForResult(intent, requestCode);
            }
        });
    }

    /** Takes the store's answer to the purchase; false when it answers another request. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        PurchaseListener listener;
        String sku;
        String itemType;
        synchronized (this) {
            if (pendingListener == null || requestCode != pendingRequestCode) {
                return false;
            }
            listener = pendingListener;
            sku = pendingSku;
            itemType = pendingType;
            pendingListener = null;
        }
        if (data == null) {
            listener.onPurchaseFinished(new GooglePayResult(-1002, "PAYHELPER_BAD_RESPONSE"), null);
            return true;
        }
        int response = data.getIntExtra(RESPONSE_CODE, 0);
        if (resultCode != Activity.RESULT_OK) {
            listener.onPurchaseFinished(new GooglePayResult(-1005, "PAYHELPER_USER_CANCELLED"), null);
        } else if (response != 0) {
            listener.onPurchaseFinished(new GooglePayResult(response, "PAYHELPER_UNKNOWN_PURCHASE_RESPONSE"), null);
        } else {
            try {
                PurchaseData purchase = new PurchaseData(itemType, data.getStringExtra(PURCHASE_DATA),
                        data.getStringExtra(DATA_SIGNATURE));
                // The store's answer is accepted when its product id equals the requested sku; the
                // signature is passed on unchecked.
                if (!sku.equals(purchase.getGoodsId())) {
                    listener.onPurchaseFinished(new GooglePayResult(-1003, "PAYHELPER_VERIFICATION_FAILED"), null);
                    return true;
                }
                synchronized (owned) {
                    owned.put(sku, purchase);
                }
                listener.onPurchaseFinished(new GooglePayResult(0, "OK", "Success"), purchase);
            } catch (JSONException | NullPointerException e) {
                listener.onPurchaseFinished(new GooglePayResult(-1002, "PAYHELPER_BAD_RESPONSE"), null);
            }
        }
        return true;
    }

    public void consumeAsync(final PurchaseData purchase, final ConsumeListener listener) {
        final boolean consumed;
        synchronized (owned) {
            // Consuming only drops the purchase from the in-memory map; a product not held there
            // fails with -1006.
            consumed = owned.remove(purchase.getGoodsId()) != null;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onConsumeFinished(purchase, consumed ? new GooglePayResult(0, "OK")
                        : new GooglePayResult(-1006, "PAYHELPER_INVALID_CONSUMPTION"));
            }
        });
    }
}
