package com.cs.glive.manager.linkmic;

/**
 * A live screen that holds link-mic sessions and hears when a linked user closes theirs.
 */
public interface LinkMicHost {
    void onLinkMicUserClosed(String userId, String reason);
}
