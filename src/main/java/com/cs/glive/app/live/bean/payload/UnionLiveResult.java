/*
 * Gson payload describing how a two-anchor union ended, read through getters. Only timeout and the
 * two names also have setters, so code can build or amend those three after parsing while the rest
 * come solely from JSON. Absent keys leave false, 0 or null.
 */
package com.cs.glive.app.live.bean.payload;

import com.google.gson.annotations.SerializedName;

/**
 * The end of a union live (two anchors side by side): the two sides, who won and the winner's
 * streak. A timeout is the union's time running out; otherwise one side closed it early.
 */
public class UnionLiveResult {
    @SerializedName("timeout")
    private boolean timeout;
    /**
     * Each side has its _name key and its _nickname key kept as separate strings.
     */
    @SerializedName("first_name")
    private String firstName;
    @SerializedName("second_name")
    private String secondName;
    @SerializedName("first_nickname")
    private String firstNickname;
    @SerializedName("second_nickname")
    private String secondNickname;
    @SerializedName("diamonds")
    private long diamonds;
    @SerializedName("draw")
    private boolean draw;
    @SerializedName("first_winner")
    private boolean firstWinner;
    @SerializedName("win_streak")
    private int winStreak;
    /**
     * winner_name arrives as its own field; nothing here derives it from first_winner and the two
     * names.
     */
    @SerializedName("winner_name")
    private String winnerName;

    public boolean isTimeout() {
        return timeout;
    }

    /**
     * timeout, firstName and secondName are the only fields with setters.
     */
    public void setTimeout(boolean timeout) {
        this.timeout = timeout;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getSecondName() {
        return secondName;
    }

    public void setSecondName(String secondName) {
        this.secondName = secondName;
    }

    public String getFirstNickname() {
        return firstNickname;
    }

    public String getSecondNickname() {
        return secondNickname;
    }

    public long getDiamonds() {
        return diamonds;
    }

    public boolean isDraw() {
        return draw;
    }

    public boolean isFirstWinner() {
        return firstWinner;
    }

    public int getWinStreak() {
        return winStreak;
    }

    public String getWinnerName() {
        return winnerName;
    }
}
