package com.tencent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in (Tencent IM SDK, not served): a one-to-one or group conversation of the signed-in user.
 * It keeps the messages the relay has handed this device (oldest first) and how far they are read.
 */
public class TIMConversation {
    private final TIMConversationType type;
    private final String peer;
    final List<TIMMessage> messages = new ArrayList<>();
    long readSeq;

    TIMConversation(TIMConversationType type, String peer) {
        this.type = type;
        this.peer = peer;
    }

    public TIMConversationType getType() {
        return type;
    }

    public String getPeer() {
        return peer;
    }

    /** Sends a message that the relay keeps in the conversation's history. */
    public void sendMessage(TIMMessage msg, TIMValueCallBack<TIMMessage> callBack) {
        send(msg, false, callBack);
    }

    /** Sends a message that only reaches the peer while it is signed in, and is not kept. */
    public void sendOnlineMessage(TIMMessage msg, TIMValueCallBack<TIMMessage> callBack) {
        send(msg, true, callBack);
    }

    private void send(final TIMMessage msg, boolean online, final TIMValueCallBack<TIMMessage> callBack) {
        final TIMManager manager = TIMManager.getInstance();
        msg.conversation = this;
        msg.sender = manager.getLoginUser();
        msg.status = TIMMessageStatus.Sending;
        if (!online) {
            addLocal(msg);
        }
        JSONObject body;
        try {
            body = new JSONObject().put("type", type.name()).put("peer", peer).put("online", online)
                    .put("unique_id", String.valueOf(msg.uniqueId)).put("elems", msg.elementsJson());
        } catch (JSONException e) {
            msg.status = TIMMessageStatus.SendFail;
            callBack.onError(6017, e.toString());
            return;
        }
        manager.post("/im/send", body, new TIMValueCallBack<JSONObject>() {
            @Override
            public void onError(int code, String desc) {
                msg.status = TIMMessageStatus.SendFail;
                if (callBack != null) {
                    callBack.onError(code, desc);
                }
            }

            @Override
            public void onSuccess(JSONObject result) {
                msg.seq = result.optLong("seq");
                msg.time = result.optLong("time");
                msg.status = TIMMessageStatus.SendSucc;
                if (callBack != null) {
                    callBack.onSuccess(msg);
                }
            }
        });
    }

    /** Up to count messages from the relay's history, newest first, older than last when given. */
    public void getMessage(int count, TIMMessage last, final TIMValueCallBack<List<TIMMessage>> callBack) {
        String query = "/im/history?type=" + type.name() + "&peer=" + TIMManager.encode(peer) + "&count=" + count
                + (last != null && last.seq > 0 ? "&before=" + last.seq : "");
        TIMManager.getInstance().get(query, new TIMValueCallBack<JSONObject>() {
            @Override
            public void onError(int code, String desc) {
                callBack.onError(code, desc);
            }

            @Override
            public void onSuccess(JSONObject result) {
                List<TIMMessage> list = new ArrayList<>();
                JSONArray array = result.optJSONArray("messages");
                for (int i = 0; array != null && i < array.length(); i++) {
                    list.add(known(TIMMessage.fromJson(array.optJSONObject(i))));
                }
                callBack.onSuccess(list);
            }
        });
    }

    /** Up to count messages kept on this device, newest first, older than last when given. */
    public void getLocalMessage(int count, TIMMessage last, TIMValueCallBack<List<TIMMessage>> callBack) {
        List<TIMMessage> list = new ArrayList<>();
        synchronized (messages) {
            int end = last == null ? messages.size() : messages.indexOf(last);
            for (int i = (end < 0 ? messages.size() : end) - 1; i >= 0 && list.size() < count; i--) {
                list.add(messages.get(i));
            }
        }
        callBack.onSuccess(list);
    }

    /** Messages from the peer after the last one read. */
    public long getUnreadMessageNum() {
        long unread = 0;
        synchronized (messages) {
            for (TIMMessage msg : messages) {
                if (msg.seq > readSeq && !msg.isSelf()) {
                    unread++;
                }
            }
        }
        return unread;
    }

    /** Marks everything up to the latest message read. */
    public void setReadMessage() {
        setReadMessage(lastMessage());
    }

    /** Marks everything up to msg read, here and on the relay. */
    public void setReadMessage(TIMMessage msg) {
        if (msg == null || msg.seq <= readSeq) {
            return;
        }
        readSeq = msg.seq;
        try {
            TIMManager.getInstance().post("/im/read",
                    new JSONObject().put("type", type.name()).put("peer", peer).put("seq", readSeq), null);
        } catch (JSONException ignored) {
            // the mark stays on this device
        }
    }

    /** Drafts are not kept. */
    public boolean hasDraft() {
        return false;
    }

    public TIMMessageDraft getDraft() {
        return null;
    }

    TIMMessage lastMessage() {
        synchronized (messages) {
            return messages.isEmpty() ? null : messages.get(messages.size() - 1);
        }
    }

    /** Adds a message unless this device has it already; returns the one kept. */
    TIMMessage addLocal(TIMMessage msg) {
        synchronized (messages) {
            for (TIMMessage kept : messages) {
                if (kept.uniqueId == msg.uniqueId) {
                    if (kept.seq == 0) {
                        kept.seq = msg.seq;
                    }
                    return kept;
                }
            }
            msg.conversation = this;
            messages.add(msg);
            return msg;
        }
    }

    private TIMMessage known(TIMMessage msg) {
        synchronized (messages) {
            for (TIMMessage kept : messages) {
                if (kept.uniqueId == msg.uniqueId) {
                    return kept;
                }
            }
        }
        msg.conversation = this;
        return msg;
    }

    void removeLocal(TIMMessage msg) {
        synchronized (messages) {
            messages.remove(msg);
        }
    }
}
