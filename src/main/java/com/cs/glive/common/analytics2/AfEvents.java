/*
 * Sends named AppsFlyer events that carry the user id, for registration, gift clicks, publishing,
 * link mic, purchases and arbitrary actions. Every method except trackRegistration returns without
 * sending while AccountSdk is in test mode, and those methods use the application instance as
 * context. trackRegistration uses the caller's context and also records the registration type.
 */
package com.cs.glive.common.analytics2;

import android.content.Context;

import com.appsflyer.AppsFlyerLib;
import com.cs.glive.LiveApplication;
import com.tortetix.liveaccountsdk.AccountSdk;

import java.util.HashMap;
import java.util.Map;

public class AfEvents {
    public static void trackRegistration(Context ctx, String type, String userId) {
        Map<String, Object> params = new HashMap<>();
        params.put("af_regist_type", type);
        params.put("af_user_id", userId);

        AppsFlyerLib.getInstance().trackEvent(ctx, "af_complete_registration", params);
    }
    public static void trackGiftClick(String userId) {
        if (AccountSdk.isTestMode()) {
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("af_user_id", userId);

        AppsFlyerLib.getInstance().trackEvent(LiveApplication.getInstance(), "af_gift_click_type", params);
    }

    /**
     * The event name is whatever action string the caller passes, where the other methods use
     * fixed names.
     */
    public static void trackEvent(String action, String userId) {
        if (AccountSdk.isTestMode()) {
            return;
        }


        Map<String, Object> params = new HashMap<>();
        params.put("af_user_id", userId);

        AppsFlyerLib.getInstance().trackEvent(LiveApplication.getInstance(), action, params);
    }

    public static void trackPublish(String userId) {
        if (AccountSdk.isTestMode()) {
            return;
        }

        Map<String, Object> params = new HashMap<>();
        params.put("af_user_id", userId);

        AppsFlyerLib.getInstance().trackEvent(LiveApplication.getInstance(), "af_publish_type", params);
    }

    public static void trackLinkmic(String userId) {
        if (AccountSdk.isTestMode()) {
            return;
        }

        Map<String, Object> params = new HashMap<>();
        params.put("af_user_id", userId);

        AppsFlyerLib.getInstance().trackEvent(LiveApplication.getInstance(), "af_linkmic_type", params);
    }
    public static void trackPurchase(String userId, long revenue, String currency) {
        if (AccountSdk.isTestMode()) {
            return;
        }

        Map<String, Object> params = new HashMap<>();
        params.put("af_user_id", userId);
        // Positive revenue is divided by 100 with integer division, so 1999 becomes 19; zero or a
        // negative value is passed through unchanged.
        params.put("af_revenue", revenue > 0 ? revenue / 100 : revenue);
        params.put("af_currency", currency);

        AppsFlyerLib.getInstance().trackEvent(LiveApplication.getInstance(), "af_purchase", params);
    }


}
