/*
 * Static helpers that report multi-client link-mic state to the main API and fetch a cross-screen
 * auth token. Each method builds a small JSON body and POSTs it through
 * `NetworkManager.getInstance().getMainApi().requestPost` to
 * `/v1/multi_client_link_mic/<roomId>/<action>`. It then maps the response's success or error to
 * the caller's callback. The class keeps no state between calls. All methods except
 * `updateWaitingState` reach their callback through a `WeakReference`, so a callback that has been
 * collected before the response arrives receives nothing.
 */
package com.cs.glive.api;

import java.lang.ref.WeakReference;

import com.cs.glive.network.NetworkManager;
import com.cs.glive.network.ResponseCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 连线相关接口
 */
public class LinkMicApi {

    /**
     * 通知服务器开启或关闭连线等待
     *
     * @param roomId          直播间号
     * @param action          等待动作
     * @param waitingUserId   等待的用户UID
     * @param callback        请求成功返回callback.onComplete()，失败返回callback.onError()
     */
    public static void updateWaitingState(String roomId, String action, String waitingUserId,
                                          final NetworkManager.ErrorCallback callback) {
        // The body carries `action` exactly as passed in plus `waiting_user_id`; neither value is
        // checked here.
        JSONObject paramsJson = new JSONObject();
        try {
            paramsJson.put("action", action);
            paramsJson.put("waiting_user_id", waitingUserId);
        } catch (JSONException e) {
            // A `JSONException` is only printed, and the request below is still sent with whatever
            // keys were already added.
            e.printStackTrace();
        }
        // `roomId` is concatenated straight into the path, e.g. roomId "123" posts to
        // `/v1/multi_client_link_mic/123/waiting`.
        NetworkManager.getInstance().getMainApi()
                .requestPost("/v1/multi_client_link_mic/" + roomId + "/waiting", paramsJson,
                             true, new ResponseCallback() {
                    @Override
                    public void onSuccess(JSONObject json) {
                        // The callback is captured directly here, not weakly, and may be null, in
                        // which case the result is dropped.
                        if (null != callback) {
                            callback.onComplete();
                        }
                    }

                    @Override
                    public void onError(int code, String message, Object... args) {
                        if (null != callback) {
                            // Only code and message are forwarded; any extra `args` from the
                            // response layer are discarded.
                            callback.onError(code, message);
                        }
                    }
                });
    }

