/*
 * Fetches the user's daily sign-in status and submits a sign-in, which may be a make-up sign-in
 * for a missed day. The status request adds a "plan" query parameter taken from the A/B test
 * config when that config is a SignPlanConfig with a non-empty plan, so the server can answer for
 * that plan. Both calls hold their listener weakly and report the parsed result or the error code.
 */
package com.cs.glive.api;

import android.text.TextUtils;

import com.cs.glive.app.signin.model.SignInData;
import com.cs.glive.common.abtest.AbTestConfig;
import com.cs.glive.common.abtest.AbTestManager;
import com.cs.glive.common.abtest.SignPlanConfig;
import com.cs.glive.network.NetworkManager;
import com.cs.glive.network.ResponseCallback;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SignInApi {

    public interface SignInListener {
        void onSignInSuccess(String favoriteRoomId);

        void onSignInError(int errorCode, String detail);
    }

    public interface SignInStatusListener {
        void onStatusLoaded(SignInData data);

        void onStatusError(int errorCode);
    }

    /**
     * 获取签到状态
     *
     * @param listener 回调
     */
    public static void fetchSignInStatus(final SignInStatusListener listener) {
        SignPlanConfig signPlanConfig = null;
        // 423: 签到方案配置
        AbTestConfig config = AbTestManager.getInstance().getConfig(423);
        // A config of any other class is ignored, in which case no plan is sent.
        if (config != null && config instanceof SignPlanConfig) {
            signPlanConfig = (SignPlanConfig) config;
        }

        final WeakReference<SignInStatusListener> listenerRef = new WeakReference<>(listener);

        // The map stays empty when there is no plan; a plan "B" would be sent as plan=B.
        Map<String, String> paramMap = new HashMap<>(1);
        if (signPlanConfig != null && !TextUtils.isEmpty(signPlanConfig.getSignPlan())) {
            paramMap.put("plan", signPlanConfig.getSignPlan());
        }

        NetworkManager.getInstance().getMainApi().requestGetWithParams("/v2/sign_in/status", true, paramMap, new
                ResponseCallback() {
                    @Override
                    public void onSuccess(JSONObject data) {
                        // The reply is parsed before the listener check, so parsing runs even when
                        // no one receives the result.
                        SignInData result = SignInData.fromJson(data);
                        SignInStatusListener statusListener = listenerRef.get();
                        if (statusListener != null) {
                            statusListener.onStatusLoaded(result);
                        }
                    }

                    @Override
                    public void onError(int errorCode, String message, Object... otherArgs) {
                        SignInStatusListener statusListener = listenerRef.get();
                        if (statusListener != null) {
                            statusListener.onStatusError(errorCode);
                        }
                    }
                });
    }

    /**
     * 用户签到，可补签
     *
     * @param makeUp   是否补签
     * @param listener 回调
     */
    public static void signIn(boolean makeUp, final SignInListener listener) {
        JSONObject data = new JSONObject();
        try {
            // The body is {"make_up": true} for a make-up sign-in and {"make_up": false} for a
            // normal one.
            data.put("make_up", makeUp);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final WeakReference<SignInListener> listenerRef = new WeakReference<>(listener);

        NetworkManager.getInstance().getMainApi().requestPost("/v2/sign_in", data, true, new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject data) {
                // favoriteRoomId stays null only when the reply itself is null; otherwise
                // optString yields "" when the field is absent.
                String favoriteRoomId = null;
                if (data != null) {
                    favoriteRoomId = data.optString("favorite_room_id");
                }
                SignInListener signInListener = listenerRef.get();
                if (signInListener != null) {
                    signInListener.onSignInSuccess(favoriteRoomId);
                }
            }

            @Override
            public void onError(int errorCode, String message, Object... otherArgs) {
                SignInListener signInListener = listenerRef.get();
                if (signInListener != null) {
                    // Both the error code and the server's message reach the listener as the
                    // detail.
                    signInListener.onSignInError(errorCode, message);
                }
            }
        });
    }
}
