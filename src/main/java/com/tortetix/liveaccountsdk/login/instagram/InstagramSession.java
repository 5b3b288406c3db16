/*
 * Holds the access token and user fields from Instagram's answer. It is Serializable so that it
 * can be put into an Intent as an extra.
 */
package com.tortetix.liveaccountsdk.login.instagram;

import java.io.Serializable;

/**
 * The token and user that Instagram's access_token answer holds; handed back from
 * InsLoginActivity in its result intent.
 */
public class InstagramSession implements Serializable {
    private String accessToken;
    private String userId;
    private String userName;
    private String fullName;
    private String profilePicture;

    /**
     * Leaves every field null, so each getter returns null until the other constructor is used.
     */
    public InstagramSession() {
    }

    public InstagramSession(String accessToken, String userId, String userName, String fullName, String profilePicture) {
        this.accessToken = accessToken;
        this.userId = userId;
        this.userName = userName;
        this.fullName = fullName;
        this.profilePicture = profilePicture;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getFullName() {
        return fullName;
    }

    public String getProfilePicture() {
        return profilePicture;
    }

    @Override
    public String toString() {
        // Leaves out the access token and the picture, so logging a session does not print the
        // token.
        return "InstagramSession{userId='" + userId + "', userName='" + userName + "', fullName='" + fullName + "'}";
    }
}
