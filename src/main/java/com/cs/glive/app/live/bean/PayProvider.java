/*
 * Parses a payment provider entry from JSON: its ids, pay type, display data and a list of
 * RechargeProduct coin packages. A chosen package can then start a purchase. RechargeProduct.pay
 * records an analytics event and the last used provider key, and builds a PayRequest with extra
 * JSON. It then routes the request by main provider id, and for one provider also by pay method,
 * to the matching GomoPayApi call, passing along the caller's GooglePayListener. Because
 * RechargeProduct is a static nested class it cannot read the provider's fields, so the caller
 * passes the provider ids, pay type and pay method into pay.
 */
package com.cs.glive.app.live.bean;

import android.app.Activity;

import com.cs.glive.R;
import com.cs.glive.activity.BaseAppCompatActivity;
import com.cs.glive.common.stats.EventTracker;
import com.cs.glive.network.ErrorHandler;
import com.cs.glive.network.NetworkManager;
import com.cs.glive.utils.LogUtils;
import com.cs.glive.utils.PrefsHelper;
import com.cs.glive.utils.ToastUtils;
import com.tortetix.gomopay.GomoPayApi;
import com.tortetix.gomopay.PayType;
import com.tortetix.gomopay.TranPurpose;
import com.tortetix.gomopay.googlepay.listener.GooglePayListener;
import com.tortetix.gomopay.model.PayRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PayProvider {
    private String mainProviderId;
    private String subProviderId;
    private String payType;
    private String payMethod;
    private String logo;
    private String labelUrl;
    private String name;
    /**
     * Stays null when the JSON has no recharge_products array; an empty array gives an empty list.
     */
    private List<RechargeProduct> products;

    public String getMainProviderId() {
        return mainProviderId;
    }

    private void setMainProviderId(String mainProviderId) {
        this.mainProviderId = mainProviderId;
    }

    public String getSubProviderId() {
        return subProviderId;
    }

    private void setSubProviderId(String subProviderId) {
        this.subProviderId = subProviderId;
    }

    public String getPayType() {
        return payType;
    }

    private void setPayType(String payType) {
        this.payType = payType;
    }

    private void setPayMethod(String payMethod) {
        this.payMethod = payMethod;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getLabelUrl() {
        return labelUrl;
    }

    public void setLabelUrl(String labelUrl) {
        this.labelUrl = labelUrl;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<RechargeProduct> getProducts() {
        return products;
    }

    private void setProducts(List<RechargeProduct> products) {
        this.products = products;
    }

    /**
     * Expects a non-null object. Both provider ids default to empty strings when absent, which
     * keeps them non-null for the string switch in pay. The other strings fall back to optString's
     * empty string.
     */
    public static PayProvider fromJson(JSONObject object) {
        PayProvider payProvider = new PayProvider();
        payProvider.setMainProviderId(object.optString("main_tran_provider_id", ""));
        payProvider.setSubProviderId(object.optString("sub_tran_provider_id", ""));
        payProvider.setPayType(object.optString("pay_type"));
        payProvider.setPayMethod(object.optString("pay_method"));
        payProvider.setLogo(object.optString("logo"));
        payProvider.setLabelUrl(object.optString("label_url"));
        payProvider.setName(object.optString("name"));

        JSONArray jsonArray = object.optJSONArray("recharge_products");
        if (jsonArray != null) {
            List<RechargeProduct> products = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); ++i) {
                JSONObject prodStr = jsonArray.optJSONObject(i);
                // Null and non-object entries are skipped, so the list can be shorter than the
                // array.
                if (prodStr != null) {
                    RechargeProduct product = new RechargeProduct();
                    product.setProductId(prodStr.optString("product_id"));
                    product.setGoldCoin(prodStr.optInt("gold_coin"));
                    product.setCoinImgUrl(prodStr.optString("gold_coin_img_url"));
                    product.setProductDesc(prodStr.optString("product_desc"));
                    product.setPrice(prodStr.optInt("price"));
                    product.setCurrencyCode(prodStr.optString("currency_code"));
                    product.setPriceReadable(prodStr.optString("price_readable"));
                    product.setLabelUrl(prodStr.optString("label_url"));
                    // The activity block is optional; without it activityId stays null and
                    // giveAwayGoldCoin stays 0.
                    JSONObject jsonObjectActivity = prodStr.optJSONObject("recharge_activity");
                    if (jsonObjectActivity != null) {
                        product.setActivityId(jsonObjectActivity.optString("activity_id"));
                        product.setGiveAwayGoldCoin(jsonObjectActivity.optInt("give_away_gold_coin"));
                    }

                    products.add(product);
                }
            }
            payProvider.setProducts(products);
        }
        return payProvider;
    }

    /**
     * One purchasable coin package, filled by the enclosing fromJson. Most setters are private, so
     * outside these classes only goldCoin, price and labelUrl can be changed.
     */
    public static class RechargeProduct {
        private String productId;
        private int goldCoin;
        private String coinImgUrl;
        private String productDesc;
        private long price;
        private String currencyCode;
        private String priceReadable;
        private String labelUrl;
        private String activityId;
        private int giveAwayGoldCoin;

        private void setProductId(String productId) {
            this.productId = productId;
        }

        public int getGoldCoin() {
            return goldCoin;
        }

        public void setGoldCoin(int goldCoin) {
            this.goldCoin = goldCoin;
        }

        private void setProductDesc(String productDesc) {
            this.productDesc = productDesc;
        }

        public String getCoinImgUrl() {
            return coinImgUrl;
        }

        private void setCoinImgUrl(String coinImgUrl) {
            this.coinImgUrl = coinImgUrl;
        }

        public void setPrice(long price) {
            this.price = price;
        }

        private void setCurrencyCode(String currencyCode) {
            this.currencyCode = currencyCode;
        }

        public String getPriceReadable() {
            return priceReadable;
        }

        private void setPriceReadable(String priceReadable) {
            this.priceReadable = priceReadable;
        }

        public String getLabelUrl() {
            return labelUrl;
        }

        void setLabelUrl(String labelUrl) {
            this.labelUrl = labelUrl;
        }

        private void setActivityId(String activityId) {
            this.activityId = activityId;
        }

        public int getGiveAwayGoldCoin() {
            return giveAwayGoldCoin;
        }

        private void setGiveAwayGoldCoin(int giveAwayGoldCoin) {
            this.giveAwayGoldCoin = giveAwayGoldCoin;
        }

        /**
         * Tracking and saving the provider key happen before the GomoPayApi initialization check.
         * They are therefore recorded even when the method returns early with an error toast.
         * Nothing is returned; the payment outcome is left to payListener, which is handed to the
         * library.
         */
        public void pay(String eventId, final String mainProviderId, final String subProviderId
                , final String payType, final String payMethod, final Activity activity, GooglePayListener payListener) {

            // Joins the three values with underscores: main "MOL", sub "A1" and type "card" give
            // "MOL_A1_card". The same key goes to analytics and to preferences.
            String trackParam = mainProviderId + "_" + subProviderId + "_" + payType;
            String extra = "";
            // A page title is added only when the host is a BaseAppCompatActivity; otherwise it
            // stays empty.
            if (activity != null && (activity instanceof BaseAppCompatActivity)) {
                extra = ((BaseAppCompatActivity) activity).getDialogTitle();
            }
            EventTracker.getEventCenter().track(new EventTracker.AnalyticsEvent("c000_user_gold_recharge_coins")
                    .setProviderKey(trackParam)
                    .setPriceText(priceReadable)
                    .setPageTitle(extra));

            // Stored per user. The key ends with the current user id, so each account keeps its
            // own last provider in the "common" preferences.
            PrefsHelper.getInstance("common")
                    .putString("last_pay_method" + NetworkManager.getInstance().getUserId()
                            , trackParam);

            LogUtils.logDebug("pay_log", "payinfo---mainProvider:" + mainProviderId + " ,subProvider: "
                    + subProviderId + ", CoinId: " + productId + " CoidDes: " + productDesc);

            PayRequest payRequest = new PayRequest(eventId, productId, price, productDesc);
            payRequest.setUseLocalCurrency(currencyCode);
            // Sends the activity id, the bonus coins and the pay type under provider_name. With
            // org.json, putting a null activityId removes the key, so a product without an
            // activity sends no activity_id.
            JSONObject extraJson = new JSONObject();
            try {
                extraJson.put("activity_id", activityId);
                extraJson.put("give_away_gold_coin", giveAwayGoldCoin);
                extraJson.put("provider_name", payType);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            payRequest.setExtra(extraJson);
            // Stops here with a toast when the payment library is not set up, before any
            // provider-specific call is made.
            if (!GomoPayApi.isInitialized()) {
                ErrorHandler.showToast(R.string.initial_error_code);
                return;
            }
            // Chooses the GomoPayApi entry point by main provider id. Each branch passes its own
            // integer constant and the same TranPurpose.
            switch (mainProviderId) {
                case "GOOGLE":
                    GomoPayApi.payWithGooglePlay(activity, 17, TranPurpose.VCOIN_RECHARGE, payRequest, payListener);
                    break;

                case "MOL":
                    // MOL is the only provider split by pay method. Any value other than NORMAL or
                    // PREPAID_CARD shows an unknown-pay toast and starts no payment.
                    switch (payMethod) {
                        case "NORMAL":
                            GomoPayApi.pay(activity, 18, TranPurpose.VCOIN_RECHARGE,
                                    PayType.NORMAL, payRequest, subProviderId, payListener);
                            break;
                        case "PREPAID_CARD":
                            // Prepaid cards also send the goldCoin value as
                            // prepaid_card_recharge_rate, added to the same extra object before
                            // paying.
                            try {
                                extraJson.put("prepaid_card_recharge_rate", goldCoin);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            payRequest.setExtra(extraJson);
                            GomoPayApi.pay(activity, 19, TranPurpose.VCOIN_RECHARGE,
                                    PayType.PREPAID_CARD, payRequest, subProviderId, payListener);
                            break;
                        default:
                            ToastUtils.showToastRes(R.string.unknown_pay);
                            LogUtils.logDebug("pay_log", "unknown pay type:" + payMethod);
                            break;
                    }
                    break;
                case "CODA":
                    GomoPayApi.payWithType(activity, 20, TranPurpose.VCOIN_RECHARGE,
                            PayType.NORMAL, payRequest, subProviderId, payListener);
                    break;
                // Any other provider passes its id as an argument and maps payMethod onto the
                // PayType enum. Enum.valueOf throws IllegalArgumentException when the name matches
                // no constant, and nothing here catches it.
                default:
                    GomoPayApi.payWithProductId(activity, mainProviderId, 21, TranPurpose.VCOIN_RECHARGE,
                            PayType.valueOf(payMethod), payRequest, subProviderId, payListener);
                    break;
            }
        }
    }

}
