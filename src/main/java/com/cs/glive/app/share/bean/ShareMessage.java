package com.cs.glive.app.share.bean;

/**
 * A share told to the room's chat: type 1 a room share, 3 a video share.
 */
public class ShareMessage {
    private int type;

    public ShareMessage(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
