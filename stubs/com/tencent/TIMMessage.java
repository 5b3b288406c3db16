package com.tencent;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Stand-in (Tencent IM SDK, not served): a message carried by the relay (see TIMManager). */
public class TIMMessage {
    private static final Random RANDOM = new Random();

    final List<TIMElem> elements = new ArrayList<>();
    long uniqueId = RANDOM.nextLong() & Long.MAX_VALUE;
    long seq;
    long time = System.currentTimeMillis() / 1000;
    String sender = "";
    TIMUserProfile senderProfile;
    TIMConversation conversation;
    TIMMessageStatus status = TIMMessageStatus.Sending;
    private int customInt;
    private TIMMessagePriority priority = TIMMessagePriority.Normal;

    /** Returns 0 when the element is added, 1 when it is null. */
    public int addElement(TIMElem elem) {
        if (elem == null) {
            return 1;
        }
        elements.add(elem);
        return 0;
    }

    public TIMElem getElement(int i) {
        return i >= 0 && i < elements.size() ? elements.get(i) : null;
    }

    public long getElementCount() {
        return elements.size();
    }

    public String getSender() {
        return sender;
    }

    public TIMUserProfile getSenderProfile() {
        return senderProfile;
    }

    public TIMConversation getConversation() {
        return conversation;
    }

    /** Seconds since the epoch: the relay's time once sent or received, else when it was made. */
    public long timestamp() {
        return time;
    }

    public String getMsgId() {
        return String.valueOf(uniqueId);
    }

    public long getMsgUniqueId() {
        return uniqueId;
    }

    public int getCustomInt() {
        return customInt;
    }

    public void setCustomInt(int customInt) {
        this.customInt = customInt;
    }

    /**
     * The priority is only stored and never sent to the relay, whereas the SDK uses it to decide
     * which group messages to drop first when traffic is heavy.
     */
    public void setPriority(TIMMessagePriority priority) {
        this.priority = priority;
    }

    public boolean isSelf() {
        return sender.equals(TIMManager.getInstance().getLoginUser());
    }

    public TIMMessageStatus status() {
        return status;
    }

    /** Deletes the message for the signed-in user, here and on the relay. */
    public boolean remove() {
        if (conversation == null) {
            return false;
        }
        conversation.removeLocal(this);
        if (seq > 0) {
            try {
                TIMManager.getInstance().post("/im/remove",
                        new JSONObject().put("unique_id", String.valueOf(uniqueId)), null);
            } catch (JSONException e) {
                return false;
            }
        }
        return true;
    }

    JSONArray elementsJson() throws JSONException {
        JSONArray array = new JSONArray();
        for (TIMElem elem : elements) {
            array.put(elem.toJson());
        }
        return array;
    }

    /** A message as the relay hands it out. */
    static TIMMessage fromJson(JSONObject json) {
        TIMMessage msg = new TIMMessage();
        msg.uniqueId = Long.parseLong(json.optString("unique_id", "0"));
        msg.seq = json.optLong("seq");
        msg.time = json.optLong("time");
        msg.sender = json.optString("from");
        msg.senderProfile = new TIMUserProfile(msg.sender, json.optString("nick_name"), json.optString("face_url"));
        msg.status = TIMMessageStatus.SendSucc;
        JSONArray elems = json.optJSONArray("elems");
        for (int i = 0; elems != null && i < elems.length(); i++) {
            msg.elements.add(TIMElem.fromJson(elems.optJSONObject(i)));
        }
        return msg;
    }
}
