/*
 * A mutable holder for a third-party user's profile, filled by the login classes and passed to
 * listeners and the account center. Most fields start null, except locale, which starts empty.
 * toString prints every field, accessToken included.
 */
package com.tortetix.liveaccountsdk.profile;

public class UserProfile {
    private String openId;
    private String nickname;
    private String avatar;
    private String gender;
    private String birthday;
    private String region;
    private String level;
    private String email;
    private String mobile;
    /**
     * Starts empty, so getLocale returns non-null unless setLocale(null) is called.
     */
    private String locale = "";
    private String accessToken;

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getGender() {
        return gender;
    }

    /**
     * Gender is free text, kept in each provider's own form; the Google path, for example, can
     * store "0".
     */
    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getLocale() {
        return locale;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    @Override
    public String toString() {
        // The output includes accessToken in plain text, and null fields print as null.
        return "GomoUserProfile{" +
                "openId='" + openId + '\'' +
                ", nickname='" + nickname + '\'' +
                ", avatar='" + avatar + '\'' +
                ", gender='" + gender + '\'' +
                ", birthday='" + birthday + '\'' +
                ", region='" + region + '\'' +
                ", level='" + level + '\'' +
                ", email='" + email + '\'' +
                ", mobile='" + mobile + '\'' +
                ", locale='" + locale + '\'' +
                ", accessToken='" + accessToken + '\'' +
                '}';
    }
}
