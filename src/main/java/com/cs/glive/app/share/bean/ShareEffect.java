package com.cs.glive.app.share.bean;

/**
 * A share that the room plays an effect for: who shared, to which platform.
 */
public class ShareEffect {
    private String platform;
    private String userName;

    public String getPlatform() {
        return platform;
    }

    public String getUserName() {
        return userName;
    }
}
