/*
 * Stand-in: Twitter Kit (sign-in service; not served by any registry). Only the members the app
 * calls. It answers as a user who did not sign in: there is no active session and every
 * authorization fails.
 */
package com.twitter.sdk.android.core.models;

public class User {
    public String idStr;
    public String name;
    public String profileImageUrl;
    public String email;
    public String lang;
}
