/*
 * Gson-mapped record of a guardian offer: the price, the current guardian user and the contender
 * flag, exposed through getters only.
 */
package com.cs.glive.app.guardian.bean;

import com.google.gson.annotations.SerializedName;

public class GuardianInfo {
    @SerializedName("price")
    private int price;
    @SerializedName("guardian")
    private GuardianUser guardian;
    @SerializedName("contender")
    private boolean contender;

    public int getPrice() {
        return price;
    }

    public GuardianUser getGuardian() {
        return guardian;
    }

    public boolean isContender() {
        return contender;
    }
}
