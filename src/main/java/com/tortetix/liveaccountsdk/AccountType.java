/*
 * Login account kinds, each carrying the lowercase string that getType returns, such as "facebook"
 * for FACEBOOK.
 */
package com.tortetix.liveaccountsdk;

/**
 * 登录类型
 */
public enum AccountType {
    FACEBOOK("facebook"),
    TWITTER("twitter"),
    GOOGLE("google"),
    INSTAGRAM("instagram"),
    MOBILE("mobile"),
    VISITOR("visitor"),
    EMAIL("email");

    private String type;

    AccountType(String type) {
        this.type = type;
    }

    public String getType() {
        return this.type;
    }
}
