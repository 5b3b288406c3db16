/*
 * Stand-in: Twitter Kit (sign-in service; not served by any registry). Only the members the app
 * calls. It answers as a user who did not sign in: there is no active session and every
 * authorization fails.
 */
package com.twitter.sdk.android.core;

public abstract class Callback<T> {

    public abstract void success(Result<T> result);

    public abstract void failure(TwitterException exception);
}
