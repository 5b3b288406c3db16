/*
 * Sends and receives one-to-one (C2C) control messages over the Tencent IM SDK to coordinate
 * link-mic sessions, live start and status notices, and multi-host union-live slots. Each outgoing
 * call builds a param string, usually JSON. sendUserActionMessage wraps it in an envelope with a
 * numeric userAction code and the local user's id and nickname, then sends it as one text element
 * on a C2C conversation. Incoming messages reach onNewMessages once the singleton has handed
 * itself to ImManager. There the envelope is parsed, userAction is switched on, and handle methods
 * unpack param and forward the result to the single listener set through setListener. Union-live
 * codes reach only a listener that also implements UnionLiveEventListener or
 * UnionLiveConnectListener.
 */
package com.cs.glive.manager;

import android.text.TextUtils;

import com.cs.glive.app.live.bean.UserInfo;
import com.cs.glive.app.live.bean.linkmic.LinkMicSupport;
import com.cs.glive.app.live.bean.payload.GiftAnim;
import com.cs.glive.common.level.UserProfile;
import com.cs.glive.utils.GsonUtils;
import com.cs.glive.utils.LogUtils;
import com.tencent.TIMConversation;
import com.tencent.TIMConversationType;
import com.tencent.TIMElem;
import com.tencent.TIMElemType;
import com.tencent.TIMMessage;
import com.tencent.TIMMessageListener;
import com.tencent.TIMTextElem;
import com.tencent.TIMValueCallBack;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Process-wide singleton that is both the sender and the TIMMessageListener receiver for these
 * commands, so both directions share one listener field.
 */
public class LiveC2CMsgManager implements TIMMessageListener {

    private static final String TAG = "LiveC2CMsgManager";

    /**
     * Holder idiom: the instance is built during class initialization of the holder, which runs
     * once on the first getInstance call, so the constructor and its listener registration run
     * exactly once.
     */
    private static class SingletonHolder {
        private static LiveC2CMsgManager instance = new LiveC2CMsgManager();
    }

    /**
     * The only receiver of decoded events. onNewMessages drops every incoming message while it is
     * null. The object's extra interfaces decide whether union-live codes are delivered.
     */
    private LinkMicListener listener;

    public static LiveC2CMsgManager getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * Hands this instance to ImManager.addMessageListener2 as a TIMMessageListener; this is the
     * only place it is handed over.
     */
    private LiveC2CMsgManager() {
        ImManager.addMessageListener2(this);
    }

    /**
     * Replaces any previous listener; passing null makes onNewMessages ignore all incoming
     * messages.
     */
    public void setListener(LinkMicListener listener) {
        this.listener = listener;
    }


