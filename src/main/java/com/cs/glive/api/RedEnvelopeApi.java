/*
 * Client for the red envelope endpoints of a live room: sending an envelope, opening one, listing
 * its winners and paging through the envelopes still available. Each call builds its path from the
 * room id (and the envelope id when opening), sends it through the NetworkManager main API, parses
 * the JSON reply into model objects and reports to its own listener interface. Listeners are held
 * weakly, so a reply that arrives after a listener is collected is dropped. Only
 * fetchAvailableRedEnvelopes returns its Volley Request, which lets the caller keep or cancel it.
 */
package com.cs.glive.api;

import com.android.volley.Request;
import com.cs.glive.app.redenvelope.model.RedEnvelopeInfo;
import com.cs.glive.app.redenvelope.model.RedEnvelopeWinner;
import com.cs.glive.network.NetworkManager;
import com.cs.glive.network.ResponseCallback;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static-only; holds no state between calls.
 */
public class RedEnvelopeApi {
    public interface RedEnvelopeSendListener {
        void onSendSuccess();

        void onSendError(int code, String message);
    }

    public interface RedEnvelopeAvailableListener {
        /**
         * queryParamTo is the page query that was sent and queryParamNext is the one to send for
         * the following page.
         */
        void onAvailableLoaded(List<RedEnvelopeInfo> items, int total, String queryParamTo, String queryParamNext);

        void onAvailableError(int errorCode, String queryParamTo);
    }

    public interface RedEnvelopeOpenListener {
        /**
         * userId is the one the caller passed to openRedEnvelope, not a value from the server.
         */
        void onOpenLoaded(String userId, int gainsCoin);

        void onOpenError(int errorCode, String message);
    }

    public interface RedEnvelopeWinnersListener {
        void onWinnersLoaded(List<RedEnvelopeWinner> winners);

        void onWinnersError(int code, String msg);
    }

