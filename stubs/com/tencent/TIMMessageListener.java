package com.tencent;

import java.util.List;

/**
 * Stand-in (Tencent IM SDK, not served): told of new messages, newest first. Returning true keeps
 * the messages from the listeners added after this one.
 */
public interface TIMMessageListener {
    boolean onNewMessages(List<TIMMessage> messages);
}