    /**
     * Sends code 10001, which the peer's onNewMessages routes to handleLinkMicInvite. Any
     * exception while building the JSON is printed and nothing is sent.
     */
    public void sendLinkMicInvite(String peerId, String sessionID, String linkMicPlayUrl, String roomID) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("sessionID", sessionID);
            jsonObject.put("linkMicPlayUrl", linkMicPlayUrl);
            // The profile summary is serialized by Gson into a string and stored as a string
            // value, not a nested object, so the receiver gets raw JSON text back through
            // optString.
            jsonObject.put("userInfo", GsonUtils.toJson(UserProfile.getInstance().toSummary()));
            jsonObject.put("roomID", roomID);
            sendC2CMessage(peerId, 10001, jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends a reply to an invite. Type 1 sends code 10002 with the session id and play URL. Type 2
     * sends 10003 with a reason: for example type 2 with "not_support_link_mic" sends param
     * {"reason":"not_support_link_mic"}. Any other type sends nothing.
     */
    public void onLinkMicAccept(String peerId, int type, String sessionIDOrReason, String linkMicPlayUrl) {
        try {
            JSONObject jsonObject = new JSONObject();
            int event = -1;
            if (type == 1) {
                event = 10002;
                jsonObject.put("sessionID", sessionIDOrReason);
                jsonObject.put("linkMicPlayUrl", linkMicPlayUrl);
            } else if (type == 2) {
                event = 10003;
                jsonObject.put("reason", sessionIDOrReason);
            }
            // Event stays -1 for an unknown type, which suppresses the send entirely.
            if (event != -1) {
                sendC2CMessage(peerId, event, jsonObject.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Code 10004. The keys "playUrl" and "roomId" differ from the invite's "linkMicPlayUrl" and
     * "roomID" and must match what handleLinkMicJoined reads. The receiver drops the message
     * unless both joinerID and playUrl are non-empty.
     */
    public void sendLinkMicJoined(String peerId, String joinerID, String playUrl, String roomId) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("joinerID", joinerID);
            jsonObject.put("playUrl", playUrl);
            jsonObject.put("roomId", roomId);
            sendC2CMessage(peerId, 10004, jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Code 10005; the key "exiterID" must match handleLinkMicExit, which ignores the message when
     * it is empty.
     */
    public void sendLinkMicExit(String peerId, String exitID) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("exiterID", exitID);
            sendC2CMessage(peerId, 10005, jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Code 10006 with an empty param; the receiver calls onLinkMicStop without reading param.
     */
    public void sendLinkMicStop(String peerId) {
        sendC2CMessage(peerId, 10006, "");
    }

    /**
     * Code 10007. Value is sent as the raw param, not wrapped in JSON, and the receiver passes it
     * unchanged to onLinkMicCommand.
     */
    public void sendLinkMicCommand(String peerId, String value) {
        sendC2CMessage(peerId, 10007, value);
    }

    /**
     * Code 10009; the receiver ignores param and reports only the sender id.
     */
    public void sendLinkMicCancel(String peerId) {
        sendC2CMessage(peerId, 10009, "");
    }

    /**
     * Code 10010; the receiver reads requestingNumber with optInt, so a missing value arrives as
     * 0.
     */
    public void sendRequestingNumber(String peerId, int number) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("requestingNumber", number);
            sendC2CMessage(peerId, 10010, jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Code 20100, handled by handleUnionLiveInvite on the peer.
     */
    public void sendUnionLiveInvite(String peerId, String playUrl, int time) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("union_live_user_info", GsonUtils.toJson(UserProfile.getInstance().toSummary()));
            jsonObject.put("union_live_play_url", playUrl);
            // Negative durations are clamped, so a time of -5 is sent as 0.
            if (time < 0) {
                time = 0;
            }
            jsonObject.put("union_live_time", time);
            sendC2CMessage(peerId, 20100, jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Action 1 sends code 20101 with play URL, room id and the local profile. Action 2 sends 20102
     * with the profile and slotIndex stored under union_live_extra_param, which
     * handleUnionLiveReject reads back as slotIndex. Any other action sends nothing.
     */
    public void sendUnionLiveResponse(String peerId, int acceptOrReject, String playUrl, String roomId, String slotIndex) {
        try {
            JSONObject jsonObject = new JSONObject();
            int event = -1;
            if (acceptOrReject == 1) {
                event = 20101;
                jsonObject.put("union_live_play_url", playUrl);
                jsonObject.put("union_live_room_id", roomId);
                jsonObject.put("union_live_user_info", GsonUtils.toJson(UserProfile.getInstance().toSummary()));
            } else if (acceptOrReject == 2) {
                event = 20102;
                jsonObject.put("union_live_user_info", GsonUtils.toJson(UserProfile.getInstance().toSummary()));
                jsonObject.put("union_live_extra_param", slotIndex);
            }
            if (event != -1) {
                sendC2CMessage(peerId, event, jsonObject.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Code 20103, delivered on the peer through onUnionLiveExtra.
     */
    public void sendUnionLiveExtra(String peerId, String value) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("union_live_extra_param", value);
            sendC2CMessage(peerId, 20103, jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Code 20104, and the only sender that reports its outcome. The callback may be null. If
     * building the JSON throws, no send happens and the callback is never called.
     */
    public void sendUnionLiveWithCallback(String peerId, String value, final SendCallback callback) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("union_live_extra_param", value);
            sendC2CMessageWithCallback(peerId, 20104, jsonObject.toString(), callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Code 20105; the receiver reads the value with optLong, so a missing field becomes 0.
     */
    public void sendUnionLiveDiamonds(String peerId, long diamonds) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("union_live_rec_diamonds_update", diamonds);
            sendC2CMessage(peerId, 20105, jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Code 20107 carrying only the local profile summary; the receiver decodes it with Gson into a
     * UserInfo.
     */
    public void sendUnionLiveUserInfo(String peerId) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("union_live_user_info", GsonUtils.toJson(UserProfile.getInstance().toSummary()));
            sendC2CMessage(peerId, 20107, jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Action 1 sends code 20108 with the slot index; the receiver reports action 1, that index and
     * an empty extra string. Action 2 sends 20109 with extraParam; the receiver reports action 2
     * with index -1. Any other action sends nothing.
     */
    public void sendUnionLiveIndex(String peerId, int acceptOrReject, int slotIndex, String extraParam) {
        try {
            JSONObject jsonObject = new JSONObject();
            int event = -1;
            if (acceptOrReject == 1) {
                event = 20108;
                jsonObject.put("union_live_index", slotIndex);
            } else if (acceptOrReject == 2) {
                event = 20109;
                jsonObject.put("union_live_extra_param", extraParam);
            }
            if (event != -1) {
                sendC2CMessage(peerId, event, jsonObject.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Code 20110, delivered on the peer through onUnionLivePlayExtra.
     */
    public void sendUnionLiveAction(String peerId, String extraParam) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("union_live_extra_param", extraParam);
            sendC2CMessage(peerId, 20110, jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Code 20111, describing a full slot: index, play URL, room id and the local profile.
     * handleUnionLiveSlot decodes all four.
     */
    public void sendUnionLiveSlot(String peerId, int index, String playUrl, String roomId) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("union_live_index", index);
            jsonObject.put("union_live_play_url", playUrl);
            jsonObject.put("union_live_room_id", roomId);
            jsonObject.put("union_live_user_info", GsonUtils.toJson(UserProfile.getInstance().toSummary()));
            sendC2CMessage(peerId, 20111, jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Code 20112. Both fields are sent, but handleUnionLiveAction reads only union_live_index.
     */
    public void sendUnionLiveIndexExtra(String peerId, int index, String extraParam) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("union_live_index", index);
            jsonObject.put("union_live_extra_param", extraParam);
            sendC2CMessage(peerId, 20112, jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends union-live code 20113; the peer routes it through handleUnionLiveExtraConnect to
     * onUnionLiveExtraConnect.
     */
    public void onLinkMicCommand(String peerId, String extraParam) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("union_live_extra_param", extraParam);
            sendC2CMessage(peerId, 20113, jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Code 20114. The boolean travels as the string "AUDIO" or "VIDEO", and the receiver treats
     * only an exact "AUDIO" as audio.
     */
    public void sendUnionLiveConnectType(String peerId, int index, boolean isAudio) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("union_live_index", index);
            jsonObject.put("union_live_connect_type", isAudio ? "AUDIO" : "VIDEO");
            sendC2CMessage(peerId, 20114, jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends union-live code 20115 with a slot index; the peer delivers it through
     * onUnionLiveIndexOnly.
     */
    public void onRequestingNumber(String peerId, int index) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("union_live_index", index);
            sendC2CMessage(peerId, 20115, jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Base callback type accepted by setListener. Link-mic codes 100xx and live codes 20000 to
     * 20005 are delivered through these methods.
     */
    public interface LinkMicListener {
        void onLinkMicInvite(String peerId, String userInfo, String sessionId, String playUrl, String roomID);

        void onLinkMicAccept(String peerId, int action, String sessionId, String playUrl);

        void onLinkMicJoined(String joinerID, String joinerUrl, String roomID);

        void onRequestingNumber(String peerId, int requestingNumber);

        void onLinkMicCommand(String peerId, String value);

        void onLinkMicExit(String joinerID);

        void onLinkMicStop();

        void onLinkMicCancel(String peerId);

        void onAudioOpen(String peerId, boolean open);

        void onLiveStart(String peerId, String nickName);

        void onLiveStatus(String peerId, String nickName);

        void onLiveEnd(String peerId, String nickName);

        void onLiveExtra(String peerId, String value);

        void onLiveCommand(String value);

        void onLiveUserList(String value);
    }

    /**
     * Optional extra interface on the listener object. Codes 20100 to 20105 are delivered only
     * when the listener implements it and are silently dropped otherwise.
     */
    public interface UnionLiveEventListener {
        void onUnionLiveInvite(String peerId, String userInfo, String playUrl, int time);

        void onUnionLiveAccept(String peerId, String userInfo, int action, String playUrl, String roomId, String slotIndex);

        void onUnionLiveExtra(String peerId, String value);

        void onUnionLiveExtraAck(String peerId, String value);

        void onUnionLiveDiamonds(String peerId, long diamonds);
    }

    /**
     * Optional extra interface on the listener object. Codes 20107 to 20115 are delivered only
     * when the listener implements it.
     */
    public interface UnionLiveConnectListener {
        void onUnionLiveIndexAccept(String peerId, int action, int index, String extraParam);

        void onUnionLiveUserInfo(String peerId, UserInfo userInfo);

        void onUnionLiveExtraConnect(String peerId, String value);

        void onUnionLivePlayExtra(String peerId, String value);

        void onUnionLiveSlot(String peerId, int index, String playUrl, String roomId, UserInfo userInfo);

        void onUnionLiveAction(String peerId, int index);

        void onUnionLiveConnectType(String peerId, int index, boolean isAudio);

        void onUnionLiveIndexOnly(String peerId, int index);
    }

    /**
     * Used only by sendUnionLiveWithCallback. Neither method runs when sendMessage gets no
     * conversation, because that path never invokes the IM callback.
     */
    public interface SendCallback {
        void onSuccess();

        void onFailure();
    }

    /**
     * When link mic is supported, the listener is always notified, even if param was empty or
     * unparsable. Any field that could not be read arrives as an empty string.
     */
    private void handleLinkMicInvite(String peerId, String value) {
        if (LinkMicSupport.isSupported()) {
            String sessionId = "";
            String inviterUrl  = "";
            String userInfo = "";
            String roomId = "";
            // An empty param skips parsing, so the listener receives four empty strings; optString
            // likewise yields "" for each absent key.
            if (!TextUtils.isEmpty(value)) {
                try {
                    JSONObject jsonObject = new JSONObject(value);
                    sessionId = jsonObject.optString("sessionID");
                    inviterUrl = jsonObject.optString("linkMicPlayUrl");
                    userInfo = jsonObject.optString("userInfo");
                    roomId = jsonObject.optString("roomID");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            listener.onLinkMicInvite(peerId, userInfo, sessionId, inviterUrl, roomId);
        } else {
            // This client cannot link mic, so the invite is rejected right away
            onLinkMicAccept(peerId, 2, "not_support_link_mic", "");
        }
    }

    /**
     * Forwarded as action 1 only when sessionID is non-empty. For example, {"linkMicPlayUrl":"x"}
     * with no sessionID is logged as an error and dropped.
     */
    private void handleLinkMicAccept(String peerId, String value) {
        String sessionId = "";
        String playUrl = "";
        if (!TextUtils.isEmpty(value)) {
            try {
                JSONObject jsonObject = new JSONObject(value);
                sessionId = jsonObject.optString("sessionID");
                playUrl = jsonObject.optString("linkMicPlayUrl");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (!TextUtils.isEmpty(sessionId)) {
            listener.onLinkMicAccept(peerId, 1, sessionId, playUrl);
        } else {
            LogUtils.logError(TAG, "Receive LinkMic Accept Response, Invalid SessionID!");
        }
    }

    /**
     * Always forwarded, even with an empty reason. It shares onLinkMicAccept with the accept path
     * and is told apart by action 2 and an empty play URL.
     */
    private void handleLinkMicReject(String peerId, String value) {
        String reason = "";
        if (!TextUtils.isEmpty(value)) {
            try {
                JSONObject jsonObject = new JSONObject(value);
                reason = jsonObject.optString("reason");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        listener.onLinkMicAccept(peerId, 2, reason, "");
    }

    /**
     * Reports the joiner id carried in param rather than the sender id. Both the joiner id and the
     * URL must be present, while roomId may be empty.
     */
    private void handleLinkMicJoined(String peerId, String value) {
        String joinerID = "";
        String joinerUrl = "";
        String roomId = "";
        if (!TextUtils.isEmpty(value)) {
            try {
                JSONObject jsonObject = new JSONObject(value);
                joinerID = jsonObject.optString("joinerID");
                joinerUrl = jsonObject.optString("playUrl");
                roomId = jsonObject.optString("roomId");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (!TextUtils.isEmpty(joinerID) && !TextUtils.isEmpty(joinerUrl)) {
            listener.onLinkMicJoined(joinerID, joinerUrl, roomId);
        }
    }

    /**
     * Dropped when exiterID is missing or param fails to parse.
     */
    private void handleLinkMicExit(String peerId, String value) {
        String exitID = "";
        if (!TextUtils.isEmpty(value)) {
            try {
                JSONObject jsonObject = new JSONObject(value);
                exitID = jsonObject.optString("exiterID");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (!TextUtils.isEmpty(exitID)) {
            listener.onLinkMicExit(exitID);
        }
    }

    /**
     * Code 10008. audioOpen defaults to false when param is empty, unparsable or lacks the key, so
     * those cases all report audio as closed.
     */
    private void handleAudioOpen(String peerId, String value) {
        boolean audioOpen = false;
        if (!TextUtils.isEmpty(value)) {
            try {
                JSONObject jsonObject = new JSONObject(value);
                audioOpen = jsonObject.optBoolean("audioOpen");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        listener.onAudioOpen(peerId, audioOpen);
    }

    /**
     * Param is not read; only the sender id is reported.
     */
    private void handleLinkMicCancel(String peerId, String value) {
        listener.onLinkMicCancel(peerId);
    }

    /**
     * Number stays 0 when param is empty or unparsable, and the listener is notified either way.
     */
    private void handleRequestingNumber(String peerId, String value) {
        int number = 0;
        if (!TextUtils.isEmpty(value)) {
            try {
                JSONObject jsonObject = new JSONObject(value);
                number = jsonObject.optInt("requestingNumber");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        listener.onRequestingNumber(peerId, number);
    }


    /**
     * Union-live handlers share one shape. An empty param means no callback at all. A parse
     * failure keeps the defaults but still calls back. A listener without the matching interface
     * gets nothing.
     */
    private void handleUnionLiveInvite(String peerId, String value) {
        if (!TextUtils.isEmpty(value)) {
            String userInfo = "";
            String playUrl = "";
            int time = 0;
            try {
                JSONObject jsonObject = new JSONObject(value);
                userInfo = jsonObject.optString("union_live_user_info");
                playUrl = jsonObject.optString("union_live_play_url");
                // optInt returns 0 for a missing key, so an absent time reads the same as an
                // explicit 0.
                time = jsonObject.optInt("union_live_time");
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Runtime type check against the same listener object; no separate registration exists
            // for union-live listeners.
            if (listener instanceof UnionLiveEventListener) {
                ((UnionLiveEventListener) listener).onUnionLiveInvite(peerId, userInfo, playUrl, time);
            }
        }
    }

    /**
     * Reported as action 1 with an empty slotIndex, mirroring action 1 of sendUnionLiveResponse.
     */
    private void handleUnionLiveAccept(String peerId, String value) {
        if (!TextUtils.isEmpty(value)) {
            String userInfo = "";
            String playUrl = "";
            String roomId = "";
            try {
                JSONObject jsonObject = new JSONObject(value);
                userInfo = jsonObject.optString("union_live_user_info");
                playUrl = jsonObject.optString("union_live_play_url");
                roomId = jsonObject.optString("union_live_room_id");
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (listener instanceof UnionLiveEventListener) {
                ((UnionLiveEventListener) listener).onUnionLiveAccept(peerId, userInfo, 1, playUrl, roomId, "");
            }
        }
    }

    /**
     * Reported through the same callback as acceptance with action 2, empty URL and room id, and
     * the slot value read from union_live_extra_param.
     */
    private void handleUnionLiveReject(String peerId, String value) {
        if (!TextUtils.isEmpty(value)) {
            String userInfo = "";
            String slotIndex = "";
            try {
                JSONObject jsonObject = new JSONObject(value);
                userInfo = jsonObject.optString("union_live_user_info");
                slotIndex = jsonObject.optString("union_live_extra_param");
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (listener instanceof UnionLiveEventListener) {
                ((UnionLiveEventListener) listener).onUnionLiveAccept(peerId, userInfo, 2, "", "", slotIndex);
            }
        }
    }

    private void handleUnionLiveExtra(String peerId, String value) {
        if (!TextUtils.isEmpty(value)) {
            String extraParam = "";
            try {
                JSONObject jsonObject = new JSONObject(value);
                extraParam = jsonObject.optString("union_live_extra_param");
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (listener instanceof UnionLiveEventListener) {
                ((UnionLiveEventListener) listener).onUnionLiveExtra(peerId, extraParam);
            }
        }
    }

    /**
     * Code 20104. Same payload shape as handleUnionLiveExtra, but delivered through
     * onUnionLiveExtraAck so the listener can tell the two apart.
     */
    private void handleUnionLiveExtraAck(String peerId, String value) {
        if (!TextUtils.isEmpty(value)) {
            String extraParam = "";
            try {
                JSONObject jsonObject = new JSONObject(value);
                extraParam = jsonObject.optString("union_live_extra_param");
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (listener instanceof UnionLiveEventListener) {
                ((UnionLiveEventListener) listener).onUnionLiveExtraAck(peerId, extraParam);
            }
        }
    }

    /**
     * Diamonds stay 0 when the key is missing or parsing fails, and the listener is still
     * notified.
     */
    private void handleUnionLiveDiamonds(String peerId, String value) {
        if (!TextUtils.isEmpty(value)) {
            long diamonds = 0;
            try {
                JSONObject jsonObject = new JSONObject(value);
                diamonds = jsonObject.optLong("union_live_rec_diamonds_update");
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (listener instanceof UnionLiveEventListener) {
                ((UnionLiveEventListener) listener).onUnionLiveDiamonds(peerId, diamonds);
            }
        }
    }

    /**
     * userInfo stays null when parsing throws, so onUnionLiveUserInfo must handle a null UserInfo.
     */
    private void handleUnionLiveUserInfo(String peerId, String value) {
        if (!TextUtils.isEmpty(value)) {
            UserInfo userInfo = null;
            try {
                JSONObject jsonObject = new JSONObject(value);
                userInfo = GsonUtils.fromJson(jsonObject.optString("union_live_user_info"), UserInfo.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (listener instanceof UnionLiveConnectListener) {
                ((UnionLiveConnectListener) listener).onUnionLiveUserInfo(peerId, userInfo);
            }
        }
    }

    /**
     * Index is -1 only when parsing throws; a missing key yields 0 from optInt. The extra param is
     * always reported as empty with action 1.
     */
    private void handleUnionLiveIndexAccept(String peerId, String value) {
        if (!TextUtils.isEmpty(value)) {
            int index = -1;
            try {
                JSONObject jsonObject = new JSONObject(value);
                jsonObject.optString("union_live_play_url");
                index = jsonObject.optInt("union_live_index");
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (listener instanceof UnionLiveConnectListener) {
                ((UnionLiveConnectListener) listener).onUnionLiveIndexAccept(peerId, 1, index, "");
            }
        }
    }

    /**
     * Reported through onUnionLiveIndexAccept with action 2 and a fixed index of -1, so the
     * listener must branch on action before using index.
     */
    private void handleUnionLiveExtraAccept(String peerId, String value) {
        if (!TextUtils.isEmpty(value)) {
            String slotIndex = "";
            try {
                JSONObject jsonObject = new JSONObject(value);
                slotIndex = jsonObject.optString("union_live_extra_param");
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (listener instanceof UnionLiveConnectListener) {
                ((UnionLiveConnectListener) listener).onUnionLiveIndexAccept(peerId, 2, -1, slotIndex);
            }
        }
    }

    /**
     * Code 20110; passes the extra param string through to onUnionLivePlayExtra.
     */
    private void handleUnionLivePlayExtra(String peerId, String value) {
        if (!TextUtils.isEmpty(value)) {
            String slotIndex = "";
            try {
                JSONObject jsonObject = new JSONObject(value);
                slotIndex = jsonObject.optString("union_live_extra_param");
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (listener instanceof UnionLiveConnectListener) {
                ((UnionLiveConnectListener) listener).onUnionLivePlayExtra(peerId, slotIndex);
            }
        }
    }

    /**
     * A partial parse failure keeps whatever fields were read before the exception. For example, a
     * Gson failure on the user info still reports the URL, room and index, with userInfo null.
     */
    private void handleUnionLiveSlot(String peerId, String value) {
        if (!TextUtils.isEmpty(value)) {
            String playUrl = "";
            String roomId = "";
            int index = -1;
            UserInfo userInfo = null;
            try {
                JSONObject jsonObject = new JSONObject(value);
                playUrl = jsonObject.optString("union_live_play_url");
                roomId = jsonObject.optString("union_live_room_id");
                index = jsonObject.optInt("union_live_index");
                userInfo = GsonUtils.fromJson(jsonObject.optString("union_live_user_info"), UserInfo.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (listener instanceof UnionLiveConnectListener) {
                ((UnionLiveConnectListener) listener).onUnionLiveSlot(peerId, index, playUrl, roomId, userInfo);
            }
        }
    }

    /**
     * Code 20112; reads only the index, so any extra param sent with it is discarded here.
     */
    private void handleUnionLiveAction(String peerId, String value) {
        if (!TextUtils.isEmpty(value)) {
            int index = -1;
            try {
                JSONObject jsonObject = new JSONObject(value);
                index = jsonObject.optInt("union_live_index");
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (listener instanceof UnionLiveConnectListener) {
                ((UnionLiveConnectListener) listener).onUnionLiveAction(peerId, index);
            }
        }
    }

    /**
     * Code 20113; forwards union_live_extra_param, or an empty string if absent, to
     * onUnionLiveExtraConnect.
     */
    private void handleUnionLiveExtraConnect(String peerId, String value) {
        if (!TextUtils.isEmpty(value)) {
            String slotIndex = "";
            try {
                JSONObject jsonObject = new JSONObject(value);
                slotIndex = jsonObject.optString("union_live_extra_param");
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (listener instanceof UnionLiveConnectListener) {
                ((UnionLiveConnectListener) listener).onUnionLiveExtraConnect(peerId, slotIndex);
            }
        }
    }

    /**
     * A missing or unrecognised connect type reports video; a failed parse reports index -1 and
     * video.
     */
    private void handleUnionLiveConnectType(String peerId, String value) {
        if (!TextUtils.isEmpty(value)) {
            boolean isAudio = false;
            int index = -1;
            try {
                JSONObject jsonObject = new JSONObject(value);
                index = jsonObject.optInt("union_live_index");
                isAudio = "AUDIO".equals(jsonObject.optString("union_live_connect_type"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (listener instanceof UnionLiveConnectListener) {
                ((UnionLiveConnectListener) listener).onUnionLiveConnectType(peerId, index, isAudio);
            }
        }
    }

    /**
     * Code 20115; forwards only the slot index, which is 0 if the key is missing and -1 if parsing
     * throws.
     */
    private void handleUnionLiveIndexOnly(String peerId, String value) {
        if (!TextUtils.isEmpty(value)) {
            int index = -1;
            try {
                JSONObject jsonObject = new JSONObject(value);
                index = jsonObject.optInt("union_live_index");
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (listener instanceof UnionLiveConnectListener) {
                ((UnionLiveConnectListener) listener).onUnionLiveIndexOnly(peerId, index);
            }
        }
    }

    /**
     * Code 20000, empty param; the receiver passes the sender id and envelope nickname to
     * onLiveStart.
     */
    public void sendLiveStart(String peerId) {
        sendC2CMessage(peerId, 20000, "");
    }

    /**
     * Sends code 20002. onNewMessages routes 20002 to listener.onLiveEnd with the sender's
     * envelope nickname.
     */
    public void sendLiveStatus(String peerId) {
        sendC2CMessage(peerId, 20002, "");
    }

    /**
     * Sends code 20001. onNewMessages routes 20001 to listener.onLiveStatus with the sender's
     * envelope nickname.
     */
    public void sendLiveEnd(String peerId) {
        sendC2CMessage(peerId, 20001, "");
    }

    /**
     * Code 20003; extraParam is sent raw, and the receiver passes it with the sender id to
     * onLiveExtra.
     */
    public void onLiveStart(String accUserId, String extraParam) {
        sendC2CMessage(accUserId, 20003, extraParam);
    }

    /**
     * Parameter order is extra first, then target, unlike onLiveStart. Code 20004 reaches
     * onLiveCommand with param only, so the sender id is lost.
     */
    public void onLiveStatus(String extraParam, String accUserId) {
        sendC2CMessage(accUserId, 20004, extraParam);
    }

    /**
     * Code 20005; the list travels as a Gson JSON array string, handed unparsed to onLiveUserList
     * on the peer.
     */
    public void sendLiveUserList(String targetId, ArrayList<GiftAnim> list) {
        sendC2CMessage(targetId, 20005, GsonUtils.toJson((Object) list));
    }

    /**
     * Fire-and-forget send: success and failure are only logged, and the caller is never told the
     * outcome.
     */
    private void sendC2CMessage(final String peerId, final int event, String value) {
        sendUserActionMessage(peerId, event, value, new TIMValueCallBack<TIMMessage>() {
            @Override
            public void onSuccess(TIMMessage timMessage) {
                handleSuccess(timMessage);
            }

            @Override
            public void onError(int code, String desc) {
                LogUtils.logDebug(TAG, "Send C2C Message Failed, cmd = " + event + "|||toUserId = " + peerId + "" +
                        "|||errorCode = " + code + "||| errorMsg = " + desc);
            }

            public void handleSuccess(TIMMessage timMessage) {
                LogUtils.logDebug(TAG, "Send C2C Message Success, cmd = " + event + " toUserId = " + peerId);
            }
        });
    }

    /**
     * Same send as sendC2CMessage, but the optional callback is notified before logging. A null
     * callback reduces it to plain logging.
     */
    private void sendC2CMessageWithCallback(final String peerId, final int event, String value, final SendCallback callback) {
        sendUserActionMessage(peerId, event, value, new TIMValueCallBack<TIMMessage>() {
            @Override
            public void onSuccess(TIMMessage timMessage) {
                handleSuccess(timMessage);
            }

            @Override
            public void onError(int code, String desc) {
                if (callback != null) {
                    callback.onFailure();
                }
                LogUtils.logDebug(TAG, "Send C2C Message Failed, cmd = " + event + "|||toUserId = " + peerId + "" +
                        "|||errorCode = " + code + "||| errorMsg = " + desc);
            }

            public void handleSuccess(TIMMessage timMessage) {
                if (callback != null) {
                    callback.onSuccess();
                }
                LogUtils.logDebug(TAG, "Send C2C Message Success, cmd = " + event + " toUserId = " + peerId);
            }
        });
    }


    /**
     * Builds the envelope, for example
     * {"userAction":10006,"userId":"u1","nickName":"u1","param":""} when the nickname is empty.
     * param is always a string, so JSON payloads travel as escaped text and receivers parse them a
     * second time.
     */
    private void sendUserActionMessage(String peer, int userAction, String param, TIMValueCallBack<TIMMessage> cb) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userAction", userAction);

            jsonObject.put("userId", UserProfile.getInstance().getUserId());
            // Falls back to the user id when the nickname is empty, so the receiver's nickName is
            // never blank as long as the user id is not.
            jsonObject.put("nickName", TextUtils.isEmpty(UserProfile.getInstance().getNickname()) ?
                    UserProfile.getInstance().getUserId() : UserProfile.getInstance().getNickname());
            jsonObject.put("param", param);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The whole envelope is one text element; onNewMessages looks for exactly this element
        // type and skips all others.
        TIMTextElem elem = new TIMTextElem();
        elem.setText(jsonObject.toString());
        TIMMessage msg = new TIMMessage();
        msg.addElement(elem);
        sendMessage(peer, msg, cb);
    }

    /**
     * When ImManager returns no conversation, only an error is logged and cb is never invoked, so
     * neither success nor failure handlers run.
     */
    private void sendMessage(String peer, TIMMessage msg, TIMValueCallBack<TIMMessage> cb) {
        TIMConversation conversation = ImManager.getConversation2(TIMConversationType.C2C, peer);
        if (conversation != null) {
            conversation.sendOnlineMessage(msg, cb);
        } else {
            LogUtils.logError(TAG, "TIMManager GetConversation failed");
        }
    }

    /**
     * Dispatches every text element of every message by its userAction code.
     */
    @Override
    public boolean onNewMessages(List<TIMMessage> list) {
        // With no listener nothing is parsed, and false is returned as on every other path.
        if (listener == null) return false;
        // Messages are processed from the last list entry back to the first, so a batch is
        // dispatched in reverse list order.
        for (int i = list.size() - 1; i >= 0; i--) {
            TIMMessage msg = list.get(i);
            // A message may carry several elements; each non-null text element is decoded on its
            // own, so one message can trigger several callbacks.
            for (int j = 0; j < msg.getElementCount(); ++j) {
                if (msg.getElement(j) != null) {
                    TIMElem elem = msg.getElement(j);
                    final TIMElemType elemType = elem.getType();
                    final String sender = msg.getSender();
                    if (elemType == TIMElemType.Text) {
                        try {
                            String str = ((TIMTextElem) elem).getText();
                            LogUtils.logInfo(TAG, "Receive C2C Message: " + str);

                            // The cast requires a JSON object. Plain chat text such as "hi"
                            // tokenizes as a string, the cast throws, and the catch below skips
                            // that element.
                            JSONObject jsonObject = (JSONObject) new JSONTokener(str).nextValue();
                            // A missing userAction becomes 0, which falls to the default branch
                            // and is ignored.
                            int userAction = jsonObject.optInt("userAction");
                            // The sender id comes from the IM message itself; the envelope's
                            // userId field is never read.
                            String userId = sender;
                            String nickName = jsonObject.optString("nickName");
                            String param = jsonObject.optString("param");

                            // Codes are matched exactly, and any code not listed here falls
                            // through to the default branch and is ignored.
                            switch (userAction) {
                                case 10001:
                                    handleLinkMicInvite(userId, param);
                                    break;
                                case 10002:
                                    handleLinkMicAccept(userId, param);
                                    break;
                                case 10003:
                                    handleLinkMicReject(userId, param);
                                    break;
                                case 10004:
                                    handleLinkMicJoined(userId, param);
                                    break;
                                case 10005:
                                    handleLinkMicExit(userId, param);
                                    break;
                                // No handler is used for this code: param is not read before
                                // onLinkMicStop is called.
                                case 10006:
                                    listener.onLinkMicStop();
                                    break;
                                case 10007:
                                    listener.onLinkMicCommand(userId, param);
                                    break;
                                case 10008:
                                    handleAudioOpen(userId, param);
                                    break;
                                case 10009:
                                    handleLinkMicCancel(userId, param);
                                    break;
                                case 10010:
                                    handleRequestingNumber(userId, param);
                                    break;
                                // The three live notices are the only cases that use the envelope
                                // nickName; every other case passes the sender id and, where
                                // needed, param.
                                case 20000:
                                    listener.onLiveStart(userId, nickName);
                                    break;
                                case 20001:
                                    listener.onLiveStatus(userId, nickName);
                                    break;
                                case 20002:
                                    listener.onLiveEnd(userId, nickName);
                                    break;
                                case 20003:
                                    listener.onLiveExtra(userId, param);
                                    break;
                                case 20004:
                                    listener.onLiveCommand(param);
                                    break;
                                case 20005:
                                    listener.onLiveUserList(param);
                                    break;
                                case 20100:
                                    handleUnionLiveInvite(userId, param);
                                    break;
                                case 20101:
                                    handleUnionLiveAccept(userId, param);
                                    break;
                                case 20102:
                                    handleUnionLiveReject(userId, param);
                                    break;
                                case 20103:
                                    handleUnionLiveExtra(userId, param);
                                    break;
                                case 20104:
                                    handleUnionLiveExtraAck(userId, param);
                                    break;
                                case 20105:
                                    handleUnionLiveDiamonds(userId, param);
                                    break;
                                case 20107:
                                    handleUnionLiveUserInfo(userId, param);
                                    break;
                                case 20108:
                                    handleUnionLiveIndexAccept(userId, param);
                                    break;
                                case 20109:
                                    handleUnionLiveExtraAccept(userId, param);
                                    break;
                                case 20110:
                                    handleUnionLivePlayExtra(userId, param);
                                    break;
                                case 20111:
                                    handleUnionLiveSlot(userId, param);
                                    break;
                                case 20112:
                                    handleUnionLiveAction(userId, param);
                                    break;
                                case 20113:
                                    handleUnionLiveExtraConnect(userId, param);
                                    break;
                                case 20114:
                                    handleUnionLiveConnectType(userId, param);
                                    break;
                                case 20115:
                                    handleUnionLiveIndexOnly(userId, param);
                                    break;
                                default:
                                    break;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        // Returns false on every path. In the IM SDK's listener contract, false leaves these
        // messages for any other registered listeners.
        return false;
    }
}
