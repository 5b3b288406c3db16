/*
 * Stand-in: Google Play billing (the pay SDK's billing core), which cannot be had here. See
 * BillingClient.
 */
package com.tortetix.gomopay.googlepay.core;

import org.json.JSONException;
import org.json.JSONObject;

/** One purchase as the store reports it, read from the store's purchase JSON. */
public class PurchaseData {
    private final String itemType;
    private final String orderId;
    private final String packageName;
    private final String productId;
    private final String token;
    private final String developerPayload;
    private final boolean autoRenewing;
    private final String signature;

    public PurchaseData(String itemType, String json, String signature) throws JSONException {
        JSONObject o = new JSONObject(json);
        this.itemType = itemType;
        this.orderId = o.optString("orderId");
        this.packageName = o.optString("packageName");
        this.productId = o.optString("productId");
        this.token = o.optString("purchaseToken");
        this.developerPayload = o.optString("developerPayload");
        this.autoRenewing = o.optBoolean("autoRenewing");
        this.signature = signature;
    }

    public String getItemType() {
        return itemType;
    }

    public String getOrderId() {
        return orderId;
    }

    /** The package of the app that bought, which the pay gateway checks. */
    public String getSkuId() {
        return packageName;
    }

    /** The store's product id. */
    public String getGoodsId() {
        return productId;
    }

    public String getToken() {
        return token;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public boolean isAutoRenewing() {
        return autoRenewing;
    }

    public String getSignature() {
        return signature;
    }
}
