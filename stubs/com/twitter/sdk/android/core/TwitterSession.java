/*
 * Stand-in: Twitter Kit (sign-in service; not served by any registry). Only the members the app
 * calls. It answers as a user who did not sign in: there is no active session and every
 * authorization fails.
 */
package com.twitter.sdk.android.core;

public class TwitterSession {
    private final TwitterAuthToken authToken;

    public TwitterSession(TwitterAuthToken authToken) {
        this.authToken = authToken;
    }

    public TwitterAuthToken getAuthToken() {
        return authToken;
    }
}
