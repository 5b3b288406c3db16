/*
 * Keeps the push switch for each followed anchor on the server and mirrors it into Firebase topic
 * subscriptions keyed by anchor id. updatePushConfig posts the switch; only after the server
 * accepts it does it subscribe or unsubscribe topics. For "ALL" it uses the following id list from
 * FollowApi when closing, or the server's list of opened anchors (subscribeOpeningTopics)
 * otherwise. fetchPushConfig pages through the per-anchor settings, and pullPushMessages asks for
 * pending messages with optional filters.
 */
package com.cs.glive.api;

import com.cs.glive.app.callback.ListCallback;
import com.cs.glive.app.live.bean.LiveUserNotice;
import com.cs.glive.manager.FirebaseTopicManager;
import com.cs.glive.network.NetworkManager;
import com.cs.glive.network.ResponseCallback;
import com.cs.glive.utils.LogUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * push 消息相关接口
 */
public class PushMessageApi {
    /**
     * 开启、取消主播的推送
     *
     * @param anchorId 主播id，"ALL" 表示设置所有 Following 主播
     * @param action   "OPEN" 或 "CLOSE"
     */
    public static void updatePushConfig(final String anchorId, final String action) {
        // Body is {"action": action, "anchor_id": anchorId}; "ALL" as the anchor id applies the
        // switch to every followed anchor.
        JSONObject data = new JSONObject();
        try {
            data.put("action", action);
            data.put("anchor_id", anchorId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        NetworkManager.getInstance().getMainApi().requestPost("/v1/push_message/live/config", data, true, new
                ResponseCallback() {
                    @Override
                    public void onSuccess(JSONObject data) {
                        // The "ALL" case needs a list of anchor ids before topics can be changed,
                        // so it takes a further request; a single anchor can be handled directly
                        // below.
                        if ("ALL".equals(anchorId)) {
                            if ("CLOSE".equals(action)) {
                                // 取消所有推送开关，需要取消所有的 firebase topic 订阅
                                FollowApi.getFollowingIds(new FollowApi.IdListCallback() {
                                    @Override
                                    public void onError2(int errorCode) {
                                    }

                                    @Override
                                    public void onLoaded(ArrayList<String> list, String query) {
                                        if (list != null) {
                                            switch (query) {
                                                case "OPEN":
                                                    FirebaseTopicManager.getInstance().subscribeTopics(list);
                                                    break;
                                                case "CLOSE":
                                                    FirebaseTopicManager.getInstance().unsubscribeTopics(list);
                                                    // After unsubscribing every followed anchor, the
                                                    // manager's own topic record is reset as well.
                                                    FirebaseTopicManager.getInstance().resetTopics();
                                                    break;
                                            }
                                        }
                                    }
                                }, action);
                            } else {
                                // Any "ALL" action other than "CLOSE" subscribes to the anchors
                                // the server reports as opened, not to the whole following list.
                                subscribeOpeningTopics();
                            }
                        } else {
                            // For a single anchor only "OPEN" and "CLOSE" change subscriptions;
                            // any other action string does nothing.
                            switch (action) {
                                case "OPEN":
                                    FirebaseTopicManager.getInstance().subscribeTopic(anchorId);
                                    break;
                                case "CLOSE":
                                    FirebaseTopicManager.getInstance().unsubscribeTopic(anchorId);
                                    break;
                            }
                        }
                    }

                    @Override
                    public void onError(int errorCode, String message, Object... otherArgs) {
                    }
                });
    }

    /**
     * Loads the ids of the anchors whose push is switched on and subscribes to all of their topics
     * in one call.
     */
    public static void subscribeOpeningTopics() {
        // A local ListCallback adapts the reply to FirebaseTopicManager; onPageChanged serves as
        // its error hook here and does nothing.
        final ListCallback<String> listener = new ListCallback<String>() {
            @Override
            public void onPageChanged(int errorCode) {
            }

            @Override
            public void onListLoaded(ArrayList<String> list) {
                if (list != null) {
                    LogUtils.logDebug("firebase", "subscribeTopic " + Arrays.toString(list.toArray()));
                    FirebaseTopicManager.getInstance().subscribeTopics(list);
                }
            }
        };
        NetworkManager.getInstance().getMainApi().requestGet("/v1/push_message/live/config/opening", false, new
                ResponseCallback() {
                    @Override
                    public void onSuccess(JSONObject data) {
                        ArrayList<String> anchorList = new ArrayList<>();
                        JSONArray anchorArray = data.optJSONArray("anchor_ids");
                        // Each element is read as a string id; for example ["a","b"] becomes a
                        // two-entry list subscribed in one subscribeTopics call.
                        for (int i = 0; i < anchorArray.length(); i++) {
                            anchorList.add(anchorArray.optString(i));
                        }
                        if (listener != null) {
                            listener.onListLoaded(anchorList);
                        }
                    }

                    @Override
                    public void onError(int errorCode, String message, Object... otherArgs) {
                        if (listener != null) {
                            listener.onPageChanged(errorCode);
                        }
                    }
                });
    }

    /**
     * Delivers one page of per-anchor push settings plus the global live-notice switch, along with
     * the page query used and the one to send next.
     */
    public interface PushConfigListener {
        void onPushConfigLoaded(ArrayList<LiveUserNotice> list, boolean liveMsgNotice, String currentQuery, String
                nextQuery, Object... otherData);

        void onPushConfigError(int errorCode, String currentQuery, Object... otherData);
    }

    /**
     * 分页拉取关注主播信息以及每个主播的推送开关
     */
    public static void fetchPushConfig(final int pageSize, final String pageQuery, final PushConfigListener listener) {
        final WeakReference<PushConfigListener> listenerRef = new WeakReference<>(listener);
        // requestList sends the page size and the current page query; pageQuery is echoed back to
        // the listener so the caller can tell which page came back.
        NetworkManager.getInstance().getMainApi().requestList("/v1/push_message/live/config", pageSize, pageQuery,
                false, new ResponseCallback() {
                    @Override
                    public void onSuccess(JSONObject data) {
                        // The global switch counts as on when absent, and the next-page query is
                        // "-1" when the server gives none.
                        boolean liveNotice = data.optBoolean("open_live_msg_notice", true);
                        String nextQuery = data.optString("next_page_query_param", "-1");
                        ArrayList<LiveUserNotice> currentList = new ArrayList<>();
                        JSONArray noticeArray = data.optJSONArray("anchor_notice_config");

                        for (int i = 0; i < noticeArray.length(); i++) {
                            currentList.add(LiveUserNotice.parse(noticeArray.optJSONObject(i)));
                        }
                        PushConfigListener configListener = listenerRef.get();
                        if (configListener != null) {
                            // The extra otherData arguments are not filled in here, so the
                            // listener receives them empty.
                            configListener.onPushConfigLoaded(currentList, liveNotice, pageQuery, nextQuery);
                        }
                    }

                    @Override
                    public void onError(int errorCode, String message, Object... otherArgs) {
                        PushConfigListener configListener = listenerRef.get();
                        if (configListener != null) {
                            // An error reports the page query that failed, so the caller can retry
                            // that same page.
                            configListener.onPushConfigError(errorCode, pageQuery);
                        }
                    }
                });
    }

    /**
     * Optional filters are left out of the body: beginTime -1 omits "begin_time" and a null array
     * omits "exclude", so (-1, null) sends an empty object; unlike the other calls, the callback
     * is passed through directly rather than held weakly.
     */
    public static void pullPushMessages(long beginTime, JSONArray excludeArray, ResponseCallback callback) {
        JSONObject data = new JSONObject();
        try {
            if (beginTime != -1) {
                data.put("begin_time", beginTime);
            }
            if (excludeArray != null) {
                data.put("exclude", excludeArray);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        NetworkManager.getInstance().getMainApi().requestPost("/v1/push_message/pulling", data, true, callback);
    }
}
