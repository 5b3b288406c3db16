/*
 * Stand-in: Google Play billing (the pay SDK's billing core), which cannot be had here. See
 * BillingClient.
 */
package com.tortetix.gomopay.googlepay.core;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The purchases a user owns (bought and not yet consumed), and the product details known. */
public class Inventory {
    private final Map<String, PurchaseData> purchases = new LinkedHashMap<>();
    private final Map<String, SkuDetails> details = new LinkedHashMap<>();

    void addPurchase(PurchaseData purchase) {
        purchases.put(purchase.getGoodsId(), purchase);
    }

    public List<String> getAllOwnedSkus() {
        return new ArrayList<>(purchases.keySet());
    }

    public PurchaseData getPurchase(String sku) {
        return purchases.get(sku);
    }

    public boolean hasDetails(String sku) {
        return details.containsKey(sku);
    }

    public SkuDetails getSkuDetails(String sku) {
        return details.get(sku);
    }

    /** A product's store listing. */
    public static class SkuDetails {
        private final String price;

        SkuDetails(String price) {
            this.price = price;
        }

        public String getPrice() {
            return price;
        }
    }
}
