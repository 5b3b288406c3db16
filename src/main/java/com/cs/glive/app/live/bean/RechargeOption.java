/*
 * Holds one recharge choice parsed by fromJson; missing keys leave the product id empty and the
 * price and both coin counts at 0.
 */
package com.cs.glive.app.live.bean;

import org.json.JSONObject;

public class RechargeOption {
    public String productId;
    public int price;
    public int normalGoldCoin;
    public int sendGoldCoin;

    public static RechargeOption fromJson(JSONObject object) {
        RechargeOption rechargeOption = new RechargeOption();
        rechargeOption.productId = object.optString("product_id");
        rechargeOption.price = object.optInt("price");
        rechargeOption.normalGoldCoin = object.optInt("normal_gold_coin");
        rechargeOption.sendGoldCoin = object.optInt("send_gold_coin");
        return rechargeOption;
    }
}
