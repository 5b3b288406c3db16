/*
 * Holds one token parsed from a JSON string: access and refresh strings plus expiresAt, which
 * isValid compares against the current time in milliseconds.
 */
package com.tortetix.liveaccountsdk;

import android.text.TextUtils;

import com.tortetix.http.ServicesLog;

import org.json.JSONException;
import org.json.JSONObject;

public class AccessToken2 {
    private String accessToken;
    private long expiresAt;
    private String refreshToken;

    /**
     * Empty or unparsable input leaves accessToken null, so isValid returns false; missing keys
     * become empty strings and expiresAt 0 through optString and optLong.
     */
    AccessToken2(String jsonString) {
        if (!TextUtils.isEmpty(jsonString)) {
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(jsonString);
            } catch (JSONException e) {
                this.expiresAt = 0;
                ServicesLog.e(e.getMessage());
            }
            if (jsonObject != null) {
                this.accessToken = jsonObject.optString("access_token");
                this.refreshToken = jsonObject.optString("refresh_token");
                this.expiresAt = jsonObject.optLong("expired_in");
            }
        }
    }

    /**
     * Treats expiresAt as an absolute epoch time in milliseconds, which is how
     * AccessTokenManager.saveToken stores it.
     */
    public boolean isValid() {
        return !TextUtils.isEmpty(this.accessToken) && this.expiresAt > System.currentTimeMillis();
    }

    public String getAccessToken() {
        return this.accessToken;
    }

    public String getRefreshToken() {
        return this.refreshToken;
    }

    @Override
    public String toString() {
        return this.accessToken + " - " + this.expiresAt;
    }
}