    /**
     * 通知服务器连接状态
     *
     * 需传入如下参数：
     *     1. action: 加入连线上报JOIN，离开上报LEAVE
     *     2. window_pos: 窗口位置
     *     3. connecting_user_id: 正在连接的用户UID
     */
    public static void updateConnectingState(String roomId, boolean isConnecting, int windowPos,
                                             String connectingUserId,
                                             final NetworkManager.ErrorCallback callback) {
        JSONObject paramsJson = new JSONObject();
        try {
            // The boolean becomes the server's action string: true sends "JOIN", false sends
            // "LEAVE".
            paramsJson.put("action", isConnecting ? "JOIN" : "LEAVE");
            paramsJson.put("window_pos", windowPos);
            paramsJson.put("connecting_user_id", connectingUserId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Through the weak reference, the in-flight request does not keep the callback reachable;
        // if it is collected first, the outcome is silently dropped.
        final WeakReference<NetworkManager.ErrorCallback> callbackRef =
                new WeakReference<>(callback);
        NetworkManager.getInstance().getMainApi()
                .requestPost("/v1/multi_client_link_mic/" + roomId + "/connecting", paramsJson,
                             true, new ResponseCallback() {
                    @Override
                    public void onSuccess(JSONObject json) {
                        // Re-read on each outcome; null both when no callback was passed and when
                        // it has been collected.
                        NetworkManager.ErrorCallback callback = callbackRef.get();
                        if (null != callback) {
                            callback.onComplete();
                        }
                    }

                    @Override
                    public void onError(int code, String message, Object... args) {
                        NetworkManager.ErrorCallback callback = callbackRef.get();
                        if (null != callback) {
                            callback.onError(code, message);
                        }
                    }
                });
    }

    /**
     * 通知服务器锁定/解锁窗口
     *
     * 需传入如下参数：
     *   1. action: 上报LOCK锁定窗口，或UNLOCK解除锁定
     *   2. window_pos: 需要锁定或解除锁定的窗口位置
     */
    public static void updateWindowLock(String roomId, boolean isLocked, int windowPos,
                                             final NetworkManager.ErrorCallback callback) {
        JSONObject paramsJson = new JSONObject();
        try {
            // true sends "LOCK" and false sends "UNLOCK" for the window at `windowPos`.
            paramsJson.put("action", isLocked ? "LOCK" : "UNLOCK");
            paramsJson.put("window_pos", windowPos);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final WeakReference<NetworkManager.ErrorCallback> callbackRef =
                new WeakReference<>(callback);
        // This posts to the `window_pos` sub-path, with the lock action carried in the body.
        NetworkManager.getInstance().getMainApi()
                .requestPost("/v1/multi_client_link_mic/" + roomId + "/window_pos", paramsJson,
                             true, new ResponseCallback() {
                    @Override
                    public void onSuccess(JSONObject json) {
                        NetworkManager.ErrorCallback callback = callbackRef.get();
                        if (null != callback) {
                            callback.onComplete();
                        }
                    }

                    @Override
                    public void onError(int code, String message, Object... args) {
                        NetworkManager.ErrorCallback callback = callbackRef.get();
                        if (null != callback) {
                            callback.onError(code, message);
                        }
                    }
                });
    }

    /**
     * 通知服务器连线直播间模式
     *
     * 需传入如下参数：
     *     1. connecting_user_id: 正在连线的用户UID
     *     2. link_mic_room_type: 直播间流模式，"AUDIO"为纯音直播流，"VIDEO"为视频直播流
     */
    public static void updateRoomType(String roomId, boolean isAudioRoom, String connectingUserId,
                                             final NetworkManager.ErrorCallback callback) {
        JSONObject paramsJson = new JSONObject();
        try {
            paramsJson.put("connecting_user_id", connectingUserId);
            // true sends "AUDIO" and false sends "VIDEO" as the room stream type.
            paramsJson.put("link_mic_room_type", isAudioRoom ? "AUDIO" : "VIDEO");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final WeakReference<NetworkManager.ErrorCallback> callbackRef =
                new WeakReference<>(callback);
        NetworkManager.getInstance().getMainApi()
                .requestPost("/v1/multi_client_link_mic/" + roomId + "/link_mic_room_type",
                             paramsJson, true, new ResponseCallback() {
                    @Override
                    public void onSuccess(JSONObject json) {
                        NetworkManager.ErrorCallback callback = callbackRef.get();
                        if (null != callback) {
                            callback.onComplete();
                        }
                    }

                    @Override
                    public void onError(int code, String message, Object... args) {
                        NetworkManager.ErrorCallback callback = callbackRef.get();
                        if (null != callback) {
                            callback.onError(code, message);
                        }
                    }
                });
    }

    /**
     * 从服务器获取跨屏验证token
     *
     * @param roomId                直播间号
     * @param connectingAnchorId    正在连线的主播UID
     * @param callback              请求结果监听器 {@link TranAuthCallback}
     */
    public static void fetchTranAuthToken(String roomId, final String connectingAnchorId,
                                          TranAuthCallback callback) {
        JSONObject paramsJson = new JSONObject();
        try {
            // The body holds only the connecting anchor's UID; the room is identified by the path.
            paramsJson.put("connecting_anchor_id", connectingAnchorId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final WeakReference<TranAuthCallback> callbackRef = new WeakReference<>(callback);
        NetworkManager.getInstance().getMainApi()
                .requestPost("/v1/multi_client_link_mic/" + roomId + "/tran_auth_token",
                             paramsJson, true, new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject json) {
                // `optString` yields "" when `tran_auth_token` is absent, so a success can deliver
                // an empty token and the receiver must check it.
                String authToken = json.optString("tran_auth_token");
                TranAuthCallback callback = callbackRef.get();
                if (null != callback) {
                    // The anchor id is the captured request argument, not a response field, which
                    // lets the receiver match a token to the anchor it asked for.
                    callback.onTranAuthSuccess(connectingAnchorId, authToken);
                }
            }

            @Override
            public void onError(int code, String message, Object... args) {
                TranAuthCallback callback = callbackRef.get();
                if (null != callback) {
                    callback.onTranAuthFailed(code, message);
                }
            }
        });
    }

    /**
     * 跨屏验证token获取回调
     */
    public interface TranAuthCallback {
        /**
         * `anchorId` is the `connectingAnchorId` originally passed to `fetchTranAuthToken`;
         * `token` may be empty.
         */
        public void onTranAuthSuccess(String anchorId, String token);

        /**
         * `code` and `message` come unchanged from the network layer's `onError`.
         */
        public void onTranAuthFailed(int code, String message);
    }
}
