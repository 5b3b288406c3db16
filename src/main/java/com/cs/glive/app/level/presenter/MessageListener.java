/*
 * Single callback through which AccountEventHandler delivers a loaded UserProfile.
 */
package com.cs.glive.app.level.presenter;

import com.cs.glive.app.live.bean.UserProfile;

public interface MessageListener {
    void onMessageReceived(UserProfile userProfile);
}
