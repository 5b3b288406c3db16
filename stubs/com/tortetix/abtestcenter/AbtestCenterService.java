/*
 * The builder keeps only the test ids; the context and every other setting are dropped, and
 * request fails only when no id was given.
 */
package com.tortetix.abtestcenter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.android.volley.VolleyError;
import com.tortetix.abtestcenter.exception.ParamException;

/**
 * Stand-in: the maker's A/B test SDK (not served; its test center cannot be had). It puts the
 * device in no experiment: every request answers, on the main thread, a result with no test data,
 * so the app keeps its defaults. Reports of the tests a user saw go nowhere.
 */
public class AbtestCenterService {

    public interface ResultCallback {
        void onResponse(String result);

        void onException(String result, Exception e);

        void onErrorResponse(VolleyError volleyError);

        void onFailure(String result, int errorCode);
    }

    private final int[] abtestIds;

    private AbtestCenterService(Builder builder) {
        this.abtestIds = builder.abtestIds;
    }

    public static void setLogEnabled(boolean enabled) {
    }

    public static void reportAbtestInfo(Context context, int clientId, int type, int abtestId, int filterId) {
    }

    public void request(final ResultCallback callback) throws ParamException {
        if (abtestIds == null || abtestIds.length == 0) {
            throw new ParamException("abtest ids are required");
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onResponse("{\"success\":true,\"datas\":{}}");
            }
        });
    }

    public static class Builder {
        public enum Entrance {
            TEST, MAIN_PACKAGE
        }

        private int[] abtestIds;

        public Builder abtestIds(int... ids) {
            this.abtestIds = ids;
            return this;
        }

        public Builder productId(int productId) {
            return this;
        }

        public Builder clientId(int clientId) {
            return this;
        }

        public Builder versionCode(int versionCode) {
            return this;
        }

        public Builder versionName(String versionName) {
            return this;
        }

        public Builder buyChannel(String buyChannel) {
            return this;
        }

        public Builder entrance(Entrance entrance) {
            return this;
        }

        public Builder packageId(String packageId) {
            return this;
        }

        public Builder runtimeChannel(int runtimeChannel) {
            return this;
        }

        public Builder channel(String channel) {
            return this;
        }

        public AbtestCenterService build(Context context) {
            return new AbtestCenterService(this);
        }
    }
}
