/*
 * Stand-in: Twitter Kit (sign-in service; not served by any registry). Only the members the app
 * calls. It answers as a user who did not sign in: there is no active session and every
 * authorization fails.
 */
package com.twitter.sdk.android.core;

public class TwitterCore {
    private static TwitterCore instance;
    private final SessionManager<TwitterSession> sessionManager = new SessionManager<>();
    private final TwitterApiClient apiClient = new TwitterApiClient();

    public static synchronized TwitterCore getInstance() {
        if (instance == null) {
            instance = new TwitterCore();
        }
        return instance;
    }

    public SessionManager<TwitterSession> getSessionManager() {
        return sessionManager;
    }

    public TwitterApiClient getApiClient() {
        return apiClient;
    }
}
