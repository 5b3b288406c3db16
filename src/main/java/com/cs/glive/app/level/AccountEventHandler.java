/*
 * Requests the current user's profile through UserApi and forwards it to the MessageListener given
 * in the constructor. onError9 is empty, so on failure the listener hears nothing.
 */
package com.cs.glive.app.level;

import com.cs.glive.api.UserApi;
import com.cs.glive.app.level.presenter.MessageListener;
import com.cs.glive.app.live.bean.UserProfile;

public class AccountEventHandler implements UserApi.UserInfoCallback {
    private MessageListener presenter;
    private String className = getClass().getName();

    public AccountEventHandler(MessageListener listener) {
        presenter = listener;
    }

    /**
     * Each call starts a new request; the result arrives through onLoaded or onError9.
     */
    public void register() {
        UserApi.getMyInfo(this);
    }

    @Override
    public void onLoaded(UserProfile userProfile) {
        presenter.onMessageReceived(userProfile);
    }

    @Override
    public void onError9(int code, String message) {

    }

}
