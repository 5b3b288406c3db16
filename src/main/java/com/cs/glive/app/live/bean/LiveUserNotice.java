/*
 * Pairs a user profile with a live message notice flag, both read from the same JSON object by
 * parse.
 */
package com.cs.glive.app.live.bean;

import org.json.JSONObject;

public class LiveUserNotice {

    private LiveUserInfo user;
    private boolean liveMsgNotice;

    public LiveUserInfo getUser() {
        return user;
    }

    public boolean isLiveMsgNotice() {
        return liveMsgNotice;
    }

    public void setLiveMsgNotice(boolean liveMsgNotice) {
        this.liveMsgNotice = liveMsgNotice;
    }

    /**
     * Passes the whole object to UserProfile.parse, so user fields and live_msg_notice sit at one
     * level. It expects a non-null object.
     */
    public static LiveUserNotice parse(JSONObject jsonObject) {
        LiveUserNotice chatbox = new LiveUserNotice();
        chatbox.user = UserProfile.parse(jsonObject);
        chatbox.liveMsgNotice = jsonObject.optBoolean("live_msg_notice");
        return chatbox;
    }

}
