/*
 * Wraps the app's live-streaming HTTP endpoints as static methods that each issue one request
 * through NetworkManager's main API and turn the JSON reply into beans, shared config or a
 * callback. Most methods hold the caller's callback only through a WeakReference and look it up
 * again when the reply arrives, so a result is dropped without notice once nothing else keeps the
 * callback reachable. fetchMiscConfig and fetchNoticeSwitches have no callback: they write into
 * the static CommonConfig fields, AbTestManager and PrefsHelper stores that other code reads
 * later. No method here runs or depends on any other one.
 */
package com.cs.glive.api;

import android.text.TextUtils;

import com.cs.glive.LiveApplication;
import com.cs.glive.app.callback.ListCallback;
import com.cs.glive.app.live.bean.Banner2;
import com.cs.glive.app.live.bean.FakeVideoBean;
import com.cs.glive.app.live.bean.LiveRecordBean;
import com.cs.glive.app.live.bean.StickerBean;
import com.cs.glive.app.live.bean.ThemeStyle;
import com.cs.glive.app.live.bean.UserProfile;
import com.cs.glive.common.CommonConfig;
import com.cs.glive.common.level.PrivilegeGroup;
import com.cs.glive.manager.AbTestManager;
import com.cs.glive.manager.FakeImManager;
import com.cs.glive.manager.MultiLanguageManager;
import com.cs.glive.network.Codec;
import com.cs.glive.network.NetworkManager;
import com.cs.glive.network.ResponseCallback;
import com.cs.glive.utils.PrefsHelper;
import com.tortetix.liveaccountsdk.device.DeviceInfo;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LiveApi {

    /**
     * Loads the miscellaneous server settings into CommonConfig and AbTestManager; errors are
     * ignored, so every setting keeps its previous value when the request fails.
     */
    public static void fetchMiscConfig() {
        NetworkManager.getInstance().getMainApi().requestGet("/v1/miscellaneous", true, new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject data) {
                // Only this handler checks for a null payload; when it is null no setting changes.
                if (data == null) {
                    return;
                }
                CommonConfig.nobleLevel = data.optInt("diamond_withdraw_rate");
                CommonConfig.fanCount = data.optInt("available_withdraw_amount");
                CommonConfig.dirty = data.optBoolean("recharge_activity_switch_on");
                CommonConfig.currentTag = data.optString("amazing_box_description_page");

                // The recharge count drives two values: 0 enables AbTestManager, and any other
                // count, say 3, disables it, while CommonConfig.rankIndex receives the raw count
                // (3) in both cases.
                int rechargeTimes = data.optInt("recharge_success_num");
                AbTestManager.getInstance().setEnabled(rechargeTimes == 0);
                CommonConfig.rankIndex = rechargeTimes;

                AbTestManager.getInstance().setRequesting(data.optBoolean("specifi_user", false));
                AbTestManager.getInstance().setLoaded(data.optBoolean("vip_user", false));

                // When this array is missing, CommonConfig.pageTitles keeps its earlier list
                // rather than being cleared; the same holds for recentTitles below.
                JSONArray jsonArray = data.optJSONArray("live_unsupported_models");
                if (jsonArray != null) {
                    ArrayList<String> list = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        list.add(jsonArray.optString(i));
                    }
                    CommonConfig.pageTitles = list;
                }

                JSONArray fakeUsers = data.optJSONArray("all_super_administrator_ids");
                if (fakeUsers != null) {
                    ArrayList<String> list = new ArrayList<>();
                    for (int i = 0; i < fakeUsers.length(); i++) {
                        list.add(fakeUsers.optString(i));
                    }
                    CommonConfig.recentTitles = list;
                }

                // A missing flag counts as on, because the default passed here is true.
                CommonConfig.enabled = data.optBoolean("exposure_switch_on", true);
                MultiLanguageManager.getInstance().downloadLanguage(data.optString("multi_lang_file_download_url"));

                // Keys of this object are level numbers as strings, each mapped to a text, and
                // they are turned into LevelText pairs.
                JSONObject animationConfig = data.optJSONObject("entrance_animation_level_config");
                if (animationConfig != null) {
                    List<CommonConfig.LevelText> list = new ArrayList<>();
                    Iterator<String> itor = animationConfig.keys();
                    while (itor.hasNext()) {
                        String key = itor.next();
                        String value = animationConfig.optString(key);
                        // -1 marks a key that failed to parse; for keys "1", "5" and "abc", "abc"
                        // throws, keeps -1 and is skipped, leaving two entries. A literal key "-1"
                        // is skipped the same way.
                        int level = -1;
                        try {
                            level = Integer.parseInt(key);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }

                        if (level != -1) {
                            list.add(new CommonConfig.LevelText(level, value));
                        }
                    }

                    // Sorting follows LevelText's own compareTo, so the order stored does not
                    // depend on the order of the JSON keys.
                    Collections.sort(list);
                    CommonConfig.levelTexts = list;
                }

                JSONArray groupArr = data.optJSONArray("privilege_groups");
                // Unlike the arrays above, privilegeGroups is always replaced: a missing array
                // stores an empty list, and entries for which fromJson returns null are dropped.
                List<PrivilegeGroup> groupList = new ArrayList<>();
                if (groupArr != null) {
                    for (int i = 0; i < groupArr.length(); i++) {
                        PrivilegeGroup privilegeGroup = PrivilegeGroup.fromJson(groupArr.optJSONObject(i));
                        if (privilegeGroup != null) {
                            groupList.add(privilegeGroup);
                        }
                    }
                }
                CommonConfig.privilegeGroups = groupList;
                CommonConfig.guardianShown = data.optBoolean("sign_on_user");

                JSONObject envelopeObj = data.optJSONObject("red_envelope");
                if (envelopeObj != null) {
                    // The four red-envelope limits are read as ints, and optInt gives 0 for any
                    // missing or non-numeric field.
                    int sendVal = envelopeObj.optInt("red_envelope_amount_create_min");
                    int receiveVal = envelopeObj.optInt("red_envelope_amount_create_max");
                    int likeVal = envelopeObj.optInt("red_envelope_num_create_min");
                    int shareVal = envelopeObj.optInt("red_envelope_num_create_max");

                    // All four must be positive before CommonConfig.stats is replaced; with a
                    // minimum of 10 and a maximum of 0 the check fails and the old counters stay.
                    if (sendVal > 0 && receiveVal > 0 && likeVal > 0 && shareVal > 0) {
                        CommonConfig.Counters counters = new CommonConfig.Counters();
                        counters.setSendCount(sendVal);
                        counters.setReceiveCount(receiveVal);
                        counters.setLikeCount(likeVal);
                        counters.setShareCount(shareVal);
                        CommonConfig.stats = counters;
                    }
                }
            }

            @Override
            public void onError(int errorNumber, String errorMsg, Object... args) {

            }
        });
    }

    /**
     * Receives the outcome of either banner request; on success exactly one of the two methods is
     * called, and only while the callback is still reachable.
     */
    public interface BannerCallback {
        void onBannersLoaded(ArrayList<Banner2> banners);

        void onBannersError(int errorNumber, String errorMsg);
    }

    /**
     * Requests the recommended banners and hands back a list, empty when the reply has no
     * "banners" array.
     */
    public static void fetchBanners(final BannerCallback callback) {
        final WeakReference<BannerCallback> ref = new WeakReference<>(callback);
        NetworkManager.getInstance().getMainApi().requestGet("/v1/banner/recommendation", true, new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject data) {
                BannerCallback callback = ref.get();
                if (callback != null) {
                    JSONArray bannerArr = data.optJSONArray("banners");
                    ArrayList<Banner2> banners = new ArrayList<>();
                    if (bannerArr != null) {
                        for (int i = 0; i < bannerArr.length(); i++) {
                            // Each element goes through Banner2.fromJson without a null filter, so
                            // whatever it returns for an element is added to the list.
                            banners.add(Banner2.fromJson(bannerArr.optJSONObject(i)));
                        }
                    }
                    callback.onBannersLoaded(banners);
                }
            }

            @Override
            public void onError(int errorNumber, String errorMsg, Object... args) {
                BannerCallback callback = ref.get();
                if (callback != null) {
                    callback.onBannersError(errorNumber, errorMsg);
                }
            }
        });
    }

    /**
     * Same flow as fetchBanners, but against the withdraw-page banner endpoint; the parsing and
     * callback rules are identical.
     */
    public static void fetchWithdrawBanners(final BannerCallback callback) {
        final WeakReference<BannerCallback> ref = new WeakReference<>(callback);

        NetworkManager.getInstance().getMainApi().requestGet("/v1/banner/withdraw_page", true, new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject data) {
                BannerCallback callback = ref.get();
                if (callback != null) {
                    JSONArray bannerArr = data.optJSONArray("banners");
                    ArrayList<Banner2> banners = new ArrayList<>();
                    if (bannerArr != null) {
                        for (int i = 0; i < bannerArr.length(); i++) {
                            banners.add(Banner2.fromJson(bannerArr.optJSONObject(i)));
                        }
                    }
                    callback.onBannersLoaded(banners);
                }
            }

            @Override
            public void onError(int errorNumber, String errorMsg, Object... args) {
                BannerCallback callback = ref.get();
                if (callback != null) {
                    callback.onBannersError(errorNumber, errorMsg);
                }
            }
        });

    }

    /**
     * Gift data is passed on as raw JSON, so parsing is left to the implementer; errors carry only
     * the error number.
     */
    public interface GiftCallback {
        void onGiftsLoaded(JSONObject data);

        void onGiftError(int errorNumber);
    }

    /**
     * Forwards the whole gift payload unchanged while the callback is still reachable.
     */
    public static void fetchGifts(final GiftCallback callback) {
        final WeakReference<GiftCallback> ref = new WeakReference<>(callback);
        NetworkManager.getInstance().getMainApi().requestGet("/v2/gift", true, new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject data) {
                GiftCallback callback = ref.get();
                if (callback != null) {
                    callback.onGiftsLoaded(data);
                }
            }

            @Override
            public void onError(int errorNumber, String errorMsg, Object... args) {
                GiftCallback callback = ref.get();
                if (callback != null) {
                    callback.onGiftError(errorNumber);
                }
            }
        });
    }

    /**
     * Parses the "stickers" array into StickerBean objects and delivers them through ListCallback.
     */
    public static void fetchStickers(final ListCallback<StickerBean> callback) {
        final WeakReference<ListCallback<StickerBean>> ref = new WeakReference<>(callback);
        NetworkManager.getInstance().getMainApi().requestGet("/v1/sticker", true, new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject data) {
                JSONArray stickers = data.optJSONArray("stickers");
                // The array is used without a null check, and its length sizes the list before
                // parsing.
                final int cnt = stickers.length();
                final ArrayList<StickerBean> beans = new ArrayList<>(cnt);

                for (int i = 0; i < cnt; i++) {
                    // Each element is cast to JSONObject before StickerBean.parse, so the array is
                    // expected to hold objects only.
                    beans.add(StickerBean.parse((JSONObject) stickers.opt(i)));
                }

                // Parsing happens before the callback lookup, so the work is done even when the
                // result is then dropped.
                ListCallback<StickerBean> callback = ref.get();
                if (callback != null) {
                    callback.onListLoaded(beans);
                }
            }

            @Override
            public void onError(int errorNumber, String errorMsg, Object... args) {
                // Errors reach the caller through onPageChanged with the error number; the raw
                // ListCallback type is used here.
                ListCallback callback = ref.get();
                if (callback != null) {
                    callback.onPageChanged(errorNumber);
                }
            }
        });
    }

    /**
     * Same parsing as fetchStickers, but it reads the "filters" array of the filter endpoint and
     * still builds StickerBean objects.
     */
    public static void fetchFilters(final ListCallback<StickerBean> callback) {
        final WeakReference<ListCallback<StickerBean>> ref = new WeakReference<>(callback);
        NetworkManager.getInstance().getMainApi().requestGet("/v1/filter", true, new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject data) {
                JSONArray stickers = data.optJSONArray("filters");
                final int cnt = stickers.length();
                final ArrayList<StickerBean> beans = new ArrayList<>(cnt);

                for (int i = 0; i < cnt; i++) {
                    beans.add(StickerBean.parse((JSONObject) stickers.opt(i)));
                }

                ListCallback<StickerBean> callback = ref.get();
                if (callback != null) {
                    callback.onListLoaded(beans);
                }
            }

            @Override
            public void onError(int errorNumber, String errorMsg, Object... args) {
                ListCallback callback = ref.get();
                if (callback != null) {
                    callback.onPageChanged(errorNumber);
                }
            }
        });
    }

    /**
     * Fetches screen stickers as ThemeStyle objects; a missing "stickers" array gives an empty
     * list.
     */
    public static void fetchScreenStickers(final ListCallback<ThemeStyle> callback) {
        final WeakReference<ListCallback<ThemeStyle>> ref = new WeakReference<>(callback);
        NetworkManager.getInstance().getMainApi().requestGet("/v1/screen_sticker", true, new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject data) {
                // The whole reply is saved as text in the "pic_sticker" store before parsing, so
                // the cache is updated even when no callback is left to receive the list.
                PrefsHelper.getInstance("pic_sticker").putString("sticker_info", data.toString());
                JSONArray stickers = data.optJSONArray("stickers");
                final ArrayList<ThemeStyle> beans = new ArrayList<>();

                if (stickers != null) {
                    for (int i = 0; i < stickers.length(); i++) {
                        beans.add(ThemeStyle.parse((JSONObject) stickers.opt(i)));
                    }
                }

                ListCallback<ThemeStyle> callback = ref.get();
                if (callback != null) {
                    callback.onListLoaded(beans);
                }
            }

            @Override
            public void onError(int errorNumber, String errorMsg, Object... args) {
                ListCallback callback = ref.get();
                if (callback != null) {
                    callback.onPageChanged(errorNumber);
                }
            }
        });
    }

    /**
     * Reports a share result and echoes back the trigger values the share was sent with.
     */
    public interface ShareCallback {
        void onShared(String triggerInterface, JSONObject triggerDetail);

        void onShareError(int errorNumber, String errorMsg);
    }

    /**
     * Posts a share event for one live room, sending the share way, the trigger interface and an
     * optional trigger detail in the body.
     */
    public static void shareLiveRoom(String liveRoomId, String shareWay, final String triggerInterface, final JSONObject triggerDetail,
                                     final ShareCallback callback) {
        JSONObject body = new JSONObject();
        // A JSONException here is only printed, and the request still goes out with whatever
        // fields were put before it.
        try {
            body.put("share_way", shareWay);
            body.put("trigger_interface", triggerInterface);
            if (triggerDetail != null) {
                body.put("trigger_detail", triggerDetail);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        final WeakReference<ShareCallback> ref = new WeakReference<>(callback);
        // The room id is joined into the path as given, so it has to be a valid path segment.
        String url = "/v1/live_room/" + liveRoomId + "/share";
        NetworkManager.getInstance().getMainApi().requestPost(url, body, true, new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject data) {
                ShareCallback callback = ref.get();
                if (callback != null) {
                    // The callback gets back the same triggerInterface and triggerDetail the
                    // caller passed in, which lets one listener tell shares apart.
                    callback.onShared(triggerInterface, triggerDetail);
                }
            }

            @Override
            public void onError(int errorNumber, String errorMsg, Object... args) {
                ShareCallback callback = ref.get();
                if (callback != null) {
                    callback.onShareError(errorNumber, errorMsg);
                }
            }
        });
    }

    /**
     * Requests startup data and passes the reply and error arguments straight to the caller's
     * ResponseCallback, held weakly like the others.
     */
    public static void fetchStartup(final ResponseCallback callback) {
        final WeakReference<ResponseCallback> ref = new WeakReference<>(callback);
        // When no user id is set yet, "no_id" is stored in NetworkManager before the request is
        // built, so the request goes out with that value.
        if (TextUtils.isEmpty(NetworkManager.getInstance().getUserId())) {
            NetworkManager.getInstance().setUserId("no_id");
        }
        NetworkManager.getInstance().getMainApi().requestGet("/v1/startup", true, new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject data) {
                ResponseCallback callback = ref.get();
                if (callback != null) {
                    callback.onSuccess(data);
                }
            }

            @Override
            public void onError(int errorNumber, String errorMsg, Object... args) {
                ResponseCallback callback = ref.get();
                if (callback != null) {
                    callback.onError(errorNumber, errorMsg, args);
                }
            }
        });
    }

    /**
     * Delivers the assembled video bean, or only the error message on failure.
     */
    public interface VideoCallback {
        void onVideoLoaded(FakeVideoBean bean);

        void onVideoError(String errorMsg);
    }

    /**
     * Fetches a video for a campaign with a signed request and builds a FakeVideoBean from the
     * room, anchor, member and URL fields of the reply.
     */
    public static void fetchPurchasedVideo(String campaignId, final VideoCallback callback) {
        String query = "campaign_id=" + campaignId;
        // The device JSON from DeviceInfo is turned into bytes and passed through Codec.encode
        // before being appended as the "device" query value.
        query += "&device=" + Codec.encode(
                DeviceInfo.getDeviceJson(LiveApplication.getInstance().getApplicationContext()).toString().getBytes());

        final WeakReference<VideoCallback> ref = new WeakReference<>(callback);
        String path = "/v1/partner/purchased_user/video";
        NetworkManager.getInstance().getMainApi().sendSignedRequest(0, path, query, "", new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject data) {
                String roomId = data.optString("room_id");
                String anchorId = data.optString("anchor_id");
                String anchorName = data.optString("anchor_name");
                String anchorAvatar = data.optString("anchor_headpic");
                long earning = data.optLong("anchor_diamond_num", 0);
                String videoUrl = data.optString("video_url");
                String imUrl = data.optString("im_url");
                // The IM download starts as soon as the reply arrives, before the callback check,
                // so it runs even when the result is dropped.
                new FakeImManager().downloadImmsg(imUrl);
                String fakeUserToken = data.optString("tran_auth_token");
                FakeVideoBean bean = new FakeVideoBean(roomId, anchorId, anchorName, anchorAvatar);

                ArrayList<UserProfile> users = new ArrayList<>();
                // The "members" array is read without a null check, and each element is cast to
                // JSONObject for UserProfile.parse.
                JSONArray members = data.optJSONArray("members");
                for (int i = 0; i < members.length(); i++) {
                    users.add(UserProfile.parse((JSONObject) members.opt(i)));
                }
                bean.setMembers(users);
                bean.setEarning(earning);
                bean.setVideoUrl(videoUrl);
                bean.setImUrl(imUrl);
                bean.setFakeUserToken(fakeUserToken);
                VideoCallback videoCallback = ref.get();
                if (videoCallback != null) {
                    videoCallback.onVideoLoaded(bean);
                }
            }

            @Override
            public void onError(int errorNumber, String errorMsg, Object... args) {
                VideoCallback videoCallback = ref.get();
                if (videoCallback != null) {
                    videoCallback.onVideoError(errorMsg);
                }
            }
        });
    }

    /**
     * Returns one page of records plus the query parameter of that page and of the next, so the
     * caller can match replies to requests and page on.
     */
    public interface RoomRecordCallback {
        void onRecordsLoaded(List<LiveRecordBean> records, String thisPageQueryParam, String nextPageQueryParam);

        void onRecordError(String errorMsg, String thisPageQueryParam);
    }

    /**
     * Requests one page of live room records using requestList, which takes the page size and the
     * paging parameter of the page wanted.
     */
    public static void fetchRoomRecords(int pageSize, final String queryParam, final RoomRecordCallback callback) {
        final WeakReference<RoomRecordCallback> ref = new WeakReference<>(callback);
        NetworkManager.getInstance().getMainApi().requestList("/v1/live_room_record", pageSize, queryParam, true,
                new ResponseCallback() {
                    @Override
                    public void onSuccess(JSONObject data) {
                        // When the reply has no next-page value, "-1" is passed on, which the
                        // caller can take as the end of the list.
                        String nextQueryParam = data.optString("next_page_query_param", "-1");
                        List<LiveRecordBean> records = new ArrayList<>();
                        JSONArray recordArr = data.optJSONArray("live_room_records");
                        if (recordArr != null) {
                            for (int i = 0; i < recordArr.length(); i++) {
                                records.add(LiveRecordBean.parse(recordArr.optJSONObject(i)));
                            }
                        }

                        RoomRecordCallback callback = ref.get();
                        if (callback != null) {
                            // The queryParam captured from the call is echoed back unchanged, both
                            // here and in the error path.
                            callback.onRecordsLoaded(records, queryParam, nextQueryParam);
                        }
                    }

                    @Override
                    public void onError(int errorNumber, String errorMsg, Object... args) {
                        RoomRecordCallback callback = ref.get();
                        if (callback != null) {
                            callback.onRecordError(errorMsg, queryParam);
                        }
                    }
                });
    }

    /**
     * Loads the server's notification switch states into the "notice_switch_setting" preferences,
     * at most once per install.
     */
    public static void fetchNoticeSwitches() {
        JSONObject params = new JSONObject();
        try {
            JSONArray array = new JSONArray();
            array.put("VIDEO_PUBLISH_NOTICE_SWITCH");
            array.put("MESSAGE_ALL_NOTICE_SWITCH");     // 消息通知总开关
            array.put("VIDEO_COMMENT_NOTICE_SWITCH");   // 评论通知
            array.put("VIDEO_LIKE_NOTICE_SWITCH");      // 点赞通知开关
            array.put("NEW_FANS_NOTICE_SWITCH");        // 粉丝通知开关
            array.put("LIVE_PUBLISH_NOTIFY_FANS_SWITCH");
            params.put("switch_type", array);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The request body above is built before this check, even when the method then returns
        // without sending it.
        final PrefsHelper prefs = PrefsHelper.getInstance("notice_switch_setting");
        // The switch states are only fetched from the server once
        if (prefs.getBooleanWithDefault("has_request_switch_setting", false)) {
            return;
        }

        NetworkManager.getInstance().getMainApi().requestPost("/v1/user/switch/batch/gets", params, true,
                new ResponseCallback() {
                    @Override
                    public void onSuccess(JSONObject data) {
                        // The done flag is written only on success, so a failed request leaves it
                        // unset and the next call tries again.
                        prefs.putBooleanCommit("has_request_switch_setting", true);
                        JSONObject switchJson = data.optJSONObject("user_switch");
                        // Each switch the reply does not contain is stored as true, since true is
                        // the default passed to optBoolean.
                        prefs.putBooleanCommit("VIDEO_PUBLISH_NOTICE_SWITCH", switchJson.optBoolean("VIDEO_PUBLISH_NOTICE_SWITCH", true));
                        prefs.putBooleanCommit("MESSAGE_ALL_NOTICE_SWITCH", switchJson.optBoolean("MESSAGE_ALL_NOTICE_SWITCH", true));
                        prefs.putBooleanCommit("VIDEO_COMMENT_NOTICE_SWITCH", switchJson.optBoolean("VIDEO_COMMENT_NOTICE_SWITCH", true));
                        prefs.putBooleanCommit("VIDEO_LIKE_NOTICE_SWITCH", switchJson.optBoolean("VIDEO_LIKE_NOTICE_SWITCH", true));
                        prefs.putBooleanCommit("NEW_FANS_NOTICE_SWITCH", switchJson.optBoolean("NEW_FANS_NOTICE_SWITCH", true));
                        prefs.putBooleanCommit("LIVE_PUBLISH_NOTIFY_FANS_SWITCH", switchJson.optBoolean("LIVE_PUBLISH_NOTIFY_FANS_SWITCH", true));
                    }

                    @Override
                    public void onError(int errorNumber, String errorMsg, Object... args) {

                    }
                });
    }

    /**
     * Reports the outcome of one switch update, naming the switch type so one listener can serve
     * several switches.
     */
    public interface SwitchCallback {
        void onSwitchSuccess(String switchType, boolean status);

        void onSwitchFailed(String switchType, int errorNumber, String errorMsg);
    }

    /**
     * Sends one switch change along with the device JSON, using PUT on the switch endpoint.
     */
    public static void updateSwitch(final String switchType, final boolean status, final SwitchCallback callback) {
        JSONObject params = new JSONObject();
        try {
            params.put("device", DeviceInfo.getDeviceJson(
                    LiveApplication.getInstance().getApplicationContext()));
            params.put("switch_type", switchType);
            params.put("status", status);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        NetworkManager.getInstance().getMainApi().requestPut("/v1/user/switch", params,
                new ResponseCallback() {
                    @Override
                    public void onSuccess(JSONObject data) {
                        // This callback is held directly rather than through a WeakReference, so
                        // it stays reachable until the request finishes; a null callback is
                        // allowed and skipped.
                        if (callback != null) {
                            callback.onSwitchSuccess(switchType, status);
                        }
                    }

                    @Override
                    public void onError(int errorNumber, String errorMsg, Object... args) {
                        if (callback != null) {
                            callback.onSwitchFailed(switchType, errorNumber, errorMsg);
                        }
                    }
                });
    }
}
