/*
 * Stand-in: Twitter Kit (sign-in service; not served by any registry). Only the members the app
 * calls. It answers as a user who did not sign in: there is no active session and every
 * authorization fails.
 */
package com.twitter.sdk.android.core.services;

import com.twitter.sdk.android.core.models.User;

import retrofit2.Call;

public interface AccountService {

    Call<User> verifyCredentials(Boolean includeEntities, Boolean skipStatus, Boolean includeEmail);
}
