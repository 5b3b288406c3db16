/*
 * Parses one account binding record from JSON and picks a display user name with a fallback.
 * fromJson reads the identity id and binding time, then takes the name from the nested attach_info
 * object, falling back to the identity id when no name is given. fromJson never sets accountType,
 * so it stays null until setAccountType is called.
 */
package com.cs.glive.common.level;

import android.text.TextUtils;

import com.tortetix.liveaccountsdk.AccountType;

import org.json.JSONObject;

public class BindingInfo {

    private String identityId;

    private long bindingTime;

    private String userName;

    private AccountType accountType;

    public static BindingInfo fromJson(JSONObject bindingInfoJson) {
        BindingInfo bindingInfo = new BindingInfo();

        String identityId = bindingInfoJson.optString("identity_id", "");

        // optLong yields 0 when binding_time is absent or not numeric.
        long time = bindingInfoJson.optLong("binding_time");

        JSONObject attachInfo = bindingInfoJson.optJSONObject("attach_info");
        String userName = "";
        if (attachInfo != null) {
            userName = attachInfo.optString("open_connect_user_name", "");
        }
        // Covers a missing attach_info, a missing name key and an empty name. For example,
        // {identity_id:"42"} yields userName "42".
        if (TextUtils.isEmpty(userName)) {
            userName = identityId;
        }

        bindingInfo.setIdentityId(identityId);
        bindingInfo.setUserName(userName);
        bindingInfo.setBindingTime(time);

        return bindingInfo;
    }

    public String getUserName() {
        return userName;
    }

    public String getIdentityId() {
        return identityId;
    }

    public void setIdentityId(String identityId) {
        this.identityId = identityId;
    }

    public void setBindingTime(long bindingTime) {
        this.bindingTime = bindingTime;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public AccountType getAccountType() {
        return accountType;
    }

    public void setAccountType(AccountType accountType) {
        this.accountType = accountType;
    }
}
