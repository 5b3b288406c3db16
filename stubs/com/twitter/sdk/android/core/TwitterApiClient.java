/*
 * Stand-in: Twitter Kit (sign-in service; not served by any registry). Only the members the app
 * calls. It answers as a user who did not sign in: there is no active session and every
 * authorization fails.
 */
package com.twitter.sdk.android.core;

import com.twitter.sdk.android.core.models.User;
import com.twitter.sdk.android.core.services.AccountService;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TwitterApiClient {

    /** Answers every call with 401: nobody signed in. */
    public AccountService getAccountService() {
        return new AccountService() {
            @Override
            public Call<User> verifyCredentials(Boolean includeEntities, Boolean skipStatus, Boolean includeEmail) {
                return new NotSignedIn();
            }
        };
    }

    private static class NotSignedIn implements Call<User> {
        private boolean executed;
        private boolean canceled;

        @Override
        public Response<User> execute() throws IOException {
            executed = true;
            return Response.error(401, ResponseBody.create(MediaType.parse("application/json"),
                    "{\"errors\":[{\"code\":89,\"message\":\"Invalid or expired token.\"}]}"));
        }

        @Override
        public void enqueue(Callback<User> callback) {
            try {
                callback.onResponse(this, execute());
            } catch (IOException e) {
                callback.onFailure(this, e);
            }
        }

        @Override
        public boolean isExecuted() {
            return executed;
        }

        @Override
        public void cancel() {
            canceled = true;
        }

        @Override
        public boolean isCanceled() {
            return canceled;
        }

        @Override
        public Call<User> clone() {
            return new NotSignedIn();
        }

        @Override
        public Request request() {
            return new Request.Builder().url("https://api.twitter.com/1.1/account/verify_credentials.json").build();
        }
    }
}
