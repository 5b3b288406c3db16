/*
 * Process-wide holder of the current token. saveToken turns a server JSON reply into an
 * AccessToken2, keeps it in memory and writes it to SharedPreferences; getToken reads from memory
 * or falls back to the stored JSON; clearToken drops both. The preferences field is built when the
 * singleton is created, so AccountSdk.init must have run first.
 */
package com.tortetix.liveaccountsdk;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.tortetix.http.ServicesLog;

import org.json.JSONException;
import org.json.JSONObject;

public class AccessTokenManager {
    private static volatile AccessTokenManager instance;
    private AccessToken2 cachedToken;
    private final SharedPreferences preferences = AccountSdk.getContext().getSharedPreferences("com.tortetix.AccessTokenManager.SharedPreferences", 0);

    AccessTokenManager() {
    }

    /**
     * Double-checked locking on the volatile field creates one instance even when threads race.
     */
    public static AccessTokenManager getInstance() {
        if (instance == null) {
            synchronized (AccessTokenManager.class) {
                if (instance == null) {
                    instance = new AccessTokenManager();
                }
            }
        }
        return instance;
    }

    public AccessToken2 getToken() {
        if (hasValidToken()) {
            return this.cachedToken;
        }
        String jsonString = this.preferences.getString("com.tortetix.TokenManager.CachedToken", null);
        // The stored copy is parsed afresh on each call and is neither validity-checked nor put
        // into cachedToken.
        return !TextUtils.isEmpty(jsonString) ? new AccessToken2(jsonString) : null;
    }

    public AccessToken2 saveToken(String data) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(data);
            // Turns relative seconds into an absolute millisecond deadline: expired_in 3600 saved
            // at time t becomes t + 3600000.
            jsonObject.put("expired_in", System.currentTimeMillis() + (jsonObject.optLong("expired_in") * 1000));
            this.cachedToken = new AccessToken2(jsonObject.toString());
        } catch (JSONException e) {
            ServicesLog.e(e.getMessage());
        }
        // On a parse failure nothing is written, and the previous cachedToken is returned.
        if (jsonObject != null) {
            this.preferences.edit().putString("com.tortetix.TokenManager.CachedToken", jsonObject.toString()).apply();
        }
        return this.cachedToken;
    }

    public boolean hasValidToken() {
        return this.cachedToken != null && this.cachedToken.isValid();
    }

    public void clearToken() {
        this.preferences.edit().remove("com.tortetix.TokenManager.CachedToken").apply();
        this.cachedToken = null;
    }
}
