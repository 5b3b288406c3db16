package com.cs.glive.app.live.contract;

/**
 * A room screen that shows whether the user follows someone: told when a dialog follows or
 * unfollows them.
 */
public interface FollowStateListener {
    void onFollowStateChanged(String userId, boolean following);
}
