package com.cs.glive.network.session;

import com.tortetix.liveaccountsdk.AccessToken2;
import com.tortetix.liveaccountsdk.AccessTokenManager;

/**
 * The session the account SDK holds: its access token, without asking for a fresh one.
 */
public class SessionStore {

    /**
     * The access token held now, or null when there is none.
     */
    public static String getToken() {
        AccessToken2 token = AccessTokenManager.getInstance().getToken();
        return token == null ? null : token.getAccessToken();
    }
}
