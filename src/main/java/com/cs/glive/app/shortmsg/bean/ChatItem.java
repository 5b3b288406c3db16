/*
 * Pairs a ChatBean with its TIMMessage as one chat list entry. It works out the entry's display
 * type and its timestamp, and whether the gap since the previous message is large enough to mark
 * the entry expired. A type set through setType overrides the one derived from the message.
 */
package com.cs.glive.app.shortmsg.bean;

import com.cs.glive.app.live.bean.BaseMessageBean;
import com.tencent.TIMMessage;

public class ChatItem {
    private ChatBean chatBean;
    private TIMMessage timMessage;
    private boolean expired;
    /**
     * -1 means no type has been set, which lets getType2 derive the type from the message.
     */
    private int type = -1;
    protected BaseMessageBean baseMessage;

    public ChatItem(ChatBean chatBean, TIMMessage timMessage) {
        this.chatBean = chatBean;
        this.timMessage = timMessage;
    }

    public ChatBean getChatBean() {
        return chatBean;
    }

    public TIMMessage getTimMessage() {
        return timMessage;
    }

    public void checkExpired(TIMMessage last) {
        // With no previous message, the entry counts as expired.
        if (last == null) {
            expired = true;
        } else {
            // Expired when the gap is more than 300 timestamp units. Example: 1000 and 1301 give
            // 301, which is expired; a gap of exactly 300 is not.
            expired = timMessage.timestamp() - last.timestamp() > 300;
        }
    }

    public boolean isExpired() {
        return expired;
    }

    public void setExpired(boolean  expired) {
        this.expired = expired;
    }

    public int getType2() {
        // With no explicit type, a message sent by self gives 3 and a received one gives 2; with
        // neither a type nor a message, -1 is returned.
        if (type == -1 && timMessage != null) {
            return timMessage.isSelf() ? 3 : 2;
        } else {
            return type;
        }
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getTimestamp() {
        switch (getType2()) {
            case 4:
            case 5:
            case 6:
                // Types 4 to 6 take their time from baseMessage, divided by 1000 to the scale of
                // the other branch; for example, 1500000 becomes 1500.
                return baseMessage.getTimestamp() / 1000;
            default:
                return timMessage.timestamp();
        }
    }
}
