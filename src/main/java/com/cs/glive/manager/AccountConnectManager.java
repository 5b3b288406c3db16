/*
 * Tracks the signed-in account's type and its linked phone number, and decides whether to show a
 * dialog asking the user to connect another account. syncAccountType re-reads the type from
 * LoginManager and queries bindings from AccountSdk, with this object as the callback. onSuccess
 * forwards the raw JSON to registered listeners, then pulls the MOBILE binding's user name into
 * bindPhone. showConnectTip uses up the one-shot pendingTipType set by callers, limits how often
 * types 1 to 3 appear, and builds the dialog. reset dismisses the dialog and clears all state,
 * including listeners.
 */
package com.cs.glive.manager;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.cs.glive.R;
import com.cs.glive.activity.AccountConnectActivity;
import com.cs.glive.app.login.LoginManager;
import com.cs.glive.common.level.BindingInfo;
import com.cs.glive.common.stats.EventTracker;
import com.cs.glive.utils.PrefsHelper;
import com.cs.glive.view.dialog.CustomDialog;
import com.tortetix.liveaccountsdk.AccountSdk;
import com.tortetix.liveaccountsdk.AccountType;
import com.tortetix.liveaccountsdk.register.callback.RegisterCallback;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountConnectManager implements RegisterCallback {
    /**
     * Null after reset until syncAccountType runs again; showConnectTip returns early while it is
     * null.
     */
    private AccountType accountType;
    private String     accountJson;
    private String  bindPhone;
    private CustomDialog tipDialog = null;

    /**
     * One-shot tip request where zero means none; showConnectTip sets it back to zero before
     * deciding whether to show anything.
     */
    private int pendingTipType = 0;
    private ArrayList<RegisterCallback> listeners = new ArrayList<>();

    private AccountConnectManager() {
        accountType = LoginManager.getInstance().getAccountType();
    }

    /**
     * Holder idiom: the JVM creates the instance the first time getInstance touches this class.
     */
    private static class InstanceHolder {
        private static AccountConnectManager instance = new AccountConnectManager();
    }

    public static AccountConnectManager getInstance() {
        return AccountConnectManager.InstanceHolder.instance;
    }

    public void syncAccountType() {
        accountType = LoginManager.getInstance().getAccountType();
        // The query result comes back through this object's onSuccess or onFailure.
        AccountSdk.queryBinding(accountType, this);
    }

    public void setBindPhone(String bindPhone) {
        this.bindPhone = bindPhone;
    }

    public void setPendingTipType(int pendingTipType) {
        this.pendingTipType = pendingTipType;
    }

    public int getPendingTipType() {
        return pendingTipType;
    }


    public void addListener(RegisterCallback listener) {
        // Null and already-registered listeners are ignored, so each listener is notified once per
        // result.
        if (null != listener && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * True only when the account is not MOBILE and onSuccess has recorded a bound phone number;
     * showConnectTip then suppresses the tip.
     */
    public boolean needsPhoneBinding() {
        return accountType != AccountType.MOBILE && !TextUtils.isEmpty(bindPhone);
    }

    public void showConnectTip(Context context, String title, String content, String positive, String negtive, final View.OnClickListener listener) {
        if (accountType == null || accountType == AccountType.MOBILE || pendingTipType == 0) {
            return;
        }
        if (needsPhoneBinding()) {
            return;
        }
        final int type = pendingTipType;
        // Cleared before the display limit is checked, so a request that hits the limit is dropped
        // rather than kept for later.
        pendingTipType = 0;
        switch (type) {
            case 1:
            case 2:
            case 3:
                PrefsHelper prefsHelper = PrefsHelper.getInstance("connect_account_manager");
                // Per-type counter in the connect_account_manager prefs. For example, type 2 with
                // a stored count of 2 is saved as 3 and shows; the next type 2 request reads 3 and
                // returns. Types other than 1 to 3 skip this limit.
                int count = prefsHelper.getIntWithDefault("connect_manager_has_show" + type, 0);
                if (count >= 3) {
                    return;
                }
                prefsHelper.putInt("connect_manager_has_show" + type, ++count);
                break;
        }
        // Any earlier dialog reference is overwritten, so reset can only dismiss the latest one.
        tipDialog = new CustomDialog(context);
        tipDialog.show();
        tipDialog.addTitleAndMessage(title, content);
        tipDialog.setPositiveButton(positive, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The remark carries the captured tip type so click events for different tips can
                // be told apart.
                AccountConnectActivity.start(v.getContext(), 1);
                EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("c000_connect_tips")
                        .setPosition("1")
                        .setRemark("" + type));
            }
        });
        tipDialog.setNegativeButton(negtive, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("c000_connect_tips")
                        .setPosition("2")
                        .setRemark("" + type));
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });
        EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("f000_connect_tips")
                .setRemark("" + type));
    }

    public void showBindPhoneTip(Context context) {
        if (context == null) {
            return;
        }
        // No extra action is attached to the negative button here.
        showConnectTip(context, context.getString(R.string.notice), context.getString(R.string.bind_tel_tip), context.getString(R
                .string.bind_now), context.getString(R.string.later), null);
    }

    public void reset() {
        if (tipDialog != null) {
            if (tipDialog.isShowing()) {
                tipDialog.dismiss();
            }
            tipDialog = null;
        }
        accountJson = null;
        bindPhone = null;
        accountType = null;
        // Listeners must be added again after reset.
        listeners.clear();
    }

    public AccountType getAccountType() {
        return accountType;
    }

    /**
     * Package-private: the last binding JSON received, or null before any result or after reset.
     */
    String getAccountJson() {
        return accountJson;
    }

    @Override
    public void onSuccess(String accountJson) {
        // Listeners see the JSON before it is stored or parsed here.
        for (RegisterCallback callback : listeners) {
            callback.onSuccess(accountJson);
        }
        this.accountJson = accountJson;

        // 解析是否有绑定手机号
        try {
            JSONArray array = new JSONArray(this.accountJson);
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.optJSONObject(i);
                // Entries without register_type are skipped; if several MOBILE entries exist, the
                // last one with a parsable BindingInfo wins.
                String registerType = object.optString("register_type");
                if (TextUtils.isEmpty(registerType)) {
                    continue;
                }
                switch (registerType) {
                    case "MOBILE":
                        BindingInfo bindingInfo = BindingInfo.fromJson(object);
                        if (bindingInfo != null) {
                            bindPhone = bindingInfo.getUserName();
                        }
                        break;
                    default:
                        break;
                }
            }
        } catch (JSONException e) {
            // Malformed JSON is only logged, and bindPhone keeps its previous value.
            e.printStackTrace();
        }
    }

    @Override
    public void onFailure(int resultCode, String msg, Exception e) {
    }

}
