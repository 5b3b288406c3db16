/*
 * Wraps the anchor endpoints of the main API. Each static method builds an optional JSON body and
 * sends a GET or POST through NetworkManager's main API. It then turns the JSON reply into a call
 * on a caller-supplied interface. Callers are held only through WeakReference, so a result is
 * silently dropped when the caller has been collected before the reply arrives. Replies are parsed
 * in three ways: per element with UserProfile.parse for user lists, with fromJson factories for
 * level and title beans, and with GsonUtils for whole-response title and condition objects. No
 * state is shared between calls, so the methods can be called in any order.
 */
package com.cs.glive.api;

import com.android.volley.Request;
import com.cs.glive.app.callback.AvListCallback;
import com.cs.glive.app.live.bean.AnchorLevelInfo;
import com.cs.glive.app.live.bean.AnchorTitleBean;
import com.cs.glive.app.live.bean.AnchorTitleList;
import com.cs.glive.app.live.bean.ConditionResult;
import com.cs.glive.app.live.bean.LiveUserInfo;
import com.cs.glive.app.live.bean.UserProfile;
import com.cs.glive.common.constant.ExperienceType;
import com.cs.glive.network.NetworkManager;
import com.cs.glive.network.ResponseCallback;
import com.cs.glive.utils.GsonUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AnchorApi {
    public static void setLinkSwitch(boolean status, NetworkManager.ErrorCallback callback) {
        JSONObject params = new JSONObject();
        try {
            params.put("status", status);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Holding the callback weakly stops a pending request from keeping its caller alive. Every
        // reply handler below re-reads the reference and does nothing once it has been cleared.
        final WeakReference<NetworkManager.ErrorCallback> callbackRef = new WeakReference<>(callback);
        // The body is sent even if the put above failed, in which case it lacks the status key.
        // Success carries no data and only triggers onComplete.
        NetworkManager.getInstance().getMainApi().requestPost("/v1/anchor/link_switch", params, true, new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                NetworkManager.ErrorCallback callback = callbackRef.get();
                if (callback != null) {
                    callback.onComplete();
                }
            }

            @Override
            public void onError(int errCode, String errMsg, Object... args) {
                NetworkManager.ErrorCallback callback = callbackRef.get();
                if (callback != null) {
                    callback.onError(errCode, errMsg);
                }
            }
        });
    }

    /**
     * Each entry of the administrators array becomes a LiveUserInfo through UserProfile.parse, in
     * server order. The list is delivered with two empty strings as the remaining onAvListResult
     * arguments.
     */
    public static void getAdministrators(final AvListCallback callback) {
        final WeakReference<AvListCallback> callbackRef = new WeakReference<>(callback);
        NetworkManager.getInstance().getMainApi().requestGet("/v1/anchor/administrator", false, new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                ArrayList<LiveUserInfo> data = new ArrayList<>();
                JSONArray administrators = response.optJSONArray("administrators");
                for (int i = 0; i < administrators.length(); i++) {
                    LiveUserInfo profile = UserProfile.parse((JSONObject) administrators.opt(i));
                    data.add(profile);
                }

                AvListCallback callback = callbackRef.get();
                if (callback != null) {
                    callback.onAvListResult(data, "", "");
                }
            }

            @Override
            public void onError(int errCode, String errMsg, Object... args) {
                AvListCallback callback = callbackRef.get();
                if (callback != null) {
                    // Only the error message reaches the caller, with an empty second argument;
                    // the numeric errCode is dropped.
                    callback.onFailure(errMsg, "");
                }
            }
        });
    }

    /**
     * Same flow as getAdministrators, but it reads the anchors array of the recommendation reply.
     */
    public static void getRecommendations(final AvListCallback callback) {
        final WeakReference<AvListCallback> callbackRef = new WeakReference<>(callback);

        NetworkManager.getInstance().getMainApi().requestGet("/v1/anchor/recommendation", true, new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                ArrayList<LiveUserInfo> data = new ArrayList<>();

                JSONArray recommendations = response.optJSONArray("anchors");
                for (int i = 0; i < recommendations.length(); i++) {
                    LiveUserInfo profile = UserProfile.parse((JSONObject) recommendations.opt(i));
                    data.add(profile);
                }

                AvListCallback callback = callbackRef.get();
                if (callback != null) {
                    callback.onAvListResult(data, "", "");
                }
            }

            @Override
            public void onError(int errCode, String errMsg, Object... args) {
                AvListCallback callback = callbackRef.get();
                if (callback != null) {
                    // Unlike getAdministrators, the message is passed as both onFailure arguments.
                    callback.onFailure(errMsg, errMsg);
                }
            }
        });
    }

    /**
     * Receives the parsed anchor level from getLevel, or an error code and message when the
     * request or the parsing fails.
     */
    public interface LevelCallback {
        void onError(int errCode, String errorMsg);

        void onLevelLoaded(AnchorLevelInfo bean);
    }

    /**
     * Posts type.getType() as experience_type. Like setLinkSwitch, it maps success to onComplete
     * and failure to onError with the server's code and message.
     */
    public static void updateExperience(ExperienceType type, NetworkManager.ErrorCallback callback) {
        JSONObject params = new JSONObject();
        try {
            params.put("experience_type", type.getType());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final WeakReference<NetworkManager.ErrorCallback> callbackRef = new WeakReference<>(callback);
        NetworkManager.getInstance().getMainApi().requestPost("/v1/anchor/experience", params, true, new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                NetworkManager.ErrorCallback callback = callbackRef.get();
                if (callback != null) {
                    callback.onComplete();
                }
            }

            @Override
            public void onError(int errCode, String errMsg, Object... args) {
                NetworkManager.ErrorCallback callback = callbackRef.get();
                if (callback != null) {
                    callback.onError(errCode, errMsg);
                }
            }
        });
    }

    public static void getLevel(final LevelCallback callback) {
        final WeakReference<LevelCallback> callbackRef = new WeakReference<>(callback);
        NetworkManager.getInstance().getMainApi().requestGet("/v1/anchor/level", true, new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                // AnchorLevelInfo.fromJson reads the whole response. A null result is turned into
                // an error, so a still-reachable caller gets onError instead of no reply.
                AnchorLevelInfo bean = AnchorLevelInfo.fromJson(response);
                LevelCallback callback = callbackRef.get();
                if (callback != null) {
                    if (bean != null) {
                        callback.onLevelLoaded(bean);
                    } else {
                        // A fixed code 105 with the message "bean is null" reports this parse
                        // failure to the caller.
                        int errCode = 105;
                        callback.onError(errCode, "bean is null");
                    }
                }
            }

            @Override
            public void onError(int errCode, String errMsg, Object... args) {
                LevelCallback callback = callbackRef.get();
                if (callback != null) {
                    callback.onError(errCode, errMsg);
                }
            }
        });
    }

    /**
     * onBannersFailed is the failure hook for getTitle and carries no code or message.
     */
    public interface TitleCallback {
        void onBannersFailed();

        void onTitleLoaded(AnchorTitleList bean);
    }

    public interface TitleConditionCallback {
        void onBannersFailed();

        void onConditionLoaded(ConditionResult bean);
    }

    /**
     * Returns the Volley request so the caller can keep it, for example to cancel it. The reply is
     * parsed with Gson into AnchorTitleList.
     */
    public static Request<JSONObject> getTitle(final TitleCallback callback) {
        final WeakReference<TitleCallback> callbackRef = new WeakReference<>(callback);
        return NetworkManager.getInstance().getMainApi().requestGet("/v1/anchor/title", true, new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                AnchorTitleList anchorTitles = GsonUtils.fromJson(response.toString(), AnchorTitleList.class);

                TitleCallback callback = callbackRef.get();
                // When the parse gives null, the caller receives neither onTitleLoaded nor
                // onBannersFailed, so a screen waiting on this call gets no reply in that case.
                if (anchorTitles != null && callback != null) {
                    callback.onTitleLoaded(anchorTitles);
                }
            }

            @Override
            public void onError(int errCode, String errMsg, Object... args) {
                TitleCallback callback = callbackRef.get();
                if (callback != null) {
                    callback.onBannersFailed();
                }
            }
        });
    }

    /**
     * The id is concatenated into the path as given; for example, id 7 gives
     * /v1/anchor/title/7/condition. The POST has no body. A null parse result is dropped without a
     * callback, and network errors call onBannersFailed.
     */
    public static void getTitleCondition(String id, final TitleConditionCallback callback) {
        final WeakReference<TitleConditionCallback> callbackRef = new WeakReference<>(callback);
        NetworkManager.getInstance().getMainApi().requestPost("/v1/anchor/title/" + id + "/condition", null, true, new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                TitleConditionCallback callback = callbackRef.get();
                ConditionResult titleCondition = GsonUtils.fromJson(response.toString(), ConditionResult.class);
                if (callback != null && titleCondition != null) {
                    callback.onConditionLoaded(titleCondition);
                }
            }

            @Override
            public void onError(int errCode, String errMsg, Object... args) {
                TitleConditionCallback callback = callbackRef.get();
                if (callback != null) {
                    callback.onBannersFailed();
                }
            }
        });
    }

    /**
     * Posts the telephone number under the telephone key to the path of the given title id.
     */
    public static void setTitleTelephone(String id, String phone, NetworkManager.ErrorCallback callback) {
        JSONObject params = new JSONObject();
        try {
            params.put("telephone", phone);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        final WeakReference<NetworkManager.ErrorCallback> callbackRef = new WeakReference<>(callback);
        NetworkManager.getInstance().getMainApi().requestPost("/v1/anchor/title/" + id, params, true, new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                NetworkManager.ErrorCallback callback = callbackRef.get();
                ConditionResult result = GsonUtils.fromJson(response.toString(), ConditionResult.class);
                // onComplete fires only when the reply parses as a non-null ConditionResult;
                // otherwise no callback is made at all.
                if (callback != null && result != null) {
                    callback.onComplete();
                }
            }

            @Override
            public void onError(int errCode, String errMsg, Object... args) {
                NetworkManager.ErrorCallback callback = callbackRef.get();
                if (callback != null) {
                    callback.onError(errCode, errMsg);
                }
            }
        });
    }

    /**
     * Sends switch_type to name the switch and status as its on/off value. setLinkSwitch instead
     * posts only status to its own link_switch path.
     */
    public static void setSwitch(String switchType, boolean status, NetworkManager.ErrorCallback callback) {
        JSONObject params = new JSONObject();
        try {
            params.put("switch_type", switchType);
            params.put("status", status);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        final WeakReference<NetworkManager.ErrorCallback> callbackRef = new WeakReference<>(callback);
        NetworkManager.getInstance().getMainApi().requestPost("/v1/anchor/switch", params, true, new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                NetworkManager.ErrorCallback callback = callbackRef.get();
                if (callback != null) {
                    callback.onComplete();
                }
            }

            @Override
            public void onError(int errCode, String errMsg, Object... args) {
                NetworkManager.ErrorCallback callback = callbackRef.get();
                if (callback != null) {
                    callback.onError(errCode, errMsg);
                }
            }
        });
    }

    /**
     * Current and target titles may be null, titleList is sorted ascending by sort order and may
     * be empty, and the two counts default to 0 and isNewAnchor to false when absent.
     */
    public interface TitleInfoCallback {
        void onError(int errCode, String errMsg);

        void onTitleInfo(AnchorTitleBean currentTitle, AnchorTitleBean targetTitle, List<AnchorTitleBean> titleList, int nowDiamondNum, int nowEffectiveLiveDays, boolean isNewAnchor);
    }

    public static void getTitleInfo(final TitleInfoCallback callback) {
        final WeakReference<TitleInfoCallback> callbackRef = new WeakReference<>(callback);
        NetworkManager.getInstance().getMainApi().requestGet("/v1/anchor/title/info", true, new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                TitleInfoCallback callback = callbackRef.get();
                // These defaults apply when title_info or a field is missing, so the callback
                // still gets null titles, an empty list, zero counts and false.
                AnchorTitleBean currentTitle = null;
                AnchorTitleBean targetTitle = null;
                int nowDiamondNum = 0;
                int nowEffectiveLiveDays = 0;
                boolean isNewAnchor = false;
                List<AnchorTitleBean> titleList = new ArrayList<>();
                JSONObject titleInfoJsonObject = response.optJSONObject("title_info");
                if (titleInfoJsonObject != null) {
                    // The has() check on each title means a missing key leaves that title null
                    // instead of calling fromJson.
                    if (titleInfoJsonObject.has("current_anchor_title")) {
                        currentTitle = AnchorTitleBean.fromJson(titleInfoJsonObject.optJSONObject("current_anchor_title"));
                    }

                    if (titleInfoJsonObject.has("target_anchor_title")) {
                        targetTitle = AnchorTitleBean.fromJson(titleInfoJsonObject.optJSONObject("target_anchor_title"));
                    }

                    // getJSONArray throws when all_anchor_title is missing or not an array, and
                    // getJSONObject throws on a non-object element. The exception is only logged,
                    // so the list keeps whatever titles were added before it, possibly none.
                    try {
                        JSONArray jsonArray = titleInfoJsonObject.getJSONArray("all_anchor_title");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            titleList.add(AnchorTitleBean.fromJson(jsonArray.getJSONObject(i)));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Ascending by sort order
                    Collections.sort(titleList, new Comparator() {
                        @Override
                        public int compare(Object o1, Object o2) {
                            return compareAnchorTitles((AnchorTitleBean) o1, (AnchorTitleBean) o2);
                        }

                        // Three-way comparison of getSortOrder; for example, orders 3, 1, 2 become
                        // 1, 2, 3. Equal orders return 0, and because Collections.sort is stable,
                        // such titles keep their server order.
                        public int compareAnchorTitles(AnchorTitleBean lhs, AnchorTitleBean rhs) {
                            if (lhs.getSortOrder() < rhs.getSortOrder()) {
                                return -1;
                            } else if (lhs.getSortOrder() > rhs.getSortOrder()) {
                                return 1;
                            }
                            return 0;
                        }
                    });
                    // optInt and optBoolean return 0 and false when the key is absent or cannot be
                    // converted.
                    nowDiamondNum = titleInfoJsonObject.optInt("now_diamond_num");
                    nowEffectiveLiveDays = titleInfoJsonObject.optInt("now_effective_live_days");
                    isNewAnchor = titleInfoJsonObject.optBoolean("new_user");
                }

                // The callback is made even when title_info was absent, carrying only the
                // defaults.
                if (callback != null) {
                    callback.onTitleInfo(currentTitle, targetTitle, titleList, nowDiamondNum, nowEffectiveLiveDays, isNewAnchor);
                }
            }

            @Override
            public void onError(int errCode, String errMsg, Object... args) {
                TitleInfoCallback callback = callbackRef.get();
                if (callback != null) {
                    callback.onError(errCode, errMsg);
                }
            }
        });
    }
}
