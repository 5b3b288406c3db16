/*
 * Parses recharge settings from JSON: a review status, the user's total and a condition amount, a
 * string map, a list of bank type names and a list of RechargeOption products. Each collection
 * section is optional; when its key is absent the matching field stays null rather than empty.
 */
package com.cs.glive.app.live.bean;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class RechargeConfig {

    /**
     * Defaults to true, and fromJson does not change it.
     */
    public boolean enabled = true;
    public String reviewStatus;
    private Map<String, String> vaInfos;
    public ArrayList<String> vaBankTypes;
    public int userTotalRecharge;
    public int conditionRechargeAmount;
    private List<RechargeOption> products;

    public Map<String, String> getVaInfos() {
        return vaInfos;
    }

    public List<RechargeOption> getProducts() {
        return products;
    }

    /**
     * Expects a non-null object. Absent numeric keys give 0, and an absent review_status gives an
     * empty string.
     */
    public static RechargeConfig fromJson(JSONObject object) {

        RechargeConfig rechargeConfig = new RechargeConfig();
        rechargeConfig.reviewStatus = object.optString("review_status");
        rechargeConfig.userTotalRecharge = object.optInt("user_total_recharge_amount");
        rechargeConfig.conditionRechargeAmount = object.optInt("condition_recharge_amount");

        JSONObject vaInfoObj = object.optJSONObject("va_infos");
        if (null != vaInfoObj) {
            Map<String, String> infos = new HashMap<>(16);
            // Copies every key of va_infos, turning each value into a string through optString, so
            // numbers or nested objects arrive in text form.
            Iterator<String> iterator = vaInfoObj.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                infos.put(key, vaInfoObj.optString(key));
            }
            rechargeConfig.vaInfos = infos;
        }

        JSONArray jsonArray = object.optJSONArray("va_bank_type");
        if (null != jsonArray) {
            ArrayList<String> vaBankTypes = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); ++i) {
                String bankType = jsonArray.optString(i);
                // Drops empty entries, so ["A", "", "B"] yields [A, B].
                if (!TextUtils.isEmpty(bankType)) {
                    vaBankTypes.add(bankType);
                }
            }
            rechargeConfig.vaBankTypes = vaBankTypes;
        }

        JSONArray jsonArrayProds = object.optJSONArray("recharge_products");
        if (null != jsonArrayProds) {
            List<RechargeOption> options = new ArrayList<>();
            for (int i = 0; i < jsonArrayProds.length(); ++i) {
                JSONObject rechargeStr = jsonArrayProds.optJSONObject(i);
                // Skips entries that are not JSON objects.
                if (rechargeStr != null) {
                    options.add(RechargeOption.fromJson(rechargeStr));
                }
            }
            rechargeConfig.products = options;
        }

        return rechargeConfig;
    }
}