    /**
     * 发出红包
     */
    public static void sendRedEnvelope(String roomId, int amountOfGems, int redCount, final RedEnvelopeSendListener
            listener) {
        // The amount is sent as "gold_coin" with the split count, for example 100 and 5 give
        // {"gold_coin":100,"red_envelope_num":5}.
        JSONObject data = new JSONObject();

        try {
            data.put("gold_coin", amountOfGems);
            data.put("red_envelope_num", redCount);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        final WeakReference<RedEnvelopeSendListener> listenerRef = new WeakReference<>(listener);

        NetworkManager.getInstance().getMainApi().requestPost("/v1/red_envelope/" + roomId, data,
                true, new ResponseCallback() {
                    @Override
                    public void onSuccess(JSONObject data) {
                        RedEnvelopeSendListener sendListener = listenerRef.get();
                        if (sendListener != null) {
                            // Success carries no data from the reply.
                            sendListener.onSendSuccess();
                        }
                    }

                    @Override
                    public void onError(int errorCode, String message, Object... otherArgs) {
                        RedEnvelopeSendListener sendListener = listenerRef.get();
                        if (sendListener != null) {
                            sendListener.onSendError(errorCode, message);
                        }
                    }
                });
    }

    /**
     * 打开红包
     */
    public static void openRedEnvelope(String roomId, String redId, final String userId, boolean isSent,
                                       final RedEnvelopeOpenListener listener) {
        JSONObject data = new JSONObject();

        try {
            // The isSent flag travels to the server as "through_share".
            data.put("through_share", isSent);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        final WeakReference<RedEnvelopeOpenListener> listenerRef = new WeakReference<>(listener);

        // For example room "r1" and envelope "e9" give "/v1/red_envelope/r1/e9/opening".
        NetworkManager.getInstance().getMainApi().requestPost(String.format("/v1/red_envelope/%s/%s/opening", roomId,
                redId), data, true, new ResponseCallback() {
                    @Override
                    public void onSuccess(JSONObject data) {
                        // optInt gives 0 for an absent key, so a reply without the field reads as
                        // zero coins gained.
                        int gainsCoins = data.optInt("gains_gold_coin");
                        int leftCoins = data.optInt("left_gold_coin_amount");
                        RedEnvelopeOpenListener openListener = listenerRef.get();
                        if (openListener != null) {
                            // Only the coins gained are reported, together with the caller's
                            // userId.
                            openListener.onOpenLoaded(userId, gainsCoins);
                        }
                    }

                    @Override
                    public void onError(int errorCode, String message, Object... otherArgs) {
                        RedEnvelopeOpenListener openListener = listenerRef.get();
                        if (openListener != null) {
                            openListener.onOpenError(errorCode, message);
                        }
                    }
                });
    }

    /**
     * 获取红包中奖者列表
     */
    public static void fetchRedEnvelopeWinners(String roomId, final RedEnvelopeWinnersListener listener) {
        final WeakReference<RedEnvelopeWinnersListener> listenerRef = new WeakReference<>(listener);

        NetworkManager.getInstance().getMainApi().requestGet(String.format("/v1/red_envelope/%s/winner", roomId),
                false, new ResponseCallback() {
                    @Override
                    public void onSuccess(JSONObject data) {
                        List<RedEnvelopeWinner> winnerList = new ArrayList<>();
                        // A missing "winners" array yields an empty list rather than an error.
                        JSONArray winnerJsonArray = data.optJSONArray("winners");
                        if (winnerJsonArray != null) {
                            for (int i = 0; i < winnerJsonArray.length(); i++) {
                                // optString turns an object element into its JSON text, which
                                // RedEnvelopeWinner.parse then reads.
                                winnerList.add(RedEnvelopeWinner.parse(winnerJsonArray.optString(i)));
                            }
                        }
                        RedEnvelopeWinnersListener winnersListener = listenerRef.get();
                        if (winnersListener != null) {
                            winnersListener.onWinnersLoaded(winnerList);
                        }
                    }

                    @Override
                    public void onError(int errorCode, String message, Object... otherArgs) {
                        RedEnvelopeWinnersListener winnersListener = listenerRef.get();
                        if (winnersListener != null) {
                            winnersListener.onWinnersError(errorCode, message);
                        }
                    }
                });
    }

    /**
     * 分页拉取直播间可用的红包列表
     */
    public static Request<JSONObject> fetchAvailableRedEnvelopes(String roomId, int pageSize, String queryParamTo,
                                                                 final RedEnvelopeAvailableListener listener) {
        final WeakReference<RedEnvelopeAvailableListener> listenerRef = new WeakReference<>(listener);

        // The Request is returned so the caller can track or cancel a page load, for example when
        // leaving the room.
        return NetworkManager.getInstance().getMainApi().requestList(String.format("/v1/red_envelope/%s/available",
                roomId), pageSize, queryParamTo, true, new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject data) {
                // With no next query the listener gets "-1"; a missing total reads as 0.
                String queryParamNext = data.optString("next_page_query_param", "-1");
                int total = data.optInt("total");
                List<RedEnvelopeInfo> infoList = new ArrayList<>();
                JSONArray infoJsonArray = data.optJSONArray("red_envelope");
                for (int i = 0; i < infoJsonArray.length(); i++) {
                    // Each element goes to RedEnvelopeInfo.parse as JSON text, the same way as the
                    // winners list.
                    infoList.add(RedEnvelopeInfo.parse(infoJsonArray.optString(i)));
                }
                RedEnvelopeAvailableListener availableListener = listenerRef.get();
                if (availableListener != null) {
                    availableListener.onAvailableLoaded(infoList, total, queryParamTo, queryParamNext);
                }
            }

            @Override
            public void onError(int errorCode, String message, Object... otherArgs) {
                RedEnvelopeAvailableListener availableListener = listenerRef.get();
                if (availableListener != null) {
                    // Errors report the page query that failed so the caller can retry that page.
                    availableListener.onAvailableError(errorCode, queryParamTo);
                }
            }
        });
    }
}
